/*
 * Custom configurator for BRE configurations that tests a directory connection using the settings
 * held in a tree node. configure takes the AdminNodeFolder behind the selected node and flattens
 * its recognised children into a name-to-value map with extractDirectoryConnectionInformation.
 * That map goes to the BRE administrator's testDirectoryConnection. Success, or the
 * PhoenixException message on failure, is reported in a dialog, and nothing is written back to the
 * tree.
 */
package com.pelsavia.admintool;

import com.pelsavia.PhoenixException;
import com.pelsavia.infr.admin.BREAdministratorFactory;
import com.pelsavia.infr.admin.common.AdminNode;
import com.pelsavia.infr.admin.common.AdminNodeFolder;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Allows a user to test the directory connection.
 */
public class DirectoryServicesConfigurator 
    implements AdminMain.CustomConfigurator {
    private final ResourceBundle bundle;

    /**
     * Constructor.
     */
    public DirectoryServicesConfigurator(Administratable admin,
        ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Attempts a connection and tells the user the results.  Does not
     * save anything.
     */
    public boolean configure(JTree tree, DefaultMutableTreeNode dmtn) {
        // Collect the interesting parts of the configuration for easy use
        AdminNodeFolder ds = (AdminNodeFolder)dmtn.getUserObject();
        // The cast expects the selected node's user object to be an AdminNodeFolder; any other
        // type raises ClassCastException.
        Map<String, String> dirInfo = extractDirectoryConnectionInformation(ds);

        /*
         * Do test and show results
         */
        try {
            BREAdministratorFactory.getBREAdministrator()
                .testDirectoryConnection(dirInfo);
            // Reaching this line means the test call returned without throwing.
            JOptionPane.showMessageDialog(null,
                bundle.getString("MSG_CONNTEST_SUCCESS"),
                bundle.getString("MENU_TESTCONNECTION"),
                JOptionPane.INFORMATION_MESSAGE);
        } catch (PhoenixException ex) {
            // MessageFormat passes the exception message as argument 0 to the localized failure
            // text.
            JOptionPane.showMessageDialog(null,
                MessageFormat.format(
                    bundle.getString("MSG_CONNTEST_FAILED"),
                        ex.getMessage()),
                bundle.getString("MENU_TESTCONNECTION"),
                JOptionPane.ERROR_MESSAGE);
        }
        
        // Always false, whether the test passed or failed, so callers see no change to the
        // configuration.
        return false;
    }

    /**
     * @see AdminMain.CustomConfigurator#getMenuName()
     */
    public String getMenuName() {
        return bundle.getString("MENU_TESTCONNECTION");
    }

    /**
     * @see AdminMain.CustomConfigurator#getSupportedConfigurationType()
     */
    public AdminMain.ConfigurationType getSupportedConfigurationType() {
        return AdminMain.ConfigurationType.BRE;
    }

    /**
     * @see AdminMain.CustomConfigurator#isConfigurable()
     */
    public boolean isConfigurable() {
        return true;
    }

    /**
     * 
     * @param ds the directory services configuration folder
     * @return A map of connection properties that a BREAdministrator can use to
     *         check a connection, save a configuration, etc.
     */
    public Map<String, String> extractDirectoryConnectionInformation(
            AdminNodeFolder ds) {

        // Each child's own value names a setting, and its first child holds that setting's value.
        // Only six names are recognised and any other is skipped, so the map can come back empty.
        // A repeated name overwrites the earlier entry. Credentials is read with
        // getUserReadableValue, while the others use getActualValue.
        Map<String, String> dirInfo = new HashMap<String, String>();

        int childCount = ds.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            AdminNode node = ds.getChildAt(i);

            final String name = node.getActualValue();

            if ("ContextFactory".equals(name)) {
                dirInfo.put("ContextFactory",
                        node.getChildAt(0).getActualValue());
            } else if ("ContextProviderURL".equals(name)) {
                dirInfo.put("ContextProviderURL",
                        node.getChildAt(0).getActualValue());
            } else if ("Credentials".equals(name)) {
                dirInfo.put("Credentials",
                        node.getChildAt(0).getUserReadableValue());
            } else if ("Principal".equals(name)) {
                dirInfo.put("Principal", node.getChildAt(0).getActualValue());
            } else if ("Lookup".equals(name)) {
                dirInfo.put("Lookup", node.getChildAt(0).getActualValue());
            } else if ("SecurityLevel".equals(name)) {
                dirInfo.put("SecurityLevel",
                        node.getChildAt(0).getActualValue());
            }
        }

        return dirInfo;
    }
}
