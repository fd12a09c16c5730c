/*
 * Spring Data repository for OrgEntity, mixing queries derived from method names with explicit
 * JPQL. Some methods return the Org interface and others the entity, and sorting comes either from
 * a fixed order by sortNo then shortName or from a caller-supplied Sort. State 3 is read as
 * revoked.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.Org;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

public interface OrgRepo extends GuidCrudRepository<OrgEntity, Integer> {

	/**
	 * 根机构：没有父机构（parentId为0或空）
	 */
	@Query("select o from OrgEntity o where (o.parentId is null or o.parentId = 0) and o.state = ?1 order by o.sortNo, o.shortName")
	List<Org> getRootOrgs(int state);

	/**
	 * Derived query: exact shortName and exact state, with no ordering.
	 */
	List<Org> getByShortNameAndState(String shortName, int state);

	/**
	 * Filters on orgType2 only; unlike getRootOrgs it does not filter on state.
	 */
	@Query("select o from OrgEntity o where o.orgType2 = ?1 order by o.sortNo, o.shortName")
	List<Org> getOrgsByOrgtype2(String orgType2);

	List<Org> getByOrgCodeAndState(String orgCode, int state);

	List<Org> getByRemarkAndState(String remark, int state);

	List<Org> getByOrgTypeAndState(int orgType, int state);

	/**
	 * Returns children of several parents at once, with no state filter and no ordering, unlike
	 * the int overload below.
	 */
	@Query("select o from OrgEntity o where o.parentId in ?1")
	List<OrgEntity> getDirectChildren(Collection<Integer> parentIds);

	/**
	 * 未撤销的直接下级机构（撤销机构时据此判断有无下级）
	 */
	@Query("select o from OrgEntity o where o.parentId = ?1 and o.state <> 3 order by o.sortNo, o.shortName")
	List<OrgEntity> getDirectChildren(int parentId);

	/**
	 * Orgs whose guid is not in guids and whose orgType is in orgTypes.
	 */
	List<Org> findByGuidNotInAndOrgTypeIn(List<String> guids, List<Integer> orgTypes);

	/**
	 * 未撤销（state不为3）的机构
	 */
	@Query("select o from OrgEntity o where o.state <> 3")
	List<OrgEntity> findNotRevoked(Sort sort);

	/**
	 * Matches orgType only, whatever the state; getByOrgTypeAndStateIn below adds a state filter.
	 */
	List<OrgEntity> getByOrgType(int orgType, Sort sort);

	List<Org> getByFullName(String fullName);

	/**
	 * Paged; the Pageable carries both the page and the sort.
	 */
	Page<Org> findByStateIn(Integer[] states, Pageable pageable);

	/**
	 * guid为参数的机构的父机构
	 */
	@Query("select p from OrgEntity p, OrgEntity o where o.guid = ?1 and p.guid = o.parentGuid")
	OrgEntity getParentByGuid(String guid);

	List<OrgEntity> getByOrgTypeAndStateIn(int orgType, Collection<Integer> states, Sort sort);

	List<OrgEntity> findAllByStateIn(Collection<Integer> states, Sort sort);

	/**
	 * Children of the given parent ids whose orgType is in orgTypes, matched by parentId and not
	 * parentGuid.
	 */
	List<Org> getByParentIdInAndOrgTypeIn(Collection<Integer> parentIds, List<Integer> orgTypes);

	/**
	 * Single-result lookup, so more than one org with the same remark makes the call fail.
	 */
	OrgEntity getByRemark(String remark);

	/**
	 * Orgs whose chargeLeaderGuid is the given user guid.
	 */
	List<Org> findByChargeLeaderGuid(String chargeLeaderGuid);
}
