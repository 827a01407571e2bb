package com.telvolia.yslpublicapp.encrypt;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA key exchange with the server: the public key goes out as a .NET-style modulus and exponent,
 * and the AES key and IV come back encrypted with it.
 */
public class RSAProvider {
	private static final String KEY_ALGORITHM = "RSA";
	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	private static final int KEY_SIZE = 1024;

	public static class RSAKeys {
		/** PKCS#8 encoding of the private key, Base64 NO_WRAP */
		public String RSAPrivateKey;
		/** unsigned big-endian modulus, Base64 NO_WRAP */
		public String Modulus;
		/** unsigned big-endian public exponent, Base64 NO_WRAP */
		public String Exponent;
	}

	public static RSAKeys initKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
		generator.initialize(KEY_SIZE);
		KeyPair keyPair = generator.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

		RSAKeys keys = new RSAKeys();
		keys.RSAPrivateKey = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
		keys.Modulus = Base64.encodeToString(unsignedBytes(publicKey.getModulus()), Base64.NO_WRAP);
		keys.Exponent = Base64.encodeToString(unsignedBytes(publicKey.getPublicExponent()), Base64.NO_WRAP);
		return keys;
	}

	public static PrivateKey getPrivateKey(String key) throws Exception {
		byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(spec);
	}

	/**
	 * @param data Base64 of the RSA ciphertext
	 * @return the decrypted text as UTF-8
	 */
	public static String decryptByPrivateKey(PrivateKey privateKey, String data) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(result, "UTF-8");
	}

	/**
	 * BigInteger.toByteArray adds a zero sign byte when the top bit is set; .NET wants it without.
	 */
	private static byte[] unsignedBytes(BigInteger value) {
		byte[] bytes = value.toByteArray();
		if (bytes.length > 1 && bytes[0] == 0) {
			byte[] trimmed = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
			return trimmed;
		}
		return bytes;
	}
}
