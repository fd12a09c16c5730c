/*
 * Declares the Spring Data repository for role entities, keyed by Integer and extending
 * GuidCrudRepository. Derived-name queries find roles by name, realm, type and parent. The @Query
 * methods cover cases those names cannot express: public roles with a null realmGuid next to given
 * realms, counting names by prefix, and case-insensitive substring search over id, name and
 * remark. Many of them return the Role interface rather than the entity.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RoleRepo extends GuidCrudRepository<RoleEntity, Integer> {

	List<Role> findByRoleName(String roleName, Sort sort);

	List<Role> findByRoleNameIn(List<String> roleNames, Sort sort);

	/**
	 * A single-result derived query: when more than one role has the name, Spring Data throws
	 * IncorrectResultSizeDataAccessException instead of picking one.
	 */
	Role findOneByRoleName(String roleName);

	/**
	 * 这些域的及公共的（realmGuid为空）角色
	 */
	@Query("select r from RoleEntity r where (r.realmGuid in ?1 or r.realmGuid is null) and r.roleType in ?2")
	List<Role> getRolesByRealmGuidAndRoleType(List<String> realmGuids, List<Integer> roleTypes, Sort sort);

	/**
	 * Unlike getRolesByRealmGuidAndRoleType, this leaves out public roles whose realmGuid is null.
	 */
	List<Role> findByRealmGuidInAndRoleTypeIn(List<String> realmGuids, List<Integer> roleTypes, Sort sort);

	/**
	 * Pages the child roles of one parent, limited to the given types.
	 */
	Page<RoleEntity> findByParentGuidAndRoleTypeIn(String parentGuid, List<Integer> roleTypes, Pageable pageable);

	/**
	 * Counts only roles whose realmGuid equals the argument.
	 */
	int countByRealmGuid(String realmGuid);

	/**
	 * 名称以prefix开头的角色数
	 */
	@Query("select count(r) from RoleEntity r where r.roleName like concat(?1, '%')")
	long countByRoleNamePrefix(String prefix);

	/**
	 * 域中某类型、不在guids中、id或名称或备注含searchContent（不区分大小写）的角色
	 */
	@Query("select r from RoleEntity r where r.roleType = :roleType and r.guid not in :guids and r.realmGuid = :realmGuid"
			+ " and (concat(r.id, '') like concat('%', coalesce(:searchContent, ''), '%') or lower(r.roleName) like lower(concat('%', coalesce(:searchContent, ''), '%'))"
			+ " or lower(r.remark) like lower(concat('%', coalesce(:searchContent, ''), '%')))")
	Page<Role> findByRoleTypeAndGuidNotInAndRealmGuid(@Param("roleType") int roleType, @Param("guids") List<String> guids,
			@Param("realmGuid") String realmGuid, @Param("searchContent") String searchContent, Pageable pageable);

	/**
	 * No text filter; the four-argument overload adds the search text as its last parameter.
	 */
	Page<Role> findByRoleTypeAndRealmGuid(int roleType, String realmGuid, Pageable pageable);

	/**
	 * 域中某类型、id或名称或备注含searchContent（不区分大小写）的角色
	 */
	@Query("select r from RoleEntity r where r.roleType = ?1 and r.realmGuid = ?2"
			+ " and (concat(r.id, '') like concat('%', coalesce(?3, ''), '%') or lower(r.roleName) like lower(concat('%', coalesce(?3, ''), '%'))"
			+ " or lower(r.remark) like lower(concat('%', coalesce(?3, ''), '%')))")
	Page<Role> findByRoleTypeAndRealmGuid(int roleType, String realmGuid, Pageable pageable, String searchContent);

	/**
	 * 公共角色（realmGuid为空）
	 */
	@Query("select r from RoleEntity r where r.realmGuid is null and r.roleType in ?1 order by r.sortNo, r.roleName")
	List<Role> findPublic(List<Integer> roleTypes);
}
