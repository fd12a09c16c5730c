package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgRole;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.api.SyncUserSvc;
import com.melnelor.dasc.account.api.UserAgentSvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.RealmEntity;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dasc.account.impl.jpa.UserWithSecretKey;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoRepo;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.PwdUtil;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.BaseUserWithAgentAndNotification;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgChangedEvent;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.account.UserDetailDTO;
import com.melnelor.dcc.security.api.account.UserLeftEvent;
import com.melnelor.dcc.security.api.account.UserSecretKey;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.api.authorization.RoleMember;
import com.melnelor.dcc.security.auth.api.CurrentAction;
import com.melnelor.sms.SmsGateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 账户服务：域、机构、岗位、用户、密码、密钥
 */
@Service
public class AccountSvcImpl implements AccountSvc {

	/**
	 * 用户状态的名称，下标为状态
	 */
	private static final String[] STATE_NAMES = {"注册待审核", "正常", "挂起", "离职", "退休", "调离", "已失效"};

	/**
	 * 用户自身的资料：密码、状态、域、锁定等由各自的接口维护
	 */
	private static final String[] OWN_FIELDS = {"loginName", "userName", "userType", "reservedStr1", "mobilephone", "email",
			"jobNumber", "onStaff", "expirationDate", "sortNo"};

	/**
	 * ExtendedInfo的类型：密码历史、密钥
	 */
	private static final String PWD_HISTORY = "pwdHistory";
	private static final String SECRET_KEY = "secretKey";

	/**
	 * Kept long so period * DAY_MILLIS cannot overflow int: 90 days already exceed
	 * Integer.MAX_VALUE milliseconds.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 密码将在这些天内过期时提示用户
	 */
	private static final int EXPIRE_NOTICE_DAYS = 7;

	@Autowired
	OrgDmn orgDmn;
	@Autowired
	OrgSvc orgSvc;
	@Autowired
	UserDmn userDmn;
	@Autowired
	OrgUserDmn orgUserDmn;
	@Autowired
	RealmDmn realmDmn;
	@Autowired
	RealmOrgDmn realmOrgDmn;
	@Autowired
	OrgRoleDmn orgRoleDmn;
	@Autowired
	RoleDmn roleDmn;
	@Autowired
	RoleMemberDmn roleMemberDmn;
	@Autowired
	UserAgentSvc userAgentSvc;
	@Autowired
	SyncUserSvc syncUserSvc;
	@Autowired
	RealtimeStrategySvc realtimeStrategySvc;
	@Autowired
	FieldValidateDefinitionDmn fieldValidateDefinitionDmn;
	@Autowired
	PwdUtil pwdUtil;
	@Autowired
	UserRepo userRepo;
	@Autowired
	ExtendedInfoRepo extendedInfoRepo;
	@Autowired
	GenericDao genericDao;
	@Autowired
	ApplicationEventPublisher applicationEventPublisher;
	@Autowired
	SmsGateway smsGateway;

	@Override
	@Transactional
	public RealmDTO saveRealm(CurrentAction action, RealmDTO realm) {
		if (realm == null || StringUtils.isBlank(realm.getName())) {
			throw new BusinessException("域名称不能为空");
		}
		if (realmDmn.countByNameAndGuidNot(realm.getName(), realm.getGuid()) > 0) {
			throw new BusinessException("域名称[{0}]已存在", realm.getName());
		}
		if (StringUtils.isBlank(realm.getGuid())) {
			// id is cleared so the save inserts a new row.
			realm.setId(null);
			RealmDTO saved = BeanHelper.copyProperties(realmDmn.save(realm), RealmDTO.class);
			action.setResult("新增域[" + saved.getName() + "]:标识[" + saved.getGuid() + "]");
			return saved;
		}
		RealmEntity entity = realmDmn.loadByGuid(realm.getGuid());
		// Old values are captured before the setters overwrite them.
		String oldText = "[" + entity.getName() + "]:标识[" + entity.getGuid() + "],备注[" + entity.getRemark() + "],排序号[" + entity.getSortNo() + "]";
		entity.setName(realm.getName());
		entity.setRemark(realm.getRemark());
		// sortNo is kept when not given, but remark is always replaced, so a null remark clears
		// it.
		if (realm.getSortNo() != null) {
			entity.setSortNo(realm.getSortNo());
		}
		RealmDTO saved = BeanHelper.copyProperties(realmDmn.save(entity), RealmDTO.class);
		action.setResult("修改域" + oldText + "为名称[" + saved.getName() + "],备注[" + saved.getRemark() + "],排序号[" + saved.getSortNo() + "]");
		return saved;
	}

	@Override
	@Transactional
	public void deleteRealmByGuid(CurrentAction action, List<String> realmGuids) {
		List<String> names = new ArrayList<>();
		for (String guid : realmGuids) {
			RealmEntity realm = realmDmn.loadByGuid(guid);
			// A realm is deleted only when it holds no units, users or roles; the first failing
			// realm stops the loop before any result is recorded.
			if (!realmOrgDmn.getOrgGuidsByRealmGuid(guid).isEmpty()) {
				throw new BusinessException("域[{0}]下还有单位，不能删除", realm.getName());
			}
			if (!userRepo.findByRealmGuid(guid).isEmpty()) {
				throw new BusinessException("域[{0}]下还有用户，不能删除", realm.getName());
			}
			if (roleDmn.countByRealmGuid(guid) > 0) {
				throw new BusinessException("域[{0}]下还有角色，不能删除", realm.getName());
			}
			realmDmn.delete(realm);
			names.add("[" + realm.getName() + "]:标识[" + guid + "]");
		}
		action.setResult("删除域" + String.join(",", names));
	}

	@Override
	public List<OrgDTO> listOrgsByRealm(String realmGuid, int queryLevel) {
		return BeanHelper.copyProperties(orgSvc.listOrgsOfRealm(realmGuid, null, queryLevel, 0, false), OrgDTO.class);
	}

	@Override
	public List<OrgDTO> listUnitOfRealmByGuid(String realmGuid) {
		return listOrgsByRealm(realmGuid, QUERY_LEVEL_SELF);
	}

	@Override
	@Transactional
	public void changeOrgSortUp(String orgGuid, CurrentAction action) {
		moveOrg(orgGuid, -1, action);
	}

	@Override
	@Transactional
	public void changeOrgSortDown(String orgGuid, CurrentAction action) {
		moveOrg(orgGuid, 1, action);
	}

	/**
	 * 同级未撤销机构（parentGuid相同）按(sortNo, shortName)重排为1..n后与前一个（step=-1）或后一个（step=1）交换排序号
	 */
	private void moveOrg(String orgGuid, int step, CurrentAction action) {
		OrgEntity org = orgDmn.loadByGuid(orgGuid);
		String parentGuid = StringUtils.defaultString(org.getParentGuid());
		List<OrgEntity> siblings = new ArrayList<>();
		int index = -1;
		// All orgs are read in (sortNo, shortName) order; that order fixes each sibling's position
		// and so the 1..n numbering.
		for (Object o : orgDmn.findAll(PageUtil.getSort("sortNo", "shortName"))) {
			OrgEntity sibling = (OrgEntity) o;
			// Orgs in state 3 are skipped and keep their sortNo. A null parentGuid is compared as
			// empty, so all root orgs count as siblings of one another.
			if (sibling.getState() != 3 && parentGuid.equals(StringUtils.defaultString(sibling.getParentGuid()))) {
				if (orgGuid.equals(sibling.getGuid())) {
					index = siblings.size();
				}
				siblings.add(sibling);
			}
		}
		int other = index + step;
		String name = "[" + org.getShortName() + "]:标识[" + orgGuid + "]";
		// Moving the first sibling up or the last one down changes nothing and only records that
		// in the result.
		if (other < 0 || other >= siblings.size()) {
			action.setResult(name + (step < 0 ? "已在首位，排序未变" : "已在末位，排序未变"));
			return;
		}
		Integer oldSortNo = org.getSortNo();
		for (int i = 0; i < siblings.size(); i++) {
			// Example: siblings a, b, c hold sortNo 5, 5, 9 and c moves up (index 2, other 1);
			// they become a=1, b=3, c=2. Every sibling is renumbered and saved, so gaps and
			// duplicate sortNo values disappear.
			siblings.get(i).setSortNo(i == index ? other + 1 : i == other ? index + 1 : i + 1);
			orgDmn.save(siblings.get(i));
		}
		applicationEventPublisher.publishEvent(new OrgChangedEvent(org));
		action.setResult(name + (step < 0 ? "上移" : "下移") + "，排序号由[" + oldSortNo + "]改为[" + org.getSortNo() + "]");
	}

	@Override
	public UserDTO getChargeLeader(String orgGuid) {
		Org org = orgDmn.loadByGuid(orgGuid);
		// A blank charge-leader guid yields null.
		return StringUtils.isBlank(org.getChargeLeaderGuid()) ? null : withoutPwd(userDmn.getByGuid(org.getChargeLeaderGuid()));
	}

	@Override
	public List<Org> listChargeOrgs(String userGuid) {
		return orgDmn.findByChargeLeaderGuid(userGuid);
	}

	/**
	 * 扩展机构树（AccountController的/orgs/getExtOrgTree、/orgswithusers）
	 * @param realmGuid 域guid，为null时为全部机构
	 * @param orgIds 机构id集合，为null时不过滤，否则只含这些机构及其下级机构
	 * @param resultMode 1机构+用户，2机构+岗位角色，3机构+用户+岗位角色
	 */
	@Override
	public List<TreeNodeDTO> listExtOrgTree(String realmGuid, Collection orgIds, int resultMode) {
		Tree<Org, String> tree = StringUtils.isBlank(realmGuid) ? orgDmn.treeAll() : orgSvc.treeByRealmGuid(realmGuid);
		List<TreeNodeDTO> nodes = new ArrayList<>();
		if (orgIds != null) {
			List<Org> selected = orgDmn.findByIds(orgIds);
			tree = tree.filter(BeanHelper.copyPropertyToList(selected, String.class, "guid"));
		}
		List<Org> orgs = tree.toDatas();
		List<String> orgGuids = new ArrayList<>();
		for (Org org : orgs) {
			nodes.add(orgNode(org));
			orgGuids.add(org.getGuid());
		}
		// resultMode 1 or 3 adds users and 2 or 3 adds roles; any other value gives orgs only, and
		// no orgs gives an empty list.
		if (!orgGuids.isEmpty() && (resultMode == 1 || resultMode == 3)) {
			// With neither realm nor id filter, null is passed, which userNodes takes as all orgs,
			// instead of a list of every guid.
			nodes.addAll(userNodes(StringUtils.isBlank(realmGuid) && orgIds == null ? null : orgGuids));
		}
		if (!orgGuids.isEmpty() && (resultMode == 2 || resultMode == 3)) {
			for (Object row : orgRoleDmn.getOrgRoleExts(orgGuids)) {
				Object[] r = (Object[]) row;
				// Role rows, as used: role guid, name, org id, sortNo. The id
				// "2_<orgId>_<roleGuid>" gives a role offered by two orgs a node under each.
				nodes.add(treeNode("2_" + r[2] + "_" + r[0], "0_" + r[2], (String) r[0], (String) r[1], "", "role", (Integer) r[3]));
			}
		}
		return nodes;
	}

