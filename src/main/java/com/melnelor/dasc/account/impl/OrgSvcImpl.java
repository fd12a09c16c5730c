/*
 * Serves organization queries and lifecycle changes over the full organization tree returned by
 * orgDmn.treeAll(). Most queries load that tree and narrow it by realm membership, state, type or
 * a subtree root. They then flatten the result into a list and sort it by sortNo, treating a null
 * sortNo as 0. Ancestor queries collect each org's ancestors and can drop units that do not
 * directly hold a department-level org. addOrg, deleteOrg and hangOrg change state codes (1
 * normal, 2 suspended, 3 revoked), clear user and role links, and publish added, changed or
 * revoked events.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson2.JSON;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.filter.AbstractFilter;
import com.melnelor.bdf.base.common.filter.AndFilter;
import com.melnelor.bdf.base.common.filter.Filter;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.dictionary.DictionaryDmn;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.util.CollectionUtil;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgAddedEvent;
import com.melnelor.dcc.security.api.account.OrgChangedEvent;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgRevokedEvent;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 机构服务
 */
@Service
public class OrgSvcImpl implements OrgSvc {

	/**
	 * Supplies the whole organization tree through treeAll, which most queries here filter, as
	 * well as loads by guid or id and the saves after state changes.
	 */
	@Autowired
	OrgDmn orgDmn;

	@Autowired
	UserDmn userDmn;

	@Autowired
	OrgRepo orgRepo;

	/**
	 * Links realms to the org guids they contain; addOrg registers an org here only when it is a
	 * unit (type 1).
	 */
	@Autowired
	RealmOrgDmn realmOrgDmn;

	/**
	 * User-to-org membership links; revoking a normal org is refused while any exist, and revoking
	 * a suspended one deletes them.
	 */
	@Autowired
	OrgUserDmn orgUserDmn;

	/**
	 * Org-role links, which are deleted whenever an org is revoked.
	 */
	@Autowired
	OrgRoleDmn orgRoleDmn;

	@Autowired
	RealmDmn realmDmn;

	@Autowired
	DictionaryDmn dictionaryDmn;

	/**
	 * Publishes OrgAddedEvent, OrgChangedEvent and OrgRevokedEvent after the matching mutations.
	 */
	@Autowired
	ApplicationEventPublisher applicationEventPublisher;

	Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * True only when the whole string is one or more ASCII digits, so "12a" and "" both give
	 * false.
	 */
	boolean isNumberic(String num) {
		return num.matches("[0-9]+");
	}

	@Override
	public String prepare(String realmGuid, String orgGuid, Integer orgType, String parentGuid) {
		// Null becomes 0, and listOrgsOfRealm filters by type only when the type is 1, so any
		// other value lists every type in the realm.
		int queryType = orgType == null ? 0 : orgType;
		// Candidate orgs for the form: normal-state orgs of the realm at any depth, sorted by
		// sortNo.
		List<Org> realmOrgs = listOrgsOfRealm(realmGuid, "", 0, queryType, false);
		Integer belongType = null;
		// The parent's belongType seeds currentBelongType; with no parent, 1 is used further down.
		if (StringUtils.isNotEmpty(parentGuid)) {
			belongType = orgDmn.loadByGuid(parentGuid).getBelongType();
		}

		// A new or edited org may only sit under a parent whose state is 1 (normal).
		if (StringUtils.isNotEmpty(parentGuid)) {
			Org currentParentOrg = orgDmn.loadByGuid(parentGuid);
			if (currentParentOrg.getState() != 1){
				throw new BusinessException( "只有正常机构才允许被新建或修改");
			}
		}
		String chargeLeaderNameString = "";
		if (!StringUtils.isBlank(orgGuid)) {
			Org currentOrg = orgDmn.loadByGuid(orgGuid);
			if (currentOrg.getState() != 1){
				throw new BusinessException( "只有正常机构才允许被新建或修改");
			}
			// Removes the edited org and its whole subtree from the candidates, so the returned
			// list never offers the org or one of its descendants.
			List<Org> orgs = treeByGuid(orgGuid).toDatas();
			realmOrgs.removeAll(orgs);
			if (StringUtil.isNotBlank(currentOrg.getChargeLeaderGuid())) {
				User chargeLeader = userDmn.loadByGuid(currentOrg.getChargeLeaderGuid());
				chargeLeaderNameString = chargeLeader.getUserName();
			}

		}
		// toJSONString quotes and escapes the name; with no charge leader the value becomes an
		// empty JSON string.
		chargeLeaderNameString = "\"chargeLeaderName\":" + JSON.toJSONString(chargeLeaderNameString);
		String orgTypesString;
		// With no type given, all three types are offered; otherwise only the given type is
		// offered, and type 1 also gets an orgTypes2 list built from dictionary entries of type
		// "8".
		if (orgType == null) {
			orgTypesString = "\"orgTypes\":[{\"type\":1,\"name\":\"单位\"},{\"type\":2,\"name\":\"部门\"},{\"type\":3,\"name\":\"团队\"}]";
		} else {
			orgTypesString = "\"orgTypes\":[{\"type\":" + orgType + ",\"name\":\"" + OrgDTO.getOrgTypeName(orgType) + "\"}]";
			if (orgType == 1) {
				orgTypesString += ",\"orgTypes2\":[";
				List<DictionaryEntity> dictionarys = dictionaryDmn.findByType("8");
				for (DictionaryEntity dictionary : dictionarys) {
					orgTypesString += "{\"guid\":" + JSON.toJSONString(dictionary.getGuid()) + ",\"name\":" + JSON.toJSONString(dictionary.getName()) + "},";
				}
				// Drops the trailing comma left by the loop; with two entries "{..},{..}," becomes
				// "{..},{..}". With no entries nothing is cut and the array closes as "[]".
				if (dictionarys.size() > 0) {
					orgTypesString = orgTypesString.substring(0, orgTypesString.length() - 1);
				}
				orgTypesString += "]";
			}

		}
		// Falls back to belongType 1 when there is no parent.
		String currentType = "\"currentBelongType\":" + (belongType == null ? 1 : belongType);
		String parentString = ", \"parentGuid\":\"" + (StringUtil.isEmpty(parentGuid) ? "" : parentGuid) + "\"";
		// Builds the JSON object by hand: orgTypes (plus orgTypes2 for units), defaults holding
		// chargeLeaderName and parentGuid, currentBelongType, the fixed states and belongTypes
		// tables, and the candidate orgs.
		return "{" + orgTypesString +
			", \"defaults\":{" + chargeLeaderNameString + parentString + "}," +
			currentType +
			",\"states\":[{\"type\":1,\"name\":\"正常\"},{\"type\":2,\"name\":\"已挂起\"},{\"type\":3,\"name\":\"已撤销\"}]," +
			"\"belongTypes\":[{\"type\":1,\"name\":\"部\"},{\"type\":2,\"name\":\"省\"},{\"type\":3,\"name\":\"市\"},{\"type\":4,\"name\":\"区/县\"},{\"type\":5,\"name\":\"乡镇\"}]," +
			"\"orgs\":" + JSON.toJSONString(realmOrgs) +
			"}";
	}

