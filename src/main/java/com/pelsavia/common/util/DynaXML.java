package com.pelsavia.common.util;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

/**
 * Builds an XML document from a stylesheet and its parameters alone: the
 * stylesheet is run over an empty document, so everything it writes comes
 * from the stylesheet and the values set with setParameter.
 */
public class DynaXML
{
    private final Transformer transformer;

    private DynaXML(Transformer transformer)
    {
        this.transformer = transformer;
    }

    /**
     * Compiles the stylesheet at the given URL.
     */
    public static DynaXML getDynaXML(URL xsl) throws TransformerConfigurationException
    {
        TransformerFactory tf = TransformerFactory.newInstance();
        return new DynaXML(tf.newTransformer(new StreamSource(xsl.toExternalForm())));
    }

    /**
     * Sets the value of a top-level xsl:param of the stylesheet.
     */
    public void setParameter(String name, Object value)
    {
        transformer.setParameter(name, value);
    }

    /**
     * Runs the stylesheet and writes its output to the result.
     */
    public void build(Result result) throws TransformerException, ParserConfigurationException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        transformer.transform(new DOMSource(dbf.newDocumentBuilder().newDocument()), result);
    }
}
