/*
 * Rebuilds the factory default configuration for one database install. Each call to toXMLString or
 * toBREString parses the bundled FactoryDefaults.xml again, then fills the first Database/Instance
 * with the constructor's values and clears the hidden flag on the Services groups whose bits are
 * set. Finally it serializes the document, with or without the XML declaration. The instance holds
 * only the values given to the constructor, so repeated calls give the same text.
 */
package com.pelsavia.infr.admin;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.PasswordCipher;
import com.pelsavia.common.util.IOCloserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The factory default configuration, with its first database instance set
 * to the database being installed. Flag bits 1 (multi-server), 2
 * (coalescing) and 0x40 (integration API) each show one group of settings
 * under Services that the factory default keeps hidden.
 */
public class DefaultCfg
{
    private static final String VERSION = "7.0";

    private static final String FACTORY_DEFAULTS = "configs/FactoryDefaults.xml";

    /**
     * GROUP_FLAGS and GROUP_NAMES are parallel arrays: bit GROUP_FLAGS[i] controls the Services
     * child named GROUP_NAMES[i], so both must keep the same length and order.
     */
    private static final int[] GROUP_FLAGS = {0x1, 0x2, 0x40};

    private static final String[] GROUP_NAMES = {"MultiServer", "Coalescing", "IntegrationAPI"};

    private final String url, user, password, groupId, dbName, dbDesc;

    private final int flags;

    public DefaultCfg(String url, String user, String password, String groupId,
                      String dbName, String dbDesc, int flags)
    {
        this.url = url;
        this.user = user;
        this.password = password;
        this.groupId = groupId;
        this.dbName = dbName;
        this.dbDesc = dbDesc;
        this.flags = flags;
    }

    /**
     * Returns the configuration as the XML text stored in the database.
     */
    public String toXMLString() throws PhoenixException
    {
        // The declaration is left out here because this text goes into the database's config_xml
        // column rather than into a file.
        return transform(buildDocument(), true);
    }

    /**
     * Returns the configuration as a stand-alone XML document, for a file.
     */
    public String toBREString() throws PhoenixException
    {
        return transform(buildDocument(), false);
    }

    /**
     * Returns the version of the configuration this class writes.
     */
    public static String getVersion()
    {
        return VERSION;
    }

    private Document buildDocument() throws PhoenixException
    {
        // The path is resolved relative to this class's package, and a missing resource gives null
        // rather than an exception, hence the explicit check.
        InputStream is = DefaultCfg.class.getResourceAsStream(FACTORY_DEFAULTS);
        if (is == null)
        {
            throw new PhoenixException("Factory default configuration not found: " + FACTORY_DEFAULTS);
        }
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            Element root = doc.getDocumentElement();
            // getChild throws when Database or Instance is missing, so a broken template fails
            // here instead of with a NullPointerException.
            Element instance = getChild(getChild(root, "Database"), "Instance");
            getChild(instance, "Name").setTextContent(this.dbName);
            getChild(instance, "Description").setTextContent(this.dbDesc);
            getChild(instance, "URL").setTextContent(this.url);
            getChild(instance, "UserName").setTextContent(this.user);
            Element elPassword = getChild(instance, "Password");
            // Clearing the text first removes the template's existing children, so the encrypted
            // CDATA replaces the old password instead of being appended to it.
            elPassword.setTextContent(null);
            elPassword.appendChild(doc.createCDATASection(PasswordCipher.encrypt(this.password)));
            getChild(instance, "PublicGroupId").setTextContent(this.groupId);
            Element services = getChild(root, "Services");
            for (int i = 0; i < GROUP_FLAGS.length; i++)
            {
                // For example, flags 0x41 matches 0x1 and 0x40, so MultiServer and IntegrationAPI
                // get hidden="n" while Coalescing keeps the template's attribute.
                if ((this.flags & GROUP_FLAGS[i]) != 0)
                {
                    // Only "n" is ever written; a group whose bit is clear keeps whatever hidden
                    // value the template has.
                    getChild(services, GROUP_NAMES[i]).setAttribute("hidden", "n");
                }
            }
            return doc;
        }
        catch (ParserConfigurationException pce)
        {
            throw new PhoenixException("Unable to read the factory default configuration: "
                                       + pce.getMessage(), pce);
        }
        catch (SAXException se)
        {
            throw new PhoenixException("Unable to read the factory default configuration: "
                                       + se.getMessage(), se);
        }
        catch (IOException ioe)
        {
            throw new PhoenixException("Unable to read the factory default configuration: "
                                       + ioe.getMessage(), ioe);
        }
        finally
        {
            // The stream is closed whether parsing succeeds or fails.
            IOCloserUtils.close(is);
        }
    }

    private static Element getChild(Element parent, String strName) throws PhoenixException
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Text and comment nodes are skipped, and the first matching element wins, so later
            // duplicates are never touched.
            if (n instanceof Element && strName.equals(n.getNodeName())) return (Element) n;
        }
        throw new PhoenixException("Factory default configuration lacks "
                                   + parent.getNodeName() + "/" + strName);
    }

    private static String transform(Document doc, boolean bOmitDeclaration) throws PhoenixException
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Because the result goes to a StringWriter as characters, this setting only names the
            // encoding in the declaration when one is written.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, bOmitDeclaration ? "yes" : "no");
            StringWriter sw = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();
        }
        catch (TransformerException te)
        {
            throw new PhoenixException("Unable to write the configuration: " + te.getMessage(), te);
        }
    }
}
