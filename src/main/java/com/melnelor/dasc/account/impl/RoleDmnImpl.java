/*
 * Serves role data for the account module. Reads mostly filter the role tree held by roleCache
 * (treeAll) with anonymous AbstractFilter classes. Writes save through roleRepo and then publish
 * RoleAddedEvent, RoleChangedEvent or RoleDeletedEvent. Paged reads of the cached tree slice the
 * filtered list in memory and report the size it had before slicing. Callers that pass no role
 * types get all four types through normalizeRoleTypeValues. A role with a blank realm guid counts
 * as public, and the filters match such roles by a null realmGuid.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.filter.AbstractFilter;
import com.melnelor.bdf.base.common.filter.Filter;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.base.common.type.IntegerBaseType;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.SqlUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RoleCache;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dasc.account.impl.jpa.RoleRepo;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.CollectionUtil;
import com.melnelor.dcc.security.api.account.RoleAddedEvent;
import com.melnelor.dcc.security.api.account.RoleChangedEvent;
import com.melnelor.dcc.security.api.account.RoleDeletedEvent;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RoleDmnImpl extends GenericDmnImpl<RoleEntity, Integer> implements RoleDmn {
	Logger log = LoggerFactory.getLogger(getClass());

	@Autowired
	RoleRepo roleRepo;
	@Autowired
	RoleCache roleCache;
	@Autowired
	GenericDao genericDao;
	@Autowired
	FieldValidateDefinitionDmn fieldValidateDefinitionDmn;
	@Autowired
	ApplicationEventPublisher applicationEventPublisher;
	@Autowired
	RealmDmn realmDmn;

	/**
	 * Mutex type options with values 0 to 3. genPrepareResult hands them out unchanged, and add
	 * assigns 0 when a role arrives without a mutex type.
	 */
	private List<IntegerBaseType> allMutexTypes = new ArrayList<IntegerBaseType>() {
		{
			add(new IntegerBaseType(0, "不互斥"));
			add(new IntegerBaseType(1, "配置"));
			add(new IntegerBaseType(2, "安全"));
			add(new IntegerBaseType(3, "审计"));
		}
	};

	/**
	 * Role type options with values 1 to 4. getRoleTypes picks entries from here to turn bare
	 * values into value/label pairs for forms.
	 */
	private List<IntegerBaseType> allRoleTypes = new ArrayList<IntegerBaseType>() {
		{
			add(new IntegerBaseType(1, "系统角色"));
			add(new IntegerBaseType(2, "岗位角色"));
			add(new IntegerBaseType(3, "业务角色"));
			add(new IntegerBaseType(4, "职位"));
		}
	};

	/**
	 * The four role type values. normalizeRoleTypeValues returns this same instance, and
	 * listByRealmGuids and pageChildren use it as the full type set.
	 */
	private List<Integer> allRoleTypeValues = new ArrayList<Integer>() {
		{
			add(1);
			add(2);
			add(3);
			add(4);
		}
	};

	private final String NULL = "null";

	/***
	 *　复制角色时，角色名称添加的后缀
	 */
	final String DUPLICATESUBFIX = "-副本";

	/**
	 * Sorts ascending by sortNo, then roleName. Repository queries use it, and it is attached to
	 * the Pageable objects built here.
	 */
	private Sort defaultSort = PageUtil.getSort(Sort.Direction.ASC, "sortNo", "roleName");


	@Override
	public String getEntityName() {
		// This name is passed to field validation and appears in the BusinessException messages of
		// loadTreeByGuid.
		return "角色";
	}

	public GuidCrudRepository<RoleEntity, Integer> getRepository() {
		return this.roleRepo;
	}

	/**
	 * Keeps the order of the input values, skips values that match no option, and repeats an entry
	 * if its value is repeated; for example, [3, 1] yields the entry for 3, then the entry for 1.
	 * Null input gives an empty list.
	 */
	public List getRoleTypes(List<Integer> roleTypeValues) {
		List<IntegerBaseType> result = new ArrayList<IntegerBaseType>();
		if (roleTypeValues == null) {
			return result;
		}
		for (Integer value : roleTypeValues) {
			for (IntegerBaseType type : allRoleTypes) {
				if (type.getType() == value) {
					result.add(type);
				}
			}
		}
		return result;
	}

	@Override
	public List<Role> listAll() {
		return roleCache.listAll();
	}

	@Override
	public Tree<Role, String> treeAll() {
		return roleCache.treeAll();
	}

	/**
	 * No realm allows only type 1. A realm without a role guid allows all four types, and a realm
	 * with a role guid allows only that role's stored type. A non-empty roleTypes list then
	 * narrows the result: realm "r", no role and roleTypes [2, 5] gives [1, 2, 3, 4] narrowed to
	 * [2].
	 */
	public List<Integer> getAvailableRoleTypes(String realmGuid, String roleGuid, List<Integer> roleTypes) {
		List<Integer> availableTypes = new ArrayList<Integer>();
		if (StringUtils.isBlank(realmGuid)) {
			availableTypes.add(1);
		} else {
			if (StringUtils.isBlank(roleGuid)) {
				//新增角色，所有类型都可以选择
				availableTypes.addAll(this.allRoleTypeValues);
			} else {
				//编辑角色，只允许本类型
				RoleEntity role = loadByGuid(roleGuid);
				availableTypes.add(role.getRoleType());
			}
		}
		// A null or empty roleTypes list leaves the computed types as they are, not filtered to
		// nothing.
		if (CollectionUtil.isNotEmpty(roleTypes)) {
			availableTypes.retainAll(roleTypes);
		}
		return availableTypes;
	}

	/**
	 * Builds the map a role form needs. The "defaults" key appears only when a parent guid is
	 * given, and "roleTypes" holds labelled entries rather than bare values.
	 */
	protected Map genPrepareResult(String parentGuid, List<Role> parents, List<Integer> availableTypes) {
		Map result = new HashMap();
		if (StringUtils.isNotBlank(parentGuid)) {
			Map defaults = new HashMap();
			defaults.put("parentGuid", parentGuid);
			result.put("defaults", defaults);
		}
		result.put("parents", parents);
		result.put("roleTypes", this.getRoleTypes(availableTypes));
		result.put("mutexTypes", this.allMutexTypes);
		return result;
	}

	public boolean isPublic(String realmGuid) {
		return StringUtil.isBlank(realmGuid);
	}

	/**
	 * Keeps tree nodes whose role is in the requested realm and has one of the given types. A null
	 * roleTypes list rejects every node. In the public case only a null realmGuid matches, so a
	 * role stored with an empty realm string is not selected.
	 */
	public Tree<Role, String> treeByReamAndRoleTypes(Tree<Role, String> tree, final String realmGuid, final List<Integer> roleTypes) {
		final boolean isPublic = this.isPublic(realmGuid);
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				if (isPublic) {
					return role.getRealmGuid() == null && roleTypes != null && roleTypes.contains(role.getRoleType());
				} else {
					return realmGuid.equals(role.getRealmGuid()) && roleTypes != null && roleTypes.contains(role.getRoleType());
				}
			}
		};
		return tree.filter(filter);
	}

	@Override
	public List<Role> listByReamAndRoleTypes(String realmGuid, List<Integer> roleTypes) {
		return this.treeByReamAndRoleTypes(this.treeAll(), realmGuid, roleTypes).toDatas();
	}

	@Override
	public Map prepareModify(String guid) {
		Role role = loadByGuid(guid);
		List<Integer> availableTypes = this.getAvailableRoleTypes(role.getRealmGuid(), guid, null);
		Tree<Role, String> parentTree = this.treeByReamAndRoleTypes(this.treeAll(), role.getRealmGuid(), availableTypes);
		parentTree.remove(guid);
		return this.genPrepareResult(null, parentTree.toDatas(), availableTypes);
	}

	@Override
	public Map prepareAdd(String realmGuid, String parentGuid, List<Integer> roleTypes) {
		if (StringUtil.isNotBlank(parentGuid)) {
			//检查父角色是否存在
			loadByGuid(parentGuid);
		}
		List<Integer> availableTypes = this.getAvailableRoleTypes(realmGuid, parentGuid, roleTypes);
		List<Role> parents;
		if (StringUtil.isBlank(parentGuid)) {
			// Without a parent there are no parent candidates, so parents is the shared immutable
			// empty list.
			parents = Collections.EMPTY_LIST;
		} else {
			parents = this.treeByReamAndRoleTypes(this.treeAll(), realmGuid, availableTypes).toDatas();
		}
		return this.genPrepareResult(parentGuid, parents, availableTypes);
	}

	/**
	 * 新增一个角色需要将其父角色全部追加上级直至遍历所有父角色
	 */
	private ArrayList<Role> checkAndAddRole(Role role, ArrayList<Role> parentRoles) {
		if (role.getParentGuid() == null || StringUtils.isEmpty(role.getParentGuid())) {
			return parentRoles;
		} else {
			String parentGuid = role.getParentGuid();
			Role parentRole = BeanHelper.copyProperties(roleRepo.findByGuid(parentGuid), Role.class);
			parentRoles.add(parentRole);
			return checkAndAddRole(parentRole, parentRoles);
		}
	}

	@Override
	public Role add(Role role) {
		if (role.getRoleType() == null) {
			throw new BusinessException("角色类型不能为空");
		}
		if (role.getMutexType() == null) {
			role.setMutexType(0);
		}
		this.fieldValidateDefinitionDmn.validate(role, this.getEntityName());
		RoleEntity entity = role instanceof RoleEntity ? (RoleEntity) role : BeanHelper.copyProperties(role, RoleEntity.class);
		entity = this.save(entity);
		// The event carries the saved entity, so listeners see what save returned.
		applicationEventPublisher.publishEvent(new RoleAddedEvent(entity));
		return entity;
	}


	@Override
	public String genDuplicatedRoleName(Role role) {
		String newNamePrefix = role.getRoleName() + DUPLICATESUBFIX;
		long count = this.countByRoleNamePrefix(newNamePrefix);
		// Any count below 1 is treated as 0, so the number appended is never negative.
		count = count < 1 ? 0 : count;
		if (count != 0) {
			newNamePrefix += count;
		}
		return newNamePrefix;
	}

	@Override
	public Role clone(Role role, String targetRealmGuid) {
		RoleEntity newRole = BeanHelper.copyProperties(role, RoleEntity.class);
		if (StringUtils.isNotBlank(targetRealmGuid)) {
			realmDmn.loadByGuid(targetRealmGuid);//判断域是否存在
			newRole.setRealmGuid(targetRealmGuid);
		}
		newRole.setGuid(UUID.randomUUID().toString());
		newRole.setId(null);

		newRole.setRoleName(this.genDuplicatedRoleName(role));
		return this.add(newRole);
	}

	@Override
	public void deleteByGuid(String guid) {
		super.deleteByGuid(guid);
		applicationEventPublisher.publishEvent(new RoleDeletedEvent(guid));
	}

	@Override
	public Role modify(Role dto) {
		RoleEntity entity = this.loadByGuid(dto.getGuid());
		entity.setParentGuid(dto.getParentGuid());
		entity.setMutexType(dto.getMutexType());
		entity.setRoleName(dto.getRoleName());
		entity.setRemark(dto.getRemark());
		entity.setSortNo(dto.getSortNo());

		// When the DTO carries no realm, validation gets realmGuid in its extra list, so that
		// field is handled apart from the others.
		if (dto.getRealmGuid() == null) {
			//公有的，realm不可以编辑
			this.fieldValidateDefinitionDmn.validate(entity, this.getEntityName(), null, Arrays.asList("realmGuid"));
		} else {
			this.fieldValidateDefinitionDmn.validate(entity, this.getEntityName());
		}

		this.save(entity);
		applicationEventPublisher.publishEvent(new RoleChangedEvent(entity));
		return entity;

	}

	@Override
	public List listAvailableRolesByOrg(String orgGuid) {
		return null;
	}

	@Override
	public List<Role> listByNameAndRolesAndTypes(final String roleName, final Collection<String> withinRoleGuid, final List<Integer> roleTypes) {
		final List<Integer> types = normalizeRoleTypeValues(roleTypes);
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				if (withinRoleGuid == null) {
					return roleName.equals(role.getRoleName()) && types != null && types.contains(role.getRoleType());
				} else {
					if (withinRoleGuid.size() > 0) {
						return roleName.equals(role.getRoleName()) && withinRoleGuid.contains(role.getGuid()) && types != null && types.contains(role.getRoleType());
					} else {
						return false;
					}
				}

			}
		};
		return this.treeAll().filter(filter).toDatas();
	}

	@Override
	public List<Role> listByRolesAndTypes(final Collection<String> roleGuids, final Collection<String> withinRoleGuids, final List<Integer> roleTypes) {
		final List<Integer> types = normalizeRoleTypeValues(roleTypes);
		if (CollectionUtils.isEmpty(roleGuids)) {
			return new ArrayList<>();
		}
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				if (withinRoleGuids == null) {
					return roleGuids.contains(role.getGuid()) && types != null && types.contains(role.getRoleType());

				} else {
					if (withinRoleGuids.size() > 0) {
						return roleGuids.contains(role.getGuid()) && withinRoleGuids.contains(role.getGuid()) && types != null && types.contains(role.getRoleType());
					} else {
						return false;
					}
				}
			}
		};
		return this.treeAll().filter(filter).toDatas();
	}

	@Override
	public Page<Role> pageAll(int pageIndex, int pageSize) {
		List<Role> roles = this.treeAll().toDatas();

		Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize, defaultSort);

		int size = roles.size();
		roles = BeanUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());

		return new PageImpl(roles, pageable, size);
	}

	/**
	 * roleType must be non-null because contains is called on it directly. The int overload
	 * normalizes it first.
	 */
	public Page<Role> pageByTypes(Pageable pageable, final List<Integer> roleType) {
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				return roleType.contains(role.getRoleType());
			}
		};

		List<Role> roles = this.treeAll().filter(filter).toDatas();
		int size = roles.size();
		roles = BeanUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());

		return new PageImpl(roles, pageable, size);
	}

	@Override
	public Page<Role> pageByTypes(int pageIndex, int pageSize, List<Integer> roleTypes) {
		return this.pageByTypes(PageUtil.getPageRequest(pageIndex, pageSize, defaultSort), normalizeRoleTypeValues(roleTypes));
	}

	@Override
	public List<Role> listByName(String roleName) {
		return roleRepo.findByRoleName(roleName, defaultSort);
	}

	@Override
	public List<Role> listByNames(List<String> roleNames) {
		if (roleNames == null) {
			return findAll();
		}
		if (CollectionUtils.isEmpty(roleNames)) {
			return Collections.EMPTY_LIST;
		}
		return roleRepo.findByRoleNameIn(roleNames, defaultSort);
	}

	@Override
	public Role getOneByName(String roleName) {
		return roleRepo.findOneByRoleName(roleName);
	}

	@Override
	public Page<Role> pageSearch(int pageIndex, int pageSize, Integer type, String condition, Collection<String> realmGuids) {
		pageIndex = pageIndex <= 0 ? 0 : pageIndex - 1;
		pageSize = pageSize <= 0 ? 0 : pageSize;
		// Each space-separated term of the escaped condition is lowercased, wrapped in %, and
		// bound to its own positional parameter. That parameter is used three times, against id as
		// text, lowercased roleName and lowercased remark, and the terms are joined with or. For
		// "ab cd", args are ["%ab%", "%cd%"] with parameters ?1 and ?2.
		String[] strArray = StringUtil.split(SqlUtil.escapeParam(condition), " ");
		StringBuilder jpql = new StringBuilder("from RoleEntity where 1=1 and (");
		List<Object> args = new ArrayList<Object>();
		int index = 1;
		if (!ArrayUtil.isEmpty(strArray)) {
			for (; index < strArray.length + 1; index++) {
				args.add("%" + strArray[index - 1].toLowerCase() + "%");
				jpql.append("(concat(id,'') like ?" + index + " or lower(roleName) like ?" + index + " or lower(remark) like ?" + index + ") or ");
			}
			// Cuts the trailing "or " left by the loop and closes the parenthesis opened in the
			// initial JPQL.
			jpql.delete(jpql.lastIndexOf("or"), jpql.length()).append(")");
		} else {
			// With no terms, a tautology closes the "and (" group so the query stays well formed.
			jpql.append("1=1)");
		}
		if (type != null) {
			args.add(type);
			// index already points past the term parameters: 3 for two terms, or 1 with none.
			jpql.append(" and roleType = ?" + index);
			index++;
		}
		if (!CollectionUtils.isEmpty(realmGuids)) {
			// The realm collection is bound as a single parameter for the in clause. It is the
			// last one, so index needs no further increment.
			args.add(realmGuids);
			jpql.append(" and realmGuid in ?" + index);
		}
		jpql.append(" order by roleName asc ");
		Page<Role> page = null;
		if (pageSize > 0) {
			page = this.genericDao.query(pageIndex, pageSize, RoleEntity.class, jpql.toString(), args.toArray());
		} else {
			page = new PageImpl(this.genericDao.query(RoleEntity.class, jpql.toString(), args.toArray()));
		}
		return page;
	}

	@Override
	public List<Role> listRoleChildPrepare(final List<String> roleGuids, final List<Integer> roleTypes) {
		if (CollectionUtils.isEmpty(roleGuids)) {
			return this.listByTypes(roleTypes);
		}
		final List<Integer> types = normalizeRoleTypeValues(roleTypes);
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				return types != null && types.contains(role.getRoleType()) && !(roleGuids.contains(role.getGuid()));
			}
		};
		return this.treeAll().filter(filter).toDatas();
	}

	@Override
	public List<RoleDTO> listByRealmGuids(final List<String> realmGuids) {
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				if (CollectionUtils.isEmpty(realmGuids)) {
					return allRoleTypeValues.contains(role.getRoleType());
				}
				return realmGuids.contains(role.getRealmGuid()) && allRoleTypeValues.contains(role.getRoleType());
			}
		};
		return BeanHelper.copyProperties(this.treeAll().filter(filter).toDatas(), RoleDTO.class);

	}

	@Override
	public List<Role> listByRealmsAndTypes(List<String> realmGuids, List<Integer> roleTypes, Boolean includePubRole) {
		List<Integer> types = normalizeRoleTypeValues(roleTypes);
		BeanUtil.removeDuplicate(realmGuids);
		if (CollectionUtils.isEmpty(realmGuids)) {
			return this.listByTypes(types);
		} else {
			if (includePubRole) {
				return roleRepo.getRolesByRealmGuidAndRoleType(realmGuids, types, defaultSort);
			} else {
				return roleRepo.findByRealmGuidInAndRoleTypeIn(realmGuids, types, defaultSort);
			}
		}
	}

	@Override
	public Page<Role> pageByRealmsAndTypes(int pageIndex, int pageSize, final List<String> realmGuids, final List<Integer> roleTypes) {
		Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize, defaultSort);

		// Only the first element is checked for null: [null] pages by type alone, while ["r",
		// null] takes the realm filter.
		if (CollectionUtils.isEmpty(realmGuids) || realmGuids.get(0) == null) {
			return this.pageByTypes(pageable, normalizeRoleTypeValues(roleTypes));
		}

		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				// This branch uses roleTypes as given, not normalized, so a null list matches no
				// role here.
				return roleTypes != null && realmGuids.contains(role.getRealmGuid()) && roleTypes.contains(role.getRoleType());
			}
		};

		List<Role> roles = this.treeAll().filter(filter).toDatas();
		int size = roles.size();
		roles = BeanUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());

		return new PageImpl(roles, pageable, size);
	}

	@Override
	public List listByTypes(List<Integer> roleTypes) {
		final List<Integer> types = normalizeRoleTypeValues(roleTypes);
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				return types != null && types.contains(role.getRoleType());
			}
		};
		return this.treeAll().filter(filter).toDatas();
	}

	/**
	 * 归一化角色类型数据（如果不传，默认查询全部的角色）
	 */
	private List<Integer> normalizeRoleTypeValues(List<Integer> roleTypeValues) {
		if (CollectionUtils.isEmpty(roleTypeValues) || roleTypeValues.get(0) == null) {
			return allRoleTypeValues;
		}
		return roleTypeValues;
	}

	@Override
	public List<Role> listByParentGuid(final String parentGuid) {
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				return StringUtil.equals(node.getData().getParentGuid(), parentGuid);
			}
		};
		// Filters on parentGuid with StringUtil.equals, then returns the child data of the
		// filtered tree rather than toDatas.
		return this.treeAll().filter(filter).getChildrenDatas();
	}

	/**
	 * 根据guid加载树节点，如果不存在，抛出异常。
	 */
	protected Tree<Role, String> loadTreeByGuid(String guid) {
		if (guid == null) {
			throw new BusinessException("无法载入{0}：guid=null", this.getEntityName());
		}
		Tree<Role, String> node = this.treeAll().get(guid);
		if (node == null) {
			throw new BusinessException("guid=[{0}]的{1}不存在", guid, this.getEntityName());
		}
		return node;
	}

	@Override
	public Role getParent(String guid) {
		Tree<Role, String> node = this.loadTreeByGuid(guid).getParent();
		if (node == null) {
			return null;
		}
		return node.getData();
	}

	@Override
	public Page<RoleDTO> pageChildren(int pageIndex, int pageSize, String parentRoleGuid) {
		// Unlike most reads here, this queries the database. It is limited to the four known
		// types, and the page holds RoleDTO copies.
		Page<RoleEntity> page = roleRepo.findByParentGuidAndRoleTypeIn(parentRoleGuid, allRoleTypeValues, PageUtil.getPageRequest(pageIndex, pageSize, defaultSort));
		return PageUtil.convertPage(page, RoleDTO.class);
	}

	@Override
	public int countByRealmGuid(String guid) {
		return roleRepo.countByRealmGuid(guid);
	}

	@Override
	public List<Role> listDirectChildren(final String roleGuid, final List<Integer> roleTypes) {
		// A blank roleGuid selects top-level roles, those with a null parentGuid. Otherwise it
		// selects roles whose parentGuid equals roleGuid, always limited to the normalized types.
		final List<Integer> types = normalizeRoleTypeValues(roleTypes);
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				if (StringUtils.isBlank(roleGuid)) {
					return role.getParentGuid() == null && types != null && types.contains(role.getRoleType());
				} else {
					return roleGuid.equals(role.getParentGuid()) && types != null && types.contains(role.getRoleType());
				}
			}
		};
		return this.treeAll().filter(filter).toDatas();
	}

	@Override
	public List<Role> listByRealmGuidAndRoleTypeInAndGuidNotIn(final String realmGuid, final List<Integer> roleTypes, List<String> roleGuids) {
		final List<String> roleGuidsList = new ArrayList<>();
		roleGuidsList.add("-1");
		if (!CollectionUtils.isEmpty(roleGuids)) {
			roleGuidsList.addAll(roleGuids);
		}
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				return realmGuid.equals(role.getRealmGuid()) && normalizeRoleTypeValues(roleTypes).contains(role.getRoleType()) && !(roleGuidsList.contains(role.getGuid()));
			}
		};
		return this.treeAll().filter(filter).toDatas();
	}

	@Override
	public long countByRoleNamePrefix(String newNamePrefix) {
		if (StringUtils.isNotBlank(newNamePrefix)) {
			return roleRepo.countByRoleNamePrefix(newNamePrefix);
		}
		return 0;
	}

	@Override
	public Page<Role> pageTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, int roleType, List<String> existedRoleGuids, String searchContent) {
		return roleRepo.findByRoleTypeAndGuidNotInAndRealmGuid(roleType, existedRoleGuids, realmGuid, searchContent, pageable);
	}

	@Override
	public Page<Role> pageTypesAndRealmGuid(Pageable pageable, String realmGuid, int roleType) {
		return roleRepo.findByRoleTypeAndRealmGuid(roleType, realmGuid, pageable);
	}

	@Override
	public List<Role> listByMutexType(final List<Integer> mutexTypes) {
		List<Role> roles = new ArrayList<Role>();

		if (CollectionUtil.isNotEmpty(mutexTypes)) {
			Filter filter = new AbstractFilter<Tree<Role, String>>() {
				@Override
				public boolean accept(Tree<Role, String> node) {
					Role role = node.getData();
					return mutexTypes.contains(role.getMutexType());
				}
			};
			return this.treeAll().filter(filter).toDatas();
		}
		return roles;
	}

	@Override
	public List<Role> listPublicRoles(List<Integer> roleTypes) {
		return roleRepo.findPublic(roleTypes);
	}


	@Override
	public String genBasicMessageOfModify(String roleGuid) {
		Role role = loadByGuid(roleGuid);
		return genBasicMessageOfModify(role);
	}


	@Override
	public String genBasicMessageOfModify(Role role) {
		String roleName = role.getRoleName();
		String roleGuid = role.getGuid();
		String parentPath = this.getRoleNameChain(role, false);
		return String.format("角色[%s]:唯一标识[%s]:上级角色[%s]", roleName, roleGuid, parentPath);
	}

	@Override
	public String getRoleNameChain(Role role, boolean showSelf) {
		String result = " ";
		if (role != null) {
			Role parentRole = getByGuid(role.getParentGuid());

			StringBuffer sb = showSelf ? new StringBuffer(role.getRoleName()) : new StringBuffer();
			int loopTime = 0;//避免死循环
			while (parentRole != null && loopTime < 20) {
				loopTime++;
				sb.insert(0, parentRole.getRoleName() + "/");
				parentRole = getByGuid(parentRole.getParentGuid());
			}
			result = sb.toString();
		}
		return result;
	}

	@Override
	public Page<Role> pageTypesAndRealmGuid(Pageable pageable, String realmGuid, int roleType, String searchContent) {
		return roleRepo.findByRoleTypeAndRealmGuid(roleType, realmGuid, pageable, searchContent);
	}

	@Override
	public Page<Role> pageTypesAndRealmGuidAndGuidNotIn(Pageable pageable, final String realmGuid, final int roleType, final List<String> existedRoleGuids) {
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				return !existedRoleGuids.contains(role.getGuid()) && roleType == role.getRoleType() && realmGuid.equals(role.getRealmGuid());
			}
		};

		List<Role> roles = this.treeAll().filter(filter).toDatas();
		int size = roles.size();
		roles = BeanUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());

		return new PageImpl(roles, pageable, size);

	}

	@Override
	public List<Role> listByParentGuidInAndRoleTypeIn(final Collection<String> roleGuids, final List<Integer> roleTypes) {
		final List<Integer> types = normalizeRoleTypeValues(roleTypes);
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				return roleGuids.contains(role.getParentGuid()) && types != null && types.contains(role.getRoleType());
			}
		};
		return this.treeAll().filter(filter).toDatas();
	}

	@Override
	public List<String> getRoleNamesByParentRole(Role role) {
		Set<String> roleNames = new HashSet<String>();
		roleNames.add(role.getRoleName());
		List<Role> roles = this.listByParentGuidInAndRoleTypeIn(Arrays.asList(role.getGuid()), null);
		if (roles.size() != 0 && roles != null) {
			for (Role child : roles) {
				roleNames.addAll(getRoleNamesByParentRole(child));
			}
		}
		return new ArrayList<String>(roleNames);
	}
}
