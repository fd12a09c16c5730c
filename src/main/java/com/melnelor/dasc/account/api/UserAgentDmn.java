/*
 * Domain contract for delegation records stored as UserAgentEntity, with lookups by client, by
 * agent or by both, and an add operation. When onlyAvailable is true, only records inside their
 * validity window at query time are returned.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.UserAgentEntity;

import java.util.List;

/**
 * 用户代理关系
 * <p>onlyAvailable为true时只查询在有效期内的代理关系</p>
 */
public interface UserAgentDmn extends GenericDmn<UserAgentEntity, Integer> {

	UserAgent getByClientGuidAndAgentGuid(String clientGuid, String agentGuid, Boolean onlyAvailable);

	/**
	 * 该用户作为代理人的代理关系
	 */
	List<UserAgent> findByAgentGuid(String agentGuid, Boolean onlyAvailable);

	/**
	 * 该用户作为委托人的代理关系
	 */
	List<UserAgent> findByClientGuid(String clientGuid, Boolean onlyAvailable);

	UserAgent add(UserAgent userAgent);

	/**
	 * 委托人的所有代理人guid
	 */
	List<String> getAgentGuidByClientGuid(String clientGuid);
}
