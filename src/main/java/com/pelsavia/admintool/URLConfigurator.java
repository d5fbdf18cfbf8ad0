/*
 * Shows a modal dialog for editing a database connection URL stored on an admin tree node.
 * configure first builds the controls with buildUi and then fills them with loadFromUrl, which
 * parses the node's current value with DatabaseURLParser; this order matters because loadFromUrl
 * writes into controls that buildUi creates. Listeners keep the m_bOracleSelected, m_bSSLEnabled
 * and dynamic-port state in step with the controls. When OK is pressed, DatabaseURLBuilder
 * composes a new URL from that state, the URL is written to the node's first child, and the tree
 * model is notified. savedPort and savedInstance keep the port or instance text that was blanked
 * while the dynamic-port box is toggled.
 */
package com.pelsavia.admintool;

import com.pelsavia.common.PrmSwingUtils;
import com.pelsavia.common.db.DatabaseURLBuilder;
import com.pelsavia.common.db.DatabaseURLParser;
import com.pelsavia.common.util.TNSInfo;
import com.pelsavia.infr.admin.common.AdminNodeFolder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.AccessControlException;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 *  Displays the dialog that allows the user to configure an Oracle or SQL Server
 *  URL string.
 */
public class URLConfigurator extends JDialog implements AdminMain.CustomConfigurator
{
  /**
   * Only the bundle is kept here; the controls are created later, in buildUi.
   */
  public URLConfigurator(Administratable admin, ResourceBundle bundle)
  {
    m_resourceBundle = bundle;
  }

  public String getMenuName()
  {
    return m_resourceBundle.getString("MENU_CONFIGURE");
  }

  /**
   *  Implements method defined in the configurator interface.
   */
  public boolean configure(JTree tree, DefaultMutableTreeNode dmtn)
  {
    // Build the dialog and load it from the node's URL
    buildUi(tree, dmtn);
    loadFromUrl(dmtn);

    // Display the dialog
    setModal(true);
    // Because the dialog is modal, this call blocks until an OK, Cancel or window-close handler
    // disposes the dialog.
    setVisible(true);
    // This is true only when the OK handler ran; Cancel and closing the window leave it false.
    return m_bDialogAccepted;
  }

  /**
   *  Set TextField to appropriate state
   *
   *@param  ctrl      The TextField to set
   *@param  bEnabled  If true enable the TextField otherwise disable it.
   */
  private void setFieldEnabled(JTextField ctrl, boolean bEnabled)
  {
    ctrl.setEnabled(bEnabled);
    ctrl.setEditable(bEnabled);
  }

  /**
   *  Loads the dialog from the URL specified in the given dmtn
   *
   *@param  dmtn
   */
  private void loadFromUrl(DefaultMutableTreeNode dmtn)
  {
    // An empty value returns early and keeps the defaults that buildUi set: Oracle selected with
    // port 1521.
    String            url = ((AdminNodeFolder)dmtn.getUserObject()).getValueOnly().trim();
    if (url.length() == 0)
      return;

    try
    {
      DatabaseURLParser p = new DatabaseURLParser(url);

      // The parsed flags are copied into fields so that the OK handler and the radio listeners
      // read the same state as the controls.
      m_bOracleSelected = p.isOracle();
      m_bThinDriver = p.isThin();
      m_bSSLEnabled = p.isSSL();
      m_oracleButton.setSelected(m_bOracleSelected);
      m_sqlServerButton.setSelected(!m_bOracleSelected);
      m_serverField.setText(p.getServer());
      m_portField.setText(String.valueOf(p.getPort()));
      m_dbNameField.setText(p.getName());
      m_sslCheckBox.setSelected(m_bSSLEnabled);

      // Dynamic ports apply only to SQL Server, so for Oracle the checkbox is disabled and the
      // instance field is locked.
      if (m_bOracleSelected)
      {
        m_dynamicPortCheckBox.setEnabled(false);
        setFieldEnabled(m_portField, true);
        setFieldEnabled(m_instanceField, false);
      }
      else
      {
        m_dynamicPortCheckBox.setEnabled(true);
        // A dynamic-port URL names an instance instead of a port, so the port text is cleared and
        // the instance is shown.
        if (p.isDynamicPort())
        {
          m_dynamicPortCheckBox.setSelected(true);
          m_portField.setText("");
          m_instanceField.setText(p.getInstance());
        }
        setFieldEnabled(m_portField, !m_dynamicPortCheckBox.isSelected());
        setFieldEnabled(m_instanceField, m_dynamicPortCheckBox.isSelected());
      }
    }
    catch (SQLException ex)
    {
      // A URL that cannot be parsed resets the dialog to an Oracle thin setup with empty server,
      // port and name fields.
      m_bOracleSelected = true;
      m_bThinDriver = true;
      m_bSSLEnabled = false;
      m_oracleButton.setSelected(m_bOracleSelected);
      m_sqlServerButton.setSelected(!m_bOracleSelected);
      m_serverField.setText("");
      m_portField.setText("");
      m_dbNameField.setText("");
    }
  }

