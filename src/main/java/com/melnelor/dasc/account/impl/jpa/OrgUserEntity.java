/*
 * JPA entity for dasc_org_user, a post: a row placing a user in an org, referenced by guid on both
 * sides. sortNo orders the posts within an org, and manager flags the post.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.OrgUser;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 岗位：用户在机构中的任职（机构与用户的关系）
 */
@Entity
@Table(name = "dasc_org_user")
public class OrgUserEntity implements OrgUser {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Unique and at most 64 characters; OrgUserRepo.pageStationAvailableUserMembers can exclude
	 * one post by this guid.
	 */
	@Column(unique = true, length = 64)
	private String guid;
	private String orgGuid;
	private String userGuid;
	/**
	 * OrgUserRepo.getMaxSortNo reads the largest value per org, and several of its queries order
	 * by it.
	 */
	private Integer sortNo;
	/**
	 * A Boolean wrapper, so it can be null as well as true or false.
	 */
	private Boolean manager;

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
	public String getUserGuid() {
		return userGuid;
	}

	@Override
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	@Override
	public Integer getSortNo() {
		return sortNo;
	}

	@Override
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	@Override
	public Boolean getManager() {
		return manager;
	}

	@Override
	public void setManager(Boolean manager) {
		this.manager = manager;
	}
}
