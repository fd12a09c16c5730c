/*
 * Spring bean that turns strings into lowercase-hex SHA-256 digests and decrypts Base64 RSA
 * ciphertext with a private key injected from configuration. Only decrypt reads that key; sha
 * needs no setup and has no shared state.
 */
package com.melnelor.dasc.util;

import com.melnelor.bdf.base.common.exception.BusinessException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 密码工具：摘要（SHA-256）与RSA解密
 */
@Component
public class PwdUtil {

	/**
	 * RSA私钥，PKCS#8格式的Base64文本
	 */
	@Value("${dist.dasc.pwd.privateKey:}")
	private String privateKey;

	/**
	 * SHA-256摘要，小写十六进制；null时返回null
	 */
	public String sha(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is an algorithm every Java platform must provide, so this branch only exists
			// to satisfy the checked exception.
			throw new BusinessException(e, "密码摘要失败");
		}
	}

	/**
	 * 用私钥解密RSA/ECB/PKCS1Padding加密、Base64编码的密文，返回UTF-8明文
	 */
	public String decrypt(String base64CipherText) {
		try {
			// The key is decoded and parsed again on every call; the MIME decoder skips line
			// breaks, so a key body wrapped across lines still decodes.
			byte[] keyBytes = Base64.getMimeDecoder().decode(privateKey);
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64CipherText));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new BusinessException(e, "密码解密失败");
		}
	}
}
