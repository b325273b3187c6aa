/*
 * Encrypts and decrypts system parameter values with AES in CBC mode and a fixed key. Each
 * encryption draws a new random IV and prepends it to the ciphertext before Base64 encoding.
 * Decryption splits that layout back apart and reports any input not in this form as
 * IllegalArgumentException.
 */
package com.zk.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 系统参数值的存储编码: AES/CBC/PKCS5Padding, 结果为Base64(16字节随机IV + 密文);
 * 同一明文每次加密结果不同, 不能按密文查询
 */
public class EncrypAESUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	/** 固定的128位数据编码密钥 */
	private static final byte[] KEY = "sysParamDataKey1".getBytes(StandardCharsets.US_ASCII);

	private static final SecureRandom RANDOM = new SecureRandom();

	/** 加密, null返回null */
	public static String encrytToString(String content) {
		if (content == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new IV per call is what makes repeated encryptions of the same text differ.
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			// Layout is IV followed by ciphertext. Example: "abc" (3 bytes) pads to one 16-byte
			// block, giving 32 bytes in total and a 44-character Base64 string.
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	/** 解密encrytToString的结果, null返回null; 不是合法密文时抛IllegalArgumentException */
	public static String decryptToString(String content) {
		if (content == null) {
			return null;
		}
		byte[] data;
		try {
			// Surrounding whitespace is trimmed before decoding; bad Base64 is reported as "not an
			// encrypted value".
			data = Base64.getDecoder().decode(content.trim());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("not an encrypted value", e);
		}
		// The data must hold the IV plus at least one whole 16-byte block; for example, 32 bytes
		// pass and 20 bytes fail.
		if (data.length <= IV_LENGTH || (data.length - IV_LENGTH) % 16 != 0) {
			throw new IllegalArgumentException("not an encrypted value");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
					new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// Padding or key errors during decryption surface as IllegalArgumentException, the
			// same type as malformed input.
			throw new IllegalArgumentException("not an encrypted value", e);
		}
	}
}
