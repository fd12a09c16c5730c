// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

public class BaseUserDTO implements BaseUser {
	private String loginName;
	private String name;
	private String guid;

	public BaseUserDTO(String loginName, String name, String guid) {
		this.loginName = loginName;
		this.name = name;
		this.guid = guid;
	}

	@Override
	public String getLoginName() {
		return loginName;
	}

	@Override
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getGuid() {
		return guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}
}
