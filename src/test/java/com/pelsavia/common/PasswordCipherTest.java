/*
 * Round-trips secrets through PasswordCipher and PasswordCodec, and checks that input neither of
 * them produced is given back unchanged.
 */
package com.pelsavia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class PasswordCipherTest
{
    @Test
    void encryptedTextDecryptsAndPlainTextPassesThrough() throws Exception
    {
        // The é checks that a non-ASCII character survives the round trip.
        String strSecret = PasswordCipher.encrypt("s3cr\u00e9t");
        // The encrypted form must not show the plain text.
        assertFalse(strSecret.contains("s3cr"));
        assertEquals("s3cr\u00e9t", PasswordCipher.decrypt(strSecret));
        // Text that was never encrypted comes back as it is.
        assertEquals("plain", PasswordCipher.decrypt("plain"));
    }

    @Test
    void codedPasswordDecodesAndPlainTextPassesThrough()
    {
        String strCoded = PasswordCodec.encode("admin");
        assertFalse(strCoded.contains("admin"));
        assertEquals("admin", PasswordCodec.decode(strCoded));
        assertEquals("admin", PasswordCodec.decode("admin"));
    }
}
