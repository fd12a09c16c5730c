/*
 * Checks the user query endpoints over HTTP: lookup by guid, id, login name and identity, searches
 * by realm, state and text, paging, the users of organisations and the organisations of users.
 * Before each test a fresh realm is given the organisation tree from the class comment and three
 * members, so every realm-scoped result can be compared as a set with exactly z, l and w. Results
 * are reduced to sets of guids or of other properties, so neither order nor duplicates affect the
 * assertions.
 */
package com.melnelor.dasc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

/**
 * 用户的查询、搜索、机构中的用户与用户所在的机构。
 * 机构树：unit ─ dept ─ sub，unit ─ branch（单位）─ branchDept；zhang在dept和sub，li在branchDept，wu在unit
 */
class UserLookupTest extends AccountTestBase {

	/**
	 * The fixture guids are set again before each test and are read by every test.
	 */
	String realm, unit, dept, sub, branch, branchDept, z, l, w;
	JSONObject zhang, li, wu;

	@BeforeEach
	void tree() throws Exception {
		realm = newRealm();
		unit = newUnit(realm);
		// Following the class comment, the second argument 1 makes a unit (branch) and 2 makes a
		// department.
		dept = newOrg(unit, 2);
		sub = newOrg(dept, 2);
		branch = newOrg(unit, 1);
		branchDept = newOrg(branch, 2);
		zhang = member(dept, sub);
		li = member(branchDept);
		wu = member(unit);
		z = zhang.getString("guid");
		l = li.getString("guid");
		w = wu.getString("guid");
	}

	/**
	 * Adds the new user to each given organisation in turn; with no arguments the user belongs to
	 * no organisation.
	 */
	JSONObject member(String... orgGuids) throws Exception {
		JSONObject user = newUser(realm);
		for (String org : orgGuids) {
			ok(post("/orgUsers/addUsersToOrg", List.of(user.getString("guid")), "orgGuid", org));
		}
		return user;
	}

	/**
	 * Used to get an organisation's numeric id and shortName, which several endpoints take instead
	 * of the guid.
	 */
	JSONObject org(String guid) throws Exception {
		return okObject(get("/orgs/get", "guid", guid));
	}

	/**
	 * Accepts either a page object, whose rows sit under "content", or a bare array; any other
	 * input fails with a cast exception.
	 */
	static Set<Object> values(Object data, String property) {
		JSONArray array = data instanceof JSONObject ? ((JSONObject) data).getJSONArray("content") : (JSONArray) data;
		return array.stream().map(o -> ((JSONObject) o).get(property)).collect(Collectors.toSet());
	}

	static Set<Object> guids(Object data) {
		return values(data, "guid");
	}

	static Set<Object> set(Object... values) {
		return Set.of(values);
	}

