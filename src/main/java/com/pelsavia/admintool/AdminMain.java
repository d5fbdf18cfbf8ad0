/*
 * Swing administration panel that shows stored configurations in a tree tab, a table tab and a
 * change-log tab. Each configuration's content is fetched from the BRE administrator only when its
 * node is expanded, acted on, or the table tab is opened. buildUI must run first: it creates the
 * tree, the table model and the log area, then loadConfigTree adds a factory-defaults node and one
 * placeholder per stored configuration name under the custom node. Popup-menu actions record the
 * clicked node in selectedNode, run one operation and clear it again. Edits mark the owning
 * ConfigInfo dirty through configInfoByFolder, and saveChanges deletes the configurations queued
 * in deletedConfigs and writes back every dirty one in loadedConfigs.
 */
package com.pelsavia.admintool;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.PasswordCipher;
import com.pelsavia.infr.admin.BREAdministratorFactory;
import com.pelsavia.infr.admin.common.AdminNode;
import com.pelsavia.infr.admin.common.AdminNodeFolder;
import com.pelsavia.infr.admin.common.AdminNodeLeaf;
import com.pelsavia.infr.admin.common.AdminNodeNewLeaf;
import com.pelsavia.infr.admin.common.AdminNodeSlug;
import com.pelsavia.infr.admin.common.NodeHierarchyFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Administration panel for the stored configurations. It shows them as a tree
 * and as a table and keeps a log of the changes made.
 */
public class AdminMain implements Administratable
{

    /**
     * Static, so one flag is shared by every instance; the tree's cancelEditing override sets it
     * to true and setEditCanceled lets other code reset it.
     */
    private static boolean editCanceled = false;

    /**
     * Maps a node path, in the form built by getNodePath from the actual values along the tree
     * path, to the configurator class offered for that node in the popup menu. A fresh instance is
     * created reflectively on each use, so every registered class needs a public constructor
     * matching constructorArgTypes.
     */
    private static Map<String, Class<? extends CustomConfigurator>> configuratorClasses = new HashMap<String, Class<? extends CustomConfigurator>>();

    /**
     * Parameter types passed to getConstructor in showPopupMenu and configureNode; a configurator
     * without a public (Administratable, ResourceBundle) constructor raises NoSuchMethodException,
     * which both callers route to handleException.
     */
    private static final Class<?>[] constructorArgTypes = {Administratable.class, ResourceBundle.class};

    public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";

    private boolean standalone = false;

    /**
     * Receives the folders queued by buildTreeNode and publishes them on commitPendingNodes; it is
     * created in buildUI before loadConfigTree, so nothing that builds nodes may run earlier.
     */
    AdminTableModel tableModel;

    /**
     * factoryDefaultsNode holds the read-only factory configuration and customNode is the parent
     * of one node per stored configuration; loadConfigTree sets both, and they stay null until
     * then.
     */
    DefaultMutableTreeNode factoryDefaultsNode, customNode;

    JCheckBox showTreeTipsCheckBox;

    JTree configTree;

    /**
     * ConfigInfo of each editable configuration in the tree; saveChanges writes the dirty ones and
     * promptConfigName rejects new names already used here.
     */
    List<ConfigInfo> loadedConfigs = new ArrayList<ConfigInfo>();

    private final AdminUpdate adminUpdate;

    /**
     * Replaced by loadConfiguration once the factory content is fetched; showPopupMenu compares it
     * by identity to keep edit actions off factory nodes.
     */
    private ConfigInfo factoryDefaultsInfo;

    /**
     * copiedNode is the source for Paste and is forgotten when deleted; selectedNode is the node
     * the popup menu was opened on, and the menu listeners set it back to null after acting.
     */
    private DefaultMutableTreeNode copiedNode, selectedNode, rootNode;

    /**
     * Owner for all dialogs, taken from adminUpdate at construction; showHelp picks a different
     * HelpDialog constructor when it is null.
     */
    private final Frame dialogParent;

    /**
     * One Save button per tab; every method that enables or disables one does the same to the
     * other, so both reflect the dirty flag.
     */
    private final JButton treeHelpButton, tableHelpButton, logHelpButton,
        treeSaveButton, tableSaveButton;

    private final JCheckBox showTableTipsCheckBox;

    private JPanel treePanel;

    private final JTabbedPane tabbedPane = new JTabbedPane();

    private JTable table;

    private JTextArea logArea;

    /**
     * Configurations to remove from the store at the next save, including the old entries of
     * renamed configurations; saveChanges clears it whether or not the delete call succeeds.
     */
    private final List<ConfigInfo> deletedConfigs = new ArrayList<ConfigInfo>();

    /**
     * Keyed by the root AdminNodeFolder of each configuration, a placeholder slug before loading
     * and the fetched folder after; findConfigInfo resolves any node through its root parent, so
     * the entry must be swapped whenever a root folder object is replaced.
     */
    private final Map<AdminNodeFolder, ConfigInfo> configInfoByFolder = new HashMap<AdminNodeFolder, ConfigInfo>();

    /**
     * guiBundle supplies labels and messages; treeBundle supplies node descriptions and the NAME_
     * display overrides applied by buildTreeNode.
     */
    private final ResourceBundle guiBundle, treeBundle;

    /**
     * Read once from guiBundle in the constructor, where a missing key throws
     * MissingResourceException before the panel exists.
     */
    private final String lineSeparator, appTitle, clearLabel, configureLabel,
        copyClipLabel, copyLabel, deleteLabel, duplicateLabel, pasteLabel,
        renameLabel, revertLabel, testConnectionLabel, updateLabel,
        outOfDateMessage, clearSessionsLabel, resetLoginLabel;

    /**
     * Taken from the admin.type system property and BRE when unset; an unknown name makes valueOf
     * throw IllegalArgumentException while the instance is being created. It filters configurators
     * and the session menu items.
     */
    private final ConfigurationType configurationType = ConfigurationType
        .valueOf(System.getProperty("admin.type", ConfigurationType.BRE.name()));

    /**
     * True while unsaved changes exist; set by every editing operation and cleared by a fully
     * successful save, and confirmExit asks to save while it is set.
     */
    private boolean dirty;

    /**
     * When false, buildTreeNode leaves out every folder whose hidden attribute is y, in any case,
     * together with its subtree.
     */
    private final boolean showHidden;

    /**
     * Lookups are exact map gets on the getNodePath result, so each registered path must match the
     * tree's actual values character for character; registering the same path twice keeps only the
     * later class.
     */
    static
    {
        configuratorClasses.put("/MyPrimavera/Database/Instance/URL",
                                URLConfigurator.class);
        configuratorClasses
            .put("/MyPrimavera/Database/Instance/MethodologyManagement/URL",
                 URLConfigurator.class);
        configuratorClasses
            .put("/MyPrimavera/Database/Instance/MethodologyManagement",
                 MethodologyManagementConfigurator.class);
        configuratorClasses.put("/MyPrimavera/Database/Instance/ConnectionPool",
                                NullConfigurator.class);
        configuratorClasses
            .put("/MyPrimavera/Database/Instance/MethodologyManagement/ConnectionPool",
                 NullConfigurator.class);
        configuratorClasses.put("/MyPrimavera/Application/JavaPluginVersionID_IE",
                                IEPluginVersionConfigurator.class);
        configuratorClasses
            .put("/MyPrimavera/Database/Instance/ContentRepository/JackRabbit",
                 ContentRepositoryConfigurator.class);
        configuratorClasses
            .put("/MyPrimavera/Database/Instance/ContentRepository/JackRabbit/URL",
                 CRURLConfigurator.class);
        configuratorClasses.put("/MyPrimavera/Database/Instance/WorkflowRepository",
                                WorkflowConfigurator.class);
        configuratorClasses.put("/MyPrimavera/Database/Instance/WorkflowRepository/URL",
                                URLConfigurator.class);
        configuratorClasses.put("/MyPrimavera/Database/Instance/Eventing",
                                EventConfigurator.class);
        configuratorClasses.put("/MyPrimavera/Database/Instance/Eventing/EventingConfig",
                                EventConfigConfigurator.class);
        configuratorClasses.put("/MyPrimavera/Database/Instance/TimesheetURL",
                                TimesheetURLConfigurator.class);
        configuratorClasses.put("/MyPrimavera/DirectoryServices",
                                DirectoryServicesConfigurator.class);
        configuratorClasses.put("/MyPrimavera/Application/CMEncryptionKey",
                                EncryptionKeyGenerator.class);
        configuratorClasses.put("/MyPrimavera/Services/ConfigurationManagement",
                                ConfigurationManagementConfigurator.class);
    }

    /**
     * Creates a new instance
     */
    public AdminMain(ResourceBundle guiBundle, ResourceBundle adminTreeBundle,
                     AdminUpdate adminUpdate)
    {
        this.guiBundle = guiBundle;
        this.treeBundle = adminTreeBundle;
        this.outOfDateMessage = guiBundle.getString("MSG_OUT_OF_DATE_CONFIG");
        this.appTitle = guiBundle.getString("APP_TITLE2");
        String strSubmitText = guiBundle.getString("BTN_SUBMIT_BTN_TEXT");
        this.treeSaveButton = new JButton(strSubmitText);
        this.tableSaveButton = new JButton(strSubmitText);
        String strShowTips = guiBundle.getString("CHK_TOOLTIPS_BTN_TEXT");
        this.showTreeTipsCheckBox = new JCheckBox(strShowTips);
        this.showTableTipsCheckBox = new JCheckBox(strShowTips);
        String strHelpText = guiBundle.getString("BTN_HELP");
        this.treeHelpButton = new JButton(strHelpText);
        this.tableHelpButton = new JButton(strHelpText);
        this.logHelpButton = new JButton(strHelpText);
        this.clearLabel = guiBundle.getString("BTN_CLEAR_BTN_TEXT");
        this.revertLabel = guiBundle.getString("MENU_REVERT");
        this.configureLabel = guiBundle.getString("MENU_CONFIGURE");
        this.renameLabel = guiBundle.getString("MENU_RENAME");
        this.duplicateLabel = guiBundle.getString("MENU_DUPLICATE");
        this.updateLabel = guiBundle.getString("MENU_UPDATE");
        this.copyLabel = guiBundle.getString("MENU_COPY");
        this.pasteLabel = guiBundle.getString("MENU_PASTE");
        this.deleteLabel = guiBundle.getString("MENU_DELETE");
        this.copyClipLabel = guiBundle.getString("MENU_COPYCLIP");
        this.testConnectionLabel = guiBundle.getString("MENU_TESTCONNECTION");
        clearSessionsLabel = guiBundle.getString("MENU_CLEAR_ALL_SESSIONS");
        resetLoginLabel = guiBundle.getString("MENU_RESET_LOGIN_FAILURES");
        // adminUpdate supplies the dialog owner and the hidden-node setting now, and is used later
        // for status text and the application check in showPopupMenu.
        this.adminUpdate = adminUpdate;
        this.dialogParent = adminUpdate.getDialogParent();
        this.showHidden = adminUpdate.showHidden();

        // get the line separator for this platform
        StringWriter sw = new StringWriter();
        // println on a PrintWriter writes the platform line separator, which appendLog adds after
        // every log entry.
        PrintWriter pw = new PrintWriter(sw);
        pw.println();
        pw.flush();
        pw.close();
        this.lineSeparator = sw.toString();
    }

