/*
 * Manages the link between realms and organizations, stored as RealmOrgEntity rows through
 * RealmOrgRepo. Lookups run in both directions: from a realm to organization guids or entities,
 * and from an organization to its realm guid. add inserts a link only when the pair is absent.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.impl.jpa.RealmOrgEntity;
import com.melnelor.dasc.account.impl.jpa.RealmOrgRepo;
import com.melnelor.dcc.security.api.account.Org;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 域与单位的关系
 */
@Service
public class RealmOrgDmnImpl implements RealmOrgDmn {

	@Autowired
	RealmOrgRepo realmOrgRepo;
	@Autowired
	OrgDmn orgDmn;

	@Override
	public List<String> getOrgGuidsByRealmGuid(String realmGuid) {
		return BeanHelper.copyPropertyToList(realmOrgRepo.findByRealmGuid(realmGuid), String.class, "orgGuid");
	}

	@Override
	public List<Org> getOrgsByRealmGuid(String realmGuid) {
		return orgDmn.findByGuids(getOrgGuidsByRealmGuid(realmGuid));
	}

	/**
	 * 单位已在该域中时不重复添加
	 */
	@Override
	@Transactional
	public void add(String realmGuid, String orgGuid) {
		// Check then insert: an existing pair makes add do nothing, so repeated calls leave one
		// row.
		if (realmOrgRepo.findByRealmGuidAndOrgGuid(realmGuid, orgGuid).isEmpty()) {
			RealmOrgEntity realmOrg = new RealmOrgEntity();
			// Each new link gets a random UUID string as its guid.
			realmOrg.setGuid(UUID.randomUUID().toString());
			realmOrg.setRealmGuid(realmGuid);
			realmOrg.setOrgGuid(orgGuid);
			realmOrgRepo.save(realmOrg);
		}
	}

	/**
	 * 单位不在任何域中时返回null
	 */
	@Override
	public String getRealmGuidByOrgUnitGuid(String unitGuid) {
		List<RealmOrgEntity> realmOrgs = realmOrgRepo.findByOrgGuid(unitGuid);
		// When an organization is linked to several realms, only the first row returned is used.
		return realmOrgs.isEmpty() ? null : realmOrgs.get(0).getRealmGuid();
	}
}
