/*
 * Shows a modal dialog that edits which business object and process events are switched on, for
 * the configuration stored in a tree node. configure reads XML from the first child of the node's
 * folder, parses it into an EventConfig and builds two tabs of check-box tables. Both tables edit
 * that one EventConfig in place. OK serializes it back into the same child and tells the tree
 * model the node changed. configure returns whether OK closed the dialog.
 */
package com.pelsavia.admintool;

import com.pelsavia.common.PrmSwingUtils;
import com.pelsavia.enm.JobType;
import com.pelsavia.infr.admin.common.AdminNodeFolder;
import com.pelsavia.infr.events.EventConfig;
import com.pelsavia.infr.events.EventConfigParser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Engine Event Configurator. This allows users to configure Event settings for 
 * the engine, if they so desire.
 */
public class EventConfigConfigurator extends JDialog implements AdminMain.CustomConfigurator
{

    private static final long serialVersionUID = -1006043002881181788L;
    private ResourceBundle bundle;
    /**
     * Parsed anew on each configure call and shared by both table models, which write edits
     * straight into it; only OK turns it back into XML, so Cancel leaves the node's stored text
     * unchanged.
     */
    private EventConfig eventConfig;
    /**
     * Value returned by configure: OK sets it true and Cancel sets it false.
     */
    private boolean confirmed;
    private DefaultMutableTreeNode treeNode;
    private JTree tree;
    
    /**
     * The admin argument is not kept; only the bundle is stored, and it supplies every title, tab,
     * column and button text.
     */
    public EventConfigConfigurator(Administratable admin, ResourceBundle bundle)
    {
        this.bundle = bundle;
        this.setTitle(this.bundle.getString("TITLE_EVENT_OPTIONS"));
    }
    
    public boolean configure(JTree tree, DefaultMutableTreeNode node)
    {
        this.tree = tree;
        this.treeNode = node;
        // The node's user object must be an AdminNodeFolder whose first child holds the event
        // configuration as XML text; any other user object fails this cast.
        AdminNodeFolder en = (AdminNodeFolder)node.getUserObject();
        String xml = en.getChildAt(0).getActualValue();
        eventConfig = EventConfigParser.getEventConfig(xml);
        buildLayout();
        pack();
        // Modal is set before setVisible so that setVisible blocks until a button disposes the
        // dialog, and confirmed then holds the user's choice.
        setModal(true);
        setLocationRelativeTo(null);
        setVisible(true);
        return confirmed;
    }
    
