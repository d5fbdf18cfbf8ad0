package com.pelsavia.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The form of the password in the bootstrap file BREBootStrap.xml: the UTF-8
 * bytes masked with a fixed pattern, in Base64, behind a prefix. Not a
 * cipher, only keeps the password from being read at a glance.
 */
public class PasswordCodec
{
    private static final String PREFIX = "{PRM}";
    private static final byte[] MASK = "primavera".getBytes(StandardCharsets.US_ASCII);

    /**
     * Encodes the plain password.
     */
    public static String encode(String plain)
    {
        byte[] abData = mask(plain.getBytes(StandardCharsets.UTF_8));
        return PREFIX + Base64.getEncoder().encodeToString(abData);
    }

    /**
     * Decodes a password made by encode; any other text comes back unchanged.
     */
    public static String decode(String encoded)
    {
        if (encoded == null || !encoded.startsWith(PREFIX))
            return encoded;
        try
        {
            byte[] abData = Base64.getDecoder().decode(encoded.substring(PREFIX.length()));
            return new String(mask(abData), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException iae)
        {
            // not Base64 after all: not ours
            return encoded;
        }
    }

    private static byte[] mask(byte[] abData)
    {
        for (int i = 0; i < abData.length; i++)
            abData[i] ^= MASK[i % MASK.length];
        return abData;
    }
}
