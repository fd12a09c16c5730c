/*
 * JPA entity for table dasc_extended_info holding a typed record owned by another object's guid.
 * Each record has a name, free-text content, a remark and a creation time. It implements
 * UserSecretKey, so a row can be handed out wherever that interface is expected. ExtendedInfoRepo
 * reads rows by owner and type, or by guid and type.
 */
package com.melnelor.dasc.extended.impl.jpa;

import com.melnelor.dcc.security.api.account.UserSecretKey;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 扩展信息：属于某个对象（ownerGuid）的一条按infoType区分的信息，如用户密钥、推送数据
 */
@Entity
@Table(name = "dasc_extended_info")
public class ExtendedInfo implements UserSecretKey {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@Column(unique = true, length = 64)
	private String guid;
	/**
	 * Owner and infoType together select a group; one owner may hold many rows of the same type.
	 */
	private String ownerGuid;
	private String infoType;
	private String name;
	/**
	 * Column length is 4000, far wider than the JPA default of 255 that applies to the other
	 * string fields.
	 */
	@Column(length = 4000)
	private String content;
	private String remark;
	/**
	 * Newest-first reads in ExtendedInfoRepo sort on this, then on id to break ties between equal
	 * times.
	 */
	@Temporal(TemporalType.TIMESTAMP)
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
