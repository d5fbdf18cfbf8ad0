/*
 * Runs a Swing setup wizard that gathers a database kind and connection details, checks them
 * through a CfgAccessMgr, and takes a configuration name. It then writes a default configuration
 * into that database, can run a compile command, and ends the process. Four cards share one
 * CardLayout, and currentCardIndex, moved only by the Next and Back listeners, decides which card
 * shows and what each click does. Settings for the two database kinds live in two DBConfigParam
 * objects kept in a serialized file. The constructor loads them, and showWindow must run before
 * any card is used. outputDefaultCFG writes a config file from system properties without a window.
 */
package com.pelsavia.admintool;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.PasswordCodec;
import com.pelsavia.common.db.DatabaseURLBuilder;
import com.pelsavia.common.util.DynaXML;
import com.pelsavia.common.util.IOCloserUtils;
import com.pelsavia.infr.admin.CfgAccessMgr;
import com.pelsavia.infr.admin.DefaultCfg;
import com.pelsavia.infr.admin.MetaCfg;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.xml.transform.stream.StreamResult;

public class SetupInfoFrame extends JFrame
implements KeyListener
{
  private static final long serialVersionUID = -6472725148308804042L;

  /**
   * True when the Oracle settings are in use. It picks oracleConfig or sqlServerConfig in
   * getDbConfig and the URL form in buildUrl, and the constructor forces it true when admin.type
   * is COMPSVR.
   */
  boolean oracle;
  private DBConfigParam oracleConfig;
  private DBConfigParam sqlServerConfig;

  private DBTypeCard typeCard;
  private DBInformationCard infoCard;
  private DBConfigurationCard configCard;
  private AdvancedCard advancedCard;

  /**
   * Location of the serialized settings, assigned by loadConfig during construction.
   */
  private File configFile = null;

  private final JButton backButton;
  private final JButton cancelButton;
  private final JButton nextButton;
  
  private JPanel cardPanel = new JPanel();
  /**
   * Card names in navigation order, indexed by currentCardIndex; each must match the constraint
   * used when buildLayout adds the card, or CardLayout.show displays nothing new.
   */
  private final List<String> cardNames;
  
  /**
   * Configurations listed by getAvailableLocalConfigs on the DB Info step. They are handed to the
   * config card both to populate it and to process its settings, and keep their previous value,
   * null at first, when that call throws SQLException.
   */
  private Map<String, String> localConfigs;
  
  private final ResourceBundle bundle;
  /**
   * A null property falls back to BRE in the constructor; COMPSVR skips the type card, forces
   * Oracle and selects the OCI URL form.
   */
  private String adminType = System.getProperty("admin.type");
  private final String appTitle;
  private final String compileCommand;
  private String logDir;
  private final String workingDir;
  private boolean verbose;
  private boolean showPrecompile;
  
  /**
   * 0 normally, 1 when the type card is skipped; Back disables itself on reaching this index.
   */
  private int firstCardIndex;
  private int currentCardIndex;
  /**
   * Bits set from showWindow options: 1 multi-box settings, 2 coalesce settings, 0x40 integration
   * server; passed to DefaultCfg in writeDefaultConfig. Example: multi-box plus integration server
   * gives 0x41.
   */
  private int featureFlags;
  /**
   * Taken from the config card, or from the DEFAULT_CFG bundle string when that card is skipped;
   * XML-escaped when placed in the bootstrap document.
   */
  private String configName;
  
  SetupInfoFrame(ResourceBundle bundle, String strAppTitle, 
                 String strWorkingDir, String strCompileCommand)
  {
    super(strAppTitle);
    // Example: with no admin.type property this becomes BRE, firstCardIndex is 0 and the wizard
    // opens on the type card; with COMPSVR it opens on DB Info with Oracle preselected.
    if (adminType == null)
      adminType = "BRE";
    if ("COMPSVR".equals(adminType))
    {
      oracle = true;
      firstCardIndex = 1;
    }
    else
      firstCardIndex = 0;
 
    cardNames = new ArrayList<String>();

    this.bundle = bundle;
    appTitle = strAppTitle;
    workingDir = strWorkingDir;
    compileCommand = strCompileCommand;
    
    backButton = new JButton(this.bundle.getString("BTN_BACK"));
    nextButton = new JButton(this.bundle.getString("BTN_NEXT"));
    cancelButton = new JButton(this.bundle.getString("BTN_CANCEL"));
    
    // Order matters: the listeners test indexes 0 (type), 1 (info), 2 (config) and 3 (advanced)
    // against this list.
    cardNames.add("DB Typed");
    cardNames.add("DB Info");
    cardNames.add("Config");
    cardNames.add("Advanced");
    currentCardIndex = firstCardIndex;
  
    // Runs before any card exists, so neither DBConfigParam is null by the time the info card is
    // filled.
    loadConfig();
  }
  
  private DBConfigParam getDbConfig(boolean bIsOracle)
  {
    return bIsOracle ? oracleConfig : sqlServerConfig;
  }
  
  /**
   * Hands the active DBConfigParam to infoCard.populateParams, and when bIsSave is true rewrites
   * the whole settings file with both database kinds. Write errors are caught and not reported,
   * and the wizard goes on either way.
   */
  private void saveConfig(boolean bIsSave)
  {
    if (configFile == null)
    {
      return;
    }
    
    DBConfigParam dbParam = getDbConfig(oracle);
    infoCard.populateParams(dbParam);
    if (!bIsSave)
      return;
    
    ObjectOutputStream output = null;
    try
    {
      
      // The directory is created if missing so the FileOutputStream can open the file.
      File parent = configFile.getParentFile();
      if (!parent.exists())
        parent.mkdirs();

      output = new ObjectOutputStream(new FileOutputStream(configFile));
      // Oracle first, then SQL Server: loadConfig reads the objects back in this same order, so
      // swapping either side would load each kind's settings into the other.
      output.writeObject(oracleConfig);
      output.writeObject(sqlServerConfig);
    }
    catch (Exception ex)
    {
      // ignored
    }
    finally
    {
      try
      {
        if (output != null)
          output.close();
      }
      catch (Exception ex){}
    }
  }
  /**
   * A missing or unreadable file, or a read that fails part way, leaves the unread objects null,
   * and the finally block replaces each null with a fresh default for its kind. Example: if the
   * first object reads but the second fails, only sqlServerConfig becomes new
   * DBConfigParam(false).
   */
  private void loadConfig()
  {
    ObjectInputStream input = null;
    try
    {
      if (configFile == null)
      {
        configFile = new File(System.getProperty("user.home"), ".primavera/dbcfg");
      }
      input = new ObjectInputStream(new FileInputStream(configFile));
      oracleConfig = (DBConfigParam)input.readObject();
      sqlServerConfig = (DBConfigParam)input.readObject();
    }
    catch (Exception ex)
    {
      // missing or unreadable settings: defaults are created below
    }
    finally
    {
      if (sqlServerConfig == null)
        sqlServerConfig = new DBConfigParam(false);
      if (oracleConfig == null)
        oracleConfig = new DBConfigParam(true);
      try
      {
        if (input != null)
          input.close();
      }
      catch (Exception ex){}
    }
  }
  
  /**
   * Stores display options, builds the cards and shows the frame; it must run before the listeners
   * or writeDefaultConfig, since they use the cards created here. For COMPSVR the info card is
   * filled with the Oracle settings here, because the type card's Next step that would normally do
   * it is skipped.
   */
  void showWindow(boolean bHideMessageMode, boolean bShowMultiBoxSettings, 
                  boolean bShowCoalesceSettings, boolean bUseODBC,
                  boolean bShowPrecompile, boolean bShowIntegrationServer,
                  String strLogDir)
  {
    // verbose controls stack traces and console output on errors and is passed on to the config
    // card and BSHelper.
    verbose = !bHideMessageMode;
    showPrecompile = bShowPrecompile;
    logDir = strLogDir;
    if (bShowMultiBoxSettings)
      featureFlags |= 1;
    if (bShowCoalesceSettings)
      featureFlags |= 2;
    if (bShowIntegrationServer)
      featureFlags |= 0x40;
    buildLayout();
    setVisible(true);
    if ("COMPSVR".equals(adminType))
      initDBPrefPanel(true);
  }
  
  /**
   * Builds the cards in cardNames order, the right-aligned Back/Next/Cancel row, and the close and
   * key handlers, then shows the card at currentCardIndex. Back starts disabled because the wizard
   * opens on its first card, and Next is the default button so Enter advances.
   */
  private void buildLayout()
  {
    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());
    
    cardPanel = new JPanel();
    cardPanel.setLayout(new CardLayout());
    cardPanel.setPreferredSize(new Dimension(540, 365));
    cardPanel.setMinimumSize(new Dimension(540, 365));
    
    typeCard = new DBTypeCard(bundle, showPrecompile);
    cardPanel.add(typeCard, "DB Typed");
    
    infoCard = new DBInformationCard(bundle, appTitle, adminType);    
    cardPanel.add(infoCard, "DB Info");
    
    configCard = new DBConfigurationCard(bundle, this, appTitle, verbose);
    cardPanel.add(configCard, "Config");
    
    advancedCard = new AdvancedCard(bundle);
    cardPanel.add(advancedCard, "Advanced");
    
    cp.add(cardPanel, BorderLayout.CENTER);
    
    JPanel controlsPanel = new JPanel();
    controlsPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
    ((FlowLayout)controlsPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
    
    backButton.addActionListener(new BackActionListener());
    backButton.setEnabled(false);
    controlsPanel.add(backButton);
    
    nextButton.addActionListener(new NextActionListener());
    controlsPanel.add(nextButton);
    getRootPane().setDefaultButton(nextButton);
    
    cancelButton.addActionListener(new CancelActionListener());
    controlsPanel.add(cancelButton);
    
    cp.add(controlsPanel, BorderLayout.SOUTH);
    
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent we)
      {
        // Closing the window ends the JVM with status -1 at once, while Cancel and Escape ask
        // first.
        exit(-1);
      }
    });
    
    addKeyListener(this);
    
    CardLayout cl = (CardLayout)(cardPanel.getLayout());
    cl.show(cardPanel, cardNames.get(currentCardIndex));
    // pack sizes the frame to the 540x365 card panel plus the button row, and 40 pixels of height
    // are then added to that packed size.
    pack();
    Dimension d = getSize();
    d.height += 40;
    setSize(d);
    centerWindow(this); 
  }
    
  void exit(int iValue)
  {
    dispose();
    System.exit(iValue);
  }
  
  /**
   * Puts the window's top-left corner where the window sits in the middle of the default screen's
   * bounds. Example: a 1920x1080 screen and a 560x440 window give location (680, 320).
   */
  private void centerWindow(Container win) 
  {
    GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().
      getDefaultScreenDevice();
    Rectangle bounds = gd.getDefaultConfiguration().getBounds();
    
    Dimension winDim = win.getSize();
    Point loc = new Point((bounds.width - winDim.width)/2,
      (bounds.height - winDim.height)/2);
    win.setLocation(loc);
  }

  /**
   * Switches the active database kind and passes its stored params to the info card; called with
   * the type card's choice when leaving card 0.
   */
  public void initDBPrefPanel(boolean oracle)
  {
    this.oracle = oracle;
    DBConfigParam dbParam = getDbConfig(this.oracle);
    infoCard.fillInParams(this.oracle, dbParam);
  }
  
  /**
   * Chooses among four URL forms: Oracle OCI for COMPSVR, Oracle thin otherwise, and for SQL
   * Server a host/port URL unless dynamicPort is set, in which case the instance name takes the
   * port's place.
   */
  private String buildUrl(DBConfigParam dbParam)
  {
    if (oracle)
    {
      if ("COMPSVR".equals(adminType))
        return DatabaseURLBuilder.getOracleOciURL(dbParam.host, dbParam.port, 
                  dbParam.databaseName, dbParam.ssl);
      else
        return DatabaseURLBuilder.getOracleThinURL(dbParam.host, dbParam.port, 
                  dbParam.databaseName, dbParam.ssl);
    }
    else
    {
      if (!dbParam.dynamicPort)
        return DatabaseURLBuilder.getSqlServerURL(dbParam.host, dbParam.port, 
                  dbParam.databaseName, dbParam.ssl);
      else
        return DatabaseURLBuilder.getSqlServerDynamicPortURL(dbParam.host, 
                  dbParam.instanceName, dbParam.databaseName, dbParam.ssl);
    }
  }

  public boolean isPrecompileSelected()
  {
    return typeCard.isPrecompileSelected();
  }
  
  /**
   * Each output line ends at the first space at or after index 75, so every line but the last has
   * at least 75 characters, and a tail with no such space is kept whole. Example: a 100-character
   * message whose first space from 75 on is at 78 gives 78 characters, a newline, then the
   * remaining 21.
   */
  private String wrapMessage(String strMsg)
  {
    if (strMsg.length() <= 80)
      return strMsg;
    
    StringBuilder sb = new StringBuilder(strMsg.length());
    do
    {
      int iSp = strMsg.indexOf(' ', 75);
      if (iSp == -1)
      {
        sb.append(strMsg);
        return sb.toString();
      }
      sb.append(strMsg.substring(0, iSp));
      strMsg = strMsg.substring(iSp + 1);
      // No newline after a trailing space, so the text never ends on an empty line.
      if (strMsg.length() > 0)
        sb.append("\n");
    }
    while (strMsg.length() > 80);
    sb.append(strMsg);
    return sb.toString();
  }
    
  /**
   * Fills the bootstrap.xsl template from this package's resources with the active connection
   * parameters and returns the transformed text. A null logDir falls back to the user's home
   * directory, and any failure is wrapped in a PhoenixException.
   */
  String buildBootstrapXml()
  throws PhoenixException
  {
    String strLogDir = logDir;
    if (strLogDir == null)
      strLogDir = System.getProperty("user.home");
    try
    {
      DBConfigParam dbParam = getDbConfig(oracle);
      DynaXML d = DynaXML.getDynaXML(getClass().
        getResource("/com/pelsavia/admintool/blob/bootstrap.xsl"));
  
      d.setParameter("url", buildUrl(dbParam));
      d.setParameter("username", dbParam.userName);
      // The password char array becomes a String and is encoded with PasswordCodec before entering
      // the document.
      d.setParameter("password", PasswordCodec.encode(new String(dbParam.password)));
      d.setParameter("groupid", dbParam.groupId);
      d.setParameter("version", DefaultCfg.getVersion());
      d.setParameter("name", StringUtil.escapeXml(configName));
      d.setParameter("logdir", strLogDir);

      StringWriter sw = new StringWriter();
      d.build(new StreamResult(sw));    
      return sw.toString();
    }
    catch (Exception e)
    {
      throw new PhoenixException("Unable to generate bootstrap file", e);
    }
  }
  
  /**
   * Forwards progress to the advanced card.
   */
  void updateProgress(int iValue)
  {
    advancedCard.setProgressValue(iValue);
  }
  
  /**
   * A false bSuccess exits with status -1 at once. Otherwise it builds a DefaultCfg from the
   * active connection and, through CfgAccessMgr, writes it both as the factory default and under
   * configName when that configuration is absent. A database error shows a dialog and re-enables
   * the buttons so the user can go back and retry. On success the optional compile runs and the
   * process exits.
   */
  void writeDefaultConfig(boolean bSuccess)
  {
    if (!bSuccess)
    {
      exit(-1);
    }
    
    DBConfigParam dbParam = getDbConfig(oracle);
    infoCard.populateParams(dbParam);
    String strName = dbParam.databaseName;
    // The stored description is the database name followed by the localized DB_DESC text.
    String strDBDesc = strName + " " + bundle.getString("DB_DESC");
    
    DefaultCfg dc = new DefaultCfg(buildUrl(dbParam), dbParam.userName, new String(dbParam.password), 
      dbParam.groupId, strName, strDBDesc, featureFlags);
    
    String strDefaultConfig = "";
    try
    {
      strDefaultConfig = dc.toXMLString();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(this, (bundle.getString("ERR_FILE_NOT_FOUND2") + " " + ex.getMessage()), appTitle, JOptionPane.ERROR_MESSAGE);
      exit(-1);
    }
    
    String strVersion = DefaultCfg.getVersion();
    
    CfgAccessMgr access = null;
    try
    {
      String url = buildUrl(dbParam);
      MetaCfg mcfg = new MetaCfg(url, dbParam.userName, new String(dbParam.password), 
        dbParam.groupId, configName, logDir);
      access = new CfgAccessMgr(mcfg);
      if (!access.doesConfigExist(configName))
      {
        access.writeFactoryDefaultConfig(strDefaultConfig, strVersion);            
        access.writeConfig(configName, strDefaultConfig, strVersion);
      }
      else
      {        
        // Update the factory default config if it is not a 7.0 one
        if (!"7.0".equals(access.getFactoryConfigVersion()))
        {
          // Import the new config and mark it as the factory default
          access.writeFactoryDefaultConfig(strDefaultConfig, strVersion);
        }
      }
    }
    catch (Exception e)
    {
      // The finally block still releases the access manager on this early return.
      if (verbose)
        e.printStackTrace();
      JOptionPane.showMessageDialog(this, bundle.getString("ERR_ERROR") + 
        e.getMessage(), appTitle, JOptionPane.ERROR_MESSAGE);
      
      // re-enable the navigation buttons
      backButton.setEnabled(true);
      nextButton.setEnabled(true);
      cancelButton.setEnabled(true);
      return;
    }
    finally
    {
      if (access != null)
        access.release();
    }
    // The command is split on runs of whitespace, with no quoting, and runs in workingDir, or in
    // this process's directory when that is null, sharing this process's console. Example: "ant -q
    // build" runs ant with arguments -q and build. A non-zero exit code becomes an IOException, so
    // it takes the same error path as a failed launch.
    if (isPrecompileSelected() && compileCommand != null)
    {
      try
      {
        int iExit = new ProcessBuilder(compileCommand.trim().split("\\s+")).inheritIO()
          .directory(workingDir == null ? null : new File(workingDir)).start().waitFor();
        if (iExit != 0)
          throw new IOException(compileCommand + ": " + iExit);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, bundle.getString("ERR_ERROR") + 
          e.getMessage(), appTitle, JOptionPane.ERROR_MESSAGE);
        exit(-1);
        return;
      }
    }
    JOptionPane.showMessageDialog(this, bundle.getString("MSG_SUCCESS"), 
      appTitle, JOptionPane.INFORMATION_MESSAGE);
    exit(0);
  }

  /**
   * Exits with status -1 only on Yes; No or closing the dialog leaves the wizard where it was.
   */
  private void confirmAbort() 
  {
    if (JOptionPane.showConfirmDialog(this, bundle.getString("MSG_CONFIRM_ABORT"), 
        appTitle, JOptionPane.YES_NO_OPTION, 
        JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
      exit(-1);
  }
  
  /**
   * Escape offers the same abort confirmation as Cancel.
   */
  @Override
  public void keyPressed(KeyEvent ke) 
  {
    if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
      confirmAbort();
  }

  @Override
  public void keyReleased(KeyEvent ke)
  {
    // no-op
  }
  
  @Override
  public void keyTyped(KeyEvent ke)
  {
    // no-op
  }

  /**
   * Builds a JDBC URL from db.* system properties and writes DefaultCfg.toBREString to the
   * db.config.file path, replacing any existing content. db.type, db.config.file, db.name and
   * db.host are required. The user name defaults to pubuser, the password to empty and the group
   * id to 1.
   */
  public static void outputDefaultCFG() throws Exception
  {
    String sDriver   = System.getProperty("db.type");
    String sHost     = System.getProperty("db.host");
    String sDBPort = System.getProperty("db.port");
    String sDBName      = System.getProperty("db.name");
    String sDBInstance  = System.getProperty("db.instance");
    String sUserName = System.getProperty("db.user.name");
    String sPassword = System.getProperty("db.user.password");
    String sGroupId  = System.getProperty("db.groupid");
    String sCfgFile  = System.getProperty("db.config.file");

    if (sDriver == null)
    {
      throw new Exception("Please specify the database type in System property 'db.type'.");
    }
    if (sCfgFile == null)
    {
      throw new Exception("Please specify the configuration file in System property 'db.config.file'.");
    }
    if (sDBName == null)
    {
      throw new Exception("Please specify the database instance name in System property 'db.name'.");
    }
    if (sUserName == null)
    {
      sUserName = "pubuser";
    }
    if (sPassword == null)
    {
      sPassword = "";
    }
    if (sGroupId == null)
    {
      sGroupId = "1";
    }
    
    Integer cfgFlag = Integer.getInteger("cfg.flag");
    String sDBUrl = null;
    
    //
    // Calculate The URL according to db.type
    //
    if ("Oracle".equalsIgnoreCase(sDriver))
    {
      // For Oracle
      if (sHost == null)
      {
        throw new Exception("Please specify the database host name or IP address in System property 'db.host'.");
      }
      else
      {
        sDriver = AdminMain.ORACLE_DRIVER;
        // A missing or blank Oracle port becomes 1521.
        if (sDBPort == null || sDBPort.trim().length() <= 0)
        {
          sDBPort = "1521";
        }
        sDBUrl = DatabaseURLBuilder.getOracleThinURL(sHost, sDBPort, sDBName, false);    
      }
    }
    else
    {
      // For SQL Server
      if (sHost == null)
      {
        throw new Exception("Please specify the database host name or IP address in System property 'db.host'.");
      }
      else
      {
        sDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        
        // A port wins over an instance name, so the instance is used only when the port is missing
        // or empty; with neither, the port defaults to 1433. Example: port 1500 with instance X
        // gives a port URL on 1500.
        if ((sDBPort == null || "".equals(sDBPort)) && sDBInstance != null && !"".equals(sDBInstance))
        {
          // use SQL Server instance
          sDBUrl = DatabaseURLBuilder.getSqlServerDynamicPortURL(sHost, sDBInstance, sDBName, false);
        }
      
        else if (sDBPort != null && !"".equals(sDBPort))        
        {
          sDBUrl = DatabaseURLBuilder.getSqlServerURL(sHost, sDBPort, sDBName, false);
        }
        else
        {
          // Default port number
          sDBUrl = DatabaseURLBuilder.getSqlServerURL(sHost, "1433", sDBName, false);
        }
      }
    }
    
    // Integer.getInteger yields null for an absent or non-numeric cfg.flag, so the flag then
    // defaults to 64, the same bit showWindow sets for the integration server option.
    int iCfgFlag = 0;
    if (cfgFlag == null)
    {
      iCfgFlag = 64;
    }
    else
    {
      iCfgFlag = cfgFlag.intValue();
    }
    
    File cfgFile = new File(sCfgFile);
    File parentFile = cfgFile.getParentFile();
    // Missing parent directories are created; a bare file name has no parent and needs none.
    if (!cfgFile.exists() && parentFile != null && !parentFile.exists())
    {
      parentFile.mkdirs();
    }
    
    FileWriter fw = null;
    try
    {
      fw = new FileWriter(cfgFile);
      
      DefaultCfg dc = new DefaultCfg(sDBUrl, sUserName, sPassword, sGroupId, sDBName, sDBName + " Database", iCfgFlag);
      fw.write(dc.toBREString());
    }
    finally
    {
      // Closes the writer even when toBREString or write throws.
      IOCloserUtils.close(fw);
    }

  }
  

  /**
   * Steps back one card. Landing on the first card disables Back, and landing on DB Info hands the
   * current params to infoCard.populateParams without writing the settings file.
   */
  class BackActionListener
  implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent ae)
    {
      currentCardIndex--;
      
      if (currentCardIndex == firstCardIndex)
        backButton.setEnabled(false);
      else if (currentCardIndex == 1) // DB Info card
        saveConfig(false);
      
      CardLayout cl = (CardLayout)(cardPanel.getLayout());
      cl.show(cardPanel, cardNames.get(currentCardIndex));
    }
  }  
  
  class CancelActionListener
  implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent ae)
    {
      confirmAbort();
    } 
  }  

  /**
   * On the type card, Next loads the chosen database kind into the info card. On DB Info it saves,
   * validates, opens a CfgAccessMgr to list local configurations, and either moves on to the
   * config card or, when populateConfigs returns false, skips it and starts setup under the
   * default name. On the config card it applies the choice and starts setup. Setup runs BSHelper
   * on a new thread with every button disabled; the other steps move one card forward and enable
   * Back.
   */
  class NextActionListener
  implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent ae)
    {
      if (currentCardIndex == 0) // DB Type card
      {
        initDBPrefPanel(typeCard.isOracleSelected());
      }
      else if (currentCardIndex == 2) // DB config card
      {
        // A false result keeps the user on the config card without starting setup.
        if (!configCard.processSettings(localConfigs))
          return;
        configName = configCard.getConfigurationName();
        
        // begin db setup
        currentCardIndex++;
        CardLayout cl = (CardLayout)(cardPanel.getLayout());
        cl.show(cardPanel, cardNames.get(currentCardIndex));      
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        cancelButton.setEnabled(false);
        // Running the helper on its own thread keeps the event thread free while it works.
        Thread t = new Thread(new BSHelper(SetupInfoFrame.this, bundle, verbose));
        t.start();
        return;
      }
      else
      {
        // The settings file is written before validation, so entered values persist even when
        // validation fails or the connection is refused.
        saveConfig(true);
        if (!infoCard.validateSettings())
          return;
        
        CfgAccessMgr cam = null;
        try
        {
          DBConfigParam dbParam = getDbConfig(oracle);
          infoCard.populateParams(dbParam);
          String url = buildUrl(dbParam);
          MetaCfg mcfg = new MetaCfg(url, dbParam.userName, 
            new String(dbParam.password), dbParam.groupId, configCard.getConfigurationName(), 
            logDir);
          cam = new CfgAccessMgr(mcfg);
          
          try
          {
            // A SQLException here is not fatal: localConfigs keeps its earlier value, null on the
            // first pass, and populateConfigs decides from that.
            localConfigs = cam.getAvailableLocalConfigs();
          }
          catch (SQLException sqle)
          {
            // ignored
          }
          if (!configCard.populateConfigs(localConfigs))
          {
            // go straight to db setup
            configName = bundle.getString("DEFAULT_CFG");        
            // From index 1 this lands on 3, the advanced card, passing over the config card.
            currentCardIndex += 2;
            CardLayout cl = (CardLayout)(cardPanel.getLayout());
            cl.show(cardPanel, cardNames.get(currentCardIndex));      
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
            cancelButton.setEnabled(false);
            Thread t = new Thread(new BSHelper(SetupInfoFrame.this, bundle, verbose));
            t.start();
            return;
          }
          else
          {
            configName = configCard.getConfigurationName();
          }
        }
        catch (Exception e)
        {
          // A null message falls back to the exception class name. Messages containing ERR=12505
          // or ORA-01017 are replaced by localized text, and the matching info-card field gets
          // focus; any other text is only wrapped to about 80 columns.
          String strMsg = e.getMessage();
          if (strMsg == null)
          {
            if (verbose)
              e.printStackTrace();
            strMsg = e.getClass().getName();
          }
          else
          {
            if (strMsg.indexOf("ERR=12505") != -1)
            {
              strMsg = bundle.getString("ERR_BAD_DB_NAME");
              infoCard.focusOnName();
            }
            else if (strMsg.indexOf("ORA-01017") != -1)
            {
              strMsg = bundle.getString("ERR_BAD_USERNAME_PASSWORD");
              infoCard.focusOnUser();
            }
            if (verbose)
              System.out.println(strMsg);
            strMsg = wrapMessage(strMsg);
          }
          JOptionPane.showMessageDialog(SetupInfoFrame.this, bundle.getString("ERR_ERROR") + 
            strMsg + bundle.getString("ERR_VERIFY_INFO"), 
            appTitle, JOptionPane.ERROR_MESSAGE);
          return;
        }
        finally
        {
          // Released on every path, including the early returns above.
          if (cam != null)
            cam.release();
        }
      }
      // Reached after the type card, or after DB Info when configurations were offered.
      currentCardIndex++;
      backButton.setEnabled(true);
      CardLayout cl = (CardLayout)(cardPanel.getLayout());
      cl.show(cardPanel, cardNames.get(currentCardIndex));
    } 
  }
  
}
