/*
 * Setup wizard panel where the user either picks an existing stored configuration or types a name
 * for a new one. populateConfigs fills the combo from a map of names to versions. processSettings
 * checks the choice against that same map and may run an upgrade, and getConfigurationName returns
 * the chosen name. The radio listeners enable either the combo or the name field. When the user
 * agrees to upgrade an outdated configuration, InstallUpgrade rewrites the bootstrap file and
 * upgrades the configuration on a separate thread, while a modal progress dialog holds the caller
 * until the worker disposes it.
 */
package com.pelsavia.admintool;

import com.pelsavia.PhoenixException;
import com.pelsavia.infr.admin.DefaultCfg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Card for choosing an existing configuration or naming a new one.
 */
public class DBConfigurationCard extends JPanel
{
	private static final long serialVersionUID = 7705059592739481306L;
	private final ResourceBundle bundle;
    private final SetupInfoFrame setupFrame;
    private final String appTitle;
    private final boolean showOutput;

    private JRadioButton existingConfigRadio;
    private JRadioButton newConfigRadio;
    private JComboBox configCombo;
    private JTextField configNameField;
    /**
     * Set only by processSettings when the existing-configuration radio is selected.
     * InstallUpgrade reads it on its worker thread, which starts after the assignment.
     */
    private String selectedConfigName;

    /**
     * Constructor
     * @param bundle the language bundle
     * @param sif the setup frame
     * @param appTitle title for message dialogs
     * @param showOutput whether to print found configurations
     */
    public DBConfigurationCard(ResourceBundle bundle, SetupInfoFrame sif, String appTitle, boolean showOutput)
    {
        this.bundle = bundle;
        this.setupFrame = sif;
        this.appTitle = appTitle;
        this.showOutput = showOutput;

        initLayout();
    }

    /**
     * Fill the configuration list from a key/value map of config names & versions
     * @param configs
     * @return false if there is no configuration to show
     */
    public boolean populateConfigs(Map<String,String> configs)
    {
        // Returns false for null, for an empty map, and for a map whose only key is
        // INTERNAL_PLUGINS. A map with INTERNAL_PLUGINS and "Prod" has size 2 and passes.
        if (   configs == null
            || (configs.size() <= 1 && (configs.size() != 1 || configs.containsKey("INTERNAL_PLUGINS")) ))
        {
            return false;
        }

        // Cleared only when there is something to show, so repeated calls do not pile up entries;
        // on a false return the previous items stay.
        configCombo.removeAllItems();

        String strValue;
        String strKey;

        String strFound = bundle.getString("MSG_FOUND_CFG");
        for (Map.Entry<String, String> entry : configs.entrySet()) 
        {
            strKey = entry.getKey();
            if ("INTERNAL_PLUGINS".equals(strKey)) // skip internal entry
                continue;

            strValue = entry.getValue();
            if (showOutput)
                System.out.println(strFound + " \""+strKey+"\", v"+strValue);

            // Combo order follows the map's iteration order.
            configCombo.addItem(strKey);
        }
        return true;
    }

