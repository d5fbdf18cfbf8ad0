package com.pelsavia.infr.admin;

import com.pelsavia.PhoenixException;
import com.pelsavia.infr.admin.common.AdminNodeFolder;

import java.util.List;
import java.util.Map;

/**
 * The administration service: the stored configurations and the tests and
 * housekeeping the Primavera Administrator runs against the product's
 * databases and servers. Every failure reaches the caller as a
 * PhoenixException carrying the cause's message.
 */
public interface BREAdministrator
{
    /**
     * @return name -> version of the stored configurations, the factory
     *         default and INTERNAL_PLUGINS left out
     */
    Map<String, String> getConfigurationNames() throws PhoenixException;

    /**
     * @param strName the configuration's name
     * @param bFactoryDefault true for the factory default configuration, whatever the name
     * @return the configuration's tree
     */
    AdminNodeFolder getConfiguration(String strName, boolean bFactoryDefault)
        throws PhoenixException;

    /**
     * Stores a configuration, new or not; the name factoryDefaults stands for
     * the factory default configuration.
     */
    void updateConfiguration(String strName, String strXml, String strVersion)
        throws PhoenixException;

    /**
     * Removes the named configurations.
     */
    void deleteConfigurations(List<String> names) throws PhoenixException;

    /**
     * Connects to the database of URL, UserName and Password (plain or encrypted).
     */
    void testConnection(Map<String, String> params) throws PhoenixException;

    /**
     * Ends every session recorded in the database of URL, UserName and Password.
     */
    void clearSessions(Map<String, String> params) throws PhoenixException;

    /**
     * Sets the failed-login count of every user in the database of URL,
     * UserName and Password back to 0.
     */
    void resetLoginFailures(Map<String, String> params) throws PhoenixException;

    /**
     * Opens the JNDI directory of ContextFactory, ContextProviderURL,
     * Principal, Credentials and SecurityLevel, and looks up Lookup when set.
     */
    void testDirectoryConnection(Map<String, String> dirInfo) throws PhoenixException;

    /**
     * Looks up QueueConnectionFactory and QueueDestination in the directory,
     * opens a JMS connection and, when asked, sends one text message.
     */
    void testEventQueueConnection(Map<String, String> dirInfo, Map<String, String> queueInfo,
                                  boolean bSendTestMessage)
        throws PhoenixException;

    /**
     * Writes every stored configuration into a file in the product's home
     * folder, for Oracle Configuration Manager to collect.
     */
    void ocmCollection() throws PhoenixException;
}
