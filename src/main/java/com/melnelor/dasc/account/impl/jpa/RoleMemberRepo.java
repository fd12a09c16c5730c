/*
 * Spring Data repository over role membership rows, each linking a role guid to a member guid with
 * a member type and a sort number. Derived finders, counts and deletes filter this one table. The
 * @Query methods join RoleMemberEntity to RoleEntity or UserEntity by matching memberGuid against
 * their guid, so type 1 rows lead to users and type 2 rows lead to child roles. Every parameter is
 * a guid string, a collection of them, an integer code or a Sort.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * memberType为1的成员是用户（memberGuid为用户guid，岗位角色时为岗位guid），为2的成员是下级角色
 */
public interface RoleMemberRepo extends GuidCrudRepository<RoleMemberEntity, Integer> {

	/**
	 * JPQL max over no matching rows yields null, not 0. A role with no members of that type
	 * therefore returns null, and callers that derive a following number must handle that.
	 */
	@Query("select max(m.sortNo) from RoleMemberEntity m where m.roleGuid = ?1 and m.memberType = ?2")
	Integer getMaxSortNo(String roleGuid, Integer memberType);

	/**
	 * Single-result derived finder: returns null when no row matches, and Spring Data throws
	 * IncorrectResultSizeDataAccessException if several do.
	 */
	RoleMemberEntity getByRoleGuidAndMemberGuidAndMemberType(String roleGuid, String memberGuid, Integer memberType);

	/**
	 * Bulk JPQL delete run as one statement. It skips entity callbacks and cascades and leaves
	 * RoleMemberEntity instances already loaded in the persistence context unchanged. Member type
	 * is not checked, so both user and child-role rows for these guids are removed.
	 */
	@Modifying
	@Transactional
	@Query("delete from RoleMemberEntity m where m.roleGuid = ?1 and m.memberGuid in ?2")
	void delete(String roleGuid, Collection<String> memberGuids);

	/**
	 * Mirror of the delete above: removes one member from many roles, again of any member type.
	 */
	@Modifying
	@Transactional
	@Query("delete from RoleMemberEntity m where m.roleGuid in ?1 and m.memberGuid = ?2")
	void delete(Collection<String> roleGuids, String memberGuid);

	List<RoleMember> findByRoleGuidAndMemberType(String roleGuid, Integer memberType);

	/**
	 * Entity-typed overload of the finder above; the Sort argument lets the caller order by sortNo
	 * or any other property.
	 */
	List<RoleMemberEntity> findByRoleGuidAndMemberType(String roleGuid, Integer memberType, Sort sort);

	List<RoleMember> findByRoleGuid(String roleGuid);

	/**
	 * A guid that belongs to two of the given roles comes back once per role.
	 */
	List<RoleMember> findByRoleGuidInAndMemberType(Collection<String> roleGuids, Integer memberType);

	/**
	 * 这些角色的下级角色成员（memberType为2），且下级角色的类型在childRoleTypes中
	 */
	@Query("select m from RoleMemberEntity m, RoleEntity r where m.roleGuid in ?1 and m.memberType = 2"
			+ " and m.memberGuid = r.guid and r.roleType in ?2 order by m.sortNo")
	List<RoleMember> findByRoleGuidInAndChildRoleTypeIn(Collection<String> roleGuids, Collection<Integer> childRoleTypes);

	RoleMemberEntity findOneByRoleGuidAndMemberTypeAndMemberGuid(String roleGuid, Integer memberType, String memberGuid);

	List<RoleMember> findOneByRoleGuidInAndMemberTypeAndMemberGuid(Collection<String> roleGuids, Integer memberType, String memberGuid);

	/**
	 * 成员在memberGuids中、类型在roleTypes中的角色
	 */
	@Query("select distinct r from RoleEntity r, RoleMemberEntity m where m.roleGuid = r.guid and m.memberGuid in ?1 and r.roleType in ?2")
	List<Role> getRoleByMemberIdAndRoleType(List<String> memberGuids, Collection<Integer> roleTypes);

	/**
	 * Guids of every role that has at least one member row of any type.
	 */
	@Query("select distinct m.roleGuid from RoleMemberEntity m")
	List<String> findRoleGuidHasRoleMember();

	int countByRoleGuid(String roleGuid);

	List<RoleMember> findByMemberGuid(String memberGuid);

	/**
	 * 作为用户成员（memberType为1）属于互斥类型不在mutexes中的角色的用户
	 */
	@Query("select distinct u from UserEntity u, RoleMemberEntity m, RoleEntity r where m.memberGuid = u.guid and m.memberType = 1"
			+ " and m.roleGuid = r.guid and r.mutexType not in ?1")
	List<User> getUserByRoleMutexNotIn(List<Integer> mutexes);

	/**
	 * Derived delete: Spring Data loads each matching entity and removes them one by one, which
	 * needs an open transaction. The guid is removed from every role, whether it sits there as
	 * user or as child role.
	 */
	@Transactional
	void deleteByMemberGuid(String memberGuid);

	List<RoleMember> findByMemberGuidIn(Collection<String> memberGuids);

	long countByMemberGuid(String memberGuid);

	long countByRoleGuidAndMemberGuid(String roleGuid, String memberGuid);

	/**
	 * 这些角色的用户成员（memberType为1），元素为UserEntity
	 */
	@Query("select distinct u from UserEntity u, RoleMemberEntity m where m.memberGuid = u.guid and m.memberType = 1 and m.roleGuid in ?1")
	List findUsersByRoleGuidIn(Collection<String> roleGuids);

	/**
	 * 这些角色的下级角色（memberType为2）中类型在roleTypes中的，元素为RoleEntity
	 */
	@Query("select distinct r from RoleEntity r, RoleMemberEntity m where m.memberGuid = r.guid and m.memberType = 2"
			+ " and m.roleGuid in ?1 and r.roleType in ?2")
	List findMemberRolesByRoleGuidInAndRoleTypeIn(Collection<String> roleGuids, Collection<Integer> roleTypes);

	List<RoleMemberEntity> findByRoleGuidAndMemberGuid(String roleGuid, String memberGuid);

	/**
	 * 这些角色的用户成员（memberType为1）中状态在states中的用户guid
	 */
	@Query("select distinct u.guid from UserEntity u, RoleMemberEntity m where m.memberGuid = u.guid and m.memberType = 1"
			+ " and m.roleGuid in ?1 and u.state in ?2")
	List<String> findUserGuidsByRoleGuidsInAndUserStateIn(Collection<String> roleGuids, Collection<Integer> states);

	/**
	 * Returns a boxed Boolean; the argument order is member first, unlike the role-first order
	 * used elsewhere here.
	 */
	Boolean existsByMemberGuidAndRoleGuid(String memberGuid, String roleGuid);
}
