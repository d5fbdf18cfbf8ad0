package com.pelsavia.admintool;

import com.pelsavia.infr.admin.common.AdminNodeFolder;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of the tree and table text editors: keeps a setting's value, as
 * written to the XML, within the length attribute of the setting being edited.
 * A setting without a length attribute takes any length.
 */
public class LimitedEditingDocument extends PlainDocument
{
    private static final long serialVersionUID = 4409513279683712384L;

    private final AdminEditable editable;

    public LimitedEditingDocument(AdminEditable editable)
    {
        this.editable = editable;
    }

    @Override
    public void insertString(int iOffset, String str, AttributeSet as) throws BadLocationException
    {
        AdminNodeFolder anf = editable.getCurrentAdminNodeFolder();
        String strLength = (anf == null) ? null : anf.getAttribute("length");
        if ((strLength == null) || StringUtil.fitsLength(getText(0, getLength()), str, Integer.parseInt(strLength)))
            super.insertString(iOffset, str, as);
        else
            Toolkit.getDefaultToolkit().beep();
    }
}
