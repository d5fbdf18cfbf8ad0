package com.pelsavia.infr.admin.common;

/**
 * Stands in the tree for a configuration that is not loaded yet, the factory
 * default or a custom one, with its version.
 */
public class AdminNodeSlug extends AdminNodeFolder
{
    static final long serialVersionUID = -3302719873915804425L;

    private final boolean factory;

    public AdminNodeSlug(boolean bFactory, String strVersion)
    {
        this.factory = bFactory;
        setAttribute("version", strVersion);
    }

    public boolean isFactory()
    {
        return this.factory;
    }
}