	/**
	 * @param realmGuid
	 * @param parentGuid   父机构，为空根节点下的所有机构
	 * @param childLevel   下级深度，为0 不限深度
	 * @param orgType      机构类型，1单位2部门3业务团队，仅为1时按类型过滤
	 * @param containSelf  是否包含自身
	 * @param orgStates    机构状态，不写为正常机构，否则按传入条件来查询
	 * @return 下级机构（按深度）
	 * @see Org#getState()
	 * @see Org#getOrgType()
	 */
	@Override
	public List<Org> listOrgsOfRealm(String realmGuid, String parentGuid, int childLevel, int orgType, boolean containSelf, Integer... orgStates) {
		Tree allOrgsTree = orgDmn.treeAll();
		// An empty state list becomes {1}, so callers that pass no states get normal orgs only.
		orgStates = getOrgStates(orgStates);
		Filter stateFilter = getOrgStateFilter(orgStates);
		List<Org> orgs = new ArrayList<>();
		// With no realm there is nothing to scope to, so an immutable empty list is returned.
		if (StringUtils.isBlank(realmGuid)) {
			return Collections.EMPTY_LIST;
		}


		// Null when parentGuid is blank or unknown; in that case the whole realm tree is listed
		// instead of a subtree.
		OrgEntity parent = orgDmn.getByGuid(parentGuid);//父机构实体

		Tree<Org, String> orgTreeOfRealm;
		// The full tree is narrowed to the realm's registered org guids before the state filter is
		// applied.
		List<String> unitGuids = realmOrgDmn.getOrgGuidsByRealmGuid(realmGuid);
		orgTreeOfRealm = allOrgsTree.filter(unitGuids);
		orgTreeOfRealm = orgTreeOfRealm.filter(stateFilter);
		// Only type 1 narrows the tree; any other orgType value leaves all types in.
		if (orgType == 1) {
			orgTreeOfRealm = orgTreeOfRealm.filter(getOrgTypeFilter(orgType));
		}
		if (parent != null) {
			// The parent is looked up inside the already filtered tree, so a parent that is
			// outside the realm or not in an allowed state yields null here and an empty result.
			orgTreeOfRealm = orgTreeOfRealm.get(parent.getGuid());
		}
		if (orgTreeOfRealm != null) {
			// Depth 0 maps to -1, which means no depth limit. The filter argument is null because
			// state and type were applied to the tree already.
			orgs = orgTreeOfRealm.filterToDatas(null, 0 == childLevel ? -1 : childLevel, containSelf);
		}
		Collections.sort(orgs, getSortor());

		return orgs;
	}

