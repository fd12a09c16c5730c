/*
 * Spring Data repository for users; JpaSpecificationExecutor adds dynamic criteria queries
 * alongside the derived finders and counts.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface UserRepo extends GuidCrudRepository<UserEntity, Integer>, JpaSpecificationExecutor<UserEntity> {

	/**
	 * Exact-match single result: null when absent, and Spring Data throws if several rows share
	 * the name.
	 */
	UserEntity findByLoginName(String loginName);

	/**
	 * 登录名不区分大小写时可能不唯一，故返回列表
	 */
	List<UserEntity> findByLoginNameIgnoreCase(String loginName);

	long countByMobilephone(String mobilephone);

	/**
	 * Counts users with this phone number apart from the row with the given guid. An existing user
	 * saved with an unchanged phone therefore yields 0.
	 */
	long countByMobilephoneAndGuidNot(String mobilephone, String guid);

	long countByEmail(String email);

	long countByEmailAndGuidNot(String email, String guid);

	long countByJobNumber(String jobNumber);

	long countByJobNumberAndGuidNot(String jobNumber, String guid);

	List<UserEntity> findByEmail(String email);

	List<UserEntity> findByMobilephone(String mobilephone);

	List<UserEntity> findByRealmGuid(String realmGuid);

	/**
	 * 有效期早于date且不是该状态的用户
	 */
	List<UserEntity> findByExpirationDateBeforeAndStateNot(Date date, Integer state);

	/**
	 * 登录时不发送验证码的用户
	 */
	List<UserEntity> findByNotSendAuthCodeTrue();
}
