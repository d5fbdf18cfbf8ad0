/*
 * BREAdministratorImpl runs the administration service in this process. Each configuration method
 * builds a new MetaCfg and CfgAccessMgr, so the bootstrap file is read and a connection opened per
 * call, and it releases that connection in a finally block. The database tests instead connect to
 * the URL and account the caller passes, through DriverManager. The directory and queue tests
 * share openDirectory to build a JNDI context. Every caught exception goes through failure(),
 * which builds the PhoenixException message from the exception and its cause. ocmCollection
 * combines the stored configurations into one XML file under the home folder.
 */
package com.pelsavia.infr.admin;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.BootstrapHome;
import com.pelsavia.common.PasswordCipher;
import com.pelsavia.common.util.IOCloserUtils;
import com.pelsavia.infr.admin.common.AdminNodeFolder;
import com.pelsavia.infr.admin.common.NodeHierarchyFactory;

import jakarta.jms.JMSException;
import jakarta.jms.Queue;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueConnectionFactory;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The local BREAdministrator: the configurations are those of the database
 * the bootstrap file names (read anew for each call), the tests connect from
 * this process.
 */
public class BREAdministratorImpl implements BREAdministrator
{
    /**
     * Row name that getConfigurationNames drops from its result.
     */
    static final String INTERNAL_PLUGINS = "INTERNAL_PLUGINS";
    /**
     * Written into the BootstrapHome folder; each collection opens it with a FileOutputStream,
     * which replaces the earlier content.
     */
    static final String OCM_FILE = "PrimaveraConfigurations.xml";

    public Map<String, String> getConfigurationNames() throws PhoenixException
    {
        // The constructor connects at once and throws PhoenixException itself, so a refused
        // connection never reaches the try and needs no release.
        CfgAccessMgr cam = new CfgAccessMgr(new MetaCfg());
        try
        {
            Map<String, String> names = cam.getAvailableLocalConfigs();
            // getAvailableLocalConfigs builds a new LinkedHashMap for each call, so removing from
            // it changes no other caller's map; the names stay in name order.
            names.remove(INTERNAL_PLUGINS);
            return names;
        }
        catch (SQLException se)
        {
            // Only getAvailableLocalConfigs throws SQLException here; the other CfgAccessMgr
            // methods already wrap theirs in PhoenixException.
            throw failure(se);
        }
        finally
        {
            cam.release();
        }
    }

    public AdminNodeFolder getConfiguration(String strName, boolean bFactoryDefault)
        throws PhoenixException
    {
        CfgAccessMgr cam = new CfgAccessMgr(new MetaCfg());
        try
        {
            // With bFactoryDefault set, strName is ignored and the factoryDefaults row is read; a
            // name with no row makes readConfig throw "Configuration not found".
            return NodeHierarchyFactory.createAdminNode(
                cam.readConfig(bFactoryDefault ? CfgAccessMgr.FACTORY_DEFAULTS : strName));
        }
        finally
        {
            cam.release();
        }
    }

    public void updateConfiguration(String strName, String strXml, String strVersion)
        throws PhoenixException
    {
        CfgAccessMgr cam = new CfgAccessMgr(new MetaCfg());
        try
        {
            // CfgAccessMgr tries an UPDATE first and INSERTs when no row matched; only an inserted
            // factoryDefaults row gets factory flag 1.
            cam.updateConfiguration(strName, strXml, strVersion);
        }
        finally
        {
            cam.release();
        }
    }

    public void deleteConfigurations(List<String> names) throws PhoenixException
    {
        CfgAccessMgr cam = new CfgAccessMgr(new MetaCfg());
        try
        {
            // Stops at the first failing name; this code does not restore names deleted before it.
            // A name without a row deletes nothing and raises no error.
            for (String strName : names)
                cam.deleteConfig(strName);
        }
        finally
        {
            cam.release();
        }
    }

