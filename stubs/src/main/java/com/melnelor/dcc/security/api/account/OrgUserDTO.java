// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

public class OrgUserDTO implements OrgUser {
	private Integer id;
	private String guid;
	private String orgGuid;
	private String userGuid;
	private Integer sortNo;
	private Boolean manager;
	private String userName;
	private String loginName;
	private Integer userState;
	private String orgName;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getGuid() {
		return guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	public String getOrgGuid() {
		return orgGuid;
	}

	@Override
	public void setOrgGuid(String orgGuid) {
		this.orgGuid = orgGuid;
	}

	@Override
	public String getUserGuid() {
		return userGuid;
	}

	@Override
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	@Override
	public Integer getSortNo() {
		return sortNo;
	}

	@Override
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	@Override
	public Boolean getManager() {
		return manager;
	}

	@Override
	public void setManager(Boolean manager) {
		this.manager = manager;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
