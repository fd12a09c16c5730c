// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

import java.util.Date;

public interface User {

	Integer getId();

	void setId(Integer id);

	String getGuid();

	void setGuid(String guid);

	String getLoginName();

	void setLoginName(String loginName);

	String getUserName();

	void setUserName(String userName);

	String getLoginPwd();

	void setLoginPwd(String loginPwd);

	String getSignPwd();

	void setSignPwd(String signPwd);

	String getRealmGuid();

	void setRealmGuid(String realmGuid);

	Integer getState();

	void setState(Integer state);

	Integer getUserType();

	void setUserType(Integer userType);

	String getReservedStr1();

	void setReservedStr1(String reservedStr1);

	String getMobilephone();

	void setMobilephone(String mobilephone);

	String getEmail();

	void setEmail(String email);

	String getJobNumber();

	void setJobNumber(String jobNumber);

	Integer getLocked();

	void setLocked(Integer locked);

	Integer getLoginFailCount();

	void setLoginFailCount(Integer loginFailCount);

	Integer getOnStaff();

	void setOnStaff(Integer onStaff);

	Boolean getNotSendAuthCode();

	void setNotSendAuthCode(Boolean notSendAuthCode);

	Date getPwdModifyDate();

	void setPwdModifyDate(Date pwdModifyDate);

	Date getExpirationDate();

	void setExpirationDate(Date expirationDate);

	Date getCreateDate();

	void setCreateDate(Date createDate);

	Integer getSortNo();

	void setSortNo(Integer sortNo);
}
