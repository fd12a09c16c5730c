/*
 * Reads extended-info rows by owner and type, by a set of guids within one type, or by owner and
 * type newest first.
 */
package com.melnelor.dasc.extended.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Collection;
import java.util.List;

public interface ExtendedInfoRepo extends GuidCrudRepository<ExtendedInfo, Integer> {

	List<ExtendedInfo> findByOwnerGuidAndInfoType(String ownerGuid, String infoType);

	/**
	 * Guids whose row has a different infoType are left out of the result, with no error.
	 */
	List<ExtendedInfo> findByGuidInAndInfoType(Collection<String> guids, String infoType);

	/**
	 * 某对象某类信息，新的在前
	 */
	List<ExtendedInfo> findByOwnerGuidAndInfoTypeOrderByCreateDateDescIdDesc(String ownerGuid, String infoType);
}
