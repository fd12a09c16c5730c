/*
 * Domain contract for roles stored as RoleEntity, extending the generic Integer-keyed operations
 * with listing, paging and tree views, add, modify and clone, lookups through parent guids, and
 * helpers that build log text. Per the type note, an empty roleTypes means every type and a role
 * with no realmGuid is public. These two rules carry into the many filters that take those
 * parameters.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 角色
 * <p>roleTypes为空时表示所有角色类型；realmGuid为空的角色为公共角色</p>
 */
public interface RoleDmn extends GenericDmn<RoleEntity, Integer> {

	List<Role> listAll();

	/**
	 * Same roles as listAll, returned as a Tree whose second type argument is String.
	 */
	Tree<Role, String> treeAll();

	List<Role> listByReamAndRoleTypes(String realmGuid, List<Integer> roleTypes);

	/**
	 * 修改角色的准备数据：可选上级角色、角色类型、互斥类型
	 */
	Map prepareModify(String guid);

	/**
	 * 新增角色的准备数据
	 */
	Map prepareAdd(String realmGuid, String parentGuid, List<Integer> roleTypes);

	Role add(Role role);

	/**
	 * 复制角色时生成的新名称
	 */
	String genDuplicatedRoleName(Role role);

	/**
	 * 复制角色到目标域（为空时复制到原来的域）
	 */
	Role clone(Role role, String targetRealmGuid);

	Role modify(Role dto);

	/**
	 * Returns a raw List, so this contract does not fix its element type; listByTypes is the same.
	 */
	List listAvailableRolesByOrg(String orgGuid);

	List<Role> listByNameAndRolesAndTypes(String roleName, Collection<String> withinRoleGuid, List<Integer> roleTypes);

	List<Role> listByRolesAndTypes(Collection<String> roleGuids, Collection<String> withinRoleGuids, List<Integer> roleTypes);

	/**
	 * Paging here takes int pageIndex and pageSize, while the pageTypesAndRealmGuid family takes a
	 * Pageable.
	 */
	Page<Role> pageAll(int pageIndex, int pageSize);

	Page<Role> pageByTypes(int pageIndex, int pageSize, List<Integer> roleTypes);

	List<Role> listByName(String roleName);

	List<Role> listByNames(List<String> roleNames);

	Role getOneByName(String roleName);

	/**
	 * 分页搜索角色
	 *
	 * @param condition 搜索条件，每个条件以空格分开
	 */
	Page<Role> pageSearch(int pageIndex, int pageSize, Integer type, String condition, Collection<String> realmGuids);

	List<Role> listRoleChildPrepare(List<String> roleGuids, List<Integer> roleTypes);

	List<RoleDTO> listByRealmGuids(List<String> realmGuids);

	/**
	 * Public roles are the ones with an empty realmGuid, as the type note defines, and
	 * includePubRole decides whether they join the realm-filtered list.
	 */
	List<Role> listByRealmsAndTypes(List<String> realmGuids, List<Integer> roleTypes, Boolean includePubRole);

	Page<Role> pageByRealmsAndTypes(int pageIndex, int pageSize, List<String> realmGuids, List<Integer> roleTypes);

	List listByTypes(List<Integer> roleTypes);

	List<Role> listByParentGuid(String parentGuid);

	/**
	 * 上级角色，没有时返回null
	 */
	Role getParent(String guid);

	/**
	 * Children come back as RoleDTO pages rather than Role.
	 */
	Page<RoleDTO> pageChildren(int pageIndex, int pageSize, String parentRoleGuid);

	int countByRealmGuid(String guid);

	List<Role> listDirectChildren(String roleGuid, List<Integer> roleTypes);

	List<Role> listByRealmGuidAndRoleTypeInAndGuidNotIn(String realmGuid, List<Integer> roleTypes, List<String> roleGuids);

	long countByRoleNamePrefix(String newNamePrefix);

	/**
	 * There are four pageTypesAndRealmGuid variants. The NotIn pair also takes existedRoleGuids to
	 * leave out, and each pair has one overload with searchContent. All four take a single int
	 * roleType rather than a list.
	 */
	Page<Role> pageTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, int roleType, List<String> existedRoleGuids, String searchContent);

	Page<Role> pageTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, int roleType, List<String> existedRoleGuids);

	Page<Role> pageTypesAndRealmGuid(Pageable pageable, String realmGuid, int roleType);

	Page<Role> pageTypesAndRealmGuid(Pageable pageable, String realmGuid, int roleType, String searchContent);

	/**
	 * 互斥类型在mutexTypes中的角色
	 */
	List<Role> listByMutexType(List<Integer> mutexTypes);

	List<Role> listPublicRoles(List<Integer> roleTypes);

	/**
	 * 角色修改日志的基本信息
	 */
	String genBasicMessageOfModify(String roleGuid);

	/**
	 * Overload for a role object already in hand instead of a guid.
	 */
	String genBasicMessageOfModify(Role role);

	/**
	 * 上级角色名称链，如“角色1/角色2/”
	 */
	String getRoleNameChain(Role role, boolean showSelf);

	List<Role> listByParentGuidInAndRoleTypeIn(Collection<String> roleGuids, List<Integer> roleTypes);

	/**
	 * 角色及其所有下级角色的名称
	 */
	List<String> getRoleNamesByParentRole(Role role);
}
