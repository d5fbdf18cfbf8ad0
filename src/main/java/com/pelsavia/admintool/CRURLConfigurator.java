package com.pelsavia.admintool;

import com.pelsavia.infr.admin.common.AdminNodeFolder;

import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class CRURLConfigurator extends URLConfigurator {
   	private static final long serialVersionUID = -6794415638843966142L;

    public CRURLConfigurator(Administratable admin, ResourceBundle bundle) 
    {
        super(admin, bundle);
    }

    public boolean configure(JTree tree, DefaultMutableTreeNode dmtn)
    {
    	try {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)dmtn.clone();
			AdminNodeFolder adminNode = (AdminNodeFolder)((AdminNodeFolder)node.getUserObject()).clone();
			node.setUserObject(adminNode);
			String url = adminNode.getValueOnly().trim();
			if(url.startsWith("embedded://")){
				url = url.substring("embedded://".length());
				adminNode.getChildAt(0).setActualValue(url);
			}else{
				adminNode.getChildAt(0).setActualValue("");
			}
			// On a cancelled or failed edit the original node is left untouched, because all
			// changes so far were made on the clones.
			if(!super.configure(tree, node))
				return false;
			((AdminNodeFolder)dmtn.getUserObject()).getChildAt(0).setActualValue("embedded://" + adminNode.getValueOnly().trim());
			((DefaultTreeModel)tree.getModel()).nodeChanged(dmtn);
			return true;
		} catch (CloneNotSupportedException cnse) {
			return false;
		}
    }

    public AdminMain.ConfigurationType getSupportedConfigurationType() {
        return AdminMain.ConfigurationType.BRE;
    }


}
