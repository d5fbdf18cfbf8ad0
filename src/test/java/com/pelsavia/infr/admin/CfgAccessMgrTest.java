/*
 * Supplies the shared helper that builds a named H2 in-memory database from the schema script
 * stored beside CfgAccessMgr, and tests CfgAccessMgr on such a database in Oracle mode: the
 * existence and factory-version checks before anything is written, the factory row being replaced
 * rather than added to, and the local listing leaving the factory row out.
 */
package com.pelsavia.infr.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

class CfgAccessMgrTest
{
    /** An H2 in-memory database in the given mode, made by the shipped schema script. */
    static String createDatabase(String strName, String strMode) throws Exception
    {
        // Each caller passes its own name ("admin", "cam"), so tests never share a database, and
        // DB_CLOSE_DELAY=-1 keeps it alive after this setup connection closes.
        String strUrl = "jdbc:h2:mem:" + strName + ";MODE=" + strMode + ";DB_CLOSE_DELAY=-1";
        try (Connection conn = DriverManager.getConnection(strUrl, "sa", "pw");
             Reader r = new InputStreamReader(CfgAccessMgr.class.getResourceAsStream("schema.sql"),
                                              StandardCharsets.UTF_8))
        {
            RunScript.execute(conn, r);
        }
        return strUrl;
    }

    /** What the administrator's own test leaves out: the factory row replaced, and none there at first. */
    @Test
    void replacesTheFactoryRowAndKnowsWhenThereIsNone() throws Exception
    {
        // Oracle mode here, while the administrator test uses MSSQLServer, so the same schema runs
        // under both modes.
        String strUrl = createDatabase("cam", "Oracle");
        CfgAccessMgr cam = new CfgAccessMgr(new MetaCfg(strUrl, "sa", "pw", "1", "A", null));
        try
        {
            assertFalse(cam.doesConfigExist("A"));
            assertNull(cam.getFactoryConfigVersion());
            // Writing 6.2 and then 7.0 leaves one factory row holding the later text and version.
            cam.writeFactoryDefaultConfig("<f62/>", "6.2");
            cam.writeFactoryDefaultConfig("<f70/>", "7.0");
            cam.writeConfig("A", "<a/>", "7.0");

            assertTrue(cam.doesConfigExist("A"));
            assertEquals("7.0", cam.getFactoryConfigVersion());
            assertEquals("<f70/>", cam.readConfig(CfgAccessMgr.FACTORY_DEFAULTS));
            // Only A is listed, and the factory row is left out.
            assertEquals(Map.of("A", "7.0"), cam.getAvailableLocalConfigs());
        }
        finally
        {
            // release runs in finally so the manager is freed even when an assertion fails.
            cam.release();
        }
    }
}
