/*
 * Encrypts strings and decrypts byte arrays with AES in CBC mode under one shared key. getInstance
 * hands out a single lazily created instance, and setKey derives its AES key from a passphrase.
 * encrypt and decrypt both go through run, which puts a fresh random IV in front of each cipher
 * text and reads it back from there. setKey has to come first: with no key, cipher initialization
 * fails and the caller gets a CryptoException.
 */
package com.garvevo.mobilesdk.commons.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption (AES) with a key derived from a string.
 */
public class CryptoService {

	/**
	 * AES block size, and also the length of the IV prefix on every encrypted array.
	 */
	private static final int IV_LENGTH = 16;

	private static CryptoService instance;

	private SecretKeySpec key;

	private CryptoService() {}

	public static synchronized CryptoService getInstance() {
		if (instance == null) {
			instance = new CryptoService();
		}
		return instance;
	}

	public void setKey(String key) {
		try {
			// SHA-256 gives 32 bytes and only the first 16 are kept, so the key is AES-128; a null
			// passphrase throws here and is rethrown as IllegalStateException.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			this.key = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encrypt(String text) throws CryptoException {
		return run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] decrypt(byte[] data) throws CryptoException {
		return run(Cipher.DECRYPT_MODE, data);
	}

	/**
	 * Encrypted data is the random IV followed by the AES/CBC cipher text.
	 */
	private byte[] run(int mode, byte[] data) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			if (mode == Cipher.ENCRYPT_MODE) {
				byte[] iv = new byte[IV_LENGTH];
				new SecureRandom().nextBytes(iv);
				cipher.init(mode, key, new IvParameterSpec(iv));
				byte[] encrypted = cipher.doFinal(data);
				// The output is the IV followed by the cipher text: a 5-byte text pads to one
				// 16-byte block, giving 32 bytes, while a 16-byte text gets a full padding block,
				// giving 48.
				byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
				System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
				return result;
			}
			// Input shorter than 16 bytes, a different key or damaged padding fails here or in
			// doFinal and reaches the caller as CryptoException.
			cipher.init(mode, key, new IvParameterSpec(data, 0, IV_LENGTH));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}
}
