/*
 * Finds the realms a user may manage from the roles the user holds as a member. Those are the
 * realms of system roles (type 1), or every realm when the user holds any role of types 1 to 4
 * that has no realm. UserDmn resolves the login name, RoleMemberDmn lists the roles and RealmDmn
 * fetches the realms.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 域管理员：用户直接拥有的系统角色（roleType为1）所属的域即其可管理的域；
 * 直接拥有公共角色（realmGuid为空）的用户可管理所有的域
 */
@Service
public class RealmManagerDmnImpl implements RealmManagerDmn {

	private static final List<Integer> SYSTEM_ROLE_TYPES = Arrays.asList(1);

	private static final List<Integer> ALL_ROLE_TYPES = Arrays.asList(1, 2, 3, 4);

	@Autowired
	UserDmn userDmn;
	@Autowired
	RoleMemberDmn roleMemberDmn;
	@Autowired
	RealmDmn realmDmn;

	@Override
	public List<Realm> getRealmsOfUserByLoginName(String loginName) {
		User user = userDmn.loadUserByLoginName(loginName);
		Set<String> realmGuids = new LinkedHashSet<>();
		// Roles without a realm are skipped here, and the LinkedHashSet drops repeats when several
		// roles share one realm.
		for (Role role : roleMemberDmn.getRoleOfMember(new ArrayList<>(Arrays.asList(user.getGuid())), SYSTEM_ROLE_TYPES)) {
			if (role.getRealmGuid() != null) {
				realmGuids.add(role.getRealmGuid());
			}
		}
		List<Realm> realms = realmDmn.findByGuids(realmGuids);
		// Sorts by sortNo with null sort numbers last, so 2, null, 1 becomes 1, 2, null.
		Collections.sort(realms, Comparator.comparing(Realm::getSortNo, Comparator.nullsLast(Comparator.naturalOrder())));
		return realms;
	}

	@Override
	public List<Realm> getRealmsOfUserByLoginNameContainPublicRoles(String loginName) {
		User user = userDmn.loadUserByLoginName(loginName);
		// All four role types are checked, not only system roles. The first role with a null realm
		// returns every realm sorted by sortNo.
		for (Role role : roleMemberDmn.getRoleOfMember(new ArrayList<>(Arrays.asList(user.getGuid())), ALL_ROLE_TYPES)) {
			if (role.getRealmGuid() == null) {
				return realmDmn.findAll(PageUtil.getSort("sortNo"));
			}
		}
		return getRealmsOfUserByLoginName(loginName);
	}
}
