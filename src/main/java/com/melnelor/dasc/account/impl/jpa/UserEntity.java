/*
 * JPA entity for table dasc_user that implements User with plain field accessors and no logic of
 * its own. Its guid is the value other rows point at: RoleMemberRepo joins member rows on it to
 * reach a role's users. UserRepo filters on login name, phone, email, job number, realm, state,
 * expiry date and the auth-code flag. Setters accept any value, null included, and check nothing.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.User;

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
 * 用户
 */
@Entity
@Table(name = "dasc_user")
public class UserEntity implements User {

	/**
	 * Generated by the database on insert; null for a new, unsaved user.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Unique, at most 64 characters; RoleMemberRepo queries match memberGuid against this value to
	 * find a role's users.
	 */
	@Column(unique = true, length = 64)
	private String guid;
	/**
	 * Matched exactly by findByLoginName and case-insensitively by findByLoginNameIgnoreCase.
	 * Names that differ only in case are all returned by the latter.
	 */
	private String loginName;
	private String userName;
	private String loginPwd;
	private String signPwd;
	private String realmGuid;
	/**
	 * Integer code compared by UserRepo.findByExpirationDateBeforeAndStateNot and
	 * RoleMemberRepo.findUserGuidsByRoleGuidsInAndUserStateIn. The class attaches no meaning to
	 * the numbers.
	 */
	private Integer state;
	private Integer userType;
	private String reservedStr1;
	/**
	 * Mobile phone, email and job number each have count queries in UserRepo. Each also has a
	 * variant that excludes one guid, so a value can be checked against other users only.
	 */
	private String mobilephone;
	private String email;
	private String jobNumber;
	private Integer locked;
	private Integer loginFailCount;
	private Integer onStaff;
	/**
	 * Boxed Boolean: findByNotSendAuthCodeTrue matches only true, so a null flag behaves like
	 * false in that query.
	 */
	private Boolean notSendAuthCode;
	@Temporal(TemporalType.TIMESTAMP)
	private Date pwdModifyDate;
	/**
	 * Compared with a cut-off by findByExpirationDateBeforeAndStateNot; a null expiry never
	 * satisfies the before comparison in SQL.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date expirationDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createDate;
	/**
	 * Nothing here assigns an ordering number, so a new user keeps null until a caller sets one.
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
	public String getLoginName() {
		return loginName;
	}

	@Override
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getLoginPwd() {
		return loginPwd;
	}

	@Override
	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	@Override
	public String getSignPwd() {
		return signPwd;
	}

	@Override
	public void setSignPwd(String signPwd) {
		this.signPwd = signPwd;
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
	public Integer getState() {
		return state;
	}

	@Override
	public void setState(Integer state) {
		this.state = state;
	}

	@Override
	public Integer getUserType() {
		return userType;
	}

	@Override
	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Override
	public String getReservedStr1() {
		return reservedStr1;
	}

	@Override
	public void setReservedStr1(String reservedStr1) {
		this.reservedStr1 = reservedStr1;
	}

	@Override
	public String getMobilephone() {
		return mobilephone;
	}

	@Override
	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getJobNumber() {
		return jobNumber;
	}

	@Override
	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	@Override
	public Integer getLocked() {
		return locked;
	}

	@Override
	public void setLocked(Integer locked) {
		this.locked = locked;
	}

	@Override
	public Integer getLoginFailCount() {
		return loginFailCount;
	}

	@Override
	public void setLoginFailCount(Integer loginFailCount) {
		this.loginFailCount = loginFailCount;
	}

	@Override
	public Integer getOnStaff() {
		return onStaff;
	}

	@Override
	public void setOnStaff(Integer onStaff) {
		this.onStaff = onStaff;
	}

	@Override
	public Boolean getNotSendAuthCode() {
		return notSendAuthCode;
	}

	@Override
	public void setNotSendAuthCode(Boolean notSendAuthCode) {
		this.notSendAuthCode = notSendAuthCode;
	}

	@Override
	public Date getPwdModifyDate() {
		return pwdModifyDate;
	}

	@Override
	public void setPwdModifyDate(Date pwdModifyDate) {
		this.pwdModifyDate = pwdModifyDate;
	}

	@Override
	public Date getExpirationDate() {
		return expirationDate;
	}

	@Override
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	@Override
	public Date getCreateDate() {
		return createDate;
	}

	@Override
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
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
