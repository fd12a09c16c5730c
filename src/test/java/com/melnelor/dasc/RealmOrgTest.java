/*
 * Exercises the realm and organisation endpoints and two org service beans. The tests cover
 * creating, editing and listing realms, building unit, department and team trees, and hanging,
 * recovering and revoking orgs. They also cover moving orgs among their siblings and the refusal
 * message of each rule. Orgs are created through org (any parent) or unit (top level of a realm).
 * Results are compared as shortName lists where order matters and as guid sets where it does not.
 * The states asserted are 1 for normal, 2 for hung and 3 for revoked. Every test makes fresh
 * realms with uniq names, so lists that span the whole store are checked with contains, not
 * equality.
 */
package com.melnelor.dasc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

/**
 * 域与机构及其规则：树的过滤与排序、挂起/恢复/撤销的限制、域名唯一、机构字段校验
 */
class RealmOrgTest extends AccountTestBase {

	/**
	 * The orgType2 value used to create and filter units; the tests expect the dictionary mark QY
	 * to resolve to it.
	 */
	static final String TYPE2 = "7a1c0e52-8f3d-4b6a-9c01-000000000003";

	@Autowired
	RoleDmn roleDmn;
	@Autowired
	OrgSvc orgSvc;
	@Autowired
	OrgDmn orgDmn;

	/**
	 * props are read as key/value pairs that override the defaults, so an odd count throws
	 * ArrayIndexOutOfBoundsException. The fullName is always unique, so the shortName values
	 * compared later differ.
	 */
	JSONObject org(int orgType, String parentGuid, Object... props) throws Exception {
		JSONObject body = JSONObject.of("fullName", uniq("机构"), "orgType", orgType, "parentGuid", parentGuid);
		for (int i = 0; i < props.length; i += 2) {
			body.put((String) props[i], props[i + 1]);
		}
		return okObject(post("/orgs/add", body));
	}

	/**
	 * Uses the same key/value pairing, with orgType 1 as the default. The realm goes as a request
	 * parameter, not in the body.
	 */
	JSONObject unit(String realmGuid, Object... props) throws Exception {
		JSONObject body = JSONObject.of("fullName", uniq("单位"), "orgType", 1);
		for (int i = 0; i < props.length; i += 2) {
			body.put((String) props[i], props[i + 1]);
		}
		return okObject(post("/realmOrgs/addOrgOfRealm", body, "realmGuid", realmGuid));
	}

	/**
	 * Takes Object so that ok(...) results can be passed straight in; a payload that is not an
	 * array of objects throws ClassCastException.
	 */
	static List<String> names(Object list) {
		return ((JSONArray) list).stream().map(o -> ((JSONObject) o).getString("shortName")).toList();
	}

	static List<String> namesOf(JSONObject... orgs) {
		return List.of(orgs).stream().map(o -> o.getString("shortName")).toList();
	}

	/**
	 * A set drops order, for results whose order is not part of the rule.
	 */
	static Set<String> guids(JSONObject result) {
		return okArray(result).stream().map(o -> ((JSONObject) o).getString("guid")).collect(Collectors.toSet());
	}

	/**
	 * Re-reads the org from the server, so that state changes cascaded from a parent are seen.
	 */
	int state(JSONObject org) throws Exception {
		return okObject(get("/orgs/get", "guid", org.getString("guid"))).getIntValue("state");
	}

	/**
	 * Sends a DELETE with one parameter turned to text.
	 */
	JSONObject delete(String url, String name, Object value) throws Exception {
		return call(MockMvcRequestBuilders.delete(url).param(name, String.valueOf(value)));
	}

