/*
 * Tests BREAdministratorImpl against one H2 in-memory database in SQL Server mode, first by
 * calling it directly and then through a proxy that HttpQProxyObjectFactory makes for an HTTP
 * server, which hands each request body to QRequestHandler. The @BeforeAll step writes a bootstrap
 * file naming that database into a temporary home and points BootstrapHome.PROPERTY at it, and
 * @AfterAll puts the property back. All tests share the static url and home, so rows one test
 * leaves stay visible to the others.
 */
package com.pelsavia.infr.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsavia.PhoenixException;
import com.pelsavia.bre.Application;
import com.pelsavia.common.BootstrapHome;
import com.pelsavia.common.PasswordCipher;
import com.pelsavia.common.PasswordCodec;
import com.pelsavia.common.util.DynaXML;
import com.pelsavia.infr.q.HttpQProxyObjectFactory;
import com.pelsavia.infr.q.NullQProxyObjectFactory;
import com.pelsavia.infr.q.QProxyObjectFactory;
import com.pelsavia.infr.q.QRequestHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BREAdministratorImplTest
{
    @TempDir
    static Path home;
    /**
     * JDBC URL of the shared database, used both for direct JDBC checks and as the URL parameter
     * handed to the administrator.
     */
    static String url;
    /**
     * Value the property had before this class set it, or null when it was unset.
     */
    static String oldHome;

    /** The database the bootstrap file names, the file made as the setup wizard makes it. */
    @BeforeAll
    static void writeBootstrap() throws Exception
    {
        // The database must exist before the bootstrap is built because its URL goes into the
        // file, and DB_CLOSE_DELAY=-1 keeps its tables alive between connections.
        url = CfgAccessMgrTest.createDatabase("admin", "MSSQLServer");
        DynaXML d = DynaXML.getDynaXML(
            BREAdministratorImpl.class.getResource("/com/pelsavia/admintool/blob/bootstrap.xsl"));
        d.setParameter("url", url);
        d.setParameter("username", "sa");
        // The bootstrap holds the password encoded by PasswordCodec, while direct JDBC connections
        // below use the plain "pw".
        d.setParameter("password", PasswordCodec.encode("pw"));
        d.setParameter("groupid", "1");
        d.setParameter("version", "7.0");
        d.setParameter("name", "A");
        d.setParameter("logdir", home.toString());
        d.build(new StreamResult(home.resolve(MetaCfg.BOOTSTRAP_FILE).toFile()));
        // The property is set only after the file is complete, and setProperty returns the
        // previous value, which is kept for restoreHome.
        oldHome = System.setProperty(BootstrapHome.PROPERTY, home.toString());
    }

    @AfterAll
    static void restoreHome()
    {
        // System.setProperty rejects a null value, so a property that was unset before is cleared
        // instead.
        if (oldHome == null)
            System.clearProperty(BootstrapHome.PROPERTY);
        else
            System.setProperty(BootstrapHome.PROPERTY, oldHome);
    }

    @Test
    void storesListsReadsUpdatesAndDeletesConfigurations() throws Exception
    {
        BREAdministratorImpl admin = new BREAdministratorImpl();
        // The factoryDefaults and INTERNAL_PLUGINS rows are stored, but the check below expects
        // only A and B, so getConfigurationNames leaves both out.
        admin.updateConfiguration("factoryDefaults", "<MyPrimavera version=\"7.0\"/>", "7.0");
        admin.updateConfiguration("INTERNAL_PLUGINS", "<MyPrimavera version=\"7.0\"/>", "7.0");
        admin.updateConfiguration("A", "<MyPrimavera version=\"6.2\"/>", "6.2");
        // The second write to A replaces the first, so the listing and the read give 6.5, not 6.2.
        admin.updateConfiguration("A", "<MyPrimavera version=\"6.5\"/>", "6.5");
        admin.updateConfiguration("B", "<MyPrimavera version=\"6.2\"/>", "6.2");

        assertEquals(Map.of("A", "6.5", "B", "6.2"), admin.getConfigurationNames());
        assertEquals("6.5", admin.getConfiguration("A", false).getAttributes().get("version"));
        // With true, the name "Factory Defaults" is expected to reach the factoryDefaults row
        // stored with version 7.0.
        assertEquals("7.0", admin.getConfiguration("Factory Defaults", true).getAttributes().get("version"));
        admin.deleteConfigurations(List.of("A"));
        assertEquals(Map.of("B", "6.2"), admin.getConfigurationNames());
    }

    @Test
    void clearsSessionsAndResetsLoginFailures() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(url, "sa", "pw");
             Statement stmt = conn.createStatement())
        {
            // Seeds one session and a user with three failed logins, so both resets have something
            // to undo.
            stmt.executeUpdate("INSERT INTO sessions (session_id, user_name) VALUES (1, 'u')");
            stmt.executeUpdate("INSERT INTO users (user_name, failed_login_count) VALUES ('u', 3)");
            Map<String, String> params = Map.of("URL", url, "UserName", "sa", "Password", "pw",
                                                "PublicGroupId", "1");
            new BREAdministratorImpl().clearSessions(params);
            // the password as the connection test takes it, encrypted
            new BREAdministratorImpl().resetLoginFailures(
                Map.of("URL", url, "UserName", "sa", "Password", PasswordCipher.encrypt("pw")));

            // One query returns both checks, and a zero sum means every seeded failure count was
            // reset.
            ResultSet rs = stmt.executeQuery("SELECT (SELECT COUNT(*) FROM sessions),"
                                             + " (SELECT SUM(failed_login_count) FROM users)");
            rs.next();
            assertEquals(0, rs.getInt(1));
            assertEquals(0, rs.getInt(2));
        }
    }

    /** Calls as the applet makes them, through the adminBRE handler: answers, failures and the capture on the server's side. */
    @Test
    void capturesTheStoredConfigurationsThroughTheServer() throws Exception
    {
        Application.init("/com/pelsavia/admintool/adminconf.xml");
        // A local factory is installed process-wide before the server starts, and the finally
        // block puts null back.
        QProxyObjectFactory local = new NullQProxyObjectFactory(false);
        local.init();
        QProxyObjectFactory.setFactory(local);
        // Port 0 lets the system pick a free port, read back when the proxy URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adminBRE", exchange ->
        {
            // Length 0 sends a chunked body, so QRequestHandler can write its answer without
            // knowing its size first.
            exchange.sendResponseHeaders(200, 0);
            QRequestHandler.handle(exchange.getRequestBody(), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        try
        {
            QProxyObjectFactory remote = new HttpQProxyObjectFactory(
                new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/adminBRE"));
            remote.init();
            BREAdministrator admin = remote.getObject(BREAdministrator.class);
            // The proxy itself must answer equals, hashCode and toString, and toString serves as
            // the failure message.
            assertEquals(admin, admin);
            assertTrue(new HashSet<Object>(List.of(admin)).contains(admin), admin.toString());
            admin.testConnection(new HashMap<String, String>(Map.of("URL", url, "UserName", "sa",
                                                                    "Password", "pw")));
            admin.updateConfiguration("C", "<MyPrimavera version=\"7.0\"><Database/></MyPrimavera>", "7.0");
            assertEquals("7.0", admin.getConfigurationNames().get("C"));
            // The capture runs while C still exists, so C is in the file even though it is deleted
            // next.
            admin.ocmCollection();
            admin.deleteConfigurations(List.of("C"));
            // A failure on the server side reaches the caller as a PhoenixException whose message
            // names the configuration.
            PhoenixException pe = assertThrows(PhoenixException.class, () -> admin.getConfiguration("C", false));
            assertTrue(pe.getMessage().contains("C"), pe.getMessage());

            // The capture file is read from the bootstrap home.
            String strCaptured = Files.readString(home.resolve(BREAdministratorImpl.OCM_FILE));
            assertTrue(strCaptured.contains("<Configuration name=\"C\" version=\"7.0\"><MyPrimavera version=\"7.0\"><Database/>"),
                       strCaptured);
        }
        finally
        {
            server.stop(0);
            QProxyObjectFactory.setFactory(null);
        }
    }
}
