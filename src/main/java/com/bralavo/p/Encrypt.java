/*
 * Wraps text in two layers of AES in CBC mode and unwraps it again. encryptFirst encrypts under
 * the salted inner key with an IV the caller supplies, and encryptSecond wraps Base64 text under
 * the outer key. The layers come off in the opposite order, decryptFirst then decryptSecond. The
 * inner IV and salt are not carried in the text, so both sides must hold the same ones, while the
 * outer IV travels in front of its ciphertext. The JSON helpers turn decrypted JSON into maps.
 */
package com.bralavo.p;

import android.util.Base64;

import com.bralavo.Const;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The two-layer envelope of every e-Visa request and reply. The inner key (getSecretKey, salted)
 * and the outer key (getSecretKey2) are made from the two secrets held in the settings (Const),
 * which the e-Visa server holds too; the password that a caller passes stands for a secret the
 * source does not hold, and does not enter the key. Ciphertexts travel as Base64 text.
 */
public class Encrypt {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * One generator serves both IVs and salts, and each call draws 16 fresh bytes.
	 */
	private static final SecureRandom random = new SecureRandom();

	public static byte[] generateIv() {
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		return iv;
	}

	public static byte[] generateSalt() {
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		return salt;
	}

	public static SecretKey getSecretKey(String password, byte[] salt) throws Exception {
		// PBKDF2 with 1000 rounds and a 128-bit result: the same secret and salt always give the
		// same key, so decryption needs the salt used when encrypting.
		PBEKeySpec spec = new PBEKeySpec(Const.getInstance().getInnerSecret().toCharArray(), salt, 1000, 128);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		return new SecretKeySpec(key, "AES");
	}

	public static SecretKey getSecretKey2(String password) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(Const.getInstance().getOuterSecret().getBytes("UTF-8"));
		// The first 16 of the 32 hash bytes make an AES-128 key, the same on every call.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	/** Inner layer: encrypts with the given IV. Undone by decryptSecond. */
	public static String encryptFirst(SecretKey key, byte[] iv, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decryptSecond(SecretKey key, byte[] iv, String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		// The IV is not in the text, so it must be the one that was passed to encryptFirst.
		return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
	}

	/** Outer layer: a fresh IV goes in front of the ciphertext. Undone by decryptFirst. */
	public static String encryptSecond(SecretKey key, String plain) throws Exception {
		byte[] iv = generateIv();
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(plain.getBytes("UTF-8"));
		// The layout is IV then ciphertext: a 5-byte text pads to 16 bytes, giving 32 bytes and 44
		// Base64 characters.
		byte[] out = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(data, 0, out, iv.length, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decryptFirst(SecretKey key, String text) throws Exception {
		byte[] in = Base64.decode(text, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance(CIPHER);
		// Bytes 0 to 15 are the IV and the rest is the ciphertext, as encryptSecond writes them.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
	}

	/** The fields of a JSON object as text; a JSON null stays null. */
	public static HashMap<String, String> convertToHashMap(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
			String key = keys.next();
			// Other values become their text: a number 12 gives "12", and a nested object gives
			// its JSON.
			map.put(key, obj.isNull(key) ? null : obj.get(key).toString());
		}
		return map;
	}

	/** The fields of a JSON object as they are: a nested array stays a JSONArray. */
	public static Map<String, Object> convertArrayJsonToMap(JSONObject obj) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
			String key = keys.next();
			// A JSON null stays as JSONObject.NULL here, not as a Java null.
			map.put(key, obj.get(key));
		}
		return map;
	}
}
