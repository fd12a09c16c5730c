/*
 * Derived-query repository for realm-org links, searchable from either side or by both guids
 * together.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface RealmOrgRepo extends GuidCrudRepository<RealmOrgEntity, Integer> {

	List<RealmOrgEntity> findByRealmGuid(String realmGuid);

	List<RealmOrgEntity> findByOrgGuid(String orgGuid);

	/**
	 * A non-empty result means the org is already linked to the realm.
	 */
	List<RealmOrgEntity> findByRealmGuidAndOrgGuid(String realmGuid, String orgGuid);
}
