/*
 * Swing panel that gathers a database account: user, password, database name, instance name, host,
 * port, dynamic-port and SSL flags, and a group id. The constructor builds the widgets and then
 * attaches listeners. fillInParams loads an account into them on the event thread,
 * validateSettings checks required fields in a fixed order, and populateParams copies the widget
 * contents back into a DBConfigParam. The oracleMode flag, set by fillInParams, decides whether
 * the dynamic-port checkbox is usable and whether leaving the database name field triggers a TNS
 * lookup of host and port. Toggling dynamic port swaps the port and instance-name fields, and
 * savedPort and savedInstanceName hold each one's text so it can be restored.
 */
package com.pelsavia.admintool;

import com.pelsavia.common.util.TNSInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Collects information about a database account
 */
public class DBInformationCard extends JPanel {

    private static final long serialVersionUID = -577492735750632081L;
    private final ResourceBundle bundle;
    private final String appTitle;
	private final String configurationType;
    /**
     * True from the constructor on. While it is true, the dynamic-port checkbox is disabled once
     * fillInParams runs, and leaving the database name field fills host and port from TNS data.
     */
    private boolean oracleMode;
    private JTextField userField;
    private JPasswordField passwordField;
    private JTextField instanceNameField;
    private JTextField dbNameField;
    private JTextField hostField;
    private JTextField portField;
    private JCheckBox sslCheckBox;
    private JTextField groupIdField;
    private JCheckBox dynamicPortCheckBox;
    /**
     * Port text stashed when dynamic port is checked and put back when it is unchecked.
     */
    private String savedPort;
    /**
     * Instance name to restore when dynamic port is checked. It is set by fillInParams and again
     * each time the box is unchecked.
     */
    private String savedInstanceName;

    /**
     * Constructor.  Builds the widgets.
     */
    public DBInformationCard(ResourceBundle bundle,
            String appTitle, String configurationType) {
        this.bundle = bundle;
        this.appTitle = appTitle;
        this.configurationType = configurationType;
        // Start out in Oracle mode ...
        this.oracleMode = true;
        // buildLayout must run first, because addListeners attaches to dbNameField and
        // dynamicPortCheckBox, which exist only after the layout creates them.
        buildLayout();
        addListeners();
    }

    /**
     * Transfers the values from the panel back to the structure which
     * keeps the account data.
     */
    public void populateParams(final DBConfigParam dbParam) {
        // Copies the text untrimmed, although validateSettings trims before checking. Port and
        // instance name are copied whether or not their fields are enabled.
        dbParam.databaseName = dbNameField.getText();
        dbParam.host = hostField.getText();
        dbParam.port = portField.getText();
        dbParam.userName = userField.getText();
        dbParam.password = passwordField.getPassword();
        dbParam.groupId = groupIdField.getText();
        dbParam.ssl = sslCheckBox.isSelected();
        dbParam.dynamicPort = dynamicPortCheckBox.isSelected();
        dbParam.instanceName = instanceNameField.getText();
    }

