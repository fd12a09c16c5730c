/*
 * Checks user maintenance over HTTP: creation and editing through several endpoints, state changes
 * and recovery, moving a user between realms, the registration workflow, locking and the rules for
 * login names and mobile numbers. Roles and role memberships are set up through the domain
 * services so the transfer test can check that they are cleared. The last test switches the
 * case-sensitivity flag by reflection on the strategy bean and resets it in a finally block.
 */
package com.melnelor.dasc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

/**
 * 用户的维护、状态、调动、注册与锁定
 */
class UserUpkeepTest extends AccountTestBase {

	@Autowired
	RealtimeStrategySvc strategySvc;
	@Autowired
	RoleDmn roleDmn;
	@Autowired
	RoleMemberDmn roleMemberDmn;

	JSONObject detail(String guid) throws Exception {
		return okObject(get("/users/getDetail", "guid", guid));
	}

	/**
	 * Reads the state through the detail endpoint.
	 */
	int state(String guid) throws Exception {
		return detail(guid).getIntValue("state");
	}

	/**
	 * Takes name/value pairs that override or add to a unique default login and user name; an odd
	 * number of arguments fails with ArrayIndexOutOfBoundsException. The raw response is returned,
	 * so callers choose ok or fails.
	 */
	JSONObject add(Object... properties) throws Exception {
		JSONObject user = JSONObject.of("loginName", uniq("u"), "userName", uniq("用户"));
		for (int i = 0; i < properties.length; i += 2) {
			user.put((String) properties[i], properties[i + 1]);
		}
		return post("/users/add", user);
	}

	/**
	 * Creates a role of type 1 in the realm through RoleDmn, without HTTP.
	 */
	String newRole(String realm) {
		RoleDTO role = new RoleDTO();
		role.setRoleName(uniq("角色"));
		role.setRoleType(1);
		role.setRealmGuid(realm);
		return roleDmn.add(role).getGuid();
	}

