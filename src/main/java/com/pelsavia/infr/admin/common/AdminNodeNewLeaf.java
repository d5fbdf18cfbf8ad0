package com.pelsavia.infr.admin.common;

import javax.swing.JPasswordField;

/**
 * A password value. It holds the plain text; the configuration text keeps it
 * encrypted, and it is shown masked.
 */
public class AdminNodeNewLeaf extends AdminNodeLeaf
{
    static final long serialVersionUID = -5467910328815440719L;

    AdminNodeNewLeaf(String strPlain)
    {
        super(strPlain);
    }

    @Override
    public Object getCellEditor()
    {
        return new JPasswordField()
        {
            static final long serialVersionUID = 3360947826194512307L;

            /**
             * The table's editor hands in the cell's masked value: the
             * field starts from the password itself, selected, so that
             * what is typed replaces it.
             */
            @Override
            public void setText(String strText)
            {
                super.setText(getActualValue());
                selectAll();
            }
        };
    }
}
