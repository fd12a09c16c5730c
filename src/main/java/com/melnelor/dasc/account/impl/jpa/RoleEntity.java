/*
 * JPA entity for a role row in dasc_role, with a unique guid, a name, integer type and mutex
 * codes, an owning realm guid, a parent role guid, a remark and a sort number. Other JPQL refers
 * to it as RoleEntity and joins it by guid from org-role, role-member and post data. RoleCacheImpl
 * caches every row sorted by sortNo and then roleName.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.authorization.Role;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色（realmGuid为空的是公共角色）。实体名须保持RoleEntity，JPQL中按此名查询
 */
@Entity
@Table(name = "dasc_role")
public class RoleEntity implements Role {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Unique and at most 64 characters; org-role and role-member rows point at a role through this
	 * value.
	 */
	@Column(unique = true, length = 64)
	private String guid;
	/**
	 * OrgRoleRepo searches this name by a case-insensitive substring, and it is the second sort
	 * key in RoleCacheImpl.
	 */
	private String roleName;
	/**
	 * OrgRoleRepo treats roleType 2 as a role that can be offered as a post in an org.
	 */
	private Integer roleType;
	private Integer mutexType;
	private String realmGuid;
	/**
	 * Guid of the parent role; Tree in RoleCacheImpl is built from these role rows.
	 */
	private String parentGuid;
	private String remark;
	/**
	 * First sort key in RoleCacheImpl, so roles with equal sortNo fall back to name order.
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
	public String getRoleName() {
		return roleName;
	}

	@Override
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	@Override
	public Integer getRoleType() {
		return roleType;
	}

	@Override
	public void setRoleType(Integer roleType) {
		this.roleType = roleType;
	}

	@Override
	public Integer getMutexType() {
		return mutexType;
	}

	@Override
	public void setMutexType(Integer mutexType) {
		this.mutexType = mutexType;
	}

	@Override
	public String getRealmGuid() {
		return realmGuid;
	}

	@Override
	public void setRealmGuid(String realmGuid) {
		this.realmGuid = realmGuid;
	}

	@Override
	public String getParentGuid() {
		return parentGuid;
	}

	@Override
	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
	}

	@Override
	public String getRemark() {
		return remark;
	}

	@Override
	public void setRemark(String remark) {
		this.remark = remark;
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
