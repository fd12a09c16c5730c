/*
 * JPA entity for dasc_role_member, one membership row that ties a member to a role, both
 * referenced by guid. memberType decides how memberGuid is read, and sortNo orders the members
 * within a role.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.authorization.RoleMember;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色成员：memberType为1时memberGuid是用户或岗位的guid，为2时是下级角色的guid
 */
@Entity
@Table(name = "dasc_role_member")
public class RoleMemberEntity implements RoleMember {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Unique and at most 64 characters, like the other entities' guids.
	 */
	@Column(unique = true, length = 64)
	private String guid;
	private String roleGuid;
	/**
	 * Guid of a user, a post or a child role, depending on memberType; the column alone does not
	 * say which kind of row it points to.
	 */
	private String memberGuid;
	/**
	 * A wrapper Integer, so rows can hold null. Code that branches on the type should test for the
	 * values 1 and 2 explicitly.
	 */
	private Integer memberType;
	/**
	 * Orders the members of one role; nothing here enforces distinct values.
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
	public String getRoleGuid() {
		return roleGuid;
	}

	@Override
	public void setRoleGuid(String roleGuid) {
		this.roleGuid = roleGuid;
	}

	@Override
	public String getMemberGuid() {
		return memberGuid;
	}

	@Override
	public void setMemberGuid(String memberGuid) {
		this.memberGuid = memberGuid;
	}

	@Override
	public Integer getMemberType() {
		return memberType;
	}

	@Override
	public void setMemberType(Integer memberType) {
		this.memberType = memberType;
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