	@Override
	public List<Org> listChildren(String parentGuid, int childrenLevel, Integer orgType, boolean containSelf, Integer... orgStates) {

		orgStates = getOrgStates(orgStates);
		// Depth 0 means unlimited, so only negative depths are refused.
		if (childrenLevel < 0) {
			throw new BusinessException("查询的级别不能为负数。");
		}

		// The parent's guid is taken from the loaded org. The subtree comes from the full tree,
		// not a realm-scoped one.
		Org orgSelf = orgDmn.loadByGuid(parentGuid);
		Tree allOrgsTree = orgDmn.treeAll();
		Filter orgStateFilter = getOrgStateFilter(orgStates);
		orgType = orgType == null ? 0 : orgType;
		// Unlike listOrgsOfRealm, any positive type is combined with the state filter here.
		if (orgType > 0) {
			orgStateFilter = new AndFilter(orgStateFilter, getOrgTypeFilter(orgType));
		}
		Tree orgsTree = allOrgsTree.get(orgSelf.getGuid());
		List<OrgEntity> orgs = orgsTree.filterToDatas(orgStateFilter, childrenLevel == 0 ? -1 : childrenLevel, containSelf);
		Collections.sort(orgs, getSortor());
		// Copies the entities into a List<Org>, skipping null entries.
		return list(orgs);
	}


	/**
	 * 下级所有机构
	 *
	 * @param parentGuids       机构guid
	 * @param childrenLevel     级别，0 表示不限深度
	 * @param orgType           查询的类别，1，单位2，部门，3，团队
	 * @param containSelf       包含自己本身
	 * @param stopWhenChildIsUnit 当依次下级机构是否为单位时停止向下继续查找新机构，也就是一个单位下的所有机构
	 * @param orgStates         机构的状态
	 * @see Org#getOrgType()
	 */
	@Override
	public List<Org> listChildren(Collection<String> parentGuids, int childrenLevel, Integer orgType, boolean containSelf, boolean stopWhenChildIsUnit, Integer... orgStates) {
		// Depth 0 becomes -1, meaning unlimited.
		int level = childrenLevel == 0 ? -1 : childrenLevel;
		orgStates = getOrgStates(orgStates);
		Filter orgStateFilter = getOrgStateFilter(orgStates);
		orgType = orgType == null ? 0 : orgType;
		if (orgType > 0) {
			orgStateFilter = new AndFilter(orgStateFilter, getOrgTypeFilter(orgType));
		}

		Tree<Org, String> allOrgsTree = orgDmn.treeAll();
		// The tree is narrowed to the given parent guids before pruning and filtering.
		Tree<Org, String> children = allOrgsTree.filter(parentGuids);
		if (stopWhenChildIsUnit) {
			// Accepts unit nodes except the root and its direct children. These accepted nodes are
			// handed to prune, so the search stops at units below the starting level while the
			// top-level nodes themselves are kept.
			Filter unitFilter = new AbstractFilter<Tree<Org, String>>() {
				@Override
				public boolean accept(Tree<Org, String> node) {
					if (node == null || node.isRoot() || node.getParent().isRoot()) {
						return false;
					}
					return node.getData().getOrgType() == 1;
				}
			};
			// prune changes the narrowed tree in place before it is flattened.
			children.prune(unitFilter);
		}
		List<Org> orgs = children.filterToDatas(orgStateFilter, level, containSelf);
		Collections.sort(orgs, getSortor());
		return orgs;
	}

	@Override
	public List<Org> listChildren(Integer orgId, int childrenLevel, int orgType, boolean containSelf) {
		// Resolves the id to a guid and delegates; no states are passed, so only normal orgs are
		// listed.
		Org org = orgDmn.loadById(orgId);
		return listChildren(org.getGuid(), childrenLevel, orgType, containSelf);
	}


	/**
	 * @param orgs           机构列表
	 * @param stopWhileUnit 当上级机构是否为单位时停止向下继续查找新机构，也就是一个单位下的所有机构
	 * @return orgs中所有机构的父机构直到机构类型为单位的机构之间的机构
	 */
	public List<Org> listParentByOrgs(List<Org> orgs, boolean stopWhileUnit, Comparator<Org> sortor) {
		// A null input gives a new mutable empty list, not a shared immutable one.
		if (orgs == null) {
			return new ArrayList<>();
		}
		List<Org> result = new ArrayList<>();
		Tree<Org, String> allOrgsTree = orgDmn.treeAll();

		List<String> orgGuids = BeanHelper.copyPropertyToList(orgs, String.class, "guid");
		List<Org> orgsParent = new ArrayList<>();
		for (String orgGuid : orgGuids) {
			// Gathers the ancestors of every given org; orgs that share ancestors contribute the
			// same ancestors more than once.
			orgsParent.addAll(allOrgsTree.get(orgGuid).getAncestorDatas());
		}

		// The set removes repeated ancestors as Org equality defines them.
		Set<Org> parents = new HashSet<>(orgsParent);

		// Keeps a unit ancestor only if a non-unit ancestor or a passed non-unit org sits directly
		// under it. Example: unit A > unit B > dept C > dept D, with D passed. C's parent B is
		// kept, A is dropped, and the result is B, C, D.
		if (stopWhileUnit) {
			Map<String, Org> orgMap = new HashMap<>(16);
			Set<Org> unitSet = new HashSet<>();
			Set<Org> unitwithDept = new HashSet<>();
			for (Org org : parents) {
				orgMap.put(org.getGuid(), org);
			}
			for (Iterator<Org> iterator = parents.iterator(); iterator.hasNext(); ) {
				Org org = iterator.next();

				if (org.getOrgType() == 1) {
					unitSet.add(org);
				} else {
					// Parent lookup only covers collected ancestors, because orgMap holds nothing
					// else.
					Org orgParent = orgMap.get(org.getParentGuid());
					if (orgParent.getOrgType() == 1) {
						unitwithDept.add(orgParent);
					}
				}
			}
			// 单位下直接有传入的非单位机构时保留该单位
			for (Org unit : unitSet) {
				for (Org org : orgs) {
					if (org.getOrgType() != 1) {
						if (org.getParentGuid().equals(unit.getGuid())) {
							unitwithDept.add(unit);
						}
					}
				}
			}

			unitSet.removeAll(unitwithDept);
			parents.removeAll(unitSet);
		}

		// Ancestors come first and the given orgs are appended; the order then depends only on the
		// optional comparator.
		result.addAll(parents);
		result.addAll(orgs);
		if (sortor != null) {
			Collections.sort(result, sortor);
		}
		return result;
	}

