/*
 * JPA entity for a realm row in dasc_realm: a database identity id, a unique guid of up to 64
 * characters, a name, a remark and a sort number. Orgs are tied to realms through RealmOrgEntity
 * rows, and users and roles carry a realmGuid.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.authorization.Realm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 域
 */
@Entity
@Table(name = "dasc_realm")
public class RealmEntity implements Realm {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Unique and at most 64 characters; RealmOrgEntity and RoleEntity refer to a realm by this
	 * value.
	 */
	@Column(unique = true, length = 64)
	private String guid;
	/**
	 * RealmRepo counts by this column, so name uniqueness is checked in code and not by a database
	 * constraint.
	 */
	private String name;
	private String remark;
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
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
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
