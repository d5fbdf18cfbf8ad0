/*
 * Turns an XML configuration into the admin tree. createAdminNode runs a SAX parser that feeds its
 * events to a TreeBuilder. The builder keeps the open folder and a text buffer between its
 * callbacks. When an element closes, it asks createLeaf which kind of leaf to add. A
 * PhoenixException from createLeaf is wrapped in a SAXException inside the builder and unwrapped
 * again in createAdminNode.
 */
package com.pelsavia.infr.admin.common;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.PasswordCipher;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the configuration tree from its XML text, the reverse of the admin
 * tool's XmlDocumentFactory: every element is a folder with its attributes,
 * and an element without child elements holds its text in a leaf (a password
 * leaf, decrypted, when the folder is encrypted; an eventing leaf when it
 * says eventing).
 */
public class NodeHierarchyFactory
{
    public static AdminNodeFolder createAdminNode(String xml) throws PhoenixException
    {
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // configurations must not pull in external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            TreeBuilder tb = new TreeBuilder();
            spf.newSAXParser().parse(new InputSource(new StringReader(xml)), tb);
            // root is set by the first startElement, and a successful parse of well-formed XML
            // always has a root element.
            return tb.root;
        }
        catch (SAXException se)
        {
            // This is the PhoenixException that endElement wrapped; it is rethrown unchanged so
            // the caller sees the original error, not a parse failure.
            if (se.getException() instanceof PhoenixException)
            {
                throw (PhoenixException) se.getException();
            }
            throw new PhoenixException("Unable to read the configuration: " + se.getMessage(), se);
        }
        catch (ParserConfigurationException pce)
        {
            throw new PhoenixException("Unable to read the configuration: " + pce.getMessage(), pce);
        }
        catch (IOException ioe)
        {
            throw new PhoenixException("Unable to read the configuration: " + ioe.getMessage(), ioe);
        }
    }

    private static AdminNodeLeaf createLeaf(AdminNodeFolder anf, String strText) throws PhoenixException
    {
        // The encrypted check comes first, so an encrypted folder that also says eventing="y"
        // still gets a password leaf.
        if (anf.isEncrypted())
        {
            return new AdminNodeNewLeaf(PasswordCipher.decrypt(strText));
        }
        // Comparing from the literal makes a missing attribute (null) give false, and "Y" counts
        // as well as "y".
        if ("y".equalsIgnoreCase(anf.getAttribute("eventing")))
        {
            return new AdminNodeEventingConfigLeaf(strText);
        }
        return new AdminNodeLeaf(strText);
    }

    /**
     * Turns the parser's events into folders and leaves.
     */
    private static class TreeBuilder extends DefaultHandler
    {
        AdminNodeFolder root;

        /**
         * This is the folder whose element is open. It is null only before the first element,
         * which is how startElement tells the root apart.
         */
        private AdminNodeFolder current;

        /**
         * The parser may deliver one element's text in several characters calls, so the pieces are
         * gathered here until the element ends.
         */
        private final StringBuilder text = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes)
        {
            AdminNodeFolder anf = new AdminNodeFolder(qName);
            int iCount = attributes.getLength();
            for (int i = 0; i < iCount; i++)
            {
                anf.setAttribute(attributes.getQName(i), attributes.getValue(i));
            }
            if (this.current == null)
            {
                this.root = anf;
            }
            else
            {
                this.current.addChild(anf);
            }
            this.current = anf;
            // Clearing at each start drops text that comes before a child. In <a>x<b>y</b></a>,
            // the "x" is discarded and b's leaf gets "y".
            this.text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length)
        {
            this.text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
            throws SAXException
        {
            // Only elements with no child elements get a leaf. An empty element such as <x/> gets
            // a leaf with empty text, and text mixed in among a folder's children is dropped.
            if (this.current.getChildCount() == 0)
            {
                try
                {
                    this.current.addChild(createLeaf(this.current, this.text.toString()));
                }
                catch (PhoenixException pe)
                {
                    // SAX callbacks may only throw SAXException, so the PhoenixException travels
                    // out inside one.
                    throw new SAXException(pe);
                }
            }
            this.text.setLength(0);
            // Closing an element moves back up, so the next sibling is added to the same parent.
            this.current = this.current.getParent();
        }
    }
}
