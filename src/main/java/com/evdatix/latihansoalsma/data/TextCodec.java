/*
 * String helpers: AesCipher wrappers that carry IVs as Base64 text, escaping for single-quoted
 * JavaScript strings, and joining and splitting lists. encryptWithPrefix puts the IV text in front
 * of the cipher text. splitAndDecrypt separates such a string at the fixed IV text length and then
 * decrypts it.
 */
package com.evdatix.latihansoalsma.data;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TextCodec {
	
	public static String encryptWithPrefix(String key, String iv, String plain) {
		// The IV is decoded from Base64 for the cipher but prepended in text form, so a reader can
		// recover it from the first characters.
		String cipher = AesCipher.encrypt(key, Base64.decode(iv, Base64.DEFAULT), plain);
		return iv + cipher;
	}

	public static String decryptWithPrefix(String key, String iv, String cipherWithIv) {
		// The whole third argument goes to AesCipher as cipher text, and the IV is the one passed
		// separately.
		return AesCipher.decrypt(key, Base64.decode(iv, Base64.DEFAULT), cipherWithIv);
	}

	public static String[] splitAndDecrypt(String key, String code) {
		// The split point is the length of a freshly generated IV text, 24 characters for 16
		// unwrapped bytes. A null or empty code leaves both entries null.
		int splitAt = AesCipher.generateIv().length();
		String[] result = new String[2];
		
		if (code != null && !code.isEmpty()) {
			String iv = code.substring(0, splitAt);
			String cipher = code.substring(splitAt);
			result[0] = iv;
			result[1] = decryptWithPrefix(key, iv, cipher);
		}
		
		return result; 
	}
	
	/**
	 * Puts a backslash before each quote, doubles each backslash and drops newlines. For example,
	 * it's followed by a newline becomes it\'s.
	 */
	public static String escapeForJs(String jsBody) {
		if (jsBody == null)
			return null;
		
		String escaped = "";
		for (int i = 0; i < jsBody.length(); i++) {
			if (jsBody.charAt(i) == '\'') 
				escaped += '\\';
			if (jsBody.charAt(i) != '\n')
				escaped += jsBody.charAt(i); 
			if (jsBody.charAt(i) == '\\')
				escaped += "\\";
		}
		return escaped;
	}

	/**
	 * A null list gives "". The delimiter goes only between items, so ["a","b","c"] with "," gives
	 * "a,b,c".
	 */
	public static String joinList(List<String> list, String delimiter) {
		StringBuilder result = new StringBuilder();
		
		int i = 0;
		if (list != null) {
			for (String v: list) {
				if (i == 0)
					result.append(v);
				else
					result.append(delimiter + v);
				i++;
			}
		}
		else
			return "";
		
		return result.toString();
	}
	
	/**
	 * Joins arrays the same way, using each element's string form; a null element appends "null".
	 */
	public static String joinArray(Object[] array, String delimiter) {
		StringBuilder sb = new StringBuilder();
	    for (int i=0; i < array.length; i++) {
	        if (i > 0)
	        	sb.append(delimiter);
	        sb.append(array[i]);
	    }
	    return sb.toString();
	}

	/**
	 * StringTokenizer skips empty tokens, so "a,,b" split on "," gives [a, b].
	 */
	public static ArrayList tokenize(String input, String delimiters) {
		ArrayList<String> tokenized = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(input, delimiters);
		while (st.hasMoreElements()) {
			tokenized.add(st.nextToken());
		}
		return tokenized;
	}
	
	/**
	 * Returns a list of the same size with every entry set to value. Each element is cast to
	 * String as the loop reads it, so any other type throws.
	 */
	public static ArrayList repeatValue(ArrayList elements, String value) {
		ArrayList repeated = new ArrayList();
		for (String s: (ArrayList<String>) elements) {
			repeated.add(value);
		}
		return repeated;
	}
	
}
