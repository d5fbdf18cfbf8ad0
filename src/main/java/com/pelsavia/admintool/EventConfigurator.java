/*
 * Tests the directory service and event queue connections for an event configuration node, using
 * the values stored in the admin tree. configure first asks whether a test message should be sent.
 * It then collects the directory settings from the DirectoryServices folder under the
 * configuration root and the queue settings from the event node itself, and passes both maps to
 * the BRE administrator. The outcome is shown in a message box. Nothing in the tree is changed.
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
 * Call the admin library for testing the connection details for BRE.
 */
public class EventConfigurator implements AdminMain.CustomConfigurator
{
    private final ResourceBundle bundle;
    
    public EventConfigurator(Administratable admin, ResourceBundle bundle)
    {
        this.bundle = bundle;
    }

    @Override
    public boolean configure(JTree tree, DefaultMutableTreeNode node)
    {
        // Ask whether the event queue test should include a test message
        int result = JOptionPane.showConfirmDialog(null, bundle.getString("MSG_EVENT_INCLUDE_TEST_MESSAGE")
                                           , bundle.getString("MENU_TESTCONNECTION"), JOptionPane.YES_NO_OPTION);
        
        AdminNodeFolder eventNode = (AdminNodeFolder)node.getUserObject();
        // The directory settings live in a sibling folder found three levels up, so the event node
        // must sit at that depth under the configuration root.
        Map<String, String> dirInfo = extractDirectoryConnectionInformation(getDirectoryServicesNode(eventNode));
        Map<String, String> eQInfo = extractEventQueueInformation(eventNode);
        try
        {
            // The directory test runs first; if it throws, the queue test is skipped and the
            // failure box shows that exception's message.
            BREAdministratorFactory.getBREAdministrator().testDirectoryConnection(dirInfo);
            // Only an explicit Yes requests a test message; No, or closing the question box,
            // passes false.
            BREAdministratorFactory.getBREAdministrator().testEventQueueConnection(dirInfo, eQInfo, result == JOptionPane.YES_OPTION);
            JOptionPane.showMessageDialog(null, bundle.getString("MSG_CONNTEST_SUCCESS")
                                          , bundle.getString("MENU_TESTCONNECTION"), JOptionPane.INFORMATION_MESSAGE);       
        }
        catch (PhoenixException ex)
        {
            // The exception message is passed as the first format argument of the
            // MSG_CONNTEST_FAILED pattern.
            JOptionPane.showMessageDialog(null, MessageFormat.format(bundle.getString("MSG_CONNTEST_FAILED"), ex.getMessage())
                                          , bundle.getString("MENU_TESTCONNECTION"), JOptionPane.ERROR_MESSAGE);
        }
        // Returns false on success and on failure alike, since the test edits nothing in the tree.
        return false;
        
    }
    
    /**
     * A child whose value names a setting holds that setting's value in its own first child. Other
     * children are skipped, a setting that is absent is simply missing from the map, and a
     * repeated name keeps the later child's value.
     */
    public Map<String, String> extractEventQueueInformation(AdminNodeFolder en)
    {
        Map<String, String> eQInfo = new HashMap<String, String>();
        int numChildren = en.getChildCount();
        for (int i = 0; i < numChildren; i++)
        {
            AdminNode node = en.getChildAt(i);
            String nodeName = node.getActualValue();
            if ("QueueConnectionFactory".equals(nodeName))
            {
                eQInfo.put("QueueConnectionFactory", node.getChildAt(0).getActualValue());
            }
            else if ("QueueDestination".equals(nodeName))
            {
                eQInfo.put("QueueDestination", node.getChildAt(0).getActualValue());
            }
        }
        return eQInfo;
    }
    public Map<String, String> extractDirectoryConnectionInformation(AdminNodeFolder ds)
    {
        Map<String, String> dirInfo = new HashMap<String, String>();
        int childCount = ds.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            AdminNode node = ds.getChildAt(i);
            String name = node.getActualValue();
            if ("ContextFactory".equals(name))
            {
                dirInfo.put("ContextFactory", node.getChildAt(0).getActualValue());
            }
            else if ("ContextProviderURL".equals(name))
            {
                dirInfo.put("ContextProviderURL", node.getChildAt(0).getActualValue());
            }
            else if ("Credentials".equals(name))
            {
                // Credentials are read with getUserReadableValue, while every other setting uses
                // getActualValue.
                dirInfo.put("Credentials", node.getChildAt(0).getUserReadableValue());
            }
            else if ("Principal".equals(name))
            {
                dirInfo.put("Principal", node.getChildAt(0).getActualValue());
            }
            else if ("Lookup".equals(name))
            {
                dirInfo.put("Lookup", node.getChildAt(0).getActualValue());
            }
            else if ("SecurityLevel".equals(name))
            {
                dirInfo.put("SecurityLevel", node.getChildAt(0).getActualValue());
            }
        }
        return dirInfo;
    }
    
    public AdminNodeFolder getDirectoryServicesNode(AdminNodeFolder eventNode)
    {
        // Climbs exactly three parents and casts the result, which must be an AdminNodeFolder
        // holding the DirectoryServices child.
        AdminNodeFolder configNode = (AdminNodeFolder)eventNode.getParent().getParent().getParent();
        
        int children = configNode.getChildCount();
        
        for (int i = 0; i < children; i++)
        {
            // The first child whose value is DirectoryServices is returned, even if later children
            // share that name.
            if ("DirectoryServices".equals(configNode.getChildAt(i).getActualValue()))
            {
                return (AdminNodeFolder)configNode.getChildAt(i);
            }
        }
        // This unchecked exception is not a PhoenixException, so the catch in configure does not
        // handle it and it passes out of configure.
        throw new RuntimeException("Directory Services node not found, configuration is corrupt.");
    }
    
    @Override
    public String getMenuName()
    {
        return bundle.getString("MENU_TESTCONNECTION");
    }

    @Override
    public AdminMain.ConfigurationType getSupportedConfigurationType()
    {
        return AdminMain.ConfigurationType.BRE;
    }

    @Override
    public boolean isConfigurable()
    {
        return true;
    }

}
