package com.pelsavia.admintool;

import com.pelsavia.infr.admin.common.AdminNodeFolder;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Subclass of <code>DefaultTreeModel</code>
 * 
 */
public class AdminTreeModel extends DefaultTreeModel
{
	private static final long serialVersionUID = 2385973035646690193L;
	AdminMain adminMain;

	public AdminTreeModel(TreeNode root, AdminMain main)
	{
		super(root);
		adminMain = main;
	}
	
	@Override
    /**
     * Applies an edited value to the leaf of the folder identified by
     * <code>path</code>, unless the value is unchanged or duplicates an
     * existing key, and marks the node as changed.
     */
	public void valueForPathChanged(TreePath path, Object newValue)
    {
		DefaultMutableTreeNode node =
			(DefaultMutableTreeNode)path.getLastPathComponent();
		if (node == null)
			return;
		AdminNodeFolder anf = (AdminNodeFolder)node.getUserObject();
		if (anf == null)
			return;
		String strOldValue = anf.getValueOnly();
		// newValue must be non-null because toString is called on it. A null old value never
		// counts as unchanged.
		if (strOldValue != null && strOldValue.compareTo(newValue.toString()) == 0)
			return;
		
		String newValueString = newValue.toString();
		if (!adminMain.isDuplicateKey(anf, newValueString))
			{
        	// The new value goes to the folder's first child, not to the folder itself.
        	anf.getChildAt(0).setUserReadableValue(newValueString);
        	adminMain.markChanged(node, true);
        	nodeChanged(node);
			}
    }
}
