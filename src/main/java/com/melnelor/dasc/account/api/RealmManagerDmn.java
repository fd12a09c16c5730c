package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.List;

/**
 * 域管理员
 */
public interface RealmManagerDmn {

	/**
	 * 用户可管理的域
	 */
	List<Realm> getRealmsOfUserByLoginName(String loginName);

	/**
	 * 用户可管理的域，包括公共角色权限所及的域
	 */
	List<Realm> getRealmsOfUserByLoginNameContainPublicRoles(String loginName);
}
