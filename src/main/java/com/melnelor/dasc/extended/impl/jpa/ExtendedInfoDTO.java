/*
 * Unmapped copy of ExtendedInfo's fields that also implements UserSecretKey, so key data can be
 * passed around without a JPA entity. It has no generated id and no column lengths. Every field
 * holds only what a caller sets.
 */
package com.melnelor.dasc.extended.impl.jpa;

import com.melnelor.dcc.security.api.account.UserSecretKey;

import java.util.Date;

/**
 * 扩展信息传输对象
 */
public class ExtendedInfoDTO implements UserSecretKey {

	/**
	 * Null unless the caller copies it in from a saved row or sets it directly.
	 */
	private Integer id;
	private String guid;
	private String ownerGuid;
	private String infoType;
	private String name;
	/**
	 * No 4000-character cap here; that limit belongs to the ExtendedInfo column.
	 */
	private String content;
	private String remark;
	private Date createDate;

	public Integer getId() {
		return id;
	}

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
	public String getOwnerGuid() {
		return ownerGuid;
	}

	@Override
	public void setOwnerGuid(String ownerGuid) {
		this.ownerGuid = ownerGuid;
	}

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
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
	public String getContent() {
		return content;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getRemark() {
		return remark;
	}

	@Override
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
