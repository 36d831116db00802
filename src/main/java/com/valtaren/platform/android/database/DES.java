package com.valtaren.platform.android.database;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES for the passwords kept in the local user table. The 8 key bytes are the first 8 bytes of
 * the MD5 of the given key (the app id) in UTF-8, and serve as the CBC IV too, so the same key
 * always decodes what it encoded. DES/CBC/PKCS5Padding, Base64 (NO_WRAP) text.
 */
public class DES {
	private final static String encoding = "utf-8";

	public static String encode(String data, String key) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(data.getBytes(encoding)), Base64.NO_WRAP);
	}

	public static String decode(String data, String key) throws Exception {
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), encoding);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = new byte[8];
		System.arraycopy(MessageDigest.getInstance("MD5").digest(key.getBytes(encoding)), 0, keyBytes, 0, 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
		return cipher;
	}
}
