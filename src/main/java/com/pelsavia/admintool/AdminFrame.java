package com.pelsavia.admintool;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Frame that displays the admin tree when running as an application.
 */
public class AdminFrame extends JFrame implements AdminUpdate
  {
  // Constants - static members
  static final long serialVersionUID = -857117896415798906L;

  // Attributes - Private members
  // Member data
  AdminMain adminMain;
  private final ResourceBundle guiBundle;
  private final ResourceBundle adminTreeBundle;
  private final boolean showHiddenFlag;

  /**
   * The constructor only stores state. The UI is built and shown when init() is called.
   */
  AdminFrame(ResourceBundle guiBundle, ResourceBundle adminTreeBundle, String caption, boolean showHidden)
    {
    super(caption);
    this.guiBundle = guiBundle;
    this.adminTreeBundle = adminTreeBundle;
    this.showHiddenFlag = showHidden;
    }

  // Operations - Public
  public void init()
    {
    layoutWindow();
    setVisible(true);
    }

  // Helper methods - private
  private void layoutWindow()
    {
    // build GUI
    adminMain = new AdminMain (guiBundle, adminTreeBundle, this);
    // Marks AdminMain as running as a standalone application rather than as an applet.
    adminMain.setStandalone(true);
    adminMain.buildUI(getContentPane());

    // Set the main panel's preferred and minimum size.
    JPanel mainPanel = adminMain.getTreePanel();
    // Setting both preferred and minimum size makes pack() size the frame to fit at least 640x460
    // for the tree panel.
    mainPanel.setPreferredSize(new Dimension(640, 460));
    mainPanel.setMinimumSize(new Dimension(640, 460));

    addWindowListener(new WindowAdapter()
      {
      public void windowClosing(WindowEvent we)
        {
        // Closing is routed through confirmExit. No default close operation is set here, so
        // JFrame's default of hiding the frame still applies after this listener.
        adminMain.confirmExit();
        }
      });

    // Center the window
    pack();
    // Centring must follow pack() so getSize() reflects the packed size. On a 1920x1080 screen a
    // 660x500 window lands at (630, 193).
    centerWindow(this);
    }

  private void centerWindow(Container win)
    {
    // Only the default screen device's bounds are used, so on several monitors the window is
    // placed relative to the default one.
    GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    Rectangle bounds = gd.getDefaultConfiguration().getBounds();

    Dimension winDim = win.getSize();

    // 1/3 of the height of the screen instead of half
    Point loc = new Point( (bounds.width-winDim.width)/2, (bounds.height-winDim.height)/3);
    win.setLocation(loc);
    }

  /** Concrete implementation of statusbar.setText method, required by the interface AdminUpdate.
      This version does nothing because it is running as an Application.
   */
  public void setStatus(String str)
    {
    // Do nothing
    }

  /** Provide method to supply a parent frame to dialogs that need one, like
      ProgressDialog. */
  public Frame getDialogParent()
    {
    return this;
    }

  /** Returns flag indicating whether hidden nodes should be shown.
   */
  public boolean showHidden()
    {
    return showHiddenFlag;
    }

  /** Returns flag indicating whether this interface is an application.
   * This implementations always returns <code>true</code> for applications.
   */
  public boolean isApplication()
    {
    return true;
    }


  }
