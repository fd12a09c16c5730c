package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.Org;

import java.util.List;

/**
 * 域与单位的关系
 */
public interface RealmOrgDmn {

	/**
	 * 域中单位的guid
	 */
	List<String> getOrgGuidsByRealmGuid(String realmGuid);

	/**
	 * 域中的单位
	 */
	List<Org> getOrgsByRealmGuid(String realmGuid);

	/**
	 * 把单位加入域
	 */
	void add(String realmGuid, String orgGuid);

	/**
	 * 单位所在域的guid
	 */
	String getRealmGuidByOrgUnitGuid(String unitGuid);
}
