package com.pelsavia.common.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Makes a configuration conform to its XML schema: every element the schema
 * declares and the configuration lacks is added, in the schema's order, with
 * the schema's default text and the default (or fixed) values of its declared
 * attributes. The configuration document is changed in place.
 */
public class XSDEnforcer
{
    private final Document config;

    public XSDEnforcer(Document config, Document xsd) throws Exception
    {
        this.config = config;
        Element root = config.getDocumentElement();
        for (Element decl : getChildren(xsd.getDocumentElement(), "element"))
        {
            if (root.getNodeName().equals(decl.getAttribute("name")))
            {
                enforce(root, decl);
            }
        }
    }

    /**
     * Returns the configuration, the same document that was given.
     */
    public Document getDocument()
    {
        return this.config;
    }

    private void enforce(Element element, Element decl)
    {
        Node last = null;
        for (Element childDecl : getChildDeclarations(decl))
        {
            String strName = childDecl.getAttribute("name");
            List<Element> present = new ArrayList<Element>();
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element && strName.equals(n.getNodeName()))
                {
                    present.add((Element) n);
                }
            }
            if (present.isEmpty())
            {
                Element added = create(childDecl);
                Node ref = (last == null) ? element.getFirstChild() : last.getNextSibling();
                element.insertBefore(added, ref);
                last = added;
            }
            else
            {
                for (Element child : present)
                {
                    enforce(child, childDecl);
                }
                last = present.get(present.size() - 1);
            }
        }
    }

    private Element create(Element decl)
    {
        Element element = this.config.createElement(decl.getAttribute("name"));
        for (Element attrDecl : getAttributeDeclarations(decl))
        {
            String strValue = getDefault(attrDecl);
            if (strValue != null)
            {
                element.setAttribute(attrDecl.getAttribute("name"), strValue);
            }
        }
        List<Element> childDecls = getChildDeclarations(decl);
        if (childDecls.isEmpty())
        {
            String strValue = getDefault(decl);
            element.setTextContent((strValue == null) ? "" : strValue);
        }
        for (Element childDecl : childDecls)
        {
            element.appendChild(create(childDecl));
        }
        return element;
    }

    private static String getDefault(Element decl)
    {
        if (decl.hasAttribute("default")) return decl.getAttribute("default");
        if (decl.hasAttribute("fixed")) return decl.getAttribute("fixed");
        return null;
    }

    /**
     * The elements of an element declaration's complexType/sequence.
     */
    private static List<Element> getChildDeclarations(Element decl)
    {
        List<Element> decls = new ArrayList<Element>();
        for (Element type : getChildren(decl, "complexType"))
        {
            for (Element sequence : getChildren(type, "sequence"))
            {
                decls.addAll(getChildren(sequence, "element"));
            }
        }
        return decls;
    }

    /**
     * The attributes of an element declaration's complexType, directly or
     * through simpleContent/extension.
     */
    private static List<Element> getAttributeDeclarations(Element decl)
    {
        List<Element> decls = new ArrayList<Element>();
        for (Element type : getChildren(decl, "complexType"))
        {
            decls.addAll(getChildren(type, "attribute"));
            for (Element content : getChildren(type, "simpleContent"))
            {
                for (Element extension : getChildren(content, "extension"))
                {
                    decls.addAll(getChildren(extension, "attribute"));
                }
            }
        }
        return decls;
    }

    /**
     * The child elements of a schema element with the given local name,
     * whether or not the schema was parsed namespace aware.
     */
    private static List<Element> getChildren(Element parent, String strLocalName)
    {
        List<Element> children = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element)) continue;
            String strName = n.getNodeName();
            strName = strName.substring(strName.indexOf(':') + 1);
            if (strLocalName.equals(strName))
            {
                children.add((Element) n);
            }
        }
        return children;
    }
}
