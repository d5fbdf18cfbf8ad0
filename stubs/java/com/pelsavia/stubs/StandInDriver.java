/*
 * STAND-IN, not part of the product: replaces the Oracle and SQL Server
 * database servers (and their JDBC drivers), which cannot run here. It takes
 * the jdbc:oracle:thin:, jdbc:oracle:oci: and jdbc:sqlserver: URLs that
 * DatabaseURLBuilder makes and hands each connection on to an H2 database in
 * the matching compatibility mode: one H2 database per database name, in the
 * folder the system property standin.db.dir names (default: a folder
 * primavera-db under java.io.tmpdir). A new database gets the schema script
 * that ships with the main code, and the user and password it was first
 * opened with.
 */
package com.pelsavia.stubs;

import com.pelsavia.common.db.DatabaseURLParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

public class StandInDriver implements Driver
{
    private static final String SCHEMA = "/com/pelsavia/infr/admin/schema.sql";

    public boolean acceptsURL(String strUrl)
    {
        return strUrl != null && (strUrl.startsWith("jdbc:oracle:thin:")
            || strUrl.startsWith("jdbc:oracle:oci:") || strUrl.startsWith("jdbc:sqlserver:"));
    }

    public Connection connect(String strUrl, Properties info) throws SQLException
    {
        if (!acceptsURL(strUrl))
            return null;
        DatabaseURLParser parser = new DatabaseURLParser(strUrl);
        File dir = new File(System.getProperty("standin.db.dir",
            new File(System.getProperty("java.io.tmpdir"), "primavera-db").getPath()));
        dir.mkdirs();
        File db = new File(dir, parser.getName());
        boolean bNew = !new File(db.getPath() + ".mv.db").exists();
        String strH2 = "jdbc:h2:file:" + db.getAbsolutePath()
            + (parser.isOracle() ? ";MODE=Oracle" : ";MODE=MSSQLServer") + ";AUTO_SERVER=TRUE";
        Connection conn = new org.h2.Driver().connect(strH2, info);
        if (bNew)
        {
            try
            {
                InputStream in = null;
                try
                {
                    in = StandInDriver.class.getResourceAsStream(SCHEMA);
                    RunScript.execute(conn, new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                finally
                {
                    if (in != null)
                        in.close();
                }
            }
            catch (java.io.IOException ioe)
            {
                throw new SQLException("Cannot read " + SCHEMA, ioe);
            }
        }
        return conn;
    }

    public DriverPropertyInfo[] getPropertyInfo(String strUrl, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    static
    {
        try
        {
            DriverManager.registerDriver(new StandInDriver());
        }
        catch (SQLException se)
        {
            throw new ExceptionInInitializerError(se);
        }
    }
}