	@Test
	void realmUpkeep() throws Exception {
		String name = uniq("域");
		String guid = okObject(post("/realms/add", JSONObject.of("name", name, "sortNo", 5))).getString("guid");
		ok(post("/realms/modify", JSONObject.of("guid", guid, "name", name + "改", "remark", "备注")));
		JSONObject realm = okObject(get("/realms/get", "guid", guid));
		assertEquals(List.of(name + "改", "备注", 5), List.of(realm.get("name"), realm.get("remark"), realm.get("sortNo")));
		assertTrue(guids(get("/realms/list")).contains(guid));
		assertTrue(guids(get("/realms/getAllRealms")).contains(guid));
		assertEquals(1, okObject(get("/realms/page", "pageIndex", 1, "pageSize", 1)).getJSONArray("content").size());
		// prepare returns JSON text, not an object, so it is parsed first. The default sortNo
		// exceeds 5 because a realm with sortNo 5 now exists.
		assertTrue(JSON.parseObject((String) ok(get("/realms/prepare"))).getJSONObject("defaults").getIntValue("sortNo") > 5);
		ok(post("/realms/delete", List.of(guid)));
		// A deleted realm reads back as a null payload instead of a failure.
		assertNull(ok(get("/realms/get", "guid", guid)));
	}

	@Test
	void unitsOfRealm() throws Exception {
		String realm = newRealm();
		// second is created before first, yet lists put first ahead because its sortNo is 1.
		JSONObject second = unit(realm, "sortNo", 2), first = unit(realm, "sortNo", 1);
		JSONObject dept = org(2, second.getString("guid"));
		assertEquals(namesOf(first, second), names(ok(get("/realms/units/list", "realmGuid", realm))));
		// listOrgs spans all levels, so the department follows the units.
		assertEquals(namesOf(first, second, dept), names(ok(get("/realmOrgs/listOrgs", "realmGuid", realm))));
		assertEquals(namesOf(dept), names(ok(get("/realmOrgs/listOrgChildren", "parentGuid", second.getString("guid")))));
		JSONObject prepare = okObject(get("/realmOrgs/prepare", "realmGuid", realm, "orgType", 1));
		assertEquals(4, prepare.getJSONArray("orgTypes2").size());
		assertEquals(namesOf(first, second), names(prepare.get("orgs")));
		assertEquals("guid=[nope]的域不存在", fails(post("/realmOrgs/addOrgOfRealm", JSONObject.of("fullName", uniq("单位"), "orgType", 1),
				"realmGuid", "nope")));
	}

