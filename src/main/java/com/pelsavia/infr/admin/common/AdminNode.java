package com.pelsavia.infr.admin.common;

import java.io.Serializable;
import java.util.Map;

/**
 * A node of a configuration tree: a folder (one XML element) or the leaf that
 * holds a folder's value (the element's text). A node has an actual value, a
 * user-readable value that an override may replace, a parent and an
 * immutable flag.
 */
public abstract class AdminNode implements Serializable, Cloneable
{
    static final long serialVersionUID = 4117300863260183502L;

    private String actualValue;

    private String overrideValue;

    private AdminNodeFolder parent;

    private boolean immutable;

    AdminNode(String strActualValue)
    {
        this.actualValue = strActualValue;
    }

    /**
     * Returns the value as stored: a folder's element name, a leaf's text.
     */
    public String getActualValue()
    {
        return this.actualValue;
    }

    public void setActualValue(String strValue)
    {
        this.actualValue = strValue;
    }

    /**
     * Returns the value shown to the user: the override when one is set,
     * else the actual value.
     */
    public String getUserReadableValue()
    {
        if (this.overrideValue != null) return this.overrideValue;
        return this.actualValue;
    }

    /**
     * Sets the value the user sees and edits.
     */
    public abstract void setUserReadableValue(String strValue);

    /**
     * Sets the text shown instead of the actual value; <code>null</code>
     * removes it.
     */
    public void setOverrideValue(String strOverride)
    {
        this.overrideValue = strOverride;
    }

    public abstract String getAttribute(String strName);

    public abstract Map<String, String> getAttributes();

    public abstract boolean isFolder();

    /**
     * Returns the child at the given index.
     */
    public abstract AdminNode getChildAt(int iIndex);

    public AdminNodeFolder getParent()
    {
        return this.parent;
    }

    public void setParent(AdminNodeFolder anfParent)
    {
        this.parent = anfParent;
    }

    /**
     * Returns the top of the tree this node belongs to: the configuration's
     * root folder, or this node when it has no parent.
     */
    public AdminNode getRootParent()
    {
        AdminNode an = this;
        while (an.getParent() != null)
        {
            an = an.getParent();
        }
        return an;
    }

    public void setImmutable(boolean bImmutable)
    {
        this.immutable = bImmutable;
    }

    /**
     * Tells whether the user may change the value of this node.
     */
    public boolean isEditable()
    {
        return !this.immutable;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public String toString()
    {
        return getUserReadableValue();
    }
}
