/*
 * Drives the administrator panel through its public and private members with no screen.
 * storeConfigurations writes a bootstrap file and three stored configurations into one temporary
 * directory. Each test then builds a fresh AdminMain with open and walks the tree with node, which
 * expands parents so that configurations load. It fires the panel's listeners directly after
 * select has set the private selectedNode. Assertions read the tree's AdminNodeFolder user
 * objects, the table model, the log text area and, for saves, what CfgAccessMgr reads back; system
 * properties changed on the way are restored after all tests.
 */
package com.pelsavia.admintool;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsavia.bre.Application;
import com.pelsavia.common.BootstrapHome;
import com.pelsavia.common.PasswordCipher;
import com.pelsavia.common.PasswordCodec;
import com.pelsavia.infr.admin.*;
import com.pelsavia.infr.admin.common.*;
import com.pelsavia.infr.q.*;

import java.awt.*;
import java.awt.event.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.regex.*;
import java.util.stream.IntStream;

import javax.swing.*;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The administrator panel, headless, on a database the stand-in keeps. */
class AdminMainTest
{
    /**
     * Static, so one directory serves the whole class and is ready before storeConfigurations;
     * what one test saves stays visible to the tests that run after it.
     */
    @TempDir
    static Path dir;
    /**
     * A copy of the system properties taken before any are changed; restoreProperties puts it
     * back.
     */
    private static Properties saved;
    /**
     * Messages are compared through the bundles, so the assertions follow the bundle text rather
     * than fixed wording.
     */
    private static final ResourceBundle GUI = ResourceBundle.getBundle("com.pelsavia.admintool.AdminBundle");
    private static final ResourceBundle BRE = ResourceBundle.getBundle("com.pelsavia.infr.admin.configs.BRE");
    /**
     * Replaced by each call of open, so no test sees another's loaded configurations or dirty
     * state.
     */
    private AdminMain am;
    /**
     * Reused by every test; open empties it first, so find only meets the components of the
     * current build.
     */
    private final JPanel panel = new JPanel();

    @BeforeAll
    static void storeConfigurations() throws Exception
    {
        // Cloned because System.getProperties returns the live set, which the next two lines
        // change.
        saved = (Properties) System.getProperties().clone();
        System.setProperty("standin.db.dir", dir.toString());
        System.setProperty(BootstrapHome.PROPERTY, dir.toString());
        String url = "jdbc:oracle:thin:@dbhost:1521:ADM";
        // The password is written through PasswordCodec.encode, the same form the configurations'
        // password "pw" is checked against later.
        Files.writeString(dir.resolve("BREBootStrap.xml"), "<BREBootStrap><Database><URL>" + url
            + "</URL><UserName>adm</UserName><Password>" + PasswordCodec.encode("pw") + "</Password></Database></BREBootStrap>");
        CfgAccessMgr cam = new CfgAccessMgr(new MetaCfg());
        // The factory default keeps the description "ADM db", the value revertTakesTheFactoryValue
        // expects back.
        String xml = new DefaultCfg(url, "adm", "pw", "1", "ADM", "ADM db", 0).toXMLString();
        cam.writeFactoryDefaultConfig(xml, "7.0");
        // Main differs from the factory default only where "ADM db" occurred, so revert and copy
        // tests can tell the two apart.
        cam.writeConfig("Main", xml.replace("ADM db", "Changed db"), "7.0");
        // A 6.2 configuration whose one instance has an old-form URL;
        // updateBringsAnOldConfigurationTo70 expects it rewritten, and the duplicate test uses its
        // instance, whose first child is a folder.
        cam.writeConfig("Old62", "<MyPrimavera version=\"6.2\" desc=\"SET_MYPRIMAVERA\"><Database><Instance id=\"1\">"
            + "<MethodologyManagement><URL>mm</URL></MethodologyManagement>"
            + "<URL>jdbc:JSQLConnect://old:1500/database=olddb</URL></Instance></Database></MyPrimavera>", "6.2");
        cam.release();
        Application.init("/com/pelsavia/admintool/adminconf.xml");
    }

    @AfterAll
    static void restoreProperties()
    {
        // setProperties replaces the whole set, so properties added during the tests are dropped
        // too.
        System.setProperties(saved);
    }

