// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

import java.util.List;

/**
 * 用户的属性，加上用户所在的机构和岗位
 */
public class UserDetailDTO extends UserDTO {
	private List<OrgDTO> orgs;
	private List<OrgUserDTO> orgUsers;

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
