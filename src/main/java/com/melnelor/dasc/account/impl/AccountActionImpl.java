/*
 * Adds an organization under a realm and parent through OrgSvc and records a text summary of the
 * addition on the supplied CurrentAction, all in one transaction.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.AccountAction;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AccountActionImpl implements AccountAction {

	@Autowired
	OrgSvc orgSvc;
	@Autowired
	RealmDmn realmDmn;

	/**
	 * 域不存在时不添加；单位加入该域
	 */
	@Override
	@Transactional
	public Org addOrg(String realmGuid, String parentGuid, Org org, CurrentAction currentAction) {
		// The realm is looked up before orgSvc.addOrg, so whatever loadByGuid does with an unknown
		// realm happens before anything is added. An empty realmGuid skips the lookup and leaves
		// realm null.
		Realm realm = StringUtil.isEmpty(realmGuid) ? null : realmDmn.loadByGuid(realmGuid);
		Org added = orgSvc.addOrg(realmGuid, parentGuid, org);
		StringBuffer buffer = new StringBuffer();
		buffer.append("添加机构[" + added.getShortName() + "]:标识[" + added.getGuid() + "]");
		if (realm != null) {
			buffer.append(",所属域[" + realm.getName() + "]");
		}
		// The summary names the new organization's short name and guid, plus the realm name when a
		// realm was loaded, and is stored on currentAction rather than returned.
		currentAction.setResult(buffer.toString());
		return added;
	}
}
