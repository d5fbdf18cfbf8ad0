/*
 * Edits a version identifier kept in a tree node, given as a fixed text pattern with a two-digit
 * major part and a four-digit minor part. configure builds the dialog, then splits the stored
 * value into the two text fields, showing the major part with a decimal point. OK reverses this,
 * packs both parts back into the pattern, writes the result to the node's first child and notifies
 * the tree model. NumericDocument stops each field from taking anything but a number as the user
 * types.
 */
package com.pelsavia.admintool;

import com.pelsavia.common.PrmSwingUtils;
import com.pelsavia.infr.admin.common.AdminNodeFolder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class IEPluginVersionConfigurator extends JDialog implements
        AdminMain.CustomConfigurator
{
    private static final long serialVersionUID = -7017171505157461818L;

    /**
     * Group 1 captures two digits and group 2 four digits, so CAFEEFAC-0016-0000-0003-ABCDEFFEDCBA
     * yields 16 and 0003.
     */
    private static final Pattern VERSION_PATTERN = Pattern
            .compile("CAFEEFAC-00([0-9]{2})-0000-([0-9]{4})-ABCDEFFEDCBA");

    private transient ResourceBundle bundle = null;

    /**
     * Holds the major version written with one point, for example 1.6; buildDialog creates it anew
     * on each configure call.
     */
    private JTextField majorField;

    private JTextField minorField;

    // true once the user has confirmed the dialog
    private boolean confirmed = false;

    public IEPluginVersionConfigurator(Administratable admin,
            ResourceBundle bundle)
    {
        this.bundle = bundle;
    }

    public String getMenuName()
    {
        return bundle.getString("MENU_CONFIGURE");
    }

    public boolean configure(JTree tree, DefaultMutableTreeNode node)
    {
        // buildDialog must run first, because populateVersionFields writes into the text fields it
        // creates.
        buildDialog(tree, node);
        populateVersionFields(node);
        this.setModal(true);
        this.setVisible(true);
        return confirmed;
    }

    private void populateVersionFields(DefaultMutableTreeNode node)
    {
        String version = ((AdminNodeFolder) node.getUserObject()).getValueOnly()
                .trim();

        // no version set, keep the defaults
        if (version.length() == 0)
        {
            return;
        }

        // A stored value that does not match the pattern also keeps the defaults, and no message
        // is shown.
        final Matcher m = VERSION_PATTERN.matcher(version);
        if (m.matches())
        {
            // The update is queued on the event thread rather than applied here, so it lands after
            // configure has gone on to show the dialog.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // default to display floating point number
                    String majorV = m.group(1);
                    // Group 1 is always two digits, so 16 becomes 1.6 by putting a point between
                    // them.
                    majorV = majorV.charAt(0) + "." + majorV.charAt(1);

                    String minorV = m.group(2);

                    majorField.setText(majorV);
                    minorField.setText(minorV);

                    majorField.setSelectionEnd(majorV.length());
                    majorField.requestFocus();
                }
            });
        }
    }

    private void buildDialog(final JTree tree, final DefaultMutableTreeNode node)
    {
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                dispose();
            }
        });

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout(4, 4));

        // control buttons at the bottom
        JPanel ctrlPanel = new JPanel();
        ctrlPanel.setLayout(new BoxLayout(ctrlPanel, BoxLayout.X_AXIS));

        // add glue so that OK/Cancel buttons are centered
        ctrlPanel.add(Box.createHorizontalGlue());

        JButton ok = new JButton(bundle.getString("BTN_OK"));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                String majorV = majorField.getText();
                String minorV = minorField.getText();

                // Removes only the first point, so 1.6 becomes 16; the major field's document lets
                // through no more than one point.
                final int dotPos = majorV.indexOf('.');
                if (dotPos >= 0)
                {
                    majorV = majorV.substring(0, dotPos)
                            + majorV.substring(dotPos + 1);
                }

                // make sure major version is at most 2 digits long
                if (majorV.length() > 2)
                {
                    // For example, 12.5 becomes 125 once the point is removed, and is then cut to
                    // 12.
                    majorV = majorV.substring(0, 2);
                }

                // max 4 digits - just in case user enters
                // a value longer than 4 digits
                if (minorV.length() > 4)
                {
                    // Keeps the last four digits, so 123456 becomes 3456.
                    minorV = minorV.substring(minorV.length() - 4);
                }

                // a cleared field is no version...beep and wait for one
                if (majorV.length() == 0 || minorV.length() == 0)
                {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }

                // Each part is zero-padded to four digits, so major 16 and minor 3 give
                // CAFEEFAC-0016-0000-0003-ABCDEFFEDCBA, which VERSION_PATTERN reads back as 16 and
                // 0003.
                String version = String.format(
                        "CAFEEFAC-%1$04d-0000-%2$04d-ABCDEFFEDCBA", Integer
                                .valueOf(majorV), Integer.valueOf(minorV));

                ((AdminNodeFolder) node.getUserObject()).getChildAt(0)
                        .setActualValue(version);

                // Notify tree
                DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
                // The new value was stored in the folder's first child; nodeChanged makes the tree
                // redraw that node.
                dtm.nodeChanged(node);
                dispose();

                confirmed = true;
            }
        });
        ctrlPanel.add(ok);
        ctrlPanel.add(Box.createHorizontalStrut(10));

        JButton cancel = new JButton(bundle.getString("BTN_CANCEL"));
        ctrlPanel.add(cancel);
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel only closes the dialog: confirmed is not changed here and the node is
                // left untouched.
                dispose();
            }
        });

        // add glue so that OK/Cancel buttons are centered
        ctrlPanel.add(Box.createHorizontalGlue());

        ctrlPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        cp.add(ctrlPanel, BorderLayout.SOUTH);

        PrmSwingUtils.sizeUniformly(new JComponent[] { ok, cancel });

        // center panel

        JLabel majorLabel = new JLabel(
                bundle.getString("LBL_PLUGINVERSION_MAJOR"));
        JLabel minorLabel = new JLabel(
                bundle.getString("LBL_PLUGINVERSION_MINOR"));

        // The major field accepts a decimal point and the minor field takes digits only; 1.6 and 3
        // remain when no stored version matches.
        majorField = new JTextField(new NumericDocument(true), "1.6", 5);
        minorField = new JTextField(new NumericDocument(false), "3", 5);

        JPanel versionPanel = new JPanel();

        // stitch up upper panel with text fields
        majorLabel.setLabelFor(majorField);
        minorLabel.setLabelFor(minorField);

        JComponent[] labels = { majorLabel, minorLabel };

        // make all labels same size
        PrmSwingUtils.sizeUniformly(labels);

        JComponent[] ctrls = { majorField, minorField };
        PrmSwingUtils.sizeUniformly(ctrls);

        // layout and add both input rows to the versionPanel
        versionPanel.setLayout(new BoxLayout(versionPanel, BoxLayout.Y_AXIS));
        versionPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // labels and ctrls are paired by index, giving one row per pair with the label on the
        // left.
        for (int i = 0; i < labels.length; i++)
        {
            JPanel row = new JPanel();
            row.setLayout(new BorderLayout(4, 4));

            row.add(labels[i], BorderLayout.WEST);
            row.add(ctrls[i], BorderLayout.CENTER);

            versionPanel.add(row);
            versionPanel.add(Box.createVerticalStrut(10));
        }

        cp.add(versionPanel, BorderLayout.CENTER);

        // set title
        setTitle(bundle.getString("LBL_PLUGINVERSION_TITLE"));
        setLocationRelativeTo(tree);

        pack();
    }

    public boolean isConfigurable()
    {
        return true;
    }

    public AdminMain.ConfigurationType getSupportedConfigurationType()
    {
        return AdminMain.ConfigurationType.BRE;
    }

    /**
     * Refuses any edit whose resulting text is not a number. The whole text after the edit is
     * checked, not just the typed part, and a refused edit beeps and leaves the text as it was.
     * Removal is not overridden, so deleting can still empty a field, which is why OK checks for
     * empty parts.
     */
    public static class NumericDocument extends PlainDocument
    {
        private static final long serialVersionUID = -851708838051256474L;

        private final boolean allowDecimals;

        /**
         * Indicates whether the content could contain decimal or not
         */
        public NumericDocument(boolean allowDecimals)
        {
            super();

            this.allowDecimals = allowDecimals;
        }

        public void replace(int offset, int length, String s, AttributeSet att)
                throws BadLocationException
        {
            try
            {
                String oldValue = getText(0, getLength());
                // Rebuilds the full text as it would read after length characters at offset are
                // replaced by s.
                String newValue = oldValue.substring(0, offset) + s
                        + oldValue.substring(offset + length);

                // digits only, and one point where decimals are allowed
                if (!newValue.matches("[0-9.]*"))
                {
                    // Throwing NumberFormatException here sends letters and signs down the same
                    // beep path as unparseable text.
                    throw new NumberFormatException(newValue);
                }

                if (allowDecimals)
                {
                    // The parse accepts 1. and 1.6 but rejects a second point, as in 1.6., and a
                    // lone point; the parsed value itself is not used.
                    Double.parseDouble(newValue);
                }
                else
                {
                    // Rejects any point, and digits too large for an int such as 3000000000; an
                    // edit that leaves the text empty fails both parsers and is refused as well.
                    Integer.parseInt(newValue);
                }
                super.replace(offset, length, s, att);
            }
            catch (NumberFormatException e)
            {
                // not a valid number...beep and ignore
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void insertString(int offset, String s, AttributeSet att)
                throws BadLocationException
        {
            try
            {
                String oldValue = getText(0, getLength());
                // The same check as replace, applied to a plain insertion at offset.
                String newValue = oldValue.substring(0, offset) + s
                        + oldValue.substring(offset);

                // digits only, and one point where decimals are allowed
                if (!newValue.matches("[0-9.]*"))
                {
                    throw new NumberFormatException(newValue);
                }

                if (allowDecimals)
                {
                    Double.parseDouble(newValue);
                }
                else
                {
                    Integer.parseInt(newValue);
                }
                super.insertString(offset, s, att);
            }
            catch (NumberFormatException e)
            {
                // not a valid number...beep and ignore
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
}
