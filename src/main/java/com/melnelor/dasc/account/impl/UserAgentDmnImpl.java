/*
 * Reads and adds user agent relations between a client user and an agent user, keyed by their
 * guids. Lookup methods can keep only relations whose time window contains the current moment,
 * where a null bound means the window is open on that side. Entities are returned as the UserAgent
 * interface, and adding accepts any UserAgent implementation.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.UserAgent;
import com.melnelor.dasc.account.api.UserAgentDmn;
import com.melnelor.dasc.account.impl.jpa.UserAgentEntity;
import com.melnelor.dasc.account.impl.jpa.UserAgentRepo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户代理关系；onlyAvailable为true时只取有效期内（开始时间为空或不晚于现在，且结束时间为空或不早于现在）的代理关系
 */
@Service
public class UserAgentDmnImpl extends GenericDmnImpl<UserAgentEntity, Integer> implements UserAgentDmn {

	@Autowired
	UserAgentRepo userAgentRepo;

	@Override
	public String getEntityName() {
		return "用户代理";
	}

	public GuidCrudRepository<UserAgentEntity, Integer> getRepository() {
		return userAgentRepo;
	}

	/**
	 * Both bounds are inclusive. Example: with a begin of 09:00 and an end of 17:00, a check at
	 * 17:00 passes because the end is not before now, while a check at 17:01 fails.
	 */
	private boolean isAvailable(UserAgent userAgent, Date now) {
		return (userAgent.getBeginTime() == null || !userAgent.getBeginTime().after(now))
				&& (userAgent.getEndTime() == null || !userAgent.getEndTime().before(now));
	}

	private List<UserAgent> filter(List<UserAgentEntity> entities, Boolean onlyAvailable) {
		// Reads the clock once, so every entry in the list is judged against the same instant.
		Date now = new Date();
		List<UserAgent> userAgents = new ArrayList<>();
		for (UserAgentEntity entity : entities) {
			// A null or false onlyAvailable keeps every entity; only Boolean.TRUE applies the time
			// window.
			if (!Boolean.TRUE.equals(onlyAvailable) || isAvailable(entity, now)) {
				userAgents.add(entity);
			}
		}
		return userAgents;
	}

	@Override
	public UserAgent getByClientGuidAndAgentGuid(String clientGuid, String agentGuid, Boolean onlyAvailable) {
		UserAgentEntity entity = userAgentRepo.findByClientGuidAndAgentGuid(clientGuid, agentGuid);
		// Returns null both when there is no relation and when the relation exists but falls
		// outside its window.
		if (entity == null || (Boolean.TRUE.equals(onlyAvailable) && !isAvailable(entity, new Date()))) {
			return null;
		}
		return entity;
	}

	@Override
	public List<UserAgent> findByAgentGuid(String agentGuid, Boolean onlyAvailable) {
		return filter(userAgentRepo.findByAgentGuid(agentGuid), onlyAvailable);
	}

	@Override
	public List<UserAgent> findByClientGuid(String clientGuid, Boolean onlyAvailable) {
		return filter(userAgentRepo.findByClientGuid(clientGuid), onlyAvailable);
	}

	@Override
	@Transactional
	public UserAgent add(UserAgent userAgent) {
		// An entity is saved as it is; any other implementation has its properties copied into a
		// new UserAgentEntity first, so the caller's object is not the one persisted.
		return save(userAgent instanceof UserAgentEntity ? (UserAgentEntity) userAgent
				: BeanHelper.copyProperties(userAgent, UserAgentEntity.class));
	}

	@Override
	public List<String> getAgentGuidByClientGuid(String clientGuid) {
		// Takes agentGuid from every relation of the client and applies no time-window check,
		// unlike the find methods.
		return BeanHelper.copyPropertyToList(userAgentRepo.findByClientGuid(clientGuid), String.class, "agentGuid");
	}
}
