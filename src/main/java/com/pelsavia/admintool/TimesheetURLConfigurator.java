/*
 * Tests a configured server address by fetching its "applet" page and looking for one specific
 * applet tag, then reports the result in a message dialog. The address is read from the first
 * child of the selected node's folder. The connection is opened, and the response is read line by
 * line until the tag is found or the stream ends.
 */
package com.pelsavia.admintool;

import com.pelsavia.common.util.IOCloserUtils;
import com.pelsavia.infr.admin.common.AdminNodeFolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class TimesheetURLConfigurator implements AdminMain.CustomConfigurator
{
  public TimesheetURLConfigurator(Administratable admin, ResourceBundle bundle)
  {
    m_resourceBundle = bundle;
  }

  public boolean configure(JTree tree, DefaultMutableTreeNode dmtn)
  {
    BufferedReader    br = null;
    try
    {
      AdminNodeFolder anf = ((AdminNodeFolder)dmtn.getUserObject());
      String            url = anf.getChildAt(0).getActualValue();
      // An empty value gets no suffix, so the URL constructor throws MalformedURLException, an
      // IOException, and the failure dialog is shown. A value such as "x/base" becomes
      // "x/base/applet", and "x/base/" becomes the same.
      if (url.length() > 0)
      {
        if (!url.endsWith("/"))
          url = url + '/';
        url = url + "applet";
      }

      HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
      con.connect();
      br = new BufferedReader(new InputStreamReader(con.getInputStream()));
      String            line = br.readLine();
      boolean           bOK = false;
      // Reading stops at the first line that contains the tag, or when readLine returns null at
      // the end of the stream.
      while ((line != null) && !bOK)
      {
        if (line.contains("<applet code=\"com.pelsavia.jpeg2k.JPegMain.class\""))
          bOK = true;
        else
          line = br.readLine();
      }
      
      if (bOK)
      {
        JOptionPane.showMessageDialog(null, m_resourceBundle.getString("MSG_CONNTEST_SUCCESS"), m_resourceBundle.getString("MENU_TESTCONNECTION"), JOptionPane.INFORMATION_MESSAGE);
      }
      else
      {
        JOptionPane.showMessageDialog(null, m_resourceBundle.getString("MSG_TIMESHEETURL_IS_SUSPECT"), m_resourceBundle.getString("MENU_TESTCONNECTION"), JOptionPane.ERROR_MESSAGE);
      }
    }
    catch (IOException ex)
    {
      // The exception message is substituted into the localized MSG_CONNTEST_FAILED pattern by
      // MessageFormat.
      JOptionPane.showMessageDialog(null, MessageFormat.format(m_resourceBundle.getString("MSG_CONNTEST_FAILED"), ex.getMessage()), m_resourceBundle.getString("MENU_TESTCONNECTION"), JOptionPane.ERROR_MESSAGE);
    } 
    finally
    {
      // The reader is still null when connecting or opening the stream failed.
      IOCloserUtils.close(br);
    }

    // The result is false whether the test passed or failed.
    return false;
  }

  public String getMenuName()
  {
    return m_resourceBundle.getString("MENU_TESTCONNECTION");
  }

  public AdminMain.ConfigurationType getSupportedConfigurationType()
  {
    return AdminMain.ConfigurationType.BRE;
  }

  public boolean isConfigurable()
  {
    return true;
  }

  private ResourceBundle m_resourceBundle;
}
