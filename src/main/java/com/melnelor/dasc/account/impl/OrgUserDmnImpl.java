/*
 * Manages postings: OrgUserEntity rows that tie a user guid to an org guid with a sort number and
 * a manager flag, built on GenericDmnImpl over OrgUserRepo. add allows only one posting per user
 * per organization and appends it after the organization's current highest sort number. List
 * methods default to defaultSort. upStationSort and downStationSort hand off to the inherited
 * moveUp and moveDown, and getEntityInScope supplies the postings of one organization. UserDmn and
 * OrgDmn provide names and states when postings become OrgUserDTO rows.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRepo;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 岗位（机构与用户的关系）的CRUD及岗位级的业务
 */
@Service
public class OrgUserDmnImpl extends GenericDmnImpl<OrgUserEntity, Integer> implements OrgUserDmn {

	@Autowired
	OrgUserRepo orgUserRepo;
	@Autowired
	UserDmn userDmn;
	@Autowired
	OrgDmn orgDmn;

	/**
	 * Sorting by sortNo then id keeps postings with equal sort numbers in a fixed order.
	 */
	Sort defaultSort = PageUtil.getSort("sortNo", "id");

	@Override
	public String getEntityName() {
		// Display name of this entity type handed to GenericDmnImpl.
		return "岗位";
	}

	@Override
	public GuidCrudRepository<OrgUserEntity, Integer> getRepository() {
		return orgUserRepo;
	}

	/**
	 * 机构（guid、简称）及可用于查询的用户状态
	 */
	@Override
	public String prepare(String orgGuid) {
		OrgEntity org = orgDmn.loadByGuid(orgGuid);
		JSONObject json = new JSONObject();
		json.put("orgGuid", org.getGuid());
		json.put("orgName", org.getShortName());
		// USER_STATES is a JSON string held by UserDmnImpl, and parsing it embeds it as an array
		// rather than as a quoted string.
		json.put("userStates", JSON.parseArray(UserDmnImpl.USER_STATES));
		return json.toJSONString();
	}

	/**
	 * 同一用户在同一机构中只能有一个岗位；未指定排序号时排在机构的最后
	 */
	@Transactional
	@Override
	public OrgUser add(OrgUser orgUser) {
		// orgGuid and userGuid are checked first, because the duplicate count and the sort-number
		// lookup below both depend on them.
		BeanHelper.checkNullable(orgUser, new String[]{"orgGuid", "userGuid"}, "无法添加岗位，因为没有为它指定字段[{0}]的值。");
		// A second posting for the same user and organization is rejected with a
		// BusinessException, not merged.
		if (count(orgUser.getOrgGuid(), orgUser.getUserGuid()) > 0) {
			throw new BusinessException("用户[{0}]在机构[{1}]中已有岗位", orgUser.getUserGuid(), orgUser.getOrgGuid());
		}
		OrgUserEntity entity = BeanHelper.copyProperties(orgUser, OrgUserEntity.class);
		// The id is cleared so save treats the copy as a new row even when the caller passed an
		// existing id.
		entity.setId(null);
		if (entity.getSortNo() == null) {
			// The new posting goes after the current maximum. With sort numbers 1, 2 and 5 it gets
			// 6. In an organization with no postings getMaxSortNo yields null and it gets 1.
			Integer max = orgUserRepo.getMaxSortNo(entity.getOrgGuid());
			entity.setSortNo(max == null ? 1 : max + 1);
		}
		// A missing manager flag is stored as false, so this path never leaves it null.
		if (entity.getManager() == null) {
			entity.setManager(false);
		}
		return save(entity);
	}

	/**
	 * 修改岗位的排序号和是否管理者（为null的不修改）
	 */
	@Transactional
	@Override
	public OrgUser modify(OrgUser orgUser) {
		// The loaded posting's org and user guids are never touched here; updateOrgUser is the
		// path that copies them.
		OrgUserEntity current = loadByGuid(orgUser.getGuid());
		if (orgUser.getSortNo() != null) {
			current.setSortNo(orgUser.getSortNo());
		}
		if (orgUser.getManager() != null) {
			current.setManager(orgUser.getManager());
		}
		return orgUserRepo.save(current);
	}

