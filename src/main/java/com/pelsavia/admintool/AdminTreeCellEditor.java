/*
 * Edits folder nodes of the admin tree by showing a panel with the folder's label on the left and
 * a per-node editor in the center. getTreeCellEditorComponent picks that editor: a password field
 * when the folder's leaf child is an AdminNodeNewLeaf, otherwise whatever the leaf's getCellEditor
 * supplies, wrapped in a DefaultCellEditor where needed. It also records the folder and node being
 * edited. getCellEditorValue stores the edited text, and cancelCellEditing writes it into the
 * folder unless editing was cancelled, the value is unchanged or AdminMain reports a duplicate
 * key. Text fields get a LimitedEditingDocument bound to this editor, which exposes the folder
 * through getCurrentAdminNodeFolder.
 */
package com.pelsavia.admintool;

import com.pelsavia.infr.admin.common.AdminNode;
import com.pelsavia.infr.admin.common.AdminNodeFolder;
import com.pelsavia.infr.admin.common.AdminNodeLeaf;
import com.pelsavia.infr.admin.common.AdminNodeNewLeaf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * The <code>DefaultTreeCellEditor</code> subclass that provides the tree editing.
 * 
 */
@SuppressWarnings("serial")
public class AdminTreeCellEditor extends DefaultTreeCellEditor implements AdminEditable
{
	/**
     * Password field with a fixed border whose font falls back to the
	 * parent's font instead of a <code>FontUIResource</code>.
	 *
	 */
	public class DefaultPasswordField extends JPasswordField
    {
		static final long serialVersionUID = -7709652803574980562L;
		
        protected Border border;

		/**
		 * Constructs a password field that uses the given border.
		 */
		public DefaultPasswordField(Border border)
		{
			super();
			this.border = border;
		}

	    /**
	     * Always returns the border given to the constructor, whatever setBorder was given later.
	     */
	    @Override
	    public Border getBorder()
	    {
	    	return border;
	    }

		/**
	     * Returns the currently set <code>font</code> for this
		 * <code>Component</code>. If that font is a
		 * <code>FontUIResource</code> and the parent has a non-<code>null</code>
		 * font, the parent's font is returned instead.
	     *
	     * @return the <code>Font</code> value
		 * @see #setFont
	     */
	    @Override
	    public Font getFont()
	    {
	        Font font = super.getFont();

			if   (font instanceof FontUIResource)
        		{
          		Container parent = getParent();
          		if      (parent != null && parent.getFont() != null)
            		font = parent.getFont();
				}
	        return font;
	    }

	    @Override
	    public Dimension getPreferredSize()
	    {
	        Dimension dimension = super.getPreferredSize();

			// renderer is the enclosing editor's tree renderer; when this field has no font, only
			// the height is copied from it and the width stays the field's own.
			if   (renderer != null && getFont() == null)
				{
				Dimension rendererSize = renderer.getPreferredSize();
				dimension.height = rendererSize.height;
				}
			return dimension;
	    }
	}

	private AdminMain adminMain;
	/**
	 * Set when an editor is built for a selected node and cleared by cancelCellEditing; while it
	 * is set, getCellEditorValue and isCellEditable switch its value-only mode off.
	 */
	private AdminNodeFolder currentFolder;
	/**
	 * Holds only the most recent listener passed to addCellEditorListener; each real editor chosen
	 * later gets this listener added.
	 */
	private CellEditorListener editorListener;
	/**
	 * Set only for editable folders; cancelCellEditing writes a new value only when this is
	 * non-null.
	 */
	private DefaultMutableTreeNode editingNode;
	private JPanel editorPanel = new JPanel();
	/**
	 * Filled by getCellEditorValue and read by cancelCellEditing, which applies it to the folder.
	 */
	private String editedValue;

    /**
     * Created on first use and reused, so its listener is added only once.
     */
    private TreeCellEditor newLeafEditor;

    // Constructor
    //
    
    /**
     * Constructs the tree cell editor.
     * 
     * @param tree the tree in AdminMain.
     * @param rndr the tree renderer.
     * @param main admin application window.
     */
    public AdminTreeCellEditor(JTree tree, DefaultTreeCellRenderer rndr,
		AdminMain main)
    {
    	super(tree, rndr);
    	adminMain = main;
    	editorPanel.setLayout(new BorderLayout());
    	// editingContainer is the superclass's container field; pointing it at editorPanel makes
    	// the superclass path return the same panel.
    	editingContainer = editorPanel;
    }

    //
    // DefaultTreeCellEditor interface
    //
    
