package com.pelsavia.common.db;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a JDBC URL of the forms DatabaseURLBuilder makes back into its parts:
 * database type, driver, SSL, server, port, database name and, for SQL Server
 * on a dynamic port, the instance name.
 */
public class DatabaseURLParser
{
    private static final String ORACLE_THIN = "jdbc:oracle:thin:@";
    private static final String ORACLE_OCI = "jdbc:oracle:oci:@";
    private static final String SQLSERVER = "jdbc:sqlserver://";

    private boolean bOracle;
    private boolean bThin = true;
    private boolean bSSL;
    private String strServer;
    private int iPort = -1;
    private String strName;
    private String strInstance;

    /**
     * Parses the URL.
     *
     * @throws SQLException when the URL is not one of the known forms
     */
    public DatabaseURLParser(String url) throws SQLException
    {
        if (url.startsWith(ORACLE_THIN))
            parseOracle(url, url.substring(ORACLE_THIN.length()));
        else if (url.startsWith(ORACLE_OCI))
        {
            bThin = false;
            parseOracle(url, url.substring(ORACLE_OCI.length()));
        }
        else if (url.startsWith(SQLSERVER))
            parseSqlServer(url, url.substring(SQLSERVER.length()));
        else
            throw new SQLException("Unknown database URL: " + url);
    }

    private void parseOracle(String url, String strAddress) throws SQLException
    {
        bOracle = true;
        if (strAddress.startsWith("("))
        {
            bSSL = "TCPS".equalsIgnoreCase(getDescriptorValue(strAddress, "PROTOCOL"));
            strServer = getDescriptorValue(strAddress, "HOST");
            iPort = parsePort(url, getDescriptorValue(strAddress, "PORT"));
            strName = getDescriptorValue(strAddress, "SID");
            if (strName == null)
                strName = getDescriptorValue(strAddress, "SERVICE_NAME");
            if (strServer == null || strName == null)
                throw new SQLException("Incomplete database URL: " + url);
        }
        else
        {
            String[] astrParts = strAddress.split(":", -1);
            if (astrParts.length != 3)
                throw new SQLException("Unknown database URL: " + url);
            strServer = astrParts[0];
            iPort = parsePort(url, astrParts[1]);
            strName = astrParts[2];
        }
    }

    private void parseSqlServer(String url, String strRest) throws SQLException
    {
        String[] astrParts = strRest.split(";");
        int iColon = astrParts[0].indexOf(':');
        if (iColon < 0)
            strServer = astrParts[0];
        else
        {
            strServer = astrParts[0].substring(0, iColon);
            iPort = parsePort(url, astrParts[0].substring(iColon + 1));
        }
        for (int i = 1; i < astrParts.length; i++)
        {
            int iEquals = astrParts[i].indexOf('=');
            if (iEquals < 0)
                continue;
            String strKey = astrParts[i].substring(0, iEquals).trim();
            String strValue = astrParts[i].substring(iEquals + 1).trim();
            if ("databaseName".equalsIgnoreCase(strKey))
                strName = strValue;
            else if ("instanceName".equalsIgnoreCase(strKey))
                strInstance = strValue;
            else if ("encrypt".equalsIgnoreCase(strKey))
                bSSL = Boolean.parseBoolean(strValue);
        }
        if (strName == null)
            throw new SQLException("No databaseName in database URL: " + url);
    }

    private static String getDescriptorValue(String strDescriptor, String strKey)
    {
        Matcher m = Pattern.compile("\\(\\s*" + strKey + "\\s*=\\s*([^)]*?)\\s*\\)", Pattern.CASE_INSENSITIVE)
            .matcher(strDescriptor);
        return m.find() ? m.group(1) : null;
    }

    private static int parsePort(String url, String strPort) throws SQLException
    {
        try
        {
            return Integer.parseInt(strPort.trim());
        }
        catch (RuntimeException re)
        {
            throw new SQLException("Bad port in database URL: " + url);
        }
    }

    /**
     * True for an Oracle URL, false for SQL Server.
     */
    public boolean isOracle()
    {
        return bOracle;
    }

    /**
     * False only for the Oracle OCI driver; the Oracle thin and the SQL Server
     * drivers are pure Java and can use SSL.
     */
    public boolean isThin()
    {
        return bThin;
    }

    public boolean isSSL()
    {
        return bSSL;
    }

    public String getServer()
    {
        return strServer;
    }

    /**
     * The port, or -1 when the URL names none (SQL Server on a dynamic port).
     */
    public int getPort()
    {
        return iPort;
    }

    public String getName()
    {
        return strName;
    }

    /**
     * True for a SQL Server URL without a port: the driver finds the port of
     * the named instance.
     */
    public boolean isDynamicPort()
    {
        return !bOracle && iPort == -1;
    }

    /**
     * The SQL Server instance name, or null.
     */
    public String getInstance()
    {
        return strInstance;
    }
}
