/*
 * Domain contract for organization-role links stored as OrgRoleEntity, on top of the generic
 * Integer-keyed operations of GenericDmn. It adds lookups by organization and role guid, two add
 * forms, queries for the roles an organization offers or could still take, and bulk deletion.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 机构岗位关系：机构提供的岗位角色
 */
public interface OrgRoleDmn extends GenericDmn<OrgRoleEntity, Integer> {

	OrgRoleEntity get(String orgGuid, String roleGuid);

	/**
	 * 同get，不存在时抛出异常
	 */
	OrgRoleEntity load(String orgGuid, String roleGuid);

	/**
	 * 添加机构岗位关系，已存在时返回已有的
	 */
	OrgRole add(String orgGuid, String roleGuid);

	/**
	 * Overload that takes a whole OrgRole instead of two guids.
	 */
	OrgRole add(OrgRole orgRole);

	/**
	 * 机构的岗位角色
	 */
	List<Role> getRolesByOrg(String orgGuid);

	/**
	 * 机构的岗位关系，按排序号
	 */
	List<OrgRoleEntity> getByOrgGuid(String orgGuid);

	/**
	 * 可以加入机构的岗位角色
	 */
	Page<Role> getRolesCanAddToOrg(String orgGuid, Pageable pageRequest);

	/**
	 * Same paged query as above with an extra searchContent filter.
	 */
	Page<Role> getRolesCanAddToOrg(String orgGuid, String searchContent, Pageable pageRequest);

	/**
	 * Bulk removal of one organization's links to the listed roles, returning a Long.
	 */
	Long deleteByOrgGuidAndRoleGuidIn(String orgGuid, List<String> roleGuids);

	/**
	 * 提供这些岗位角色的机构
	 */
	List<Org> getOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, List<Integer> orgTypes);

	/**
	 * 机构及其岗位角色组成的树节点数据
	 */
	List getOrgRoleExts(List<String> orgGuids);
}