    @Override
    public Component getTreeCellEditorComponent(
		JTree treeC,
		Object value,
		boolean isSelected,
		boolean expanded,
		boolean leaf,
		int row)
    {
    	// Clears the cancel flag and the last edited text so a value from an earlier edit cannot
    	// be applied to this one.
    	AdminMain.setEditCanceled(false);
    	editedValue = null;
 	 
    	if (isSelected)
    		{
    		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
    		if (node != null)
    			{
    			currentFolder = (AdminNodeFolder)node.getUserObject();
    			if   (currentFolder != null)
    				{
            		AdminNodeLeaf anl = currentFolder.getLeafChild();
            		if (anl != null && anl instanceof AdminNodeNewLeaf)
              			{
            			if (newLeafEditor == null)
              				{
              				newLeafEditor = createNewLeafEditor();
              				newLeafEditor.addCellEditorListener(editorListener);
              				}
              			// realEditor is the superclass's delegate editor; the panel below embeds
              			// its component.
              			realEditor = newLeafEditor;
	              		}
	             	else if (anl == null)
    					return null;
    				else
    					{
    					Object editor = anl.getCellEditor();
    					if   (editor instanceof TreeCellEditor)
    						{
    						realEditor = (TreeCellEditor)editor;
    						}
    					else if (editor instanceof JComboBox<?>)
    						{
    						realEditor = new DefaultCellEditor((JComboBox<?>)editor);
    						}
    					else if (editor instanceof JTextField)
    						{
    						JTextField jtf = (JTextField)editor;
    						// Replaces the field's document so typing is checked by
    						// LimitedEditingDocument with this editor as its source.
    						jtf.setDocument(new LimitedEditingDocument(this));
    						realEditor = new DefaultCellEditor(jtf);
    						}
    					else if (editor instanceof JCheckBox)
    						realEditor = new DefaultCellEditor((JCheckBox)editor);
    					//add listener
        				if   (realEditor != null)
     						realEditor.addCellEditorListener(editorListener);
      					}
	            		
 					// Only editable folders record the node and switch to value-only mode, so a
 					// non-editable folder never has a value written back.
 					if (currentFolder.isEditable())
 						{
 						editingNode = node;
 						currentFolder.setValueOnlyMode(true);
 						}
    				}
    			}

    		// currentFolder is null here when the node's user object is null, and then no editor
    		// is shown.
    		if   (currentFolder == null)
    			return null;
    		// Lets the superclass compute editingIcon, which is placed on the folder label below.
    		determineOffset(treeC, value, isSelected, expanded, leaf, row);
    		
    		// need to reset before creating JLabel
    		editorPanel.removeAll();
    		JLabel jFolderValueLabel = new JLabel(
    			currentFolder.getFolderValueOnly() + ": ");
    		editorPanel.add(jFolderValueLabel, BorderLayout.WEST);

    		Component realComp =
        	realEditor.getTreeCellEditorComponent(
			treeC, value, isSelected, expanded, leaf, row);
        	// Kept so shouldSelectCell can give this component focus.
        	editingComponent = realComp;
        	editorPanel.setBackground(realComp.getBackground());
        	editorPanel.setFont(realComp.getFont());
        	jFolderValueLabel.setIcon(editingIcon);
    		editorPanel.add(realComp, BorderLayout.CENTER);
    		jFolderValueLabel.setLabelFor(realComp);
    		
        	if (realComp instanceof JComponent)
        		{
        		Border border = UIManager.getBorder("Tree.editorBorder");
        		((JComponent)realComp).setBorder(border);
        		}
        	if   (realComp instanceof JTextField)
        		{
        		final int minCols = 10;
        		String sValue = ((JTextField)realComp).getText();
        		if   (sValue != null)
        			{
        			// The width is the text length plus one, but at least ten columns: "abc" gives
        			// 4, raised to 10, while a 14-character value gives 15.
        			int iColumn = sValue.length() + 1;
        			if   (iColumn < minCols)
        				iColumn = minCols;
        			((JTextField)realComp).setColumns(iColumn);
        			}
        		}
    		
    		return editorPanel;
    		}
    	// Unselected nodes fall through to the superclass editor.
    	return super.getTreeCellEditorComponent(treeC,	value,	isSelected,
    											expanded, leaf, row);
    }

	@Override
    public Object getCellEditorValue()
    {
		// Records the value as text; the folder is not changed here, only in cancelCellEditing.
		Object value = super.getCellEditorValue();		
		if (value != null)
			editedValue = value.toString();
		else
			editedValue = null;
        if (currentFolder != null)
        	currentFolder.setValueOnlyMode(false);
		return value;
    }
    