	/**
	 * 机构的直接下级（orgId为0时为根机构）及机构下的正常用户
	 */
	@Override
	public List<TreeNodeDTO> listLazyTreeByOrgId(int orgId) {
		List<TreeNodeDTO> nodes = new ArrayList<>();
		List<Org> children = orgId == 0 ? orgDmn.getRootOrgs() : orgDmn.getDirectChildren(orgId);
		for (Org child : children) {
			// Only children in state 1 are listed; orgId 0 lists the roots and no users.
			if (Integer.valueOf(1).equals(child.getState())) {
				nodes.add(orgNode(child));
			}
		}
		if (orgId != 0) {
			nodes.addAll(userNodes(Collections.singletonList(orgDmn.loadById(orgId).getGuid())));
		}
		return nodes;
	}

	private TreeNodeDTO orgNode(Org org) {
		Integer parentId = org.getParentId();
		// Node ids: "0_" org, "1_" user, "2_" role; a root org (parentId null or 0) hangs under
		// "1", which no other id equals since those all contain an underscore.
		return treeNode("0_" + org.getId(), parentId == null || parentId == 0 ? "1" : "0_" + parentId, org.getGuid(), org.getShortName(), "", "org", org.getSortNo());
	}

	/**
	 * 机构下的正常用户节点，orgGuids为null时为所有机构
	 */
	private List<TreeNodeDTO> userNodes(List<String> orgGuids) {
		List<TreeNodeDTO> nodes = new ArrayList<>();
		for (Object row : orgUserDmn.listOrgNormalUserExts(orgGuids)) {
			Object[] r = (Object[]) row;
			// User rows, as used: user guid, name, login name, org id, sortNo. The id
			// "1_<orgId>_<userGuid>" keeps a user with posts in two orgs unique.
			nodes.add(treeNode("1_" + r[3] + "_" + r[0], "0_" + r[3], (String) r[0], (String) r[1], (String) r[2], "user", (Integer) r[4]));
		}
		return nodes;
	}

	private TreeNodeDTO treeNode(String id, String parentId, String guid, String name, String loginName, String dataType, Integer sortNo) {
		TreeNodeDTO node = new TreeNodeDTO();
		node.setId(id);
		node.setParentId(parentId);
		node.setGuid(guid);
		node.setName(name);
		node.setLoginName(loginName);
		node.setDataType(dataType);
		// A null sortNo becomes -1.
		node.setSortNo(sortNo == null ? -1 : sortNo);
		return node;
	}

	/**
	 * 提供了这些岗位角色（OrgRole）的机构
	 */
	@Override
	public List<Org> listOrgByRoles(Collection<String> roleGuids, List<Integer> orgTypes) {
		if (roleGuids == null || roleGuids.isEmpty()) {
			return new ArrayList<>();
		}
		// Null orgTypes defaults to 1, 2, 3; an empty list is passed on as is.
		return orgRoleDmn.getOrgByRoleGuidAndOrgTypes(roleGuids, orgTypes == null ? Arrays.asList(1, 2, 3) : orgTypes);
	}

	@Override
	public List<Org> listOrgByRolesAndUserId(List<String> roleGuids, Integer userId, List<Integer> orgTypes) {
		return listOrgByRolesAndUserGuid(roleGuids, userDmn.loadById(userId).getGuid(), orgTypes);
	}

	/**
	 * 用户在其中担任这些岗位角色之一（岗位的RoleMember）的机构，orgTypes为空时不限类型
	 */
	@Override
	public List<Org> listOrgByRolesAndUserGuid(List<String> roleGuids, String userGuid, List<Integer> orgTypes) {
		Map<String, String> orgGuidOfOrgUser = new HashMap<>();
		for (OrgUser orgUser : orgUserDmn.listByUserGuid(userGuid)) {
			// Maps each post guid to its org; station roles are held by the post guid, not the
			// user guid.
			orgGuidOfOrgUser.put(orgUser.getGuid(), orgUser.getOrgGuid());
		}
		if (roleGuids == null || roleGuids.isEmpty() || orgGuidOfOrgUser.isEmpty()) {
			return new ArrayList<>();
		}
		Set<String> orgGuids = new HashSet<>();
		for (RoleMember member : roleMemberDmn.getByMemberGuidIn(orgGuidOfOrgUser.keySet())) {
			if (roleGuids.contains(member.getRoleGuid())) {
				orgGuids.add(orgGuidOfOrgUser.get(member.getMemberGuid()));
			}
		}
		// The final pass applies the orgTypes filter and the sortNo order of listOrgsByUser.
		return listOrgsByUser(userGuid, orgTypes).stream().filter(org -> orgGuids.contains(org.getGuid())).collect(Collectors.toList());
	}

	/**
	 * @param roleNames 角色名称，多个以英文逗号分隔
	 */
	@Override
	@Deprecated
	public List<Org> listOrgList(Integer userId, String roleNames) {
		// Role names are split on commas and trimmed.
		List<String> names = Arrays.stream(StringUtil.split(roleNames, ",")).map(String::trim).collect(Collectors.toList());
		return listOrgByRolesAndUserId(BeanHelper.copyPropertyToList(roleDmn.listByNames(names), String.class, "guid"), userId, null);
	}

	/**
	 * 用户所在机构的直属单位中位于unitId机构之下（含其本身）的单位；realmGuid不为空时只含该域的单位
	 */
	@Override
	public List<Org> listUserUnitInUnit(Integer userId, Integer unitId, String realmGuid) {
		Tree<Org, String> subTree = orgDmn.treeAll().get(orgDmn.loadById(unitId).getGuid());
		Tree<Org, String> realmTree = StringUtils.isBlank(realmGuid) ? subTree : orgSvc.treeByRealmGuid(realmGuid);
		// Without a realm, realmTree is subTree itself, so the second test adds nothing.
		return listUserUnits(userId).stream().filter(unit -> subTree.get(unit.getGuid()) != null && realmTree.get(unit.getGuid()) != null)
				.sorted(getSortor()).collect(Collectors.toList());
	}

	@Override
	@Transactional
	public void hangOrg(CurrentAction action, List<String> orgGuids) {
		changeOrgs(action, "挂起机构", orgGuids, orgSvc::hangOrg);
	}

	@Override
	@Transactional
	public void recoverOrg(List<String> orgGuids, CurrentAction action) {
		changeOrgs(action, "恢复机构", orgGuids, orgDmn::orgRecover);
	}

	private void changeOrgs(CurrentAction action, String operation, List<String> orgGuids, Function<String, Org> change) {
		List<String> names = new ArrayList<>();
		for (String guid : orgGuids) {
			names.add("[" + change.apply(guid).getShortName() + "]:标识[" + guid + "]");
		}
		action.setResult(operation + String.join(",", names));
	}

	@Override
	@Transactional
	public void deleteOrg(List<String> orgGuids, CurrentAction action) {
		List<String> results = new ArrayList<>();
		for (String guid : orgGuids) {
			orgSvc.deleteOrg(guid, action);
			// orgSvc.deleteOrg writes its own result into action, so it is read right after each
			// call, before the next call overwrites it.
			results.add(action.getResult());
		}
		action.setResult("撤销机构" + String.join(";", results));
	}

	@Override
	public List<OrgDTO> getAllOrgs(Collection<Integer> states) {
		if (states == null || states.isEmpty()) {
			return BeanHelper.copyProperties(orgDmn.findAll(PageUtil.getSort("sortNo", "shortName")), OrgDTO.class);
		}
		return orgDmn.getAllOrgByState(states);
	}

	@Override
	@Transactional
	public boolean updateOrg(OrgDTO orgDTO, String... keys) {
		// A fresh CurrentAction absorbs the operation record, so none reaches the caller.
		return orgDmn.modify(orgDTO, new CurrentAction(), keys);
	}

	@Override
	@Transactional
	public boolean deleteOrgByGuid(String orgGuid) {
		return orgSvc.deleteOrg(orgGuid, new CurrentAction());
	}

	@Override
	@Transactional
	public void hangOrgById(int orgId) {
		orgSvc.hangOrg(orgDmn.loadById(orgId).getGuid());
	}

	/**
	 * @param states 机构状态（AccountController传入的是状态），为空时不限状态
	 */
	@Override
	public OrgDTO getMainBureau(Collection<Integer> states) {
		Org bureau = states == null || states.isEmpty() ? orgDmn.getMainBureau() : orgDmn.getMainBureaues(states);
		return BeanHelper.copyProperties(bureau, OrgDTO.class);
	}

	@Override
	public List<Org> listOrgsByUserGuid(String userGuid) {
		List<String> orgGuids = BeanHelper.copyPropertyToList(orgUserDmn.listByUserGuid(userGuid), String.class, "orgGuid");
		List<Org> orgs = orgDmn.findByGuids(orgGuids);
		orgs.sort(getSortor());
		return orgs;
	}

	/**
	 * 按排序号，没有排序号的在前
	 */
	private Comparator<Org> getSortor() {
		return Comparator.comparing(Org::getSortNo, Comparator.nullsFirst(Comparator.naturalOrder()));
	}

	/**
	 * 可加入机构的用户：机构所在域中未在该机构任职的正常用户（控制器的参数次序）
	 */
	@Override
	public Page<UserDTO> pageUsersCanAddToOrg(Integer pageIndex, Integer pageSize, Set<String> sortProperties, String direction, String orgGuid, String searchContent) {
		String realmGuid = orgSvc.getRealmGuidByOrgGuid(orgGuid);
		if (StringUtil.isBlank(realmGuid)) {
			throw new BusinessException("机构[{0}]不属于任何域", orgGuid);
		}
		// Excluded: users already holding a post in this org, and users of the realm not in state
		// 1.
		Set<String> excludeGuids = new HashSet<>(orgUserDmn.listUserGuidsByOrgGuid(orgGuid));
		for (UserEntity user : userRepo.findByRealmGuid(realmGuid)) {
			if (!Integer.valueOf(1).equals(user.getState())) {
				excludeGuids.add(user.getGuid());
			}
		}
		// Only the first sort property, in the set's iteration order, is used.
		String sortProperty = sortProperties == null || sortProperties.isEmpty() ? null : sortProperties.iterator().next();
		Page<User> page = userDmn.pageUsersOfRealms(pageIndex, pageSize, sortProperty, direction, realmGuid, searchContent, excludeGuids);
		return page.map(this::withoutPwd);
	}

	/**
	 * 域中未撤销的机构：{"orgs":[...]}
	 */
	@Override
	public String orgUserModifyPrepare(String realmGuid) {
		return JSON.toJSONString(JSONObject.of("orgs", BeanHelper.copyProperties(orgSvc.listOrgsOfRealm(realmGuid, null, 0, 0, true, 1, 2), OrgDTO.class)),
				"yyyy-MM-dd HH:mm:ss");
	}

	@Override
	@Transactional
	public void deleteOrgUsers(Collection<String> orgUserGuids, CurrentAction action) {
		List<OrgUser> orgUsers = new ArrayList<>();
		StringBuilder sb = new StringBuilder("删除岗位");
		for (String guid : orgUserGuids) {
			OrgUser orgUser = orgUserDmn.loadByGuid(guid);
			orgUsers.add(orgUser);
			// Descriptions are built before deletion, while the org, user and post can still be
			// loaded.
			sb.append("[机构[").append(orgDmn.loadByGuid(orgUser.getOrgGuid()).getShortName()).append("]的用户[")
					.append(userDmn.loadByGuid(orgUser.getUserGuid()).getUserName()).append("]:标识[").append(guid).append("]];");
		}
		deleteOrgUsersWithRoles(orgUsers);
		action.setResult(sb.toString());
	}

	/**
	 * 删除岗位及其岗位角色
	 */
	private void deleteOrgUsersWithRoles(Collection<? extends OrgUser> orgUsers) {
		for (OrgUser orgUser : orgUsers) {
			// Role memberships are keyed by the post guid and removed before the post itself.
			roleMemberDmn.deleteByMembereGuid(orgUser.getGuid());
			orgUserDmn.deleteByGuid(orgUser.getGuid());
		}
	}

