/*
 * Modal dialog configurator for BRE configurations that derives an encryption key from a
 * passphrase and writes it into the tree. configure builds the dialog around the chosen node and
 * blocks on setVisible until the dialog closes. Leaving the passphrase field fills the read-only
 * key field. OK stores a non-empty key as the value of the node folder's first child, notifies the
 * tree model and sets keyGenerated, which configure returns. Cancel or closing the window disposes
 * the dialog without writing anything.
 */
package com.pelsavia.admintool;

import com.pelsavia.common.PrmSwingUtils;
import com.pelsavia.infr.admin.common.AdminNodeFolder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.UUID;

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
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Makes an encryption key based on the hash of a passphrase.
 */
public class EncryptionKeyGenerator extends JDialog
    implements AdminMain.CustomConfigurator {
    private static final long serialVersionUID = 3144891920277580357L;
    /**
     * Set only by a successful OK, and never reset afterwards; configure returns it.
     */
    boolean keyGenerated = false;
    JTextField passPhraseField;
    JTextField keyField;
    private final ResourceBundle bundle;
    
    /**
     * Constructor.
     */
    public EncryptionKeyGenerator(Administratable admin,
        ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Shows a dialog and writes the result back to the node if the user
     * request it.
     */
    public boolean configure(JTree tree, DefaultMutableTreeNode dmtn) {
        buildDialog(tree, dmtn);
        // setModal is called before setVisible so that setVisible blocks until the dialog is
        // disposed, and keyGenerated is read only after the user is done.
        setModal(true);
        setVisible(true);
        return keyGenerated;
    }

    /**
     *
     * @param tree
     * @param dmtn  The node
     */
    private void buildDialog(final JTree tree, final DefaultMutableTreeNode dmtn) {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                dispose();
            }
        });
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout(4, 4));
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(Box.createHorizontalGlue());
        JButton ok = new JButton(bundle.getString("BTN_OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String key = keyField.getText();
                // An empty key means no passphrase has produced one yet. In that case OK does
                // nothing and the dialog stays open.
                if ((key != null) && (key.length() > 0)) {
                    AdminNodeFolder keyFolder =
                        (AdminNodeFolder)dmtn.getUserObject();
                    keyFolder.getChildAt(0).setActualValue(key);
                    DefaultTreeModel dtm = (DefaultTreeModel)tree.getModel();
                    // nodeChanged tells the tree model the node's value changed, so the tree
                    // redraws it.
                    dtm.nodeChanged(dmtn);
                    dispose();
                    keyGenerated = true;
                }
            }
        });
        p.add(ok);
        p.add(Box.createHorizontalStrut(10));
        JButton cancel = new JButton(bundle.getString("BTN_CANCEL"));
        p.add(cancel);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        p.add(Box.createHorizontalStrut(10));
        p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        cp.add(p, BorderLayout.SOUTH);
        PrmSwingUtils.sizeUniformly(new JComponent[] {ok, cancel});

        JLabel passPhraseLabel =
            new JLabel(bundle.getString("LBL_ENCRYPTION_PASS_PHRASE"));
        passPhraseField = new JTextField(32);
        passPhraseLabel.setLabelFor(passPhraseField);
        passPhraseField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                String passPhraseText = passPhraseField.getText();
                // An empty passphrase leaves the key field as it was.
                if ((passPhraseText != null) && (passPhraseText.length() > 0)) {
                    // nameUUIDFromBytes gives an MD5-based version 3 UUID, so the same passphrase
                    // bytes always give the same key. The bytes come from the platform default
                    // charset.
                    UUID aUUID =
                        UUID.nameUUIDFromBytes(passPhraseText.getBytes());
                    String hexCode = aUUID.toString();
                    // The key is the UUID's 36-character hyphenated hex form in upper case: groups
                    // of 8, 4, 4, 4 and 12 hex digits.
                    keyField.setText(hexCode.toUpperCase());
                }
            }
        });
        JLabel keyLabel =
            new JLabel(bundle.getString("LBL_ENCRYPTION_KEY"));
        keyField = new JTextField(32);
        // Read-only, so the key can only come from a passphrase.
        keyField.setEditable(false);
        keyLabel.setLabelFor(keyField);

        JComponent[] labels =
            new JComponent[] {passPhraseLabel, keyLabel};
        JComponent[] ctrls =
            new JComponent[] {passPhraseField, keyField};
        
        PrmSwingUtils.sizeUniformly(labels);
        PrmSwingUtils.sizeUniformly(ctrls);

        JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        cp.add(center, BorderLayout.CENTER);

        // Row i pairs labels[i] in WEST with ctrls[i] in CENTER, so the two arrays must keep the
        // same length and order.
        for (int i = 0; i < labels.length; ++i) {
            p = new JPanel();
            p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            p.setLayout(new BorderLayout(4, 4));
            p.add(labels[i], BorderLayout.WEST);
            p.add(ctrls[i], BorderLayout.CENTER);
            center.add(p);
        }

        
        setTitle(bundle.getString("LBL_ENCRYPTION_KEY_TITLE"));

        // Places the dialog relative to the tree; pack then sizes the window to its contents.
        setLocationRelativeTo(tree);

        pack();
    }

    /**
     * @see AdminMain.CustomConfigurator#getMenuName()
     */
    public String getMenuName() {
        return bundle.getString("MENU_GENERATE_ENCRYPTION_KEY");
    }

    /**
     * @see AdminMain.CustomConfigurator#isConfigurable()
     */
    public boolean isConfigurable() {
        return true;
    }

    /**
     * @see AdminMain.CustomConfigurator#getSupportedConfigurationType()
     */
    public AdminMain.ConfigurationType getSupportedConfigurationType() {
        return AdminMain.ConfigurationType.BRE;
    }
}
