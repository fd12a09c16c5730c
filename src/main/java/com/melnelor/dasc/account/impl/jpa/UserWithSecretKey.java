/*
 * Plain carrier that extends UserDTO with a list of the user's secret keys.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.account.UserSecretKey;

import java.util.List;

/**
 * 用户及其密钥（非实体）
 */
public class UserWithSecretKey extends UserDTO {

	/**
	 * Null until set; nothing in this class fills or copies the list.
	 */
	private List<UserSecretKey> secretKeys;

	public List<UserSecretKey> getSecretKeys() {
		return secretKeys;
	}

	public void setSecretKeys(List<UserSecretKey> secretKeys) {
		this.secretKeys = secretKeys;
	}
}
