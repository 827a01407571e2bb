/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding. The key and IV are the
 * UTF-8 bytes of two strings held on the MCApplication singleton. The public methods convert
 * between plain text and Base64 text and hand the cipher work to private static helpers, which
 * build a new Cipher on every call. Both public methods catch every exception, so callers learn of
 * failure from the return value, not from a throw.
 */
package com.telvolia.yslpublicapp.encrypt;

import android.util.Base64;

import com.telvolia.yslpublicapp.MCApplication;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESProvider {
	public static final String TAG = "AESUtils";

	public String encrypt(String clearText) {

		byte[] result = null;
		try {
			// AES accepts only 16-, 24- or 32-byte keys, and CBC needs a 16-byte IV; other lengths
			// make cipher init throw, and the method then returns the empty string.
			byte[] rawkey = MCApplication.getInstance().CryptAESKey.getBytes("utf-8");
			byte[] biv = MCApplication.getInstance().CryptAESIV.getBytes("utf-8");

			result = encrypt(rawkey, biv, clearText.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts empty so that a failed encryption or encoding gives the caller an empty string,
		// not an exception.
		String content = "";
		try {
			// Base64.DEFAULT wraps long output and adds a trailing newline, so the returned text
			// can contain line breaks.
			content = Base64.encodeToString(result, Base64.DEFAULT);
		} catch (Exception ex) {

		}
		return content;
	}

	public String decrypt(String encrypted) {
		// A missing IV gives an empty string, but a failure in any later step gives null, because
		// content starts as null.
		if (MCApplication.getInstance().CryptAESIV == null)
			return "";

		String content = null;

		try {
			byte[] rawKey = MCApplication.getInstance().CryptAESKey.getBytes("utf-8");
			byte[] enc = Base64.decode(encrypted, Base64.DEFAULT); // 使用BASE64解码

			byte[] biv = MCApplication.getInstance().CryptAESIV.getBytes("utf-8");

			// The plaintext bytes are turned into a String with the platform default charset.
			content = new String(decrypt(rawKey, biv, enc));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;

	}

	/**
	 * 加密
	 */
	private static byte[] encrypt(byte[] raw, byte[] biv, byte[] clear) throws Exception {

		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		IvParameterSpec iv = new IvParameterSpec(biv);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	/**
	 * 解密[解密失败会抛异常，请做捕获处理。]
	 */
	private static byte[] decrypt(byte[] raw, byte[] biv, byte[] encrypted) throws Exception {

		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		IvParameterSpec iv = new IvParameterSpec(biv);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;

	}
}