	@Override
	public OrgUser addUserToOrg(String orgGuid, String userGuid) {
		return addUserToOrg(orgGuid, userGuid, false);
	}

	/**
	 * 机构须为正常状态，用户须存在；同一用户在同一机构中只能有一个岗位
	 */
	@Override
	@Transactional
	public OrgUser addUserToOrg(OrgUser orgUser) {
		Org org = orgDmn.loadByGuid(orgUser.getOrgGuid());
		if (!Integer.valueOf(1).equals(org.getState())) {
			throw new BusinessException("机构[{0}]不是正常状态，不能添加用户", org.getShortName());
		}
		// Loaded only so that a missing user fails here.
		userDmn.loadByGuid(orgUser.getUserGuid());
		return orgUserDmn.add(orgUser);
	}

	@Override
	public OrgUser addUserToOrg(String orgGuid, String userGuid, boolean isManger) {
		return addUserToOrg(orgGuid, userGuid, isManger, null);
	}

	/**
	 * @param manager 为null时不是管理者
	 * @param sortNo 岗位的排序号，为null时排在最后
	 */
	private OrgUser addUserToOrg(String orgGuid, String userGuid, Boolean manager, Integer sortNo) {
		OrgUserEntity orgUser = new OrgUserEntity();
		orgUser.setOrgGuid(orgGuid);
		orgUser.setUserGuid(userGuid);
		orgUser.setManager(manager);
		orgUser.setSortNo(sortNo);
		// The cast selects the OrgUser overload, which checks the org state and the user before
		// adding.
		return addUserToOrg((OrgUser) orgUser);
	}

	@Override
	public OrgUser addUserToOrg(OrgUserEntity orgUser) {
		// The cast is required: without it this call resolves to this same overload and recurses
		// until the stack overflows.
		return addUserToOrg((OrgUser) orgUser);
	}

	/**
	 * 第三个参数是岗位的排序号（/orgUsers/addUsersToOrgAndSortNo），为null时排在最后
	 */
	@Override
	@Transactional
	public void addUsersToOrg(String orgGuid, List<String> userGuids, Integer sortNo) {
		for (String userGuid : userGuids) {
			addUserToOrg(orgGuid, userGuid, null, sortNo);
		}
	}

	@Override
	@Transactional
	public void addUsersToOrg(String orgGuid, List<String> userGuids) {
		addUsersToOrg(orgGuid, userGuids, (Integer) null);
	}

	@Override
	@Transactional
	public void addUsersToOrg(String orgGuid, List<String> userGuids, CurrentAction action) {
		addUsersToOrg(orgGuid, userGuids);
		StringBuilder sb = new StringBuilder("为机构[").append(orgDmn.loadByGuid(orgGuid).getShortName()).append("]添加用户");
		for (User user : userDmn.getUserByGuids(userGuids)) {
			sb.append("[").append(user.getUserName()).append("]:登录名[").append(user.getLoginName()).append("];");
		}
		action.setResult(sb.toString());
	}

	@Override
	@Transactional
	public void deleteUsersFromOrg(String orgGuid, List<String> userGuids) {
		for (String userGuid : userGuids) {
			deleteOrgUsersWithRoles(orgUserDmn.getOrgUsers(orgGuid, userGuid));
		}
	}

	@Override
	@Transactional
	public void deleteUsersOfOrg(String orgGuid, List<String> userGuids) {
		deleteUsersFromOrg(orgGuid, userGuids);
	}

	/**
	 * 用户离开所有机构（控制器传入用户guid），连同岗位角色
	 */
	@Override
	@Transactional
	public void deleteUserFromOrgs(String userGuid) {
		deleteOrgUsersWithRoles(orgUserDmn.listByUserGuid(userGuid));
	}

	/**
	 * 机构及其下级机构（level为查询深度：1 仅本机构，2 含直接下级，0 所有级别）中状态在userStates中的用户，按岗位排序号
	 */
	@Override
	public List<User> listUserByOrgAndUserState(String orgGuid, int level, List<Integer> userStates) {
		List<String> orgGuids = new ArrayList<>(Collections.singletonList(orgDmn.loadByGuid(orgGuid).getGuid()));
		if (level != 1) {
			// Example: level 3 adds children and grandchildren (listChildren depth 2); level 0
			// passes depth 0 for all levels.
			orgGuids.addAll(BeanHelper.copyPropertyToList(orgSvc.listChildren(orgGuid, level == 0 ? 0 : level - 1, 0, false), String.class, "guid"));
		}
		return orgUserDmn.listUsersByOrgGuidAndUserStateWithSort(orgGuids, userStates);
	}

	@Override
	public List<Org> listOrgsByUserId(Integer userId) {
		return listOrgsByUserGuid(userDmn.loadById(userId).getGuid());
	}

	/**
	 * 用户所在的机构，各自连同上级机构直到单位，组成树（OrgDTO.children）
	 */
	@Override
	public List<OrgDTO> listOrgsByUserGuidContainOrgRelationship(String userGuid) {
		userDmn.loadByGuid(userGuid);
		return orgSvc.listOrgChainByIds(BeanHelper.copyPropertyToList(listOrgsByUserGuid(userGuid), Integer.class, "id"));
	}

	private OrgUser loadOrgUser(String orgGuid, String userGuid) {
		OrgUser orgUser = orgUserDmn.getOrgUser(orgGuid, userGuid);
		if (orgUser == null) {
			throw new BusinessException("用户[{0}]在机构[{1}]中没有岗位", userGuid, orgGuid);
		}
		return orgUser;
	}

	@Override
	public List<Role> listStationRolesByOrgUser(String orgGuid, String userGuid) {
		return roleMemberDmn.getRoleOfMember(new ArrayList<>(Collections.singletonList(loadOrgUser(orgGuid, userGuid).getGuid())), Arrays.asList(1, 2, 3, 4));
	}

	/**
	 * 只能添加机构提供的岗位角色
	 */
	@Override
	@Transactional
	public void addStationRole(String orgGuid, String userGuid, List<String> roleGuids) {
		OrgUser orgUser = loadOrgUser(orgGuid, userGuid);
		for (String roleGuid : roleGuids) {
			if (orgRoleDmn.get(orgGuid, roleGuid) == null) {
				throw new BusinessException("角色[{0}]不是机构[{1}]的岗位角色", roleGuid, orgGuid);
			}
			roleMemberDmn.add(roleGuid, orgUser.getGuid(), 1);
		}
	}

	@Override
	@Transactional
	public void addUserToStationRole(String orgGuid, String userGuid, String stationRoleGuid) {
		addStationRole(orgGuid, userGuid, Collections.singletonList(stationRoleGuid));
	}

	@Override
	@Transactional
	public void deleteStationRoles(String orgGuid, String userGuid, List<String> stationRoleGuids) {
		deleteStationRoles(loadOrgUser(orgGuid, userGuid).getGuid(), stationRoleGuids);
	}

	@Override
	@Transactional
	public void deleteStationRoles(String orgUserGuid, List<String> stationRoleGuids) {
		roleMemberDmn.deleteRolesFromMember(stationRoleGuids, orgUserDmn.loadByGuid(orgUserGuid).getGuid());
	}

	/**
	 * 机构的岗位角色中该用户的岗位尚未拥有、属于realmGuid域或公共、名称或备注含每个搜索词的（控制器的参数次序）
	 */
	@Override
	public Page<Role> prepareStationRole(Pageable pageable, String realmGuid, String orgGuid, String userGuid, String searchContent) {
		String orgUserGuid = loadOrgUser(orgGuid, userGuid).getGuid();
		Set<String> held = new HashSet<>(BeanHelper.copyPropertyToList(roleMemberDmn.getByMemberGuid(orgUserGuid), String.class, "roleGuid"));
		String[] tokens = StringUtils.split(StringUtils.trimToEmpty(searchContent).toLowerCase());
		List<Role> roles = new ArrayList<>();
		for (Role role : orgRoleDmn.getRolesByOrg(orgGuid)) {
			String text = (role.getRoleName() + " " + StringUtils.defaultString(role.getRemark())).toLowerCase();
			// A role without a realm counts as public and passes any realm filter; a blank search
			// gives no tokens and matches every role.
			if (!held.contains(role.getGuid()) && (StringUtil.isBlank(realmGuid) || role.getRealmGuid() == null || realmGuid.equals(role.getRealmGuid()))
					&& Arrays.stream(tokens).allMatch(text::contains)) {
				roles.add(role);
			}
		}
		// Filtering and paging happen in memory; the total is the number of filtered roles.
		return page(roles, pageable);
	}

	/**
	 * 列表中pageable所指的一页
	 */
	private <T> Page<T> page(List<T> items, Pageable pageable) {
		return new PageImpl<>(BeanUtil.getSubList(items, pageable.getPageNumber(), pageable.getPageSize()), pageable, items.size());
	}

	@Override
	public List<Role> listRolesByOrg(String orgGuid) {
		return orgRoleDmn.getRolesByOrg(orgGuid);
	}

	@Override
	public List<Role> listRoleOfOrg(Collection<String> orgGuids) {
		Map<String, Role> roles = new LinkedHashMap<>();
		for (String orgGuid : orgGuids) {
			for (Role role : orgRoleDmn.getRolesByOrg(orgGuid)) {
				// Deduplicated by guid; the first occurrence keeps its position.
				roles.putIfAbsent(role.getGuid(), role);
			}
		}
		return new ArrayList<>(roles.values());
	}

