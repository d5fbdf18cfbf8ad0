/*
 * Checks the length cap and the digits-only mode of LimitedStyledDocument by inserting pieces and
 * reading back what stayed.
 */
package com.pelsavia.admintool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LimitedStyledDocumentTest
{
    @Test
    void refusesInsertsPastMaxAndNonDigits() throws Exception
    {
        // Cap 5, digits only: "a" is refused, "33" would make six characters and is refused whole,
        // and "3" brings the text to exactly 5.
        LimitedStyledDocument doc = new LimitedStyledDocument(5, true);
        doc.insertString(0, "1521", null);
        doc.insertString(4, "a", null);
        doc.insertString(4, "33", null);
        doc.insertString(4, "3", null);
        assertEquals("15213", doc.getText(0, doc.getLength()));

        // The one-argument form takes any character; "cd" is refused, not cut down to fit.
        LimitedStyledDocument text = new LimitedStyledDocument(3);
        text.insertString(0, "ab", null);
        text.insertString(2, "cd", null);
        text.insertString(2, "c", null);
        assertEquals("abc", text.getText(0, text.getLength()));
    }
}