	@Override
	public List<OrgUser> listByOrgGuid(String orgGuid) {
		// The entity list is copied into a new ArrayList to widen it to List<OrgUser>.
		return new ArrayList<>(orgUserRepo.findByOrgGuid(orgGuid, defaultSort));
	}

	@Override
	public List<OrgUser> listByOrgGuids(List<String> orgGuids) {
		return listByOrgGuids(orgGuids, defaultSort);
	}

	@Override
	public List<OrgUser> listByOrgGuids(List<String> orgGuids, Sort sort) {
		// Null or empty orgGuids return an empty list without querying, which avoids an IN clause
		// with no values.
		if (CollectionUtil.isEmpty(orgGuids)) {
			return new ArrayList<>();
		}
		return new ArrayList<>(orgUserRepo.findByOrgGuidIn(orgGuids, sort));
	}

	@Override
	public List<OrgUser> listByOrgGuidsAndUserStates(List<String> orgGuids, List<Integer> userStates) {
		return listByOrgGuidsAndUserStates(orgGuids, userStates, defaultSort);
	}

	/**
	 * orgGuids或userStates为null时不按它过滤
	 */
	@Override
	public List<OrgUser> listByOrgGuidsAndUserStates(List<String> orgGuids, List<Integer> userStates, Sort sort) {
		// Both filters null returns every posting. Only userStates null filters by organization
		// alone. An empty list on either side returns nothing. Only orgGuids null filters by state
		// alone. Otherwise both filters apply. For example, orgGuids null and userStates [1] runs
		// listByUserStates([1]).
		if (orgGuids == null && userStates == null) {
			return findAll(sort);
		}
		if (userStates == null) {
			return listByOrgGuids(orgGuids, sort);
		}
		// An empty list means match nothing, while null means no filter.
		if (userStates.isEmpty() || (orgGuids != null && orgGuids.isEmpty())) {
			return new ArrayList<>();
		}
		if (orgGuids == null) {
			return new ArrayList<>(orgUserRepo.listByUserStates(userStates, sort));
		}
		return new ArrayList<>(orgUserRepo.listByOrgGuidsAndUserStates(orgGuids, userStates, sort));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends OrgUser> List<T> listByUserGuid(String userGuid) {
		// The caller picks T, and the repository rows are handed back as that type without
		// conversion.
		return (List<T>) orgUserRepo.findByUserGuid(userGuid);
	}

	@Transactional
	@Override
	public void upStationSort(String orgUserGuid) {
		// The inherited moveUp does the reordering; this method only forwards the posting guid.
		moveUp(orgUserGuid);
	}

	@Transactional
	@Override
	public void downStationSort(String orgUserGuid) {
		moveDown(orgUserGuid);
	}

	/**
	 * 排序范围：同一机构的岗位
	 */
	@Override
	public List<OrgUserEntity> getEntityInScope(String identity) {
		// The scope is every posting in the same organization as the given one, in defaultSort
		// order.
		OrgUserEntity orgUserEntity = loadByGuid(identity);
		return orgUserRepo.findByOrgGuid(orgUserEntity.getOrgGuid(), defaultSort);
	}

	@Override
	public boolean exists(OrgUser orgUser) {
		// A non-blank guid takes precedence over id. A null posting, or one with neither a
		// non-blank guid nor an id, counts as not existing.
		boolean exist = false;
		if (orgUser != null) {
			if (StringUtils.isNotBlank(orgUser.getGuid())) {
				exist = existsByGuid(orgUser.getGuid());
			} else if (orgUser.getId() != null) {
				exist = existsById(orgUser.getId());
			}
		}
		return exist;
	}

	/**
	 * 域中用户登录名含loginName、用户状态在userStates中（为空时只取正常用户）的岗位，不含guid为orgUser的岗位
	 */
	@Override
	public Page<OrgUserDTO> pageStationAvailableUserMembers(Pageable pageable, String realmGuid, String loginName, List<Integer> userStates, String orgUser) {
		// When no states are given only state 1 is used, so userStates null or [] becomes [1].
		List<Integer> states = CollectionUtil.isEmpty(userStates) ? Arrays.asList(1) : userStates;
		// Blank realmGuid, loginName and orgUser become null before the query, and loginName is
		// trimmed, so " ab " becomes "ab".
		Page<OrgUserEntity> page = orgUserRepo.pageStationAvailableUserMembers(StringUtil.isBlank(realmGuid) ? null : realmGuid,
				StringUtil.isBlank(loginName) ? null : loginName.trim(), states, StringUtil.isBlank(orgUser) ? null : orgUser, pageable);
		// Entities are converted to DTOs, but the repository's total count is kept so the paging
		// metadata still matches the full result.
		return new PageImpl<>(convertOrgUser2DTO(new ArrayList<>(page.getContent())), pageable, page.getTotalElements());
	}

	@Override
	public long count(String orgGuid, String userGuid) {
		return orgUserRepo.countByOrgGuidAndUserGuid(orgGuid, userGuid);
	}

	@Transactional
	@Override
	public boolean setManager(String orgGuid, String userGuid, boolean isManger) {
		// Every posting for the pair is updated, not only the first. The return value tells
		// whether any of them had been a manager before. For example, rows with flags true and
		// null return true after both are set. No rows at all throws.
		List<OrgUserEntity> orgUsers = orgUserRepo.findByOrgGuidAndUserGuid(orgGuid, userGuid);
		if (orgUsers.isEmpty()) {
			throw new BusinessException("用户[{0}]在机构[{1}]中没有岗位", userGuid, orgGuid);
		}
		boolean wasManager = false;
		for (OrgUserEntity orgUser : orgUsers) {
			// Boolean.TRUE.equals treats a null manager flag as false.
			wasManager = wasManager || Boolean.TRUE.equals(orgUser.getManager());
			orgUser.setManager(isManger);
		}
		orgUserRepo.saveAll(orgUsers);
		return wasManager;
	}

	@Override
	public User getUserOfOrgUser(String orgUserGuid) {
		// Two lookups: the posting by guid, then the user by that posting's userGuid.
		return userDmn.loadByGuid(loadByGuid(orgUserGuid).getUserGuid());
	}

	@Override
	public OrgUser getOrgUser(String orgGuid, String userGuid) {
		List<OrgUser> orgUsers = getOrgUsers(orgGuid, userGuid);
		// Returns the first of getOrgUsers' rows in repository order, or null when there are none.
		return orgUsers.isEmpty() ? null : orgUsers.get(0);
	}

	@Override
	public List<OrgUser> getOrgUsers(String orgGuid, String userGuid) {
		return new ArrayList<>(orgUserRepo.findByOrgGuidAndUserGuid(orgGuid, userGuid));
	}

	/**
	 * 按guid保存岗位的机构、用户、排序号和是否管理者
	 */
	@Transactional
	@Override
	public OrgUser updateOrgUser(OrgUser orgUser) {
		OrgUserEntity current = loadByGuid(orgUser.getGuid());
		// Copies onto the entity loaded by guid, so the saved row keeps that identity; no
		// duplicate check like add's runs here.
		BeanHelper.copyProperties(orgUser, current, "orgGuid", "userGuid", "sortNo", "manager");
		return orgUserRepo.save(current);
	}

	@Transactional
	@Override
	public void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid) {
		orgUserRepo.deleteByOrgGuidAndUserGuid(orgGuid, userGuid);
	}

