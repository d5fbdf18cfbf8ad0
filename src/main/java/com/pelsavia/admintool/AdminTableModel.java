package com.pelsavia.admintool;

import com.pelsavia.infr.admin.common.AdminNodeFolder;
import com.pelsavia.infr.admin.common.AdminNodeLeaf;
import com.pelsavia.infr.admin.common.AdminNodeNewLeaf;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Backs the settings table in AdminMain.
 * 
 */
class AdminTableModel extends AbstractTableModel
{
	static final long serialVersionUID = 3478119547393088323L;

    boolean sortAscending = true;
    int sortColumn = -1;
    /**
     * Masked values are cut from this text, so a masked value never shows more asterisks than
     * maskText holds.
     */
    private static String maskText =
        "***************************************************";

    private final transient AdminMain adminMain; 
    private JTable table;
    private final Object blankValues[] = { "", "", "" };
    private final String columnNames[];
    private final boolean columnEditable[] = { false, false, true };

    private final List<DefaultMutableTreeNode> rows =
    	new ArrayList<DefaultMutableTreeNode>();
    private final List<DefaultMutableTreeNode> pendingNodes =
    	new ArrayList<DefaultMutableTreeNode>();
    /**
     * Maps a view row to an index in rows, and every row lookup by table index goes through it.
     * commitPendingNodes adds entries and removeNodes rebuilds them.
     */
    private int rowIndexes[];

	//
    // Constructors
    //
    
    /**
     * Constructs a table model for the table in AdminMain.
     * 
     * @param main the admin application window.
     */
	AdminTableModel(AdminMain main)
	{
		adminMain = main; 
		columnNames = new String[] {
				"Configuration",
				"Setting Name",
				"Value" };
	}
    
    /**
     * Sets up the table to use this model.
     * 
     * @param table the table to set.
     */
    void configureTable(JTable table)
    {
        this.table = table;
        // Columns are looked up by header text, so columnNames must match the headers the table
        // shows.
        table.getColumn(columnNames[0]).setPreferredWidth(80);
        table.getColumn(columnNames[1]).setPreferredWidth(200);
        table.getColumn(columnNames[2]).setPreferredWidth(200);
        // The sorter hands sorting back to sortRows in this model.
        AdminTableRowSorter sorter = new AdminTableRowSorter(this);
        table.setRowSorter(sorter);
    }

