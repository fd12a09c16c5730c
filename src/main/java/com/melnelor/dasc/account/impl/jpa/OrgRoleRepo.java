/*
 * Spring Data repository for org-role rows. Besides plain lookups, its JPQL joins RoleEntity and
 * OrgEntity by guid to list an org's roles, to page roles of roleType 2 that the org has not yet
 * been given, to find orgs offering any of some roles, and to return raw rows for an extended org
 * tree. The paged queries carry their own count queries with the same filters, so page totals
 * match the rows returned.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * In the searching getRolesCanAddToOrg, a null searchContent becomes an empty string, so the
 * pattern is %% and every role name matches. Search text Adm becomes the pattern %adm% after
 * lowering, which matches Admin. A % or _ in the search text acts as a wildcard.
 */
public interface OrgRoleRepo extends GuidCrudRepository<OrgRoleEntity, Integer> {

	/**
	 * Returns a list because the entity declares no unique constraint on the org and role pair.
	 */
	List<OrgRoleEntity> findByOrgGuidAndRoleGuid(String orgGuid, String roleGuid);

	/**
	 * 机构的岗位角色，按机构岗位关系的排序号
	 */
	@Query("select r from RoleEntity r, OrgRoleEntity orl where orl.orgGuid = ?1 and orl.roleGuid = r.guid order by orl.sortNo")
	List<Role> getRolesByOrgGuid(String orgGuid);

	/**
	 * Only the caller's Sort orders this result.
	 */
	List<OrgRoleEntity> findByOrgGuid(String orgGuid, Sort sort);

	/**
	 * 尚未加入机构的岗位角色（roleType为2）
	 */
	@Query(value = "select r from RoleEntity r where r.roleType = 2"
			+ " and r.guid not in (select orl.roleGuid from OrgRoleEntity orl where orl.orgGuid = ?1)",
			countQuery = "select count(r) from RoleEntity r where r.roleType = 2"
			+ " and r.guid not in (select orl.roleGuid from OrgRoleEntity orl where orl.orgGuid = ?1)")
	Page<Role> getRolesCanAddToOrg(String orgGuid, Pageable pageable);

	/**
	 * 尚未加入机构、名称含searchContent（不区分大小写）的岗位角色（roleType为2）
	 */
	@Query(value = "select r from RoleEntity r where r.roleType = 2 and lower(r.roleName) like lower(concat('%', coalesce(?2, ''), '%'))"
			+ " and r.guid not in (select orl.roleGuid from OrgRoleEntity orl where orl.orgGuid = ?1)",
			countQuery = "select count(r) from RoleEntity r where r.roleType = 2 and lower(r.roleName) like lower(concat('%', coalesce(?2, ''), '%'))"
			+ " and r.guid not in (select orl.roleGuid from OrgRoleEntity orl where orl.orgGuid = ?1)")
	Page<Role> getRolesCanAddToOrg(String orgGuid, String searchContent, Pageable pageable);

	/**
	 * Derived delete inside its own transaction; returns how many rows matched and were removed.
	 */
	@Transactional
	Long deleteByOrgGuidAndRoleGuidIn(String orgGuid, List<String> roleGuids);

	/**
	 * 提供了这些岗位角色之一、类型在orgTypes中的机构
	 */
	@Query("select distinct o from OrgEntity o, OrgRoleEntity orl where orl.orgGuid = o.guid and orl.roleGuid in ?1 and o.orgType in ?2")
	List<Org> findOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, List<Integer> orgTypes);

	/**
	 * 扩展机构树中机构的岗位角色，每行是Object[]：
	 * [0] 角色guid，[1] 角色名称，[2] 机构id，[3] 机构岗位关系的排序号
	 */
	@Query("select r.guid, r.roleName, o.id, orl.sortNo from RoleEntity r, OrgRoleEntity orl, OrgEntity o"
			+ " where orl.roleGuid = r.guid and orl.orgGuid = o.guid and o.guid in ?1 order by orl.sortNo")
	List findByOrgRoleExts(List<String> orgGuids);
}
