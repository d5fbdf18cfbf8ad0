/*
 * Shows a small login form for the configuration database and, once the typed account connects,
 * hands over to the admin tree. The constructor stores the bundles, caption, showHidden flag and
 * MetaCfg for later, and layoutWindow builds the form. OK or Enter runs login, which checks the
 * user name and opens and closes a test connection on the URL from MetaCfg. Only on success does
 * it dispose this frame and start an AdminFrame with the same bundles, caption and flag. Cancel
 * and closing the window both end the program.
 */
package com.pelsavia.admintool;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.PrmSwingUtils;
import com.pelsavia.infr.admin.MetaCfg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Frame that logs in to the configuration database before the admin tree is
 * shown; the typed account must be able to connect to that database.
 */
public class LoginFrame extends JFrame
{
    private static final long serialVersionUID = -3806744317425146390L;

    private final ResourceBundle guiBundle;
    private final ResourceBundle adminTreeBundle;
    private final String caption;
    private final boolean showHiddenFlag;
    private final MetaCfg metaCfg;
    private final JTextField userField = new JTextField(20);
    private final JPasswordField passwordField = new JPasswordField(20);

    LoginFrame(ResourceBundle guiBundle, ResourceBundle adminTreeBundle, String caption,
               String dbName, boolean showHidden, MetaCfg metaCfg)
    {
        super(caption);
        this.guiBundle = guiBundle;
        this.adminTreeBundle = adminTreeBundle;
        this.caption = caption;
        this.showHiddenFlag = showHidden;
        this.metaCfg = metaCfg;
        // Closing the window ends the whole program, the same as Cancel.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        layoutWindow(dbName);
    }

    private void layoutWindow(String dbName)
    {
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout(4, 4));

        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(Box.createHorizontalGlue());
        JButton ok = new JButton(guiBundle.getString("BTN_OK"));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                login();
            }
        });
        p.add(ok);
        p.add(Box.createHorizontalStrut(10));
        JButton cancel = new JButton(guiBundle.getString("BTN_CANCEL"));
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                System.exit(0);
            }
        });
        p.add(cancel);
        p.add(Box.createHorizontalStrut(10));
        p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        cp.add(p, BorderLayout.SOUTH);
        // Runs after both buttons are built so they share the larger button's size; the maximum
        // size set there keeps the box layout from stretching them.
        PrmSwingUtils.sizeUniformly(new JComponent[] {ok, cancel});
        // Enter in either field presses OK and so runs login.
        getRootPane().setDefaultButton(ok);

        JLabel dbLabel = new JLabel(guiBundle.getString("LBL_LOGIN_DATABASE"));
        JLabel dbNameLabel = new JLabel(dbName);
        JLabel userLabel = new JLabel(guiBundle.getString("LBL_USERNAME"));
        userLabel.setLabelFor(userField);
        JLabel passwordLabel = new JLabel(guiBundle.getString("LBL_PASSWORD"));
        passwordLabel.setLabelFor(passwordField);

        JComponent[] labels = new JComponent[] {dbLabel, userLabel, passwordLabel};
        JComponent[] ctrls = new JComponent[] {dbNameLabel, userField, passwordField};
        // Labels and controls are sized as two separate groups, so the label column and the field
        // column each line up across the three rows.
        PrmSwingUtils.sizeUniformly(labels);
        PrmSwingUtils.sizeUniformly(ctrls);

        JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        cp.add(center, BorderLayout.CENTER);
        for (int i = 0; i < labels.length; i++)
        {
            p = new JPanel();
            p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            p.setLayout(new BorderLayout(4, 4));
            p.add(labels[i], BorderLayout.WEST);
            p.add(ctrls[i], BorderLayout.CENTER);
            center.add(p);
        }

        pack();
    }

    /**
     * Connects to the configuration database with the typed account; on
     * success the admin tree replaces this frame.
     */
    private void login()
    {
        // The user name is trimmed, but the password is used exactly as typed.
        String strUser = userField.getText().trim();
        if (strUser.length() == 0)
        {
            showError(guiBundle.getString("ERR_BLANK_USER"));
            userField.requestFocus();
            return;
        }

        try
        {
            // The connection only proves that the account can connect; it is closed straight away.
            Connection conn = DriverManager.getConnection(metaCfg.getMetaJDBCURL(), strUser,
                                                          new String(passwordField.getPassword()));
            conn.close();
        }
        catch (SQLException sqle)
        {
            // Any SQLException, not only a rejected login, is reported as a bad user name or
            // password; the password is cleared for the next try.
            showError(guiBundle.getString("ERR_BAD_USERNAME_PASSWORD"));
            passwordField.setText("");
            userField.requestFocus();
            return;
        }
        catch (PhoenixException pe)
        {
            // Within the try only getMetaJDBCURL can throw PhoenixException; both fields are kept
            // so the user can try again.
            showError(guiBundle.getString("ERR_ERROR") + pe.getMessage());
            return;
        }

        // The frame is disposed before AdminFrame is built, and init is called as a separate step
        // after construction.
        dispose();
        new AdminFrame(guiBundle, adminTreeBundle, caption, showHiddenFlag).init();
    }

    private void showError(String strMessage)
    {
        JOptionPane.showMessageDialog(this, strMessage, caption, JOptionPane.ERROR_MESSAGE);
    }
}
