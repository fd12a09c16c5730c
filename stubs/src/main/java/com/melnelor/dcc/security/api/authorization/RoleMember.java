// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.authorization;

public interface RoleMember {

	Integer getId();

	void setId(Integer id);

	String getGuid();

	void setGuid(String guid);

	String getRoleGuid();

	void setRoleGuid(String roleGuid);

	String getMemberGuid();

	void setMemberGuid(String memberGuid);

	Integer getMemberType();

	void setMemberType(Integer memberType);

	Integer getSortNo();

	void setSortNo(Integer sortNo);
}
