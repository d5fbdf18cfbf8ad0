package com.pelsavia.common;

import com.pelsavia.PhoenixException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords kept in a configuration: AES/GCM under the product
 * key, a fresh IV in front of the cipher text, Base64, and a prefix by which
 * decrypt knows its own output. Any other text is handed back unchanged.
 */
public class PasswordCipher
{
    private static final String PREFIX = "{AES}";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final byte[] PRODUCT_KEY = "PelsaviaPrmAdmin".getBytes(StandardCharsets.US_ASCII);
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Encrypts the given plain text.
     */
    public static String encrypt(String plain) throws PhoenixException
    {
        byte[] abIv = new byte[IV_LENGTH];
        RANDOM.nextBytes(abIv);
        try
        {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, abIv);
            byte[] abSealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] abOut = new byte[IV_LENGTH + abSealed.length];
            System.arraycopy(abIv, 0, abOut, 0, IV_LENGTH);
            System.arraycopy(abSealed, 0, abOut, IV_LENGTH, abSealed.length);
            return PREFIX + Base64.getEncoder().encodeToString(abOut);
        }
        catch (GeneralSecurityException gse)
        {
            throw new PhoenixException("Unable to encrypt password: " + gse.getMessage(), gse);
        }
    }

    /**
     * Decrypts a text made by encrypt; any other text comes back unchanged.
     */
    public static String decrypt(String text) throws PhoenixException
    {
        if (text == null || !text.startsWith(PREFIX))
            return text;
        try
        {
            byte[] abIn = Base64.getDecoder().decode(text.substring(PREFIX.length()));
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(abIn, IV_LENGTH));
            byte[] abPlain = cipher.doFinal(abIn, IV_LENGTH, abIn.length - IV_LENGTH);
            return new String(abPlain, StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException iae)
        {
            // not Base64 or too short: not ours
            return text;
        }
        catch (AEADBadTagException abte)
        {
            // too short or not sealed under our key: not ours
            return text;
        }
        catch (GeneralSecurityException gse)
        {
            throw new PhoenixException("Unable to decrypt password: " + gse.getMessage(), gse);
        }
    }

    private static Cipher getCipher(int iMode, byte[] abIv) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(iMode, new SecretKeySpec(PRODUCT_KEY, "AES"), new GCMParameterSpec(TAG_BITS, abIv));
        return cipher;
    }
}
