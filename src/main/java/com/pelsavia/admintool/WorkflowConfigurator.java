/*
 * Tests a repository connection using the URL, UserName and Password child nodes of the selected
 * folder. Each value is read from the first child of its named node, and the password is encrypted
 * before use. The three values are passed as a map to the BRE administrator's testConnection, and
 * a dialog reports success or the exception message.
 */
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

public class WorkflowConfigurator implements AdminMain.CustomConfigurator
{

  public WorkflowConfigurator(Administratable admin, ResourceBundle bundle)
  {
    m_resourceBundle = bundle;
  }

  public boolean configure(JTree tree, DefaultMutableTreeNode dmtn)
  {
    try
    {
      String           strURL = "";
      String           strUserName = "";
      String           strPassword = "";
      Map<String, String> mParms = new HashMap<String, String>();
      AdminNodeFolder  anRepo = (AdminNodeFolder)dmtn.getUserObject();
      int              iNumChildren = anRepo.getChildCount();
      
      // Children are matched by their actual value; names other than the three expected ones are
      // ignored.
      for (int i = 0; i < iNumChildren; i++)
      {
        AdminNode       anNode = anRepo.getChildAt(i);
        String          strNodeName = anNode.getActualValue();
        
        if ("URL".equals(strNodeName))
        {
          strURL = anNode.getChildAt(0).getActualValue();
          mParms.put("URL", strURL);
        }
        else if ("UserName".equals(strNodeName))
        {
          strUserName = anNode.getChildAt(0).getActualValue();
          mParms.put("UserName", strUserName);
        } 
        else if ("Password".equals(strNodeName))
        {
          // The password is read as its user-readable value and passed to testConnection only in
          // encrypted form.
          strPassword = anNode.getChildAt(0).getUserReadableValue();
          mParms.put("Password",  PasswordCipher.encrypt(strPassword));
        }        
      }
      
      // A duplicate name overwrites the same map key, so the size is 3 only when all three
      // distinct names were found.
      if (mParms.size() != 3)
        JOptionPane.showMessageDialog(null, m_resourceBundle.getString("ERR_URL_SECTION_NOT_POPULATED"));
      else
      {
        BREAdministratorFactory.getBREAdministrator().testConnection(mParms);
        JOptionPane.showMessageDialog(null, m_resourceBundle.getString("MSG_CONNTEST_SUCCESS"));
      }
    }
    catch (Exception pe)
    {
      JOptionPane.showMessageDialog(null, MessageFormat.format(m_resourceBundle.getString("MSG_CONNTEST_FAILED"), pe.getMessage()));
    }

    // The result is false whether the test passed or failed.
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
