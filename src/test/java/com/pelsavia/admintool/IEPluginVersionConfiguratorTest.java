/*
 * Checks the NumericDocument nested in IEPluginVersionConfigurator by inserting strings and
 * reading back the text; a refused insert leaves the content as it was and keeps no part of the
 * string.
 */
package com.pelsavia.admintool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The IE plug-in version fields take only what OK can turn into a version. */
class IEPluginVersionConfiguratorTest
{
    @Test
    void versionFieldsTakeDigitsAndOnePointOnly() throws Exception
    {
        // With true, "1.6" is taken, "e1" is refused for its letter and the extra "." is refused
        // because a point is already there, so the text stays 1.6.
        IEPluginVersionConfigurator.NumericDocument major = new IEPluginVersionConfigurator.NumericDocument(true);
        major.insertString(0, "1.6", null);
        major.insertString(3, "e1", null);
        major.insertString(3, ".", null);
        assertEquals("1.6", major.getText(0, major.getLength()));

        // With false, "-3" is refused as a whole, so the minus sign never gets in; "3" then fills
        // the empty field.
        IEPluginVersionConfigurator.NumericDocument minor = new IEPluginVersionConfigurator.NumericDocument(false);
        minor.insertString(0, "-3", null);
        minor.insertString(0, "3", null);
        assertEquals("3", minor.getText(0, minor.getLength()));
    }
}
