/*
 * Drives parts of the setup wizard without showing any window. It writes, lists and upgrades
 * stored configurations through CfgAccessMgr and ConfigUpgrader. It writes the default
 * configuration file from db.* system properties with SetupInfoFrame. It also checks the round
 * trip of connection parameters through DBInformationCard. These tests set system properties, so
 * each one runs between a snapshot of the properties and its restore.
 */
package com.pelsavia.admintool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsavia.common.BootstrapHome;
import com.pelsavia.common.PasswordCodec;
import com.pelsavia.common.util.DynaXML;
import com.pelsavia.infr.admin.CfgAccessMgr;
import com.pelsavia.infr.admin.DefaultCfg;
import com.pelsavia.infr.admin.MetaCfg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The setup wizard's headless parts on the database stand-in, the default configuration file. */
class SetupWizardTest
{
    @TempDir
    Path dir;
    /**
     * Copy of the system properties, taken before each test.
     */
    private Properties saved;
    private final ResourceBundle bundle = ResourceBundle.getBundle("com.pelsavia.admintool.AdminBundle");

    @BeforeEach
    void saveProperties()
    {
        // The clone is a separate table, so later setProperty calls do not reach the snapshot.
        saved = (Properties) System.getProperties().clone();
    }

    @AfterEach
    void restoreProperties()
    {
        // Puts the snapshot back so the db.* values, the bootstrap home and the database directory
        // set here do not leak into other tests.
        System.setProperties(saved);
    }

    /** A new database gets the factory default and the named configuration; a stored 6.x one is listed and upgraded. */
    @Test
    void wizardStoresListsAndUpgradesConfigurations() throws Exception
    {
        // Both the database directory and the bootstrap home point at the temporary directory, so
        // the files written here land there and go away with it.
        System.setProperty("standin.db.dir", dir.toString());
        System.setProperty(BootstrapHome.PROPERTY, dir.toString());
        String strUrl = "jdbc:oracle:thin:@dbhost:1521:WIZ";
        // Builds BREBootStrap.xml from the bootstrap.xsl template; the password goes in encoded
        // with PasswordCodec and the configuration name is Old62.
        DynaXML d = DynaXML.getDynaXML(getClass().getResource("/com/pelsavia/admintool/blob/bootstrap.xsl"));
        d.setParameter("url", strUrl);
        d.setParameter("username", "adm");
        d.setParameter("password", PasswordCodec.encode("pw"));
        d.setParameter("groupid", "1");
        d.setParameter("version", DefaultCfg.getVersion());
        d.setParameter("name", "Old62");
        d.setParameter("logdir", dir.toString());
        d.build(new StreamResult(dir.resolve("BREBootStrap.xml").toFile()));

        // This manager is given the connection details directly, before the database holds any
        // configuration.
        CfgAccessMgr cam = new CfgAccessMgr(new MetaCfg(strUrl, "adm", "pw", "1", "P", null));
        DBConfigurationCard card = new DBConfigurationCard(bundle, null, "t", false);
        try
        {
            // The factory default and configuration P are both written at the current version;
            // Old62 is written at 6.2 with a JSQLConnect URL for the upgrade to rewrite.
            String strDefault = new DefaultCfg(strUrl, "adm", "pw", "1", "WIZ", "WIZ", 0).toXMLString();
            cam.writeFactoryDefaultConfig(strDefault, DefaultCfg.getVersion());
            cam.writeConfig("P", strDefault, DefaultCfg.getVersion());
            cam.writeConfig("Old62", "<MyPrimavera version=\"6.2\"><Database><Instance id=\"1\">"
                + "<URL>jdbc:JSQLConnect://old:1500/database=olddb</URL></Instance></Database></MyPrimavera>", "6.2");
            // Listing succeeds, and the card's selected name is Old62 even though P was also
            // written.
            assertTrue(card.populateConfigs(cam.getAvailableLocalConfigs()));
            assertEquals("Old62", card.getConfigurationName());
        }
        finally
        {
            // Released in finally, so a failed assertion still frees the manager.
            cam.release();
        }

        // The upgrade runs with the JSQLConnect mutator and must report true for Old62.
        ConfigUpgrader cu = new ConfigUpgrader();
        cu.addConfigMutator(new JSQLConnectURLMutator());
        assertTrue(cu.upgrade("Old62"));

        // A second manager, built with no arguments after the first is released, reads the
        // upgraded row: version 7.0 and a WorkflowRepository element that the 6.2 XML did not
        // have.
        cam = new CfgAccessMgr(new MetaCfg());
        try
        {
            assertEquals("7.0", cam.getAvailableLocalConfigs().get("Old62"));
            String strXml = cam.readConfig("Old62");
            // The XML is passed as the assertion message, so a failure shows what was stored.
            assertTrue(strXml.contains("<WorkflowRepository"), strXml);
        }
        finally
        {
            cam.release();
        }
    }

