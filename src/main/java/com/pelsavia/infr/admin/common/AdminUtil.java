package com.pelsavia.infr.admin.common;

import com.pelsavia.common.db.DatabaseURLParser;

import java.sql.SQLException;

/**
 * Helpers for the administrator.
 */
public class AdminUtil
{
    /**
     * Returns the database name in a JDBC URL, or the URL itself when it is
     * not one of the known forms.
     */
    public static String getDBName(String jdbcUrl)
    {
        try
        {
            return new DatabaseURLParser(jdbcUrl).getName();
        }
        catch (SQLException sqle)
        {
            return jdbcUrl;
        }
    }
}
