/*
 * JPA entity for dasc_realm_org, one row linking a realm guid to an org guid. Unlike the other
 * entities it implements no API interface, so it is used only through its own accessors and
 * RealmOrgRepo.
 */
package com.melnelor.dasc.account.impl.jpa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 域与单位的关系
 */
@Entity
@Table(name = "dasc_realm_org")
public class RealmOrgEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Unique and at most 64 characters, like the other entities' guids.
	 */
	@Column(unique = true, length = 64)
	private String guid;
	/**
	 * Both links are guids with no declared uniqueness on the pair;
	 * RealmOrgRepo.findByRealmGuidAndOrgGuid returns a list for that reason.
	 */
	private String realmGuid;
	private String orgGuid;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getRealmGuid() {
		return realmGuid;
	}

	public void setRealmGuid(String realmGuid) {
		this.realmGuid = realmGuid;
	}

	public String getOrgGuid() {
		return orgGuid;
	}

	public void setOrgGuid(String orgGuid) {
		this.orgGuid = orgGuid;
	}
}
