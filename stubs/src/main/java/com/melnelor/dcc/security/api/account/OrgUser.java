// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

public interface OrgUser {

	Integer getId();

	void setId(Integer id);

	String getGuid();

	void setGuid(String guid);

	String getOrgGuid();

	void setOrgGuid(String orgGuid);

	String getUserGuid();

	void setUserGuid(String userGuid);

	Integer getSortNo();

	void setSortNo(Integer sortNo);

	Boolean getManager();

	void setManager(Boolean manager);
}
