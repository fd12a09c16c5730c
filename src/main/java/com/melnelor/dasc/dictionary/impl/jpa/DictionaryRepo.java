/*
 * Declares the Spring Data repository for dictionary entries: entries of a type in sortNo order,
 * plus lookup by mark.
 */
package com.melnelor.dasc.dictionary.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface DictionaryRepo extends GuidCrudRepository<DictionaryEntity, Integer> {

	List<DictionaryEntity> findByTypeOrderBySortNo(String type);

	DictionaryEntity findByMark(String mark);
}
