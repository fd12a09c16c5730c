/*
 * Domain contract for role membership rows stored as RoleMemberEntity, where memberType 1 marks a
 * user and 2 a child role. It covers adding and removing members in both directions, either
 * members from a role or roles from a member. It also covers sort-number upkeep, mutex-aware
 * member lookups and several existence checks.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RoleMemberEntity;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import java.util.Collection;
import java.util.List;

/**
 * 角色成员：memberType 1 用户（或机构用户），2 子角色
 */
public interface RoleMemberDmn extends GenericDmn<RoleMemberEntity, Integer> {

	/**
	 * 角色类型，为空时返回默认的类型
	 */
	Collection<Integer> getTypes(Collection<Integer> roleTypes);

	/**
	 * 生成角色成员的排序号（最大9999）
	 */
	Integer genSortNo(String roleGuid, Integer memberType);

	RoleMemberEntity getEntity(String roleGuid, String memberGuid, Integer memberType);

	/**
	 * memberType只能为1或2，否则抛出异常
	 */
	void checkMemberType(Integer memberType);

	/**
	 * The four-argument overload takes an explicit sortNo, and genSortNo produces values no
	 * greater than 9999.
	 */
	RoleMember add(String roleGuid, String memberGuid, int memberType);

	RoleMember add(String roleGuid, String memberGuid, int memberType, int sortNo);

	void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids);

	List<RoleMember> getMembersByType(String roleGuid, Integer memberType);

	List<RoleMember> getMembers(String roleGuid);

	/**
	 * 角色的成员；sep（三权分立）为true时包括与mutex互斥的角色的成员
	 */
	List<RoleMember> getMutexMembersByType(String roleGuid, int memberType, int mutex, Boolean sep);

	List<RoleMember> getMembersByType(Collection<String> roleGuids, Integer memberType, Collection<Integer> childRoleTypes);

	/**
	 * Takes the same three keys as getEntity in a different order, with memberType before
	 * memberGuid, so check the order at each call.
	 */
	RoleMemberEntity getByRoleAndMember(String roleGuid, Integer memberType, String memberGuid);

	List<RoleMember> getByRolesAndMember(Collection<String> roleGuids, Integer memberType, String memberGuid);

	void deleteRolesFromMember(Collection<String> roleGuids, String memberGuid);

	/**
	 * Two ways to name the row whose sort number changes: by its own guid, or by role, member type
	 * and member guid.
	 */
	void changeMemberSort(String guid, Integer sortNo);

	void changeMemberSort(String roleGuid, Integer memberType, String memberGuid, Integer sortNo);

	/**
	 * 成员所属的角色
	 */
	List<Role> getRoleOfMember(List<String> memberGuids, List<Integer> roleTypes);

	/**
	 * 有成员的角色的guid
	 */
	List<String> getRolesHasMember();

	int countByRoleGuid(String roleGuid);

	List<RoleMember> getByMemberGuid(String memberGuid);

	/**
	 * 属于互斥类型不在mutexes中的角色的用户
	 */
	List<User> getUserByRoleMutexNot(List<Integer> mutexes);

	void deleteByMembereGuid(String guid);

	Collection<RoleMember> getByMemberGuidIn(Collection<String> subjectGuids);

	boolean existsByMemberGuid(String memberGuid);

	/**
	 * Returns a primitive boolean with the role first, whereas existsByMemberGuidAndRoleGuid below
	 * returns a boxed Boolean with the member first.
	 */
	boolean existsByRoleGuidAndMemberGuid(String roleGuid, String userGuid);

	/**
	 * This and the other raw-List finders leave element types open in this contract.
	 */
	List findUsersByRoleGuidIn(Collection<String> roleGuids);

	List findMemberRolesByRoleGuidInAndRoleTypeIn(Collection<String> roleGuids, Collection<Integer> types);

	/**
	 * 不存在时抛出异常
	 */
	RoleMemberEntity loadByRoleGuidAndMemberGuid(String roleGuid, String memberGuid);

	List findByRoleGuidInAndMemberType(Collection<String> roleGuids, Integer memberType);

	/**
	 * 这些角色中状态在states中的用户的guid
	 */
	List<String> listUserGuidsByRoleGuidsAndUserStates(Collection<String> roleGuids, Collection<Integer> states);

	Boolean existsByMemberGuidAndRoleGuid(String memberGuid, String roleGuid);
}