    /**
     * Builds the tree, table and log tabs inside the given container.
     */
    protected void buildUI(Container container)
    {
        // help and save icons
        ImageIcon helpIcon = new ImageIcon(AdminMain.class.getResource("help.gif"));
        ImageIcon saveIcon = new ImageIcon(AdminMain.class.getResource("save.gif"));

        // build tree tab.
        this.treePanel = new JPanel(new BorderLayout());
        JPanel treeTopPanel = new JPanel(new GridLayout(1, 2));
        JPanel treeTipsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.showTreeTipsCheckBox.setSelected(true);
        treeTipsPanel.add(this.showTreeTipsCheckBox);
        treeTopPanel.add(treeTipsPanel);
        JPanel treeHelpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.treeHelpButton.addActionListener(new HelpListener());
        this.treeHelpButton.setIcon(helpIcon);
        treeHelpPanel.add(this.treeHelpButton);
        treeTopPanel.add(treeHelpPanel);
        this.showTreeTipsCheckBox.addActionListener(new ShowTreeTipsListener());
        this.treePanel.add(BorderLayout.NORTH, treeTopPanel);
        // The root folder only carries the display label; it is immutable and has no parent, so
        // showPopupMenu offers nothing for it.
        AdminNodeFolder an = new AdminNodeFolder();
        an.setImmutable(true);
        an.setOverrideValue(this.guiBundle.getString("MAIN_NODE_CONFIGURATIONS"));
        this.rootNode = new DefaultMutableTreeNode(an);
        this.configTree = new JTree(new AdminTreeModel(this.rootNode, this)) {
            static final long serialVersionUID = 2206249090979129462L;

            @Override
            public String getToolTipText(MouseEvent event)
            {
                // Tooltips follow the shared tips checkbox; a placeholder child has a null user
                // object, which describeFolder turns into no tooltip.
                if (event != null && AdminMain.this.showTreeTipsCheckBox.isSelected())
                {
                    TreePath tp = getPathForLocation(event.getX(), event.getY());
                    if (tp == null) return null;

                    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
                    if (dmtn == null) return null;

                    return AdminMain.this.describeFolder((AdminNodeFolder) dmtn.getUserObject());
                }
                else
                {
                    return null;
                }
            }

            @Override
            public void cancelEditing()
            {
                // The cancel is recorded in the static flag before the normal cancel runs, so code
                // reading isEditCanceled while the editor stops can tell a cancel from a commit.
                setEditCanceled(true);
                super.cancelEditing();
            }
        };
        // A JTree shows tooltips only after it is registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this.configTree);
        // Single selection keeps the tree selection, the popup's selectedNode and the revealed
        // table row tied to one node.
        this.configTree.getSelectionModel().setSelectionMode(
                                                             TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.configTree.setEditable(true);
        this.configTree.setExpandsSelectedPaths(true);
        // Expanding a node first loads its configuration through loadConfiguration; a load failure
        // vetoes the expansion.
        this.configTree.addTreeWillExpandListener(new AdminNodeExpansionListener());
        // add a custom renderer for displaying upgrade status.
        DefaultTreeCellRenderer dtcr = new DefaultTreeCellRenderer() {
            static final long serialVersionUID = -3583025948568031596L;

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                          boolean sel, boolean expanded,
                                                          boolean leaf, int row,
                                                          boolean hasFocus)
            {
                Component c = super.getTreeCellRendererComponent(tree, value, sel,
                                                                 expanded, leaf, row,
                                                                 hasFocus);
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) value;
                setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
                // Only configuration roots are coloured: the children of customNode and the
                // factory-defaults node itself. Version 7.0 keeps the normal colours; any other
                // value, or none, draws red text, or white text on a fixed custom background when
                // selected.
                if (AdminMain.this.customNode.equals(dmtn.getParent())
                    || AdminMain.this.factoryDefaultsNode.equals(dmtn))
                {
                    String version = ((AdminNodeFolder) dmtn.getUserObject()).getAttribute("version");
                    if ("7.0".equals(version))
                    {
                        c.setForeground(UIManager.getColor((sel) ? "Tree.selectionForeground"
                                                              : "Tree.textForeground"));
                    }
                    else if (sel)
                    {
                        setBackgroundSelectionColor(new Color(0xB7112B));
                        setForeground(Color.WHITE);
                    }
                    else
                    {
                        c.setForeground(Color.RED);
                    }
                }
                return c;
            }
        };
        // reveal the first leaf of the selected node in the table
        this.configTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e)
            {
                // Descends through first children to a leaf and asks the table to show that row; a
                // configuration that is not loaded yet only reaches its empty placeholder child.
                TreePath tPath = e.getPath();
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tPath.getLastPathComponent();
                if (dmtn == null) return;
                while (!dmtn.isLeaf())
                {
                    dmtn = (DefaultMutableTreeNode) dmtn.getFirstChild();
                }
                AdminMain.this.tableModel.revealNodeRow(dmtn);
            }
        });
        // The popup trigger arrives on press on some platforms and on release on others, so both
        // events are checked.
        this.configTree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    AdminMain.this.showPopupMenu(e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    AdminMain.this.showPopupMenu(e);
                }
            }
        });
        this.treePanel.add(BorderLayout.CENTER, new JScrollPane(this.configTree));
        JPanel treeSavePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Save starts disabled; markChanged and the other editing operations enable it.
        this.treeSaveButton.setEnabled(false);
        this.treeSaveButton.addActionListener(new SaveListener());
        this.treeSaveButton.setIcon(saveIcon);
        treeSavePanel.add(this.treeSaveButton);
        this.treePanel.add(BorderLayout.SOUTH, treeSavePanel);
        this.tabbedPane.addTab(this.guiBundle.getString("TAB_TREE"), null,
                               this.treePanel, this.guiBundle.getString("TAB_TREE_DESC"));

        // build table tab.
        JPanel tablePanel = new JPanel(new BorderLayout(2, 2));
        JPanel tableTopPanel = new JPanel(new GridLayout(1, 2));
        JPanel tableTipsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.showTableTipsCheckBox.setSelected(true);
        tableTipsPanel.add(this.showTableTipsCheckBox);
        tableTopPanel.add(tableTipsPanel);
        JPanel tableHelpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        tableHelpPanel.add(this.tableHelpButton);
        this.tableHelpButton.setIcon(helpIcon);
        this.tableHelpButton.addActionListener(new HelpListener());
        tableTopPanel.add(tableHelpPanel);
        this.showTableTipsCheckBox.addActionListener(new ShowTableTipsListener());
        tablePanel.add(BorderLayout.NORTH, tableTopPanel);
        // The table model must exist before loadConfigTree runs at the end of this method, because
        // building nodes queues rows in it.
        this.tableModel = new AdminTableModel(this);
        this.table = new AdminTable(this.tableModel, this);
        this.tableModel.installHeaderListener(this.table);
        this.tableModel.configureTable(this.table);
        this.table.getTableHeader().setReorderingAllowed(false);
        tablePanel.add(BorderLayout.CENTER, new JScrollPane(this.table));
        // Selecting a table row selects and scrolls to that row's tree node. Only events fired
        // while the selection is still adjusting and with a row selected are handled; the final
        // non-adjusting event is ignored.
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                ListSelectionModel obj = (ListSelectionModel) e.getSource();
                int rowIndex = obj.getMinSelectionIndex();
                if (rowIndex < 0 || !e.getValueIsAdjusting()) return;
                TreePath tPath = new TreePath(
                                              AdminMain.this.tableModel.getNodeAt(
                                                                                  rowIndex).getPath());
                AdminMain.this.configTree.setSelectionPath(tPath);
                AdminMain.this.configTree.scrollPathToVisible(tPath);
            }
        });
        JPanel tableSavePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.tableSaveButton.setEnabled(false);
        this.tableSaveButton.addActionListener(new SaveListener());
        this.tableSaveButton.setIcon(saveIcon);
        tableSavePanel.add(this.tableSaveButton);
        tablePanel.add(BorderLayout.SOUTH, tableSavePanel);
        this.tabbedPane.addTab(this.guiBundle.getString("TAB_TABLE"), null, tablePanel,
                               this.guiBundle.getString("TAB_TABLE_DESC"));
        // Index 1 is the table tab, the second one added. Opening it loads the factory
        // configuration and every custom one so the table can list all values; nodes already
        // loaded are no longer slugs and loadConfiguration leaves them alone. The first failure
        // stops the remaining loads and shows one message.
        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent)
            {
                JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent
                    .getSource();
                int index = sourceTabbedPane.getSelectedIndex();
                if (index == 1)
                {
                    try
                    {
                        AdminMain.this.loadConfiguration(AdminMain.this.factoryDefaultsNode);
                        // the custom node holds the configurations: load each of them
                        for (int i = 0; i < AdminMain.this.customNode.getChildCount(); i++)
                        {
                            AdminMain.this.loadConfiguration(
                                (DefaultMutableTreeNode) AdminMain.this.customNode.getChildAt(i));
                        }
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(AdminMain.this.configTree,
                                                      AdminMain.this.guiBundle.getString("MSG_FAILED_LOADING_CONFIG"));
                        e.printStackTrace();
                    }

                    AdminMain.this.table.repaint();
                    AdminMain.this.table.revalidate();
                }
            }
        };
        this.tabbedPane.addChangeListener(changeListener);

        // build log tab.
        JPanel logPanel = new JPanel(new BorderLayout(2, 2));
        JPanel logHelpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.logHelpButton.setIcon(helpIcon);
        this.logHelpButton.addActionListener(new HelpListener());
        logHelpPanel.add(this.logHelpButton);
        logPanel.add(BorderLayout.NORTH, logHelpPanel);
        // appendLog replaces this area's whole text for each entry.
        this.logArea = new JTextArea();
        logPanel.add(BorderLayout.CENTER, new JScrollPane(this.logArea));
        JPanel logClearPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton clearButton = new JButton(this.clearLabel);
        clearButton.addActionListener(new ClearListener());
        logClearPanel.add(clearButton);
        logPanel.add(BorderLayout.SOUTH, logClearPanel);
        this.tabbedPane.addTab(this.guiBundle.getString("TAB_LOG"), null, logPanel,
                               this.guiBundle.getString("TAB_LOG_DESC"));

        // add tabbed pane to the main container.
        container.add(BorderLayout.CENTER, this.tabbedPane);

        // now load the configs tree.
        loadConfigTree();
        // Editor and renderer are installed after the tree is filled, and the editor gets the same
        // renderer so edited cells look like displayed ones.
        this.configTree.setCellEditor(new AdminTreeCellEditor(this.configTree,
                                                              dtcr, this));
        this.configTree.setCellRenderer(dtcr);

        // expand and select the custom node
        if (this.customNode != null)
        {
            // customNode is null when loadConfigTree failed before creating it, and then the
            // initial expand-and-select is skipped.
            TreePath tPath = new TreePath(this.customNode.getPath());
            this.configTree.expandPath(tPath);
            this.configTree.setSelectionPath(tPath);
            this.configTree.scrollPathToVisible(tPath);
        }
    }

    static void setEditCanceled(boolean flag)
    {
        editCanceled = flag;
    }

    static boolean isEditCanceled()
    {
        return editCanceled;
    }

    JPanel getTreePanel()
    {
        return this.treePanel;
    }

    boolean isTableTipsShown()
    {
        return this.showTableTipsCheckBox.isSelected();
    }

    void setStandalone(boolean bIsStandalone)
    {
        this.standalone = bIsStandalone;
    }

    public boolean isStandalone()
    {
        return this.standalone;
    }

    /**
     * Builds the tooltip HTML from the folder's description id looked up in treeBundle. One
     * special id is treated as a configuration root: name plus description, XML-escaped, then the
     * version in brackets and, when the version is not 7.0, the out-of-date message. Other ids
     * give the description plus buildIdSuffix. A null folder or missing description id yields
     * null.
     */
    String describeFolder(AdminNodeFolder anf)
    {
        if (anf == null) return null;
        String strDesc, strDescId = anf.getDescription();
        if (strDescId == null) return null;
        if ("SET_MYPRIMAVERA".compareTo(strDescId) == 0)
        {
            strDesc = anf.getUserReadableValue() + " ";
            strDesc = strDesc + this.treeBundle.getString(strDescId);
            strDesc = StringUtil.escapeXml(strDesc);
            String versionStr = anf.getAttribute("version");
            strDesc = strDesc + " [" + versionStr + "] ";
            if (!"7.0".equals(versionStr))
            {
                strDesc += this.outOfDateMessage;
                strDesc = "<html><body>" + strDesc + "</body></html>";
            }
        }
        else
        {
            strDesc = this.treeBundle.getString(strDescId);
            if (strDesc == null) return null;
            strDesc += buildIdSuffix(anf);
        }
        // The extra 26 characters of capacity are the lengths of the <html><body> and
        // </body></html> wrapper added below.
        StringBuilder sb = new StringBuilder(strDesc.length() + 26);
        sb.append("<html><body>");
        sb.append(strDesc);
        sb.append("</body></html>");
        return sb.toString();
    }

    /**
     * Returns an empty string for a folder without an id attribute; otherwise [id] followed by
     * :name from the first child whose key attribute is y, ignoring case, with a leading name:
     * prefix removed in any case. Example: id 2 and a key child reading Name:Main give [2]:Main;
     * with no key child the result is [2].
     */
    private String buildIdSuffix(AdminNodeFolder anf)
    {
        String idAtt = anf.getAttribute("id");
        String strDesc = "";
        if (idAtt != null)
        {
            strDesc += "[" + idAtt + "]";
            int children = anf.getChildCount();
            for (int k = 0; k < children; k++)
            {
                AdminNode childNode = anf.getChildAt(k);
                if (childNode != null && "y".equalsIgnoreCase(childNode.getAttribute("key")))
                {
                    String sName = childNode.getUserReadableValue();
                    if (sName != null && sName.toLowerCase().startsWith("name:"))
                    {
                        sName = sName.substring("name:".length());
                    }
                    strDesc += ":" + sName;
                    break;
                }
            }
        }
        return strDesc;
    }

    /**
     * Builds the context menu for the node under the pointer and stores that node in selectedNode
     * for the listeners. Blank space, the root, the custom node and factory nodes with a
     * leaf-style menu get no menu.
     */
    void showPopupMenu(MouseEvent e)
    {
        Point pt = e.getPoint();
        TreePath tp = this.configTree.getPathForLocation(pt.x, pt.y);
        if (tp == null) return;
        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
        if (dmtn == null) return;
        TreeNode tn = dmtn.getParent();
        if (tn == null) return; // the root node has no actions.
        AdminNodeFolder anf = (AdminNodeFolder) dmtn.getUserObject();
        // Compared by identity with the custom node's folder: that grouping node has no actions.
        if (anf == null || anf == this.customNode.getUserObject()) return;
        JPopupMenu popup = new JPopupMenu();
        boolean bShowMenu = false;
        this.selectedNode = dmtn;

        ConfigInfo ci = findConfigInfo(anf);
        String path = getNodePath(dmtn);
        // a node with a custom configurator gets the leaf menu even when it
        // is a folder.
        @SuppressWarnings("unchecked")
        Class<AdminMain.CustomConfigurator> clazz = (Class) configuratorClasses.get(path);
        if (dmtn.isLeaf() || clazz != null)
        {
            if (ci == this.factoryDefaultsInfo) return; // nothing can be done
                                                        // with these nodes.
            if (dmtn.isLeaf())
            {
                popup.add(new JMenuItem(this.revertLabel)).addActionListener(new RevertListener());
                bShowMenu = true;
            }
            // A configurator is created only to ask whether it applies; its item is added when it
            // is configurable and supports ALL or the current configurationType, labelled with its
            // own menu name or the default Configure label. Reflection failures go to
            // handleException and keep any Revert item already added.
            try
            {
                if (clazz != null)
                {
                    // if we have a custom configurator for this node then
                    // check to see if we can use it
                    CustomConfigurator cc = clazz.getConstructor(constructorArgTypes)
                        .newInstance(this, this.guiBundle);
                    if (cc != null && cc.isConfigurable())
                    {
                        if (cc.getSupportedConfigurationType() == ConfigurationType.ALL
                            || cc.getSupportedConfigurationType() == this.configurationType)
                        {
                            String menuName = cc.getMenuName();
                            if (menuName == null)
                            {
                                menuName = this.configureLabel;
                            }
                            popup.add(new JMenuItem(menuName)).addActionListener(new ConfigureListener());
                            bShowMenu = true;
                        }
                    }
                }
            }
            catch (Exception e1)
            {
                handleException(e1);
            }
        }
        else if (!anf.isDuplicable())
        {
            return;
        }
        else
        {
            // Within the factory configuration only the factory-defaults node itself gets a menu,
            // with Duplicate and Update; deeper factory folders return with none.
            boolean bFactoryDefault = false;
            if (ci != null && ci == this.factoryDefaultsInfo)
            {
                bFactoryDefault = true;
                if (dmtn != this.factoryDefaultsNode) return;
            }
            // Rename is offered only for folders reporting isRoot outside the factory
            // configuration.
            if (!bFactoryDefault && anf.isRoot())
            {
                popup.add(new JMenuItem(this.renameLabel)).addActionListener(new RenameListener());
            }
            popup.add(new JMenuItem(this.duplicateLabel)).addActionListener(new DuplicateListener());
            // Update appears only for configuration nodes directly under the custom node and for
            // the factory-defaults node.
            if (tn == this.customNode || dmtn == this.factoryDefaultsNode)
            {
                popup.add(new JMenuItem(this.updateLabel)).addActionListener(new UpdateListener());
            }
            bShowMenu = true;
            if (!bFactoryDefault)
            {
                // Delete is added at most once, and only when the parent has another non-leaf
                // child besides this node; that sibling must be duplicable unless this node
                // belongs to a known configuration, so a lone folder cannot be deleted.
                int iCount = tn.getChildCount();
                for (int i = 0; i < iCount; i++)
                {
                    DefaultMutableTreeNode dmtnChild = (DefaultMutableTreeNode) tn.getChildAt(i);
                    if (dmtnChild == null || dmtnChild == dmtn) continue;
                    if (dmtnChild.isLeaf()) continue;
                    AdminNodeFolder anfChild = (AdminNodeFolder) dmtnChild.getUserObject();
                    if (anfChild == null) continue;
                    if (ci != null || anfChild.isDuplicable())
                    {
                        popup.add(new JMenuItem(this.deleteLabel)).addActionListener(new DeleteListener());
                        break;
                    }
                }
                // Root folders get copy-to-clipboard only when adminUpdate reports an application;
                // other folders get Copy, Paste (enabled once something has been copied), a
                // connection test and, for the database instance path in BRE mode, the session
                // tools.
                if (anf.isRoot())
                {
                    if (this.adminUpdate.isApplication())
                    {
                        popup.addSeparator();
                        popup.add(new JMenuItem(this.copyClipLabel)).addActionListener(new CopyTextListener());
                    }
                }
                else
                {
                    popup.add(new JMenuItem(this.copyLabel)).addActionListener(new CopyNodeListener());
                    JMenuItem miPaste = (JMenuItem) popup.add(new JMenuItem(this.pasteLabel));
                    miPaste.setEnabled(this.copiedNode != null);
                    miPaste.addActionListener(new PasteListener());
                    popup.addSeparator();
                    popup.add(new JMenuItem(this.testConnectionLabel)).addActionListener(new CheckConnectionListener());
                    // session tools are offered for the database instance
                    // of the BRE admin tool only
                    if ("/MyPrimavera/Database/Instance".equalsIgnoreCase(path)
                        && this.configurationType == ConfigurationType.BRE)
                    {
                        popup.addSeparator();
                        popup.add(new JMenuItem(this.clearSessionsLabel)).addActionListener(new ClearAllSessionsListener());
                        popup.add(new JMenuItem(this.resetLoginLabel)).addActionListener(new ResetLoginFailuresListener());
                    }
                }
            }
        }
        // A leaf-style node can end up with no item at all, and then no empty popup is shown.
        if (bShowMenu)
        {
            popup.show(this.configTree, pt.x, pt.y);
        }
    }

    /**
     * Joins the actual value of each folder on the path, each after a slash, skipping nodes whose
     * actual value is null; the result is the configuratorClasses key. Folders with values A, B
     * and C give /A/B/C.
     */
    private String getNodePath(DefaultMutableTreeNode dmtn)
    {
        StringBuilder path = new StringBuilder();
        for (TreeNode tn : dmtn.getPath())
        {
            String pathName = ((AdminNodeFolder) ((DefaultMutableTreeNode) tn)
                .getUserObject()).getActualValue();
            if (pathName != null)
            {
                path.append('/');
                path.append(pathName);
            }
        }
        return (path.toString());
    }

    /**
     * Builds a configuration's whole tree under dmtnParent and publishes the queued table rows.
     * Under factoryDefaultsNode the children are built immutable and the configuration stays out
     * of loadedConfigs; under any other parent its ConfigInfo records the parent and joins
     * loadedConfigs.
     */
    private DefaultMutableTreeNode addConfigNode(ConfigInfo ci,
                                                 DefaultMutableTreeNode dmtnParent)
    {
        // factory default configs are not editable.
        boolean bAllowEditing = true;
        AdminNodeFolder root = ci.getAdminNode();
        if (dmtnParent == this.factoryDefaultsNode)
        {
            bAllowEditing = false;
        }
        else
        {
            ci.setTreeNode(dmtnParent);
            this.loadedConfigs.add(ci);
        }
        DefaultMutableTreeNode dmtn = buildTreeNode(ci, root.getUserReadableValue(),
                                                    root, dmtnParent, null,
                                                    bAllowEditing);
        this.tableModel.commitPendingNodes();
        return dmtn;
    }

    /**
     * Slash path used in log entries and by revertNode: the readable values of the ancestors,
     * stopping at the first one without a folder, then the node's own folder value. Under a root
     * labelled Configurations and a custom node labelled Custom, a configuration Prod gives
     * Configurations/Custom/Prod; a node without a folder gives an empty string.
     */
    static String getFolderPath(DefaultMutableTreeNode dmtn)
    {
        StringBuilder sb = new StringBuilder();
        AdminNodeFolder anf = (AdminNodeFolder) dmtn.getUserObject();
        if (anf == null) return "";
        sb.append(anf.getFolderValueOnly());
        DefaultMutableTreeNode dmtnParent = (DefaultMutableTreeNode) dmtn
            .getParent();
        while (dmtnParent != null)
        {
            anf = (AdminNodeFolder) dmtnParent.getUserObject();
            if (anf == null) break;
            sb.insert(0, anf.getUserReadableValue() + '/');
            dmtnParent = (DefaultMutableTreeNode) dmtnParent.getParent();
        }
        return sb.toString();
    }

    /**
     * Copies the factory value onto the selected node by walking the same folder names inside the
     * factory configuration.
     */
    private void revertNode()
    {
        if (this.selectedNode == null) return;
        String path = getFolderPath(this.selectedNode);
        List<String> vPath = new ArrayList<String>();
        int iIndex = 0, sIndex;
        int strLen = path.length();
        // Splits the path at each slash; a trailing slash adds no empty last segment. A/B/C/D/E
        // gives the five segments A to E.
        while ((sIndex = path.indexOf('/', iIndex)) != -1)
        {
            vPath.add(path.substring(iIndex, sIndex));
            iIndex = sIndex + 1;
            if (iIndex >= strLen) break;
        }
        if (iIndex < strLen)
        {
            vPath.add(path.substring(iIndex));
        }
        // Segments 0 to 2 are the root, the group node and the configuration name, so at least one
        // segment inside the configuration is needed, and the walk starts at index 3 from the
        // factory-defaults node.
        if (vPath.size() < 4) return;
        DefaultMutableTreeNode dmtn = this.factoryDefaultsNode;
        iIndex = 3;
        try
        {
            // Fetches the factory configuration first if it is still a placeholder, since the walk
            // needs its real children.
            loadConfiguration(dmtn);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this.configTree,
                                          this.guiBundle.getString("MSG_FAILED_LOADING_FACTORY_DEFAULT"));
            e.printStackTrace();
            return;
        }
        for (; iIndex < vPath.size(); iIndex++)
        {
            String singlePath = vPath.get(iIndex);
            boolean bFound = false;
            DefaultMutableTreeNode dmtnFound = null;
            int iCount = dmtn.getChildCount();
            // Children are matched by folder value only; a segment with no match ends the revert
            // without a message.
            for (int i = 0; i < iCount; i++)
            {
                dmtnFound = (DefaultMutableTreeNode) dmtn.getChildAt(i);
                if (((AdminNodeFolder) dmtnFound.getUserObject()).getFolderValueOnly()
                    .compareTo(singlePath) == 0)
                {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) return;
            dmtn = dmtnFound;
            // Only the final segment's value is copied; an equal value means there is nothing to
            // revert and nothing is logged.
            if (iIndex == vPath.size() - 1)
            {
                AdminNodeFolder anf = (AdminNodeFolder) dmtn.getUserObject();
                String strNewValue = anf.getValueOnly();
                AdminNodeFolder anfSelected = (AdminNodeFolder) this.selectedNode
                    .getUserObject();
                String strOldValue = anfSelected.getValueOnly();
                if (strOldValue.compareTo(strNewValue) == 0) continue;
                anfSelected.setUserReadableValue(strNewValue);
                String nodeDesc = getFolderPath(this.selectedNode);
                if (nodeDesc != null)
                {
                    StringBuilder log = new StringBuilder();
                    log.append(this.guiBundle.getString("MSG_REVERTED1")
                               + " "
                               + nodeDesc);
                    if (!anf.isEncrypted())
                    {
                        log.append(" "
                                   + this.guiBundle.getString("MSG_TO")
                                   + " \""
                                   + anf.getValueOnly()
                                   + "\".");
                    }
                    appendLog(log.toString());
                }
                // No second log entry is wanted, because the revert message was already appended
                // above.
                markChanged(this.selectedNode, false);
            }
        }
    }

    /**
     * Creates the configurator registered for the selected node's path and runs it against the
     * tree; the configuration is marked changed only when configure reports an update, and a node
     * without a registered class does nothing.
     */
    private void configureNode()
    {
        if (this.selectedNode == null) return;
        String path = getNodePath(this.selectedNode);
        Class<? extends AdminMain.CustomConfigurator> clazz = configuratorClasses.get(path);
        try
        {
            if (clazz != null)
            {
                Constructor<?> cons = clazz.getConstructor(constructorArgTypes);
                CustomConfigurator cc = (CustomConfigurator) cons
                    .newInstance(this, this.guiBundle);
                if (cc != null && cc.isConfigurable() && cc.configure(this.configTree, this.selectedNode))
                {
                    markChanged(this.selectedNode, false);
                }
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    private void duplicateSelected()
    {
        // duplicating is pasting the selected node onto itself
        pasteNode(this.selectedNode, this.selectedNode);
    }

    /**
     * Copies dmtnFrom next to dmtnTo. A folder reporting isRoot becomes a new named configuration
     * under the custom node; any other folder becomes a new sibling of dmtnTo with the next id.
     * Null nodes and folders that are not duplicable are ignored.
     */
    private void pasteNode(DefaultMutableTreeNode dmtnTo,
                           DefaultMutableTreeNode dmtnFrom)
    {
        try
        {
            if (dmtnFrom == null || dmtnTo == null) return;
            AdminNodeFolder anfFrom = (AdminNodeFolder) dmtnFrom.getUserObject();
            if (anfFrom == null || !anfFrom.isDuplicable()) return;
            if (anfFrom.isRoot())
            {
                // A cancelled prompt returns null and abandons the copy.
                String strName = promptConfigName();
                if (strName == null) return;
                AdminNodeFolder anfCopy = (AdminNodeFolder) anfFrom.clone();
                anfCopy.setParent((AdminNodeFolder) anfFrom.getParent());
                anfCopy.setOverrideValue(strName);
                ConfigInfo ci = new ConfigInfo(strName, anfCopy);
                // The clone is registered before addConfigNode builds it so findConfigInfo and
                // markChanged can resolve its nodes.
                this.configInfoByFolder.put(anfCopy, ci);
                DefaultMutableTreeNode dmtn = addConfigNode(ci, this.customNode);
                this.treeSaveButton.setEnabled(true);
                this.tableSaveButton.setEnabled(true);
                this.dirty = true;
                ci.setDirty(true);
                ((DefaultTreeModel) this.configTree.getModel()).reload();
                this.configTree.getSelectionModel().setSelectionPath(new TreePath(
                                                                                  dmtn.getPath()));
                // The source configuration is looked up only to name it in the log entry.
                ConfigInfo ciFrom = findConfigInfo((AdminNodeFolder) dmtnFrom.getUserObject());
                appendLog(this.guiBundle.getString("MSG_CREATED1")
                          + " "
                          + strName
                          + " "
                          + this.guiBundle.getString("MSG_CREATED2")
                          + " "
                          + ciFrom.getName()
                          + " "
                          + this.guiBundle.getString("MSG_CREATED3"));
            }
            else
            {
                // The copy goes under dmtnTo's parent, so pasting onto a node places the copy
                // beside it.
                DefaultMutableTreeNode dmtnParent = (DefaultMutableTreeNode) dmtnTo
                    .getParent();
                AdminNodeFolder anfParent = (AdminNodeFolder) dmtnParent.getUserObject();
                if (anfParent == null) return;
                String strNextId = null;
                int iNextId = 0;
                // The new id is one more than the largest sibling id: siblings with ids 1 and 3
                // give 4. If no sibling has an id above 0 the result is at most 1 and the paste is
                // abandoned.
                int iCount = dmtnParent.getChildCount();
                for (int i = 0; i < iCount; i++)
                {
                    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) dmtnParent.getChildAt(i);
                    AdminNodeFolder anf = (AdminNodeFolder) dmtn.getUserObject();

                    if (anf == null) continue;
                    iNextId = Math.max(iNextId, anf.getId());
                }
                if (++iNextId <= 1) return;
                strNextId = Integer.toString(iNextId);
                AdminNodeFolder anfClone = null;
                try
                {
                    anfClone = (AdminNodeFolder) anfFrom.clone();
                    anfClone.setAttribute("id", strNextId);
                    // The override is cleared before the readable value is read, then set to that
                    // value plus the new id in brackets, for example [4].
                    anfClone.setOverrideValue(null);
                    anfClone.setOverrideValue(anfClone.getUserReadableValue()
                                              + "["
                                              + strNextId
                                              + "]");
                }
                catch (Exception e)
                {
                    handleException(e);
                    return;
                }
                // see if this node has a leaf with a key attribute in it
                // if so enforce uniqueness on it
                List<String> vKeyNames = collectSiblingKeys(anfParent, null);
                int childCount = anfClone.getChildCount();
                AdminNodeLeaf keyLeaf = null;
                String strKeyName;
                // Only the first child folder whose leaf has a key attribute is checked; the loop
                // stops there whether or not the key had to change.
                for (int i = 0; i < childCount; i++)
                {
                    AdminNode anChild = anfClone.getChildAt(i);
                    if (!(anChild instanceof AdminNodeFolder)) continue;
                    AdminNodeFolder anfChild = (AdminNodeFolder) anChild;
                    keyLeaf = anfChild.getLeafChild();
                    if (keyLeaf == null) continue;
                    String keyAtt = keyLeaf.getAttribute("key");
                    if (keyAtt != null)
                    {
                        Set<String> setKeyNames = new HashSet<String>();
                        strKeyName = keyLeaf.getUserReadableValue();
                        setKeyNames.addAll(vKeyNames);
                        if (setKeyNames.contains(strKeyName))
                        {
                            // Tries -1, -2 and so on, up to one more than the number of sibling
                            // keys, and takes the first unused name. A name that would pass 32
                            // characters is cut before the suffix: a 31-character key with -1
                            // becomes its first 30 characters plus -1. Key Main with Main and
                            // Main-1 taken becomes Main-2.
                            for (int suffix = 1; suffix <= vKeyNames.size() + 1; suffix++)
                            {
                                String suffixStr = "-" + suffix, newKeyname;
                                newKeyname = strKeyName + suffixStr;
                                int suffixLength = suffixStr.length();
                                // key names are kept within 32 characters
                                if (strKeyName.length() + suffixLength > 32)
                                {
                                    newKeyname = strKeyName.substring(0,
                                                                      32 - suffixLength)
                                                 + suffixStr;
                                }
                                if (!setKeyNames.contains(newKeyname))
                                {
                                    keyLeaf.setUserReadableValue(newKeyname);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                // The clone joins the model parent before its tree node is built, and marking the
                // parent changed below makes its configuration part of the next save.
                anfParent.addChild(anfClone);
                // Here ciFrom is the configuration that owns the parent, passed on to
                // buildTreeNode.
                ConfigInfo ciFrom = getConfigInfo(dmtnParent);
                DefaultMutableTreeNode dmtn = buildTreeNode(ciFrom,
                                                            getFolderPath(dmtnFrom),
                                                            anfClone, dmtnParent,
                                                            strNextId, true);
                this.tableModel.commitPendingNodes();
                ((DefaultTreeModel) this.configTree.getModel()).reload();
                TreePath tPath = new TreePath(dmtn.getPath());
                this.configTree.getSelectionModel().setSelectionPath(tPath);
                this.configTree.expandPath(tPath);
                this.configTree.scrollPathToVisible(tPath);
                markChanged(dmtnParent, false);
                String nodeDesc = getFolderPath(dmtnFrom);
                appendLog(this.guiBundle.getString("MSG_DUPLICATED")
                          + " "
                          + nodeDesc
                          + ".");
            }
            // Clears the processing text that buildTreeNode left in the status line.
            this.adminUpdate.setStatus("");
        }
        catch (CloneNotSupportedException cnse)
        {
            cnse.printStackTrace();
        }
    }

    private void upgradeSelected()
    {
        upgradeConfig(this.selectedNode);
    }

    /**
     * Runs on the worker thread started by UpdateListener. It serialises the node's folder to XML,
     * parses it into a DOM, applies the upgrader with its connect-URL mutator, stamps version 7.0
     * on the root element and rebuilds a folder from the result. Every Swing change is posted with
     * invokeLater, and failures are printed and then reported on the event thread.
     */
    private void upgradeConfig(final DefaultMutableTreeNode upgradeNode)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities while reparsing the configuration
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            AdminNodeFolder anf = (AdminNodeFolder) upgradeNode.getUserObject();
            String xml = XmlDocumentFactory.createTextDocument(anf, true);
            ByteArrayInputStream bais = new ByteArrayInputStream(
                                                                 xml.getBytes("UTF-8"));
            Document doc = db.parse(bais);
            ConfigUpgrader upgrader = new ConfigUpgrader();
            upgrader.addConfigMutator(new JSQLConnectURLMutator());
            upgrader.upgrade(doc);
            doc.getDocumentElement().setAttribute("version", "7.0");
            Transformer trans = TransformerFactory.newInstance().newTransformer();
            StringWriter rtnWriter = new StringWriter();
            trans.transform(new DOMSource(doc), new StreamResult(rtnWriter));
            final AdminNodeFolder rtnNode = NodeHierarchyFactory
                .createAdminNode(rtnWriter.toString());
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // now we have the xml represented as an AdminNode; mark the
                    // tool as having unsaved changes.
                    AdminMain.this.treeSaveButton.setEnabled(true);
                    AdminMain.this.tableSaveButton.setEnabled(true);
                    AdminMain.this.dirty = true;
                    // replace the old ConfigInfo and tree node of the selected config
                    // with the upgraded ones.
                    final ConfigInfo ciUpgradeConfig = AdminMain.this.configInfoByFolder.remove(upgradeNode.getUserObject());
                    upgradeNode.setUserObject(rtnNode);
                    AdminMain.this.tableModel.removeNodes(upgradeNode);
                    upgradeNode.removeAllChildren();
                    DefaultMutableTreeNode tn = (DefaultMutableTreeNode) upgradeNode.getParent();
                    AdminMain.this.loadedConfigs.remove(ciUpgradeConfig);
                    tn.remove(upgradeNode);
                    // reset name on rtnNode
                    String upgradeName = ciUpgradeConfig.getName();
                    rtnNode.setOverrideValue(upgradeName);
                    final ConfigInfo newInfo;
                    // A configuration named like the factory label gets a ConfigInfo named
                    // factoryDefaults; any other keeps its own name.
                    if (!ciUpgradeConfig.getName().equals(AdminMain.this.guiBundle.getString("MAIN_NODE_FACTORY_DEFAULTS")))
                    {
                        newInfo = new ConfigInfo(upgradeName, rtnNode);
                    }
                    else
                    {
                        newInfo = new ConfigInfo("factoryDefaults", rtnNode);
                    }
                    AdminMain.this.configInfoByFolder.put(rtnNode, newInfo);
                    final DefaultMutableTreeNode newParent = tn;
                    addConfigNode(newInfo, newParent);
                    upgradeNode.setParent(newParent);
                    // Marked dirty so the upgraded XML is written at the next save.
                    newInfo.setDirty(true);
                    ((DefaultTreeModel) AdminMain.this.configTree.getModel()).reload();
                    TreePath tPath = new TreePath(upgradeNode.getPath());
                    AdminMain.this.configTree.expandPath(tPath);
                    AdminMain.this.configTree.setSelectionPath(tPath);
                    AdminMain.this.configTree.scrollPathToVisible(tPath);
                }
            });
        }
        catch (final Exception swallow)
        {
            swallow.printStackTrace();
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    handleException(swallow);
                }
            });
        }
    }

    private void renameSelected()
    {
        renameNode(this.selectedNode);
    }

    /**
     * Renaming swaps ConfigInfo objects: the old one goes to deletedConfigs, so its name is
     * removed from the store at save time, and a new dirty one with the new name replaces it in
     * configInfoByFolder and loadedConfigs, so the content is written under that name.
     */
    private void renameNode(DefaultMutableTreeNode dmtnRename)
    {
        String strName = promptConfigName();
        if (strName == null) return;
        AdminNodeFolder anfRename = (AdminNodeFolder) dmtnRename.getUserObject();
        ConfigInfo ci = this.configInfoByFolder.remove(anfRename);
        this.deletedConfigs.add(ci);
        this.loadedConfigs.remove(ci);
        ci = new ConfigInfo(strName, anfRename);
        anfRename.setOverrideValue(strName);
        ci.setDirty(true);
        this.configInfoByFolder.put(anfRename, ci);
        this.loadedConfigs.add(ci);
        this.dirty = true;
        this.treeSaveButton.setEnabled(true);
        this.tableSaveButton.setEnabled(true);
        this.tableModel.commitPendingNodes();
        ((DefaultTreeModel) this.configTree.getModel()).reload();
        this.adminUpdate.setStatus("");
    }

    /**
     * Prompts until the user cancels or enters a valid name, showing an error and asking again
     * otherwise. A valid name is 1 to 30 characters after trimming, differs from the
     * factory-defaults label ignoring case and matches no name in loadedConfigs ignoring case.
     * Cancel clears the status and returns null.
     */
    private String promptConfigName()
    {
        boolean bRetry = true;
        String strName = null;
        while (bRetry)
        {
            bRetry = false;
            String strNewName = JOptionPane.showInputDialog(this.dialogParent,
                                                            this.guiBundle.getString("MSG_ENTER_NAME"),
                                                            this.appTitle,
                                                            JOptionPane.PLAIN_MESSAGE);
            if (strNewName == null)
            {
                this.adminUpdate.setStatus("");
                return null;
            }
            strName = strNewName.trim();
            int iLen = strName.length();
            if (iLen == 0 || iLen > 30)
            {
                JOptionPane.showMessageDialog(this.dialogParent,
                                              this.guiBundle.getString("ERR_CFG_NAME_LENGTH"),
                                              this.appTitle, JOptionPane.ERROR_MESSAGE);
                bRetry = true;
            }
            else if (strName
                .compareToIgnoreCase(this.guiBundle.getString("MAIN_NODE_FACTORY_DEFAULTS")) == 0)
            {
                JOptionPane.showMessageDialog(this.dialogParent,
                                              this.guiBundle.getString("ERR_CFG_NAME_RESERVED"),
                                              this.appTitle, JOptionPane.ERROR_MESSAGE);
                bRetry = true;
            }
            else
            {
                for (ConfigInfo ci : this.loadedConfigs)
                {
                    if (ci.getName().compareToIgnoreCase(strName) == 0)
                    {
                        JOptionPane.showMessageDialog(this.dialogParent,
                                                      this.guiBundle.getString("ERR_CFG_NAME_IN_USE"),
                                                      this.appTitle,
                                                      JOptionPane.ERROR_MESSAGE);
                        bRetry = true;
                        break;
                    }
                }
            }
        }
        return strName;
    }

    /**
     * Wraps anfClone and its folder descendants in tree nodes under nodeParent, depth first, and
     * returns the new node, or null for a hidden folder when hidden nodes are not shown. Leaf
     * children get no tree node; a folder holding a leaf is queued for the table instead, so
     * callers must call commitPendingNodes afterwards.
     */
    private DefaultMutableTreeNode buildTreeNode(ConfigInfo ci, String nodeDesc,
                                                 AdminNodeFolder anfClone,
                                                 DefaultMutableTreeNode nodeParent,
                                                 String nextId, boolean editable)
    {
        this.adminUpdate.setStatus(this.guiBundle.getString("MSG_PROCESSING")
                                   + nodeDesc);
        // An empty nextId is taken from the folder's own id attribute and handed down to every
        // descendant.
        if ((nextId == null || nextId.length() == 0) && anfClone != null
            && anfClone.isFolder())
        {
            nextId = anfClone.getAttribute("id");
        }
        if (!this.showHidden)
        {
            String strHidden = anfClone.getAttribute("hidden");
            if (strHidden != null
                && "y".compareToIgnoreCase(strHidden) == 0) return null;
        }
        DefaultMutableTreeNode dmtnCurr = new DefaultMutableTreeNode(anfClone);
        String strDescID = anfClone.getDescription();
        if (strDescID != null)
        {
            // does override exist?
            strDescID = strDescID.replace("SET_", "NAME_");
            try
            {
                String strOverride = this.treeBundle.getString(strDescID);
                if (strOverride != null)
                {
                    anfClone.setOverrideValue(strOverride);
                }
            }
            catch (MissingResourceException mre)
            {
                // no name override for this node
            }
        }
        nodeParent.add(dmtnCurr);
        if (anfClone.hasLeafChild())
        {
            this.tableModel.queueNode(dmtnCurr);
        }
        int children = anfClone.getChildCount();
        for (int i = 0; i < children; i++)
        {
            AdminNode childNode = anfClone.getChildAt(i);
            String sName;
            // Children with an id get a fresh suffix: the override is cleared, then set to the
            // readable value plus buildIdSuffix for folders or [id] for leaves.
            if (childNode.getAttribute("id") != null)
            {
                childNode.setOverrideValue(null);
                if ((childNode instanceof AdminNodeFolder))
                {
                    sName = buildIdSuffix((AdminNodeFolder) childNode);
                }
                else
                {
                    sName = "[" + childNode.getAttribute("id") + "]";
                }
                childNode.setOverrideValue(childNode.getUserReadableValue()
                                           + sName);
            }
            // Every child's immutability follows editable, so factory configurations cannot be
            // edited in place.
            childNode.setImmutable(!editable);
            if (childNode.isFolder())
            {
                buildTreeNode(ci, nodeDesc + "." + anfClone.getUserReadableValue(),
                              (AdminNodeFolder) childNode, dmtnCurr, nextId,
                              editable);
            }
        }
        return dmtnCurr;
    }

    /**
     * Removes the selected duplicable folder from the model and the tree. Deleting a whole custom
     * configuration first asks for confirmation and moves its ConfigInfo to deletedConfigs;
     * deleting a folder inside a configuration marks that configuration changed. A deleted node
     * that was copied is forgotten, so Paste cannot use it.
     */
    private void deleteNode()
    {
        if (this.selectedNode == null) return;
        AdminNodeFolder anf = (AdminNodeFolder) this.selectedNode.getUserObject();
        if (anf == null || !anf.isDuplicable())
        {
            return;
        }
        boolean bDeletingCustom = false;
        DefaultMutableTreeNode dmtnParent = (DefaultMutableTreeNode) this.selectedNode.getParent();
        if (dmtnParent == this.customNode)
        {
            ConfigInfo ci = findConfigInfo(anf);
            if (ci == null) return;
            if (JOptionPane.showConfirmDialog(this.dialogParent,
                                              this.guiBundle.getString("MSG_DELETE_CFG1")
                                                  + " "
                                                  + ci.getName()
                                                  + " "
                                                  + this.guiBundle.getString("MSG_DELETE_CFG2"),
                                              this.appTitle,
                                              JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) return;
            this.deletedConfigs.add(ci);
            this.loadedConfigs.remove(ci);
            bDeletingCustom = true;
        }
        // Table rows are removed first, then the model child and finally the tree node.
        this.tableModel.removeNodes(this.selectedNode);
        AdminNodeFolder anfParent = (AdminNodeFolder) anf.getParent();
        if (anfParent != null)
        {
            anfParent.removeChild(anf);
        }
        this.selectedNode.removeFromParent();
        ((DefaultTreeModel) this.configTree.getModel()).reload();
        TreePath tPath = new TreePath(dmtnParent.getPath());
        this.configTree.expandPath(tPath);
        this.configTree.setSelectionPath(tPath);
        this.configTree.scrollPathToVisible(tPath);
        markChanged((dmtnParent == this.customNode) ? this.selectedNode
                                                    : dmtnParent, false);
        String nodeDesc = getFolderPath(this.selectedNode);
        appendLog(this.guiBundle.getString("MSG_DELETED1")
                  + " "
                  + ((bDeletingCustom) ? this.guiBundle.getString("MSG_DELETED2")
                                      : this.guiBundle.getString("MSG_DELETED3"))
                  + " "
                  + nodeDesc
                  + ".");
        if (this.copiedNode == this.selectedNode)
        {
            this.copiedNode = null;
        }
    }

    /**
     * Serialises the selected folder to XML and puts it on the system clipboard through a
     * throwaway text area's copy action.
     */
    private void copyNodeText()
    {
        if (this.selectedNode == null) return;
        AdminNodeFolder anf = (AdminNodeFolder) this.selectedNode.getUserObject();
        if (anf == null) return;
        String xml = XmlDocumentFactory.createTextDocument(anf, false);
        JTextArea jta = new JTextArea(xml);
        jta.selectAll();
        jta.copy();
    }

    /**
     * Sends the selected node's connection settings to the BRE administrator. All four settings
     * (URL, UserName, Password, PublicGroupId) with a non-empty URL are required, otherwise the
     * not-populated message appears; errors, decryption included, go to handleException.
     */
    private void resetLoginFailures()
    {
        if (this.selectedNode == null) return;
        try
        {
            Map<String, String> connectionParams = collectConnectionParams(this.selectedNode);
            if (connectionParams.size() != 4)
            {
                JOptionPane.showMessageDialog(this.dialogParent,
                                              this.guiBundle.getString("ERR_URL_SECTION_NOT_POPULATED"));
            }
            else if (connectionParams.get("URL").length() > 0)
            {
                BREAdministratorFactory.getBREAdministrator().resetLoginFailures(connectionParams);
                JOptionPane.showMessageDialog(this.dialogParent,
                                              this.guiBundle.getString("MSG_SUCCESS_RESET_LOGIN_FAILURES"),
                                              this.guiBundle.getString("MENU_RESET_LOGIN_FAILURES"),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(this.dialogParent,
                                              this.guiBundle.getString("ERR_URL_SECTION_NOT_POPULATED"));
            }
        }
        catch (Exception e1)
        {
            handleException(e1);
        }
    }

    /**
     * Applies the same checks as resetLoginFailures, then asks the administrator to clear all
     * sessions.
     */
    private void clearSessions()
    {
        if (this.selectedNode == null) return;
        try
        {
            Map<String, String> connectionParams = collectConnectionParams(this.selectedNode);
            if (connectionParams.size() != 4)
            {
                JOptionPane.showMessageDialog(this.dialogParent,
                                              this.guiBundle.getString("ERR_URL_SECTION_NOT_POPULATED"));
            }
            else if (connectionParams.get("URL").length() > 0)
            {
                BREAdministratorFactory.getBREAdministrator().clearSessions(connectionParams);
                JOptionPane.showMessageDialog(this.dialogParent,
                                              this.guiBundle.getString("MSG_SUCCESS_CLEAR_ALL_SESSIONS"),
                                              this.guiBundle.getString("MENU_CLEAR_ALL_SESSIONS"),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(this.dialogParent,
                                              this.guiBundle.getString("ERR_URL_SECTION_NOT_POPULATED"));
            }
        }
        catch (Exception e1)
        {
            handleException(e1);
        }
    }

    /**
     * Reads the connection settings from the folder's children, matched by actual value, taking
     * each value from that child's first child. The password is decrypted with PasswordCipher; a
     * missing setting is simply absent, which callers detect through the map size.
     */
    private Map<String, String> collectConnectionParams(DefaultMutableTreeNode dmtn)
        throws PhoenixException
    {
        Map<String, String> connectionParams = new HashMap<String, String>();
        AdminNodeFolder parent = (AdminNodeFolder) dmtn.getUserObject();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            AdminNode adminNode = parent.getChildAt(i);
            String key = adminNode.getActualValue();
            if ("URL".equals(key))
            {
                connectionParams.put("URL", adminNode.getChildAt(0)
                    .getActualValue());
            }
            else if ("UserName".equals(key))
            {
                connectionParams.put("UserName", adminNode.getChildAt(0)
                    .getActualValue());
            }
            else if ("Password".equals(key))
            {
                connectionParams.put("Password", PasswordCipher.decrypt(adminNode.getChildAt(0)
                    .getUserReadableValue()));
            }
            else if ("PublicGroupId".equals(key))
            {
                connectionParams.put("PublicGroupId", adminNode
                    .getChildAt(0).getUserReadableValue());
            }
        }
        return connectionParams;
    }

    /**
     * Maps each child folder's actual value to its leaf value, null when there is no leaf, and
     * passes the map to testConnection. AdminNodeNewLeaf values are decrypted first, and a
     * decryption failure ends the test before any connection attempt.
     */
    private void testConnection()
    {
        if (this.selectedNode == null) return;
        Map<String, String> connectionParams = new HashMap<String, String>();
        int childCount = this.selectedNode.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) this.selectedNode
                .getChildAt(i);
            AdminNodeFolder parent = (AdminNodeFolder) child.getUserObject();
            if (parent != null)
            {
                String leafValue = null;
                AdminNodeLeaf leaf = parent.getLeafChild();
                if (leaf instanceof AdminNodeNewLeaf)
                {
                    try
                    {
                        leafValue = PasswordCipher.decrypt(leaf.getUserReadableValue());
                    }
                    catch (PhoenixException pe)
                    {
                        handleException(pe);
                        return;
                    }
                }
                else if (leaf != null)
                {
                    leafValue = leaf.getActualValue();
                }
                connectionParams.put(parent.getActualValue(), leafValue);
            }
        }
        try
        {
            BREAdministratorFactory.getBREAdministrator().testConnection(connectionParams);
            JOptionPane.showMessageDialog(this.dialogParent,
                                          this.guiBundle.getString("MSG_CONNTEST_SUCCESS"),
                                          this.appTitle,
                                          JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e1)
        {
            handleException(e1);
        }
    }

    /**
     * Opens help for the current tab index, centred horizontally and a third of the free height
     * down: a 600 by 400 dialog on a 1200 by 900 screen lands at 300, 166.
     */
    private void showHelp()
    {
        HelpDialog hd;
        if (this.dialogParent == null)
            hd = new HelpDialog(this.guiBundle, this.tabbedPane.getSelectedIndex());
        else
            hd = new HelpDialog(this.dialogParent, this.guiBundle,
                                this.tabbedPane.getSelectedIndex());
        Dimension screenDim = hd.getToolkit().getScreenSize();
        hd.setLocation((screenDim.width - hd.getSize().width) / 2,
                       (screenDim.height - hd.getSize().height) / 3);
        hd.setVisible(true);
    }

    /**
     * Fills the tree with the factory-defaults node and one placeholder per stored configuration
     * name under the custom node; contents come later from loadConfiguration. Each placeholder is
     * an AdminNodeSlug registered in configInfoByFolder.
     */
    private void loadConfigTree()
    {
        try
        {
            AdminNodeSlug ans = new AdminNodeSlug(true, "7.0");
            String factoryDefaultsName = this.guiBundle.getString("MAIN_NODE_FACTORY_DEFAULTS");
            this.factoryDefaultsInfo = new ConfigInfo(factoryDefaultsName, ans);
            this.configInfoByFolder.put(ans, this.factoryDefaultsInfo);
            ans.setImmutable(true);
            ans.setOverrideValue(factoryDefaultsName);
            this.factoryDefaultsNode = addConfigNode(this.factoryDefaultsInfo,
                                                     this.rootNode);
            // The empty child gives the factory node an expand handle before its content is
            // loaded.
            this.factoryDefaultsNode.add(new DefaultMutableTreeNode());
            ((AdminNodeFolder) this.factoryDefaultsNode.getUserObject()).setTreeImmutable(true);
            AdminNodeFolder anfCustom = new AdminNodeFolder();
            anfCustom.setImmutable(true);
            anfCustom.setOverrideValue(this.guiBundle.getString("MAIN_NODE_CUSTOM"));
            this.customNode = new DefaultMutableTreeNode(anfCustom);
            this.rootNode.add(this.customNode);
            // Each entry's key becomes the configuration name and label, and its value goes to the
            // slug in the place where the factory slug gets 7.0.
            Map<String, String> configMap = BREAdministratorFactory.getBREAdministrator()
                .getConfigurationNames();
            Iterator<Map.Entry<String, String>> it = configMap.entrySet()
                .iterator();
            while (it.hasNext())
            {
                Map.Entry<String, String> mapEntry = it.next();
                ans = new AdminNodeSlug(false, mapEntry.getValue());
                ans.setImmutable(false);
                ans.setOverrideValue(mapEntry.getKey());
                ConfigInfo ci = new ConfigInfo(mapEntry.getKey(), ans);
                this.configInfoByFolder.put(ans, ci);
                // add the tree node under custom and add a dummy node such that
                // the node will initially be marked with an expand handle.
                addConfigNode(ci, this.customNode).add(new DefaultMutableTreeNode());
            }
        }
        catch (Exception e1)
        {
            // A failure leaves whatever was already added in the tree; customNode may still be
            // null if it came earlier.
            handleException(e1);
        }
    }

    /**
     * Commits pending edits, deletes the queued configurations in one call, then writes each dirty
     * configuration in loadedConfigs as XML with its version. Buttons and the dirty flag are
     * cleared first and restored if any step fails; failed configurations stay dirty for the next
     * save, while the delete list is cleared even on failure.
     */
    void saveChanges()
    {
        this.adminUpdate.setStatus(this.guiBundle.getString("MSG_SAVING_DATA"));
        this.adminUpdate.setStatus("");
        this.treeSaveButton.setEnabled(false);
        this.tableSaveButton.setEnabled(false);
        this.dirty = false;
        // Stopping the tree and table editors first makes a value still being typed part of the
        // save.
        if (this.configTree.isEditing())
        {
            this.configTree.stopEditing();
        }
        TableCellEditor tce = this.table.getCellEditor();
        if (tce != null)
        {
            tce.stopCellEditing();
        }
        // delete the deleted configs
        boolean bFailed = false;
        try
        {
            int iCount = this.deletedConfigs.size();
            if (iCount > 0)
            {
                List<String> configsToDelete = new ArrayList<String>(iCount);
                for (int i = 0; i < iCount; i++)
                {
                    configsToDelete.add(i, this.deletedConfigs.get(i).getName());
                }
                BREAdministratorFactory.getBREAdministrator().deleteConfigurations(configsToDelete);
                appendLog(this.guiBundle.getString("MSG_DELETE_SUCCESS"));
            }
        }
        catch (Exception e)
        {
            appendLog(this.guiBundle.getString("ERR_DELETE_CFG"));
            handleException(e);
            bFailed = true;
        }
        finally
        {
            this.deletedConfigs.clear();
        }
        // store all configs that have changed, don't worry about storing the
        // ones that were deleted above.
        for (ConfigInfo ci : this.loadedConfigs)
        {
            if (ci.isDirty())
            {
                try
                {
                    String xml = XmlDocumentFactory.createTextDocument(ci.getAdminNode(),
                                                                       true);
                    BREAdministratorFactory.getBREAdministrator()
                        .updateConfiguration(ci.getName(), xml, ci.getVersion());
                    ci.setDirty(false);
                    appendLog(this.guiBundle.getString("MSG_CHANGE_SUCCESS1")
                              + " \""
                              + ci.getName()
                              + "\" "
                              + this.guiBundle.getString("MSG_CHANGE_SUCCESS2"));
                }
                catch (Exception e)
                {
                    appendLog(this.guiBundle.getString("ERR_CHANGE_ERROR")
                              + " \""
                              + ci.getName()
                              + "\" "
                              + this.guiBundle.getString("MSG_CREATED3"));
                    handleException(e);
                    bFailed = true;
                }
            }
        }
        if (!bFailed)
        {
            JOptionPane.showMessageDialog(this.dialogParent,
                                          this.guiBundle.getString("MSG_CHANGE_SUCCESS"),
                                          this.appTitle,
                                          JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            // what could not be stored stays unsaved
            this.treeSaveButton.setEnabled(true);
            this.tableSaveButton.setEnabled(true);
            this.dirty = true;
        }
    }

    boolean isDirty()
    {
        return this.dirty;
    }

    /**
     * Marks the configuration owning dmtn dirty and enables saving; with bLog set it also logs the
     * node path and, unless encrypted, the new value. Nodes outside a known configuration are
     * ignored.
     */
    void markChanged(DefaultMutableTreeNode dmtn, boolean bLog)
    {
        AdminNodeFolder anf = (AdminNodeFolder) dmtn.getUserObject();
        if (anf == null) return;
        ConfigInfo ci = findConfigInfo(anf);
        if (ci == null) return;
        ci.setDirty(true);
        if (bLog)
        {
            String nodeDesc = getFolderPath(dmtn);
            if (nodeDesc != null)
            {
                StringBuilder log = new StringBuilder();
                log.append(this.guiBundle.getString("MSG_CHANGE") + " " + nodeDesc);
                if (!anf.isEncrypted())
                {
                    log.append(" "
                               + this.guiBundle.getString("MSG_TO")
                               + " \""
                               + anf.getValueOnly()
                               + "\".");
                }
                appendLog(log.toString());
            }
        }
        this.treeSaveButton.setEnabled(true);
        this.tableSaveButton.setEnabled(true);
        this.dirty = true;
    }

    /**
     * Checks a new key name for a key leaf against the keys of the sibling objects. It applies
     * only when the name folder's parent has an id and its leaf has a key attribute, otherwise it
     * returns false. The search runs under the grandparent and skips this leaf; a case-sensitive
     * match shows an error and returns true.
     */
    boolean isDuplicateKey(AdminNodeFolder nameFolder, String strNewKeyName)
    {
        AdminNodeFolder keyFolder = (AdminNodeFolder) nameFolder.getParent();
        if (keyFolder == null || keyFolder.getAttribute("id") == null)
            return false;

        AdminNodeLeaf keyLeaf = nameFolder.getLeafChild();
        if (keyLeaf == null || keyLeaf.getAttribute("key") == null)
            return false;

        AdminNodeFolder objectFolder = (AdminNodeFolder) keyFolder.getParent();
        List<String> vKeyNames = collectSiblingKeys(objectFolder, keyLeaf);
        for (String siblingKeyName : vKeyNames)
        {
            if (siblingKeyName.compareTo(strNewKeyName) == 0)
            {
                JOptionPane.showMessageDialog(this.dialogParent,
                                              this.guiBundle.getString("ERR_DUPLICATE_KEY"),
                                              this.appTitle,
                                              JOptionPane.ERROR_MESSAGE);
                return true;
            }
        }

        return false;
    }

    /**
     * For each child folder of anfParent, scans its folder children in order and takes the value
     * of the first one with a key attribute. Reaching a folder whose leaf is anlKey ends that
     * child without adding, which keeps the key being edited out; with a null anlKey, a folder
     * without a leaf also ends it.
     */
    private List<String> collectSiblingKeys(AdminNodeFolder anfParent,
                                            AdminNodeLeaf anlKey)
    {
        List<String> vKeyNames = new ArrayList<String>();
        int iNumChildren = anfParent.getChildCount();
        for (int i = 0; i < iNumChildren; i++)
        {
            AdminNode an = anfParent.getChildAt(i);
            if (an == null || !(an instanceof AdminNodeFolder)) continue;
            int iNumGrandChildren = ((AdminNodeFolder) an).getChildCount();
            for (int j = 0; j < iNumGrandChildren; j++)
            {
                AdminNode anGC = ((AdminNodeFolder) an).getChildAt(j);
                if (!(anGC instanceof AdminNodeFolder)) continue;
                if (((AdminNodeFolder) anGC).getLeafChild() == anlKey) break;
                if (anGC.getAttribute("key") == null) continue;
                vKeyNames.add(((AdminNodeFolder) anGC).getValueOnly());
                break;
            }
        }
        return vKeyNames;
    }

    /**
     * Returns null for a node without a folder, such as an expand placeholder.
     */
    private ConfigInfo getConfigInfo(DefaultMutableTreeNode dmtn)
    {
        AdminNodeFolder anf = (AdminNodeFolder) dmtn.getUserObject();
        if (anf == null) return null;
        return findConfigInfo(anf);
    }

    /**
     * Resolves a folder to its configuration through its root parent; null when there is no root
     * or the root is not registered.
     */
    private ConfigInfo findConfigInfo(AdminNodeFolder anf)
    {
        AdminNode root = anf.getRootParent();
        if (root == null) return null;
        return this.configInfoByFolder.get(root);
    }

    /**
     * Appends one line by rebuilding the whole text, then reselects the tab that was showing.
     */
    void appendLog(String str)
    {
        int iIndex = this.tabbedPane.getSelectedIndex();
        String strLog = this.logArea.getText();
        StringBuilder sb = new StringBuilder(strLog.length() + str.length()
                                             + this.lineSeparator.length());
        sb.append(strLog);
        sb.append(str);
        sb.append(this.lineSeparator);
        this.logArea.setText(sb.toString());
        this.tabbedPane.setSelectedIndex(iIndex);
    }

    /**
     * {@inheritDoc}
     * 
     * @see Administratable#handleException(Exception)
     */
    public void handleException(Exception swallow)
    {
        handleException(swallow, true);
    }

    /**
     * Handles an exception
     * 
     * @param swallow Exception to handle
     * @param showDialog <code>true</code> if we should show a dialog describing
     *            the error
     * @see Administratable#handleException(Exception)
     */
    public void handleException(Exception swallow, boolean showDialog)
    {
        // The full stack trace goes to the log; the dialog shows the message, or toString when
        // there is none, followed by the bundle's exception text.
        ByteArrayOutputStream baosTranslated = new ByteArrayOutputStream(512);
        PrintWriter pwTranslated = new PrintWriter(baosTranslated);
        swallow.printStackTrace(pwTranslated);
        pwTranslated.flush();
        pwTranslated.close();
        appendLog(baosTranslated.toString());
        if (showDialog)
        {
            String message = swallow.getMessage();
            if (message == null)
            {
                message = swallow.toString();
            }
            JOptionPane.showMessageDialog(this.dialogParent, message
                                                             + this.guiBundle.getString("MSG_EXCEPTION"),
                                          this.appTitle, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * With unsaved changes, Yes saves and exits, No exits without saving and Cancel returns
     * without exiting. Exiting disposes the dialog parent and ends the JVM with System.exit(0),
     * even after a failed save.
     */
    void confirmExit()
    {
        if (isDirty())
        {
            Frame dialogParent = this.adminUpdate.getDialogParent();
            int iResult = JOptionPane.showConfirmDialog(dialogParent,
                                                        this.guiBundle.getString("MSG_SAVE_CHANGES"),
                                                        this.appTitle,
                                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                                        JOptionPane.WARNING_MESSAGE);
            if (iResult == JOptionPane.CANCEL_OPTION)
            {
                // Cancel also sets a JFrame parent to ignore the close request, so the window
                // stays open.
                if (dialogParent instanceof JFrame)
                {
                    ((JFrame) dialogParent).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                }
                return;
            }
            if (iResult == JOptionPane.YES_OPTION)
            {
                saveChanges();
            }
        }
        this.adminUpdate.getDialogParent().dispose();
        System.exit(0);
    }

    /**
     * Replaces a placeholder slug with the configuration fetched from the administrator; nodes
     * that are not slugs are left unchanged. The old ConfigInfo is dropped from configInfoByFolder
     * and loadedConfigs and a new one registered; a factory configuration replaces
     * factoryDefaultsInfo instead of joining loadedConfigs and is built with immutable children.
     */
    void loadConfiguration(DefaultMutableTreeNode dmtn) throws Exception
    {
        AdminNode dmtnAdminNode = (AdminNode) dmtn.getUserObject();
        if (dmtnAdminNode instanceof AdminNodeSlug)
        {
            String configName = dmtnAdminNode.getUserReadableValue();
            boolean bFactoryDefault = ((AdminNodeSlug) dmtnAdminNode).isFactory();
            AdminNodeFolder newAnf = BREAdministratorFactory.getBREAdministrator()
                .getConfiguration(configName, bFactoryDefault);
            newAnf.setOverrideValue(configName);
            ConfigInfo ci = new ConfigInfo(configName, newAnf);
            this.loadedConfigs.remove(this.configInfoByFolder.remove(dmtnAdminNode));
            this.configInfoByFolder.put(newAnf, ci);
            if (!bFactoryDefault)
            {
                this.loadedConfigs.add(ci);
            }
            else
            {
                this.factoryDefaultsInfo = ci;
            }
            // Building under a scratch parent and moving the children keeps the existing tree
            // node, and so its tree path, in place.
            DefaultMutableTreeNode dmtnParent = new DefaultMutableTreeNode();
            DefaultMutableTreeNode dmtnLoaded = buildTreeNode(ci, configName,
                                                              newAnf, dmtnParent,
                                                              null,
                                                              !bFactoryDefault);
            // move the loaded node's children under this tree node
            dmtn.removeAllChildren();
            // Adding a child to dmtn removes it from dmtnLoaded, so index 0 always holds the next
            // child to move.
            int children = dmtnLoaded.getChildCount();
            for (int i = 0; i < children; i++)
            {
                dmtn.add((DefaultMutableTreeNode) dmtnLoaded.getChildAt(0));
            }
            dmtn.setUserObject(dmtnLoaded.getUserObject());
            this.tableModel.commitPendingNodes();
        }
    }

    /**
     * Handles loading newly opened nodes
     */
    class AdminNodeExpansionListener implements TreeWillExpandListener
    {
        public void treeWillCollapse(TreeExpansionEvent e)
            throws ExpandVetoException
        {
            // no-op
        }

        /**
         * Loads the configuration before the node opens; on failure it shows a message and vetoes
         * the expansion with the load error as cause, so the placeholder stays.
         */
        public void treeWillExpand(TreeExpansionEvent e)
            throws ExpandVetoException
        {
            TreePath tp = e.getPath();
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
            try
            {
                loadConfiguration(dmtn);
            }
            catch (Exception exc)
            {
                JOptionPane.showMessageDialog(AdminMain.this.configTree,
                                              AdminMain.this.guiBundle.getString("MSG_FAILED_LOADING_CONFIG"));
                AdminNode an = (AdminNode) dmtn.getUserObject();
                ExpandVetoException eve = new ExpandVetoException(e,
                    "Failed loading configuration " + an.getUserReadableValue());
                eve.initCause(exc);
                throw eve;
            }
        }
    }

    /**
     * Tests the connection settings of the selected node
     */
    class CheckConnectionListener implements ActionListener
    {
        /**
         * Each popup action clears selectedNode afterwards so a later action cannot reuse a stale
         * node.
         */
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.testConnection();
            AdminMain.this.selectedNode = null;
        }
    }

    class ClearAllSessionsListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.clearSessions();
            AdminMain.this.selectedNode = null;
        }
    }

    /**
     * Clears the log text area
     */
    class ClearListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.logArea.setText("");
        }
    }

    /**
     * Enumeration of supported application types.
     */
    public static enum ConfigurationType
    {
        BRE,
        COMPSVR,
        ALL
    };

    /**
     * Configuration interface which must be implemented for all nodes that need
     * special/specific editors.
     */
    public interface CustomConfigurator
    {

        /**
         * Returns the menu name to display. If none is provided the default
         * menu name will be used instead.
         * 
         * @return menu name or <code>null</code> to use the default name.
         */
        String getMenuName();

        /**
         * Performs this configurator's custom configuration work on the
         * specified node.
         * 
         * @param parent tree used as the parent component for the display
         * @param node the node being configured
         * @return <code>true</code> if the configuration work performed any
         *         updates
         */
        boolean configure(JTree parent, DefaultMutableTreeNode node);

        /**
         * Informs the caller whether or not this configurator can be used on
         * the specified location.
         * 
         * @return indicates ability to configure
         */
        boolean isConfigurable();

        /**
         * Indicates which kind of configuration this configurator can be used
         * for; {@link ConfigurationType#ALL} means any.
         * 
         * @return configurator type
         */
        ConfigurationType getSupportedConfigurationType();

    }

    /**
     * Runs the custom configurator of the selected node
     */
    class ConfigureListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.configureNode();
            AdminMain.this.selectedNode = null;
        }
    }

    /**
     * Copies the selected configuration as XML text to the clipboard
     */
    class CopyTextListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                // Loading first replaces a placeholder, so the clipboard XML holds the real
                // content.
                AdminMain.this.loadConfiguration(AdminMain.this.selectedNode);
                AdminMain.this.copyNodeText();
                AdminMain.this.selectedNode = null;
            }
            catch (Exception exc)
            {
                JOptionPane.showMessageDialog(AdminMain.this.configTree,
                                              AdminMain.this.guiBundle.getString("MSG_FAILED_LOADING_CONFIG"));
            }
        }
    }

    /**
     * Remembers the selected node for a later paste
     */
    class CopyNodeListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                // Loaded before being remembered, so a later paste clones real content rather than
                // a placeholder.
                AdminMain.this.loadConfiguration(AdminMain.this.selectedNode);
                AdminMain.this.copiedNode = AdminMain.this.selectedNode;
                AdminMain.this.selectedNode = null;
            }
            catch (Exception exc)
            {
                JOptionPane.showMessageDialog(AdminMain.this.configTree,
                                              AdminMain.this.guiBundle.getString("MSG_FAILED_LOADING_CONFIG"));
            }
        }
    }

    /**
     * Deletes the selected node
     */
    class DeleteListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.deleteNode();
            AdminMain.this.selectedNode = null;
        }
    }

    /**
     * Duplicates the selected node
     */
    class DuplicateListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                // Loaded first so the duplicate copies real content rather than a placeholder.
                AdminMain.this.loadConfiguration(AdminMain.this.selectedNode);
                AdminMain.this.duplicateSelected();
                AdminMain.this.selectedNode = null;
            }
            catch (Exception exc)
            {
                JOptionPane.showMessageDialog(AdminMain.this.configTree,
                                              AdminMain.this.guiBundle.getString("MSG_FAILED_LOADING_CONFIG"));
            }
        }
    }

    /**
     * Displays the help dialog for the current tab
     */
    class HelpListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.showHelp();
        }
    }

    /**
     * Pastes the copied node next to the selected node
     */
    class PasteListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.pasteNode(AdminMain.this.selectedNode,
                                     AdminMain.this.copiedNode);
            AdminMain.this.selectedNode = null;
        }
    }

    /**
     * Renames the selected config
     */
    class RenameListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                // Loaded first so the configuration carries its content when it is written under
                // the new name.
                AdminMain.this.loadConfiguration(AdminMain.this.selectedNode);
                AdminMain.this.renameSelected();
                AdminMain.this.selectedNode = null;
            }
            catch (Exception exc)
            {
                JOptionPane.showMessageDialog(AdminMain.this.configTree,
                                              AdminMain.this.guiBundle.getString("MSG_FAILED_LOADING_CONFIG"));
            }
        }
    }

    class ResetLoginFailuresListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.resetLoginFailures();
            AdminMain.this.selectedNode = null;
        }
    }

    /**
     * Reverts the selected value to its factory default
     */
    class RevertListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.revertNode();
            AdminMain.this.selectedNode = null;
        }
    }

    /**
     * Saves changes
     */
    class SaveListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.saveChanges();
        }
    }

    /**
     * Keeps the tree tooltip checkbox in step with the table one.
     */
    class ShowTableTipsListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.showTreeTipsCheckBox.setSelected(AdminMain.this.showTableTipsCheckBox.isSelected());
        }
    }

    /**
     * Keeps the table tooltip checkbox in step with the tree one.
     */
    class ShowTreeTipsListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            AdminMain.this.showTableTipsCheckBox.setSelected(AdminMain.this.showTreeTipsCheckBox.isSelected());
        }
    }

    /**
     * Updates the selected config
     */
    class UpdateListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // load the config before upgrading it
            try
            {
                // Loaded on the event thread before the worker starts, so the worker upgrades real
                // content.
                AdminMain.this.loadConfiguration(AdminMain.this.selectedNode);
                final UpdateProgressDialog progress = new UpdateProgressDialog(
                                                                               AdminMain.this.guiBundle);
                progress.setModal(true);
                progress.setLocationRelativeTo(AdminMain.this.treePanel);

                Thread worker = new Thread(new Runnable() {
                    public void run()
                    {
                        AdminMain.this.upgradeSelected();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run()
                            {
                                progress.dispose();
                            }
                        });
                    }
                });
                // The modal setVisible blocks here while still dispatching events, so the tree
                // update and the dispose posted by the worker run in that order; after the dialog
                // closes, join waits for the worker to end.
                worker.start();
                progress.setVisible(true);
                progress.dispose();
                worker.join();
            }
            catch (InterruptedException ie)
            {
            // swallow.
            }
            catch (Exception exc)
            {
                JOptionPane.showMessageDialog(AdminMain.this.configTree,
                                              AdminMain.this.guiBundle.getString("MSG_FAILED_LOADING_CONFIG"));
            }
            finally
            {
                // Cleared in every case, including load failures and interruption.
                AdminMain.this.selectedNode = null;
            }
        }
    }

}
