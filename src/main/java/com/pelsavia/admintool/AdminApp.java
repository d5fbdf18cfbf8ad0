/*
 * Starts the admin tool's GUI on the Swing event thread and waits for that setup to finish. It
 * sets the look and feel, starts the application from its XML configuration, installs a
 * QProxyObjectFactory built as NullQProxyObjectFactory, and loads the admin and BRE resource
 * bundles. System properties then pick one of three paths: print the default configuration and
 * exit, open the setup window in install mode, or read the metadata JDBC URL and show a centered
 * login dialog. Most failures show an error dialog and end the process.
 */
package com.pelsavia.admintool;

import com.pelsavia.PhoenixException;
import com.pelsavia.bre.Application;
import com.pelsavia.infr.admin.MetaCfg;
import com.pelsavia.infr.admin.common.AdminUtil;
import com.pelsavia.infr.q.NullQProxyObjectFactory;
import com.pelsavia.infr.q.QProxyObjectFactory;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Provides initial GUI for the server admin tool.
 */
public class AdminApp
  {
  // Attributes - Private members
  private static ResourceBundle adminBundle;
  /**
   * Loaded from the BRE configs bundle and handed to LoginFrame together with adminBundle.
   */
  private static ResourceBundle breBundle;
  /**
   * Title used for the error dialogs once the bundles are loaded; it comes from APP_TITLE in
   * install mode and from APP_TITLE2 otherwise.
   */
  private static String                 appTitle;
  /**
   * True only when admin.mode equals "install", ignoring case.
   */
  private static boolean                installMode;

  // Entry point - static
  public static void main (String[] args)
    {
    // invokeAndWait blocks main until run() returns, and an exception thrown inside run() arrives
    // wrapped in the InvocationTargetException caught below.
    try
      {
      EventQueue.invokeAndWait(
        new Runnable(){
          public void run()
            {
            // Set before any window is created so that every frame and dialog uses it.
            initLookAndFeel();
            try
            {
              // Start the application.
              Application.init("/com/pelsavia/admintool/adminconf.xml");
              Application.getInstance().start();

              // create the QProxyObjectFactory instance to be used by the
              // admin tool.
              QProxyObjectFactory factory = new NullQProxyObjectFactory(true);
              // The factory is initialised before it is installed as the shared factory.
              factory.init();
              QProxyObjectFactory.setFactory(factory);
            }
						catch(ClassNotFoundException cnfe)
            {
            	JOptionPane.showMessageDialog (null, "Failed to load class",
                                 "Primavera Administrator", JOptionPane.ERROR_MESSAGE);
              // This failure ends the process with status 0.
              System.exit(0);
            }
            // load resource bundles
              try {
              // Both bundles must load here, because the title lookups below read adminBundle.
              adminBundle = ResourceBundle.getBundle(
                "com.pelsavia.admintool.AdminBundle");
              breBundle = ResourceBundle.getBundle(
                "com.pelsavia.infr.admin.configs.BRE");
            } catch (MissingResourceException mre) {
              JOptionPane.showMessageDialog (null, "Unable to load resource bundle",
                                 "Primavera Administrator", JOptionPane.ERROR_MESSAGE);
              System.exit(0);
            }

						// Boolean.getBoolean returns true only when the system property isGetDBCfg
						// equals "true", ignoring case, as with -DisGetDBCfg=true.
						boolean bGetDefaultCFG = (Boolean.getBoolean("isGetDBCfg"));
						if (bGetDefaultCFG)
            {
              try
              {
              	// No GUI is shown on this path: the process exits with -1 on failure and with 0 on
              	// success.
              	SetupInfoFrame.outputDefaultCFG();
              }
              catch(Exception ex)
              {
              	ex.printStackTrace();
                System.exit(-1);
              }
              System.exit(0);
            }

            // Determine which mode we're running in.
            String strMode = null;
            String strConsole = null;
            String strShowHidden = null;
            // If reading a property fails, the strings stay null, so the tool runs in non-install
            // mode with the console shown.
            try
              {
              strMode = System.getProperty("admin.mode");

              // Are we going to show the message console?
              strConsole = System.getProperty("admin.console");
              }
            catch (SecurityException se)
              {
              se.printStackTrace();
              }
            catch (Exception e)
              {
            }
              // For example, -Dadmin.mode=INSTALL gives true, and an absent property gives false.
              installMode = (strMode != null && strMode.compareToIgnoreCase("install") == 0);
            // The console is hidden only for the value "n"; any other value, or no value, shows
            // it.
            boolean bHideMessageMode = (strConsole != null && strConsole.compareToIgnoreCase("n") == 0);

             appTitle = adminBundle.getString(installMode? "APP_TITLE" : "APP_TITLE2");
            if (installMode)
              {
              try
                {
                String strWorkingDir = System.getProperty ("admin.workingDir");
                String strShowMulti  = System.getProperty ("admin.showmulti");
                String strShowCoal   = System.getProperty ("admin.showcoal");
                String strUseODBC = System.getProperty ("admin.useodbc");


                String strCompileCommand = System.getProperty ("admin.compileCommand");
                String strShowPrecompile = System.getProperty ("admin.precompile");

                String strShowIntegrationServer = System.getProperty ("admin.showIntegration");
                
                String strLogFiles = System.getProperty("admin.logDir");

                // The multi, coalesce, ODBC and integration options are on only for "y".
                // Precompile is on unless the value is "n", so an absent admin.precompile gives
                // true.
                boolean bShowMulti = ("y".equalsIgnoreCase(strShowMulti));
                boolean bShowCoal = ("y".equalsIgnoreCase(strShowCoal));
                boolean bUseODBC = ("y".equalsIgnoreCase(strUseODBC));
                boolean bShowPrecompile = !("n".equalsIgnoreCase(strShowPrecompile));
                boolean bShowIntegrationServer = ("y".equalsIgnoreCase(strShowIntegrationServer));
                SetupInfoFrame sif = new SetupInfoFrame (adminBundle,
                                                         adminBundle.getString("APP_TITLE"),
                                                         strWorkingDir,
                                                         strCompileCommand);
                // Any exception while building or showing the setup window produces an error
                // dialog and exit status -1.
                sif.showWindow(bHideMessageMode, bShowMulti, bShowCoal, bUseODBC, bShowPrecompile, bShowIntegrationServer, strLogFiles);
                }
              catch (Exception e)
                {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, e.toString(), appTitle, JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
                }
              }
            else
              {
              // The same MetaCfg instance supplies the JDBC URL and is then passed on to
              // LoginFrame.
              MetaCfg metaCfg = new MetaCfg();

              String strCaption = adminBundle.getString("APP_TITLE2");
              String strURL = null;
              try
                {
                strURL =  metaCfg.getMetaJDBCURL();
                }
              catch(PhoenixException e)
                {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null,"Error accessing database:\n\n" + e.getMessage(),appTitle,JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
                return;
                }

              // If the system property exists that indicates to show hidden nodes
              // then set the flag. Otherwise false.
              strShowHidden = System.getProperty("admin.showhidden");
              // Hidden nodes are shown only when admin.showhidden is "y", ignoring case.
              boolean bShowHidden = ((strShowHidden != null) && (strShowHidden.compareToIgnoreCase("y") == 0));
              LoginFrame ld = new LoginFrame(adminBundle, breBundle, strCaption, AdminUtil.getDBName(strURL), bShowHidden, metaCfg);
              //center dialog
              ld.setLocation((ld.getToolkit().getScreenSize().width-ld.getSize().width)/2,
                ( (ld.getToolkit().getScreenSize().height-ld.getSize().height)/3));
              // The position set just above centers the dialog horizontally and puts it one third
              // down the free height; a 1080-pixel screen and a 300-pixel dialog give y =
              // (1080-300)/3 = 260.
              ld.setVisible(true);
              }
            }
          });
      }
				catch (InterruptedException ie)
  			{
  			// Only a stack trace is printed, after which main returns.
  			ie.printStackTrace();
  		}

			catch(InvocationTargetException ite)
			{
				ite.printStackTrace();
			}
  }	// end: main

  // Helper methods - private

  private static void initLookAndFeel()
    {
    try
      {
      UIManager.getInstalledLookAndFeels();
      // PlasticXP is used when its class can be loaded; otherwise the system look and feel is
      // used, and any exception leaves the current one in place.
      if (isClassAvailable("com.jgoodies.looks.plastic.PlasticXPLookAndFeel"))
        UIManager.setLookAndFeel("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
      else
        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
      }
    catch (Exception e)
      { /* okay to proceed with no actual "lookandfeel" */ }
    }

  /**
   * Returns true when Class.forName loads the named class and false when it throws an Exception.
   */
  private static boolean isClassAvailable (String className)
    {
    try
      {
      Class.forName(className);
      return true;
      }
    catch (Exception ex)
      { return false; }
    }

  }	// End: class