    private void buildLayout()
    {
        JTabbedPane pane = new JTabbedPane();
        pane.addTab(bundle.getString("TAB_BUSINESS_OBJECTS"), createBusinessObjectsPanel());
        pane.addTab(bundle.getString("TAB_PROCESSES"), createProcessesPanel());
        getContentPane().add(pane, BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
    }
    
    private JPanel createBusinessObjectsPanel()
    {   
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        JTable table = new JTable(new BOEventsModel(eventConfig, bundle));
        // Reordering is turned off because the models address cells by fixed column index, with
        // the name in column 0 and the flags after it.
        table.getTableHeader().setReorderingAllowed(false);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        return panel;
    }
    
    private JPanel createProcessesPanel()
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        JTable table = new JTable(new ProcessEventsModel(eventConfig, bundle));
        table.getTableHeader().setReorderingAllowed(false);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        return panel;
    }
    
    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        JButton okButton = new JButton(bundle.getString("BTN_OK"));
        JButton cancelButton = new JButton(bundle.getString("BTN_CANCEL"));
        PrmSwingUtils.sizeUniformly(new JComponent[] { okButton, cancelButton } );
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Serializes the config as edited through both tables and stores the text back
                // into the same first child it was read from in configure.
                String xml = EventConfigParser.toXMLString(eventConfig);
                AdminNodeFolder eventConfigNode = (AdminNodeFolder)EventConfigConfigurator.this.treeNode.getUserObject();
                eventConfigNode.getChildAt(0).setActualValue(xml);
                // Notify tree
                DefaultTreeModel dtm = (DefaultTreeModel)EventConfigConfigurator.this.tree.getModel();
                // nodeChanged makes the tree redraw this node so it shows the new value.
                dtm.nodeChanged(EventConfigConfigurator.this.treeNode);
                dispose();
                confirmed = true;
            }
        });
        
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
                confirmed = false;
            }
        });
        
        return buttonPanel;
    }
    
    
    /**
     * One row per entry of EventConfig.BO_EVENTS: column 0 is the entry itself, and columns 1 and
     * 2 are its create and update flags, read from and written into the shared EventConfig.
     */
    private static class BOEventsModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 2485455441415259677L;
        private EventConfig eventConfig;
        private ResourceBundle bundle;
        private String[] columnNames;
        public BOEventsModel(EventConfig config, ResourceBundle bundle)
        {
            this.eventConfig = config;
            this.bundle = bundle;
            this.columnNames = new String[3];
            this.columnNames[0] = this.bundle.getString("COLUMN_BO");
            this.columnNames[1] = this.bundle.getString("COLUMN_CREATE");
            this.columnNames[2] = this.bundle.getString("COLUMN_UPDATE");
        }
        
        public int getColumnCount()
        {
            return 3;
        }
        
        public Class<?> getColumnClass(int i)
        {
            // Reporting Boolean for the flag columns makes JTable draw and edit them as check
            // boxes, while column 0 stays plain text.
            return i == 0 ? String.class : Boolean.class;
        }
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0)
            {
                return false;
            }
            return true;
        }
        public String getColumnName(int column)
        {
           return columnNames[column];
        }
        public int getRowCount()
        {
            // The row count follows the static list, so row i refers to BO_EVENTS.get(i) in both
            // getValueAt and setValueAt.
            return EventConfig.BO_EVENTS.size();
        }
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0)
            {
                return EventConfig.BO_EVENTS.get(rowIndex);
            }
            else if (columnIndex == 1)
            {
                return eventConfig.isBOCreateEnabled(EventConfig.BO_EVENTS.get(rowIndex));
            }
            else if (columnIndex == 2)
            {
                return eventConfig.isBOUpdateEnabled(EventConfig.BO_EVENTS.get(rowIndex));
            }
            // Reached only for a column index above 2, which getColumnCount never reports.
            return null;
        }
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            if (columnIndex == 1)
            {
                // The cast holds because a Boolean column gets the check-box editor, which commits
                // Boolean values; column 0 is not editable and so never arrives here.
                eventConfig.setBOCreateEnabled(EventConfig.BO_EVENTS.get(rowIndex), (Boolean)value);
            }
            else if (columnIndex == 2)
            {
                eventConfig.setBOUpdateEnabled(EventConfig.BO_EVENTS.get(rowIndex), (Boolean)value);
            }
        }
    }
    
    /**
     * Two columns over EventConfig.PROCESS_EVENTS: a localized job type name, and one enabled flag
     * kept in the shared EventConfig.
     */
    private static class ProcessEventsModel extends AbstractTableModel
    {
        private static final long serialVersionUID = -6489730852993044959L;
        private EventConfig eventConfig;
        private ResourceBundle bundle;
        public ProcessEventsModel(EventConfig config, ResourceBundle bundle)
        {
            this.eventConfig = config;
            this.bundle = bundle;
        }
        public int getColumnCount()
        {
            return 2;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0)
            {
                return false;
            }
            return true;
        }
        
        public Class<?> getColumnClass(int i)
        {
            return i == 0 ? String.class : Boolean.class;
        }
        
        public String getColumnName(int column)
        {
            // Every column other than 0 is titled with the COLUMN_ENABLED text.
            return column == 0 ? bundle.getString("COLUMN_PROCESS") : bundle.getString("COLUMN_ENABLED");
        }
        public int getRowCount()
        {
            return EventConfig.PROCESS_EVENTS.size();
        }
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0)
            {
                JobType jt = EventConfig.PROCESS_EVENTS.get(rowIndex);
                // The name comes from a key built from the job type, so a type whose toString is X
                // shows the text of enm.jobtype.X; if that key is absent, getString throws
                // MissingResourceException.
                return bundle.getString("enm.jobtype." + jt.toString());
            }
            else if (columnIndex == 1)
            {
                return eventConfig.isProcessEventEnabled(EventConfig.PROCESS_EVENTS.get(rowIndex));
            }
            return null;
        }
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            if (columnIndex == 1)
            {
                // Only column 1 is written back; column 0 is read-only, so no other column reaches
                // this method.
                eventConfig.setProcessEventEnabled(EventConfig.PROCESS_EVENTS.get(rowIndex), (Boolean)value);
            }
        }
    }
    
    public String getMenuName()
    {
        return bundle.getString("MENU_CONFIGURE");
    }
    
    public AdminMain.ConfigurationType getSupportedConfigurationType()
    {
        // ALL offers this dialog for every configuration type, whereas the connection test and the
        // plugin version configurators here return BRE.
        return AdminMain.ConfigurationType.ALL;
    }
    
    public boolean isConfigurable()
    {
        return true;
    }
}
