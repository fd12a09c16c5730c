package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.auth.api.CurrentAction;

/**
 * 带操作记录的账户操作
 */
public interface AccountAction {

	/**
	 * 在域中添加机构，并记录操作结果
	 *
	 * @param realmGuid  域guid
	 * @param parentGuid 上级机构guid，可为空
	 */
	Org addOrg(String realmGuid, String parentGuid, Org org, CurrentAction currentAction);
}
