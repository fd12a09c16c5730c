/*
 * Extends the user transfer object with one extra field, orgGuid, which its getter and setter
 * store and return unchanged.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dcc.security.api.account.UserDTO;

/**
 * 用户的添加、修改对象：用户的字段加上所在机构
 */
public class UserVO extends UserDTO {

	private String orgGuid;

	public String getOrgGuid() {
		return orgGuid;
	}

	public void setOrgGuid(String orgGuid) {
		this.orgGuid = orgGuid;
	}
}
