package com.pelsavia.infr.admin;

import java.io.InputStream;

/**
 * Gives access to the XML schema of the configuration, which ships with the
 * product.
 */
public class AdminSchema
{
    private static final String CFG_SCHEMA = "configs/MyPrimavera.xsd";

    /**
     * Opens the configuration's XSD; the caller closes it.
     */
    public static InputStream getCfgSchema()
    {
        return AdminSchema.class.getResourceAsStream(CFG_SCHEMA);
    }
}
