/*
 * Exercises org membership ("posts"), the station roles an org offers and its posts hold, and the
 * role and role-member services. Org and post operations go through the HTTP helpers of the base
 * class, while roles and members are created and checked by calling RoleDmn and RoleMemberDmn
 * directly. Each test builds its own realm, org chain, users and roles, so results can be asserted
 * exactly despite the shared context. The tests show that type 2 roles are accepted as station
 * roles and a type 4 role is not. The leave-relations strategy flag is toggled through reflection
 * and restored in finally.
 */
package com.melnelor.dasc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.test.util.ReflectionTestUtils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;

/**
 * 机构中的用户与岗位角色经 AccountController；角色与角色成员经 RoleDmn、RoleMemberDmn
 */
class OrgUserRoleTest extends AccountTestBase {

	@Autowired
	RoleDmn roleDmn;
	@Autowired
	RoleMemberDmn memberDmn;
	@Autowired
	RealtimeStrategySvc strategy;

	/**
	 * Persists a role with a unique name through roleDmn.add; a null realmGuid makes it public and
	 * parentGuid may be null.
	 */
	RoleEntity role(String realmGuid, int type, String parentGuid, int mutex) {
		RoleEntity role = new RoleEntity();
		role.setRoleName(uniq("Role"));
		role.setRoleType(type);
		role.setRealmGuid(realmGuid);
		role.setParentGuid(parentGuid);
		role.setMutexType(mutex);
		return (RoleEntity) roleDmn.add(role);
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> col(Object items, String key) {
		// JSON results arrive as Maps and service results as beans, which are read through
		// BeanHelper.getProperty. The cast is unchecked, so a wrong T fails only when an element
		// is used, and toList returns an unmodifiable list.
		return ((List<?>) items).stream().map(o -> (T) (o instanceof Map ? ((Map<?, ?>) o).get(key) : BeanHelper.getProperty(o, key))).toList();
	}

	List<String> page(String url, Object... params) throws Exception {
		// Paged endpoints return a Page object; only the guids from its content array are kept.
		return col(okObject(get(url, params)).getJSONArray("content"), "guid");
	}

	String join(String org, String user) throws Exception {
		ok(post("/orgUsers/addUsersToOrg", list(user), "orgGuid", org));
		// Finds the new post by scanning the org's list for the user; get() throws
		// NoSuchElementException if the add did not take effect.
		return okArray(get("/orgUsers/list", "orgGuid", org)).stream().map(o -> (JSONObject) o)
				.filter(o -> user.equals(o.getString("userGuid"))).findFirst().get().getString("guid");
	}

	@Test
	void usersJoinAndLeaveOrgs() throws Exception {
		String realm = newRealm(), unit = newUnit(realm), dept = newOrg(unit, 2);
		JSONObject user1 = newUser(realm);
		String u1 = user1.getString("guid"), u2 = newUser(realm).getString("guid"), u3 = newUser(realm).getString("guid");
		// A user in another realm, which addPrepare must not offer.
		newUser(newRealm());
		// addPrepare offers the realm's users who are not yet in the dept.
		assertEquals(Set.of(u1, u2, u3), Set.copyOf(page("/orgUsers/addPrepare", "orgGuid", dept, "pageIndex", 1, "pageSize", 9)));
		ok(post("/orgUsers/add", list(u1), "orgGuid", dept, "currentUserLoginName", "admin"));
		ok(post("/orgUsers/addUsersToOrg", list(u2), "orgGuid", dept));
		// Both u1 and u3 get the given sortNo 7 rather than consecutive numbers, as the check on
		// the unit's list shows.
		ok(post("/orgUsers/addUsersToOrgAndSortNo", list(u1, u3), "orgGuid", unit, "sortNo", 7));
		// Joining the parent unit does not count as being in the dept, so u3 is still offered.
		assertEquals(List.of(u3), page("/orgUsers/addPrepare", "orgGuid", dept, "pageIndex", 1, "pageSize", 9));
		JSONArray inDept = okArray(get("/orgUsers/list", "orgGuid", dept, "userStates", "1"));
		assertEquals(List.of(u1, u2), col(inDept, "userGuid"));
		String ou1 = inDept.getJSONObject(0).getString("guid");
		assertEquals(user1.getString("loginName"), okObject(get("/orgUsers/get", "guid", ou1)).getString("loginName"));
		assertEquals(List.of(7, 7), col(okArray(get("/orgUsers/list", "orgGuid", unit)), "sortNo"));
		assertEquals(List.of(u1, u2), col(okArray(get("/orgUsers/listUsers", "orgGuid", dept, "level", 1)), "guid"));
		// Level 0 on the unit also returns u2, who is only in the child dept, so that level
		// reaches into sub-orgs while level 1 on the dept gives its direct members.
		assertEquals(Set.of(u1, u2, u3), Set.copyOf(col(okArray(get("/orgUsers/listUsers", "orgGuid", unit, "level", 0)), "guid")));
		JSONObject chain = okArray(get("/orgUsers/listOrgs", "userGuid", u1)).getJSONObject(0);
		// listOrgs returns a tree: the unit at the root with the dept as its child.
		assertEquals(List.of(unit, dept), List.of(chain.getString("guid"), chain.getJSONArray("children").getJSONObject(0).getString("guid")));
		assertEquals(Set.of(unit, dept), Set.copyOf(col(okArray(get("/orgUsers/getUserOrgByUserId", "userId", user1.get("id"))), "guid")));
		assertEquals(Set.of(unit, dept), Set.copyOf(col(okObject(get("/orgUsers/modifyPrepare", "realmGuid", realm)).getJSONArray("orgs"), "guid")));
		assertTrue(okObject(post("/orgUsers/modify", JSONObject.of("guid", ou1, "manager", true))).getBooleanValue("manager"));
		ok(post("/orgUsers/modifyOrgUser", JSONObject.of("guid", ou1, "sortNo", 5)));
		JSONObject modified = okObject(get("/orgUsers/get", "guid", ou1));
		// modifyOrgUser changed sortNo to 5 and left the manager flag set by the earlier modify.
		assertEquals(List.of(5, true), List.of(modified.getInteger("sortNo"), modified.getBoolean("manager")));
		ok(post("/orgUsers/delete", list(ou1), "currentUserLoginName", "admin"));
		// deleteUsersOfOrg takes user guids, whereas delete takes post guids.
		ok(post("/orgUsers/deleteUsersOfOrg", list(u3), "orgGuid", unit));
		assertEquals(List.of(u2), col(okArray(get("/orgUsers/list", "orgGuid", dept)), "userGuid"));
		// u1 lost only the dept post and keeps the post in the unit.
		assertEquals(List.of(u1), col(okArray(get("/orgUsers/list", "orgGuid", unit)), "userGuid"));
	}

	@Test
	void aUserHoldsOnePostInAnOrgAndOnlyInANormalOrg() throws Exception {
		String realm = newRealm(), dept = newOrg(newUnit(realm), 2), user = newUser(realm).getString("guid");
		join(dept, user);
		// A second post for the same user in the same org is refused with a message containing
		// "已有岗位".
		assertTrue(fails(post("/orgUsers/add", list(user), "orgGuid", dept)).contains("已有岗位"));
		// Hanging the org blocks new members, and the list still holds the single post.
		ok(post("/orgs/hang", list(dept)));
		assertTrue(fails(post("/orgUsers/addUsersToOrg", list(newUser(realm).getString("guid")), "orgGuid", dept)).contains("不是正常状态"));
		assertEquals(1, okArray(get("/orgUsers/list", "orgGuid", dept)).size());
	}

	@Test
	void postsMoveUpAndDownAmongTheirOrg() throws Exception {
		String realm = newRealm(), dept = newOrg(newUnit(realm), 2);
		String u1 = newUser(realm).getString("guid"), u2 = newUser(realm).getString("guid"), u3 = newUser(realm).getString("guid");
		String ou1 = join(dept, u1), ou2 = join(dept, u2);
		ok(post("/orgUsers/addUsersToOrgAndSortNo", list(u3), "orgGuid", dept, "sortNo", 1));
		// u3's post is read from index 1, where the sortNo of 1 placed it.
		String ou3 = okArray(get("/orgUsers/list", "orgGuid", dept)).getJSONObject(1).getString("guid");
		// If the list starts as ou1, ou3, ou2: up moves ou3 to the top, the second up and the down
		// of ou2 press against the ends, and the last down returns ou3 to the middle. The expected
		// sortNos 1, 2, 3 show the posts are left numbered in sequence.
		for (String[] move : new String[][] {{"up", ou3}, {"up", ou3}, {"down", ou2}, {"down", ou3}}) {
			ok(post("/orgUsers/" + move[0], null, "guid", move[1]));
		}
		JSONArray posts = okArray(get("/orgUsers/list", "orgGuid", dept));
		assertEquals(List.of(ou1, ou3, ou2), col(posts, "guid"));
		assertEquals(List.of(1, 2, 3), col(posts, "sortNo"));
	}

	@Test
	void orgsOfferStationRoles() throws Exception {
		String realm = newRealm(), dept = newOrg(newUnit(realm), 2);
		String s1 = role(realm, 2, null, 0).getGuid(), s2 = role(realm, 2, null, 0).getGuid(), pub = role(null, 2, null, 0).getGuid();
		String name = roleDmn.loadByGuid(s2).getRoleName();
		RoleEntity post = role(realm, 4, null, 0);
		// Searching by the type 4 role's name finds nothing, so only station roles are offered.
		assertEquals(List.of(), page("/orgs/prepareRoles", "orgGuid", dept, "pageIndex", 1, "pageSize", 9, "searchContent", post.getRoleName()));
		// The lower-cased name still finds s2, so the search ignores case.
		assertEquals(List.of(s2), page("/orgs/prepareRoles", "orgGuid", dept, "pageIndex", 1, "pageSize", 9, "searchContent", name.toLowerCase()));
		// The public role is accepted together with the realm's own roles.
		ok(post("/orgs/addStationRoles", list(s2, s1, pub), "orgGuid", dept));
		assertTrue(fails(post("/orgs/addStationRoles", list(post.getGuid()), "orgGuid", dept)).contains("不是岗位角色"));
		// s2 is no longer offered once the org offers it.
		assertEquals(List.of(), page("/orgs/prepareRoles", "orgGuid", dept, "pageIndex", 1, "pageSize", 9, "searchContent", name));
		ok(post("/orgs/changeStationRoleSortUp", null, "orgGuid", dept, "roleGuid", pub));
		ok(post("/orgs/chanegOrgRoleSortNoDown", null, "orgGuid", dept, "roleGuid", s2));
		// Assuming the roles are listed in the order added (s2, s1, pub): moving pub up gives s2,
		// pub, s1, and moving s2 down gives pub, s2, s1.
		assertEquals(List.of(pub, s2, s1), col(okArray(get("/orgs/listStationRoles", "orgGuid", dept)), "guid"));
		ok(post("/orgs/deleteStationRoles", list(s2), "orgGuid", dept));
		assertEquals(List.of(pub, s1), col(okArray(get("/orgs/listStationRoles", "orgGuid", dept)), "guid"));
	}

	@Test
	void usersTakeStationRolesAndPostsInOrgs() throws Exception {
		String realm = newRealm(), dept = newOrg(newUnit(realm), 2);
		JSONObject user = newUser(realm);
		String u = user.getString("guid"), ou = join(dept, u);
		String s1 = role(realm, 2, null, 0).getGuid(), s2 = role(realm, 2, null, 0).getGuid(), pub = role(null, 2, null, 0).getGuid();
		ok(post("/orgs/addStationRoles", list(s1, s2, pub), "orgGuid", dept));
		// The same parameters are reused for both prepareStationRole calls.
		Object[] prepare = {"orgGuid", dept, "userGuid", u, "realmGuid", realm, "pageIndex", 1, "pageSize", 9};
		assertEquals(List.of(s1, s2, pub), page("/orgUsers/prepareStationRole", prepare));
		ok(post("/orgUsers/addStationRole", list(s1, pub), "orgGuid", dept, "userGuid", u));
		// A station role the org does not offer is refused with a message containing "不是机构".
		assertTrue(fails(post("/orgUsers/addStationRole", list(role(realm, 2, null, 0).getGuid()), "orgGuid", dept, "userGuid", u))
				.contains("不是机构"));
		assertEquals(Set.of(s1, pub), Set.copyOf(col(okArray(get("/orgUsers/listRolesByOrgUser", "orgGuid", dept, "userGuid", u)), "guid")));
		// Roles the post already holds are no longer offered.
		assertEquals(List.of(s2), page("/orgUsers/prepareStationRole", prepare));
		ok(post("/orgUsers/deleteStationRole", list(pub), "orgGuid", dept, "userGuid", u));
		assertEquals(List.of(s1), col(okArray(get("/orgUsers/listRolesByOrgUser", "orgGuid", dept, "userGuid", u)), "guid"));
		String own = role(realm, 4, null, 0).getGuid(), held = role(realm, 4, null, 0).getGuid();
		// One type 4 role names the user as member and the other names the post guid; both count
		// as posts of the user.
		memberDmn.add(own, u, 1);
		memberDmn.add(held, ou, 1);
		assertEquals(Set.of(own, held), Set.copyOf(col(okArray(get("/users/getPostOfUserByGuid", "userGuid", u)), "guid")));
		assertEquals(Set.of(own, held), Set.copyOf(col(okArray(get("/users/getPostOfUserByLoginName", "loginName", user.getString("loginName"))), "guid")));
	}

	@Test
	void stationRolesGoWithThePostOrTheOrgOffer() throws Exception {
		String realm = newRealm(), dept = newOrg(newUnit(realm), 2);
		String u1 = newUser(realm).getString("guid"), u2 = newUser(realm).getString("guid"), ou1 = join(dept, u1), ou2 = join(dept, u2);
		String s1 = role(realm, 2, null, 0).getGuid(), s2 = role(realm, 2, null, 0).getGuid();
		ok(post("/orgs/addStationRoles", list(s1, s2), "orgGuid", dept));
		ok(post("/orgUsers/addStationRole", list(s1, s2), "orgGuid", dept, "userGuid", u1));
		ok(post("/orgUsers/addStationRole", list(s1, s2), "orgGuid", dept, "userGuid", u2));
		ok(post("/orgs/deleteStationRoles", list(s2), "orgGuid", dept));
		// Withdrawing s2 from the org also removed it from u2's post, leaving s1.
		assertEquals(List.of(s1), col(memberDmn.getByMemberGuid(ou2), "roleGuid"));
		ok(post("/orgUsers/delete", list(ou1), "currentUserLoginName", "admin"));
		// Deleting a post removes the post's role memberships.
		assertTrue(memberDmn.getByMemberGuid(ou1).isEmpty());
	}

	@Test
	void roleServiceKeepsRolesOfRealms() throws Exception {
		String realm = newRealm();
		List<String> realms = new ArrayList<>(List.of(realm));
		// Parent and child are type 1 with child under parent; station is type 2.
		RoleEntity parent = role(realm, 1, null, 0), child = role(realm, 1, parent.getGuid(), 0), station = role(realm, 2, null, 0);
		assertEquals(List.of(parent.getGuid(), child.getGuid()), col(roleDmn.listByReamAndRoleTypes(realm, List.of(1)), "guid"));
		assertEquals(parent.getGuid(), roleDmn.getParent(child.getGuid()).getGuid());
		assertEquals(parent.getRoleName() + "/" + child.getRoleName(), roleDmn.getRoleNameChain(child, true));
		Role copy = roleDmn.clone(child, null), copy2 = roleDmn.clone(child, null);
		// A clone is named with the suffix "-副本"; when that name exists, a number is appended.
		assertEquals(List.of(child.getRoleName() + "-副本", child.getRoleName() + "-副本1"), List.of(copy.getRoleName(), copy2.getRoleName()));
		copy.setRoleName(uniq("Renamed"));
		roleDmn.modify(copy);
		assertTrue(col(roleDmn.listAll(), "roleName").contains(copy.getRoleName()));
		roleDmn.deleteByGuid(copy2.getGuid());
		assertFalse(col(roleDmn.listAll(), "guid").contains(copy2.getGuid()));
		// The copies keep the child's parent, so the renamed copy appears in the parent's subtree.
		assertEquals(List.of(parent.getGuid(), copy.getGuid(), child.getGuid()), col(roleDmn.treeAll().get(parent.getGuid()).toDatas(), "guid"));
		// Four roles of types 1 and 2 remain in the realm: parent, child, the renamed copy and
		// station, since copy2 was deleted.
		assertEquals(4, roleDmn.pageByRealmsAndTypes(1, 2, realms, List.of(1, 2)).getTotalElements());
		// An empty realm list and null types filter nothing, so at least these four are counted.
		assertTrue(roleDmn.pageByRealmsAndTypes(1, 2, List.of(), null).getTotalElements() >= 4);
		assertEquals(List.of(station.getGuid()), col(roleDmn.listByRealmsAndTypes(realms, List.of(2), false), "guid"));
		// The upper-cased name still finds the child, so pageSearch ignores case.
		assertEquals(List.of(child.getGuid()), col(roleDmn.pageSearch(1, 5, 1, child.getRoleName().toUpperCase(), realms).getContent(), "guid"));
		assertEquals(List.of(station.getGuid()), col(roleDmn.pageTypesAndRealmGuidAndGuidNotIn(PageRequest.of(0, 5), realm, 2, new ArrayList<>(), null).getContent(), "guid"));
		assertEquals(List.of(parent.getGuid(), copy.getGuid(), child.getGuid()), col(roleDmn.prepareAdd(realm, parent.getGuid(), null).get("parents"), "guid"));
		// The candidate parents offered when modifying parent leave out its child.
		assertFalse(col(roleDmn.prepareModify(parent.getGuid()).get("parents"), "guid").contains(child.getGuid()));
	}

	@Test
	void roleMembersAreUsersAndChildRoles() throws Exception {
		String realm = newRealm(), u1 = newUser(realm).getString("guid"), u2 = newUser(realm).getString("guid"), u3 = newUser(realm).getString("guid");
		// The two type 1 roles carry mutex types 1 and 2; the member role is type 3.
		RoleEntity config = role(realm, 1, null, 1), security = role(realm, 1, null, 2), child = role(realm, 3, null, 0);
		RoleMember m1 = memberDmn.add(config.getGuid(), u1, 1), m2 = memberDmn.add(config.getGuid(), u2, 1);
		// Member type 2 adds a role as member, while type 1 adds a user.
		memberDmn.add(config.getGuid(), child.getGuid(), 2);
		memberDmn.add(security.getGuid(), u3, 1);
		// Without an explicit sortNo, members are numbered 1, 2 in the order added.
		assertEquals(List.of(1, 2), List.of(m1.getSortNo(), m2.getSortNo()));
		assertEquals(7, memberDmn.add(security.getGuid(), child.getGuid(), 2, 7).getSortNo());
		// Filtering by the member role's type: the child is type 3, so types [3] find it and [1]
		// find nothing.
		assertEquals(List.of(child.getGuid()), col(memberDmn.getMembersByType(List.of(config.getGuid()), 2, List.of(3)), "memberGuid"));
		assertEquals(List.of(), memberDmn.getMembersByType(List.of(config.getGuid()), 2, List.of(1)));
		assertEquals(List.of(config.getGuid()), col(memberDmn.getRoleOfMember(new ArrayList<>(List.of(u1)), null), "guid"));
		memberDmn.moveDown(m1.getGuid());
		// Sorted here because the order returned by getMembersByType is not part of the check;
		// moveDown put u1 after u2.
		assertEquals(List.of(u2, u1), col(memberDmn.getMembersByType(config.getGuid(), 1).stream().sorted((a, b) -> a.getSortNo() - b.getSortNo()).toList(), "memberGuid"));
		// With true the result includes u3, a user of the realm's other mutex role; with false it
		// has only config's own users.
		assertTrue(col(memberDmn.getMutexMembersByType(config.getGuid(), 1, 1, true), "memberGuid").contains(u3));
		assertEquals(Set.of(u1, u2), Set.copyOf(col(memberDmn.getMutexMembersByType(config.getGuid(), 1, 1, false), "memberGuid")));
		memberDmn.deleteRolesFromMember(List.of(config.getGuid()), u2);
		assertEquals(List.of(u1), col(memberDmn.getMembersByType(config.getGuid(), 1), "memberGuid"));
		ok(post("/users/depart", list(u1), "currentUserLoginName", "admin"));
		// With the strategy's deleteRelationsWhenUserLeave set, departure removes the user's role
		// memberships.
		assertTrue(memberDmn.getByMemberGuid(u1).isEmpty());
		// Changes the strategy bean for one call; finally restores it because other tests share
		// the context.
		ReflectionTestUtils.setField(strategy, "deleteRelationsWhenUserLeave", false);
		try {
			ok(post("/users/depart", list(u3), "currentUserLoginName", "admin"));
		} finally {
			ReflectionTestUtils.setField(strategy, "deleteRelationsWhenUserLeave", true);
		}
		// With the flag off, u3 keeps its membership in security.
		assertEquals(1, memberDmn.getByMemberGuid(u3).size());
		// Member type 3 is refused with a BusinessException whose message mentions memberType.
		assertTrue(assertThrows(BusinessException.class, () -> memberDmn.getMembersByType(config.getGuid(), 3)).getMessage().contains("memberType"));
	}
}
