/*
 * Spring Data repository for posts, the org-user rows. Its JPQL joins UserEntity on userGuid and
 * OrgEntity on orgGuid, filtering users by state, where 1 is treated as normal. Several methods
 * return raw Object[] rows in place of entities, and the row layout is given in their comments.
 * The users-by-orgs page uses distinct in both its select and its count, while the list variant
 * does not, so a user with posts in two listed orgs appears twice in the list.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * In pageStationAvailableUserMembers each null parameter switches its filter off through "?n is
 * null or ...". The login name match is a case-insensitive substring, so ad matches Admin, but
 * userStates has no such guard and must hold at least one state.
 */
public interface OrgUserRepo extends GuidCrudRepository<OrgUserEntity, Integer> {

	/**
	 * Posts of one org, ordered by the caller's Sort.
	 */
	List<OrgUserEntity> findByOrgGuid(String orgGuid, Sort sort);

	List<OrgUserEntity> findByOrgGuidIn(Collection<String> orgGuids, Sort sort);

	List<OrgUserEntity> findByUserGuid(String userGuid);

	/**
	 * Returns a list, since no unique constraint on the org and user pair is declared;
	 * countByOrgGuidAndUserGuid below tests for existence.
	 */
	List<OrgUserEntity> findByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	int countByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	/**
	 * Derived delete inside its own transaction; returns the number of posts removed for that org
	 * and user.
	 */
	@Transactional
	long deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	/**
	 * 机构中岗位的最大排序号，没有岗位时为null
	 */
	@Query("select max(ou.sortNo) from OrgUserEntity ou where ou.orgGuid = ?1")
	Integer getMaxSortNo(String orgGuid);

	/**
	 * 用户状态在userStates中的岗位
	 */
	@Query("select ou from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and u.state in ?1")
	List<OrgUserEntity> listByUserStates(Collection<Integer> userStates, Sort sort);

	/**
	 * 机构在orgGuids中、用户状态在userStates中的岗位
	 */
	@Query("select ou from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and ou.orgGuid in ?1 and u.state in ?2")
	List<OrgUserEntity> listByOrgGuidsAndUserStates(Collection<String> orgGuids, Collection<Integer> userStates, Sort sort);

	/**
	 * 岗位可匹配的用户：用户属于域realmGuid（为null时不限），登录名含loginName（不区分大小写，为null时不限），
	 * 状态在userStates中，并排除guid为excludeGuid的岗位（为null时不排除）
	 */
	@Query(value = "select ou from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid"
			+ " and (?1 is null or u.realmGuid = ?1) and (?2 is null or lower(u.loginName) like lower(concat('%', ?2, '%')))"
			+ " and u.state in ?3 and (?4 is null or ou.guid <> ?4)",
			countQuery = "select count(ou) from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid"
			+ " and (?1 is null or u.realmGuid = ?1) and (?2 is null or lower(u.loginName) like lower(concat('%', ?2, '%')))"
			+ " and u.state in ?3 and (?4 is null or ou.guid <> ?4)")
	Page<OrgUserEntity> pageStationAvailableUserMembers(String realmGuid, String loginName, Collection<Integer> userStates,
			String excludeGuid, Pageable pageable);

	/**
	 * 机构+用户树中机构的正常（state为1）用户，每行是Object[]：
	 * [0] 用户guid，[1] 用户姓名，[2] 登录名，[3] 机构id，[4] 岗位的排序号
	 */
	@Query("select u.guid, u.userName, u.loginName, o.id, ou.sortNo from OrgUserEntity ou, UserEntity u, OrgEntity o"
			+ " where ou.userGuid = u.guid and ou.orgGuid = o.guid and u.state = 1 and o.guid in ?1 order by ou.sortNo")
	List listOrgNormalUserExts(Collection<String> orgGuids);

	/**
	 * 所有机构的正常用户，行的格式同listOrgNormalUserExts
	 */
	@Query("select u.guid, u.userName, u.loginName, o.id, ou.sortNo from OrgUserEntity ou, UserEntity u, OrgEntity o"
			+ " where ou.userGuid = u.guid and ou.orgGuid = o.guid and u.state = 1 order by ou.sortNo")
	List listAllOrgNormalUserExts();

	/**
	 * 在这些机构中有岗位的用户（不重复）
	 */
	@Query(value = "select distinct u from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1",
			countQuery = "select count(distinct u) from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1")
	Page<User> pageUsersByOrgGuidIn(Collection<String> orgGuids, Pageable pageable);

	/**
	 * 在这些机构中有岗位的用户，按岗位的排序号（用户在多个机构中时重复出现）
	 */
	@Query("select u from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1 order by ou.sortNo")
	List<User> listUsersByOrgGuidInOrderBySortNo(Collection<String> orgGuids);
}