    public void testConnection(Map<String, String> params) throws PhoenixException
    {
        String strPassword = PasswordCipher.decrypt(params.get("Password"));
        try
        {
            // The connection only proves the URL and account work, so it is closed at once; a
            // failure while closing is reported like a refused login.
            DriverManager.getConnection(params.get("URL"), params.get("UserName"), strPassword)
                .close();
        }
        catch (SQLException se)
        {
            throw failure(se);
        }
    }

    public void clearSessions(Map<String, String> params) throws PhoenixException
    {
        // No WHERE clause, so every row of the sessions table goes.
        execute(params, "DELETE FROM sessions");
    }

    public void resetLoginFailures(Map<String, String> params) throws PhoenixException
    {
        // No WHERE clause, so every user row is reset.
        execute(params, "UPDATE users SET failed_login_count = 0");
    }

    public void testDirectoryConnection(Map<String, String> dirInfo) throws PhoenixException
    {
        Context ctx = null;
        try
        {
            ctx = openDirectory(dirInfo);
            String strLookup = dirInfo.get("Lookup");
            // A null or empty Lookup reduces the test to creating the initial context.
            if (strLookup != null && strLookup.length() > 0)
                ctx.lookup(strLookup);
        }
        catch (NamingException ne)
        {
            throw failure(ne);
        }
        finally
        {
            close(ctx);
        }
    }

