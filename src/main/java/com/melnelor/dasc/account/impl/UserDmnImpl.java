/*
 * Implements user lookup, paging and account-state changes over the JPA user repository, on top of
 * a generic domain base that is handed the repository and entity name. Every login-name lookup
 * goes through one helper that obeys the case-sensitivity setting, read from the strategy service
 * on each call; the load variants turn a miss into a BusinessException, while the get variants
 * return null. Paged queries build JPA criteria predicates that share one free-text matcher, and
 * they return entities cast to User. prepare and prepareSearchBar emit JSON metadata for forms,
 * built from the fixed state list and the strategy settings.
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
import com.melnelor.bdf.util.base.SqlUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户的CRUD及用户级的业务
 */
@Service
public class UserDmnImpl extends GenericDmnImpl<UserEntity, Integer> implements UserDmn {

	/**
	 * 用户状态（JSON数组）：0 注册待审核，1 正常，2 挂起，3 离职，4 退休，5 调离，6 已失效
	 */
	static final String USER_STATES = "[{\"value\":0,\"type\":\"注册待审核\"},{\"value\":1,\"type\":\"正常\"},"
			+ "{\"value\":2,\"type\":\"已挂起\"},{\"value\":3,\"type\":\"已离职\"},{\"value\":4,\"type\":\"已退休\"},"
			+ "{\"value\":5,\"type\":\"已调离\"},{\"value\":6,\"type\":\"已失效\"}]";

	/**
	 * 模糊搜索匹配的属性
	 */
	private static final String[] SEARCH_FIELDS = {"loginName", "userName", "mobilephone", "email", "jobNumber"};

	/**
	 * Serves every query and save in this class and is also handed to the base class through
	 * getRepository.
	 */
	@Autowired
	UserRepo userRepo;
	/**
	 * Queried on each call rather than copied into fields, so a changed setting applies to the
	 * next lookup.
	 */
	@Autowired
	RealtimeStrategySvc realtimeStrategySvc;

	/**
	 * Used when pageUsersOfRealms gets a blank sort property, for pageUsersWithoutRealm, and for
	 * getAllUsers.
	 */
	Sort defaultSort = PageUtil.getSort("sortNo", "loginName");

	@Override
	public String getEntityName() {
		return "用户";
	}

	@Override
	public GuidCrudRepository<UserEntity, Integer> getRepository() {
		return userRepo;
	}

	/**
	 * 按用户标识（Id或者guid）查找用户：全是数字时按Id
	 */
	@Override
	public UserEntity getByGuid(String guid) {
		// Example: "42" is read as id 42, and "a9f3" goes to the base guid lookup; null and "" are
		// not numeric, so they also go to the base. A guid made only of digits is treated as an
		// id, and a digit string beyond the int range makes Integer.valueOf throw
		// NumberFormatException.
		return StringUtils.isNumeric(guid) ? getById(Integer.valueOf(guid)) : super.getByGuid(guid);
	}