	@Test
	void usersAreAddedAndModified() throws Exception {
		String realm = newRealm(), unit = newUnit(realm), dept = newOrg(unit, 2), name = uniq("up"), mobile = mobile();
		// This endpoint's body is a JSON string that must be parsed first; it offers seven states,
		// as the search bar does.
		assertEquals(7, JSON.parseObject((String) ok(get("/users/prepare"))).getJSONArray("states").size());
		JSONObject added = okObject(add("loginName", name, "realmGuid", realm, "loginPwd", "Passw0rd1", "mobilephone", mobile, "orgGuid", unit));
		String guid = added.getString("guid");
		// The password is stored as sha of the plain text given.
		assertEquals(sha("Passw0rd1"), added.getString("loginPwd"));
		// A user added by an administrator has no password change date, unlike a registered one.
		assertNull(added.get("pwdModifyDate"));
		assertEquals(true, ok(get("/users/existByLoginName", "loginName", name.toUpperCase())));
		assertEquals(true, ok(get("/users/existsMobilephone", "mobilephone", mobile)));
		// Passing orgGuid replaces the user's organisation, so afterwards dept is the only one.
		ok(post("/users/modify", JSONObject.of("guid", guid, "userName", "张三丰", "orgGuid", dept)));
		ok(post("/users/updateUser", JSONObject.of("guid", guid, "jobNumber", "J7", "state", 3)));
		// This endpoint identifies the user by login name, with the current user being that same
		// user.
		ok(post("/u/modify", JSONObject.of("loginName", name, "email", "z@a.com"), "currentUserLoginName", name));
		JSONObject user = detail(guid);
		// State 1 is reported although updateUser was sent state 3.
		assertEquals(List.of("张三丰", "J7", "z@a.com", 1, 1, dept), List.of(user.get("userName"), user.get("jobNumber"), user.get("email"),
				user.get("state"), user.getJSONArray("orgs").size(), user.getJSONArray("orgs").getJSONObject(0).get("guid")));

		// The password arrives encoded by enc and is stored as sha of the plain text.
		user = okObject(post("/realmUsers/addUser", JSONObject.of("loginName", uniq("ru"), "userName", "李四",
				"loginPwd", enc("Secr3tPwd")), "realmGuid", realm, "currentUserLoginName", "admin"));
		assertEquals(realm, user.get("realmGuid"));
		assertEquals(sha("Secr3tPwd"), ok(get("/users/getLoginPwdOfUserByLoginName", "loginName", user.get("loginName"))));
		user = okObject(post("/users/addUser", JSONObject.of("loginName", uniq("ad"), "userName", "王五", "loginPwd", "Passw0rd2"), "realmGuid", realm));
		// A user made through addUser starts in state 0 in the given realm.
		assertEquals(List.of(0, realm), List.of(user.get("state"), user.get("realmGuid")));

		String synced = okObject(JSON.parseObject((String) ok(post("/userSync", Map.of("loginName", uniq("sy"), "userName", "赵六",
				"realmGuid", realm, "expirationDate", "2099-01-01", "orgGuid", dept))))).getString("guid");
		// sortNo is sent as the string "6" and read back as the integer 6.
		ok(call(put("/userSync").contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(Map.of("guid", synced, "sortNo", "6")))));
		assertEquals(6, detail(synced).getIntValue("sortNo"));
		assertTrue(okArray(get("/userSync")).toString().contains(synced));
		String pushed = uniq("pu");
		// One push creates a user given without a guid and updates the existing one given with its
		// guid.
		ok(post("/users/push", List.of(JSONObject.of("loginName", pushed, "userName", "推一", "state", 1, "realmGuid", realm),
				JSONObject.of("guid", synced, "state", 1, "userName", "赵七"))));
		assertEquals("赵七", detail(synced).get("userName"));
		assertEquals(realm, okObject(get("/users/simples/byLoginName", "loginName", pushed)).get("realmGuid"));
	}

	@Test
	void usersChangeStateAndRecover() throws Exception {
		String a = newUser(newRealm()).getString("guid");
		// Recovery is refused while the user is still in normal state.
		assertTrue(fails(post("/users/recoverUser", List.of(a))).contains("处于正常状态，不能恢复"));
		// Each row is the action endpoint, the state it sets and the endpoint that recovers it;
		// every row ends in state 1, so the next row starts from normal.
		String[][] steps = {{"/users/hang", "2", "/users/hanged/recover"}, {"/users/hangByGuids", "2", "/users/recoverUser"},
				{"/users/hangupUser", "2", "/users/recoverUser"}, {"/users/depart", "3", "/users/departed/recover"},
				{"/users/departByGuids", "3", "/users/recoverUser"}, {"/users/dimissionUser", "3", "/users/recoverUser"},
				{"/users/retire", "4", "/users/retired/recover"}, {"/users/retireByGuids", "4", "/users/recoverUser"}};
		for (String[] step : steps) {
			ok(post(step[0], List.of(a)));
			assertEquals(Integer.parseInt(step[1]), state(a), step[0]);
			ok(post(step[2], List.of(a)));
			assertEquals(1, state(a), step[2]);
		}
		ok(post("/users/retireByGuid", null, "userGuid", a));
		assertEquals(4, state(a));
		// The previous step left state 3 or 4, so each pass recovers first and then expects the
		// delete to set state 3.
		for (String url : List.of("/users/departByGuid", "/users/leaveUserByGuid", "/userSync/" + a)) {
			ok(post("/users/recoverUser", List.of(a)));
			ok(call(delete(url).param("userGuid", a)));
			assertEquals(3, state(a), url);
		}
		// A push can set states 2 to 4 directly; recovering first makes each change start from 1.
		for (int s = 2; s <= 4; s++) {
			ok(post("/users/recoverUser", List.of(a)));
			ok(post("/users/push", List.of(JSONObject.of("guid", a, "state", s))));
			assertEquals(s, state(a));
		}
	}

	@Test
	void usersAreTransferredBetweenRealms() throws Exception {
		String realm = newRealm(), other = newRealm(), dept = newOrg(newUnit(realm), 2), otherUnit = newUnit(other);
		JSONObject user = newUser(realm);
		String a = user.getString("guid"), b = newUser(realm).getString("guid");
		ok(post("/orgUsers/addUsersToOrg", List.of(a), "orgGuid", dept));
		// The guid of the user's link to dept, used as the role member.
		String orgUser = detail(a).getJSONArray("orgUsers").getJSONObject(0).getString("guid");
		roleMemberDmn.add(newRole(realm), orgUser, 1);
		ok(post("/users/transferOut", null, "userGuid", a, "currentUserLoginName", "admin"));
		JSONObject out = detail(a);
		// Transferring out sets state 5, removes all org links and drops the realm property
		// entirely.
		assertEquals(List.of(5, 0, false), List.of(out.get("state"), out.getJSONArray("orgUsers").size(), out.containsKey("realmGuid")));
		// The role membership on the removed link is deleted as well.
		assertTrue(roleMemberDmn.getByMemberGuid(orgUser).isEmpty());
		assertTrue(ok(get("/users/listUsersWithoutRealm", "pageIndex", 1, "pageSize", 5, "condition", user.get("loginName"))).toString().contains(a));
		// The organisations given must belong to the target realm; dept is in the old one.
		assertTrue(fails(post("/users/transferIn", List.of(dept), "userGuid", a, "realmGuid", other)).contains("不属于域"));
		ok(post("/users/transferIn", List.of(otherUnit), "userGuid", a, "realmGuid", other));
		JSONObject in = detail(a);
		assertEquals(List.of(1, other, otherUnit), List.of(in.get("state"), in.get("realmGuid"), in.getJSONArray("orgs").getJSONObject(0).get("guid")));
		// A user who already belongs to a realm must be transferred out before being transferred
		// in again.
		assertTrue(fails(post("/users/transferIn", null, "userGuid", a, "realmGuid", realm)).contains("请先调离"));
		ok(post("/users/transferOutUser", null, "userGuid", a));
		ok(post("/users/push", List.of(JSONObject.of("guid", b, "state", 5))));
		assertEquals(List.of(5, 5), List.of(state(a), state(b)));
	}

	@Test
	void registrationsAreActivatedApprovedOrRejected() throws Exception {
		JSONObject registration = JSONObject.of("userName", "注册", "loginPwd", "Passw0rd3");
		String[] guids = new String[3];
		for (int i = 0; i < 3; i++) {
			// fluentPut changes the same object each time, so the three registrations differ only
			// by login name; each starts pending in state 0.
			guids[i] = okObject(post("/users/registerUser", registration.fluentPut("loginName", uniq("rg")))).getString("guid");
			assertEquals(0, state(guids[i]));
		}
		// Registration, unlike an administrator's add, sets the password change date.
		assertNotNull(detail(guids[0]).get("pwdModifyDate"));
		assertEquals(1, okObject(get("/users/activateUserByGuid", "userGuid", guids[0])).getIntValue("state"));
		ok(post("/users/registrations/approve", JSONObject.of("guid", guids[1]), "currentUserLoginName", "admin"));
		assertEquals(1, state(guids[1]));
		ok(post("/users/registrations/reject", JSONObject.of("guid", guids[2])));
		// Rejection deletes the user, so the detail can no longer be fetched.
		fails(get("/users/getDetail", "guid", guids[2]));
		// An approved user is no longer pending and cannot be rejected.
		assertTrue(fails(post("/users/registrations/reject", JSONObject.of("guid", guids[1]))).contains("不是待审核的注册用户"));
		assertTrue(fails(post("/users/registrations/approve", JSONObject.of("guid", "nope"))).contains("不存在"));
		String direct = uniq("rg");
		// Approval without a guid but with full registration data creates a user who is active at
		// once.
		ok(post("/users/registrations/approve", registration.fluentPut("loginName", direct)));
		assertEquals(1, okObject(get("/users/simples/byLoginName", "loginName", direct)).getIntValue("state"));
		assertEquals("注册用户必须填写登录密码", fails(post("/users/registerUser", JSONObject.of("loginName", uniq("rg")))));
	}

	@Test
	void usersAreLockedAndUnlocked() throws Exception {
		JSONObject user = newUser(newRealm());
		String guid = user.getString("guid"), name = user.getString("loginName");
		// Locking also accepts the login name in a different case.
		ok(get("/users/lockUser", "loginName", name.toUpperCase()));
		assertEquals(false, ok(get("/users/isUserAvailable", "loginName", name)));
		ok(post("/users/setLoginFailCount", null, "loginName", name, "count", 4));
		assertEquals(List.of(1, 4), List.of(detail(guid).get("locked"), detail(guid).get("loginFailCount")));
		// Unlocking clears both the lock and the failure count.
		ok(post("/users/unlock", null, "userGuid", guid));
		assertEquals(List.of(0, 0), List.of(detail(guid).get("locked"), detail(guid).get("loginFailCount")));
		assertEquals(true, ok(get("/users/isUserAvailable", "loginName", name)));
	}

	@Test
	void identitiesFollowThePolicies() throws Exception {
		String mobile = mobile(), name = uniq("id"), a = okObject(add("loginName", name, "mobilephone", mobile)).getString("guid");
		String b = okObject(add()).getString("guid");
		assertEquals("登录名不能为空", fails(add("loginName", "")));
		assertTrue(fails(add("loginName", "a b")).contains("登录名[a b]不符合规则"));
		// Uniqueness ignores case, so the upper-case form of an existing name is taken.
		assertTrue(fails(add("loginName", name.toUpperCase())).contains("已被其他用户使用"));
		assertTrue(fails(add("mobilephone", "12345")).contains("手机号[12345]不符合规则"));
		assertTrue(fails(add("mobilephone", mobile)).contains("已被其他用户使用"));
		assertTrue(fails(add("realmGuid", "nope")).contains("域不存在"));
		assertTrue(fails(post("/users/modify", JSONObject.of("guid", b, "mobilephone", mobile))).contains("已被其他用户使用"));
		// Giving a its own mobile and a change of case in its own login name is accepted, since
		// the uniqueness checks here leave out the user being changed.
		ok(post("/users/modify", JSONObject.of("guid", a, "loginName", name.toUpperCase(), "mobilephone", mobile)));
		// The field is set on the object behind any Spring proxy, where the flag actually lives.
		Object strategy = AopTestUtils.getUltimateTargetObject(strategySvc);
		try {
			ReflectionTestUtils.setField(strategy, "loginNameCaseSensitive", true);
			// a's name was stored in upper case above, so with case sensitivity on, the lower-case
			// form is not found and can be added.
			assertEquals(false, ok(get("/users/existByLoginName", "loginName", name)));
			ok(add("loginName", name));
		} finally {
			// The bean is shared with other tests in the same context, so the default must be
			// restored even when an assertion fails.
			ReflectionTestUtils.setField(strategy, "loginNameCaseSensitive", false);
		}
	}
}