    public void testEventQueueConnection(Map<String, String> dirInfo,
                                         Map<String, String> queueInfo,
                                         boolean bSendTestMessage)
        throws PhoenixException
    {
        Context ctx = null;
        QueueConnection conn = null;
        try
        {
            ctx = openDirectory(dirInfo);
            // The casts throw ClassCastException when a name is bound to another kind of object;
            // the catch below reports that like a lookup failure.
            QueueConnectionFactory qcf =
                (QueueConnectionFactory) ctx.lookup(queueInfo.get("QueueConnectionFactory"));
            Queue queue = (Queue) ctx.lookup(queueInfo.get("QueueDestination"));
            conn = qcf.createQueueConnection();
            // Non-transacted with auto-acknowledge, so the send below needs no commit. The
            // connection is never started, which sending does not require.
            QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            if (bSendTestMessage)
            {
                session.createSender(queue).send(
                    session.createTextMessage("Primavera Administrator test message"));
            }
        }
        catch (NamingException ne)
        {
            throw failure(ne);
        }
        catch (JMSException jmse)
        {
            throw failure(jmse);
        }
        catch (ClassCastException cce)
        {
            throw failure(cce);
        }
        finally
        {
            // The queue connection is closed before the context it came from. Close errors are
            // swallowed so they cannot replace the test's result or an exception already thrown.
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (JMSException jmse)
                {
                    // the test's outcome stands
                }
            }
            close(ctx);
        }
    }

    public void ocmCollection() throws PhoenixException
    {
        CfgAccessMgr cam = new CfgAccessMgr(new MetaCfg());
        OutputStream out = null;
        try
        {
            // Insertion order sets the file's order: the factory default first, when present, then
            // the local configurations by name.
            Map<String, String> configs = new LinkedHashMap<String, String>();
            String strFactoryVersion = cam.getFactoryConfigVersion();
            // A null version means there is no factory row, so it is left out rather than letting
            // readConfig fail on it.
            if (strFactoryVersion != null)
                configs.put(CfgAccessMgr.FACTORY_DEFAULTS, strFactoryVersion);
            configs.putAll(cam.getAvailableLocalConfigs());

            // The features are set before newDocumentBuilder, so they govern every parse of a
            // stored configuration below.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // stored configurations must not pull in external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element root = doc.createElement("PrimaveraConfigurations");
            doc.appendChild(root);
            for (Map.Entry<String, String> entry : configs.entrySet())
            {
                Element cfg = doc.createElement("Configuration");
                cfg.setAttribute("name", entry.getKey());
                cfg.setAttribute("version", entry.getValue());
                // Each configuration's XML is parsed into its own document. importNode with
                // deep=true copies the root element into doc, since a node cannot be appended
                // across documents.
                Document config = db.parse(
                    new InputSource(new StringReader(cam.readConfig(entry.getKey()))));
                cfg.appendChild(doc.importNode(config.getDocumentElement(), true));
                root.appendChild(cfg);
            }

            // The file is opened only after every configuration has parsed, so a bad configuration
            // aborts the collection before the earlier file is touched.
            out = new FileOutputStream(new File(BootstrapHome.get(), OCM_FILE));
            // A Transformer made without a stylesheet copies the DOM to the stream unchanged.
            TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(doc), new StreamResult(out));
        }
        catch (SQLException se)
        {
            throw failure(se);
        }
        catch (ParserConfigurationException pce)
        {
            throw failure(pce);
        }
        catch (SAXException saxe)
        {
            throw failure(saxe);
        }
        catch (IOException ioe)
        {
            throw failure(ioe);
        }
        catch (TransformerException te)
        {
            throw failure(te);
        }
        finally
        {
            // The file stream is closed before the database connection is released.
            IOCloserUtils.close(out);
            cam.release();
        }
    }

    /**
     * Shared by clearSessions and resetLoginFailures. Every SQLException, from connecting,
     * executing or closing, leaves as a PhoenixException.
     */
    private static void execute(Map<String, String> params, String strSql)
        throws PhoenixException
    {
        try
        {
            Connection conn = null;
            Statement stmt = null;
            try
            {
                conn = DriverManager.getConnection(params.get("URL"),
                                                   params.get("UserName"),
                                                   PasswordCipher.decrypt(params.get("Password")));
                stmt = conn.createStatement();
                stmt.executeUpdate(strSql);
            }
            finally
            {
                // The nested finally still closes the connection when closing the statement
                // throws.
                try
                {
                    if (stmt != null)
                        stmt.close();
                }
                finally
                {
                    if (conn != null)
                        conn.close();
                }
            }
        }
        catch (SQLException se)
        {
            throw failure(se);
        }
    }

    private static Context openDirectory(Map<String, String> dirInfo) throws NamingException
    {
        // Only non-empty values become environment entries; for a missing key, InitialContext
        // falls back to its usual defaults, such as system properties.
        Hashtable<String, String> env = new Hashtable<String, String>();
        putSet(env, Context.INITIAL_CONTEXT_FACTORY, dirInfo.get("ContextFactory"));
        putSet(env, Context.PROVIDER_URL, dirInfo.get("ContextProviderURL"));
        putSet(env, Context.SECURITY_PRINCIPAL, dirInfo.get("Principal"));
        putSet(env, Context.SECURITY_CREDENTIALS, dirInfo.get("Credentials"));
        putSet(env, Context.SECURITY_AUTHENTICATION, dirInfo.get("SecurityLevel"));
        return new InitialContext(env);
    }

    private static void putSet(Hashtable<String, String> env, String strKey, String strValue)
    {
        // Null and empty are treated alike, so a blank field in the tool sets nothing.
        if (strValue != null && strValue.length() > 0)
            env.put(strKey, strValue);
    }

    private static void close(Context ctx)
    {
        if (ctx == null)
            return;
        try
        {
            ctx.close();
        }
        catch (NamingException ne)
        {
            // the test's outcome stands
        }
    }

    private static PhoenixException failure(Exception e)
    {
        // toString is the fallback for an exception without a message, and gives at least its
        // class name. For example, message "host:389" with cause "Connection refused" becomes
        // "host:389: Connection refused".
        String strMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
        // a naming exception's message names only the server: add why it failed
        Throwable cause = e.getCause();
        // The contains check keeps a cause's text from appearing twice when the outer message
        // already repeats it.
        if (cause != null && cause.getMessage() != null && !strMessage.contains(cause.getMessage()))
            strMessage += ": " + cause.getMessage();
        return new PhoenixException(strMessage, e);
    }
}
