/*
 * Filters each insertion into a styled text field: insertString lets the whole string in or
 * refuses it whole with a beep, checking the total length first and, for digit-only fields, every
 * character through isDigits, which accepts any Unicode digit.
 */
package com.pelsavia.admintool;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Document of the setup and URL dialog fields: takes no more than a maximum
 * number of characters and, when asked, digits only.
 */
public class LimitedStyledDocument extends DefaultStyledDocument
{
    private static final long serialVersionUID = -2059113893497224651L;

    private final int maxCharacters;
    private final boolean digitsOnly;

    public LimitedStyledDocument(int iMaxCharacters)
    {
        this(iMaxCharacters, false);
    }

    public LimitedStyledDocument(int iMaxCharacters, boolean bDigitsOnly)
    {
        maxCharacters = iMaxCharacters;
        digitsOnly = bDigitsOnly;
    }

    @Override
    public void insertString(int iOffset, String str, AttributeSet as) throws BadLocationException
    {
        // With a limit of 5 and 3 characters held, inserting "12" passes (3 + 2 <= 5) but "123"
        // beeps; nothing is ever cut short to fit.
        if ((getLength() + str.length() <= maxCharacters) && (!digitsOnly || isDigits(str)))
            super.insertString(iOffset, str, as);
        else
            Toolkit.getDefaultToolkit().beep();
    }

    private static boolean isDigits(String str)
    {
        for (int i = 0; i < str.length(); i++)
        {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }
}
