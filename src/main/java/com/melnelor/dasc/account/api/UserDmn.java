/*
 * Domain contract for users stored as UserEntity. It covers lookups by login name or guid, paged
 * queries inside or outside realms, and form and search-bar metadata as JSON strings. It also
 * covers lock and login-failure bookkeeping, password retrieval by login name, and conversion to
 * DTOs. loadUserByLoginName throws when nothing matches, while getUserByLoginName returns null.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface UserDmn extends GenericDmn<UserEntity, Integer> {

	/**
	 * 按登录名载入用户，不存在时抛出异常
	 */
	User loadUserByLoginName(String loginName);

	/**
	 * 按登录名查询用户，不存在时返回null
	 */
	User getUserByLoginName(String loginName);

	List<User> getUserByGuids(List<String> guids);

	/**
	 * 分页查询域中的用户
	 *
	 * @param pageIndex     页编号，从1开始
	 * @param sortProperty  排序属性，可为空
	 * @param direction     排序方向（ASC/DESC），可为空
	 * @param searchContent 搜索条件
	 * @param excludeGuids  排除的用户guid
	 */
	Page pageUsersOfRealms(Integer pageIndex, Integer pageSize, String sortProperty, String direction, String realmGuid,
			String searchContent, Set<String> excludeGuids);

	/**
	 * 分页查询不属于任何域（游离状态）的用户
	 *
	 * @param state     用户状态
	 * @param condition 搜索条件，每个条件以空格分开
	 */
	Page<User> pageUsersWithoutRealm(Integer pageIndex, Integer pageSize, int state, String condition);

	/**
	 * 用户维护的元数据准备
	 */
	String prepare();

	/**
	 * 用户是否存在：有guid时按guid，否则按id
	 */
	boolean exists(User user);

	/**
	 * 所有用户（不含密码）
	 */
	List<UserDTO> getAllUsers();

	/**
	 * unlockUser takes a guid, while lockUser and setLoginFailCount take a login name.
	 */
	void unlockUser(String userGuid);

	void lockUser(String loginName);

	void setLoginFailCount(String loginName, int count);

	/**
	 * 用户查询条的元数据（JSON）
	 */
	String prepareSearchBar();

	SimpleUserDTO getSimpleInfoByLoginName(String loginName);

	SimpleUserDTO getSimpleInfoByGuid(String guid);

	UserDTO convert2DTO(User user);

	List<UserDTO> convert2DTO(List<User> users);

	String getUserName(String loginName);

	/**
	 * Login and signing passwords are read separately, each by login name.
	 */
	String getUserLoginPwdByLoginName(String loginName);

	String getUserSignPwdByLoginName(String loginName);

	/**
	 * 用户状态是否正常，没有找到用户时抛出异常
	 */
	boolean isUserAvailable(String loginName);
}