    /** The default configuration file for Oracle and for a named SQL Server instance. */
    @Test
    void writesTheDefaultConfigurationFile() throws Exception
    {
        // No db.port is set, yet the Oracle URL carries 1521; the sub directory does not exist
        // beforehand, so outputDefaultCFG has to create it.
        System.setProperty("db.type", "Oracle");
        System.setProperty("db.host", "dbhost");
        System.setProperty("db.name", "PMDB");
        System.setProperty("db.config.file", dir.resolve("sub/PMDB.xml").toString());
        SetupInfoFrame.outputDefaultCFG();
        String strXml = Files.readString(dir.resolve("sub/PMDB.xml"));
        assertTrue(strXml.contains(">jdbc:oracle:thin:@dbhost:1521:PMDB<"), strXml);
        assertTrue(strXml.contains("<IntegrationAPI desc=\"SET_SVC_INTEGRATION\" hidden=\"n\">"), strXml);

        // db.host, db.name and db.config.file carry over from above; with db.instance set, the SQL
        // Server URL names the instance and has no port, and the same file is overwritten.
        System.setProperty("db.type", "SqlServer");
        System.setProperty("db.instance", "SQLEXPRESS");
        SetupInfoFrame.outputDefaultCFG();
        strXml = Files.readString(dir.resolve("sub/PMDB.xml"));
        assertTrue(strXml.contains(">jdbc:sqlserver://dbhost;instanceName=SQLEXPRESS;databaseName=PMDB<"), strXml);
    }

    @Test
    void defaultConfigurationFileNeedsAHost()
    {
        System.setProperty("db.type", "SqlServer");
        System.setProperty("db.name", "PMDB");
        System.setProperty("db.config.file", dir.resolve("x.xml").toString());
        // Without db.host the call throws, its message names the missing property, and no file is
        // written.
        Exception e = assertThrows(Exception.class, SetupInfoFrame::outputDefaultCFG);
        assertTrue(e.getMessage().contains("'db.host'"));
        assertTrue(Files.notExists(dir.resolve("x.xml")));
    }

    /** The account remembered in dbcfg comes back with its dynamic port and instance name. */
    @Test
    void rememberedAccountKeepsDynamicPortAndInstance() throws Exception
    {
        // A remembered SQL Server account with a dynamic port, an instance name and an empty port.
        DBConfigParam remembered = new DBConfigParam(false);
        remembered.dynamicPort = true;
        remembered.instanceName = "SQLEXPRESS";
        remembered.port = "";
        DBInformationCard info = new DBInformationCard(bundle, "t", "BRE");
        info.fillInParams(false, remembered);
        // Waiting on an empty task lets everything already queued on the event dispatch thread run
        // first, so populateParams reads the fields only after any updates that fillInParams
        // queued.
        SwingUtilities.invokeAndWait(() -> { });

        DBConfigParam shown = new DBConfigParam(false);
        info.populateParams(shown);
        assertTrue(shown.dynamicPort);
        assertEquals("SQLEXPRESS", shown.instanceName);
    }
}