	/**
	 * Cancels editing. This will invoke <code>cancelCellEditing</code>
	 * on the <code>realEditor</code> if that editor instance implements
	 * the <code>CellEditor</code> interface.
	 */
	@Override
	public void cancelCellEditing()
	{
		// Commits the edit: the value is written only if editing was not cancelled, a value was
		// recorded, it differs from the current one, AdminMain reports no duplicate key and the
		// node was editable.
		if (currentFolder != null)
			{
			currentFolder.setValueOnlyMode(false);
			if (!AdminMain.isEditCanceled() && editedValue != null)
				{
				String strOldValue = currentFolder.getValueOnly();
				if (strOldValue.compareTo(editedValue) != 0)
					{
					// check if the new value is a duplicate of an exiting key in a root-directory
					if (!adminMain.isDuplicateKey(currentFolder, editedValue))
						{
			        	if   (editingNode != null)
			        		{
				        	currentFolder.setUserReadableValue(editedValue);
				        	adminMain.markChanged(editingNode, true);
			        		}
						}
					}
				}
			
			// Cleared so the next edit starts fresh and getCurrentAdminNodeFolder returns null.
			currentFolder = null;
			editingNode = null;
			}

		super.cancelCellEditing();
	}
	
	@Override
	public boolean isCellEditable(EventObject anEvent)
    {
		// Takes any folder left from an earlier edit out of value-only mode before deciding.
		if (currentFolder != null)
			currentFolder.setValueOnlyMode(false);
		
		boolean bRet = super.isCellEditable(anEvent);
		if   (!bRet)
			return false;

		DefaultMutableTreeNode node = null;
		// A null event uses the selected node and a mouse event uses the node under the pointer;
		// any other event leaves node null and is refused.
		if   (anEvent == null)
			{
			node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
			}
		else if (anEvent instanceof MouseEvent)
			{
			MouseEvent me = (MouseEvent) anEvent;
			Point point = me.getPoint();
			TreePath tp = tree.getPathForLocation(point.x, point.y);
			if   (tp == null)
				return false;
			node = (DefaultMutableTreeNode)tp.getLastPathComponent();
			}
			
		if   (node == null)
			return false;
		
		AdminNode an = (AdminNode)node.getUserObject();
        if (an == null)
        	return false;
        return an.isEditable();
    }
	
	@Override
	protected TreeCellEditor createTreeCellEditor()
	{
		// Gives the superclass's default text editor the same LimitedEditingDocument; the casts
		// expect that default to be a DefaultCellEditor around a JTextField.
		TreeCellEditor tce = super.createTreeCellEditor();
  		DefaultCellEditor dce = (DefaultCellEditor)tce;
  		JTextField jtf = (JTextField)dce.getComponent();
  		jtf.setDocument(new LimitedEditingDocument(this));
  		return tce;
	}

    @Override
    public AdminNodeFolder getCurrentAdminNodeFolder()
    {
        return currentFolder;
    }

    @Override
    public void addCellEditorListener(CellEditorListener l)
    {
    	editorListener = l;
    	super.addCellEditorListener(l);
    }
    
    /**
     * Messages <code>shouldSelectCell</code> to the editor.
     * @see javax.swing.tree.TreeCellEditor#isCellEditable
     */
    @Override
    public boolean shouldSelectCell(EventObject event)
    {
    	boolean bFlag = super.shouldSelectCell(event);
    	// Moves focus into the embedded editor once the cell is selected.
    	if   (editingComponent != null && bFlag)
    		editingComponent.requestFocus();
    	return bFlag;
    }

    protected TreeCellEditor createNewLeafEditor()
    {
        Border border = UIManager.getBorder("Tree.editorBorder");
        DefaultCellEditor dce =
        	new DefaultCellEditor(new DefaultPasswordField(border))
			{
				static final long serialVersionUID = 9127292277886314582L;

				/**
				 * Messaged to determine if the CellEditor can be selected.
				 * @param event the event to test for selection.
				 * @return true if the CellEditor should be selected.
				 */
				@Override
                public boolean shouldSelectCell(EventObject event)
				{
					boolean flag = super.shouldSelectCell(event);
					// Requests focus on every selection check, whatever the superclass answered.
					getComponent().requestFocus();
					return flag;
				}
				};
  		// A single click starts editing a password value.
  		dce.setClickCountToStart(1);
  		JTextField jtf = (JTextField)dce.getComponent();
  		jtf.setDocument(new LimitedEditingDocument(this));
  		return dce;
    }
}
