// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OrgDTO implements Org, Serializable {
	private Integer id;
	private String guid;
	private Integer parentId;
	private String parentGuid;
	private String fullName;
	private String shortName;
	private Integer state;
	private Integer orgType;
	private String orgType2;
	private String chargeLeaderGuid;
	private Date createDate;
	private Integer sortNo;
	private String orgCode;
	private String remark;
	private String py;
	private String responsibility;
	private Integer belongType;

	private List<OrgDTO> children;

	public static String getOrgTypeName(Integer orgType) {
		if (orgType == null) {
			return null;
		}
		switch (orgType) {
		case 1:
			return "单位";
		case 2:
			return "部门";
		case 3:
			return "团队";
		default:
			return null;
		}
	}

	public String getStateName() {
		if (state == null) {
			return null;
		}
		switch (state) {
		case 1:
			return "正常";
		case 2:
			return "已挂起";
		case 3:
			return "已撤销";
		default:
			return null;
		}
	}

	public List<OrgDTO> getChildren() {
		return children;
	}

	public void setChildren(List<OrgDTO> children) {
		this.children = children;
	}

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
	public Integer getParentId() {
		return parentId;
	}

	@Override
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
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
	public String getFullName() {
		return fullName;
	}

	@Override
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	@Override
	public void setShortName(String shortName) {
		this.shortName = shortName;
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
	public Integer getOrgType() {
		return orgType;
	}

	@Override
	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	@Override
	public String getOrgType2() {
		return orgType2;
	}

	@Override
	public void setOrgType2(String orgType2) {
		this.orgType2 = orgType2;
	}

	@Override
	public String getChargeLeaderGuid() {
		return chargeLeaderGuid;
	}

	@Override
	public void setChargeLeaderGuid(String chargeLeaderGuid) {
		this.chargeLeaderGuid = chargeLeaderGuid;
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

	@Override
	public String getOrgCode() {
		return orgCode;
	}

	@Override
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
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
	public String getPy() {
		return py;
	}

	@Override
	public void setPy(String py) {
		this.py = py;
	}

	@Override
	public String getResponsibility() {
		return responsibility;
	}

	@Override
	public void setResponsibility(String responsibility) {
		this.responsibility = responsibility;
	}

	@Override
	public Integer getBelongType() {
		return belongType;
	}

	@Override
	public void setBelongType(Integer belongType) {
		this.belongType = belongType;
	}
}
