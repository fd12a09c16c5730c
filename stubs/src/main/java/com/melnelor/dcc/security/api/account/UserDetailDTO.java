// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

import java.util.List;

public class UserDetailDTO {
	private UserDTO user;
	private List<OrgDTO> orgs;
	private List<OrgUserDTO> orgUsers;

	public UserDTO getUser() {
		return user;
	}

	public void setUser(UserDTO user) {
		this.user = user;
	}

	public List<OrgDTO> getOrgs() {
		return orgs;
	}

	public void setOrgs(List<OrgDTO> orgs) {
		this.orgs = orgs;
	}

	public List<OrgUserDTO> getOrgUsers() {
		return orgUsers;
	}

	public void setOrgUsers(List<OrgUserDTO> orgUsers) {
		this.orgUsers = orgUsers;
	}
}
