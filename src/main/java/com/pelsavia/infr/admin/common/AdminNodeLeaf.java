package com.pelsavia.infr.admin.common;

import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * The value of a folder: the text of its element. Its metadata (type, key,
 * choices ...) are the attributes of its folder.
 */
public class AdminNodeLeaf extends AdminNode
{
    static final long serialVersionUID = 1734829502218306631L;

    AdminNodeLeaf(String strValue)
    {
        super(strValue);
    }

    @Override
    public String getAttribute(String strName)
    {
        AdminNodeFolder anf = getParent();
        if (anf == null) return null;
        return anf.getAttribute(strName);
    }

    @Override
    public Map<String, String> getAttributes()
    {
        AdminNodeFolder anf = getParent();
        if (anf == null) return null;
        return anf.getAttributes();
    }

    @Override
    public boolean isFolder()
    {
        return false;
    }

    @Override
    public AdminNode getChildAt(int iIndex)
    {
        throw new IndexOutOfBoundsException("A leaf has no children: " + iIndex);
    }

    @Override
    public void setUserReadableValue(String strValue)
    {
        setActualValue(strValue);
    }

    /**
     * Returns the class name of the value: the folder's type, else
     * java.lang.String.
     */
    public String getType()
    {
        String strType = getAttribute("type");
        if (strType == null) return String.class.getName();
        return strType;
    }

    /**
     * Returns the component to edit the value with: a check box for a
     * boolean, a combo box when the folder lists its choices, else a text
     * field.
     */
    public Object getCellEditor()
    {
        if (Boolean.class.getName().equals(getType())) return new JCheckBox();
        String strChoices = getAttribute("choices");
        if (strChoices != null) return new JComboBox<String>(strChoices.split(","));
        return new JTextField();
    }
}
