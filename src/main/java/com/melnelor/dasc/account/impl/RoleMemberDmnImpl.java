/*
 * Stores and queries the links between a role guid and a member guid of a given member type,
 * through RoleMemberRepo. Adding a link is idempotent: an existing row for the same role, member
 * and type is returned unchanged. New rows take a sort number one above the group's current
 * maximum, capped at 9999. When realtimeStrategySvc allows it, a UserLeftEvent removes every row
 * for that user. Mutex-aware lookups use roleDmn and MutexUtil to widen the set of roles searched.
 * getEntityInScope, equal, getSortValue and setSortValue expose sortNo and the ordered group of
 * rows that share a role and member type.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.impl.jpa.RoleMemberEntity;
import com.melnelor.dasc.account.impl.jpa.RoleMemberRepo;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.MutexUtil;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserLeftEvent;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class RoleMemberDmnImpl extends GenericDmnImpl<RoleMemberEntity, Integer> implements RoleMemberDmn {
	Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	RoleMemberRepo roleMemberRepo;

	@Autowired
	RoleDmn roleDmn;
	@Autowired
	RealtimeStrategySvc realtimeStrategySvc;

	/**
	 * 真正删除用户时需要同步处理该用户的所属角色成员信息
	 * 
	 * @param event
	 */
	@EventListener
	void onUserLeft(UserLeftEvent event) {
		// Rows are deleted only when the strategy flag is on; otherwise the user's membership rows
		// stay. The event source is cast to User, so any other source type throws
		// ClassCastException.
		if (realtimeStrategySvc.getDeleteRelationsWhenUserLeave()) {
			deleteByMembereGuid(((User) event.getSource()).getGuid());
		}
	};

	@Override
	public Collection<Integer> getTypes(Collection<Integer> roleTypes) {

		// Null means no filter was given and becomes types 1, 2 and 3. An empty collection is
		// passed through as is.
		if (roleTypes == null) {
			return Arrays.asList(1, 2, 3);
		}
		return roleTypes;
	}

	@Override
	public String getEntityName() {
		return "角色成员";
	}

	public GuidCrudRepository<RoleMemberEntity, Integer> getRepository() {
		return roleMemberRepo;
	}

	/**
	 * 取出角色成员的最大排序号。
	 * 
	 * @param roleGuid
	 * @param memberType
	 * @return max
	 */
	protected Integer getMaxSortNo(String roleGuid, Integer memberType) {
		// The repository returns null when the role has no rows of this type, so an empty group
		// counts from 0.
		Integer max = roleMemberRepo.getMaxSortNo(roleGuid, memberType);
		return max == null ? 0 : max;
	}

	/**
	 * 根据父角色和memberType 生成排序号
	 * 
	 * @param roleGuid
	 * @param memberType
	 * @return
	 */
	@Override
	public Integer genSortNo(String roleGuid, Integer memberType) {
		// Example: a maximum of 5 gives 6, and a maximum of 9999 gives 10000, which is capped to
		// 9999. Once the cap is reached, several members can share 9999.
		Integer sortNo = getMaxSortNo(roleGuid, memberType) + 1;
		return sortNo > 9999 ? 9999 : sortNo;
	}

	@Override
	public RoleMemberEntity getEntity(String roleGuid, String memberGuid, Integer memberType) {
		return roleMemberRepo.getByRoleGuidAndMemberGuidAndMemberType(roleGuid, memberGuid, memberType);
	}

	@Override
	public void checkMemberType(Integer memberType) {
		// Only 1 and 2 pass; null, 3 or any other value throws BusinessException.
		if (memberType == null
				|| (memberType != 1 && memberType != 2)) {
			throw new BusinessException("非法的memberType：[{0}]", memberType);
		}

	}

	@Override
	public RoleMember add(String roleGuid, String memberGuid, int memberType) {

		// The sort number is computed before the four-argument overload looks for an existing row,
		// and is dropped if that row exists.
		return add(roleGuid, memberGuid, memberType, genSortNo(roleGuid, memberType));

	}

	@Override
	public RoleMember add(String roleGuid, String memberGuid, int memberType, int sortNo) {
		// If the link already exists, the sortNo argument is ignored and the stored row is
		// returned.
		RoleMemberEntity entity = getEntity(roleGuid, memberGuid, memberType);
		if (entity == null) {
			entity = new RoleMemberEntity();
			entity.setMemberGuid(memberGuid);
			entity.setMemberType(memberType);
			entity.setRoleGuid(roleGuid);
			entity.setSortNo(sortNo);
			save(entity);
		}
		return entity;
	}

	@Override
	public void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids) {
		roleMemberRepo.delete(roleGuid, memberGuids);
	}

	@Override
	public List<RoleMember> getMembersByType(String roleGuid, Integer memberType) {
		// The type is validated before querying, so an invalid type throws instead of returning an
		// empty list.
		checkMemberType(memberType);
		return roleMemberRepo.findByRoleGuidAndMemberType(roleGuid, memberType);
	}

	@Override
	public List<RoleMember> getMembers(String roleGuid) {
		// Blank, empty or null guids are rejected instead of querying with them.
		if (StringUtils.isBlank(roleGuid)) {
			throw new BusinessException("角色Guid为空，无法查询其成员");
		}
		return roleMemberRepo.findByRoleGuid(roleGuid);
	}

	@Override
	public List<RoleMember> getMutexMembersByType(String roleGuid, int memberType, int mutex, Boolean sep) {
		checkMemberType(memberType);
		List<String> mutexRoleGuids = new ArrayList<>();
		mutexRoleGuids.add(roleGuid);

		// With sep set, the guids of all roles whose mutex type is in
		// MutexUtil.getMutexList(mutex) are added, so their members of this type are returned
		// together with the given role's members.
		if (sep) {// 加上包含的互斥的角色
			List<Role> roles = roleDmn.listByMutexType(MutexUtil.getMutexList(mutex));
			if (CollectionUtil.isNotEmpty(roles)) {
				mutexRoleGuids.addAll(BeanHelper.copyPropertyToList(roles, String.class, "guid"));
			}
		}

		return roleMemberRepo.findByRoleGuidInAndMemberType(mutexRoleGuids, memberType);
	}

	@Override
	public List<RoleMember> getMembersByType(Collection<String> roleGuids, Integer memberType,
			Collection<Integer> childRoleTypes) {
		List<RoleMember> roleMembers = null;
		// The type is checked before the empty test, so an invalid type throws even when roleGuids
		// is empty.
		checkMemberType(memberType);
		// An empty input returns a new empty list without querying.
		if (ArrayUtil.isEmpty(roleGuids)) {
			return new ArrayList<>();
		}
		if (memberType == 2) {
			// For member type 2 the query filters by child role type (defaulting to 1, 2, 3
			// through getTypes), not by member type.
			roleMembers = roleMemberRepo.findByRoleGuidInAndChildRoleTypeIn(roleGuids, getTypes(childRoleTypes));
		} else {
			roleMembers = roleMemberRepo.findByRoleGuidInAndMemberType(roleGuids, memberType);
		}
		return roleMembers;
	}

	@Override
	public RoleMemberEntity getByRoleAndMember(String roleGuid, Integer memberType, String memberGuid) {
		return roleMemberRepo.findOneByRoleGuidAndMemberTypeAndMemberGuid(roleGuid, memberType, memberGuid);
	}

	@Override
	public List<RoleMember> getByRolesAndMember(Collection<String> roleGuids, Integer memberType, String memberGuid) {
		return roleMemberRepo.findOneByRoleGuidInAndMemberTypeAndMemberGuid(roleGuids, memberType, memberGuid);
	}

	@Override
	public void deleteRolesFromMember(Collection<String> roleGuids, String memberGuid) {
		// An empty or null collection skips the delete.
		if (ArrayUtil.notEmpty(roleGuids)) {
			roleMemberRepo.delete(roleGuids, memberGuid);
		}
	}

	/**
	 * 修改角色成员排序
	 * 
	 * @param entity
	 * @param sortNo
	 */
	private void changeMemberSort(RoleMemberEntity entity, Integer sortNo) {
		// Applies the same 9999 cap as genSortNo and saves through the base class.
		entity.setSortNo(sortNo > 9999 ? 9999 : sortNo);
		super.save(entity);
	}

	@Override
	public void changeMemberSort(String guid, Integer sortNo) {
		RoleMemberEntity entity = loadByGuid(guid);
		changeMemberSort(entity, sortNo);
	}

	@Override
	public void changeMemberSort(String roleGuid, Integer memberType, String memberGuid, Integer sortNo) {
		// The row is looked up by role, type and member, then resorted through the private
		// overload.
		RoleMemberEntity entity = roleMemberRepo.findOneByRoleGuidAndMemberTypeAndMemberGuid(roleGuid, memberType,
				memberGuid);
		changeMemberSort(entity, sortNo);
	}

	@Override
	public List<Role> getRoleOfMember(List<String> memberGuids, List<Integer> roleTypes) {
		BeanUtil.removeDuplicate(memberGuids);
		// Null roleTypes defaults to 1, 2 and 3 through getTypes.
		return roleMemberRepo.getRoleByMemberIdAndRoleType(memberGuids, getTypes(roleTypes));
	}

	/**
	 * 获取所有角色成员的角色GUID
	 */
	@Override
	public List<String> getRolesHasMember() {
		List<String> roleGuids = roleMemberRepo.findRoleGuidHasRoleMember();
		// A null repository result is replaced with an empty list, so callers never get null.
		roleGuids = (roleGuids == null ? new ArrayList<>() : roleGuids);
		return roleGuids;
	}

	@Override
	public int countByRoleGuid(String roleGuid) {
		return roleMemberRepo.countByRoleGuid(roleGuid);
	}

	@Override
	public List<RoleMember> getByMemberGuid(String memberGuid) {
		return roleMemberRepo.findByMemberGuid(memberGuid);
	}

	@Override
	public List<User> getUserByRoleMutexNot(List<Integer> mutexes) {
		return roleMemberRepo.getUserByRoleMutexNotIn(mutexes);

	}

	@Override
	public void deleteByMembereGuid(String guid) {
		roleMemberRepo.deleteByMemberGuid(guid);
	}

	@Override
	public Collection<RoleMember> getByMemberGuidIn(Collection<String> subjectGuids) {
		return roleMemberRepo.findByMemberGuidIn(subjectGuids);
	}

	@Override
	public boolean existsByMemberGuid(String memberGuid) {
		
		// Any matching row makes this true.
		return roleMemberRepo.countByMemberGuid(memberGuid)>0;
	}

	@Override
	public boolean existsByRoleGuidAndMemberGuid(String roleGuid, String userGuid) {
	
		return roleMemberRepo.countByRoleGuidAndMemberGuid(roleGuid,userGuid)>0;
	}

	@Override
	public List findUsersByRoleGuidIn(Collection<String> roleGuids) {
		return roleMemberRepo.findUsersByRoleGuidIn(roleGuids);
	}

	@Override
	public List findMemberRolesByRoleGuidInAndRoleTypeIn(Collection<String> roleGuids, Collection<Integer> types) {
		return roleMemberRepo.findMemberRolesByRoleGuidInAndRoleTypeIn(roleGuids, types);
	}

	@Override
	public RoleMemberEntity loadByRoleGuidAndMemberGuid(String roleGuid, String memberGuid) {
		// A role and member can match several rows, one per member type. The first row is
		// returned, and no match throws BusinessException.
		List<RoleMemberEntity> rms= roleMemberRepo.findByRoleGuidAndMemberGuid(roleGuid, memberGuid);
		if(CollectionUtil.isEmpty(rms)) {
			throw new BusinessException("无法载入[roleGuid=[{0}，memberGuid=[{1}]]的RoleMember。",roleGuid,memberGuid);
		}else {
			return rms.get(0);
		}
	}

	

	@Override
	public List findByRoleGuidInAndMemberType(Collection<String> roleGuids, Integer memberType) {
		
		return roleMemberRepo.findByRoleGuidInAndMemberType(roleGuids, memberType);
	}

	public List<RoleMemberEntity> getEntityInScope(String identity) {
		// Loads the row by its guid, then returns every row with the same role and member type,
		// ordered by sortNo.
		RoleMemberEntity rm = loadByGuid(identity);
		return getMembersByType(rm.getRoleGuid(), rm.getMemberType(), PageUtil.getSort("sortNo"));
	}

	/**
	 * This private overload differs from the public one only by its Sort argument and its entity
	 * return type.
	 */
	private List<RoleMemberEntity> getMembersByType(String roleGuid, Integer memberType, Sort sort) {
		checkMemberType(memberType);
		return roleMemberRepo.findByRoleGuidAndMemberType(roleGuid, memberType, sort);
	}

	@Override
	public boolean equal(RoleMemberEntity entity, String identity) {
		// Rows are matched to an identity by their guid.
		return StringUtil.equals(entity.getGuid(), identity);
	}

	@Override
	public Integer getSortValue(RoleMemberEntity entity) {
		return entity.getSortNo();
	}

	@Override
	public void setSortValue(RoleMemberEntity entity, Integer newSortNo) {
		entity.setSortNo(newSortNo);

	}

	@Override
	public List<String> listUserGuidsByRoleGuidsAndUserStates(Collection<String> roleGuids, Collection<Integer> states) {
	
		return roleMemberRepo.findUserGuidsByRoleGuidsInAndUserStateIn(roleGuids, states);
	}

	@Override
	public Boolean existsByMemberGuidAndRoleGuid(String memberGuid, String roleGuid) {
	
		return roleMemberRepo.existsByMemberGuidAndRoleGuid(memberGuid, roleGuid);
	}

	

}
