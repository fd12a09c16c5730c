// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.List;
import java.util.Locale;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Repository;

/**
 * 按 JPQL 查询，参数按位置绑定到 ?1..?n（集合参数可用于 in ?n）
 */
@Repository
public class GenericDao {

	@PersistenceContext
	EntityManager entityManager;

	/**
	 * 分页查询，总数由 "select count(*) from ..."（去掉 order by）得出
	 *
	 * @param pageIndex   页号，从0开始
	 * @param entityClass 查询的实体类（结果由 JPQL 决定）
	 */
	@SuppressWarnings("unchecked")
	public <T> Page<T> query(int pageIndex, int pageSize, Class<?> entityClass, String jpql, Object... params) {
		Query query = createQuery(jpql, params);
		query.setFirstResult(pageIndex * pageSize);
		query.setMaxResults(pageSize);
		List<T> content = query.getResultList();
		long total = ((Number) createQuery(toCountJpql(jpql), params).getSingleResult()).longValue();
		return new PageImpl<>(content, PageRequest.of(pageIndex, pageSize), total);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> query(Class<?> entityClass, String jpql, Object... params) {
		return createQuery(jpql, params).getResultList();
	}

	private Query createQuery(String jpql, Object... params) {
		Query query = entityManager.createQuery(jpql);
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
		return query;
	}

	private String toCountJpql(String jpql) {
		int orderBy = jpql.toLowerCase(Locale.ROOT).lastIndexOf(" order by ");
		return "select count(*) " + (orderBy < 0 ? jpql : jpql.substring(0, orderBy));
	}
}
