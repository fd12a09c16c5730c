// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.springboot.domain.springdata;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;

/**
 * 实体领域服务：按id、guid的增删改查，以及按排序号上移、下移
 */
public interface GenericDmn<T, ID> {

	String getEntityName();

	T getByGuid(String guid);

	T loadByGuid(String guid);

	T getById(ID id);

	T loadById(ID id);

	boolean existsByGuid(String guid);

	boolean existsById(ID id);

	<S> List<S> findAll();

	<S> List<S> findAll(Sort sort);

	<S> List<S> findByIds(Collection<ID> ids);

	<S> List<S> findByGuids(Collection<String> guids);

	T save(T entity);

	void delete(T entity);

	void deleteByGuid(String guid);

	void deleteByGuids(Collection<String> guids);

	/**
	 * 在排序范围内与前一个交换排序号
	 */
	void moveUp(String identity);

	/**
	 * 在排序范围内与后一个交换排序号
	 */
	void moveDown(String identity);

	boolean equal(T entity, String identity);

	Integer getSortValue(T entity);

	void setSortValue(T entity, Integer sortValue);
}
