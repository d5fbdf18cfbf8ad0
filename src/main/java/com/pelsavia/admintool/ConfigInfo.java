/*
 * Holds one named configuration: its root admin folder, the tree node that shows it, and a dirty
 * flag. The version is read once from the root's "version" attribute in the constructor, so later
 * attribute changes do not reach getVersion(). toString() returns the name, which is what
 * components that render it by toString display.
 */
package com.pelsavia.admintool;

import com.pelsavia.infr.admin.common.AdminNodeFolder;

import javax.swing.tree.DefaultMutableTreeNode;

class ConfigInfo
{
    private AdminNodeFolder adminNode;
    private DefaultMutableTreeNode treeNode;
    private String name;
    private String version;
    private boolean dirty;

    ConfigInfo(String strName, AdminNodeFolder rootNode)
    {
        name = strName;
        adminNode = rootNode;
        version = adminNode.getAttribute("version");
    }

    void setTreeNode(DefaultMutableTreeNode node)
    {
        treeNode = node;
    }

    AdminNodeFolder getAdminNode()
    {
        return adminNode;
    }

    public String toString()
    {
        return getName();
    }

    String getName()
    {
        return name;
    }

    String getVersion()
    {
        return version;
    }
    
    void setDirty(boolean bDirty)
    {
        dirty = bDirty;
    }
    
    boolean isDirty()
    {
        return dirty;
    }

}
