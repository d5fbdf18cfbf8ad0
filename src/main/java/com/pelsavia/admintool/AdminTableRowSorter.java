package com.pelsavia.admintool;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * This class is responsible to sort the tables in AdminMain. 
 * 
 */
public class AdminTableRowSorter extends TableRowSorter<TableModel>
{
    // Constructors
    //
    
    /**
     * This constructor takes in a reference to the table model.
     * 
     * @param atm the table model for the configuration settings.
     */
    public AdminTableRowSorter(AdminTableModel atm)
    {
        // sort() reorders the model's own rows list through sortRows, so the model's sortColumn
        // and sortAscending decide the order.
        super(atm);
    }

    //
    // TableRowSorter interface
    //
    
    @Override
    public void sort()
    {
        ((AdminTableModel)getModel()).sortRows();
    }
}
