package com.pelsavia.infr.admin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A folder of a configuration tree: one element of the configuration XML. Its
 * element name is its actual value, its attributes are the setting's metadata
 * (id, desc, key, hidden, type, length, encrypted, eventing, choices,
 * version) and it holds either sub-folders or the one leaf with its value.
 */
public class AdminNodeFolder extends AdminNode
{
    static final long serialVersionUID = -2916047345120781466L;

    private List<AdminNode> children = new ArrayList<AdminNode>();

    private Map<String, String> attributes = new LinkedHashMap<String, String>();

    private boolean valueOnlyMode;

    /**
     * Creates a folder without an element name, for the nodes that only
     * group configurations in the tree.
     */
    public AdminNodeFolder()
    {
        super(null);
    }

    AdminNodeFolder(String strElementName)
    {
        super(strElementName);
    }

    @Override
    public String getAttribute(String strName)
    {
        return this.attributes.get(strName);
    }

    @Override
    public Map<String, String> getAttributes()
    {
        return this.attributes;
    }

    public void setAttribute(String strName, String strValue)
    {
        this.attributes.put(strName, strValue);
    }

    @Override
    public boolean isFolder()
    {
        return true;
    }

    public int getChildCount()
    {
        return this.children.size();
    }

    @Override
    public AdminNode getChildAt(int iIndex)
    {
        return this.children.get(iIndex);
    }

    public void addChild(AdminNode anChild)
    {
        anChild.setParent(this);
        this.children.add(anChild);
    }

    public void removeChild(AdminNode anChild)
    {
        if (this.children.remove(anChild))
        {
            anChild.setParent(null);
        }
    }

    /**
     * Returns the leaf holding this folder's value, or <code>null</code> when
     * the folder holds sub-folders.
     */
    public AdminNodeLeaf getLeafChild()
    {
        for (AdminNode an : this.children)
        {
            if (an instanceof AdminNodeLeaf) return (AdminNodeLeaf) an;
        }
        return null;
    }

    public boolean hasLeafChild()
    {
        return getLeafChild() != null;
    }

    /**
     * Returns the value of this folder's leaf (a password in plain text), or
     * <code>null</code> when it has none.
     */
    public String getValueOnly()
    {
        AdminNodeLeaf anl = getLeafChild();
        if (anl == null) return null;
        return anl.getUserReadableValue();
    }

    /**
     * Returns the folder's name as shown: the override when set, else the
     * element name.
     */
    public String getFolderValueOnly()
    {
        return super.getUserReadableValue();
    }

    /**
     * Returns the folder's name and, when it holds a value,
     * <code>Name: value</code> with a password masked.
     */
    @Override
    public String getUserReadableValue()
    {
        AdminNodeLeaf anl = getLeafChild();
        if (anl == null) return getFolderValueOnly();
        String strValue = anl.getUserReadableValue();
        if (anl instanceof AdminNodeNewLeaf)
        {
            StringBuilder sb = new StringBuilder(strValue.length());
            for (int i = 0; i < strValue.length(); i++)
            {
                sb.append('*');
            }
            strValue = sb.toString();
        }
        return getFolderValueOnly() + ": " + strValue;
    }

    /**
     * Sets the value of this folder's leaf; a folder without a leaf takes
     * the text as its shown name.
     */
    @Override
    public void setUserReadableValue(String strValue)
    {
        AdminNodeLeaf anl = getLeafChild();
        if (anl == null)
        {
            setOverrideValue(strValue);
        }
        else
        {
            anl.setUserReadableValue(strValue);
        }
    }

    /**
     * While on, the folder reads as its value alone, which is what the tree
     * editor starts from.
     */
    public void setValueOnlyMode(boolean bValueOnly)
    {
        this.valueOnlyMode = bValueOnly;
    }

    /**
     * A root is the top folder of a configuration.
     */
    public boolean isRoot()
    {
        return getParent() == null;
    }

    /**
     * A configuration or a folder with an id (such as a database instance)
     * can be duplicated.
     */
    public boolean isDuplicable()
    {
        return isRoot() || getAttribute("id") != null;
    }

    public int getId()
    {
        String strId = getAttribute("id");
        if (strId == null) return 0;
        return Integer.parseInt(strId.trim());
    }

    public boolean isEncrypted()
    {
        return "y".equalsIgnoreCase(getAttribute("encrypted"));
    }

    /**
     * Returns the description id, the key of the setting's text in the BRE
     * bundle.
     */
    public String getDescription()
    {
        return getAttribute("desc");
    }

    /**
     * Only a folder holding a value that may be changed is editable.
     */
    @Override
    public boolean isEditable()
    {
        AdminNodeLeaf anl = getLeafChild();
        return anl != null && super.isEditable() && anl.isEditable();
    }

    /**
     * Makes this folder and everything under it immutable or editable.
     */
    public void setTreeImmutable(boolean bImmutable)
    {
        setImmutable(bImmutable);
        for (AdminNode an : this.children)
        {
            if (an instanceof AdminNodeFolder)
            {
                ((AdminNodeFolder) an).setTreeImmutable(bImmutable);
            }
            else
            {
                an.setImmutable(bImmutable);
            }
        }
    }

    /**
     * Copies the folder with its attributes and its whole subtree.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        AdminNodeFolder anf = (AdminNodeFolder) super.clone();
        anf.attributes = new LinkedHashMap<String, String>(this.attributes);
        anf.children = new ArrayList<AdminNode>(this.children.size());
        for (AdminNode an : this.children)
        {
            anf.addChild((AdminNode) an.clone());
        }
        return anf;
    }

    @Override
    public String toString()
    {
        if (this.valueOnlyMode) return getValueOnly();
        return getUserReadableValue();
    }
}
