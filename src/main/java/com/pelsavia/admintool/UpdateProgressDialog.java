/*
 * Builds a small dialog with a localized title, a wait message and an indeterminate progress bar,
 * all laid out and sized at construction time.
 */
package com.pelsavia.admintool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Class which displays a simple dialog indicating that a 
 * non-interruptible configuration file modification operation is in progress.
 */

public class UpdateProgressDialog extends JDialog
{

  public UpdateProgressDialog(ResourceBundle bundle)
  {
    // The window's close button is ignored, so the user cannot dismiss the dialog; only code can
    // hide or dispose it.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setTitle(bundle.getString("MSG_UPGRADINGCONFIG"));
    
    Container             cp = getContentPane();
    cp.setLayout(new BorderLayout(4, 4));
    
    JPanel                p = new JPanel();
    p.setLayout(new BorderLayout(4, 4));
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JLabel                msg = new JLabel(bundle.getString("MSG_UPGRADEPLEASEWAIT"));
    
    p.add(msg, BorderLayout.NORTH);
    
    JProgressBar          progress = new JProgressBar();
    // An indeterminate bar shows activity without a percentage, since no amount of progress is
    // reported.
    progress.setIndeterminate(true);
    p.add(progress, BorderLayout.CENTER);
    
    cp.add(p, BorderLayout.CENTER);
    
    pack();
  }
  
  private static final long serialVersionUID = -1591576812607723079L;

}
