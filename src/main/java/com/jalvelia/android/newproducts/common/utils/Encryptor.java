package com.jalvelia.android.newproducts.common.utils;

import com.jalvelia.android.newproducts.common.configs.GeneralConfig;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a password as the API expects it: AES-128 with the app's key, the same input always
 * giving the same output, written as lower-case hex.
 */
public class Encryptor {

	public static String encryptPasswordWithAES128(String password) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(GeneralConfig.NP_PASSWORD_KEY.getBytes(Charset.forName("UTF-8")), "AES"));
		byte[] encrypted = cipher.doFinal(password.getBytes(Charset.forName("UTF-8")));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
