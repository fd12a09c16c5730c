/*
 * JPA entity for an organization row in dasc_org. The database assigns the integer id, and a
 * unique guid of up to 64 characters is the key that the repositories and other entities use to
 * refer to an org. The parent is recorded twice, as parentId and as parentGuid; the repository's
 * child queries use the id, while its parent lookup uses the guid. Equality and hash code depend
 * only on guid.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.Org;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 机构（单位、部门、团队）
 */
@Entity
@Table(name = "dasc_org")
public class OrgEntity implements Org {

	/**
	 * Assigned by the database identity column on insert, so it is null until the entity is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Unique and at most 64 characters; joins in OrgRepo, OrgRoleRepo and OrgUserRepo all match on
	 * this column.
	 */
	@Column(unique = true, length = 64)
	private String guid;
	/**
	 * Null or 0 marks a root org in OrgRepo.getRootOrgs. Because getDirectChildren reads parentId
	 * and getParentByGuid reads parentGuid, moving an org needs both fields updated.
	 */
	private Integer parentId;
	private String parentGuid;
	private String fullName;
	private String shortName;
	/**
	 * OrgRepo treats the value 3 as revoked, and excludes it in findNotRevoked and in the int
	 * overload of getDirectChildren.
	 */
	private Integer state;
	private Integer orgType;
	/**
	 * A string classification, separate from the integer orgType; OrgRepo.getOrgsByOrgtype2
	 * filters on it.
	 */
	private String orgType2;
	private String chargeLeaderGuid;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createDate;
	/**
	 * First sort key in the OrgRepo queries, with shortName breaking ties.
	 */
	private Integer sortNo;
	private String orgCode;
	/**
	 * OrgRepo.getByRemark returns a single entity, so that lookup expects at most one org with a
	 * given remark.
	 */
	private String remark;
	private String py;
	private String responsibility;
	private Integer belongType;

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

	/**
	 * 同一guid的机构相等（机构缓存、集合去重依赖于此）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof OrgEntity)) {
			return false;
		}
		// A null guid is equal only to the same instance. The instanceof check also means another
		// Org implementation with the same guid is never equal to an OrgEntity.
		return guid != null && guid.equals(((OrgEntity) o).guid);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: two orgs loaded separately with the same guid hash alike, so a
		// HashSet keeps one of them. The guid must not change while the org sits in a hash-based
		// collection.
		return Objects.hashCode(guid);
	}

	@Override
	public String toString() {
		// Shows only id, guid and shortName.
		return "OrgEntity[id=" + id + ",guid=" + guid + ",shortName=" + shortName + "]";
	}
}