	@Override
	public List<Role> listRoleOfOrgByOrgId(Collection<Integer> orgIds) {
		List<Org> orgs = orgDmn.findByIds(orgIds);
		return listRoleOfOrg(BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
	}

	/**
	 * 控制器的参数次序：页码、页面大小、搜索内容、机构guid
	 */
	@Override
	public Page<Role> prepareRolesCanAddToOrg(Integer pageIndex, Integer pageSize, String searchContent, String orgGuid) {
		return orgRoleDmn.getRolesCanAddToOrg(orgDmn.loadByGuid(orgGuid).getGuid(), searchContent, PageUtil.getPageRequest(pageIndex, pageSize));
	}

	/**
	 * 只能设置岗位角色（roleType为2），新设置的排在机构已有岗位角色之后
	 */
	@Override
	@Transactional
	public List<OrgRole> addStationRolesToOrg(String orgGuid, List<String> roleGuids) {
		int sortNo = 0;
		for (OrgRoleEntity orgRole : orgRoleDmn.getByOrgGuid(orgDmn.loadByGuid(orgGuid).getGuid())) {
			// New rows continue after the largest existing sortNo. Example: max 4 and two new
			// roles give 5 and 6. A row returned by add with a sortNo keeps it.
			sortNo = Math.max(sortNo, orgRole.getSortNo() == null ? 0 : orgRole.getSortNo());
		}
		List<OrgRole> orgRoles = new ArrayList<>();
		for (String roleGuid : roleGuids) {
			Role role = roleDmn.loadByGuid(roleGuid);
			if (!Integer.valueOf(2).equals(role.getRoleType())) {
				throw new BusinessException("角色[{0}]不是岗位角色，不能设置到机构", role.getRoleName());
			}
			OrgRole orgRole = orgRoleDmn.add(orgGuid, roleGuid);
			if (orgRole.getSortNo() == null) {
				orgRole.setSortNo(++sortNo);
				orgRoleDmn.save((OrgRoleEntity) orgRole);
			}
			orgRoles.add(orgRole);
		}
		return orgRoles;
	}

	/**
	 * 同时从机构的各岗位中删除这些角色
	 */
	@Override
	@Transactional
	public void deleteStationRolesFromOrg(String orgGuid, List<String> roleGuids) {
		orgRoleDmn.deleteByOrgGuidAndRoleGuidIn(orgGuid, roleGuids);
		// Posts in the org lose these roles too, so no user keeps a station role the org no longer
		// offers.
		for (OrgUser orgUser : orgUserDmn.listByOrgGuid(orgGuid)) {
			roleMemberDmn.deleteRolesFromMember(roleGuids, orgUser.getGuid());
		}
	}

	/**
	 * 控制器传入（机构guid，角色guid）
	 */
	@Override
	public void chanegOrgRoleSortNoUp(String orgGuid, String roleGuid) {
		orgRoleDmn.moveUp(orgRoleDmn.load(orgGuid, roleGuid).getGuid());
	}

	@Override
	public void chanegOrgRoleSortNoDown(String orgGuid, String roleGuid) {
		orgRoleDmn.moveDown(orgRoleDmn.load(orgGuid, roleGuid).getGuid());
	}

	/**
	 * 职位：用户直接拥有或其岗位拥有的职位角色（roleType为4）
	 */
	@Override
	public List<RoleDTO> getPostOfUserByGuid(String userGuid) {
		List<String> memberGuids = new ArrayList<>(Collections.singletonList(userDmn.loadByGuid(userGuid).getGuid()));
		// Member guids are the user's own guid plus each post guid, so post roles held directly or
		// through a post both count.
		memberGuids.addAll(BeanHelper.copyPropertyToList(orgUserDmn.listByUserGuid(userGuid), String.class, "guid"));
		return BeanHelper.copyProperties(roleMemberDmn.getRoleOfMember(memberGuids, Collections.singletonList(4)), RoleDTO.class);
	}

	@Override
	public List<RoleDTO> getPostOfUserByLoginName(String loginName) {
		return getPostOfUserByGuid(userDmn.loadUserByLoginName(loginName).getGuid());
	}

	@Override
	public void validateUserIdentity(User user) {
		String loginName = user.getLoginName();
		if (StringUtils.isBlank(loginName)) {
			throw new BusinessException("登录名不能为空");
		}
		checkRule("登录名", loginName, realtimeStrategySvc.getLoginNameRuleValue(), realtimeStrategySvc.getLoginNameRuleDesc());
		// A null user name is checked as empty text, so a rule rejecting empty text makes the name
		// required.
		checkRule("用户名", StringUtils.defaultString(user.getUserName()), realtimeStrategySvc.getUserNameRuleValue(), realtimeStrategySvc.getUserNameRuleDesc());
		if (StringUtils.isNotBlank(user.getMobilephone())) {
			checkRule("手机号", user.getMobilephone(), realtimeStrategySvc.getMobilephoneRuleValue(), realtimeStrategySvc.getMobilephoneRuleDesc());
		}
		if (StringUtils.isNotBlank(user.getEmail()) && Boolean.TRUE.equals(realtimeStrategySvc.getEnabledUserEmailValidation())) {
			checkRule("邮箱", user.getEmail(), realtimeStrategySvc.getEmailRuleValue(), realtimeStrategySvc.getEmailRuleDesc());
		}
		String guid = user.getGuid();
		boolean isNew = StringUtils.isBlank(guid);
		// Under the case-insensitive strategy a login name differing only in case also conflicts.
		for (UserEntity other : listByLoginName(loginName)) {
			// For a new user guid is blank, so any user with this login name conflicts; when
			// editing, only the user's own record may match.
			if (!other.getGuid().equals(guid)) {
				throw new BusinessException("登录名[{0}]已被其他用户使用", loginName);
			}
		}
		String mobile = user.getMobilephone();
		// New users count every match; existing users exclude their own guid.
		if (Boolean.TRUE.equals(realtimeStrategySvc.getMobilephoneMustUnique()) && StringUtils.isNotBlank(mobile)
				&& (isNew ? userRepo.countByMobilephone(mobile) : userRepo.countByMobilephoneAndGuidNot(mobile, guid)) > 0) {
			throw new BusinessException("手机号[{0}]已被其他用户使用", mobile);
		}
		String email = user.getEmail();
		if (Boolean.TRUE.equals(realtimeStrategySvc.getEmailMustUnique()) && StringUtils.isNotBlank(email)
				&& (isNew ? userRepo.countByEmail(email) : userRepo.countByEmailAndGuidNot(email, guid)) > 0) {
			throw new BusinessException("邮箱[{0}]已被其他用户使用", email);
		}
		String jobNumber = user.getJobNumber();
		if (Boolean.TRUE.equals(realtimeStrategySvc.getJobNumberMustUnique()) && StringUtils.isNotBlank(jobNumber)
				&& (isNew ? userRepo.countByJobNumber(jobNumber) : userRepo.countByJobNumberAndGuidNot(jobNumber, guid)) > 0) {
			throw new BusinessException("工号[{0}]已被其他用户使用", jobNumber);
		}
		fieldValidateDefinitionDmn.validate(user, "用户");
	}

	private void checkRule(String label, String value, String rule, String desc) {
		// String.matches requires the whole value to fit the rule; a blank rule disables the
		// check.
		if (StringUtils.isNotBlank(rule) && !value.matches(rule)) {
			throw new BusinessException("{0}[{1}]不符合规则：{2}", label, value, desc);
		}
	}

	/**
	 * 登录名相同的所有用户（唯一性检查用），是否区分大小写按策略
	 */
	private List<UserEntity> listByLoginName(String loginName) {
		if (Boolean.TRUE.equals(realtimeStrategySvc.getloginNameCaseSensitive())) {
			UserEntity user = userRepo.findByLoginName(loginName);
			// Under the case-sensitive strategy at most one user can match.
			return user == null ? Collections.emptyList() : Collections.singletonList(user);
		}
		return userRepo.findByLoginNameIgnoreCase(loginName);
	}

	@Override
	@Transactional
	public User registerUser(User user) throws BusinessException {
		// State 0 is set before createUser, which keeps any non-null state.
		user.setState(0);
		return createUser(user, true);
	}

	/**
	 * 管理员新增用户：不设密码修改时间，首次登录须修改密码
	 */
	@Override
	@Transactional
	public User addUser(User user) {
		return createUser(user, false);
	}

	/**
	 * 新增用户：状态默认为正常，未锁定；登录密码、签字密码以摘要保存，登录密码记入密码历史；
	 * 自主注册的用户必须带登录密码（才能登录），以注册时间为密码修改时间
	 */
	private UserEntity createUser(User user, boolean selfRegistered) {
		if (selfRegistered && StringUtils.isBlank(user.getLoginPwd())) {
			throw new BusinessException("注册用户必须填写登录密码");
		}
		// A guid that already exists is rejected before any other check.
		if (userDmn.existsByGuid(user.getGuid())) {
			throw new BusinessException("guid=[{0}]的用户已存在", user.getGuid());
		}
		validateUserIdentity(user);
		if (StringUtils.isNotBlank(user.getRealmGuid())) {
			realmDmn.loadByGuid(user.getRealmGuid());
		}
		UserEntity entity = BeanHelper.copyProperties(user, UserEntity.class);
		// id is cleared so the save inserts a new row.
		entity.setId(null);
		// A given state is kept (registration passes 0); otherwise the user starts normal (1).
		entity.setState(user.getState() == null ? 1 : user.getState());
		entity.setLocked(0);
		entity.setLoginFailCount(0);
		entity.setCreateDate(new Date());
		entity.setPwdModifyDate(null);
		// The plain password copied from the input is cleared first, so only its digest is stored.
		entity.setLoginPwd(null);
		entity.setSignPwd(StringUtils.isBlank(user.getSignPwd()) ? null : pwdUtil.sha(user.getSignPwd()));
		if (StringUtils.isNotBlank(user.getLoginPwd())) {
			checkPasswordComplexity(user.getLoginPwd());
			entity.setLoginPwd(pwdUtil.sha(user.getLoginPwd()));
			// Self-registered users start the expiry clock at registration; admin-created users
			// keep null, which getPwdExpireDate treats as already expired, forcing a change at
			// first login.
			entity.setPwdModifyDate(selfRegistered ? entity.getCreateDate() : null);
		}
		entity = userDmn.save(entity);
		// History is written after the save so it carries the saved user's guid; a user created
		// without a login password gets no history entry.
		if (entity.getLoginPwd() != null) {
			savePwdHistory(entity.getGuid(), entity.getLoginPwd(), new Date());
		}
		syncUserSvc.sync((JSONObject) JSON.toJSON(entity));
		return entity;
	}

	@Override
	@Transactional
	public User addUser(User user, CurrentAction currentAction) {
		User added = addUser(user);
		auditUsers(currentAction, "新增", Collections.singletonList(added));
		return added;
	}

	/**
	 * 注册用户，realmGuid不为空时为新用户所属的域
	 */
	@Override
	@Transactional
	public UserDTO addUser(UserDTO user, String realmGuid) {
		// State defaults to 0 only when none is given.
		if (user.getState() == null) {
			user.setState(0);
		}
		if (StringUtils.isNotBlank(realmGuid)) {
			// Loaded so that an unknown realm guid fails before the user is created.
			user.setRealmGuid(realmDmn.loadByGuid(realmGuid).getGuid());
		}
		return userDmn.convert2DTO(createUser(user, true));
	}

	@Override
	@Transactional
	public boolean modifyUser(User user) {
		modifyUserInfo(user);
		return true;
	}

	@Override
	@Transactional
	public Boolean modifyUser(User user, CurrentAction currentAction) {
		auditUsers(currentAction, "修改", Collections.singletonList(modifyUserInfo(user)));
		return true;
	}

	/**
	 * 按guid（没有guid时按登录名）修改用户自身的资料，只改传入了值的属性
	 */
	private UserEntity modifyUserInfo(User user) {
		UserEntity entity = StringUtils.isBlank(user.getGuid()) && StringUtils.isNotBlank(user.getLoginName())
				? (UserEntity) userDmn.loadUserByLoginName(user.getLoginName()) : userDmn.loadByGuid(user.getGuid());
		UserDTO merged = BeanHelper.copyProperties(entity, UserDTO.class);
		for (String property : OWN_FIELDS) {
			Object value = BeanHelper.getProperty(user, property);
			// Only non-null values are applied, so a field cannot be cleared through this method.
			if (value != null) {
				BeanHelper.setProperty(merged, property, value);
			}
		}
		// Validation runs on the merged values, so the uniqueness checks see the final login name,
		// phone, email and job number and exclude the user's own guid.
		validateUserIdentity(merged);
		String oldLoginName = entity.getLoginName();
		// Only OWN_FIELDS are copied back; password, state, realm and lock data stay as stored.
		BeanHelper.copyProperties(merged, entity, OWN_FIELDS);
		entity = userDmn.save(entity);
		if (!StringUtils.equals(oldLoginName, entity.getLoginName())) {
			// The entry under the old login name is deleted before the sync writes the one for the
			// new name.
			syncUserSvc.delete(oldLoginName);
		}
		syncUserSvc.sync((JSONObject) JSON.toJSON(entity));
		return entity;
	}

	@Override
	@Transactional
	public User saveUser(User user) {
		return userDmn.existsByGuid(user.getGuid()) ? modifyUserInfo(user) : addUser(user);
	}

	/**
	 * 把用户从允许的状态改为新状态
	 */
	private UserEntity changeState(String userGuid, int state, String operation, Integer... fromStates) {
		UserEntity user = userDmn.loadByGuid(userGuid);
		// fromStates lists the states the change is allowed from; states index STATE_NAMES.
		// Transitions here: hang 1 to 2, depart and retire from 1 or 2, recover 2-4 to 1, transfer
		// out 1 or 2 to 5, transfer in 1 or 5 to 1, activate 0 to 1, invalidate any state but 6.
		if (!Arrays.asList(fromStates).contains(user.getState())) {
			throw new BusinessException("用户[{0}]处于{1}状态，不能{2}", user.getUserName(), stateName(user.getState()), operation);
		}
		user.setState(state);
		return userDmn.save(user);
	}

	private String stateName(Integer state) {
		// Null or out-of-range states are shown as their number.
		return state != null && state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : String.valueOf(state);
	}

	private void auditUsers(CurrentAction currentAction, String operation, Collection<? extends User> users) {
		// A null currentAction, as passed by the overloads without one, records nothing.
		if (currentAction != null) {
			StringBuilder sb = new StringBuilder(operation).append("用户");
			for (User user : users) {
				sb.append("[").append(user.getUserName()).append("]:登录名[").append(user.getLoginName()).append("],标识[").append(user.getGuid()).append("];");
			}
			currentAction.setResult(sb.toString());
		}
	}

	/**
	 * 逐个改变用户的状态，再一并记入currentAction
	 */
	private void changeStates(CurrentAction currentAction, String operation, List<String> userGuids, Function<String, User> change) {
		List<User> users = new ArrayList<>();
		for (String userGuid : userGuids) {
			// A failing guid throws and stops the loop before anything is recorded in
			// currentAction.
			users.add(change.apply(userGuid));
		}
		auditUsers(currentAction, operation, users);
	}

	@Override
	@Transactional
	public void hangUser(CurrentAction currentAction, List<String> userGuids) {
		changeStates(currentAction, "挂起", userGuids, userGuid -> changeState(userGuid, 2, "挂起", 1));
	}

	@Override
	@Transactional
	public void hangUser(List<String> userGuids) {
		hangUser(null, userGuids);
	}

	/**
	 * 离职：正常或挂起的用户；发布UserLeftEvent，并从LDAP中删除
	 */
	@Override
	@Transactional
	public User departUser(String userGuid) {
		UserEntity user = changeState(userGuid, 3, "离职", 1, 2);
		applicationEventPublisher.publishEvent(new UserLeftEvent(user));
		syncUserSvc.delete(user.getLoginName());
		return user;
	}

	@Override
	@Transactional
	public void departUser(CurrentAction currentAction, List<String> userGuids) {
		changeStates(currentAction, "离职", userGuids, this::departUser);
	}

	@Override
	@Transactional
	public void departUser(List<String> userGuids) {
		departUser(null, userGuids);
	}

	@Override
	@Transactional
	public User retireUser(String userGuid) {
		return changeState(userGuid, 4, "退休", 1, 2);
	}

	@Override
	@Transactional
	public void retireUser(CurrentAction currentAction, List<String> userGuids) {
		changeStates(currentAction, "退休", userGuids, this::retireUser);
	}

	@Override
	@Transactional
	public void retireUser(List<String> userGuids) {
		retireUser(null, userGuids);
	}

	/**
	 * 挂起、离职、退休的用户恢复为正常
	 */
	@Override
	@Transactional
	public User recoverUserAndSyncToLdap(String userGuid) {
		UserEntity user = changeState(userGuid, 1, "恢复", 2, 3, 4);
		syncUserSvc.sync((JSONObject) JSON.toJSON(user));
		return user;
	}

	@Override
	@Transactional
	public void recoverUser(CurrentAction currentAction, List<String> userGuids) {
		changeStates(currentAction, "恢复", userGuids, this::recoverUserAndSyncToLdap);
	}

	@Override
	@Transactional
	public void recoverUser(List<String> userGuids) {
		recoverUser(null, userGuids);
	}

	/**
	 * 调离：正常或挂起的用户离开所在的域，删除其所有岗位
	 */
	@Override
	@Transactional
	public User transferOutUser(String userGuid) {
		UserEntity user = changeState(userGuid, 5, "调离", 1, 2);
		// Clearing the realm is what lets transferInUser accept the user later; all posts go too,
		// with their station roles.
		user.setRealmGuid(null);
		deleteUserFromOrgs(userGuid);
		return userDmn.save(user);
	}

	@Override
	@Transactional
	public void transferOutUser(CurrentAction currentAction, String userGuid) {
		auditUsers(currentAction, "调离", Collections.singletonList(transferOutUser(userGuid)));
	}

	/**
	 * 调入：不属于任何域的用户（正常或已调离）进入域realmGuid，恢复为正常，并加入该域下的机构orgGuids
	 */
	@Override
	@Transactional
	public void transferInUser(CurrentAction currentAction, String userGuid, String realmGuid, List<String> orgGuids) {
		RealmEntity realm = realmDmn.loadByGuid(realmGuid);
		UserEntity user = userDmn.loadByGuid(userGuid);
		// Only users without a realm can be transferred in; every org is checked against the realm
		// before any state changes, so one wrong org changes nothing.
		if (StringUtils.isNotBlank(user.getRealmGuid())) {
			throw new BusinessException("用户[{0}]已属于域[{1}]，请先调离", user.getUserName(), user.getRealmGuid());
		}
		List<String> orgs = orgGuids == null ? Collections.emptyList() : orgGuids;
		for (String orgGuid : orgs) {
			if (!realmGuid.equals(orgSvc.getRealmGuidByOrgGuid(orgGuid))) {
				throw new BusinessException("机构[{0}]不属于域[{1}]", orgGuid, realm.getName());
			}
		}
		// Allowed from state 1 or 5; posts are added after the realm is saved, and each needs its
		// org in state 1.
		user = changeState(userGuid, 1, "调入", 1, 5);
		user.setRealmGuid(realmGuid);
		userDmn.save(user);
		for (String orgGuid : orgs) {
			addUserToOrg(orgGuid, userGuid);
		}
		auditUsers(currentAction, "调入到域[" + realm.getName() + "]的", Collections.singletonList(user));
	}

	/**
	 * 审核注册：通过时待审核的用户变为正常（尚未保存的注册用户直接新增为正常用户）；不通过时删除待审核的用户
	 */
	@Override
	@Transactional
	public void auditRegistration(UserDTO user, CurrentAction currentAction, boolean approve) {
		// Without a guid the registration was never saved: approval creates the user directly as
		// normal, rejection deletes nothing and only records it.
		UserEntity registered = StringUtils.isBlank(user.getGuid()) ? null : userDmn.loadByGuid(user.getGuid());
		if (registered != null && !Objects.equals(registered.getState(), 0)) {
			throw new BusinessException("用户[{0}]不是待审核的注册用户", registered.getUserName());
		}
		if (approve) {
			User approved;
			if (registered == null) {
				user.setState(1);
				// createUser with selfRegistered true still requires a login password here.
				approved = createUser(user, true);
			} else {
				approved = activateUser(registered.getGuid());
			}
			auditUsers(currentAction, "审核通过注册", Collections.singletonList(approved));
			return;
		}
		if (registered != null) {
			// Rejection removes posts with their roles, direct role memberships and password
			// history before the user row, then the directory entry.
			deleteUserFromOrgs(registered.getGuid());
			roleMemberDmn.deleteByMembereGuid(registered.getGuid());
			extendedInfoRepo.deleteAll(extendedInfoRepo.findByOwnerGuidAndInfoType(registered.getGuid(), PWD_HISTORY));
			userDmn.delete(registered);
			syncUserSvc.delete(registered.getLoginName());
		}
		auditUsers(currentAction, "审核不通过注册", Collections.singletonList(registered != null ? registered : user));
	}

	@Override
	@Transactional
	public void activateRegistration(String loginName) {
		activateUser(userDmn.loadUserByLoginName(loginName).getGuid());
	}

	@Override
	@Transactional
	public User activateUser(String guid) {
		return changeState(guid, 1, "激活", 0);
	}

	@Override
	@Transactional
	public User invalidateUser(String userGuid) {
		return changeState(userGuid, 6, "置为失效", 0, 1, 2, 3, 4, 5);
	}

	@Override
	@Transactional
	public void validateUserExpiration() {
		// Users already in state 6 are skipped; invalidateUser would reject them.
		for (UserEntity user : userRepo.findByExpirationDateBeforeAndStateNot(new Date(), 6)) {
			invalidateUser(user.getGuid());
		}
	}

	@Override
	public boolean existByLoginName(String loginName) {
		return userDmn.getUserByLoginName(loginName) != null;
	}

	@Override
	public boolean existsMobilephone(String mobilephone) {
		return StringUtils.isNotBlank(mobilephone) && userRepo.countByMobilephone(mobilephone) > 0;
	}

	@Override
	public UserDetailDTO getUserDetail(String userGuid) {
		UserDetailDTO detail = withoutPwd(userDmn.loadByGuid(userGuid), UserDetailDTO.class);
		detail.setOrgs(BeanHelper.copyProperties(listOrgsByUserGuid(userGuid), OrgDTO.class));
		detail.setOrgUsers(orgUserDmn.convertOrgUser2DTO(orgUserDmn.listByUserGuid(userGuid)));
		return detail;
	}

	/**
	 * @param state 用户状态，为null不限（AccountController的第2个参数）
	 * @param locked 1 已锁定，其它 未锁定，为null不限（AccountController的第3个参数）
	 * @param realmGuids 为空时不限域
	 */
	@Override
	public List<User> listSearchUsers(CurrentAction action, Integer state, Integer locked, String condition, List<String> realmGuids, Collection<String> realmNames) {
		List<Object> params = new ArrayList<>();
		String jpql = searchJpql(state, locked, condition, realmGuids, realmNames, params);
		return new ArrayList<>(withoutPwd(genericDao.<UserEntity>query(UserEntity.class, jpql, params.toArray())));
	}

	@Override
	public Page<User> pageSearchUsers(CurrentAction action, int pageIndex, int pageSize, Integer state, Integer locked, String condition, List<String> realmGuids, Collection<String> realmNames) {
		return pageSearch(pageIndex, pageSize, state, locked, condition, realmGuids, realmNames).map(user -> (User) user);
	}

	@Override
	public Page<UserDTO> searchUser(int pageIndex, int pageSize, Integer state, String condition, Collection<String> realmGuids) {
		return pageSearch(pageIndex, pageSize, state, null, condition, realmGuids, null);
	}

	private Page<UserDTO> pageSearch(int pageIndex, int pageSize, Integer state, Integer locked, String condition, Collection<String> realmGuids, Collection<String> realmNames) {
		List<Object> params = new ArrayList<>();
		String jpql = searchJpql(state, locked, condition, realmGuids, realmNames, params);
		// pageIndex is taken as one-based and shifted to zero-based; both values are clamped, so
		// zero or negative input gives the first page with at least one row.
		Page<UserEntity> page = genericDao.query(Math.max(pageIndex - 1, 0), Math.max(pageSize, 1), UserEntity.class, jpql, params.toArray());
		return page.map(this::withoutPwd);
	}

	/**
	 * 用户查询的JPQL，参数依次放入params；以空格分开的每个条件都须包含在登录名、姓名、手机号、邮箱或工号之一中（不区分大小写）
	 */
	private String searchJpql(Integer state, Integer locked, String condition, Collection<String> realmGuids, Collection<String> realmNames, List<Object> params) {
		StringBuilder jpql = new StringBuilder("from UserEntity u where 1 = 1");
		if (state != null) {
			params.add(state);
			// Each parameter is numbered by the list size right after it is added, so ?n always
			// matches the n-th element of params. Example: a state plus realm guids give ?1 for
			// the state and ?2 for the guid list.
			jpql.append(" and u.state = ?").append(params.size());
		}
		if (locked != null) {
			// A null locked value counts as unlocked.
			jpql.append(locked == 1 ? " and u.locked = 1" : " and (u.locked is null or u.locked <> 1)");
		}
		List<String> realms = new ArrayList<>();
		List<String> guids = notBlank(realmGuids);
		if (!guids.isEmpty()) {
			params.add(guids);
			realms.add("u.realmGuid in ?" + params.size());
		}
		List<String> names = notBlank(realmNames);
		if (!names.isEmpty()) {
			params.add(names);
			realms.add("u.realmGuid in (select r.guid from RealmEntity r where r.name in ?" + params.size() + ")");
		}
		// Realm guids and realm names are joined with OR, so a user matching either list passes.
		if (!realms.isEmpty()) {
			jpql.append(" and (").append(String.join(" or ", realms)).append(")");
		}
		if (StringUtils.isNotBlank(condition)) {
			for (String token : StringUtils.split(condition.trim())) {
				// One lowercased parameter per token is reused across the five columns; tokens are
				// ANDed, so every word must appear in at least one column.
				params.add("%" + token.toLowerCase() + "%");
				String p = " like ?" + params.size();
				jpql.append(" and (lower(u.loginName)").append(p).append(" or lower(u.userName)").append(p).append(" or lower(u.mobilephone)").append(p)
						.append(" or lower(u.email)").append(p).append(" or lower(u.jobNumber)").append(p).append(")");
			}
		}
		return jpql.append(" order by u.sortNo, u.loginName").toString();
	}

	private List<String> notBlank(Collection<String> values) {
		return values == null ? new ArrayList<>() : values.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
	}

	@Override
	public List<String> listUserGuidsByOrgIds(Collection<Integer> orgIds, int state, boolean recursive) {
		List<String> orgGuids = BeanHelper.copyPropertyToList(findOrgs(orgIds, recursive), String.class, "guid");
		return BeanHelper.copyPropertyToList(orgUserDmn.listUsersByOrgGuidAndUserStateWithSort(orgGuids, Arrays.asList(state)), String.class, "guid");
	}

	/**
	 * 在这些机构（recursive时含全部下级机构）中类型为orgType（小于1时不限）的机构里有岗位的用户，不限用户状态
	 */
	@Override
	public List<User> listUsersByOrg(Collection<Integer> orgIds, int orgType, boolean recursive) {
		// orgType below 1 means no type filter; users are not filtered by state.
		List<String> orgGuids = findOrgs(orgIds, recursive).stream().filter(org -> orgType < 1 || Integer.valueOf(orgType).equals(org.getOrgType()))
				.map(Org::getGuid).collect(Collectors.toList());
		return listUsersByOrgGuids(orgGuids);
	}

	private List<Org> findOrgs(Collection<Integer> orgIds, boolean recursive) {
		// Null or empty ids give no orgs.
		if (orgIds == null || orgIds.isEmpty()) {
			return new ArrayList<>();
		}
		return recursive ? orgSvc.listChildrenByIds(orgIds) : orgDmn.findByIds(orgIds);
	}

	@Override
	public List<User> listUsersByOrgGuids(List<String> orgGuids) {
		return new ArrayList<>(withoutPwd(orgUserDmn.listUsersByOrgGuidIn(orgGuids)));
	}

	@Override
	public Page<User> pageUsersByOrgGuids(int pageNo, int pageSize, List<String> orgGuids) {
		return orgUserDmn.pageUsersByOrgGuidIn(PageUtil.getPageRequest(pageNo, pageSize, PageUtil.getSort("sortNo", "loginName")), orgGuids)
				.map(user -> (User) withoutPwd(user));
	}

	/**
	 * 机构中的正常用户
	 * @param type 查询深度（与/users/listNormalUserByOrgIdAndType的level相同）：0 本机构及全部下级机构，1 仅本机构，n 本机构及以下n-1级
	 */
	@Override
	public List<User> listNormalUsersByOrgIdAndType(Integer orgId, Integer type) {
		// A null type means 0, all levels.
		return new ArrayList<>(getUsersByOrg(orgId, type == null ? 0 : type));
	}

	@Override
	public List<User> listNormalUsersByOrgIdsRecursive(List<Integer> orgIds) {
		List<String> orgGuids = BeanHelper.copyPropertyToList(findOrgs(orgIds, true), String.class, "guid");
		return new ArrayList<>(withoutPwd(orgUserDmn.listUsersByOrgGuidAndUserStateWithSort(orgGuids, Arrays.asList(1))));
	}

	/**
	 * 机构及其全部下级机构中的正常用户（/users/listNormalUsersByOrgIds：“包括所有子机构下的用户”）
	 */
	@Override
	public List<User> listNormalUsersByOrgIds(Collection<Integer> orgIds) {
		return listNormalUsersByOrgIdsRecursive(orgIds == null ? null : new ArrayList<>(orgIds));
	}

	/**
	 * @param level 查询深度：0 所有级别，1 仅本机构，2 本机构及其下级，以此类推（只含正常用户）
	 */
	@Override
	public List<UserDTO> getUsersByOrg(Integer orgId, int level) {
		return withoutPwd(listUserByOrgAndUserState(orgDmn.loadById(orgId).getGuid(), level, Arrays.asList(1)));
	}

	/**
	 * AccountController传入(level, orgId)：level 0 含全部下级机构，1 仅本机构
	 */
	@Override
	public List<UserDTO> getUsersByOrgId(Integer level, Integer orgId) {
		return getUsersByOrg(orgId, level == null ? 0 : level);
	}

	@Override
	public User getUserByLoginNameWithStrategy(String loginName) {
		return withoutPwd(userDmn.getUserByLoginName(loginName));
	}

	/**
	 * 登录名（按策略区分大小写）与标识相同的用户优先，其次是手机号、邮箱、工号（各自在策略中须唯一时才比较）与标识相同的用户
	 * @param mustUnique 为true时匹配到多个用户抛出异常（AccountController传入userMustUnique）
	 */
	@Override
	public User getUserFuzzilyWithStrategy(String identity, Boolean mustUnique) {
		if (StringUtils.isBlank(identity)) {
			return null;
		}
		Map<String, User> users = new LinkedHashMap<>();
		List<User> found = new ArrayList<>();
		// The order of these lookups is the match priority: the strategy's login-name lookup, then
		// all login-name matches, then mobile phone, email and job number, each only when the
		// strategy makes that field unique.
		found.add(userDmn.getUserByLoginName(identity));
		found.addAll(listByLoginName(identity));
		if (Boolean.TRUE.equals(realtimeStrategySvc.getMobilephoneMustUnique())) {
			found.addAll(userRepo.findByMobilephone(identity));
		}
		if (Boolean.TRUE.equals(realtimeStrategySvc.getEmailMustUnique())) {
			found.addAll(userRepo.findByEmail(identity));
		}
		if (Boolean.TRUE.equals(realtimeStrategySvc.getJobNumberMustUnique())) {
			found.addAll(genericDao.<UserEntity>query(UserEntity.class, "from UserEntity u where u.jobNumber = ?1", identity));
		}
		for (User user : found) {
			if (user != null) {
				// Keyed by guid, so a user found by several lookups counts once and keeps its
				// first, highest-priority position. Example: the identity is user A's login name
				// and user B's mobile phone; that is two users, so mustUnique throws, otherwise A
				// is returned.
				users.putIfAbsent(user.getGuid(), user);
			}
		}
		if (Boolean.TRUE.equals(mustUnique) && users.size() > 1) {
			throw new BusinessException("标识[{0}]匹配到{1}个用户", identity, String.valueOf(users.size()));
		}
		return users.isEmpty() ? null : withoutPwd(users.values().iterator().next());
	}

	/**
	 * @param loginName 用户登录名（AccountController传入的是登录名）
	 */
	@Override
	public UserDTO getUserWithEmail(String loginName) {
		return withoutPwd(userDmn.loadUserByLoginName(loginName));
	}

	/**
	 * @param identities 用户的id或guid
	 */
	@Override
	public List<UserDTO> getUsers(Collection identities) {
		List<UserDTO> users = new ArrayList<>();
		if (identities != null) {
			for (Object identity : identities) {
				String value = identity == null ? "" : identity.toString().trim();
				// An all-digit value such as "42" is taken as an id, anything else as a guid;
				// identities with no user are skipped.
				User user = value.matches("\\d+") ? userDmn.getById(Integer.valueOf(value)) : userDmn.getByGuid(value);
				if (user != null) {
					users.add(withoutPwd(user));
				}
			}
		}
		return users;
	}

	/**
	 * AccountController传入(type, loginName)，type只能为0-2，含义见listUserOrg
	 */
	@Override
	public List<Org> listUserUnit(Integer type, String loginName) {
		// This overload accepts only types 0-2, while listUserOrg also takes 3-5 and null.
		if (type == null || type < 0 || type > 2) {
			throw new BusinessException("查询类型[{0}]无效，只能为0、1或2", String.valueOf(type));
		}
		return listUserOrg(type, loginName);
	}

	/**
	 * 用户所在机构（岗位所在机构）的单位，去重
	 */
	@Override
	public List<Org> listUserUnit(String userGuid) {
		Set<Org> units = new LinkedHashSet<>();
		for (Org org : listOrgsByUserGuid(userGuid)) {
			Org unit = orgDmn.getUnit(org);
			if (unit != null) {
				units.add(unit);
			}
		}
		return new ArrayList<>(units);
	}

	/**
	 * AccountController传入(type, loginName)。type：0 工作机构直到单位（含）的上级中的二级机构（单位+部门），1 工作机构，
	 * 2 工作单位及工作部门的上级单位（仅一级），3 工作部门（不含单位），4 工作部门直到单位（含）的上级中的二级机构（单位+部门），
	 * 5或null 工作机构的根级单位
	 */
	@Override
	public List<Org> listUserOrg(Integer type, String loginName) {
		int queryType = type == null ? 5 : type;
		if (queryType < 0 || queryType > 5) {
			throw new BusinessException("查询类型[{0}]无效，只能为0到5", String.valueOf(type));
		}
		User user = userDmn.loadUserByLoginName(loginName);
		Set<Org> result = new LinkedHashSet<>();
		for (Org org : listOrgsByUserGuid(user.getGuid())) {
			boolean isUnit = Integer.valueOf(1).equals(org.getOrgType());
			// chain.get(0) is the org itself, then its parent and so on up to the root; unit is
			// the index of the nearest org of type 1, or -1 if none.
			List<Org> chain = selfAndAncestors(org);
			int unit = indexOfUnit(chain);
			switch (queryType) {
			case 1:
				result.add(org);
				break;
			case 3:
				if (!isUnit) {
					result.add(org);
				}
				break;
			case 2:
				if (unit >= 0) {
					result.add(chain.get(unit));
				}
				break;
			case 0:
			case 4:
				// Type 4 skips an org that is itself a unit; type 0 takes it, adding only the unit
				// when it sits at index 0.
				if (unit >= 0 && !(queryType == 4 && isUnit)) {
					result.add(chain.get(unit));
					if (unit > 0) {
						// chain.get(unit - 1) is the org directly below the unit on the path.
						// Example: for chain [team, dept, unit, bureau], unit is 2, and the unit
						// and dept are added.
						result.add(chain.get(unit - 1));
					}
				}
				break;
			default:
				// Type 5 scans from the root end, so it takes the farthest unit above the org, not
				// the nearest.
				for (int i = chain.size() - 1; i >= 0; i--) {
					if (Integer.valueOf(1).equals(chain.get(i).getOrgType())) {
						result.add(chain.get(i));
						break;
					}
				}
			}
		}
		return new ArrayList<>(result);
	}

	/**
	 * 机构及其各级上级，由近及远
	 */
	private List<Org> selfAndAncestors(Org org) {
		List<Org> chain = new ArrayList<>();
		Tree<Org, String> node = orgDmn.treeAll().get(org.getGuid());
		// An org missing from the tree yields a chain holding only itself, so unit lookups see
		// just its own type.
		chain.add(node == null ? org : node.getData());
		if (node != null) {
			chain.addAll(node.getAncestorDatas());
		}
		return chain;
	}

	private int indexOfUnit(List<Org> chain) {
		for (int i = 0; i < chain.size(); i++) {
			if (Integer.valueOf(1).equals(chain.get(i).getOrgType())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * AccountController传入(type, loginName)：listUserOrg(type, loginName)所得机构的简称，以英文逗号分隔
	 */
	@Override
	public String getUserUnitNames(Integer type, String loginName) {
		return listUserOrg(type, loginName).stream().map(Org::getShortName).distinct().collect(Collectors.joining(","));
	}

	/**
	 * AccountController传入(type, loginName)：listUserOrg(type, loginName)所得各机构的单位及单位以下直到该机构的简称，
	 * 由上而下，以英文逗号分隔，去重
	 */
	@Override
	public String getUserUnitsName(Integer type, String loginName) {
		Set<String> names = new LinkedHashSet<>();
		for (Org org : listUserOrg(type, loginName)) {
			List<Org> chain = selfAndAncestors(org);
			int unit = indexOfUnit(chain);
			// The path runs from the org up to its nearest unit inclusive, or to the root when
			// there is no unit, and is added top-down. Example: chain [team, dept, unit] gives
			// "unit,dept,team".
			List<Org> path = chain.subList(0, unit < 0 ? chain.size() : unit + 1);
			for (int i = path.size() - 1; i >= 0; i--) {
				names.add(path.get(i).getShortName());
			}
		}
		return String.join(",", names);
	}

	/**
	 * 用户所在机构及其上级中：orgId为null时取最近的单位，否则取id为orgId的机构（在其中时）
	 */
	@Override
	public List<Org> listUserFirstUnitInUnit(Integer userId, Integer orgId) {
		Set<Org> result = new LinkedHashSet<>();
		for (Org org : listOrgsByUserId(userId)) {
			List<Org> chain = selfAndAncestors(org);
			int unit = indexOfUnit(chain);
			// With orgId null the nearest unit is taken; otherwise only the org with that id, when
			// it is on the chain.
			if (orgId == null && unit >= 0) {
				result.add(chain.get(unit));
			}
			chain.stream().filter(o -> orgId != null && orgId.equals(o.getId())).findFirst().ifPresent(result::add);
		}
		return new ArrayList<>(result);
	}

	/**
	 * 用户所在机构中位于orgId机构之下（含其本身）的正常机构
	 */
	@Override
	public List<Org> listUserDirectUnitInUnit(Integer userId, Integer orgId) {
		List<Org> orgs = listOrgsByUserId(userId);
		Set<String> subGuids = new HashSet<>(BeanHelper.copyPropertyToList(orgSvc.listChildren(orgId, 0, 0, true), String.class, "guid"));
		return orgs.stream().filter(org -> subGuids.contains(org.getGuid())).collect(Collectors.toList());
	}

	@Override
	public Org getUserUnit(Integer userId) {
		return getUserUnit(userDmn.loadById(userId).getGuid());
	}

	@Override
	public Org getUserUnit(String userGuid) {
		userDmn.loadByGuid(userGuid);
		List<Org> units = listUserUnit(userGuid);
		// The first unit follows the sortNo order of listOrgsByUserGuid.
		return units.isEmpty() ? null : units.get(0);
	}

	@Override
	public List<Org> listUserUnits(Integer userId) {
		return listUserUnit(userDmn.loadById(userId).getGuid());
	}

	@Override
	public List<Org> listOrgsByUser(Integer userId, List<Integer> orgTypes) {
		return listOrgsByUser(userDmn.loadById(userId).getGuid(), orgTypes);
	}

	/**
	 * @param orgTypes 机构类型，为空时不筛选
	 */
	@Override
	public List<Org> listOrgsByUser(String userGuid, List<Integer> orgTypes) {
		return listOrgsByUserGuid(userGuid).stream().filter(org -> orgTypes == null || orgTypes.isEmpty() || orgTypes.contains(org.getOrgType()))
				.collect(Collectors.toList());
	}

	@Override
	public List<OrgDTO> getOrgsByUserId(int userId) {
		return BeanHelper.copyProperties(listOrgsByUser(userId, null), OrgDTO.class);
	}

	/**
	 * 用户的处室：用户所在机构的单位上级还有单位（分局）时就是该单位；否则（市局）是该单位下直到用户所在机构的第一级机构，
	 * 用户直属于单位时是该单位
	 * @param loginName 用户登录名（AccountController传入的是登录名）
	 */
	@Override
	public List<OrgDTO> listRegionalDepartmentOfUser(String loginName) {
		User user = userDmn.loadUserByLoginName(loginName);
		Set<Org> result = new LinkedHashSet<>();
		for (Org org : listOrgsByUserGuid(user.getGuid())) {
			List<Org> chain = selfAndAncestors(org);
			int unit = indexOfUnit(chain);
			if (unit >= 0) {
				// branch is true when another unit lies above the nearest one. Example: [section,
				// unitA, unitB] gives unitA; [section, dept, unit] gives dept; an org that is
				// itself a unit gives that unit.
				boolean branch = indexOfUnit(chain.subList(unit + 1, chain.size())) >= 0;
				result.add(branch || unit == 0 ? chain.get(unit) : chain.get(unit - 1));
			}
		}
		return BeanHelper.copyProperties(result, OrgDTO.class);
	}

	/**
	 * 复制为不含登录密码和签字密码的type（UserDTO或其子类）；user为null时返回null
	 */
	private <T extends UserDTO> T withoutPwd(User user, Class<T> type) {
		T dto = BeanHelper.copyProperties(user, type);
		if (dto != null) {
			dto.setLoginPwd(null);
			dto.setSignPwd(null);
		}
		return dto;
	}

	private UserDTO withoutPwd(User user) {
		return withoutPwd(user, UserDTO.class);
	}

	private List<UserDTO> withoutPwd(Collection<? extends User> users) {
		return users.stream().map(this::withoutPwd).collect(Collectors.toList());
	}

	@Override
	public void checkPasswordComplexity(String password) {
		// Checked only when the strategy enables it and sets a rule; then a null password always
		// fails and the rule must match the whole password.
		if (Boolean.TRUE.equals(realtimeStrategySvc.getPasswordComplexityCheck()) && StringUtils.isNotEmpty(realtimeStrategySvc.getPasswordComplexityRuleValue())
				&& (password == null || !password.matches(realtimeStrategySvc.getPasswordComplexityRuleValue()))) {
			throw new BusinessException("密码不符合复杂度要求：{0}", realtimeStrategySvc.getPasswordComplexityRuleDesc());
		}
	}

	/**
	 * 按安全策略检查新密码：复杂度；登录密码（isLoginPwd为true）还不能与该用户最近passwordNotRepeat次的登录密码相同，
	 * 密码历史只记录登录密码，签字密码（false）只检查复杂度
	 */
	@Override
	public void checkPwdByStrategy(String password, String loginName, int passwordNotRepeat, boolean isLoginPwd) {
		checkPasswordComplexity(password);
		if (isLoginPwd && passwordNotRepeat > 0) {
			String hashed = pwdUtil.sha(password);
			String userGuid = userDmn.loadUserByLoginName(loginName).getGuid();
			// History is read newest first; the id tiebreak keeps the order fixed when two entries
			// share a createDate. Example: passwordNotRepeat 3 compares against the latest three
			// digests. Every change also stores the new digest, so any value of 1 or more forbids
			// keeping the current password.
			if (extendedInfoRepo.findByOwnerGuidAndInfoTypeOrderByCreateDateDescIdDesc(userGuid, PWD_HISTORY).stream()
					.limit(passwordNotRepeat).anyMatch(h -> hashed.equals(h.getContent()))) {
				throw new BusinessException("新密码不能与最近{0}次使用过的密码相同", passwordNotRepeat);
			}
		}
	}

	@Override
	@Transactional
	public boolean changePwd(PwdChangeDTO pcDTO, boolean executorIsAdmin) {
		updatePwd(pcDTO, executorIsAdmin);
		return true;
	}

	@Override
	@Transactional
	public Boolean changePwd(PwdChangeDTO pcDTO, boolean executorIsAdmin, CurrentAction currentAction) {
		UserEntity user = updatePwd(pcDTO, executorIsAdmin);
		if (currentAction != null) {
			// "and sign password" is added only when a new sign password was given.
			currentAction.setResult((executorIsAdmin ? "管理员修改" : "修改") + "用户[" + user.getUserName() + "]:登录名[" + user.getLoginName()
					+ "]的登录密码" + (StringUtils.isEmpty(pcDTO.getNewSignPwd()) ? "" : "和签字密码"));
		}
		return true;
	}

	/**
	 * 修改登录密码（必填）和签字密码（填了才改）：非管理员须提供正确的原密码；新密码按策略检查，摘要保存并记入密码历史，再同步到LDAP
	 */
	private UserEntity updatePwd(PwdChangeDTO pcDTO, boolean executorIsAdmin) {
		UserEntity user = StringUtils.isNotEmpty(pcDTO.getUserGuid()) ? userDmn.loadByGuid(pcDTO.getUserGuid())
				: (UserEntity) userDmn.loadUserByLoginName(pcDTO.getLoginName());
		// A new login password is required even when only the sign password is meant to change.
		if (StringUtils.isEmpty(pcDTO.getNewLoginPwd())) {
			throw new BusinessException("新登录密码不能为空");
		}
		boolean changeSign = StringUtils.isNotEmpty(pcDTO.getNewSignPwd());
		// Admins skip the old-password checks; the old sign password is checked only when a new
		// one is given.
		if (!executorIsAdmin) {
			checkOldPwd(user.getLoginPwd(), pcDTO.getOldLoginPwd(), "登录");
			if (changeSign) {
				checkOldPwd(user.getSignPwd(), pcDTO.getOldSignPwd(), "签字");
			}
		}
		// No repeat limit in the strategy means 0, which skips the history check.
		int notRepeat = Objects.requireNonNullElse(realtimeStrategySvc.getPasswordNotRepeatTimes(), 0);
		// All checks run before any field is set; pwdModifyDate and the history entry share the
		// same timestamp.
		checkPwdByStrategy(pcDTO.getNewLoginPwd(), user.getLoginName(), notRepeat, true);
		if (changeSign) {
			checkPasswordComplexity(pcDTO.getNewSignPwd());
			user.setSignPwd(pwdUtil.sha(pcDTO.getNewSignPwd()));
		}
		Date now = new Date();
		user.setLoginPwd(pwdUtil.sha(pcDTO.getNewLoginPwd()));
		user.setPwdModifyDate(now);
		user = userDmn.save(user);
		savePwdHistory(user.getGuid(), user.getLoginPwd(), now);
		syncUserSvc.sync((JSONObject) JSON.toJSON(user));
		return user;
	}

	private void checkOldPwd(String storedHash, String oldPwd, String kind) {
		// An empty old password becomes null, so it matches only a user with no stored digest;
		// otherwise the digest of the given value must equal the stored one.
		if (!Objects.equals(storedHash, StringUtils.isEmpty(oldPwd) ? null : pwdUtil.sha(oldPwd))) {
			throw new BusinessException("原{0}密码不正确", kind);
		}
	}

	/**
	 * 把登录密码的摘要记入密码历史
	 */
	private void savePwdHistory(String userGuid, String hashedPwd, Date createDate) {
		ExtendedInfo history = newExtendedInfo(userGuid, PWD_HISTORY, createDate);
		history.setContent(hashedPwd);
		extendedInfoRepo.save(history);
	}

	private ExtendedInfo newExtendedInfo(String ownerGuid, String infoType, Date createDate) {
		ExtendedInfo info = new ExtendedInfo();
		info.setGuid(UUID.randomUUID().toString());
		info.setOwnerGuid(ownerGuid);
		info.setInfoType(infoType);
		info.setCreateDate(createDate);
		return info;
	}

	@Override
	@Transactional
	public boolean forceChangePwd(PwdChangeDTO pcDTO) {
		return changePwd(pcDTO, true);
	}

	@Override
	@Transactional
	public boolean forceChangePwd(PwdChangeDTO pcDTO, boolean executorAdmin) {
		return changePwd(pcDTO, executorAdmin);
	}

	@Override
	public PwdChangeDTO decryptPwd(PwdChangeDTO pcDTO) throws Exception {
		pcDTO.setOldLoginPwd(decrypt(pcDTO.getOldLoginPwd()));
		pcDTO.setNewLoginPwd(decrypt(pcDTO.getNewLoginPwd()));
		pcDTO.setOldSignPwd(decrypt(pcDTO.getOldSignPwd()));
		pcDTO.setNewSignPwd(decrypt(pcDTO.getNewSignPwd()));
		return pcDTO;
	}

	@Override
	public UserDTO decryptPwd(UserDTO user) throws Exception {
		user.setLoginPwd(decrypt(user.getLoginPwd()));
		user.setSignPwd(decrypt(user.getSignPwd()));
		return user;
	}

	private String decrypt(String cipherText) {
		// Null or empty values pass through without decrypting.
		return StringUtils.isEmpty(cipherText) ? cipherText : pwdUtil.decrypt(cipherText);
	}

	@Override
	@Transactional
	public Boolean decryptPwdAndChangePwd(PwdChangeDTO pcDTO, boolean executorIsAdmin, CurrentAction currentAction) throws Exception {
		return changePwd(decryptPwd(pcDTO), executorIsAdmin, currentAction);
	}

	/**
	 * 返回的用户不含密码摘要
	 */
	@Override
	@Transactional
	public User decryptAndAddUser(UserDTO user, CurrentAction currentAction) throws Exception {
		// addUser returns the saved entity with digests; they are stripped here.
		return withoutPwd(addUser(decryptPwd(user), currentAction));
	}

	@Override
	public boolean isLoginPasswordExpiredByUserLoginName(String loginName) {
		return isPwdExpired(userDmn.loadUserByLoginName(loginName));
	}

	@Override
	public boolean isLoginPasswordExpiredByUserGuid(String userGuid) {
		return isPwdExpired(userDmn.loadByGuid(userGuid));
	}

	private boolean isPwdExpired(User user) {
		Date expireDate = getPwdExpireDate(user);
		// A null expiry date, meaning no expiry, is never expired.
		return expireDate != null && expireDate.before(new Date());
	}

	/**
	 * 登录密码的过期时间：最后修改时间加上策略的有效天数；永不过期时为null，从未修改（如管理员新增的用户首次登录）时视为已过期
	 */
	private Date getPwdExpireDate(User user) {
		Integer period = realtimeStrategySvc.getPasswordExpiredPeriod();
		if (period == null || period == RealtimeStrategySvc.PASSWORD_NO_EXPIRE) {
			return null;
		}
		Date from = user.getPwdModifyDate();
		// period is in days and the product is long arithmetic, e.g. 90 days is 7,776,000,000 ms
		// after the last change. A null pwdModifyDate gives the epoch, which is always past, so
		// the password counts as expired.
		return from == null ? new Date(0) : new Date(from.getTime() + period * DAY_MILLIS);
	}

	/**
	 * 密码已过期或将在7天内过期时的提示，否则为null
	 */
	@Override
	public String getUserExpiredNotification(String loginName) {
		Date expireDate = getPwdExpireDate(userDmn.loadUserByLoginName(loginName));
		// More than seven days left means no notice. Example: an expiry three days away gets the
		// dated message; one already past gets the expired message.
		if (expireDate == null || expireDate.getTime() - System.currentTimeMillis() > EXPIRE_NOTICE_DAYS * DAY_MILLIS) {
			return null;
		}
		if (expireDate.before(new Date())) {
			return "您的登录密码已过期，请立即修改密码";
		}
		return "您的登录密码将于" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(expireDate) + "过期，请及时修改密码";
	}

	@Override
	public List<SimpleUserDTO> listUsersWhitOutSendingAuthCode() {
		return BeanHelper.copyProperties(userRepo.findByNotSendAuthCodeTrue(), SimpleUserDTO.class);
	}

	/**
	 * 域中登录时仍发送验证码的用户（可被设置为不发送）
	 */
	@Override
	public Page<SimpleUserDTO> prepareUsersWithOutSendingAuthCode(Integer pageIndex, Integer pageSize, String searchContent, String realmGuid) {
		// Users already opted out are excluded, so only those still receiving codes are offered.
		Set<String> notSending = userRepo.findByNotSendAuthCodeTrue().stream().map(UserEntity::getGuid).collect(Collectors.toSet());
		return PageUtil.convertPage(userDmn.pageUsersOfRealms(pageIndex, pageSize, null, null, realmGuid, searchContent, notSending), SimpleUserDTO.class);
	}

	@Override
	@Transactional
	public void disableAuthCode(List<String> userGuids) {
		setNotSendAuthCode(userGuids, true);
	}

	@Override
	@Transactional
	public void enableAuthCode(List<String> userGuids) {
		setNotSendAuthCode(userGuids, false);
	}

	private void setNotSendAuthCode(List<String> userGuids, boolean notSend) {
		for (String userGuid : userGuids) {
			UserEntity user = userDmn.loadByGuid(userGuid);
			user.setNotSendAuthCode(notSend);
			userDmn.save(user);
		}
	}

	@Override
	public boolean ifNotSendLoginAuthcodeByLoginName(String loginName) {
		return Boolean.TRUE.equals(userDmn.loadUserByLoginName(loginName).getNotSendAuthCode());
	}

	/**
	 * 把content（含验证码的短信内容）发到用户的手机上；用户设置为不发送验证码时不发，返回false
	 */
	@Override
	public boolean sendAuthcodeByLoginName(String loginName, String content) {
		User user = userDmn.loadUserByLoginName(loginName);
		// Opted-out users return false before the phone check, so a missing phone is an error only
		// for users who would receive codes.
		if (Boolean.TRUE.equals(user.getNotSendAuthCode())) {
			return false;
		}
		if (StringUtils.isBlank(user.getMobilephone())) {
			throw new BusinessException("用户[{0}]没有手机号，无法发送验证码", loginName);
		}
		smsGateway.send(user.getMobilephone(), content);
		return true;
	}

	@Override
	public BaseUserWithAgentAndNotification getCurrentUserWithNotification(CurrentAction currentAction) {
		String loginName = currentAction.getCurrentUserLoginName();
		BaseUserWithAgentAndNotification result = new BaseUserWithAgentAndNotification();
		result.setUser(withoutPwd(userDmn.loadUserByLoginName(loginName)));
		// Agent identities are filled only when the strategy enables agents.
		if (Boolean.TRUE.equals(realtimeStrategySvc.getEnableAgent())) {
			result.setAgents(userAgentSvc.getIdentities(currentAction));
		}
		result.setNotification(getUserExpiredNotification(loginName));
		return result;
	}

	/**
	 * 用户是否直接拥有公共角色（不属于任何域的角色）
	 */
	@Override
	public Boolean checkUserPublicRoleAuthority(String loginName) {
		String userGuid = userDmn.loadUserByLoginName(loginName).getGuid();
		// Only the user's own memberships count; roles held through posts are not checked.
		return roleMemberDmn.getRoleOfMember(new ArrayList<>(Collections.singletonList(userGuid)), Arrays.asList(1, 2, 3, 4)).stream()
				.anyMatch(role -> role.getRealmGuid() == null);
	}

	/**
	 * 密钥表单的字段
	 */
	@Override
	public String prepareSecretKeys() {
		return "{\"fields\":[{\"name\":\"name\",\"label\":\"密钥名称\",\"required\":true},"
				+ "{\"name\":\"content\",\"label\":\"密钥内容\",\"required\":false},"
				+ "{\"name\":\"remark\",\"label\":\"备注\",\"required\":false}]}";
	}

	@Override
	public UserWithSecretKey getUserWithSecretByLoginName(String loginName) {
		UserWithSecretKey user = withoutPwd(userDmn.loadUserByLoginName(loginName), UserWithSecretKey.class);
		user.setSecretKeys(listUserSecretKeysByUserGuid(user.getGuid()));
		return user;
	}

	@Override
	public List<ExtendedInfo> listUserSecretKeys(String userGuid) {
		return extendedInfoRepo.findByOwnerGuidAndInfoType(userGuid, SECRET_KEY);
	}

	@Override
	@Transactional
	public void addUserSecretKeys(String userGuid, ExtendedInfoDTO secretKeyDTO) {
		ExtendedInfo key = newExtendedInfo(userDmn.loadByGuid(userGuid).getGuid(), SECRET_KEY, new Date());
		saveSecretKey(key, secretKeyDTO);
	}

	@Override
	@Transactional
	public void modifyUserSecretKeys(String userGuid, ExtendedInfoDTO secretKeyDTO) {
		ExtendedInfo key = loadSecretKey(secretKeyDTO.getGuid());
		// A key can only be changed for the user who owns it.
		if (!StringUtils.equals(key.getOwnerGuid(), userGuid)) {
			throw new BusinessException("密钥[{0}]不属于guid=[{1}]的用户", key.getName(), userGuid);
		}
		saveSecretKey(key, secretKeyDTO);
	}

	private void saveSecretKey(ExtendedInfo key, ExtendedInfoDTO secretKeyDTO) {
		if (StringUtils.isBlank(secretKeyDTO.getName())) {
			throw new BusinessException("密钥名称不能为空");
		}
		key.setName(secretKeyDTO.getName());
		key.setContent(secretKeyDTO.getContent());
		key.setRemark(secretKeyDTO.getRemark());
		extendedInfoRepo.save(key);
	}

	private ExtendedInfo loadSecretKey(String keyGuid) {
		ExtendedInfo key = keyGuid == null ? null : extendedInfoRepo.findByGuid(keyGuid);
		// Requiring type secretKey keeps password history entries out of these key operations.
		if (key == null || !SECRET_KEY.equals(key.getInfoType())) {
			throw new BusinessException("guid=[{0}]的密钥不存在", keyGuid);
		}
		return key;
	}

	@Override
	@Transactional
	public void deleteUserSecretKeys(Collection<String> keyGuids) {
		// Only secretKey entries among these guids are deleted; other guids are ignored.
		extendedInfoRepo.deleteAll(extendedInfoRepo.findByGuidInAndInfoType(keyGuids, SECRET_KEY));
	}

	@Override
	public ExtendedInfoDTO getUserSecretKey(String keyGuid) {
		return BeanHelper.copyProperties(loadSecretKey(keyGuid), ExtendedInfoDTO.class);
	}

	@Override
	public List<ExtendedInfo> listCurrentUserSecretKeys(String userGuid) {
		return listUserSecretKeys(userGuid);
	}

	@Override
	public List<UserSecretKey> listUserSecretKeysByUserGuid(String userGuid) {
		return new ArrayList<>(listUserSecretKeys(userGuid));
	}

	/**
	 * 没有调用者，也没有说明其用途：原样返回参数
	 */
	@Override
	public String ccbNotice(String noCheck) {
		return noCheck;
	}
}
