package com.pelsavia.infr.admin.common;

/**
 * The eventing options, an XML text of their own kept as CDATA in the
 * configuration.
 */
public class AdminNodeEventingConfigLeaf extends AdminNodeLeaf
{
    static final long serialVersionUID = 8821693391020455604L;

    AdminNodeEventingConfigLeaf(String strXml)
    {
        super(strXml);
    }

    /**
     * The XML is changed through its configurator, never typed in.
     */
    @Override
    public boolean isEditable()
    {
        return false;
    }
}
