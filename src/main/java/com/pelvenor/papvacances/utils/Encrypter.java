/*
 * Static helpers for AES in CBC mode with PKCS7 padding, plus hex conversion. The string encrypt
 * turns the password into key bytes and the text into UTF-8, runs the byte encrypt and returns
 * Base64. The string decrypt reverses those steps. Both directions use the one shared IV array, so
 * text decrypts only with the same password bytes that encrypted it.
 */
package com.pelvenor.papvacances.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypter {

	private static final byte[] IV = new byte[16];
	private static final String ALGORITM_AES = "AES";
	private static final String CARSET_UTF = "UTF-8";
	private static final String CIPHER_ALGORITM = "AES/CBC/PKCS7Padding";
	private static final String HEX = "0123456789ABCDEF";
	public static final int IV_LENGTH = 16;

	public static String encrypt(String password, String clear) throws Exception {
		// password.getBytes uses the platform default charset, and AES accepts only 16, 24 or 32
		// key bytes, so any other length makes cipher init throw.
		byte[] encrypted = encrypt(password.getBytes(), clear.getBytes(CARSET_UTF));

		// Return Base64 String code
		return Base64.encodeToString(encrypted, Base64.DEFAULT);

	}

	public static String decrypt(String password, String encrypted) throws Exception {

		byte[] clear = decrypt(password.getBytes(), Base64.decode(encrypted, Base64.DEFAULT));
		return new String(clear, CARSET_UTF);

	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	public static byte[] toByte(String hexString) {
		// Reads two characters per byte, so a trailing odd character is dropped. For example,
		// "4A1" gives one byte, 0x4A = 74.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			// byteValue wraps values above 127, so "FF" becomes 255 and then -1. A non-hex pair
			// throws NumberFormatException.
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	public static String toHex(byte[] buf) {
		if (buf == null) {
			return "";
		}
		StringBuffer hexString = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(hexString, buf[i]);
		}
		return hexString.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// Masking with 0x0f undoes sign extension. For b = -1, b >> 4 is -1, which masks to 15 and
		// gives 'F', so the pair is "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		IvParameterSpec ivSpec = new IvParameterSpec(IV);
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITM_AES);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITM);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		return cipher.doFinal(clear);
	}

	public static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		IvParameterSpec ivSpec = new IvParameterSpec(IV);
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITM_AES);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		return cipher.doFinal(encrypted);
	}

}