	/**
	 * 按登录名查找用户；登录名不区分大小写时（策略）有多个匹配则优先大小写完全相同的
	 */
	private UserEntity findByLoginName(String loginName) {
		// A blank login name returns null without querying, so the load variants report it as an
		// unknown user.
		if (StringUtil.isBlank(loginName)) {
			return null;
		}
		// Boolean.TRUE.equals makes a null setting count as case-insensitive.
		if (Boolean.TRUE.equals(realtimeStrategySvc.getloginNameCaseSensitive())) {
			return userRepo.findByLoginName(loginName);
		}
		// Example: for "Admin" with rows "admin" and "Admin", the loop returns "Admin" because it
		// matches exactly; if only "admin" exists, that row is returned below.
		List<UserEntity> users = userRepo.findByLoginNameIgnoreCase(loginName);
		for (UserEntity user : users) {
			if (loginName.equals(user.getLoginName())) {
				return user;
			}
		}
		// When no row matches the case exactly, the first row in repository order wins; with no
		// rows at all the result is null.
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * Throwing counterpart of findByLoginName, used by every public method here that needs an
	 * existing user.
	 */
	private UserEntity loadByLoginName(String loginName) {
		UserEntity user = findByLoginName(loginName);
		if (user == null) {
			throw new BusinessException("登录名为[{0}]的用户不存在", loginName);
		}
		return user;
	}

	@Override
	public User loadUserByLoginName(String loginName) {
		// Throws BusinessException for an unknown or blank login name, whereas getUserByLoginName
		// returns null.
		return loadByLoginName(loginName);
	}

	@Override
	public User getUserByLoginName(String loginName) {
		return findByLoginName(loginName);
	}

	@Override
	public List<User> getUserByGuids(List<String> guids) {
		return findByGuids(guids);
	}

	@Override
	public Page<User> pageUsersOfRealms(Integer pageIndex, Integer pageSize, String sortProperty, String direction, String realmGuid,
			String searchContent, Set<String> excludeGuids) {
		// fromOptionalString is case-insensitive, so "desc" works; any direction it cannot parse
		// falls back to ASC.
		Sort sort = StringUtil.isBlank(sortProperty) ? defaultSort
				: PageUtil.getSort(Sort.Direction.fromOptionalString(direction).orElse(Sort.Direction.ASC), sortProperty);
		return pageUsers(PageUtil.getPageRequest(pageIndex, pageSize, sort), (root, query, cb) -> {
			List<Predicate> predicates = new ArrayList<>();
			// A null realmGuid lifts the realm filter; an empty string still filters by equality.
			if (realmGuid != null) {
				predicates.add(cb.equal(root.get("realmGuid"), realmGuid));
			}
			// A null or empty exclusion set adds no condition.
			if (CollectionUtil.isNotEmpty(excludeGuids)) {
				predicates.add(cb.not(root.get("guid").in(excludeGuids)));
			}
			// Always added, because a blank search returns an empty conjunction, which JPA treats
			// as true.
			predicates.add(matchCondition(cb, root, searchContent));
			return cb.and(predicates.toArray(new Predicate[0]));
		});
	}

	/**
	 * 游离用户（realmGuid为空），不含状态为state的用户：控制器传入2，即不列出挂起的用户
	 */
	@Override
	public Page<User> pageUsersWithoutRealm(Integer pageIndex, Integer pageSize, int state, String condition) {
		// Both a null and an empty realmGuid count as "no realm". Null state is kept explicitly
		// because notEqual on a null column is unknown in SQL and would drop the row.
		return pageUsers(PageUtil.getPageRequest(pageIndex, pageSize, defaultSort), (root, query, cb) -> cb.and(
				cb.or(cb.isNull(root.get("realmGuid")), cb.equal(root.get("realmGuid"), "")),
				cb.or(cb.isNull(root.get("state")), cb.notEqual(root.get("state"), state)),
				matchCondition(cb, root, condition)));
	}

	/**
	 * 按条件分页查询用户
	 */
	private Page<User> pageUsers(Pageable pageable, Specification<UserEntity> where) {
		// Mapping with a cast keeps the page metadata and relies on UserEntity being a User.
		return userRepo.findAll(where, pageable).map(User.class::cast);
	}

	/**
	 * 以空格分开的每个条件都包含在登录名、姓名、手机号、邮箱或工号之一中（不区分大小写）
	 */
	private Predicate matchCondition(CriteriaBuilder cb, Root<UserEntity> root, String condition) {
		List<Predicate> all = new ArrayList<>();
		if (StringUtil.isNotBlank(condition)) {
			// StringUtils.split breaks on runs of whitespace. Example: "li 138" yields two tokens,
			// and a user matches only if "li" and "138" each occur in one of the five fields.
			for (String token : StringUtils.split(condition.trim())) {
				// The token is lower-cased to match the lower() applied to each column, then
				// passed through SqlUtil.escapeParam before the % wildcards are added.
				String pattern = "%" + SqlUtil.escapeParam(token.toLowerCase()) + "%";
				List<Predicate> any = new ArrayList<>();
				for (String field : SEARCH_FIELDS) {
					any.add(cb.like(cb.lower(root.get(field)), pattern));
				}
				all.add(cb.or(any.toArray(new Predicate[0])));
			}
		}
		// With no tokens this is the empty conjunction, which matches every row.
		return cb.and(all.toArray(new Predicate[0]));
	}

	/**
	 * 用户表单的元数据：用户状态，以及安全策略中的校验规则和唯一性要求
	 */
	@Override
	public String prepare() {
		JSONObject json = new JSONObject();
		// Parsed so the states are nested as a JSON array rather than embedded as a string.
		json.put("states", JSON.parseArray(USER_STATES));
		json.put("loginNameCaseSensitive", realtimeStrategySvc.getloginNameCaseSensitive());
		json.put("loginNameRule", rule(realtimeStrategySvc.getLoginNameRuleValue(), realtimeStrategySvc.getLoginNameRuleDesc()));
		json.put("userNameRule", rule(realtimeStrategySvc.getUserNameRuleValue(), realtimeStrategySvc.getUserNameRuleDesc()));
		json.put("mobilephoneRule", rule(realtimeStrategySvc.getMobilephoneRuleValue(), realtimeStrategySvc.getMobilephoneRuleDesc()));
		json.put("emailRule", rule(realtimeStrategySvc.getEmailRuleValue(), realtimeStrategySvc.getEmailRuleDesc()));
		json.put("enabledUserEmailValidation", realtimeStrategySvc.getEnabledUserEmailValidation());
		json.put("passwordComplexityCheck", realtimeStrategySvc.getPasswordComplexityCheck());
		json.put("passwordComplexityRule", rule(realtimeStrategySvc.getPasswordComplexityRuleValue(), realtimeStrategySvc.getPasswordComplexityRuleDesc()));
		json.put("mobilephoneMustUnique", realtimeStrategySvc.getMobilephoneMustUnique());
		json.put("emailMustUnique", realtimeStrategySvc.getEmailMustUnique());
		json.put("jobNumberMustUnique", realtimeStrategySvc.getJobNumberMustUnique());
		return json.toJSONString();
	}

	/**
	 * Packs a pattern and its description into one value/desc object for the form.
	 */
	private JSONObject rule(String value, String desc) {
		JSONObject rule = new JSONObject();
		rule.put("value", value);
		rule.put("desc", desc);
		return rule;
	}

	@Override
	public boolean exists(User user) {
		// A non-blank guid takes precedence over the id; a null user, or a user with neither guid
		// nor id, yields false.
		boolean exist = false;
		if (user != null) {
			if (StringUtils.isNotBlank(user.getGuid())) {
				exist = existsByGuid(user.getGuid());
			} else if (user.getId() != null) {
				exist = existsById(user.getId());
			}
		}
		return exist;
	}

	@Override
	public List<UserDTO> getAllUsers() {
		return BeanHelper.convertList(userRepo.findAll(defaultSort), UserDTO.class, true, new String[]{"loginPwd", "signPwd"});
	}

	@Transactional
	@Override
	public void unlockUser(String userGuid) {
		UserEntity user = loadByGuid(userGuid);
		// Unlocking also clears the failure count, so a later run of failed logins counts from
		// zero; lockUser leaves the count as it is.
		user.setLocked(0);
		user.setLoginFailCount(0);
		userRepo.save(user);
	}

	@Transactional
	@Override
	public void lockUser(String loginName) {
		UserEntity user = loadByLoginName(loginName);
		user.setLocked(1);
		userRepo.save(user);
	}

	@Transactional
	@Override
	public void setLoginFailCount(String loginName, int count) {
		UserEntity user = loadByLoginName(loginName);
		// Stores the count as given rather than incrementing it; the caller keeps the running
		// total.
		user.setLoginFailCount(count);
		userRepo.save(user);
	}

	@Override
	public String prepareSearchBar() {
		// Builds JSON from the same state list as prepare, by concatenating the string without
		// parsing it.
		return "{\"states\":" + USER_STATES + "}";
	}

	@Override
	public SimpleUserDTO getSimpleInfoByLoginName(String loginName) {
		return BeanHelper.copyProperties(loadByLoginName(loginName), SimpleUserDTO.class);
	}

	@Override
	public SimpleUserDTO getSimpleInfoByGuid(String guid) {
		return BeanHelper.copyProperties(loadByGuid(guid), SimpleUserDTO.class);
	}

	@Override
	public UserDTO convert2DTO(User user) {
		// Null-safe for a single user; the list overload does no such check.
		return user == null ? null : BeanHelper.copyProperties(user, UserDTO.class);
	}

	@Override
	public List<UserDTO> convert2DTO(List<User> users) {
		return BeanHelper.copyProperties(users, UserDTO.class);
	}

	@Override
	public String getUserName(String loginName) {
		return loadByLoginName(loginName).getUserName();
	}

	@Override
	public String getUserLoginPwdByLoginName(String loginName) {
		return loadByLoginName(loginName).getLoginPwd();
	}

	@Override
	public String getUserSignPwdByLoginName(String loginName) {
		return loadByLoginName(loginName).getSignPwd();
	}

	/**
	 * 状态正常（1）且未锁定
	 */
	@Override
	public boolean isUserAvailable(String loginName) {
		UserEntity user = loadByLoginName(loginName);
		// Integer.valueOf(1).equals also handles nulls. Example: state 1 with locked null gives
		// true, state 1 with locked 1 gives false, and a null or 2 state gives false.
		return Integer.valueOf(1).equals(user.getState()) && !Integer.valueOf(1).equals(user.getLocked());
	}
}
