package com.valtaren.platform.android.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES encryption of the password sent to the platform servers (fast registration, password reset).
 * DESede/CBC/PKCS5Padding with the key and IV below, the UTF-8 text in, Base64 (NO_WRAP) out.
 * The servers hold the same key and IV to decode it.
 */
public class Des3 {
	// 24-byte key
	private final static String secretKey = "ValtarenPlatformDes3Key!";
	// 8-byte IV
	private final static String iv = "vltrn_iv";
	private final static String encoding = "utf-8";

	public static String encode(String plainText) throws Exception {
		SecretKeySpec deskey = new SecretKeySpec(secretKey.getBytes(encoding), "DESede");
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec(iv.getBytes(encoding));
		cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
		byte[] encryptData = cipher.doFinal(plainText.getBytes(encoding));
		return Base64.encodeToString(encryptData, Base64.NO_WRAP);
	}
}