	@Test
	void orgUpkeep() throws Exception {
		String realm = newRealm(), code = uniq("C"), remark = uniq("R");
		JSONObject unit = okObject(post("/orgs/addOrg", JSONObject.of("fullName", uniq("单位"), "orgType", 1, "orgCode", code,
				"remark", remark), "realmGuid", realm));
		String unitGuid = unit.getString("guid"), name = uniq("部门");
		JSONObject dept = okObject(post("/orgs/addOrg", JSONObject.of("fullName", uniq("部门"), "orgType", 2), "parentGuid", unitGuid));
		JSONObject team = org(3, dept.getString("guid"));
		assertEquals(namesOf(unit), names(ok(get("/realms/units/list", "realmGuid", realm))));
		JSONObject modify = JSONObject.of("guid", dept.get("guid"), "fullName", name, "shortName", name, "orgType", 2, "state", 1);
		ok(post("/orgs/modify", modify.fluentPut("parentGuid", unitGuid)));
		// Fields named in excludeAttributes keep their stored values: fullName stays name despite
		// "x", while remark is updated.
		ok(post("/orgs/updateOrg", modify.fluentPut("fullName", "x").fluentPut("remark", remark), "excludeAttributes", "fullName,py"));
		JSONObject got = okObject(get("/orgs/get", "guid", dept.get("guid")));
		assertEquals(List.of(name, remark, unitGuid), List.of(got.get("fullName"), got.get("remark"), got.get("parentGuid")));
		int unitId = unit.getIntValue("id"), deptId = dept.getIntValue("id");
		assertEquals(name, okObject(get("/orgs/getOrgById", "orgId", deptId)).get("shortName"));
		assertEquals(List.of(name), names(ok(get("/orgs/getOrgByFullName", "fullName", name))));
		assertEquals(List.of(name), names(ok(get("/orgs/getOrgsByShortName", "shortName", name))));
		assertEquals(namesOf(unit), names(ok(get("/orgs/getOrgsByOrgCode", "orgCode", code))));
		// The unit and the department both carry remark, and their order is not fixed, so they are
		// compared as a set.
		assertEquals(Set.of(name, unit.getString("shortName")), Set.copyOf(names(ok(get("/orgs/getOrgsByRemark", "remark", remark)))));
		assertTrue(names(ok(get("/orgs/getOrgsByOrgType", "orgType", 3))).contains(team.getString("shortName")));
		assertEquals(2, okObject(get("/orgs/getOrgsByPage", "pageIndex", 1, "pageSize", 2)).getJSONArray("content").size());
		// retrieveProoperties, spelled as it stands, limits each returned entry to the guid field.
		assertEquals(Set.of("guid"), okArray(get("/orgs/list", "retrieveProoperties", "guid")).getJSONObject(0).keySet());
		for (String url : List.of("/orgs/list", "/orgs/getAllOrgs", "/orgs/getAllOrgsByStates", "/orgs/getAllBureau")) {
			assertTrue(guids(get(url)).containsAll(Set.of(unitGuid, team.getString("guid"))), url);
		}
		Set<String> roots = guids(get("/orgs/getRoot"));
		assertTrue(roots.contains(unitGuid) && !roots.contains(dept.getString("guid")));
		assertEquals(Set.of(unitGuid), guids(get("/orgs/getBureau", "orgId", unitId)));
		// Whether states is absent or 1, the main bureau is the first orgType 1 entry of the
		// matching getAllOrgsByStates list. null uses the GET endpoint and 1 uses the POST one.
		for (Object states : new Object[] {null, 1}) {
			Object first = okArray(get("/orgs/getAllOrgsByStates", "states", states)).stream().map(JSONObject.class::cast)
					.filter(o -> o.getIntValue("orgType") == 1).findFirst().get().get("guid");
			assertEquals(first, okObject(states == null ? get("/orgs/getMainBureau") : post("/orgs/getMainBureauByStates", null, "states", states)).get("guid"));
		}
		assertEquals(3, okObject(get("/orgs/prepareSearchBar")).getJSONArray("states").size());
		assertEquals(Set.of(unitGuid, dept.getString("guid")), guids(get("/orgs/getOrgsByOrgIds", "orgIds", unitId + "," + deptId)));
	}

