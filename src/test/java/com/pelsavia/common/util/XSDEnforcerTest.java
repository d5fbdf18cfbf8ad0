/*
 * Runs XSDEnforcer over a configuration that has only some of the elements its schema declares.
 * The same Document comes back, changed in place, with the missing elements added in schema order
 * and their default text and attributes filled in. Both inputs are parsed with the default JAXP
 * builder, and describe flattens the result into one string for comparison.
 */
package com.pelsavia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class XSDEnforcerTest
{
    /**
     * Cfg holds A, B and C in sequence; A has default text a and an attribute desc that defaults
     * to SET_A, B defaults to b, and C holds D with default d.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
        + "<xs:element name='Cfg'><xs:complexType><xs:sequence>"
        + "<xs:element name='A' default='a'><xs:complexType><xs:simpleContent>"
        + "<xs:extension base='xs:string'><xs:attribute name='desc' default='SET_A'/>"
        + "</xs:extension></xs:simpleContent></xs:complexType></xs:element>"
        + "<xs:element name='B' default='b'/>"
        + "<xs:element name='C'><xs:complexType><xs:sequence>"
        + "<xs:element name='D' default='d'/></xs:sequence></xs:complexType></xs:element>"
        + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    @Test
    void addsMissingElementsWithDefaultsInSchemaOrder() throws Exception
    {
        // Only B is present, and its text differs from its default.
        Document config = parse("<Cfg><B>kept</B></Cfg>");

        Document result = new XSDEnforcer(config, parse(XSD)).getDocument();

        // getDocument returns the configuration that was passed in, not a copy.
        assertSame(config, result);
        Element root = config.getDocumentElement();
        // A goes in before B with its default text and desc, B keeps its text kept, and C is built
        // with its child D.
        assertEquals("<A desc=SET_A>a</A><B>kept</B><C><D>d</D></C>", describe(root));
    }

    /**
     * Text nodes are written as they are and elements as tags that show only desc, so any other
     * attribute is left out and any whitespace node would change the string.
     */
    private static String describe(Element parent)
    {
        StringBuilder sb = new StringBuilder();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
            {
                sb.append(n.getTextContent());
                continue;
            }
            Element el = (Element) n;
            sb.append('<').append(el.getTagName());
            if (el.hasAttribute("desc")) sb.append(" desc=").append(el.getAttribute("desc"));
            sb.append('>').append(describe(el)).append("</").append(el.getTagName()).append('>');
        }
        return sb.toString();
    }

    /**
     * Parses a string into a DOM with the default JAXP builder.
     */
    private static Document parse(String xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml)));
    }
}
