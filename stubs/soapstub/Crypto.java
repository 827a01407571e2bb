/*
 * Stand-in for the club's SOAP web service (not part of the app): the RSA and AES work the
 * service does for the app. The app sends its RSA public key as Base64 of the unsigned big-endian
 * modulus and exponent; the service answers with an AES key and IV encrypted under it. AES is
 * CBC with PKCS#7 padding (PKCS5Padding in Java), key and IV are the UTF-8 bytes of 16-character
 * ASCII strings, ciphertext is Base64.
 */
package soapstub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
	private Crypto() {
	}

	/** RSA/ECB/PKCS1Padding encryption of the UTF-8 text under the given public key, as Base64. */
	public static String rsaEncrypt(String modulusB64, String exponentB64, String text) throws Exception {
		BigInteger modulus = new BigInteger(1, Base64.getMimeDecoder().decode(modulusB64));
		BigInteger exponent = new BigInteger(1, Base64.getMimeDecoder().decode(exponentB64));
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** keyIv = {key, iv}. */
	public static String aesEncrypt(String[] keyIv, String plain) throws Exception {
		Cipher cipher = aes(Cipher.ENCRYPT_MODE, keyIv);
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** Returns null when the text is not Base64 or does not decrypt under this key. */
	public static String aesDecrypt(String[] keyIv, String base64) {
		if (keyIv == null || base64 == null || base64.trim().isEmpty()) {
			return null;
		}
		try {
			Cipher cipher = aes(Cipher.DECRYPT_MODE, keyIv);
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim()));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher aes(int mode, String[] keyIv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyIv[0].getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(keyIv[1].getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