    /**
     * Validate the current settings, upgrading an old existing configuration if the user agrees
     * @param configs
     * @return whether setup may go on
     */
    public boolean processSettings(Map<String,String> configs)
    {
        if (existingConfigRadio.isSelected())
        {
            selectedConfigName = (String)configCombo.getSelectedItem();

            String strVersion = configs.get(selectedConfigName);
            // Any version that differs from the default one, older or newer, triggers the prompt.
            // A name missing from the map yields a null version and goes on without a prompt.
            if (strVersion != null && strVersion.compareTo(DefaultCfg.getVersion()) != 0)
            {
                // The pattern receives the current version as its first argument and the stored
                // version as its second.
                int option = JOptionPane.showConfirmDialog(this,
                        MessageFormat.format(bundle.getString("ERR_OLD_CFG"),
                                DefaultCfg.getVersion(), strVersion),
                        appTitle,
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                // yes == upgrade, no == go on without upgrading, cancel == stop
                if (JOptionPane.YES_OPTION == option)
                {
                    try
                    {
                        UpdateProgressDialog d = new UpdateProgressDialog(bundle);

                        InstallUpgrade iu = new InstallUpgrade(d);
                        Thread t = new Thread(iu);
                        // The worker starts before the modal dialog is shown, and the worker's
                        // finally block disposes that dialog through the event thread.
                        t.start();

                        d.setModal(true);
                        d.setLocationRelativeTo(this);
                        d.setVisible(true); // blocks until dispose()

                        // Joining after the dialog closes makes the worker's final value of
                        // successful visible here.
                        t.join();
                        if (iu.wasSuccessful())
                            return true;
                        else
                            return false;
                    }
                    catch (InterruptedException ie)
                    {
                        // An interrupted wait lets setup go on as if the upgrade had succeeded.
                        return true;
                    }
                }
                else if ( JOptionPane.CANCEL_OPTION == option )
                    return false;
            }
        }
        else
        {
            // Trimming means "  Prod " is checked as "Prod", and a name made only of spaces counts
            // as blank.
            String strConfigName = configNameField.getText().trim();
            if (strConfigName.length() == 0)
            {
                JOptionPane.showMessageDialog(this, bundle.getString("ERR_BLANK_CFG"), 
                            appTitle, JOptionPane.ERROR_MESSAGE);				
                configNameField.requestFocus();
                return false;
            }

            // don't allow dupes
            for (int i = 0; i < configCombo.getItemCount(); i++)
            {
                // The comparison ignores case, so "prod" is rejected when the combo lists "Prod".
                if (strConfigName.compareToIgnoreCase((String)configCombo.getItemAt(i)) == 0)
                {
                    JOptionPane.showMessageDialog(this, bundle.getString("ERR_EXISTING_CFG"), 
                                appTitle, JOptionPane.ERROR_MESSAGE);
                    configNameField.requestFocus();
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Retrieve the config name. If we're creating a new one, this is
     * the new config name otherwise it'll be an existing config name.
     * @return the proper config name
     */
    public String getConfigurationName()
    {
        // Reads the widgets as they are now rather than selectedConfigName, so it follows the
        // radio choice at call time; an empty combo gives "".
        if (existingConfigRadio.isSelected())
        {
            Object selItem = configCombo.getSelectedItem();
            if (selItem != null)
                return selItem.toString().trim();
            return "";
        }
        else
            return configNameField.getText().trim();
    }

    /**
     * Private method that creates the screen.
     */
    private void initLayout()
    {
        setBorder( new EmptyBorder(20, 10, 10, 10) );
        
        setLayout( new BorderLayout() );
        
        JPanel jpnlInner = new JPanel();
        jpnlInner.setLayout( new BoxLayout(jpnlInner, BoxLayout.Y_AXIS) );

        JPanel jpnlConfigLabel = new JPanel();
        jpnlConfigLabel.setLayout( new FlowLayout(FlowLayout.LEFT) );
        JLabel foundConfigLabel = new JLabel(bundle.getString("LBL_FOUND_CFG"));
        jpnlConfigLabel.add(foundConfigLabel);
        
        jpnlInner.add(jpnlConfigLabel);
        jpnlInner.add( Box.createVerticalStrut(15) );
        jpnlConfigLabel = new JPanel();
        jpnlConfigLabel.setLayout( new FlowLayout(FlowLayout.LEFT) );
        foundConfigLabel = new JLabel(bundle.getString("LBL_CHOOSE_CFG"));
        jpnlConfigLabel.add(foundConfigLabel);
        
        jpnlInner.add(jpnlConfigLabel);
        jpnlInner.add( Box.createVerticalStrut(10) );
        
        ButtonGroup group = new ButtonGroup();
        existingConfigRadio = new JRadioButton(bundle.getString("RADIO_EXISTING_CFG"));
        existingConfigRadio.setSelected(true);
        group.add(existingConfigRadio);
        
        newConfigRadio = new JRadioButton(bundle.getString("RADIO_NEW_CFG"));
        group.add(newConfigRadio);
        existingConfigRadio.addActionListener( new SelectExistingConfigActionListener() );
        newConfigRadio.addActionListener( new CreateNewConfigActionListener() );		
        JPanel jpnlExistingConfig = new JPanel();
        jpnlExistingConfig.setBorder(new EmptyBorder(0,20,0,0));
        jpnlExistingConfig.setLayout( new FlowLayout(FlowLayout.LEFT) );			
        jpnlExistingConfig.add(existingConfigRadio);
        jpnlInner.add(jpnlExistingConfig);		
        
        JPanel jpnlConfigCombo = new JPanel();
        jpnlConfigCombo.setBorder(new EmptyBorder(0,55,0,215));
        jpnlConfigCombo.setLayout( new BorderLayout() );
        configCombo = new JComboBox();
        Dimension dim = configCombo.getPreferredSize();
        // Fixes the combo width at 200 while keeping its default height. The same Dimension sizes
        // the name field, so both inputs line up.
        dim.setSize(200, dim.getHeight());
        configCombo.setMinimumSize(dim);
        configCombo.setPreferredSize(dim);
        jpnlConfigCombo.add( configCombo, BorderLayout.NORTH);
        jpnlInner.add(jpnlConfigCombo);
        
        JPanel jpnlNewConfig = new JPanel();
        jpnlNewConfig.setBorder(new EmptyBorder(10,20,0,0));
        jpnlNewConfig.setLayout( new FlowLayout(FlowLayout.LEFT) );
        jpnlNewConfig.add(newConfigRadio);
        jpnlInner.add(jpnlNewConfig);		
        
        JPanel jpnlConfigName = new JPanel();
        jpnlConfigName.setBorder(new EmptyBorder(0,55,0,215));
        jpnlConfigName.setLayout( new BorderLayout() );
        // Starts with the bundle's default name and disabled, to match the existing-configuration
        // radio that is selected at start.
        configNameField = new JTextField(new LimitedStyledDocument(30), bundle.getString("DEFAULT_CFG"), 0);
        configNameField.setEnabled(false);
        configNameField.setMinimumSize(dim);
        configNameField.setPreferredSize(dim);
        jpnlConfigName.add( configNameField, BorderLayout.NORTH );
        jpnlInner.add(jpnlConfigName);	
        
        add( jpnlInner, BorderLayout.NORTH );
        add( new JPanel(), BorderLayout.CENTER );
    }

    /**
     * The ButtonGroup keeps exactly one radio selected, and the two listeners make only that
     * radio's input editable.
     */
    class CreateNewConfigActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            if (ae.getSource() == newConfigRadio)
            {
                configCombo.setEnabled(false);
                configNameField.setEnabled(true);
            }
        }
    }

    class SelectExistingConfigActionListener implements ActionListener			
    {
        public void actionPerformed(ActionEvent ae)
        {
            configCombo.setEnabled(true);
            configNameField.setEnabled(false);
        }
    }

    /**
     * Rewrites the bootstrap file and upgrades the selected configuration.
     */
    class InstallUpgrade implements Runnable
    {
        private JDialog progressDialog = null;
        /**
         * Becomes true only after both the bootstrap write and the upgrade succeed;
         * processSettings reads it after join().
         */
        private boolean successful = false;

        public InstallUpgrade(JDialog progress)
        {
            progressDialog = progress;
        }

        public boolean wasSuccessful()
        {
            return successful;
        }

        public void run()
        {
            // Only modifyBREBootStrapFile is used, not run(), so this path does not update the
            // frame's progress or call writeDefaultConfig.
            BSHelper bsh = new BSHelper(setupFrame, bundle, true);
            try
            {
                bsh.modifyBREBootStrapFile();
                ConfigUpgrader cu = new ConfigUpgrader();
                cu.addConfigMutator(new JSQLConnectURLMutator());
                // upgrade reports failure as false rather than throwing, so a failed upgrade
                // leaves successful false and only moves focus back to the combo.
                if (!cu.upgrade(selectedConfigName))
                {
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            configCombo.requestFocus();
                        }
                    } );
                    return;
                }
                successful = true;
            }
            catch (final PhoenixException pe)
            {
                // The error dialog is parented to this card and queued on the event thread,
                // because this code runs on the worker thread.
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(DBConfigurationCard.this,
                                                      pe.getMessage(), bundle.getString("APP_TITLE"),
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                } );
            }
            finally
            {
                // have the Event Dispatching Thread(EDT) manage updating the UI
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        // Runs after success, after a failed upgrade and after an exception, and
                        // ends the blocking setVisible in processSettings. It is queued after any
                        // focus or error runnable, so those run first.
                        progressDialog.dispose();
                    }
                } );
            }
        }
    }
}
