/*
 * deriveKey hashes the username with SHA-256 and uses the 32-byte digest as an AES-256 key, so the
 * same username always gives the same key. encrypt draws a fresh 12-byte IV on each call, so the
 * same text encrypted twice gives different output. decrypt takes that IV back off the front and
 * lets GCM check the 128-bit tag before returning any text. Any failure to derive a key or to
 * encrypt becomes an IllegalStateException.
 */
package com.quavavel.followersandlikes.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the stored password encrypted (AES-GCM) under a key derived from the username. The text is the random IV
 * followed by the sealed bytes, in Base64.
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static SecretKey deriveKey(String username) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(username.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text, SecretKey key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

            // Layout: bytes 0 to 11 are the IV, the rest is the ciphertext with its 16-byte tag at
            // the end; a 5-byte UTF-8 password gives 12 + 5 + 16 = 33 bytes, which is 44 Base64
            // characters.
            byte[] stored = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A text that doesn't open with this key reads as no password.
     */
    public static String decrypt(String text, SecretKey key) {
        try {
            byte[] stored = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read straight from the first IV_LENGTH stored bytes; input shorter than
            // that makes GCMParameterSpec throw IllegalArgumentException.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, stored, 0, IV_LENGTH));
            // With a different key or changed bytes, doFinal throws AEADBadTagException, a
            // GeneralSecurityException; malformed Base64 throws IllegalArgumentException. Both end
            // in the catch below.
            return new String(cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            InstagramHelper.logMessage("stored password unreadable: " + e);
            return "";
        }
    }
}
