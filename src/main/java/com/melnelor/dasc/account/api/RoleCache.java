package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.List;

/**
 * 角色缓存
 */
public interface RoleCache {

	/**
	 * 所有角色
	 */
	List<Role> listAll();

	/**
	 * 所有角色组成的树（按guid、parentGuid）
	 */
	Tree<Role, String> treeAll();
}
