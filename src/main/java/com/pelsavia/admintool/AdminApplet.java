package com.pelsavia.admintool;

import com.pelsavia.infr.q.HttpQProxyObjectFactory;
import com.pelsavia.infr.q.QProxyObjectFactory;

import java.awt.Component;
import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * To run as an applet:
 * <APPLET code="com.pelsavia.admintool.AdminApplet" width="400" height="100">
 * </APPLET>
 */
public class AdminApplet extends JApplet implements AdminUpdate
  {
  // Constants - static members
  static final long serialVersionUID = 4181511868649639334L;

  // Attributes - Private members
  // Member data
  AdminMain adminMain;
  private transient ResourceBundle guiBundle;
  private transient ResourceBundle adminTreeBundle;
  private String serverUrl;

  /**
   * Any Throwable during setup is shown as a stack-trace dialog instead of propagating to the
   * applet container.
   */
  public void init()
    {
    try
      {
      try
        { UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() ); }
      catch (Exception e)
        { /* okay to proceed with no actual "lookandfeel" */ }

      URL docBase = getDocumentBase();
      String strAuthority = docBase.getAuthority();
      String strProtocol = docBase.getProtocol();

      // Build the server URL
      if(strAuthority == null)
        {
        String strPort = getParameter("testport");
        if(strPort == null)
          strPort = "7001";
        serverUrl = "http://localhost:" + strPort + "/adminBRE" ;
        }
      else
        serverUrl = strProtocol + "://" + strAuthority + getParameter("SERVLET_URL");

      // Initialise qProxyObjectFactory for this client.
      QProxyObjectFactory factory =  new HttpQProxyObjectFactory((new URL(serverUrl)));
      factory.init();
      // Installed globally before AdminMain is built, so the tree's server calls go over HTTP to
      // serverUrl.
      QProxyObjectFactory.setFactory(factory);

      // load resource bundles
      try
        {
        guiBundle = ResourceBundle.getBundle("com.pelsavia.admintool.AdminBundle");
        adminTreeBundle = ResourceBundle.getBundle("com.pelsavia.infr.admin.configs.BRE");
        }
      catch (MissingResourceException mre)
        {
        // A missing bundle is only printed, so AdminMain may receive null bundles.
        mre.printStackTrace();
        }

      // build GUI
      adminMain = new AdminMain (guiBundle, adminTreeBundle, this);
      adminMain.buildUI(getContentPane());
      }
    catch (Throwable t)
      {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      t.printStackTrace(pw);
      JOptionPane.showMessageDialog (null, sw.toString());
      }
    }


  /** Returns information about the applet. */
  public String getAppletInfo()
    {
    return "Primavera Administrator Applet v1.0";
    }

  /** Concrete implementation of statusbar.setText method, required by the interface AdminUpdate.
      This version uses showStatus to set the status text. */
  public void setStatus(String str)
    {
    showStatus(str);
    }

  /** Provide method to supply the proper parent frame to dialogs that need one, like
      ProgressDialog. */
  public Frame getDialogParent()
    {
    // Travel up the applet's parent tree until we find an instance of Frame.
    Component c = getParent();
    // Returns the nearest enclosing Frame, or null when no ancestor is a Frame.
    do
      {
      if (c instanceof Frame)
        return (Frame) c;
      }
    while ((c = c.getParent()) != null);

    return null;
    }

  /** Returns flag indicating whether hidden nodes should be shown.
   * Invisible leaves are always hidden in applet mode.
   */
  public boolean showHidden()
    {
    return false;
    }

  /** Returns flag indicating whether this interface is an application.
   * This implementations always returns <code>false</code> for applets.
   */
  public boolean isApplication()
    {
    return false;
    }


  }
