/*
 * Runs the directory and eventing connection tests of BREAdministratorImpl against an in-memory
 * LDAP server and an embedded ActiveMQ broker. Each test builds the node tree of a default
 * configuration and sets node values with child and set. The configurator then turns the tree into
 * a parameter map, and that map goes to the test call. A good setup passes without exception; a
 * broken one throws PhoenixException, whose message is checked.
 */
package com.pelsavia.admintool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsavia.PhoenixException;
import com.pelsavia.infr.admin.BREAdministratorImpl;
import com.pelsavia.infr.admin.DefaultCfg;
import com.pelsavia.infr.admin.common.AdminNodeFolder;
import com.pelsavia.infr.admin.common.NodeHierarchyFactory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import jakarta.jms.Connection;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;

/**
 * Test connection of the directory services and of the eventing folder, with the
 * parameters the configurators take from the tree, against real servers.
 */
class TestConnectionTest
{
    /**
     * The vm: transport runs the broker inside this JVM, not persistent and without JMX;
     * connections that use this same broker name reach one broker, so the configurator's lookup
     * and the test's consumer share the queue.
     */
    private static final String BROKER = "vm://adminTest?broker.persistent=false&broker.useJmx=false";

    @Test
    void directoryTestBindsToTheLdapServerAndFailsOnAWrongPasswordOrAServerDown() throws Exception
    {
        // The in-memory server accepts a bind as cn=admin with password secret, under base
        // dc=example,dc=com.
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        cfg.addAdditionalBindCredentials("cn=admin", "secret");
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(cfg);
        // The base entry is added so that the lookup of dc=example,dc=com has an entry to find.
        server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        // Listens on a free port, which getListenPort reads back.
        server.startListening();
        AdminNodeFolder ds = child(defaultConfig(), "DirectoryServices");
        DirectoryServicesConfigurator dsc = new DirectoryServicesConfigurator(null, null);
        try
        {
            set(ds, "ContextProviderURL", "ldap://127.0.0.1:" + server.getListenPort());
            set(ds, "Principal", "cn=admin");
            set(ds, "Credentials", "secret");
            set(ds, "Lookup", "dc=example,dc=com");
            // With correct credentials, passing means no exception is thrown.
            new BREAdministratorImpl().testDirectoryConnection(dsc.extractDirectoryConnectionInformation(ds));

            set(ds, "Credentials", "wrong");
            Map<String, String> dirInfo = dsc.extractDirectoryConnectionInformation(ds);
            PhoenixException pe = assertThrows(PhoenixException.class,
                () -> new BREAdministratorImpl().testDirectoryConnection(dirInfo));
            // LDAP result code 49 is invalidCredentials.
            assertTrue(pe.getMessage().contains("error code 49"), pe.getMessage());
        }
        finally
        {
            // true also closes open client connections, so nothing stays bound.
            server.shutDown(true);
        }
        // The same map, used after shutdown, meets a closed port, and the message ends with the
        // socket's Connection refused.
        Map<String, String> downInfo = dsc.extractDirectoryConnectionInformation(ds);
        PhoenixException pe = assertThrows(PhoenixException.class,
            () -> new BREAdministratorImpl().testDirectoryConnection(downInfo));
        assertTrue(pe.getMessage().endsWith(": Connection refused"), pe.getMessage());
    }

    @Test
    void eventingTestPutsItsMessageOnTheQueueAndFailsOnAWrongFactoryName() throws Exception
    {
        AdminNodeFolder root = defaultConfig();
        // Directory services point at ActiveMQ's JNDI context factory and the broker URL, so JNDI
        // names resolve against that broker.
        AdminNodeFolder ds = child(root, "DirectoryServices");
        set(ds, "ContextFactory", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        set(ds, "ContextProviderURL", BROKER);
        // ConnectionFactory is the name under which ActiveMQ's JNDI context binds its connection
        // factory, and the dynamicQueues/ prefix makes a lookup create the queue events.
        AdminNodeFolder eventing = child(child(child(root, "Database"), "Instance"), "Eventing");
        set(eventing, "QueueConnectionFactory", "ConnectionFactory");
        set(eventing, "QueueDestination", "dynamicQueues/events");
        EventConfigurator ec = new EventConfigurator(null, null);
        // The directory map comes from the directory services node that the configurator finds
        // from the eventing node.
        Map<String, String> dirInfo = ec.extractDirectoryConnectionInformation(ec.getDirectoryServicesNode(eventing));

        // this connection keeps the embedded broker, and the message, after the test's own has closed
        Connection conn = new ActiveMQConnectionFactory(BROKER).createConnection();
        try
        {
            // The connection must be started before the consumer below can receive.
            conn.start();
            // The directory test runs first, then the queue test; the queue call with true is
            // followed by the test message on events.
            new BREAdministratorImpl().testDirectoryConnection(dirInfo);
            new BREAdministratorImpl().testEventQueueConnection(dirInfo, ec.extractEventQueueInformation(eventing), true);
            Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Waits up to five seconds; a null on timeout fails the test at getText.
            TextMessage tm = (TextMessage) session.createConsumer(session.createQueue("events")).receive(5000);
            assertEquals("Primavera Administrator test message", tm.getText());

            set(eventing, "QueueConnectionFactory", "NoSuchFactory");
            // Only the factory name changes; the lookup fails and the message names NoSuchFactory.
            Map<String, String> queueInfo = ec.extractEventQueueInformation(eventing);
            PhoenixException pe = assertThrows(PhoenixException.class,
                () -> new BREAdministratorImpl().testEventQueueConnection(dirInfo, queueInfo, false));
            assertTrue(pe.getMessage().contains("NoSuchFactory"), pe.getMessage());
        }
        finally
        {
            conn.close();
        }
    }

    /**
     * Node tree of a fresh default configuration for a local Oracle PMDB.
     */
    private static AdminNodeFolder defaultConfig() throws PhoenixException
    {
        return NodeHierarchyFactory.createAdminNode(new DefaultCfg("jdbc:oracle:thin:@localhost:1521:PMDB",
            "pubuser", "secret", "1", "PMDB", "PMDB database", 0).toXMLString());
    }

    /**
     * Searches direct children in order by actual value and returns the first match cast to
     * AdminNodeFolder; a miss throws AssertionError naming the parent.
     */
    private static AdminNodeFolder child(AdminNodeFolder anf, String strName)
    {
        for (int i = 0; i < anf.getChildCount(); i++)
        {
            if (strName.equals(anf.getChildAt(i).getActualValue()))
                return (AdminNodeFolder) anf.getChildAt(i);
        }
        throw new AssertionError(strName + " not in " + anf.getActualValue());
    }

    /**
     * Finds the child by name and sets its user-readable value.
     */
    private static void set(AdminNodeFolder anf, String strName, String strValue)
    {
        child(anf, strName).setUserReadableValue(strValue);
    }
}