    //
    // AbstractTableModel interface
    //

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int iCol)
    {
        return columnNames[iCol];
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    //
    // AdminTableModel interface
    //
    
    /**
     * Finds the node associated with a child leaf.
     * 
     * @param iRow the table row index of a child leaf.
     * @return the node of a parent folder.
     */
    AdminNodeFolder getFolderAt(int iRow)
    {
        // iRow is a view row. The result is the folder user object of that row's node.
        iRow = rowIndexes[iRow];
        DefaultMutableTreeNode node = rows.get(iRow);
        return (AdminNodeFolder)node.getUserObject();
    }

    @Override
    public Object getValueAt(int iRow, int iCol)
    {
        return getCellValue(iRow, iCol, false);
    }

    /**
     * Determines the value of a table cell.
     * 
     * @param iRow the table row index.
     * @param iCol the table column index.
     * @param rowAbsolute <code>false</code> maps the given row through the
     *            row index table first.
     * @return the value of the cell.
     */
    Object getCellValue(int iRow, int iCol, boolean rowAbsolute)
    {
        if (!rowAbsolute)
            iRow = rowIndexes[iRow];
        DefaultMutableTreeNode node = rows.get(iRow);
        // Table cells always get the masked display value.
        return getColumnValue(node, iCol, true);
    }

    /**
     * Determines the value of a node in a particular column of the table. 
     * @param node the node whose value is needed.
     * @param displayValue determines the node value needed. It must be 
     * <code>true</code> if <u>masked</u> value of a node is needed.
     * It must be <code>false</code> if <u>actual</u> value of a node is
     * needed.
     * @return the <u>masked</u> or <u>actual</u> value of a node.
     */
	Object getNodeValue(
		DefaultMutableTreeNode node,
	    boolean displayValue)
	{
        // Folders without a leaf child are display-only and return the raw string.
        AdminNodeFolder an = (AdminNodeFolder)node.getUserObject();
        String strValue = an.getValueOnly();
        AdminNodeLeaf anl = an.getLeafChild();
        if (anl == null)
            return strValue; // display value only node
        // Masking password and other fields after cell loses focus from editing
        if (displayValue && (anl instanceof AdminNodeNewLeaf) && strValue !=
            null)
            return maskText.substring(0, Math.min(strValue.length(),
                maskText.length()));
        // Reached for unmasked requests and for leaves that are not new leaves. A masked value has
        // one asterisk per character. Only java.lang.Boolean leaves become a Boolean, and
        // Boolean.valueOf gives false for null or any text other than "true" in any case.
        String strType = anl.getType();
        if ("java.lang.Boolean".compareTo(strType) == 0)
            return Boolean.valueOf(strValue);
        return strValue;
    }

    /**
     * Determines the value of a node in a particular column of the table. 
     * @param node the node whose value is needed.
	 * @param displayValue determines the node value needed. It must be 
	 * <code>true</code> if <u>masked</u> value of a node is needed.
	 * It must be <code>false</code> if <u>actual</u> value of a node is
	 * needed.
	 * @return the <u>masked</u> or <u>actual</u> value of a node.
     * 
     */
	Object getColumnValue(
		DefaultMutableTreeNode node,
		int iCol,
		boolean displayValue)
	{
	    if (iCol == 2) // 2 is the column number. DO NOT CHANGE it.
	        return getNodeValue(node, displayValue);
         
	    // The value of first column is the first subfolder under the 
	    // software folder
	    String sRootValue = null;
        AdminNodeFolder an = (AdminNodeFolder)node.getUserObject();
        AdminNodeFolder rootFolder = (AdminNodeFolder)an.getRootParent();
        if (rootFolder != null)
            sRootValue = rootFolder.getUserReadableValue();
        if (iCol == 0)
            return sRootValue;

        // For a path such as "x/y/Cfg/Name" with root value "Cfg", the first two segments are
        // skipped, leaving "Cfg/Name". The root length 3 then points at the slash, giving "Name".
        // When the text after the first slash starts with "Factory", only one segment is skipped.
        String strNodePath = AdminMain.getFolderPath(node);
        int idx = strNodePath.indexOf('/');
        if (idx < 0)
            return null;
        String strFirst = strNodePath.substring(idx + 1);
        boolean bFactory = strFirst.startsWith("Factory");
        if (!bFactory)
            {
            idx = strFirst.indexOf('/');
            if (idx < 0)
                return null;
            strFirst = strFirst.substring(idx + 1);
            }
        // The root value's length is used as the slash position, so this relies on the remaining
        // path starting with the root value.
        if (sRootValue != null)
            idx = sRootValue.length(); // same char position for a root-child
        if (idx < 0)
            idx = strFirst.indexOf('/');
        if (idx < 0)
            return null;
        if (idx < strFirst.length())
            return strFirst.substring(idx + 1);
        return strFirst;
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        // Every entry of blankValues is a String, so every column reports String.class.
        return blankValues[column].getClass();
    }

    @Override
    public boolean isCellEditable(int iRow, int iCol)
    {
        // Column 2 editability comes from the row's folder. Columns 0 and 1 stay read-only through
        // columnEditable.
        if (iCol == 2)
            {
            iRow = rowIndexes[iRow];
            DefaultMutableTreeNode node = rows.get(iRow);
            AdminNodeFolder an = (AdminNodeFolder)node.getUserObject();
            return an.isEditable();
            }
        return columnEditable[iCol];
    }

    @Override
    public void setValueAt(Object value, int iRow, int iCol)
    {
        if (iCol != 2)
            return;
        // View rows outside rowIndexes are ignored.
        if (iRow < 0 || iRow >= rowIndexes.length)
            return;
        iRow = rowIndexes[iRow];
        DefaultMutableTreeNode node = rows.get(iRow);
        AdminNodeFolder anf = (AdminNodeFolder)node.getUserObject();
        String strValue;
        // Booleans are stored as "true" or "false". Other values are treated as a String and
        // trimmed, so "  x " and "x" are the same setting.
        if (value instanceof Boolean)
            strValue = ((Boolean)value).booleanValue() ? "true" : "false";
        else
            strValue = ((String)value).trim();
        // An unchanged value leaves the change mark alone. A value that AdminMain reports as a
        // duplicate key is dropped without notice.
        if (strValue.equals(anf.getValueOnly()))
            return;
        
     // check if in the same root directory the value already exists
        if (!adminMain.isDuplicateKey(anf, strValue))
        	{
        	anf.setUserReadableValue(strValue);
        	adminMain.markChanged(node, true);
        	fireTableCellUpdated(iRow, iCol);
        	}
    }

    /**
     * Reorders rows in place by the current sort column and direction, leaving rowIndexes as is.
     * While sortColumn is -1, the comparator gets the same values as column 1, so rows order by
     * setting name.
     */
    void sortRows()
    {
        DefaultMutableTreeNode[] nodes =
            rows.toArray(new DefaultMutableTreeNode[rows.size()]);
        Arrays.sort(nodes, new TableComparator());
        rows.clear();
        rows.addAll(Arrays.asList(nodes));
    }

    void setSortOrder(int iColumn, boolean bAscending)
    {
        sortAscending = bAscending;
        sortColumn = iColumn;
        sortRows();
        // Sorting moves nodes within rows, so the whole table is redrawn.
        fireTableDataChanged();
    }

    // The table is sorted with the current column and order when the mouse is
    // pressed on the corresponding column header.
    void installHeaderListener(JTable table)
    {
        // inside anonymous inner class a variable must be final
        final JTable tempTable = table; 
        tempTable.setColumnSelectionAllowed(false);
        MouseAdapter headerMouseListener = new MouseAdapter()
	    {
            @Override
            public void mousePressed(MouseEvent e)
			{
                TableColumnModel columnModel =
                    tempTable.getColumnModel();
                int iViewColumn = columnModel.getColumnIndexAtX(e.getX());
                int iColumn = tempTable.convertColumnIndexToModel(iViewColumn);
                // Only single clicks that land on a column start a sort.
                if (e.getClickCount() == 1 && iColumn >= 0)
                    {
                    // The iShiftPressed is SHIFT value when MOUSE is pressed.
                    // iShiftPressed = 0 for non COL-SHIFT, and
                    // iShiftPressed != 0 for COL-SHIFT.
                    int iShiftPressed = e.getModifiers() &
                        InputEvent.SHIFT_MASK;
                    // A shift-click always sorts descending. A plain click on the column already
                    // sorted ascending flips it to descending, and any other plain click sorts
                    // ascending.
                    boolean bAscending = iShiftPressed == 0;
                    if (bAscending && sortAscending && sortColumn == iColumn)
                        bAscending = false;
                    setSortOrder(iColumn, bAscending);
                    }
            }
        };
        tempTable.getTableHeader().addMouseListener(headerMouseListener);
    }

    void queueNode(DefaultMutableTreeNode node)
    {
        pendingNodes.add(node);
    }

    /**
     * Appends the queued nodes to rows and gives each an identity entry in rowIndexes, keeping
     * existing mappings. With 3 rows and 2 pending nodes, rowIndexes grows to 5, with values 3 and
     * 4 at positions 3 and 4. configureTable must run first because table is used here.
     */
    void commitPendingNodes()
    {
        int iCurrRows;
        int iNumItems = pendingNodes.size();
        if (rowIndexes == null)
            {
            rowIndexes = new int[iNumItems];
            iCurrRows = 0;
            }
        else
            {
            iCurrRows = rowIndexes.length;
            int tempIndexes[] = rowIndexes;
            rowIndexes = new int[iCurrRows + iNumItems];
            System.arraycopy(tempIndexes, 0, rowIndexes, 0, iCurrRows);
            tempIndexes = null;
            }
        for (int n = 0, iRow = iCurrRows; n < iNumItems; n++, iRow++)
            {
            rowIndexes[iRow] = iRow;
            rows.add(pendingNodes.get(n));
            }
        pendingNodes.clear();
        // Setting the model again makes the table and its sorter pick up the new row count.
        table.setModel(this);
        ((AdminTableRowSorter)table.getRowSorter()).setModel(this);
    }

    /**
     * Gets the tree node associated with a row in the table.
     * 
     * @param iRow the table row index.
     * @return the tree node associated with that row.
     */
    DefaultMutableTreeNode getNodeAt(int iRow)
    {
        iRow = rowIndexes[iRow];
        return rows.get(iRow);
    }

    /**
     * Finds the row in the table associated with a tree node.
     * 
     * @param treeNode the tree node to find.
     * @return the table row associated with that node.
     */
    int revealNodeRow(DefaultMutableTreeNode treeNode)
    {
        // Selects and scrolls to the view row showing treeNode and returns it. Returns -1 for null
        // or for a node with no row. The search is linear over rows and rowIndexes.
        if (treeNode == null)
            return -1;
        int iRow = rows.indexOf(treeNode);
        if (iRow >= 0)
            for (int r = 0; r < rowIndexes.length; r++)
                if (rowIndexes[r] == iRow)
                    {
                    table.setRowSelectionInterval(r, r);
                    table.scrollRectToVisible(table.getCellRect(r, 0, true));
                    return r;
                    }
        return -1;
    }

    /**
     * Removes the rows for node and every descendant that has a row. Removal runs from the highest
     * model index down, so each remove leaves the indexes still to be removed in place. rowIndexes
     * is then rebuilt to match.
     */
    void removeNodes(DefaultMutableTreeNode node)
    {
        int iNumItems = rows.size();
        Map<DefaultMutableTreeNode, Integer> hm =
            new HashMap<DefaultMutableTreeNode, Integer>(iNumItems);
        int idx;
        for (idx = 0; idx < iNumItems; idx++)
            hm.put(rows.get(idx), idx);
        Set<Integer> removeSet = new TreeSet<Integer>();
        collectRowIndexes(hm, node, removeSet);
        if (removeSet.isEmpty())
            return;

        int iIndex = removeSet.size() - 1;
        int[] removeArray = new int[iIndex + 1];
        Iterator<Integer> it = removeSet.iterator();
        while (it.hasNext())
            {
            Integer row = it.next();
            // Filled from the end, so removeArray is in descending order, e.g. {1, 3} becomes {3,
            // 1}.
            removeArray[iIndex--] = row;
            }
        for (idx = 0; idx < removeArray.length; idx++)
            {
            int index = removeArray[idx];
            rows.remove(index);
            fireTableRowsDeleted(index, index);
            }

        int iRemoveMin = removeArray[removeArray.length - 1];
        int iRemoveMax = removeArray[0];
        int iDiff = removeArray.length;
        int iNumIndexes = rowIndexes.length;
        // The new length relies on every removed model index appearing exactly once in rowIndexes.
        int[] iTempIndexes = new int[iNumIndexes - iDiff];
        // Drops removed indexes from rowIndexes and shifts each survivor down by the number of
        // removed indexes below it. Removing {1, 3} from six rows maps 0→0, 2→1, 4→2 and 5→3.
        for (iIndex = 0, idx = 0; idx < iNumIndexes; idx++)
            {
            int iVal = rowIndexes[idx];
            if (iVal < iRemoveMin)
                iTempIndexes[iIndex++] = iVal;
            else
                if (iVal > iRemoveMax)
                    iTempIndexes[iIndex++] = iVal - iDiff;
                else if (!removeSet.contains(iVal))
                    iTempIndexes[iIndex++] = iVal - ((TreeSet<Integer>)removeSet).headSet(iVal).size();
            }
        rowIndexes = iTempIndexes;
        table.setModel(this);
    }

    /**
     * Walks depth-first and adds the model index of node and of each descendant found in hm. Nodes
     * without a row are skipped.
     */
    private void collectRowIndexes(
		Map<DefaultMutableTreeNode, Integer> hm,
 		DefaultMutableTreeNode node,
		Set<Integer> removeSet)
    {
        int iNumChildren = node.getChildCount();
        for (int idx = 0; idx < iNumChildren; idx++)
            {
            DefaultMutableTreeNode child =
                (DefaultMutableTreeNode)node.getChildAt(idx);
            collectRowIndexes(hm, child, removeSet);
            }
        Integer row = hm.get(node);
        if (row != null)
            removeSet.add(row);
    }

    private class TableComparator implements Comparator<DefaultMutableTreeNode>
    {
		TableComparator()
		{
		}

		@Override
        public int compare(
        	DefaultMutableTreeNode node1,
        	DefaultMutableTreeNode node2)
		{
		    // Display values are compared, so nulls sort first when ascending and Booleans order
		    // "false" before "true". Masked values compare by mask length: "ab" shows as "**" and
		    // sorts before "xyz".
		    Object v1 = getColumnValue(node1, sortColumn, true);
		    Object v2 = getColumnValue(node2, sortColumn, true);
		    int iRet = 0;
		    if (v1 == null)
		        {
		        if (v2 != null)
		            iRet = -1;
		        }
		    else if (v2 == null)
		        iRet = 1;
		    else
		        iRet = v1.toString().compareTo(v2.toString());
		    if (!sortAscending)
		        iRet = -iRet;
		    return iRet;
		}
    }
}
