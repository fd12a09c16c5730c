// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

public class PwdChangeDTO {
	private String userGuid;
	private String loginName;
	private String oldLoginPwd;
	private String newLoginPwd;
	private String oldSignPwd;
	private String newSignPwd;

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getOldLoginPwd() {
		return oldLoginPwd;
	}

	public void setOldLoginPwd(String oldLoginPwd) {
		this.oldLoginPwd = oldLoginPwd;
	}

	public String getNewLoginPwd() {
		return newLoginPwd;
	}

	public void setNewLoginPwd(String newLoginPwd) {
		this.newLoginPwd = newLoginPwd;
	}

	public String getOldSignPwd() {
		return oldSignPwd;
	}

	public void setOldSignPwd(String oldSignPwd) {
		this.oldSignPwd = oldSignPwd;
	}

	public String getNewSignPwd() {
		return newSignPwd;
	}

	public void setNewSignPwd(String newSignPwd) {
		this.newSignPwd = newSignPwd;
	}
}
