package com.pelsavia.admintool;

import com.pelsavia.common.PasswordCipher;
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
 * Tests the connection to the methodology management database named by the
 * URL, UserName and Password of the MethodologyManagement folder.
 */
public class MethodologyManagementConfigurator implements AdminMain.CustomConfigurator
{
    public MethodologyManagementConfigurator(Administratable admin, ResourceBundle bundle)
    {
        m_resourceBundle = bundle;
    }

    public boolean configure(JTree tree, DefaultMutableTreeNode dmtn)
    {
        try
        {
            Map<String, String> mParms = new HashMap<String, String>();
            AdminNodeFolder anMethodology = (AdminNodeFolder)dmtn.getUserObject();
            int iNumChildren = anMethodology.getChildCount();

            for (int i = 0; i < iNumChildren; i++)
            {
                AdminNode anNode = anMethodology.getChildAt(i);
                String strNodeName = anNode.getActualValue();

                if ("URL".equals(strNodeName))
                    mParms.put("URL", anNode.getChildAt(0).getActualValue());
                else if ("UserName".equals(strNodeName))
                    mParms.put("UserName", anNode.getChildAt(0).getActualValue());
                else if ("Password".equals(strNodeName))
                    mParms.put("Password", PasswordCipher.encrypt(anNode.getChildAt(0).getUserReadableValue()));
            }

            if (mParms.size() != 3)
                JOptionPane.showMessageDialog(null, m_resourceBundle.getString("ERR_URL_SECTION_NOT_POPULATED"));
            else
            {
                BREAdministratorFactory.getBREAdministrator().testConnection(mParms);
                JOptionPane.showMessageDialog(null, m_resourceBundle.getString("MSG_CONNTEST_SUCCESS"));
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, MessageFormat.format(m_resourceBundle.getString("MSG_CONNTEST_FAILED"), e.getMessage()));
        }

        return false;
    }

    public String getMenuName()
    {
        return m_resourceBundle.getString("MENU_TESTCONNECTION");
    }

    public boolean isConfigurable()
    {
        return true;
    }

    public AdminMain.ConfigurationType getSupportedConfigurationType()
    {
        return AdminMain.ConfigurationType.BRE;
    }

    private final ResourceBundle m_resourceBundle;
}
