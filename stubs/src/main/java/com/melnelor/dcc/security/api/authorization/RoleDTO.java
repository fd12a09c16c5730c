// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.authorization;

public class RoleDTO implements Role {
	private Integer id;
	private String guid;
	private String roleName;
	private Integer roleType;
	private Integer mutexType;
	private String realmGuid;
	private String parentGuid;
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
	public String getRoleName() {
		return roleName;
	}

	@Override
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	@Override
	public Integer getRoleType() {
		return roleType;
	}

	@Override
	public void setRoleType(Integer roleType) {
		this.roleType = roleType;
	}

	@Override
	public Integer getMutexType() {
		return mutexType;
	}

	@Override
	public void setMutexType(Integer mutexType) {
		this.mutexType = mutexType;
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
	public String getParentGuid() {
		return parentGuid;
	}

	@Override
	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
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