  /**
   *  Builds the user interface of this dialog.
   *
   *@param  tree  The JTree the dialog will be relative to
   *@param  dmtn  The root configuration node in the JTree
   */
  private void buildUi(JTree tree, final DefaultMutableTreeNode dmtn)
  {
    // Support closing of dialog
    addWindowListener(new WindowAdapter()
      {
        // Closing the window disposes the dialog without setting m_bDialogAccepted, so configure
        // returns false.
        public void windowClosing(WindowEvent we)
        { dispose(); }
      });

    Container cp = getContentPane();
    cp.setLayout(new BorderLayout(4, 4));

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(Box.createHorizontalGlue());

    JButton ok = new JButton(m_resourceBundle.getString("BTN_OK"));
    ok.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          String                 url;
          if (m_oracleButton.isSelected())
          {
            // For Oracle, the admin type read in buildUi chooses between an OCI URL (COMPSVR) and
            // a thin URL (any other type). The SSL flag comes from m_bSSLEnabled, not directly
            // from the checkbox.
            if ("COMPSVR".equals(m_adminType))
              url = DatabaseURLBuilder.getOracleOciURL(m_serverField.getText(), m_portField.getText(), m_dbNameField.getText(), m_bSSLEnabled);
            else
              url = DatabaseURLBuilder.getOracleThinURL(m_serverField.getText(), m_portField.getText(), m_dbNameField.getText(), m_bSSLEnabled);
          }
          else
          {
            // For SQL Server, a checked dynamic-port box uses the instance name in place of the
            // port.
            if (!m_dynamicPortCheckBox.isSelected())
            {
              url = DatabaseURLBuilder.getSqlServerURL(m_serverField.getText(), m_portField.getText(), m_dbNameField.getText(), m_bSSLEnabled);
            }
            else
            {
              url = DatabaseURLBuilder.getSqlServerDynamicPortURL(m_serverField.getText(), m_instanceField.getText(), m_dbNameField.getText(), m_bSSLEnabled);
            }
          }
          ((AdminNodeFolder)dmtn.getUserObject()).getChildAt(0).setActualValue(url);
          DefaultTreeModel dtm = (DefaultTreeModel)tree.getModel();
          // nodeChanged makes the tree redraw the node with its new value.
          dtm.nodeChanged(dmtn);
          dispose();
          // Setting the flag after dispose still works, because the modal wait in setVisible ends
          // only after this handler returns.
          m_bDialogAccepted = true;
        }
      });
    p.add(ok);

    p.add(Box.createHorizontalStrut(10));

    JButton cancel = new JButton(m_resourceBundle.getString("BTN_CANCEL"));
    p.add(cancel);
    cancel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        { dispose(); }
      });
    p.add(Box.createHorizontalStrut(10));

    p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    cp.add(p, BorderLayout.SOUTH);

    PrmSwingUtils.sizeUniformly(new JComponent[]
      {ok, cancel});

    JLabel typeLabel = new JLabel(m_resourceBundle.getString("LBL_URLCONF_TYPE"));
    JLabel serverLabel = new JLabel(m_resourceBundle.getString("LBL_URLCONF_SERVER"));
    JLabel portLabel = new JLabel(m_resourceBundle.getString("LBL_URLCONF_PORT"));
    JLabel nameLabel = new JLabel(m_resourceBundle.getString("LBL_URLCONF_NAME"));
    JLabel instanceLabel = new JLabel(m_resourceBundle.getString("LBL_URLCONF_INSTANCE"));
    JLabel sslLabel = new JLabel(m_resourceBundle.getString("LBL_URLCONF_SSL"));
    JLabel dynamicPortCheckBoxLabel = new JLabel(m_resourceBundle.getString("LBL_URLCONF_DYNAMIC_PORT"));
    
    m_oracleButton = new JRadioButton(m_resourceBundle.getString("RADIO_ORACLE"));
    m_oracleButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // The handler acts only on a real switch from SQL Server. It overwrites whatever port
          // was typed with the default 1521.
          if (!m_bOracleSelected)
          {
            m_bOracleSelected = true;
            m_dynamicPortCheckBox.setEnabled(false);
            setFieldEnabled(m_portField, true);
            m_portField.setText("1521");
            setFieldEnabled(m_instanceField, false);
          }
        }
      });

    m_sqlServerButton = new JRadioButton(m_resourceBundle.getString("RADIO_SQL_SERVER"));
    m_sqlServerButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // On a switch to SQL Server, the port becomes 1433. The port field stays editable unless
          // the dynamic-port box is checked, in which case the instance field is editable instead.
          if (m_bOracleSelected)
          {
            m_bOracleSelected = false;
            m_dynamicPortCheckBox.setEnabled(true);
            setFieldEnabled(m_portField, !m_dynamicPortCheckBox.isSelected());
            m_portField.setText("1433");
            setFieldEnabled(m_instanceField, m_dynamicPortCheckBox.isSelected());
          }
        }
      });


    m_serverField = new JTextField(30);
    m_serverField.setToolTipText(m_resourceBundle.getString("TT_DBHOST"));
    serverLabel.setLabelFor(m_serverField);

    m_portField = new JTextField(30);
    m_portField.setToolTipText(m_resourceBundle.getString("TT_DBPORT"));
    portLabel.setLabelFor(m_portField);

    m_portField.setText("1521");
    // Replacing the document drops the text set just above, which is why the port is set to 1521
    // again after the radio buttons are grouped.
    m_portField.setDocument(new LimitedStyledDocument(5, true));

    m_dbNameField = new JTextField(30);
    m_dbNameField.setToolTipText(m_resourceBundle.getString("TT_DBNAME"));
    nameLabel.setLabelFor(m_dbNameField);
    m_dbNameField.addFocusListener(new FocusAdapter()
      {
        public void focusLost(FocusEvent fe)
        {
          // The TNS lookup runs only when Oracle is selected and the system property
          // myprimavera.notns is not "true".
          if (!m_bOracleSelected || Boolean.getBoolean("myprimavera.notns"))
            return;

          // The name entered is looked up as a TNS entry. Each of host and port is copied into its
          // field only when the lookup returns a non-null value.
          TNSInfo ti = new TNSInfo(((JTextField)fe.getSource()).getText());
          String                 s = ti.getTNSHost();
          if (s != null)
            m_serverField.setText(s);
          s = ti.getTNSPort();
          if (s != null)
            m_portField.setText(s);
        }
      });

    m_instanceField = new JTextField(30);
    m_instanceField.setToolTipText(m_resourceBundle.getString("TT_DBINSTANCENAME"));
    instanceLabel.setLabelFor(m_instanceField);

    m_sslCheckBox = new JCheckBox();
    m_sslCheckBox.setToolTipText(m_resourceBundle.getString("TT_SSL"));
    m_sslCheckBox.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        { m_bSSLEnabled = m_sslCheckBox.isSelected(); }
      });
    sslLabel.setLabelFor(m_sslCheckBox);

    m_dynamicPortCheckBox = new JCheckBox();
    m_dynamicPortCheckBox.setToolTipText(m_resourceBundle.getString("TT_DYNAMIC_PORT"));
    m_dynamicPortCheckBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        m_bDynamicPortEnabled = m_dynamicPortCheckBox.isSelected();
      }
    });
    dynamicPortCheckBoxLabel.setLabelFor(m_dynamicPortCheckBox);
    
    // This second listener swaps the port and instance text, while the listener above only records
    // the checkbox state.
    m_dynamicPortCheckBox.addActionListener(new DynamicPortListener());

    // If SSL is not supported on this type of url, do not make it visible
    try
    {
      // The SSL row is hidden only when the node's URL parses and is not a thin URL. Any parse
      // failure, including an empty value, leaves the row visible.
      String                 url = ((AdminNodeFolder)dmtn.getUserObject()).getValueOnly().trim();
      DatabaseURLParser parser = new DatabaseURLParser(url);
      if (!parser.isThin())
      {
        m_sslCheckBox.setVisible(false);
        sslLabel.setVisible(false);
      }
    }
    catch (Exception e)
    {
    }

    // Now group the radio buttons into a panel
    JPanel typePanel = new JPanel();
    typeLabel.setLabelFor(typePanel);

    typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
    typePanel.add(m_oracleButton);
    typePanel.add(Box.createHorizontalStrut(10));
    typePanel.add(m_sqlServerButton);
    m_oracleButton.setSelected(true);

    ButtonGroup bg = new ButtonGroup();
    bg.add(m_oracleButton);
    bg.add(m_sqlServerButton);

    m_portField.setText("1521");

    String type;
    try
    {
      // When a security manager refuses access to the admin.type property, the type defaults to
      // "BRE". A missing property gives null, which selects the full layout.
      type = System.getProperty("admin.type");
    }
    catch (AccessControlException ace)
    {
      type = "BRE";
    }
    m_adminType = type;
    JComponent[]           labels, ctrls;
    // COMPSVR omits the database-type row, so the type cannot be switched there. labels and ctrls
    // are parallel arrays, and entry i of each forms one row.
    if ("COMPSVR".equals(type))
    {
      labels = new JComponent[]
        {nameLabel, instanceLabel, serverLabel, portLabel, dynamicPortCheckBoxLabel, sslLabel};
      ctrls = new JComponent[]
        {m_dbNameField, m_instanceField, m_serverField, m_portField, m_dynamicPortCheckBox, m_sslCheckBox};
    }
    else
    {
      labels = new JComponent[]
        {typeLabel, nameLabel, instanceLabel, serverLabel, portLabel, dynamicPortCheckBoxLabel, sslLabel};
      ctrls = new JComponent[]
        {typePanel, m_dbNameField, m_instanceField, m_serverField, m_portField, m_dynamicPortCheckBox, m_sslCheckBox};
      }

    PrmSwingUtils.sizeUniformly(labels);
    PrmSwingUtils.sizeUniformly(ctrls);

    JPanel center = new JPanel();
    center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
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

    setTitle(m_resourceBundle.getString("LBL_URLCONF_TITLE"));
    setLocationRelativeTo(tree);
    pack();
  }

  public boolean isConfigurable()
  {
    return true;
  }

  public AdminMain.ConfigurationType getSupportedConfigurationType()
  {
    // Unlike the connection testers, this configurator is offered for ALL configuration types.
    return AdminMain.ConfigurationType.ALL;
  }

  /**
   * These hold the text hidden by the dynamic-port toggle so that it can be restored when the box
   * is toggled back.
   */
  private String savedPort = null;
  private String savedInstance = null;
  
  // Member variables
  static final long serialVersionUID = -7835450547157093542L;
  JRadioButton           m_oracleButton;
  private JRadioButton   m_sqlServerButton;
  JTextField             m_dbNameField, m_instanceField, m_portField, m_serverField;
  JCheckBox              m_sslCheckBox, m_dynamicPortCheckBox;
  boolean                m_bDialogAccepted = false;
  /**
   * This records the last type that was acted on, so the radio listeners can tell a real switch
   * from a re-click of the selected button.
   */
  boolean                m_bOracleSelected = true;
  boolean                m_bThinDriver = true;
  boolean                m_bSSLEnabled = false;
  boolean                m_bDynamicPortEnabled = false;
  private String         m_adminType;
  private final ResourceBundle m_resourceBundle;
  
  /**
   * Swaps the port and instance fields whenever the dynamic-port box changes. For example, with
   * port 1500 typed, checking the box saves 1500 and blanks the port; unchecking it puts 1500
   * back.
   */
  private class DynamicPortListener implements ActionListener
  {

  /**
   * @see ActionListener#actionPerformed(ActionEvent)
   */
  public void actionPerformed(ActionEvent ae)
  {
    boolean dynamicPortSelected = m_dynamicPortCheckBox.isSelected();
    
    // Checking the box saves and clears the port, and restores the instance saved at the last
    // uncheck.
    if (dynamicPortSelected)
    {
    	savedPort = m_portField.getText();
    	m_portField.setText("");
    	m_instanceField.setText(savedInstance);
    }
    else
    {
    	// Unchecking the box falls back to 1433 when no port was saved. It then saves the instance
    	// text and clears it.
    	if (savedPort == null || savedPort.isEmpty())
    		savedPort = "1433";
    	m_portField.setText(savedPort);
    	savedInstance = m_instanceField.getText();
    	m_instanceField.setText("");
    }
    // Exactly one of the port field and the instance field is editable, following the checkbox.
    setFieldEnabled(m_portField, !dynamicPortSelected);
    setFieldEnabled(m_instanceField, dynamicPortSelected);
  
  }
  }
}