	@Override
	public List<Org> listChildrenByOrgsRecursive(List<Org> orgs) {
		// orgs must not be null; an empty list gives an immutable empty list.
		if (orgs.size() == 0) {
			return Collections.EMPTY_LIST;
		}

		Tree allOrgsTree = orgDmn.treeAll();
		List<String> orgGuids = BeanHelper.copyPropertyToList(orgs, String.class, "guid");
		// No state filter is applied, so orgs in every state are returned.
		List<Org> orgList = allOrgsTree.filter(orgGuids).toDatas();
		Collections.sort(orgList, getSortor());
		return orgList;
	}

	/**
	 * 根据GUID获取机构列表
	 *
	 * @param guids
	 */
	@Override
	public List<Org> listByGuids(Collection<String> guids) {
		if (CollectionUtils.isEmpty(guids)) {
			return Collections.EMPTY_LIST;
		}
		// Matches the guids against the full tree regardless of state or type; unknown guids
		// simply do not appear.
		return orgDmn.treeAll().filterToDatasByKeys(guids);
	}

	@Override
	public List<Org> listByGuids(Collection<String> guids, Collection<Integer> orgTypes, Collection<Integer> orgStates, Comparator<Org> comparator) {
		if (CollectionUtil.isEmpty(guids)) {
			return Collections.EMPTY_LIST;
		}
		Tree<Org, String> orgsTree = orgDmn.treeAll();
		// Rebuilds a tree from only the matched orgs, so the type and state filters below act on
		// them alone.
		orgsTree = new Tree<>(orgsTree.filterToDatasByKeys(guids));

		Filter typesFilter;
		// A null or empty type or state collection means no filtering on that attribute.
		if (CollectionUtil.isNotEmpty(orgTypes)) {
			typesFilter = new AbstractFilter<Tree<Org, String>>() {
				@Override
				public boolean accept(Tree<Org, String> node) {
					return node == null ? false : orgTypes.contains(node.getData().getOrgType());
				}
			};
			orgsTree = orgsTree.filter(typesFilter);
		}

		Filter stateFilter;
		if (CollectionUtil.isNotEmpty(orgStates)) {
			stateFilter = new AbstractFilter<Tree<Org, String>>() {
				@Override
				public boolean accept(Tree<Org, String> node) {
					return node == null ? false : orgStates.contains(node.getData().getState());
				}
			};
			orgsTree = orgsTree.filter(stateFilter);
		}

		List<Org> orgs = orgsTree.toDatas();

		if (comparator != null) {
			Collections.sort(orgs, comparator);
		}

		return orgs;
	}

	@Override
	public List<Org> listNormalByGuids(List<String> guids, List<Integer> orgTypes) {
		// Normal-state orgs only, left in tree order.
		return listByGuids(guids, orgTypes, Arrays.asList(1), null);
	}

	@Override
	public List<Org> listSortedNormalByGuids(List<String> guids, List<Integer> orgTypes) {
		// Same as listNormalByGuids but sorted by sortNo.
		return listByGuids(guids, orgTypes, Arrays.asList(1), getSortor());
	}

	@Override
	public List<Org> listByOrgType2(String realmGuid, String orgType2) {
		// With a realm, only that realm's registered orgs whose orgType2 equals the argument are
		// kept; without one, the lookup is global. In the realm branch orgType2 must not be null.
		List<Org> orgs = new ArrayList<>();
		if (!StringUtil.isBlank(realmGuid)) {
			List<Org> units = realmOrgDmn.getOrgsByRealmGuid(realmGuid);
			for (Org unit : units) {
				if (orgType2.equals(unit.getOrgType2())) {
					orgs.add(unit);
				}
			}
		} else {
			orgs = orgDmn.getOrgsByOrgtype2(orgType2);
		}

		return orgs;
	}