    /** A configuration loads when expanded; descriptions; hidden settings left out (the edit test shows them). */
    @Test
    void treeLoadsAConfigurationWhenExpanded() throws Exception
    {
        // Hidden settings are off here, which is why Services shows a single child.
        open(false);
        // Reaching Main only expands customNode, so Main itself is still the unloaded placeholder.
        DefaultMutableTreeNode main = node(am.customNode, "Main");
        assertTrue(main.getUserObject() instanceof AdminNodeSlug);
        // Expanding Main on the way to Services loads it, which replaces its AdminNodeSlug user
        // object.
        DefaultMutableTreeNode services = node(main, "Services");
        assertFalse(main.getUserObject() instanceof AdminNodeSlug);
        assertEquals(1, services.getChildCount());
        assertTrue(am.describeFolder(folder(services)).contains(BRE.getString("SET_SERVICES")));
        DefaultMutableTreeNode old = node(am.customNode, "Old62");
        node(old, "Database");
        // An old configuration's description starts with its version in brackets, here "[6.2] ",
        // before the out-of-date message.
        assertTrue(am.describeFolder(folder(old)).contains("[6.2] " + GUI.getString("MSG_OUT_OF_DATE_CONFIG")));
    }

    /** Edits in the table and the tree are logged, masked where secret, and stored by Save. */
    @Test
    void editsAreLoggedAndStoredBySave() throws Exception
    {
        // Hidden settings are shown, as MultiServer's Enabled setting is needed.
        open(true);
        DefaultMutableTreeNode main = node(am.customNode, "Main");
        DefaultMutableTreeNode inst = node(main, "Database", "Instance");
        DefaultMutableTreeNode enabled = node(main, "Services", "MultiServer", "Enabled");
        // Column 2 holds the value; revealNodeRow gives the row of a node, so the edit goes
        // through the table model as a user's would.
        am.tableModel.setValueAt(Boolean.TRUE, am.tableModel.revealNodeRow(enabled), 2);
        // An array so the anonymous listener can count; one treeNodesChanged event is expected
        // from the tree edit below.
        int[] changed = new int[1];
        am.configTree.getModel().addTreeModelListener(new javax.swing.event.TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { changed[0]++; }
            public void treeNodesInserted(TreeModelEvent e) { }
            public void treeNodesRemoved(TreeModelEvent e) { }
            public void treeStructureChanged(TreeModelEvent e) { } });
        // valueForPathChanged is the call a finished tree cell edit makes.
        am.configTree.getModel().valueForPathChanged(new TreePath(node(inst, "Description").getPath()), "New db");
        assertEquals(1, changed[0], "the tree shows the new value");
        int iPassword = am.tableModel.revealNodeRow(node(inst, "Password"));
        // The table shows a password as a mask, not its text.
        assertEquals("**", am.tableModel.getValueAt(iPassword, 2));
        JTable table = find(panel, JTable.class);
        // AdminNodeNewLeaf's password field ignores the masked text the editor hands in and starts
        // from the actual value, so stopping without typing stores "pw" rather than "**".
        table.editCellAt(iPassword, 2); // opened and left, the cell keeps its password, not the mask
        table.getCellEditor().stopCellEditing();
        assertEquals("pw", folder(node(inst, "Password")).getValueOnly());
        table.editCellAt(iPassword, 2);
        ((JTextField) table.getEditorComponent()).replaceSelection("newpw");
        table.getCellEditor().stopCellEditing();
        // "adm" becomes "ADM"; the stored text is later checked for ">ADM</UserName>".
        am.tableModel.setValueAt("ADM", am.tableModel.revealNodeRow(node(inst, "UserName")), 2); // only the case changes

