/*
 * Tests the database connection described by a content-repository folder in the tree. configure()
 * scans the folder's children for URL, DatabaseUserName and DatabasePassword entries and checks
 * the URL's protocol against a fixed set. It gathers the three values into a parameter map, with
 * the password encrypted, and hands the map to the BRE administrator's testConnection. Every
 * outcome, failures included, is shown in a message dialog, and configure() returns false on every
 * path. The action applies to all configuration types.
 */
package com.pelsavia.admintool;

import com.pelsavia.common.PasswordCipher;
import com.pelsavia.infr.admin.BREAdministratorFactory;
import com.pelsavia.infr.admin.common.AdminNode;
import com.pelsavia.infr.admin.common.AdminNodeFolder;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ContentRepositoryConfigurator implements AdminMain.CustomConfigurator
{
    /**
     * Entries include the "://" because the protocol cut from a URL keeps it.
     */
    private static final Set<String>    allowedProtocols = new HashSet<String>();
    static {
        allowedProtocols.add("embedded://");
        allowedProtocols.add("jndi://");
        allowedProtocols.add("rmi://");
    }
    private final ResourceBundle bundle;
    
    public ContentRepositoryConfigurator(Administratable admin, ResourceBundle bundle)
    {
        this.bundle = bundle;
    }
    
    public boolean configure(JTree tree, DefaultMutableTreeNode dmtn)
    {
        try
        {
            // URL, DatabaseUserName, DatabasePassword
            String      url = "";
            String      uName = "";
            String      pWord = "";
            Map<String, String>   parms = new HashMap<String, String>();
            
            AdminNodeFolder repoNode  = (AdminNodeFolder)dmtn.getUserObject();
            int             numChildren = repoNode.getChildCount();
            AdminNode       childNode;
            String          nodeName;
            for (int i = 0; i < numChildren; i++)
            {
                childNode       = repoNode.getChildAt(i);
                nodeName        = childNode.getActualValue();
                if ("URL".equals(nodeName))
                {
                    url = childNode.getChildAt(0).getActualValue();
                    int protocolPos = url.indexOf("://");
                    if (protocolPos < 0)
                    {
                        JOptionPane.showMessageDialog(null, bundle.getString("MSG_INVALID_CR_URL"));
                        return false;
                    }
                    String  protocol = url.substring(0, protocolPos+3);
                    if (!allowedProtocols.contains(protocol))
                    {
                        JOptionPane.showMessageDialog(null, bundle.getString("MSG_INVALID_CR_URL"));
                        return false;
                    }
                    // Only the embedded prefix is removed and the rest trimmed; jndi and rmi URLs
                    // go into the map with their protocol.
                    if (url.startsWith("embedded://"))
                        url = url.substring("embedded://".length()).trim();
                    parms.put("URL", url);
                }
                else if ("DatabaseUserName".equals(nodeName))
                {
                    uName = childNode.getChildAt(0).getActualValue();
                    parms.put("UserName", uName);
                }
                else if ("DatabasePassword".equals(nodeName))
                {
                    // The password is read through getUserReadableValue rather than
                    // getActualValue, then encrypted with PasswordCipher before it enters the map.
                    pWord = childNode.getChildAt(0).getUserReadableValue();
                    parms.put("Password", PasswordCipher.encrypt(pWord));
                }
            }

            // Fewer than three keys means at least one entry was absent; a repeated entry
            // overwrites the earlier value instead of adding a key.
            if (parms.size() != 3)
            {
                JOptionPane.showMessageDialog(null, bundle.getString("ERR_URL_SECTION_NOT_POPULATED"));
            }
            else if (url.length() > 0)
            {
                BREAdministratorFactory.getBREAdministrator().testConnection(parms);
                JOptionPane.showMessageDialog(null, bundle.getString("MSG_CONNTEST_SUCCESS"));
            }
            else
            {
                JOptionPane.showMessageDialog(null, bundle.getString("ERR_URL_SECTION_NOT_POPULATED"));
            }
        }
        catch (Exception pe)
        {
            // The exception message fills the first placeholder of the bundle's failure pattern.
            JOptionPane.showMessageDialog(null, MessageFormat.format(bundle.getString("MSG_CONNTEST_FAILED"), pe.getMessage()));
        }
        return false;
    }

    public String getMenuName()
    {
        return bundle.getString("MENU_TESTCONNECTION");
    }

    public boolean isConfigurable()
    {
        return true;
    }

    public AdminMain.ConfigurationType getSupportedConfigurationType()
    {
        return AdminMain.ConfigurationType.ALL;
    }
}
