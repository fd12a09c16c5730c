/*
 * Looks up agent rows by client guid, by agent guid, or by both; the pair finder returns a single
 * entity, or null when none matches.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface UserAgentRepo extends GuidCrudRepository<UserAgentEntity, Integer> {

	UserAgentEntity findByClientGuidAndAgentGuid(String clientGuid, String agentGuid);

	List<UserAgentEntity> findByClientGuid(String clientGuid);

	List<UserAgentEntity> findByAgentGuid(String agentGuid);
}