	@Override
	public List<Org> listByOrgType2Mark(String realmGuid, String mark) {
		// Resolves the dictionary mark to its guid, then uses the same realm or global lookup as
		// listByOrgType2.
		DictionaryEntity dictionary = dictionaryDmn.findByMark(mark);
		if (dictionary == null) {
			throw new BusinessException("字典中单位二级类型不存在");
		}
		List<Org> orgs = new ArrayList<>();
		if (!StringUtil.isBlank(realmGuid)) {
			List<Org> units = realmOrgDmn.getOrgsByRealmGuid(realmGuid);
			for (Org unit : units) {
				if (dictionary.getGuid().equals(unit.getOrgType2())) {
					orgs.add(unit);
				}
			}
		} else {
			orgs = orgDmn.getOrgsByOrgtype2(dictionary.getGuid());
		}

		return orgs;
	}

	/**
	 * Matches a node only when its data has exactly the given type; a null node never matches.
	 */
	public Filter getOrgTypeFilter(int orgType) {
		return new AbstractFilter<Tree<Org, String>>() {
			@Override
			public boolean accept(Tree<Org, String> node) {
				return node == null ? false : node.getData().getOrgType() == orgType;
			}
		};
	}

	/**
	 * An empty array yields a filter that matches nothing, which is why callers pass states
	 * through getOrgStates first.
	 */
	public Filter getOrgStateFilter(Integer... orgState) {
		List<Integer> orgStateList = Arrays.asList(orgState);
		return new AbstractFilter<Tree<Org, String>>() {
			@Override
			public boolean accept(Tree<Org, String> node) {
				return node == null ? false : orgStateList.contains(node.getData().getState());
			}
		};
	}

	@Override
	public List<Org> listChildrenByIds(Collection<Integer> orgIds) {
		// Loads the entities by id and lists them together with whatever the filtered tree holds
		// for them, in every state.
		List orgs = orgDmn.findByIds(orgIds);
		return listChildrenByOrgsRecursive(orgs);
	}

	@Override
	public List<Org> listByBureau(int bureauId) {
		// Direct children (depth 1) of type 2 and normal state, excluding the org itself.
		return listChildren(bureauId, 1, 2, false);
	}

