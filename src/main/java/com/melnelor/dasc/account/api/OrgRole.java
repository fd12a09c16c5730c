/*
 * Contract for a link between an organization and a role it offers, identified by both an Integer
 * id and a String guid, and ordered by sortNo.
 */
package com.melnelor.dasc.account.api;

/**
 * 机构岗位关系：机构提供的岗位角色
 */
public interface OrgRole {

	Integer getId();

	void setId(Integer id);

	String getGuid();

	void setGuid(String guid);

	String getOrgGuid();

	void setOrgGuid(String orgGuid);

	String getRoleGuid();

	void setRoleGuid(String roleGuid);

	Integer getSortNo();

	void setSortNo(Integer sortNo);
}
