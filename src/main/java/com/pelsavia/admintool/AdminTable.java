package com.pelsavia.admintool;

import com.pelsavia.infr.admin.common.AdminNodeFolder;
import com.pelsavia.infr.admin.common.AdminNodeLeaf;
import com.pelsavia.infr.admin.common.AdminNodeNewLeaf;

import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * AdminTable extends JTable and provides custom cell editors and renderers.
 */
class AdminTable extends JTable implements AdminEditable
  {
  // Constants - static members
  static final long serialVersionUID = 6891057371283010819L;

  // Member data
  AdminMain adminMain;
  /**
   * Same model object passed to super, kept with its concrete type to avoid casts.
   */
  AdminTableModel tableModel;             // Model copy saved as AdminTableModel
  int editingColumn;
  int editingRow;

  /** Construct AdminTable with <code>atm</code> as Model. */
  AdminTable(AdminTableModel atm, AdminMain am)
    {
    super(atm);
    tableModel = atm;
    adminMain = am;
    }

  /** Returns a context-sensitive description of the table row at the mouse event's
      location in the table. */
  public String getToolTipText(MouseEvent event)
    {
    // Returning null suppresses the tooltip, either when there is no event or when AdminMain has
    // tips turned off.
    if(event == null || !adminMain.isTableTipsShown())
      return null;

    int row = rowAtPoint(event.getPoint());

    DefaultMutableTreeNode node = tableModel.getNodeAt(row);
    if (node == null)
      return null;

    // Assumes every row node's user object is an AdminNodeFolder.
    AdminNodeFolder anf = (AdminNodeFolder)(node.getUserObject());
    return adminMain.describeFolder(anf);
    }

  /** Return a cell editor for the specified row and column. */
  public TableCellEditor getCellEditor(int row, int column)
    {
    // Remember the current editing row and column,
    // for the use of getCurrentAdminNodeFolder();
    editingRow = row;
    editingColumn = column;

    // The editor comes from the folder's leaf child. A null folder falls back to JTable's default
    // editor.
    AdminNodeFolder anf = tableModel.getFolderAt(row);
    if (anf == null)
      {
      System.out.println("AdminTable.getCellEditor: AdminNodeFolder was null!");
      return super.getCellEditor(row, column);
      }

    AdminNodeLeaf anl = anf.getLeafChild();
    Object jcEditor = anl.getCellEditor();

    if (jcEditor instanceof JTextField)
      {
      JTextField jtf = (JTextField)jcEditor;
      // A fresh LimitedEditingDocument is installed every time an editor is requested, replacing
      // the field's previous document.
      jtf.setDocument(new LimitedEditingDocument(this));

      // wrap text field into DefaultCellEditor
      DefaultCellEditor dce = new DefaultCellEditor(jtf);
      // One click starts editing, instead of the double click DefaultCellEditor uses for text
      // fields.
      dce.setClickCountToStart(1);

      // draw line around cell being edited instead of thick border
      if (dce.getComponent() instanceof JComponent)
        {
        JComponent jcomp = (JComponent)dce.getComponent();
        jcomp.setBorder( BorderFactory.createLineBorder(getBackground().darker()) );
        }
      return dce;
      }
    if (jcEditor instanceof JCheckBox)
      {
      JCheckBox jcb = (JCheckBox)jcEditor;
      jcb.setHorizontalAlignment(SwingConstants.CENTER);

      return new DefaultCellEditor(jcb);
      }
    if (jcEditor instanceof JComboBox)
      {
      JComboBox jcb = (JComboBox)jcEditor;

      return new DefaultCellEditor(jcb);
      }
    // Checked after the Swing component types, so a component that is also a TableCellEditor is
    // wrapped rather than returned directly.
    if (jcEditor instanceof TableCellEditor)
      {
      return (TableCellEditor)jcEditor;
      }

    Exception e = new Exception("Invalid cell editor returned from AdminNodeLeaf");
    e.printStackTrace();
    return super.getCellEditor(row, column);
    }

  /** Return a cell renderer for the specified row and column. */
  public TableCellRenderer getCellRenderer(int row, int column)
    {
    // for key and label columns, use defaults
    if (column < 2)
      return super.getCellRenderer(row, column);

    AdminNodeFolder anf = tableModel.getFolderAt(row);
    if (anf == null)
      {
      System.out.println("getCellRenderer: AdminNodeFolder was null!");
      return super.getCellRenderer(row, column);
      }

    AdminNodeLeaf anl = anf.getLeafChild();
    // AdminNodeNewLeaf values are shown masked.
    if (anl instanceof AdminNodeNewLeaf)
      {
      return new PasswordRenderer();
      }

    // get the correct default renderer, using the object type of leaf
    Class<?> c;
    try
      {
      // getType() must return a fully qualified class name. getDefaultRenderer then picks the
      // renderer registered for that class or its nearest superclass, e.g. a checkbox for
      // java.lang.Boolean.
      c = Class.forName( anl.getType() );
      }
    catch (ClassNotFoundException e)
      {
      e.printStackTrace();
      return super.getCellRenderer(row, column);
      }

    return getDefaultRenderer(c);
    }

  /** Return the AdminNodeFolder being edited by the current active cel Editor. */
  public AdminNodeFolder getCurrentAdminNodeFolder()
    {
    // Uses the row recorded by the last getCellEditor call, so it is meaningful only once editing
    // has started.
    AdminNodeFolder anf = tableModel.getFolderAt(editingRow);
    if (anf == null)
      {
      System.out.println("AdminTable.getCurrentAdminNodeFolder: AdminNodeFolder was null!");
      }
    return anf;
    }


  /** Renders string values as a row of asterisks. */
  static class PasswordRenderer extends DefaultTableCellRenderer
    {
    static final long serialVersionUID = -4216631680826613146L;
    
    /**
     * Masking keeps the length, so "abc" shows as "***". Null and non-String values show as an
     * empty cell.
     */
    public void setValue(Object obj)
      {
      if (obj != null && obj instanceof String)
        {
        String s = (String)obj;
        int n = s.length();
        StringBuilder sb = new StringBuilder(n);
        for (int i=0; i<n; i++)
          sb.append('*');
        setText( sb.toString() );
        }
      else
        {
        setText("");
        }
      }
    }

  }