    /**
     * Initializes the panel with values from an account.
     */
    public void fillInParams(boolean isOracle, final DBConfigParam dbParam) {
        // oracleMode changes at once on the calling thread. The widget updates below are queued on
        // the event thread and read the flag when they run.
        oracleMode = isOracle;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                userField.setText(dbParam.userName);
                dbNameField.setText(dbParam.databaseName);
                hostField.setText(dbParam.host);
                groupIdField.setText(dbParam.groupId);
                sslCheckBox.setSelected(dbParam.ssl);
                portField.setText(dbParam.port);
                // setSelected does not fire an ActionEvent, so DynamicPortListener does not run
                // here. That is why the enabled states are set by hand just below to match the
                // loaded flags.
                dynamicPortCheckBox.setSelected(dbParam.dynamicPort);
                instanceNameField.setText(dbParam.instanceName);
                savedInstanceName = dbParam.instanceName;
                dynamicPortCheckBox.setEnabled(!oracleMode);
                // For Oracle the port is always editable and the instance name is locked.
                // Otherwise the checkbox decides: checked enables instance name and disables port,
                // and unchecked does the reverse.
                if (oracleMode) {
                    portField.setEnabled(true);
                    instanceNameField.setEnabled(false);
                } else {
                    portField.setEnabled(!dynamicPortCheckBox.isSelected());
                    instanceNameField.setEnabled(dynamicPortCheckBox.isSelected());
                }
                // A null password leaves whatever text the field already holds.
                if (dbParam.password != null) {
                    passwordField.setText(new String(dbParam.password));
                }

                passwordField.requestFocus();
            }
        });
    }

    /**
     * Are the fields filled properly?
     */
    public boolean validateSettings() {

        // The checks run in the order user, database name, host, port, instance name, group id.
        // The first blank one shows an error dialog, takes focus and makes the method return
        // false, so only one error appears per call. Every check trims, so a value of only spaces
        // counts as blank.
        String user = userField.getText().trim();

        if (user.length() == 0) {
            JOptionPane.showMessageDialog(this,
                bundle.getString("ERR_BLANK_USER"), appTitle,
                JOptionPane.ERROR_MESSAGE);
            userField.requestFocus();
            return false;
        }

        String strSID = dbNameField.getText().trim();
        if (strSID.length() == 0) {
            JOptionPane.showMessageDialog(
                this,
                bundle.getString("ERR_BLANK_DB_NAME"),
                appTitle,
                JOptionPane.ERROR_MESSAGE
            );
            dbNameField.requestFocus();
            return false;
        }

        String strAddress = hostField.getText().trim();
        if (strAddress.length() == 0) {
            JOptionPane.showMessageDialog(
                this,
                bundle.getString("ERR_BLANK_DB_HOST"),
                appTitle,
                JOptionPane.ERROR_MESSAGE
            );
            hostField.requestFocus();
            return false;
        }

        String strPort = portField.getText().trim();
        // Port is required only when dynamic port is unchecked. Example: with dynamic port
        // checked, port blank and instance name "A", both this check and the next one pass.
        if ((!dynamicPortCheckBox.isSelected()) && (strPort.length() == 0)) {
            JOptionPane.showMessageDialog(
                this,
                bundle.getString("ERR_BLANK_DB_PORT"),
                appTitle,
                JOptionPane.ERROR_MESSAGE
            );
            portField.requestFocus();
            return false;
        }

        String strDBInstanceName = instanceNameField.getText().trim();
        // Instance name is required only when dynamic port is checked, the mirror of the port rule
        // above.
        if (dynamicPortCheckBox.isSelected() && strDBInstanceName.length() == 0) {
            JOptionPane.showMessageDialog(
                this,
                bundle.getString("ERR_BLANK_DB_INSTANCE_NAME"),
                appTitle,
                JOptionPane.ERROR_MESSAGE
            );
            instanceNameField.requestFocus();
            return false;
        }

        String groupId = groupIdField.getText().trim();

        if (groupId.length() == 0) {
            JOptionPane.showMessageDialog(this,
                bundle.getString("ERR_BLANK_GROUP_ID"), appTitle,
                JOptionPane.ERROR_MESSAGE);
            groupIdField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Moves the focus to the name field.
     */
    public void focusOnName() {
        // invokeLater defers the focus request until already queued events, such as the updates
        // from fillInParams, have run. It can be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dbNameField.requestFocus();
            }
        });
    }

    /**
     * Moves the focus to the user field.
     */
    public void focusOnUser() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                userField.requestFocus();
            }
        });
    }

    /**
     * Builds the widgets
     */
    private void buildLayout() {

        // The outer panel uses BorderLayout with the form in CENTER. Inside, a vertical BoxLayout
        // stacks the rows, each wrapped by wrapComponent to keep its natural height.
        setBorder(new EmptyBorder(20, 10, 10, 10));
        setLayout(new BorderLayout());

        JPanel innerDBInfoPanel = new JPanel();
        innerDBInfoPanel.setLayout(new BoxLayout(innerDBInfoPanel,
            BoxLayout.Y_AXIS));

        // INFORMATION
        //----------------------------------
        {
            innerDBInfoPanel.add(Box.createVerticalStrut(8));
            JLabel infoLabel = new JLabel(bundle.getString("LBL_DB_INFO"));
            innerDBInfoPanel.add(wrapComponent(infoLabel));
            innerDBInfoPanel.add(Box.createVerticalStrut(16));
        }

        // USERNAME + PASSWORD
        //----------------------------------
        JLabel userLabel =
            new JLabel(bundle.getString("LBL_USERNAME"));
        innerDBInfoPanel.add(wrapComponent(userLabel));
        // Prefilled with a default user name that fillInParams overwrites.
        userField = new JTextField("pubuser");
        userField.setToolTipText(bundle.getString("TT_PUBUSER"));
        innerDBInfoPanel.add(wrapComponent(userField));

        innerDBInfoPanel.add(Box.createVerticalStrut(12));

        JLabel passwordLabel =
            new JLabel(bundle.getString("LBL_PASSWORD"));
        innerDBInfoPanel.add(wrapComponent(passwordLabel));
        passwordField = new JPasswordField();
        passwordField.setToolTipText(bundle.getString("TT_PUBPASS"));
        innerDBInfoPanel.add(wrapComponent(passwordField));

        innerDBInfoPanel.add(Box.createVerticalStrut(12));

        // Oracle Database Name
        //----------------------------------
        JLabel dbNameLabel =
            new JLabel(bundle.getString("LBL_DB_NAME_ORACLE"));
        innerDBInfoPanel.add(wrapComponent(dbNameLabel));
        dbNameField = new JTextField();
        dbNameField.setToolTipText(bundle.getString("TT_DBNAME"));
        innerDBInfoPanel.add(wrapComponent(dbNameField));

        innerDBInfoPanel.add(Box.createVerticalStrut(12));

        // DB Instance Name
       // ----------------------------------
       {
           JLabel instanceLabel =
               new JLabel(bundle.getString("LBL_DB_NAME_SQL"));
           innerDBInfoPanel.add(wrapComponent(instanceLabel));
           instanceNameField = new JTextField();
           instanceNameField.setToolTipText(bundle.getString("TT_DBINSTANCENAME"));
           innerDBInfoPanel.add(wrapComponent(instanceNameField));
       }

       innerDBInfoPanel.add(Box.createVerticalStrut(12));

        // HOST + PORT
        //----------------------------------
        final JPanel addressPanel = new JPanel();
        addressPanel.setLayout(new BoxLayout(addressPanel, BoxLayout.X_AXIS));

        JPanel hostPanel = new JPanel();
        hostPanel.setLayout(new BoxLayout(hostPanel, BoxLayout.Y_AXIS));
        JLabel hostAddressLabel =
            new JLabel(bundle.getString("LBL_DB_HOST"));
        hostPanel.add(wrapComponent(hostAddressLabel));
        hostField = new JTextField();
        hostField.setToolTipText(bundle.getString("TT_DBHOST"));
        hostPanel.add(wrapComponent(hostField));

        JPanel portPanel = new JPanel();
        portPanel.setLayout(new BoxLayout(portPanel, BoxLayout.Y_AXIS));
        JLabel hostPortLabel =
            new JLabel(bundle.getString("LBL_DB_PORT"));
        portPanel.add(wrapComponent(hostPortLabel));
        // The port starts as 1521 and, like the group id field, uses a LimitedStyledDocument as
        // its text model.
        portField = new JTextField(
            new LimitedStyledDocument(5, true), "1521", 0);
        portField.setToolTipText(bundle.getString("TT_DBPORT"));
        portPanel.add(wrapComponent(portField));

        // Capping the address row's maximum height at the host column's preferred height keeps the
        // vertical BoxLayout from stretching the row when the panel grows.
        Dimension dPref = hostPanel.getPreferredSize();
        Dimension dMax = hostPanel.getMaximumSize();
        dMax.height = dPref.height;
        addressPanel.setMaximumSize(dMax);

        addressPanel.add(hostPanel);
        addressPanel.add(Box.createHorizontalStrut(12));
        addressPanel.add(portPanel);

        innerDBInfoPanel.add(addressPanel);

        // LBL_URLCONF_DYNAMIC_PORT
        innerDBInfoPanel.add(Box.createVerticalStrut(12));
        //----------------------------------
        {
            // Starts unchecked, so the port field is the active one until the user or fillInParams
            // changes it.
            dynamicPortCheckBox = new JCheckBox(bundle.getString("LBL_URLCONF_DYNAMIC_PORT"));
            dynamicPortCheckBox.setToolTipText(bundle.getString("TT_DYNAMIC_PORT"));
            innerDBInfoPanel.add(wrapComponent(dynamicPortCheckBox));
        }

        // LBL_URLCONF_SSL
        innerDBInfoPanel.add(Box.createVerticalStrut(12));
        //----------------------------------
        {
            sslCheckBox = new JCheckBox(bundle.getString("LBL_URLCONF_SSL"));
            sslCheckBox.setToolTipText(bundle.getString("TT_SSL"));
            // SSL option is not shown for the COMPSVR configuration
            if (AdminMain.ConfigurationType.valueOf(configurationType) != AdminMain.ConfigurationType.COMPSVR) {
                innerDBInfoPanel.add(wrapComponent(sslCheckBox));
                innerDBInfoPanel.add(Box.createVerticalStrut(12));
            }
        }

        // GROUP ID
        //----------------------------------
        {
            JLabel groupLabel =
                new JLabel(bundle.getString("LBL_PUBLIC_GROUP_ID"));
            innerDBInfoPanel.add(wrapComponent(groupLabel));
            
            // The group id starts as 1.
            groupIdField = new JTextField(
                new LimitedStyledDocument(10, true), "1", 0);
            groupIdField.setToolTipText(bundle.getString("TT_GROUP"));
            innerDBInfoPanel.add(wrapComponent(groupIdField));
        }

        // Glue at the bottom takes any spare height, so the rows stay packed at the top.
        innerDBInfoPanel.add(Box.createVerticalGlue());

        add(innerDBInfoPanel, BorderLayout.CENTER);

        // Linking labels to their fields lets accessibility tools announce the label for the
        // focused field.
        userLabel.setLabelFor(userField);
        dbNameLabel.setLabelFor(dbNameField);
        hostPortLabel.setLabelFor(portField);
        hostAddressLabel.setLabelFor(hostField);
    }

    /**
     * When you are making a JComponent work inside BoxLayout, using
     * gluing and setting the max and preferred sizes give you combinations
     * that don't waste space and work right. */
    private JPanel wrapComponent(JComponent component) {
        // The component sits alone in a horizontal box. Its maximum height is clamped to its
        // preferred height so the vertical BoxLayout parent cannot stretch it taller. Text fields
        // still widen freely, while narrower components such as labels leave room that the
        // trailing glue fills, keeping them left-aligned.
        JPanel wrapper = new JPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
        wrapper.add(component);
        Dimension dPref = component.getPreferredSize();
        Dimension dMax = component.getMaximumSize();
        dMax.height = dPref.height;

        component.setMaximumSize(dMax);
        wrapper.add(Box.createHorizontalGlue());

        // The wrapper reports the component's preferred size as its own, so the glue adds nothing
        // to it.
        wrapper.setPreferredSize(component.getPreferredSize());
        return wrapper;
    }

    /**
     * Hook up action listeners
     */
    private void addListeners() {

        // When the focus goes away from the database name field, look up
        // host and port from the TNS information
        //-------------------------------------------------------
        dbNameField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                // Boolean.getBoolean reads a system property. When that property is set to true,
                // the TNS lookup is switched off.
                if (Boolean.getBoolean("myprimavera.notns")) {
                    return;
                }
                if (!oracleMode) {
                    return;
                }
                // Runs on every focus loss, even when the name is empty or unchanged. Host and
                // port are each replaced only when the lookup returns a non-null value, so a miss
                // leaves the typed values alone.
                TNSInfo info = new TNSInfo(dbNameField.getText());
                String host = info.getTNSHost();
                if (host != null) {
                    hostField.setText(host);
                }
                String port = info.getTNSPort();
                if (port != null) {
                    portField.setText(port);
                }
            }
        });

        // this.new builds the inner listener bound to this card, giving it the fields and saved
        // values.
        dynamicPortCheckBox.addActionListener(this.new DynamicPortListener());
    }

    /**
     * Switches between the port field and the instance name field
     */
    private class DynamicPortListener implements ActionListener {
        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent ae) {
            // The enabled states follow the checkbox first, then the text moves. Checking stashes
            // the port, clears it and restores the saved instance name; unchecking puts the port
            // back, stashes the typed instance name and clears it. Example: with port 1521,
            // checking leaves the port blank, and unchecking shows 1521 again.
            final boolean dynamicPortSelected = dynamicPortCheckBox.isSelected();
            portField.setEnabled(!dynamicPortSelected);
            instanceNameField.setEnabled(dynamicPortSelected);
            if ( dynamicPortSelected ) {
                savedPort = portField.getText();
                portField.setText("");
                instanceNameField.setText(savedInstanceName);
            } else {
                portField.setText(savedPort);
                savedInstanceName = instanceNameField.getText();
                instanceNameField.setText("");                
            }
        }
    }
}
