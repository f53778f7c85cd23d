/*
 * Encrypts and decrypts strings with AES in CBC mode, using Base64 text at both ends. generateIv
 * makes a random IV as unwrapped Base64. encrypt and decrypt take the raw IV bytes and a string
 * key whose bytes become the AES key, so that byte length must be a valid AES key size. Both
 * return null when the key or input is null, or when any step throws.
 */
package com.evdatix.latihansoalsma.data;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	/**
	 * Zero-byte padding fills the last block with zeros instead of recording the pad length.
	 */
	private static String TRANSFORMATION = "AES/CBC/ZeroBytePadding";
	private static int BASE64_FLAGS = Base64.DEFAULT;
	private static String CHARSET_NAME = "UTF8";
	
	/**
	 * Sixteen bytes is the AES block size that CBC needs for its IV. Unwrapped Base64 of 16 bytes
	 * is always 24 characters, and TextCodec.splitAndDecrypt uses that length to split its input.
	 */
	public static String generateIv() {
        byte iv[] = new byte[16];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(iv);
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }
	
	public static String encrypt(String key, byte[] iv, String plain) {
		String cipher = null;
        if (key != null && plain != null) {
            try {
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
                // The plaintext is encoded as UTF-8 before encryption.
                byte[] text = plain.getBytes(CHARSET_NAME);
                Cipher cipherInstance = Cipher.getInstance(TRANSFORMATION);
                cipherInstance.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
                // Base64.DEFAULT adds line breaks, unlike the NO_WRAP IV.
                cipher = Base64.encodeToString(cipherInstance.doFinal(text), BASE64_FLAGS);
            } catch (Exception e) {
                // A failure is printed, and the method returns null.
                e.printStackTrace();
            }
        }
        return cipher;
	}

    public static String decrypt(String key, byte[] iv, String cipher) {
    	String plain = null;
        if (key != null && cipher != null) {
            try {
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                // Decoding with the same DEFAULT flags reads the line-broken text that encrypt
                // produces.
                byte[] text = Base64.decode(cipher, BASE64_FLAGS);
                SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipherInstance = Cipher.getInstance(TRANSFORMATION);
                cipherInstance.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
                // Any exception, such as a bad key size or bad Base64, leaves plain null.
                plain = new String(cipherInstance.doFinal(text));
            } catch (Exception e) {
            }
        }
        return plain;
    }

	
}
