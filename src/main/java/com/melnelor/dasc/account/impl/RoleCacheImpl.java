/*
 * Caches every role in the "allRoles" cache in two forms: a flat list under key 'list' and a Tree
 * built from the roles under key 'tree'. Both forms come from the same query, sorted by sortNo and
 * then roleName. Role add, change and delete events clear every entry, so the next call to either
 * method reloads from the database. Caching works only through the Spring proxy, so calls made
 * from inside this class are not cached.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.dasc.account.api.RoleCache;
import com.melnelor.dasc.account.impl.jpa.RoleRepo;
import com.melnelor.dcc.security.api.account.RoleAddedEvent;
import com.melnelor.dcc.security.api.account.RoleChangedEvent;
import com.melnelor.dcc.security.api.account.RoleDeletedEvent;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

/**
 * 缓存所有角色（按排序号、角色名排序），添加、修改、删除角色时清空
 */
@Service
public class RoleCacheImpl implements RoleCache {

	@Autowired
	RoleRepo roleRepo;

	/**
	 * Copies the query result into a new ArrayList, so the cached value is a list owned by the
	 * cache rather than the repository's returned collection.
	 */
	private List<Role> loadAll() {
		return new ArrayList<>(roleRepo.findAll(PageUtil.getSort("sortNo", "roleName")));
	}

	@Override
	@Cacheable(value = "allRoles", key = "'list'")
	public List<Role> listAll() {
		return loadAll();
	}

	@Override
	@Cacheable(value = "allRoles", key = "'tree'")
	public Tree<Role, String> treeAll() {
		// The tree is built from a fresh load, not from the cached list, so each key triggers its
		// own query after an eviction.
		return new Tree<>(loadAll());
	}

	/**
	 * Takes no event parameter, because only the event types matter; allEntries clears both the
	 * list key and the tree key in one step.
	 */
	@EventListener({RoleAddedEvent.class, RoleChangedEvent.class, RoleDeletedEvent.class})
	@CacheEvict(cacheNames = "allRoles", allEntries = true)
	public void clearAllCache() {
		// 添加/修改/删除 角色时，上面两个方法的缓存清空
	}
}
