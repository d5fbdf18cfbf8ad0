/*
 * Writes a tnsnames.ora into a temporary directory, points oracle.net.tns_admin at it, and looks
 * aliases up with TNSInfo.
 */
package com.pelsavia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TNSInfoTest
{
    @Test
    void aliasGivesHostAndPortOfItsEntry(@TempDir Path dir) throws Exception
    {
        // A comment line, a one-line entry, and a multi-line entry with two aliases whose address
        // sits inside an ADDRESS_LIST.
        Files.writeString(dir.resolve("tnsnames.ora"),
            "# test names\n"
            + "OTHER = (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = other)(PORT = 1600))\n"
            + "  (CONNECT_DATA = (SID = OTHER)))\n"
            + "PMDB, PMDB2 =\n  (DESCRIPTION =\n    (ADDRESS_LIST =\n"
            + "      (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost.example)(PORT = 1521)))\n"
            + "    (CONNECT_DATA = (SERVICE_NAME = pmdb)))\n");
        System.setProperty("oracle.net.tns_admin", dir.toString());
        try
        {
            // Lowercase pmdb2 finds the second alias of the PMDB entry, so alias matching ignores
            // case.
            TNSInfo info = new TNSInfo("pmdb2");
            assertEquals("dbhost.example", info.getTNSHost());
            assertEquals("1521", info.getTNSPort());
            assertEquals("other", new TNSInfo("OTHER").getTNSHost());
            // An alias not in the file gives a null host, not an exception.
            assertNull(new TNSInfo("NONE").getTNSHost());
        }
        finally
        {
            // Cleared in finally so that later tests do not read this file.
            System.clearProperty("oracle.net.tns_admin");
        }
    }
}
