/*
 * Serializable holder of database connection settings with SQL Server defaults: port 1433, user
 * "pubuser" and group "1". Passing true to the constructor marks it as Oracle and switches the
 * port to 1521. The password is transient, so it is left out of the serialized form, and
 * toString() lists every other setting.
 */
package com.pelsavia.admintool;

import java.io.Serializable;

class DBConfigParam implements Serializable
{
    static final long serialVersionUID = 4761610617942482012L;

    transient char[] password = new char[0];    
    
    String databaseName = "";
    String groupId = "1";
    String host = "";
    String port = "1433";
    String userName = "pubuser";
    boolean ssl = false;
    boolean dynamicPort = false;
    String instanceName = "";
    boolean oracle = false;

    DBConfigParam(boolean bIsOracle)
    {
        oracle = bIsOracle;
        if (oracle)
            port = "1521";
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder(4*16);
        sb.append("TYPE: ").append(oracle ? "Oracle" : "SqlServer").append("\n");
        sb.append("HOST: ").append(host).append("\n");
        sb.append("PORT: ").append(port).append("\n");
        sb.append("DBNAME: ").append(databaseName).append("\n");
        sb.append("DBINSTANCENAME: ").append(instanceName).append("\n");
        sb.append("USER: ").append(userName).append("\n");
        sb.append("GROUP: ").append(groupId).append("\n");
        sb.append("SSL: ").append(String.valueOf(ssl)).append("\n");
        sb.append("DYNAMICPORT: ").append(String.valueOf(dynamicPort)).append("\n");

        return sb.toString();
    }
}