	@Test
	void orgStates() throws Exception {
		String unit = newUnit(newRealm());
		JSONObject a = org(2, unit), b = org(2, unit), c = org(2, unit), child = org(3, a.getString("guid"));
		// Hanging a puts its child in state 2 too (2, 2). Recovering lifts only a (1, 2).
		ok(post("/orgs/hang", List.of(a.getString("guid"))));
		assertEquals(List.of(2, 2), List.of(state(a), state(child)));
		ok(post("/orgs/recover", List.of(a.getString("guid"))));
		assertEquals(List.of(1, 2), List.of(state(a), state(child)));
		// a is hung again first: a normal org with a child is refused revocation, as
		// hangRecoverAndRevokeRefusals shows, while a hung one is revoked together with its child.
		ok(get("/orgs/hangById", "orgId", a.get("id")));
		ok(post("/orgs/delete", List.of(a.getString("guid"))));
		assertEquals(List.of(3, 3), List.of(state(a), state(child)));
		ok(get("/orgs/hangByGuid", "orgGuid", b.get("guid")));
		ok(get("/orgs/hangupOrgByGuid", "orgGuid", c.get("guid")));
		assertEquals(List.of(2, 2), List.of(state(b), state(c)));
		ok(post("/orgs/recover", List.of(b.getString("guid"), c.getString("guid"))));
		ok(get("/orgs/hangupOrgById", "orgId", b.get("id")));
		assertEquals(true, ok(delete("/orgs/deleteOrgById", "orgId", b.get("id"))));
		assertEquals(true, ok(delete("/orgs/deleteOrgByGuid", "orgGuid", c.get("guid"))));
		assertEquals(List.of(3, 3), List.of(state(b), state(c)));
		JSONObject pushed = JSONObject.of("guid", uniq("push"), "fullName", uniq("推送"), "orgType", 2, "parentGuid", unit, "state", 1);
		String name = uniq("单位");
		// Push is an upsert: the new guid creates an org, and the unit's existing guid renames it.
		ok(post("/orgs/push", List.of(pushed, JSONObject.of("guid", unit, "fullName", name, "shortName", name, "orgType", 1, "state", 1, "sortNo", 1))));
		assertEquals(List.of(1, name), List.of(state(pushed), okObject(get("/orgs/get", "guid", unit)).get("shortName")));
		// pushed is changed in place, so each push sends only a new state, first 2 and then 3.
		ok(post("/orgs/push", List.of(pushed.fluentPut("state", 2))));
		assertEquals(2, state(pushed));
		ok(post("/orgs/push", List.of(pushed.fluentPut("state", 3))));
		assertEquals(3, state(pushed));
	}

	@Test
	void orgOrder() throws Exception {
		String unit = newUnit(newRealm());
		JSONObject a = org(2, unit, "sortNo", 1), b = org(2, unit, "sortNo", 2), c = org(2, unit, "sortNo", 3);
		Object[] children = {"orgGuid", unit, "childrenLevel", 1, "containSelf", false};
		// Order is a(1), b(2), c(3), and moving c up swaps it with b, giving a, c, b.
		ok(post("/orgs/changeSortUp", null, "orgGuid", c.get("guid")));
		assertEquals(namesOf(a, c, b), names(ok(get("/orgs/listChildren", children))));
		// Moving a down gives c, a, b. c is now first and b last, so the next two moves leave the
		// order as it is.
		ok(post("/orgs/changeSortDown", null, "orgGuid", a.get("guid")));
		ok(post("/orgs/changeSortUp", null, "orgGuid", c.get("guid")));
		ok(post("/orgs/changeSortDown", null, "orgGuid", b.get("guid")));
		assertEquals(namesOf(c, a, b), names(ok(get("/orgs/listChildren", children))));
		// d gets sortNo 4, so the siblings are c, a, b, d. Revoking b drops it from the list, and
		// moving d up puts it just before a, giving c, d, a.
		JSONObject d = org(2, unit, "sortNo", 4);
		ok(post("/orgs/delete", List.of(b.get("guid"))));
		ok(post("/orgs/changeSortUp", null, "orgGuid", d.get("guid")));
		assertEquals(namesOf(c, d, a), names(ok(get("/orgs/listChildren", children))));
		assertEquals("guid=[nope]的机构不存在", fails(post("/orgs/changeSortUp", null, "orgGuid", "nope")));
	}

