package com.melnelor.dasc.account.api;

import com.alibaba.fastjson2.JSONObject;
import com.unboundid.ldap.sdk.Entry;

/**
 * 把用户信息同步到外部目录
 */
public interface SyncUserSvc {

	/**
	 * 删除该登录名的用户
	 */
	void delete(String loginName);

	/**
	 * 新增或修改用户，返回同步后的条目
	 */
	Entry sync(JSONObject user);
}
