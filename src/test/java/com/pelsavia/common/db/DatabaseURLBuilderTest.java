/*
 * Builds Oracle thin, Oracle OCI and SQL Server URLs with DatabaseURLBuilder and reads each back
 * through DatabaseURLParser, so the two classes are checked against each other.
 */
package com.pelsavia.common.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DatabaseURLBuilderTest
{
    /**
     * Joins the oracle, thin, SSL, server, port, name, dynamic port and instance values, in that
     * order, into one line so that each case is a single comparison.
     */
    private static String parts(String url) throws Exception
    {
        DatabaseURLParser p = new DatabaseURLParser(url);
        return p.isOracle() + " " + p.isThin() + " " + p.isSSL() + " " + p.getServer() + " "
            + p.getPort() + " " + p.getName() + " " + p.isDynamicPort() + " " + p.getInstance();
    }

    @Test
    void everyBuiltUrlParsesBackToItsParts() throws Exception
    {
        assertEquals("true true false db1 1521 ORCL false null",
            parts(DatabaseURLBuilder.getOracleThinURL("db1", "1521", "ORCL", false)));
        // The SSL flag is the only change here, and the URL parses back as SSL.
        assertEquals("true true true db1 2484 ORCL false null",
            parts(DatabaseURLBuilder.getOracleThinURL("db1", "2484", "ORCL", true)));
        // The OCI form parses as not thin.
        assertEquals("true false false db2 1522 PMDB false null",
            parts(DatabaseURLBuilder.getOracleOciURL("db2", "1522", "PMDB", false)));
        assertEquals("false true false sql1 1433 pmdb false null",
            parts(DatabaseURLBuilder.getSqlServerURL("sql1", "1433", "pmdb", false)));
        assertEquals("false true true sql1 1500 pmdb false null",
            parts(DatabaseURLBuilder.getSqlServerURL("sql1", "1500", "pmdb", true)));
        // A dynamic-port URL has no port, which parses as -1, and keeps its instance name; host,
        // name and SSL still come back.
        assertEquals("false true true sql2 -1 pmdb true PRIMAVERA",
            parts(DatabaseURLBuilder.getSqlServerDynamicPortURL("sql2", "PRIMAVERA", "pmdb", true)));
    }
}
