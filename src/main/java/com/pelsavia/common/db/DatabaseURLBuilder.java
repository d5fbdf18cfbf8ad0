package com.pelsavia.common.db;

/**
 * Builds the JDBC URLs of the product's databases: Oracle through the thin or
 * the OCI driver, SQL Server on a port or on a named instance (dynamic port).
 * DatabaseURLParser reads each of them back into its parts.
 */
public class DatabaseURLBuilder
{
    private static final String ORACLE_THIN = "jdbc:oracle:thin:@";
    private static final String ORACLE_OCI = "jdbc:oracle:oci:@";
    private static final String SQLSERVER = "jdbc:sqlserver://";

    /**
     * jdbc:oracle:thin:@host:port:name, or with SSL the connect descriptor
     * of a TCPS address.
     */
    public static String getOracleThinURL(String host, String port, String name, boolean ssl)
    {
        return ORACLE_THIN + getOracleAddress(host, port, name, ssl);
    }

    /**
     * jdbc:oracle:oci:@host:port:name, or with SSL the connect descriptor
     * of a TCPS address.
     */
    public static String getOracleOciURL(String host, String port, String name, boolean ssl)
    {
        return ORACLE_OCI + getOracleAddress(host, port, name, ssl);
    }

    /**
     * jdbc:sqlserver://host:port;databaseName=name, with ;encrypt=true for SSL.
     */
    public static String getSqlServerURL(String host, String port, String name, boolean ssl)
    {
        return SQLSERVER + host + ":" + port + ";databaseName=" + name + getEncrypt(ssl);
    }

    /**
     * jdbc:sqlserver://host;instanceName=instance;databaseName=name, with
     * ;encrypt=true for SSL. The driver asks the server for the port.
     */
    public static String getSqlServerDynamicPortURL(String host, String instance, String name, boolean ssl)
    {
        return SQLSERVER + host + ";instanceName=" + instance + ";databaseName=" + name + getEncrypt(ssl);
    }

    private static String getOracleAddress(String host, String port, String name, boolean ssl)
    {
        if (!ssl)
            return host + ":" + port + ":" + name;
        return "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCPS)(HOST=" + host + ")(PORT=" + port
            + "))(CONNECT_DATA=(SID=" + name + ")))";
    }

    private static String getEncrypt(boolean ssl)
    {
        return ssl ? ";encrypt=true" : "";
    }
}
