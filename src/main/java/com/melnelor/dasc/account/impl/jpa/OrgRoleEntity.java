/*
 * JPA entity for dasc_org_role, a row that makes a role available as a post in an org. The org and
 * the role are referenced by guid, not by id, matching the guid joins in OrgRoleRepo. sortNo
 * orders the roles within one org.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.account.api.OrgRole;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 机构岗位关系：机构提供的岗位角色
 */
@Entity
@Table(name = "dasc_org_role")
public class OrgRoleEntity implements OrgRole {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Unique and at most 64 characters, the same as the other entities' guid columns.
	 */
	@Column(unique = true, length = 64)
	private String guid;
	private String orgGuid;
	private String roleGuid;
	/**
	 * OrgRoleRepo orders an org's roles by this value, in getRolesByOrgGuid and findByOrgRoleExts.
	 */
	private Integer sortNo;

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
	public String getRoleGuid() {
		return roleGuid;
	}

	@Override
	public void setRoleGuid(String roleGuid) {
		this.roleGuid = roleGuid;
	}

	@Override
	public Integer getSortNo() {
		return sortNo;
	}

	@Override
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
}