	@Override
	public List<String> listUserGuidsByOrgGuid(String orgGuid) {
		// Takes userGuid from each posting of the organization, in defaultSort order.
		return BeanHelper.copyPropertyToList(orgUserRepo.findByOrgGuid(orgGuid, defaultSort), String.class, "userGuid");
	}

	/**
	 * 机构的正常用户，每行是Object[]：[0] 用户guid，[1] 用户姓名，[2] 登录名，[3] 机构id，[4] 岗位的排序号；
	 * orgGuids为null时取所有机构
	 */
	@Override
	public List listOrgNormalUserExts(List<String> orgGuids) {
		// null means every organization, while an empty list returns nothing without a query.
		if (orgGuids == null) {
			return orgUserRepo.listAllOrgNormalUserExts();
		}
		return orgGuids.isEmpty() ? new ArrayList<>() : orgUserRepo.listOrgNormalUserExts(orgGuids);
	}

	@Override
	public Page<User> pageUsersByOrgGuidIn(Pageable pageable, List<String> orgGuids) {
		if (CollectionUtil.isEmpty(orgGuids)) {
			// Null or empty orgGuids give an empty page for the same pageable instead of querying.
			return Page.empty(pageable);
		}
		return orgUserRepo.pageUsersByOrgGuidIn(orgGuids, pageable);
	}

