// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.authorization;

public interface Role {

	Integer getId();

	void setId(Integer id);

	String getGuid();

	void setGuid(String guid);

	String getRoleName();

	void setRoleName(String roleName);

	Integer getRoleType();

	void setRoleType(Integer roleType);

	Integer getMutexType();

	void setMutexType(Integer mutexType);

	String getRealmGuid();

	void setRealmGuid(String realmGuid);

	String getParentGuid();

	void setParentGuid(String parentGuid);

	String getRemark();

	void setRemark(String remark);

	Integer getSortNo();

	void setSortNo(Integer sortNo);
}
