// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

import java.util.Date;

public interface Org {

	Integer getId();

	void setId(Integer id);

	String getGuid();

	void setGuid(String guid);

	Integer getParentId();

	void setParentId(Integer parentId);

	String getParentGuid();

	void setParentGuid(String parentGuid);

	String getFullName();

	void setFullName(String fullName);

	String getShortName();

	void setShortName(String shortName);

	Integer getState();

	void setState(Integer state);

	Integer getOrgType();

	void setOrgType(Integer orgType);

	String getOrgType2();

	void setOrgType2(String orgType2);

	String getChargeLeaderGuid();

	void setChargeLeaderGuid(String chargeLeaderGuid);

	Date getCreateDate();

	void setCreateDate(Date createDate);

	Integer getSortNo();

	void setSortNo(Integer sortNo);

	String getOrgCode();

	void setOrgCode(String orgCode);

	String getRemark();

	void setRemark(String remark);

	String getPy();

	void setPy(String py);

	String getResponsibility();

	void setResponsibility(String responsibility);

	Integer getBelongType();

	void setBelongType(Integer belongType);
}