	@Override
	public List<User> listUsersByOrgGuidIn(List<String> orgGuids) {
		// Passing null for userStates turns off state filtering.
		return listUsersByOrgGuidAndUserStateWithSort(orgGuids, null);
	}

	/**
	 * 按岗位排序号排列的用户（不重复），userStates为null时不按状态过滤
	 */
	@Override
	public List<User> listUsersByOrgGuidAndUserStateWithSort(List<String> orgGuids, List<Integer> userStates) {
		// LinkedHashMap with putIfAbsent keeps each user's first occurrence in sort-number order,
		// so a user posted in several organizations appears once. Rows A(1), B(2), A(3) give [A,
		// B].
		Map<String, User> users = new LinkedHashMap<>();
		if (CollectionUtil.isNotEmpty(orgGuids)) {
			for (User user : orgUserRepo.listUsersByOrgGuidInOrderBySortNo(orgGuids)) {
				// State filtering happens in memory after the query, and an empty userStates list
				// drops every user.
				if (userStates == null || userStates.contains(user.getState())) {
					users.putIfAbsent(user.getGuid(), user);
				}
			}
		}
		return new ArrayList<>(users.values());
	}

	@Override
	public OrgUserDTO convertOrgUser2DTO(OrgUser orgUser) {
		if (orgUser == null) {
			return null;
		}
		// The single posting goes through the batch conversion, and the one-element result makes
		// get(0) safe to take.
		return convertOrgUser2DTO(Arrays.asList(orgUser)).get(0);
	}

	/**
	 * 复制为OrgUserDTO，并填入用户的姓名、登录名、状态和机构简称
	 */
	@Override
	public List<OrgUserDTO> convertOrgUser2DTO(List<OrgUser> orgUserMembers) {
		List<OrgUserDTO> dtos = new ArrayList<>();
		if (CollectionUtil.isEmpty(orgUserMembers)) {
			return dtos;
		}
		// Guids are collected into sets so each user and organization is fetched once in a batch,
		// however many postings share them.
		Set<String> userGuids = new HashSet<>();
		Set<String> orgGuids = new HashSet<>();
		for (OrgUser orgUser : orgUserMembers) {
			userGuids.add(orgUser.getUserGuid());
			orgGuids.add(orgUser.getOrgGuid());
		}
		Map<String, UserEntity> users = new HashMap<>();
		for (UserEntity user : userDmn.<UserEntity>findByGuids(userGuids)) {
			users.put(user.getGuid(), user);
		}
		Map<String, OrgEntity> orgs = new HashMap<>();
		for (OrgEntity org : orgDmn.<OrgEntity>findByGuids(orgGuids)) {
			orgs.put(org.getGuid(), org);
		}
		for (OrgUser orgUser : orgUserMembers) {
			OrgUserDTO dto = BeanHelper.copyProperties(orgUser, OrgUserDTO.class);
			UserEntity user = users.get(orgUser.getUserGuid());
			// A user or organization not found leaves the matching DTO fields unset instead of
			// failing.
			if (user != null) {
				dto.setUserName(user.getUserName());
				dto.setLoginName(user.getLoginName());
				dto.setUserState(user.getState());
			}
			OrgEntity org = orgs.get(orgUser.getOrgGuid());
			if (org != null) {
				dto.setOrgName(org.getShortName());
			}
			dtos.add(dto);
		}
		return dtos;
	}
}
