package com.pelsavia.admintool;

import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Configurator of the folders that have no configuration work of their own
 * (the connection pools): it is never configurable, so they get no menu.
 */
public class NullConfigurator implements AdminMain.CustomConfigurator
{
    public NullConfigurator(Administratable admin, ResourceBundle bundle)
    {
        // the constructor AdminMain calls; there is nothing to configure
    }

    public boolean configure(JTree tree, DefaultMutableTreeNode dmtn)
    {
        return false;
    }

    public String getMenuName()
    {
        return null;
    }

    public boolean isConfigurable()
    {
        return false;
    }

    public AdminMain.ConfigurationType getSupportedConfigurationType()
    {
        return AdminMain.ConfigurationType.ALL;
    }
}