	/**
	 * Sends a GET whose JSON body is the list of organisation ids that these endpoints read.
	 */
	Object withBody(String url, Object body) throws Exception {
		return ok(call(MockMvcRequestBuilders.get(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body))));
	}

	@Test
	void usersAreLookedUp() throws Exception {
		String name = zhang.getString("loginName"), mobile = mobile();
		ok(post("/users/modify", JSONObject.of("guid", z, "email", "zhang@a.com", "mobilephone", mobile)));
		for (String url : List.of("/users/get", "/users/detail/byIdentity", "/users/simples/byIdentity")) {
			assertEquals(name, okObject(get(url, "guid", z)).get("loginName"), url);
		}
		// Both of these endpoints also resolve the numeric id when it is passed in the guid
		// parameter.
		for (String url : List.of("/users/get", "/users/detail/byIdentity")) {
			assertEquals(z, okObject(get(url, "guid", zhang.get("id"))).get("guid"), url);
		}
		JSONObject detail = okObject(get("/users/getDetail", "guid", z));
		// zhang belongs to dept and sub, so the detail lists both organisations and two org-user
		// links.
		assertEquals(List.of(name, set(dept, sub), 2), List.of(detail.get("loginName"), guids(detail.get("orgs")), detail.getJSONArray("orgUsers").size()));
		assertNull(detail.get("loginPwd"));
		assertEquals(set("guid", "userName"), okObject(get("/users/getDetail", "guid", z, "retrieveProperties", "guid,userName")).keySet());
		assertEquals(set("loginName"), okArray(get("/users/list", "retrieveProoperties", "loginName")).getJSONObject(0).keySet());
		assertTrue(guids(ok(get("/users/getAllUsers"))).containsAll(set(z, l)));
		assertEquals(z, okObject(get("/users/getUser", "userId", zhang.get("id"))).get("guid"));
		assertEquals(name, okObject(get("/users/getUserByGuid", "userGuid", z)).get("loginName"));
		assertEquals(set(z, w), guids(ok(get("/users/getUsers", "userIds", zhang.get("id") + "," + wu.get("id")))));
		for (String url : List.of("/users/fulls/byLoginName", "/users/simples/byLoginName", "/users/getUserByLoginName", "/u/byLoginName",
				"/users/getUserWithEmail", "/users/getUserByLoginNameWithStrategy")) {
			// The login name is sent in upper case and still matches, so lookups ignore case by
			// default.
			assertEquals(z, okObject(get(url, "loginName", name.toUpperCase())).get("guid"), url);
		}
		assertEquals("zhang@a.com", okObject(get("/users/getUserWithEmail", "loginName", name)).get("email"));
		assertEquals(zhang.get("userName"), ok(get("/users/getUserName", "loginName", name)));
		// Fuzzy identity lookup also matches on the mobile number set above.
		assertEquals(z, okObject(get("/users/getUserFuzzilyWithStrategy", "userIdentity", mobile)).get("guid"));
		// Creates a second user whose login name is zhang's mobile, so that identity now matches
		// two users.
		String named = okObject(post("/users/add", JSONObject.of("loginName", mobile, "userName", "号"))).getString("guid");
		assertTrue(fails(get("/users/getUserFuzzilyWithStrategyAndUnique", "userIdentity", mobile, "userMustUnique", true)).contains("匹配到2个用户"));
		// When uniqueness is not required, the user whose login name equals the identity is
		// returned.
		assertEquals(named, okObject(get("/users/getUserFuzzilyWithStrategyAndUnique", "userIdentity", mobile, "userMustUnique", false)).get("guid"));
	}

	@Test
	void usersAreSearched() throws Exception {
		// Hanging gives li state 2; locking wu leaves wu's state unchanged.
		ok(post("/users/hang", List.of(l)));
		ok(get("/users/lockUser", "loginName", wu.get("loginName")));
		// With no filter, every user in the realm is returned whatever its state or lock.
		assertEquals(set(z, l, w), guids(ok(get("/users/searchByRealm", "realmGuid", realm))));
		assertEquals(set(l), guids(ok(get("/users/searchByRealm", "realmGuid", realm, "state", 2))));
		assertEquals(set(w), guids(ok(get("/users/searchByRealm", "realmGuid", realm, "isLocked", 1))));
		assertEquals(set(z, l), guids(ok(get("/users/searchByRealm", "realmGuid", realm, "isLocked", 0))));
		for (String url : List.of("/users/searchByState", "/users/simples/pageByCondition")) {
			assertEquals(set(z), guids(ok(get(url, "realmGuid", realm, "pageIndex", 1, "pageSize", 9, "condition", zhang.get("loginName")))), url);
		}
		// Normal users include the locked wu but not the hung li.
		assertEquals(set(z, w), guids(ok(get("/users/normals/pageSimples", "pageIndex", 1, "pageSize", 9, "realmGuid", realm))));
		String other = newRealm(), stranger = newUser(other).getString("guid");
		// Several realms are passed as one comma-separated value; state 1 leaves li out.
		assertEquals(set(z, w, stranger), guids(ok(get("/users/searchUser", "pageIndex", 1, "pageSize", 9, "state", 1, "realmGuids", realm + "," + other))));
		assertEquals(7, okObject(get("/users/prepareSearchBar")).getJSONArray("states").size());
	}

	@Test
	void searchConditionsAreSplitOnSpaces() throws Exception {
		String a = okObject(post("/users/add", JSONObject.of("loginName", uniq("ka"), "userName", "甲乙", "email", "k@Mail.cn", "realmGuid", realm))).getString("guid");
		String b = okObject(post("/users/add", JSONObject.of("loginName", uniq("kb"), "userName", "甲丙", "realmGuid", realm))).getString("guid");
		String c = okObject(post("/users/add", JSONObject.of("loginName", uniq("kc"), "userName", "丁", "jobNumber", "MAIL7", "realmGuid", realm))).getString("guid");
		// Each word must match some field, ignoring case: a matches 甲 in its name and Mail in its
		// email, while c matches only "mail" through jobNumber MAIL7, and b lacks "mail". Leading,
		// trailing and repeated spaces are ignored.
		Object[][] cases = {{"甲 mail", set(a)}, {"mail", set(a, c)}, {" 甲   丙 ", set(b)}};
		for (Object[] search : cases) {
			assertEquals(search[1], guids(ok(get("/users/searchByRealm", "realmGuid", realm, "condition", search[0]))), (String) search[0]);
		}
	}

	@Test
	void pagesSplitTheResultWithoutOverlap() throws Exception {
		Set<Object> seen = new HashSet<>();
		// Page indexes start at 1: three users in pages of 2 give rows of 2 and then 1, both pages
		// reporting totalElements 3.
		int[] sizes = {2, 1};
		for (int pageIndex = 1; pageIndex <= 2; pageIndex++) {
			JSONObject page = okObject(get("/users/searchByState", "realmGuid", realm, "pageIndex", pageIndex, "pageSize", 2));
			assertEquals(List.of(3, sizes[pageIndex - 1]), List.of(page.get("totalElements"), page.getJSONArray("content").size()));
			seen.addAll(guids(page));
		}
		// The union of both pages equals all three users, so no user was left out.
		assertEquals(set(z, l, w), seen);
	}

	@Test
	void usersOfOrganisations() throws Exception {
		Object unitId = org(unit).get("id"), deptId = org(dept).get("id"), branchId = org(branch).get("id");
		// Level 0 covers the whole subtree under unit.
		assertEquals(set(z, l, w), guids(ok(get("/users/listNormalUserByOrgIdAndType", "level", 0, "orgId", unitId))));
		// Level 1 returns only wu, the one direct member of unit.
		assertEquals(set(w), guids(ok(get("/users/getUsersByOrgIdAndType", "level", 1, "orgId", unitId))));
		// li is left out even though branchDept is no deeper than sub, so this result does not
		// reach into the branch unit.
		assertEquals(set(z, w), guids(ok(get("/users/getUsersByOrgIdAndLevel", "orgId", unitId, "level", 2))));
		assertEquals(set(l), guids(withBody("/users/listNormalUsersByOrgIdsRecursive", List.of(branchId))));
		assertEquals(set(z), guids(withBody("/users/getUsersByUnitIdsRecursion", List.of(deptId))));
		// li is found through branch although li is a member only of branchDept.
		assertEquals(set(l), guids(withBody("/users/getOrgUsersByOrgIds", List.of(branchId))));
		ok(post("/users/hang", List.of(l)));
		// After li is hung, only z and w remain normal.
		assertEquals(set(z, w), guids(withBody("/users/listNormalUsersByOrgIds", List.of(unitId))));
	}

	@Test
	void organisationsOfAUser() throws Exception {
		String zName = zhang.getString("loginName");
		Object zId = zhang.get("id"), lId = li.get("id");
		// li's unit is branch, the unit nearest to branchDept, not the top unit.
		assertEquals(branch, okObject(get("/orgs/unit/" + l)).get("guid"));
		assertEquals(unit, okObject(get("/orgs/units/byUserGuid", "userGuid", z)).get("guid"));
		assertEquals(branch, okObject(get("/users/getUserUnitByUserId", "userId", lId)).get("guid"));
		assertEquals(set(unit), guids(ok(get("/users/getUserUnitsByUserId", "userId", zId))));
		assertEquals(set(dept, sub), guids(ok(get("/users/getUserUnit", "type", 1, "loginName", zName))));
		// Type 3 is valid elsewhere but rejected by this endpoint.
		assertTrue(fails(get("/users/getUserUnit", "type", 3, "loginName", zName)).contains("查询类型[3]无效"));
		Object[] names = {org(unit).get("shortName"), org(dept).get("shortName"), org(sub).get("shortName")};
		// The order of the names is not fixed here, so they are split and compared as a set.
		assertEquals(set(names[1], names[2]), set(((String) ok(get("/users/getUnitNamesByLoginName", "type", 1, "loginName", zName))).split(",")));
		// This endpoint's output has a fixed order: unit, then dept, then sub.
		assertEquals(names[0] + "," + names[1] + "," + names[2], ok(get("/users/getUnitNameAndChildrenUnitNamesByLoginName", "type", 1, "loginName", zName)));
		assertEquals(set(unit), guids(ok(get("/users/getUserFirstUnitInUnit", "userId", lId, "unitId", org(unit).get("id")))));
		// li sits under branch, not dept, so nothing is found within dept.
		assertEquals(set(), guids(ok(get("/users/getUserFirstUnitInUnit", "userId", lId, "unitId", org(dept).get("id")))));
		assertEquals(set(dept, sub), guids(ok(get("/users/getUserDirectUnitInUnit", "userId", zId, "unitId", org(dept).get("id")))));
		assertEquals(set(), guids(ok(get("/users/getUserDirectUnitInUnit", "userId", zId, "unitId", org(branch).get("id")))));
		assertEquals(set(dept, sub), guids(ok(get("/users/getOrgsByUserId", "userId", zId))));
		assertEquals(set(unit), guids(ok(get("/orgs/getOrgsOfUserById", "userId", wu.get("id"), "orgTypes", 1))));
		// zhang belongs only to departments, so filtering by org type 1 gives nothing.
		assertEquals(set(), guids(ok(get("/orgs/getOrgsOfUserById", "userId", zId, "orgTypes", 1))));
		// Each row pairs a user with the organisation expected back: zhang gets dept and li gets
		// branch, not branchDept.
		Object[][] regional = {{zhang, dept}, {li, branch}, {wu, unit}};
		for (Object[] user : regional) {
			assertEquals(set(user[1]), guids(ok(get("/users/getRegionalDepartmentOfUser", "loginName", ((JSONObject) user[0]).get("loginName")))));
		}
	}

	@Test
	void userOrgTypeCodes() throws Exception {
		// Each row is type code, user and expected organisations; for example, code 3 returns
		// zhang's direct memberships dept and sub, and nothing for wu, who sits only in unit,
		// while a null code gives unit for zhang.
		Object[][] cases = {{0, zhang, set(unit, dept)}, {0, wu, set(unit)}, {2, li, set(branch)}, {3, zhang, set(dept, sub)}, {3, wu, set()},
				{4, li, set(branch, branchDept)}, {4, wu, set()}, {5, li, set(unit)}, {null, zhang, set(unit)}};
		for (Object[] c : cases) {
			Object loginName = ((JSONObject) c[1]).get("loginName");
			assertEquals(c[2], guids(ok(get("/users/getUserOrgByTypeAndLoginName", "type", c[0], "loginName", loginName))), c[0] + " " + loginName);
		}
		assertTrue(fails(get("/users/getUserOrgByTypeAndLoginName", "type", 6, "loginName", wu.get("loginName"))).contains("无效"));
	}
}
