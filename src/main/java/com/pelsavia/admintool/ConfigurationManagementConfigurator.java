/*
 * Menu action that asks the BRE administrator to run ocmCollection() and confirms success in an
 * information dialog; any exception goes to the administrator's exception handler instead. The
 * action is offered only when the administrator is not standalone. configure() returns false
 * whether or not the capture succeeded.
 */
package com.pelsavia.admintool;

import com.pelsavia.infr.admin.BREAdministratorFactory;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ConfigurationManagementConfigurator implements AdminMain.CustomConfigurator {

    private final Administratable administrator;
    private final ResourceBundle bundle;

    public ConfigurationManagementConfigurator(Administratable admin, ResourceBundle rb) {
        this.administrator = admin;
        this.bundle = rb;
    }

    public boolean configure(JTree tree, DefaultMutableTreeNode dmtn) {
        try {
            BREAdministratorFactory.getBREAdministrator().ocmCollection();
            JOptionPane.showMessageDialog(null,
                                          bundle.getString("MSG_CAPTURE_CONFIG_SUCCESS"),
                                          bundle.getString("APP_TITLE2"),
                                          JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            administrator.handleException(e);
        }
        return false;
    }

    public String getMenuName() {
        return bundle.getString("MENU_CAPTURE_CONFIGURATION");
    }

    public AdminMain.ConfigurationType getSupportedConfigurationType() {
        return AdminMain.ConfigurationType.BRE;
    }

    public boolean isConfigurable() {
        return (!administrator.isStandalone());
    }
}
