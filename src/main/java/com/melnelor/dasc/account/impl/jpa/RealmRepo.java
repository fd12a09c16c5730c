/*
 * Name-count queries for realms, used to test whether a realm name is already taken.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

public interface RealmRepo extends GuidCrudRepository<RealmEntity, Integer> {

	int countByName(String name);

	/**
	 * guid为null时条件“guid不等于null”不成立，结果总是0：新建的域用countByName
	 */
	int countByNameAndGuidNot(String name, String guid);
}