        String log = find(panel, JTextArea.class).getText();
        assertTrue(log.contains("/Enabled to \"true\"") && log.contains("/Description to \"New db\""), log);
        assertTrue(am.isDirty() && loaded("Main").isDirty());
        // A bootstrap home with no bootstrap file makes the save fail; the failure shows here as
        // HeadlessException, as its message cannot open, and Main stays dirty.
        System.setProperty(BootstrapHome.PROPERTY, dir.resolve("none").toString()); // no bootstrap: storing fails
        assertThrows(HeadlessException.class, am::saveChanges);
        assertTrue(loaded("Main").isDirty(), "what could not be stored stays unsaved");
        System.setProperty(BootstrapHome.PROPERTY, dir.toString());
        // headless, the message that the changes were saved cannot open
        assertThrows(HeadlessException.class, am::saveChanges);
        CfgAccessMgr cam = new CfgAccessMgr(new MetaCfg());
        String xml = cam.readConfig("Main");
        cam.release();
        // The new password must not be stored in plain text.
        assertTrue(xml.contains(">New db<") && xml.contains(">true</Enabled>") && xml.contains(">ADM</UserName>")
            && !xml.contains("newpw"), xml);
        // Captures the CDATA content of the Password element lazily, so only that value is taken;
        // PasswordCipher.decrypt must turn it back into "newpw".
        Matcher m = Pattern.compile("<Password[^>]*><!\\[CDATA\\[(.*?)]]>").matcher(xml);
        assertTrue(m.find());
        assertEquals("newpw", PasswordCipher.decrypt(m.group(1)));
    }

    /** Revert sets a setting back to the factory default. */
    @Test
    void revertTakesTheFactoryValue() throws Exception
    {
        open(false);
        DefaultMutableTreeNode desc = node(am.customNode, "Main", "Database", "Instance", "Description");
        select(desc);
        // The listeners ignore their event here, so null stands in for a menu click; select has
        // chosen the setting.
        am.new RevertListener().actionPerformed(null);
        assertEquals("ADM db", folder(desc).getValueOnly());
        assertTrue(am.isDirty());
        assertTrue(find(panel, JTextArea.class).getText().startsWith(GUI.getString("MSG_REVERTED1")));
    }

    /** Duplicated and pasted instances get unique key names; deleting one drops its rows, wherever sorted. */
    @Test
    void duplicatePasteAndDeleteAnInstance() throws Exception
    {
        open(false);
        DefaultMutableTreeNode db = node(am.customNode, "Main", "Database");
        // Row count before duplicating; the growth after one duplicate gives the rows per
        // instance, for example 40 to 52 means 12.
        int before = am.tableModel.getRowCount();
        select(db.getChildAt(0));
        am.new DuplicateListener().actionPerformed(null);
        int perInstance = am.tableModel.getRowCount() - before;
        select(db.getChildAt(0));
        am.new CopyNodeListener().actionPerformed(null);
        select(db.getChildAt(0));
        am.new PasteListener().actionPerformed(null);
        // One original, one duplicate and one pasted copy; the copies' names take suffixes -1 and
        // -2 after "ADM".
        assertEquals(3, db.getChildCount());
        for (int i = 0; i < 3; i++)
            assertEquals(i == 0 ? "ADM" : "ADM-" + i, folder(node((DefaultMutableTreeNode) db.getChildAt(i), "Name")).getValueOnly());

        // Sorting by value scatters an instance's rows, so one deletion may be reported as several
        // DELETE events.
        am.tableModel.setSortOrder(2, true); // the rows of one instance lie apart
        int[] deleted = new int[1];
        // Adds up the size of each DELETE event; an event from row 10 to row 12 counts 3.
        am.tableModel.addTableModelListener(e -> deleted[0] += e.getType() == TableModelEvent.DELETE ? e.getLastRow() - e.getFirstRow() + 1 : 0);
        // The second instance, whose path holds "Instance[2]"; afterwards no row in column 1 may
        // mention it.
        select(db.getChildAt(1));
        am.new DeleteListener().actionPerformed(null);
        assertEquals(2, db.getChildCount());
        assertEquals(before + perInstance, am.tableModel.getRowCount());
        assertEquals(perInstance, deleted[0], "the rows reported deleted are the rows removed");
        for (int r = 0; r < am.tableModel.getRowCount(); r++)
            assertFalse(String.valueOf(am.tableModel.getValueAt(r, 1)).contains("Instance[2]"));

        DefaultMutableTreeNode oldDb = node(am.customNode, "Old62", "Database");
        select(oldDb.getChildAt(0)); // the instance's first folder holds folders, no value
        am.new DuplicateListener().actionPerformed(null);
        assertEquals(2, oldDb.getChildCount());
    }

    /** Update brings a 6.x configuration to 7.0; its old rows leave the table. */
    @Test
    void updateBringsAnOldConfigurationTo70() throws Exception
    {
        open(false);
        DefaultMutableTreeNode old = node(am.customNode, "Old62");
        // upgradeConfig is private and expects the configuration loaded, so it is loaded first and
        // reached by reflection.
        am.loadConfiguration(old);
        Method upgrade = AdminMain.class.getDeclaredMethod("upgradeConfig", DefaultMutableTreeNode.class);
        upgrade.setAccessible(true);
        CountDownLatch edtBusy = new CountDownLatch(1);
        // Blocks the event thread until countDown, so any tree, table or button change that
        // upgradeConfig queues cannot run before isDirty is read.
        SwingUtilities.invokeLater(() -> { try { edtBusy.await(); } catch (InterruptedException e) { } });
        upgrade.invoke(am, old);
        boolean bChangedOffEdt = am.isDirty();
        edtBusy.countDown();
        assertFalse(bChangedOffEdt, "the tree, table and buttons change on the event thread only");
        // An empty task waits behind the blocker and the upgrade's queued work, so the checks
        // below see its result.
        SwingUtilities.invokeAndWait(() -> { });
        ConfigInfo ci = loaded("Old62");
        assertTrue(ci.isDirty());
        assertEquals("7.0", ci.getVersion());
        String xml = XmlDocumentFactory.createTextDocument(folder(node(am.customNode, "Old62")), true);
        // The old-form URL must be rewritten and a WorkflowRepository section added.
        assertTrue(xml.contains(">jdbc:sqlserver://old:1500;databaseName=olddb<") && xml.contains("<WorkflowRepository"), xml);
        for (int r = 0; r < am.tableModel.getRowCount(); r++)
            assertFalse(String.valueOf(am.tableModel.getValueAt(r, 2)).startsWith("jdbc:JSQLConnect"));
    }

    /** Copy as XML puts the configuration on the clipboard, passwords as asterisks. */
    @Test
    void copiesTheConfigurationAsXml() throws Exception
    {
        open(false);
        select(node(am.customNode, "Main"));
        am.new CopyTextListener().actionPerformed(null);
        JTextArea pasted = new JTextArea();
        // paste reads the system clipboard that CopyTextListener filled.
        pasted.paste();
        String xml = pasted.getText();
        // Passwords appear as "**" in CDATA, and no "{AES}" text is copied.
        assertTrue(xml.contains("Changed db") && xml.contains("<![CDATA[**]]>") && !xml.contains("{AES}"), xml);
    }

    /** Every configuration listed, header clicks sort (shift: descending), the tooltip box switches both tabs, Clear empties the log. */
    @Test
    void tableSortsTipsSwitchAndLogClears() throws Exception
    {
        open(false);
        // Tab index 1 is the table; showing it loads every configuration, so Old62 appears in
        // column 0.
        find(panel, JTabbedPane.class).setSelectedIndex(1); // the table tab loads every configuration
        JTable table = find(panel, JTable.class);
        assertTrue(IntStream.range(0, table.getRowCount()).anyMatch(r -> "Old62".equals(am.tableModel.getValueAt(r, 0))));
        Component header = table.getTableHeader();
        int x = table.getCellRect(0, 1, true).x + 1;
        // A press on column 1's header with Shift down sorts descending; the plain press after it
        // sorts ascending.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, x, 2, 1, false));
        assertSorted(-1);
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, x, 2, 1, false));
        assertSorted(1);

        MouseEvent overRow = new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false);
        assertNotNull(table.getToolTipText(overRow));
        // The tree's tooltip check box also turns off the table's tooltips, so the same hover then
        // yields null.
        am.showTreeTipsCheckBox.doClick();
        assertFalse(am.isTableTipsShown());
        assertNull(table.getToolTipText(overRow));

        am.appendLog("entry");
        am.new ClearListener().actionPerformed(null);
        assertEquals("", find(panel, JTextArea.class).getText());
    }

    /** Once loaded, the factory default stays read-only: its settings offer no menu. */
    @Test
    void loadedFactoryDefaultsOfferNoMenu() throws Exception
    {
        open(false);
        // The factory default must be loaded before its setting nodes exist to click on.
        am.loadConfiguration(am.factoryDefaultsNode);
        // showing a menu needs the tree on screen, so a menu offered here throws
        assertDoesNotThrow(() -> am.showPopupMenu(clickOn(node(am.factoryDefaultsNode, "Database", "Instance", "Name"))));
        MouseEvent custom = clickOn(node(am.customNode, "Main", "Database", "Instance", "Name"));
        assertThrows(IllegalComponentStateException.class, () -> am.showPopupMenu(custom));
    }

    /**
     * iSign 1 checks ascending and -1 descending order of column 1 as strings; with -1 the pair
     * "a","b" gives 1 and fails.
     */
    private void assertSorted(int iSign)
    {
        for (int r = 1; r < am.tableModel.getRowCount(); r++)
            assertTrue(iSign * String.valueOf(am.tableModel.getValueAt(r - 1, 1))
                .compareTo(String.valueOf(am.tableModel.getValueAt(r, 1))) <= 0);
    }

    private void open(boolean bShowHidden) throws Exception
    {
        // false makes init start the Application; init must also run before setFactory hands the
        // factory out, since getObject needs the map init creates.
        QProxyObjectFactory f = new NullQProxyObjectFactory(false);
        f.init();
        QProxyObjectFactory.setFactory(f);
        // No dialog parent, hidden settings as the test asks, and run as an application.
        am = new AdminMain(GUI, BRE, new AdminUpdate() {
            public void setStatus(String s) { }
            public Frame getDialogParent() { return null; }
            public boolean showHidden() { return bShowHidden; }
            public boolean isApplication() { return true; } });
        panel.removeAll();
        am.buildUI(panel);
    }

    /** The node the names lead to, each parent expanded as a click on its handle does. */
    private DefaultMutableTreeNode node(DefaultMutableTreeNode parent, String... names)
    {
        // Walks one name per level; a name that matches no child runs the index past the end and
        // getChildAt throws ArrayIndexOutOfBoundsException.
        for (String strName : names)
        {
            // Expanding first matters: a configuration's children exist only after expansion loads
            // it.
            am.configTree.expandPath(new TreePath(parent.getPath()));
            int i = 0;
            // A child matches on its actual value or on its folder value only, so a node can be
            // named either way.
            while (!strName.equals(folder((DefaultMutableTreeNode) parent.getChildAt(i)).getActualValue())
                   && !strName.equals(folder((DefaultMutableTreeNode) parent.getChildAt(i)).getFolderValueOnly()))
                i++;
            parent = (DefaultMutableTreeNode) parent.getChildAt(i);
        }
        return parent;
    }

    private ConfigInfo loaded(String strName)
    {
        // get throws NoSuchElementException when no configuration of that name has been loaded.
        return am.loadedConfigs.stream().filter(c -> c.getName().equals(strName)).findFirst().get();
    }

    private MouseEvent clickOn(DefaultMutableTreeNode n)
    {
        Rectangle r = am.configTree.getPathBounds(new TreePath(n.getPath()));
        // A release with the popup trigger flag set, two pixels inside the node's bounds, as a
        // right click produces.
        return new MouseEvent(am.configTree, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 2, r.y + 2, 1, true);
    }

    private void select(Object n) throws Exception
    {
        // selectedNode is private and set directly, so no tree selection event is fired.
        Field f = AdminMain.class.getDeclaredField("selectedNode");
        f.setAccessible(true);
        f.set(am, n);
    }

    private static AdminNodeFolder folder(DefaultMutableTreeNode n)
    {
        return (AdminNodeFolder) n.getUserObject();
    }

    private static <T> T find(Container c, Class<T> type)
    {
        // Depth first in component order; the first match wins, and null comes back when none is
        // found.
        for (Component child : c.getComponents())
        {
            Object found = type.isInstance(child) ? child
                : (child instanceof Container) ? find((Container) child, type) : null;
            if (found != null)
                return type.cast(found);
        }
        return null;
    }
}