	@Test
	void orgTree() throws Exception {
		String realm = newRealm();
		JSONObject u = unit(realm, "sortNo", 1);
		String ug = u.getString("guid");
		// Sort numbers run 1 to 4 over u, d, d2 and t, with t under d.
		JSONObject d = org(2, ug, "sortNo", 2), d2 = org(2, ug, "sortNo", 3), t = org(3, d.getString("guid"), "sortNo", 4);
		String dg = d.getString("guid"), user = newUser(realm).getString("guid");
		ok(post("/orgUsers/add", List.of(user), "orgGuid", dg));
		RoleDTO role = new RoleDTO();
		role.setRoleName(uniq("岗位"));
		role.setRoleType(2);
		String roleGuid = roleDmn.add(role).getGuid();
		ok(post("/orgs/addStationRoles", List.of(roleGuid), "orgGuid", dg));
		int uid = u.getIntValue("id"), did = d.getIntValue("id"), tid = t.getIntValue("id");
		// childrenLevel 0 reaches every depth and containSelf adds u. The order follows sortNo,
		// not tree order.
		assertEquals(namesOf(u, d, d2, t), names(ok(get("/orgs/listChildren", "orgGuid", ug, "childrenLevel", 0, "containSelf", true))));
		assertEquals(namesOf(t), names(ok(get("/orgs/listOrgChildren", "parentId", uid, "childrenLevel", 0, "orgType", 3, "containSelf", false))));
		// childrenLevel 1 stops at direct children.
		assertEquals(namesOf(u, d, d2), names(ok(get("/orgs/listOrgChildren", "parentId", uid, "childrenLevel", 1, "containSelf", true))));
		// getOrgByOrgId returns the org's direct children, not the org itself.
		assertEquals(namesOf(d, d2), names(ok(get("/orgs/getOrgByOrgId", "orgId", uid))));
		// The chain starts at the root unit and nests children down to t: u, then d, then t.
		JSONObject chain = okArray(get("/orgs/getOrgChain", "orgIds", tid)).getJSONObject(0);
		assertEquals(List.of(ug, t.getString("guid")), List.of(chain.get("guid"),
				chain.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).get("guid")));
		assertEquals(ug, okObject(get("/orgs/getUnitByOrgId", "orgId", tid)).get("guid"));
		assertEquals(namesOf(u), names(ok(get("/orgs/getUnitByOrgIds", "orgIds", tid + "," + d2.get("id")))));
		assertEquals(namesOf(d, d2), names(ok(get("/users/getOfficesOfParents", "orgIds", uid))));
		assertEquals(Set.of(ug, dg, d2.getString("guid"), t.getString("guid")), guids(get("/orgs/getOrgsByUnitIdsRecursion", "unitIds", uid)));
		// resultMode 2 adds station roles to the orgs. Mode 3 adds the dept's user and its role,
		// and mode 1 adds only the user.
		assertEquals(Set.of(ug, dg, d2.getString("guid"), t.getString("guid"), roleGuid),
				guids(get("/orgs/getExtOrgTree", "realmGuid", realm, "resultMode", 2)));
		assertEquals(Set.of(dg, t.getString("guid"), user, roleGuid), guids(get("/orgs/getExtOrgTree", "orgIds", did, "resultMode", 3)));
		assertEquals(Set.of(dg, t.getString("guid"), user), guids(get("/orgs/getExtOrgTree", "orgIds", did, "resultMode", 1)));
		// Each user node id is "1_" followed by the department id, "_" and the user guid.
		assertTrue(okArray(get("/orgswithusers")).toString().contains("\"1_" + did + "_" + user + "\""));
		ok(post("/orgs/hang", List.of(d2.getString("guid"))));
		// The hung d2 is found when asking for state 2.
		assertEquals(Set.of(d2.getString("guid")), guids(get("/orgs/getOrgsByUnitIdsAndStateRecursion", "unitIds", uid, "states", 2)));
		// The lazy tree gives one level only. Under u it gives d alone, since d2 is hung; under d
		// it gives t and the member user.
		assertEquals(Set.of(dg), guids(get("/orgs/getLazyTreeByOrgId", "orgId", uid)));
		assertEquals(Set.of(t.getString("guid"), user), guids(get("/orgs/getLazyTreeByOrgId", "orgId", did)));
	}

	@Test
	void orgChainsOfTheServices() throws Exception {
		// s has orgType 1 but sits under the unit u, giving the chain u, s, d, t.
		JSONObject u = unit(newRealm(), "sortNo", 50), s = org(1, u.getString("guid"), "sortNo", 1);
		JSONObject d = org(2, s.getString("guid"), "sortNo", 2), t = org(3, d.getString("guid"), "sortNo", 3);
		String tg = t.getString("guid");
		// With false the chain starts at the top unit; with true it starts at s, the nearest
		// orgType 1 org above t.
		assertEquals(namesOf(u, s, d, t), shortNames(orgSvc.listParentOrgList(tg, false)));
		assertEquals(namesOf(s, d, t), shortNames(orgSvc.listParentOrgList(tg, true)));
		assertEquals(u.get("guid"), orgSvc.getRootUnit(tg).getGuid());
		// listSubOrgs gives every descendant of s, which is d and t, and an empty list for the
		// leaf t.
		assertEquals(namesOf(d, t), shortNames(orgSvc.listSubOrgs(1, s.getIntValue("id"))));
		assertEquals(List.of(), orgSvc.listSubOrgs(1, t.getIntValue("id")));
		// A null argument gives null, not an empty list.
		assertNull(orgDmn.listRelatedChildrenRecursion(null));
		assertTrue(orgDmn.listNotRevoke().stream().anyMatch(o -> o.getGuid().equals(tg)));
		// Deleting by id removes t from listNotRevoke.
		orgDmn.delete(t.getIntValue("id"));
		assertTrue(orgDmn.listNotRevoke().stream().noneMatch(o -> o.getGuid().equals(tg)));
	}

	static List<String> shortNames(List<Org> orgs) {
		return orgs.stream().map(Org::getShortName).toList();
	}

	@Test
	void orgsByType2() throws Exception {
		String realm = newRealm(), other = newRealm();
		// Two units of the same second-level type sit in different realms; the third unit of realm
		// has none.
		JSONObject a = unit(realm, "orgType2", TYPE2), b = unit(other, "orgType2", TYPE2);
		unit(realm);
		// realmGuid narrows the result to a. Without it, containsAll is used because other tests
		// make units of the same type.
		assertEquals(namesOf(a), names(ok(get("/orgs/getOrgsByOrgType2", "realmGuid", realm, "orgType2", TYPE2))));
		assertTrue(names(ok(get("/orgs/getOrgsByOrgType2", "orgType2", TYPE2))).containsAll(namesOf(a, b)));
		assertEquals(namesOf(b), names(ok(get("/orgs/getOrgsByOrgType2Mark", "realmGuid", other, "mark", "QY"))));
		assertTrue(names(ok(get("/orgs/getOrgsByOrgType2Mark", "mark", "QY"))).containsAll(namesOf(a, b)));
	}

	@Test
	void chargeLeaders() throws Exception {
		String realm = newRealm();
		JSONObject leader = newUser(realm);
		String unit = newUnit(realm), lg = leader.getString("guid");
		// The leader is set when the department is created.
		JSONObject dept = org(2, unit, "chargeLeaderGuid", lg);
		JSONObject got = okObject(get("/orgs/" + dept.get("guid") + "/charge-leader"));
		assertEquals(leader.get("loginName"), got.get("loginName"));
		assertNull(got.get("loginPwd"));
		// A unit with no leader gives a null payload.
		assertNull(ok(get("/orgs/" + unit + "/charge-leader")));
		assertEquals(namesOf(dept), names(ok(get("/users/" + lg + "/charge-orgs"))));
		assertEquals("guid=[nope]的机构不存在", fails(get("/orgs/nope/charge-leader")));
	}

	@Test
	void realmTreeFiltersByRealmStateTypeAndLevelSortedBySortNo() throws Exception {
		String realm = newRealm();
		// A unit in another realm shows that listOrgs keeps to its realm.
		unit(newRealm());
		JSONObject u2 = unit(realm, "sortNo", 2), u1 = unit(realm, "sortNo", 1), hung = org(2, u2.getString("guid"), "sortNo", 0);
		JSONObject d = org(2, u1.getString("guid"), "sortNo", 3), sub = org(1, d.getString("guid"), "sortNo", 4);
		ok(post("/orgs/hang", List.of(hung.getString("guid"))));
		// The hung org is left out by default. u1 comes before u2 by sortNo, and d and sub follow.
		assertEquals(namesOf(u1, u2, d, sub), names(ok(get("/realmOrgs/listOrgs", "realmGuid", realm))));
		JSONObject t = org(3, d.getString("guid"), "sortNo", 0);
		// t has sortNo 0, so it leads the list although it is deepest: the list is sorted by
		// sortNo alone.
		assertEquals(namesOf(t, u1, u2, d, sub), names(ok(get("/realmOrgs/listOrgs", "realmGuid", realm))));
		// Filtering on orgType 1 also returns sub, which sits under a department.
		assertEquals(namesOf(u1, u2, sub), names(ok(get("/realmOrgs/listOrgs", "realmGuid", realm, "orgType", 1))));
		assertEquals(namesOf(hung), names(ok(get("/realmOrgs/listOrgs", "realmGuid", realm, "orgState", 2))));
		String u1g = u1.getString("guid");
		assertEquals(namesOf(u1, d), names(ok(get("/realmOrgs/listOrgChildren", "parentGuid", u1g, "childLevel", 1, "containSelf", true))));
		// With childLevel 1 and orgType 1 the result is sub, which sits two levels below u1.
		assertEquals(namesOf(sub), names(ok(get("/realmOrgs/listOrgChildren", "parentGuid", u1g, "childLevel", 1, "orgType", 1))));
		assertEquals(namesOf(t, d, sub), names(ok(get("/orgs/listChildren", "orgGuid", u1g, "childrenLevel", 0, "containSelf", false))));
		// u2's only child is hung, so the list is empty.
		assertEquals(List.of(), names(ok(get("/orgs/listChildren", "orgGuid", u2.getString("guid"), "childrenLevel", 0, "containSelf", false))));
		assertEquals("查询的级别不能为负数。", fails(get("/orgs/listChildren", "orgGuid", u1g, "childrenLevel", -1, "containSelf", false)));
	}

	@Test
	void hangRecoverAndRevokeRefusals() throws Exception {
		String realm = newRealm();
		JSONObject unit = unit(realm), dept = org(2, unit.getString("guid")), team = org(3, dept.getString("guid"));
		JSONObject staffed = org(2, unit.getString("guid"));
		List<String> u = List.of(unit.getString("guid")), d = List.of(dept.getString("guid")), s = List.of(staffed.getString("guid"));
		ok(post("/orgUsers/add", List.of(newUser(realm).getString("guid")), "orgGuid", s.get(0)));
		// A normal org is refused revocation if it has children or members.
		assertTrue(fails(post("/orgs/delete", d)).endsWith("因为它拥有子级机构。"));
		assertTrue(fails(post("/orgs/delete", s)).endsWith("因为有人隶属于该机构。"));
		assertEquals("已经是正常机构不需要被恢复", fails(post("/orgs/recover", d)));
		// A missing guid fails the whole hang, and dept stays in state 1 (next line), so no org is
		// hung by a failed call.
		assertEquals("被挂机机构不存在", fails(post("/orgs/hang", List.of(d.get(0), "nope"))));
		assertEquals(1, state(dept));
		ok(post("/orgs/hang", d));
		assertEquals("目标机构已经是挂起状态", fails(post("/orgs/hang", d)));
		// An org whose parent is hung cannot be recovered.
		assertEquals("该机构不允许被恢复，它的父级机构处于挂起或撤销状态", fails(post("/orgs/recover", List.of(team.getString("guid")))));
		// The hung dept can be revoked, and revoking cascades to team.
		ok(post("/orgs/delete", d));
		assertEquals(3, state(team));
		assertEquals("撤销的机构不允许被恢复", fails(post("/orgs/recover", d)));
		assertEquals("撤销的机构不允许被挂起", fails(post("/orgs/hang", d)));
		assertEquals("当前机构已经是撤销状态", fails(post("/orgs/delete", d)));
		assertEquals("guid=[nope]的机构不存在", fails(post("/orgs/recover", List.of("nope"))));
		// Once hung, staffed can be revoked despite its member, and afterwards it lists no users.
		ok(post("/orgs/hang", s));
		ok(post("/orgs/delete", s));
		assertEquals(List.of(), okArray(get("/orgUsers/listUsers", "orgGuid", s.get(0), "level", 1)));
		// The unit is normal, but its children are all revoked, so it can be revoked.
		ok(post("/orgs/delete", u));
		assertEquals(3, state(unit));
	}

	@Test
	void realmNamesAreUniqueAndRealmsInUseStay() throws Exception {
		String name = uniq("域"), other = newRealm();
		String guid = okObject(post("/realms/add", JSONObject.of("name", name))).getString("guid");
		assertEquals("域名称[" + name + "]已存在", fails(post("/realms/add", JSONObject.of("name", name))));
		// Renaming another realm to a taken name is refused, while resaving the same realm with
		// its own name succeeds.
		assertEquals("域名称[" + name + "]已存在", fails(post("/realms/modify", JSONObject.of("guid", other, "name", name))));
		assertEquals(name, okObject(post("/realms/modify", JSONObject.of("guid", guid, "name", name, "sortNo", 3))).get("name"));
		// A name of only a blank space counts as empty.
		assertEquals("域名称不能为空", fails(post("/realms/add", JSONObject.of("name", " "))));
		assertEquals("guid=[nope]的域不存在", fails(post("/realms/delete", List.of("nope"))));
		unit(guid);
		newUser(other);
		// A realm that still has a unit or a user cannot be deleted.
		assertEquals("域[" + name + "]下还有单位，不能删除", fails(post("/realms/delete", List.of(guid))));
		assertTrue(fails(post("/realms/delete", List.of(other))).endsWith("下还有用户，不能删除"));
	}

	@Test
	void orgFieldsAreChecked() throws Exception {
		String realm = newRealm();
		assertEquals("单位二级类型不存在", fails(post("/realmOrgs/addOrgOfRealm", JSONObject.of("fullName", uniq("单位"), "orgType", 1,
				"orgType2", "nope"), "realmGuid", realm)));
		JSONObject unit = unit(realm);
		assertEquals(namesOf(unit), names(ok(get("/realms/units/list", "realmGuid", realm))));
		// Each later fluentPut changes this object, so every modify request keeps all earlier
		// changes.
		JSONObject modify = JSONObject.of("guid", unit.get("guid"), "fullName", "x", "shortName", "x", "orgType", 1, "state", 1)
				.fluentPut("sortNo", 1);
		assertEquals("单位二级类型不存在", fails(post("/orgs/modify", modify.fluentPut("orgType2", "nope"))));
		ok(post("/orgs/modify", modify.fluentPut("orgType2", TYPE2)));
		assertTrue(guids(get("/orgs/getOrgsByOrgType2", "orgType2", TYPE2)).contains(unit.getString("guid")));
		assertEquals("字典中单位二级类型不存在", fails(get("/orgs/getOrgsByOrgType2Mark", "mark", "nope")));
		assertTrue(fails(post("/orgs/modify", modify.fluentPut("fullName", ""))).endsWith("[fullName]的值为空。"));
		assertTrue(fails(post("/orgs/add", JSONObject.of("orgType", 1))).startsWith("无法添加新的机构"));
		// A department cannot be a root org.
		assertEquals("部门不能做为根级机，请选择单位或部门作为父级机构", fails(post("/orgs/add", JSONObject.of("fullName", uniq("部门"), "orgType", 2))));
		assertEquals("guid=[nope]的用户不存在", fails(post("/orgs/add", JSONObject.of("fullName", uniq("单位"), "orgType", 1,
				"chargeLeaderGuid", "nope"))));
	}
}
