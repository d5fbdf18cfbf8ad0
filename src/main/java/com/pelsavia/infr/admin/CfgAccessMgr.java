package com.pelsavia.infr.admin;

import com.pelsavia.PhoenixException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the configurations stored in the database a MetaCfg
 * names (table configurations of schema.sql). The factory default
 * configuration is the row named factoryDefaults, marked by its factory flag.
 * One connection is held from construction until release.
 */
public class CfgAccessMgr
{
    /** The name of the factory default configuration's row. */
    static final String FACTORY_DEFAULTS = "factoryDefaults";

    private final Connection connection;

    /**
     * Connects to the MetaCfg's database.
     *
     * @throws PhoenixException with the driver's message when the connection is refused
     */
    public CfgAccessMgr(MetaCfg metaCfg) throws PhoenixException
    {
        try
        {
            connection = DriverManager.getConnection(metaCfg.getMetaJDBCURL(),
                                                     metaCfg.getUserName(),
                                                     metaCfg.getPassword());
        }
        catch (SQLException se)
        {
            throw new PhoenixException(se.getMessage(), se);
        }
    }

    /**
     * @return the XML of the named configuration
     */
    public String readConfig(String strName) throws PhoenixException
    {
        try
        {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                ps = connection.prepareStatement(
                    "SELECT config_xml FROM configurations WHERE config_name = ?");
                ps.setString(1, strName);
                rs = ps.executeQuery();
                if (!rs.next())
                    throw new PhoenixException("Configuration not found: " + strName);
                return rs.getString(1);
            }
            finally
            {
                close(rs, ps);
            }
        }
        catch (SQLException se)
        {
            throw new PhoenixException(se.getMessage(), se);
        }
    }

    /**
     * Stores a new configuration.
     */
    public void writeConfig(String strName, String strXml, String strVersion)
        throws PhoenixException
    {
        try
        {
            PreparedStatement ps = null;
            try
            {
                ps = connection.prepareStatement(
                    "INSERT INTO configurations (config_name, config_version, factory_flag, config_xml)"
                    + " VALUES (?, ?, ?, ?)");
                ps.setString(1, strName);
                ps.setString(2, strVersion);
                ps.setInt(3, FACTORY_DEFAULTS.equals(strName) ? 1 : 0);
                ps.setString(4, strXml);
                ps.executeUpdate();
            }
            finally
            {
                close(null, ps);
            }
        }
        catch (SQLException se)
        {
            throw new PhoenixException(se.getMessage(), se);
        }
    }

    /**
     * Replaces the XML and version of the named configuration, or stores it
     * when there is none of that name.
     */
    public void updateConfiguration(String strName, String strXml, String strVersion)
        throws PhoenixException
    {
        int iRows;
        try
        {
            PreparedStatement ps = null;
            try
            {
                ps = connection.prepareStatement(
                    "UPDATE configurations SET config_xml = ?, config_version = ? WHERE config_name = ?");
                ps.setString(1, strXml);
                ps.setString(2, strVersion);
                ps.setString(3, strName);
                iRows = ps.executeUpdate();
            }
            finally
            {
                close(null, ps);
            }
        }
        catch (SQLException se)
        {
            throw new PhoenixException(se.getMessage(), se);
        }
        if (iRows == 0)
            writeConfig(strName, strXml, strVersion);
    }

    /**
     * Removes the named configuration.
     */
    public void deleteConfig(String strName) throws PhoenixException
    {
        try
        {
            PreparedStatement ps = null;
            try
            {
                ps = connection.prepareStatement(
                    "DELETE FROM configurations WHERE config_name = ?");
                ps.setString(1, strName);
                ps.executeUpdate();
            }
            finally
            {
                close(null, ps);
            }
        }
        catch (SQLException se)
        {
            throw new PhoenixException(se.getMessage(), se);
        }
    }

    public boolean doesConfigExist(String strName) throws PhoenixException
    {
        try
        {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                ps = connection.prepareStatement(
                    "SELECT COUNT(*) FROM configurations WHERE config_name = ?");
                ps.setString(1, strName);
                rs = ps.executeQuery();
                rs.next();
                return rs.getInt(1) > 0;
            }
            finally
            {
                close(rs, ps);
            }
        }
        catch (SQLException se)
        {
            throw new PhoenixException(se.getMessage(), se);
        }
    }

    /**
     * Stores the factory default configuration, replacing the one there is.
     */
    public void writeFactoryDefaultConfig(String strXml, String strVersion)
        throws PhoenixException
    {
        updateConfiguration(FACTORY_DEFAULTS, strXml, strVersion);
    }

    /**
     * @return the factory default configuration's version, null when there is none
     */
    public String getFactoryConfigVersion() throws PhoenixException
    {
        try
        {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                ps = connection.prepareStatement(
                    "SELECT config_version FROM configurations WHERE factory_flag = 1");
                rs = ps.executeQuery();
                return rs.next() ? rs.getString(1) : null;
            }
            finally
            {
                close(rs, ps);
            }
        }
        catch (SQLException se)
        {
            throw new PhoenixException(se.getMessage(), se);
        }
    }

    /**
     * @return name -> version of every configuration but the factory default, by name
     */
    public Map<String, String> getAvailableLocalConfigs() throws SQLException
    {
        Map<String, String> configs = new LinkedHashMap<String, String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = connection.prepareStatement(
                "SELECT config_name, config_version FROM configurations"
                + " WHERE factory_flag = 0 ORDER BY config_name");
            rs = ps.executeQuery();
            while (rs.next())
                configs.put(rs.getString(1), rs.getString(2));
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
            }
            finally
            {
                close(null, ps);
            }
        }
        return configs;
    }

    /**
     * Closes what a query left open, the result set first; either may be null.
     */
    private static void close(ResultSet rs, PreparedStatement ps) throws SQLException
    {
        try
        {
            if (rs != null)
                rs.close();
        }
        finally
        {
            if (ps != null)
                ps.close();
        }
    }

    /**
     * Closes the connection; errors are ignored.
     */
    public void release()
    {
        try
        {
            connection.close();
        }
        catch (SQLException se)
        {
            // nothing more can be done with it
        }
    }
}