	@Override
	public List<Org> listByUnitIdsAndStateRecursion(List<Integer> unitIds, Collection<Integer> states) {
		List<Org> orgs = listChildrenByIds(unitIds);
		// Null states return every org unfiltered; an empty collection returns an empty list.
		if (states == null) {
			return orgs;
		}
		List<Org> result = new ArrayList<>();

		for (Org org : orgs) {
			for (Integer state : states) {
				// Integer equals is used, so a state matches by value. The inner break keeps each
				// org from being added twice.
				if (org.getState().equals(state)) {
					result.add(org);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public List<Org> listByUnitIdsRecursion(List<Integer> ids) {
		return listChildrenByIds(ids);
	}

	@Override
	public List<Org> listSubOrgs(Integer type, Integer orgId) {
		List<Org> orgs = null;
		List<Integer> ids = new ArrayList<>();
		// Type null or 0 gives the direct children from orgDmn, with no state filter. Type 1 gives
		// the recursive listing minus the org itself. Any other type returns null.
		if (type == null || type == 0) {
			orgs = list(orgDmn.getDirectChildren(orgId));
		}
		if (type != null && type == 1) {
			ids.add(orgId);
			orgs = listByUnitIdsRecursion(ids);
			orgs.remove(orgDmn.getById(orgId));
		}
		return orgs;
	}

	private List<Org> list(Iterable<OrgEntity> orgEntitys) {
		List<Org> orgs = new ArrayList<>();
		// A null iterable gives an empty list; null elements are skipped.
		if (orgEntitys != null)
			for (OrgEntity entity : orgEntitys) {
				if (entity != null) {
					orgs.add(entity);
				}

			}
		return orgs;
	}

	@Override
	public List<Org> listOfficesOfParents(Integer... organIds) {

		List<Org> list = listByUnitIdsRecursion(Arrays.asList(organIds));
		// Walks backwards so that removing index i does not shift entries not yet visited; only
		// type 2 orgs remain.
		for (int i = list.size() - 1; i > -1; i--) {
			Org org = list.get(i);
			if (org.getOrgType() != 2) {
				list.remove(i);
			}
		}
		return list;
	}

	@Override
	public List<Org> listChildren(Collection<String> guids) {
		// Guid-based counterpart of listChildrenByIds.
		List orgs = orgDmn.findByGuids(guids);
		return listChildrenByOrgsRecursive(orgs);
	}

	@Override
	public List<Org> listParentByOrgs(List<Org> orgs, boolean stopWhileUnit) {
		// Uses the default sortNo comparator.
		return listParentByOrgs(orgs, stopWhileUnit, getSortor());
	}

	@Override
	public List<Org> listParent(Collection<String> guids, boolean endWithUnit) {
		List orgUnits = new ArrayList();
		// Null or empty guids return an empty list; otherwise the result holds the ancestors
		// followed by the loaded orgs.
		if (guids != null && guids.size() > 0) {
			List orgs = orgDmn.findByGuids(guids);
			orgUnits = listParentByOrgs(orgs, endWithUnit);
		}
		return orgUnits;
	}

	@Override
	public Org addOrg(String realmGuid, String parentGuid, Org org) {

		// A blank parentGuid keeps whatever parent the org already carries.
		if (StringUtil.isNotEmpty(parentGuid)) {
			org.setParentGuid(parentGuid);
		}

		org = orgDmn.add(org);
		if (StringUtil.isNotEmpty(realmGuid)) {
			// Only units are linked to the realm; departments and teams reach a realm through
			// their unit.
			if (1 == org.getOrgType()) {
				realmOrgDmn.add(realmGuid, org.getGuid());
			}
		}

		// The event is published after saving, so it carries the org as returned by orgDmn.add.
		applicationEventPublisher.publishEvent(new OrgAddedEvent(org));
		return org;
	}

	@Override
	public boolean deleteOrg(int orgId) {
		OrgEntity org = orgDmn.getById(orgId);
		return deleteOrg(org);
	}

	@Override
	public boolean deleteOrg(String guid, CurrentAction currentAction) {
		// The DTO is copied before revocation so that the recorded state name reflects the state
		// before the change.
		OrgEntity org = orgDmn.getByGuid(guid);
		OrgDTO orgDTO = BeanHelper.copyProperties(org, OrgDTO.class);
		boolean result = deleteOrg(org);
		StringBuffer buffer = new StringBuffer();
		buffer.append("["+org.getShortName()+"]:标识["+guid+"]撤销前的状态为["+orgDTO.getStateName()+"]");
		currentAction.setResult(buffer.toString());
		return result;
	}

	/**
	 * 撤销机构：正常机构直接撤销，挂起机构连同其挂起的下级机构一并撤销
	 */
	private boolean deleteOrg(OrgEntity org) {
		if (org == null) {
			throw new BusinessException(String.format("无法删除机构信息[org=%s]，因为没有在数据库中找到对应的记录", org));
		}
		// State 3 is final and cannot be revoked again.
		if (org.getState() == 3) {
			throw new BusinessException("当前机构已经是撤销状态");
		}
		// A normal org is revoked alone: any direct child or member user blocks it, and its role
		// links are deleted before the state becomes 3.
		if (org.getState() == 1) {
			List<OrgEntity> orgs = orgDmn.getDirectChildren(org.getId());
			if (orgs != null && orgs.size() > 0) {
				throw new BusinessException(String.format("无法删除机构[org=%s]，因为它拥有子级机构。", org.getFullName()));
			}
			// 有人员隶属时不允许撤销
			List<OrgUserEntity> ous = BeanHelper.copyProperties(orgUserDmn.listByOrgGuid(org.getGuid()), OrgUserEntity.class);
			if (ous != null && ous.size() > 0) {
				throw new BusinessException(String.format("无法删除机构[org=%s]，因为有人隶属于该机构。", org.getFullName()));
			}

			// 人员角色隶属关系
			List<OrgRoleEntity> ors = orgRoleDmn.getByOrgGuid(org.getGuid());
			if (CollectionUtil.isNotEmpty(ors)) {
				for (OrgRoleEntity orgRole : ors) {
					orgRoleDmn.delete(orgRole);
				}
			}
			org.setState(3);
			orgDmn.save(org);

		} else {
			// 挂起的机构，撤销旗下所有在挂机构
			List<Org> orgChildren = listChildren(org.getGuid(), 0, 0, true, 2);
			for (Org oc : orgChildren) {
				// Member links of each suspended org are deleted rather than blocking the
				// revocation, unlike the normal-state branch.
				List<OrgUserEntity> ous = BeanHelper.copyProperties(orgUserDmn.listByOrgGuid(oc.getGuid()), OrgUserEntity.class);
				if (CollectionUtil.isNotEmpty(ous)) {
					for (OrgUserEntity ou : ous) {
						orgUserDmn.delete(ou);
					}
				}

				// 人员角色隶属关系
				List<OrgRoleEntity> ors = orgRoleDmn.getByOrgGuid(oc.getGuid());
				if (CollectionUtil.isNotEmpty(ors)) {
					for (OrgRoleEntity orgRole : ors) {
						orgRoleDmn.delete(orgRole);
					}
				}
				oc.setState(3);
				orgDmn.save(oc);
			}
		}
		// A single revoked event is published for the requested org, not one per revoked
		// descendant.
		applicationEventPublisher.publishEvent(new OrgRevokedEvent(org));
		return true;
	}

	/**
	 * 删除部门及其直接子级机构
	 *
	 * @param orgId
	 */
	@Deprecated
	public boolean deleteOrgRecursion(int orgId) {

		// Revokes each direct child through deleteOrg(int) and then deletes the row itself. Any
		// failure, including a refused child revocation, is logged and rethrown as a
		// BusinessException carrying the cause's message.
		try {
			List<OrgEntity> orgs = orgDmn.getDirectChildren(orgId);

			if (orgs != null) {
				for (Org org : orgs) {
					if (org != null) {
						deleteOrg(org.getId());
					}
				}
			}
			orgDmn.delete(orgId);
			return true;
		} catch (Exception e) {
			String message = String.format("删除部门失败，因为出现了错误：%s", e.getMessage());
			log.error(message, e);
			throw new BusinessException(message);
		}
	}

	
	@Override
	public Org hangOrg(String guid) {
		OrgEntity oe = orgDmn.getByGuid(guid);
		if (oe == null) {
			throw new BusinessException("被挂机机构不存在");
		}
		// Only normal orgs can be suspended; revoked or already suspended ones are refused.
		if (oe.getState() == 3) {
			throw new BusinessException("撤销的机构不允许被挂起");
		}
		if (oe.getState() == 2) {
			throw new BusinessException("目标机构已经是挂起状态");
		}

		// Suspends the org and every normal descendant at any depth, publishing a changed event
		// for each one. Descendants already suspended or revoked are skipped by the state filter.
		List<Org> orgChildren = listChildren(guid, 0, 0, true, 1);
		for (Org org : orgChildren) {
			org.setState(2);
			orgDmn.save(org);
			applicationEventPublisher.publishEvent(new OrgChangedEvent(org));
		}
		return oe;
	}
	
	@Override
	public List<Org> listOrgChildrenOfRealms(String parentGuid, Integer childLevel, Integer orgType, Boolean containSelf) {
		if (StringUtils.isBlank(parentGuid)) {
			return new ArrayList<>();
		}

		// Null arguments default to unlimited depth, any type and excluding self. The realm is
		// derived from the parent org.
		childLevel = childLevel == null ? 0 : childLevel;
		orgType = orgType == null ? 0 : orgType;
		containSelf = containSelf == null ? false : containSelf;
		return listOrgsOfRealm(getRealmGuidByOrgGuid(parentGuid), parentGuid, childLevel, orgType, containSelf);
	}
	
	@Override
	public String getRealmGuidByOrgGuid(String orgGuid) {
		OrgEntity parent = orgDmn.loadByGuid(orgGuid);

		Org unit;
		// A unit is its own realm anchor; other orgs resolve through getUnit, and realmOrgDmn maps
		// that unit's guid to the realm.
		if (parent.getOrgType() == 1) {
			unit = parent;
		} else {
			unit = getUnit(orgGuid);
		}
		return realmOrgDmn.getRealmGuidByOrgUnitGuid(unit.getGuid());

	}
	
	@Override
	public List<Org> listUnitByGuids(Collection<String> guid) {
		// Takes ancestors cut at units plus the given orgs and keeps only units, walking backwards
		// so removals are safe.
		List<Org> orgs = listParent(guid, true);
		if (!CollectionUtils.isEmpty(orgs)) {
			for (int i = orgs.size() - 1; i > -1; i--) {
				if (orgs.get(i).getOrgType() != 1) {
					orgs.remove(i);
				}
			}
			return orgs;
		}
		return new ArrayList<Org>();
	}
	
	@Override
	public List<Org> listByUnitGuidsRecursion(List<String> guids) {
		return listChildren(guids);
	}
	
		@Override
	public Org getUnit(String guid) {
		// Returns the first unit of a list sorted by sortNo, that is the one with the smallest
		// sortNo, or null when none exists.
		List<Org> orgs = listUnitByGuids(Arrays.asList(guid));
		if (orgs != null && orgs.size() > 0) {
			return orgs.get(0);
		}
		return null;
	}
	
	List<Org> getParents(String orgGuid) {
		// Ancestors plus the org itself, sorted by sortNo.
		Org org = orgDmn.loadByGuid(orgGuid);
		List<Org> orgs = listParentByOrgs(Arrays.asList(org), false);
		orgs = orgs == null ? new ArrayList<>() : orgs;
		if (!CollectionUtils.isEmpty(orgs)) {
			Collections.sort(orgs, getSortor());
		}
		return orgs;
	}
	

	@Override
	public Org getUintParentUnit(String unitGuid) {
		List<Org> orgs = getParents(unitGuid);

		Org unit = null;
		if (!CollectionUtils.isEmpty(orgs)) {
			// Walking from the end and overwriting on each match leaves the unit nearest the
			// front. Example: [X unit, sortNo 1; Y unit, sortNo 5; self] gives Y first and then X,
			// so X is returned. The org itself is never returned.
			for (int i = orgs.size() - 1; i > -1; i--) {
				Org org = orgs.get(i);
				if (org.getOrgType() == 1 && !StringUtils.equals(unitGuid, org.getGuid())) {
					unit = org;
				}
			}
		}
		return unit;
	}
		
	@Override
	public Org getRootUnit(String orgGuid) {
		List<Org> orgs = getParents(orgGuid);
		// Picks the first org, in sortNo order, whose parentGuid is blank, or null when none is
		// blank.
		return orgs.stream().filter(o -> StringUtils.isBlank(o.getParentGuid())).findFirst().orElse(null);
	}
	
	
	public List<Org> listParentByIds(Collection<Integer> orgIds, boolean stopWhileUnit) {
		List<Org> orgs = orgDmn.findByIds(orgIds);
		return listParentByOrgs(orgs, stopWhileUnit);
	}
	
	@Override
	public List<OrgDTO> listOrgChainByIds(Collection<Integer> orgIds) {
		if (orgIds == null || orgIds.size() == 0) {
			return new ArrayList<>();
		}
		List<OrgDTO> rootList = new ArrayList<>();
		Map<Integer, OrgDTO> map = new HashMap<Integer, OrgDTO>();
		List<Org> orgs = listParentByIds(orgIds, true);
		for (Org org : orgs) {
			OrgDTO vo = BeanHelper.copyProperties(org, OrgDTO.class);
			map.put(vo.getId(), vo);
		}

		// A DTO whose parent id is not in the map becomes a root. HashMap iteration decides both
		// root order and child order.
		for (OrgDTO org : map.values()) {
			if (org.getParentId() != null && map.containsKey(org.getParentId())) {
				OrgDTO parent = map.get(org.getParentId());
				if (parent.getChildren() == null) {
					parent.setChildren(new ArrayList<>());
				}
				parent.getChildren().add(org);
			} else {
				rootList.add(org);
			}
		}
		
		return rootList;
	}

	@Override
	public List<Org> listUnitByOrgIds(Collection<Integer> orgIds) {
		// Keeps only the units among the ancestors cut at units and the orgs themselves.
		List<Org> orgs = listParentByIds(orgIds, true);
		if (!CollectionUtils.isEmpty(orgs)) {
			for (int i = orgs.size() - 1; i > -1; i--) {
				Org org = orgs.get(i);
				if (1 != org.getOrgType()) {
					orgs.remove(i);
				}
			}

		}
		return orgs;
	}
	
	@Override
	public List<Org> listParentOrgList(String guid, boolean stopOnUnit) {
		OrgEntity org = orgDmn.loadByGuid(guid);
		List<Tree<Org, String>> parentList = treeByGuid(guid).getAncestors();
		Set<Org> parentOrgs = new LinkedHashSet<>();
		for (Tree<Org, String> parent : parentList) {
			parentOrgs.addAll(parent.filterToDatas(null));
		}
		// Each collected ancestor is inserted at index 0, so the org stays last and the ancestors
		// appear in reverse of the set's order. With stopOnUnit, the walk ends right after
		// inserting the first unit.
		List<Org> orgList = new LinkedList<>(Arrays.asList(org));
		if (CollectionUtil.isNotEmpty(parentOrgs)) {
			if (stopOnUnit) {
				for (Org o : parentOrgs) {
					orgList.add(0, o);
					if (o.getOrgType() == 1) {
						return orgList;
					}
				}
				return orgList;
			}
			for (Org o : parentOrgs) {
				orgList.add(0, o);
			}
		}
		return orgList;
	}
	
	Tree<Org, String> treeByGuid(String guid) {
		// A blank guid gives null rather than a tree.
		if (StringUtil.isBlank(guid)) {
			return null;
		}
		return orgDmn.treeAll().get(guid);
	}
	
	@Override
	public Tree<Org, String> treeByRealmGuid(String realmGuid) {
		Tree<Org, String> allOrgsTree = orgDmn.treeAll();
		Tree<Org, String> orgsTreeOfRealm = null;
		if (!StringUtil.isBlank(realmGuid)) {
			List<String> unitGuids = realmOrgDmn.getOrgGuidsByRealmGuid(realmGuid);
			orgsTreeOfRealm = allOrgsTree.filter(unitGuids);
		}
		return orgsTreeOfRealm;
	}
	

	/**
	 * Null or empty state arguments default to {1}, so only normal orgs are matched.
	 */
	Integer[] getOrgStates(Integer... orgStates) {
		if (ArrayUtils.isEmpty(orgStates)) {
			orgStates = new Integer[]{1};
		}
		return orgStates;
	}

	private Collection<Integer> getTypes(Collection<Integer> orgTypes) {
		// Null becomes types 1, 2 and 3; a non-null collection, even an empty one, is returned
		// unchanged.
		return orgTypes == null ? Arrays.asList(1, 2, 3) : orgTypes;
	}

	private Comparator<Org> getSortor() {
		return new Comparator<Org>() {
			@Override
			public int compare(Org o1, Org o2) {
				// Ascending by sortNo with null treated as 0. For example, sortNo 3 against null
				// gives 3 - 0 = 3, so the null one sorts first.
				int numO1 = o1.getSortNo() == null ? 0 : o1.getSortNo();
				int numO2 = o2.getSortNo() == null ? 0 : o2.getSortNo();
				return numO1 - numO2;
			}
		};
	}

}
