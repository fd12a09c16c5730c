/*
 * Drives the account service's endpoints for passwords, login auth codes, per-user secret keys and
 * the signed-in user, and asserts on each response's payload or failure message. It does this
 * through the HTTP helpers of the base class. Each test makes its own realm and users, so the
 * tests do not share data. strategy rewrites a field on the live strategy bean, which every test
 * in the Spring context shares, so each test that calls it puts the field back in a finally block.
 * pwd builds the body that the old/new password endpoints expect.
 */
package com.melnelor.dasc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.api.UserAgentSvc;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

/**
 * 密码、登录验证码、用户密钥与当前用户
 */
class PasswordKeyTest extends AccountTestBase {

	@Autowired
	RealtimeStrategySvc strategySvc;
	/**
	 * Used directly to make one user an agent of another without going through HTTP.
	 */
	@Autowired
	UserAgentSvc userAgentSvc;
	@Autowired
	RoleDmn roleDmn;
	/**
	 * Used with roleDmn to grant roles directly when testing which realms a user manages.
	 */
	@Autowired
	RoleMemberDmn roleMemberDmn;

	/**
	 * AopTestUtils unwraps any Spring proxy so that ReflectionTestUtils sets the field on the
	 * object that does the work. The change outlives the test, so callers restore the field.
	 */
	void strategy(String field, Object value) {
		ReflectionTestUtils.setField((Object) AopTestUtils.getUltimateTargetObject(strategySvc), field, value);
	}

	/**
	 * pwds[0] becomes the old login password and pwds[1] the new one, so at least two values are
	 * needed and any extra values are ignored. The request always names loginName as the current
	 * user and sends executorAdmin as false.
	 */
	JSONObject pwd(String url, String loginName, Object... pwds) throws Exception {
		return post(url, JSONObject.of("loginName", loginName, "oldLoginPwd", pwds[0], "newLoginPwd", pwds[1]),
				"currentUserLoginName", loginName, "executorAdmin", false);
	}

	@Test
	void passwordsAreChangedFromEncryptedText() throws Exception {
		JSONObject user = newUser(newRealm());
		String guid = user.getString("guid"), name = user.getString("loginName");
		assertEquals(guid, okObject(get("/users/preparePwd", "userGuid", guid)).getString("userGuid"));
		assertEquals(true, ok(get("/users/prepareConfig")));
		// The admin-side change needs only the new password, while the /u change on the next line
		// must also present the old one, which is the value just set here.
		ok(post("/users/changePwd", JSONObject.of("userGuid", guid, "newLoginPwd", enc("NewPass22")), "currentUserLoginName", name));
		ok(post("/u/changePwd", JSONObject.of("oldLoginPwd", enc("NewPass22"), "newLoginPwd", enc("Third333"), "newSignPwd", enc("Sign1234")),
				"currentUserLoginName", name));
		// The service stored sha of the plain text even though enc output was sent, for both the
		// login and the sign password.
		assertEquals(sha("Third333"), ok(get("/users/getLoginPwdOfUserByLoginName", "loginName", name)));
		assertEquals(sha("Sign1234"), ok(get("/users/getSignPwdOfUserByLoginName", "loginName", name)));
		// The force-change endpoints take plain text. The next call passes "Fourth44" unencoded as
		// the old password and succeeds.
		assertEquals(true, ok(post("/users/forceChangePwdWithNewLoginPwd", JSONObject.of("loginName", name, "newLoginPwd", "Fourth44"))));
		assertEquals(true, ok(pwd("/users/forceChangePwdWithExecutorAdmin", name, "Fourth44", "Fifth555")));
		assertEquals(sha("Fifth555"), ok(get("/users/getLoginPwdOfUserByLoginName", "loginName", name)));
		assertEquals(false, ok(get("/users/isLoginPasswordExpiredByUserLoginName", "loginName", name)));
	}

	@Test
	void wrongOldWeakRecentAndUndecryptablePasswordsAreRefused() throws Exception {
		String name = newUser(newRealm()).getString("loginName");
		assertEquals("原登录密码不正确", fails(pwd("/u/changePwd", name, enc("Wrong111"), enc("Other111"))));
		// A value that is not enc output is reported as a decryption failure, apart from the
		// wrong-old-password case above.
		assertEquals("密码解密失败", fails(pwd("/u/changePwd", name, "bm90IFJTQQ==", enc("Other111"))));
		// The complexity message has details appended, so only its start is compared.
		assertTrue(fails(pwd("/u/changePwd", name, enc("Passw0rd1"), enc("abcdefgh"))).startsWith("密码不符合复杂度要求"));
		// These three forced changes fill the password history that the next checks read.
		for (String pwd : List.of("Pass0001", "Pass0002", "Pass0003")) {
			ok(post("/users/forceChangePwdWithNewLoginPwd", JSONObject.of("loginName", name, "newLoginPwd", pwd)));
		}
		// Reusing Pass0001 is refused while it is among the last three passwords set: Pass0001,
		// Pass0002 and Pass0003.
		assertEquals("新密码不能与最近3次使用过的密码相同", fails(pwd("/u/changePwd", name, enc("Pass0003"), enc("Pass0001"))));
		// After Pass0004 the last three are Pass0002, Pass0003 and Pass0004, so on the next line
		// Pass0001 is accepted again.
		ok(pwd("/u/changePwd", name, enc("Pass0003"), enc("Pass0004")));
		ok(pwd("/u/changePwd", name, enc("Pass0004"), enc("Pass0001")));
		// Pass0001 is the current login password after the line above, so the login pair is right
		// and the refusal can only come from the wrong old sign password.
		JSONObject sign = JSONObject.of("oldLoginPwd", "Pass0001", "newLoginPwd", "Pass0005", "oldSignPwd", "Wrong111", "newSignPwd", "Sign1234");
		assertEquals("原签字密码不正确", fails(post("/users/forceChangePwdWithExecutorAdmin", sign.fluentPut("loginName", name), "executorAdmin", false)));
	}

	@Test
	void passwordExpiryFollowsTheStrategy() throws Exception {
		String realm = newRealm(), name = uniq("nopwd");
		// The user is added with no login password.
		ok(post("/users/add", JSONObject.of("loginName", name, "userName", uniq("用户"), "realmGuid", realm)));
		try {
			// With no password the user counts as expired at once, and simpleInfo carries the
			// expiry notice.
			assertEquals(true, ok(get("/users/isLoginPasswordExpiredByUserLoginName", "loginName", name)));
			assertEquals("您的登录密码已过期，请立即修改密码", okObject(get("/u/simpleInfo", "currentUserLoginName", name)).getString("notification"));
			// A period of 0 turns expiry off: the user is not expired and there is no notice.
			strategy("passwordExpiredPeriod", 0);
			assertEquals(false, ok(get("/users/isLoginPasswordExpiredByUserLoginName", "loginName", name)));
			assertNull(okObject(get("/u/simpleInfo", "currentUserLoginName", name)).get("notification"));
			// With a period of 1, a freshly set password is not yet expired, but simpleInfo
			// already warns that it will expire.
			strategy("passwordExpiredPeriod", 1);
			ok(post("/users/forceChangePwdWithNewLoginPwd", JSONObject.of("loginName", name, "newLoginPwd", "Pass0001")));
			assertEquals(false, ok(get("/users/isLoginPasswordExpiredByUserLoginName", "loginName", name)));
			assertTrue(okObject(get("/u/simpleInfo", "currentUserLoginName", name)).getString("notification").startsWith("您的登录密码将于"));
		} finally {
			strategy("passwordExpiredPeriod", 90);
		}
	}

	@Test
	void authCodesGoToTheUsersMobileUnlessDisabled() throws Exception {
		String realm = newRealm(), mobile = mobile(), name = uniq("sms");
		String guid = okObject(post("/users/add", JSONObject.of("loginName", name, "userName", uniq("用户"), "realmGuid", realm, "mobilephone", mobile)))
				.getString("guid");
		String noMobile = newUser(realm).getString("loginName");
		// Both realm users are counted before codes are disabled. After disabling codes for guid
		// the count drops to 1, so this page lists only users who still get codes.
		assertEquals(2, okObject(get("/users/prepareWithOutSendingAuthCode", "pageIndex", 1, "pageSize", 10, "realmGuid", realm)).getIntValue("totalElements"));
		ok(post("/users/disableAuthCode", list(guid)));
		assertTrue(okArray(get("/users/getUsersWithoutSendingAuthCode")).toString().contains(guid));
		assertEquals(1, okObject(get("/users/prepareWithOutSendingAuthCode", "pageIndex", 1, "pageSize", 10, "realmGuid", realm)).getIntValue("totalElements"));
		assertEquals(true, ok(get("/users/ifNotSendLoginAuthcodeByLoginName", "loginName", name)));
		assertEquals(false, ok(get("/users/sendAuthcodeByLoginName", "loginName", name, "content", "验证码 111111")));
		ok(post("/users/enableAuthCode", list(guid)));
		assertEquals(false, ok(get("/users/ifNotSendLoginAuthcodeByLoginName", "loginName", name)));
		assertEquals(true, ok(get("/users/sendAuthcodeByLoginName", "loginName", name, "content", "验证码 222222")));
		// The send writes lines to this file, and the newest line ends with a tab, the mobile
		// number, a tab and the content.
		List<String> outbox = Files.readAllLines(Path.of("target/sms-outbox.txt"));
		assertTrue(outbox.get(outbox.size() - 1).endsWith("\t" + mobile + "\t验证码 222222"));
		assertTrue(outbox.stream().noneMatch(line -> line.contains("111111") && line.contains(mobile)));
		// A user without a mobile number makes the send fail instead of returning false.
		assertTrue(fails(get("/users/sendAuthcodeByLoginName", "loginName", noMobile, "content", "x")).contains("没有手机号"));
	}

	@Test
	void secretKeysAreKeptPerUser() throws Exception {
		JSONObject user = newUser(newRealm());
		String guid = user.getString("guid"), name = user.getString("loginName"), other = newUser(newRealm()).getString("guid");
		assertTrue(ok(get("/users/prepareAddSecretKeys")).toString().contains("name"));
		ok(post("/users/addUserSecretKeys", JSONObject.of("name", "k1", "content", "AAA"), "userGuid", guid));
		// A key without a name is refused.
		assertEquals("密钥名称不能为空", fails(post("/users/addUserSecretKeys", JSONObject.of("content", "x"), "userGuid", guid)));
		// Only k1 exists at this point, so index 0 holds its guid.
		String key = okArray(get("/users/listUserSecretKeys", "userGuid", guid)).getJSONObject(0).getString("guid");
		assertEquals("AAA", okObject(get("/users/modifyUserSecretKeys/get", "secretKeyGuid", key)).getString("content"));
		ok(post("/users/modifyUserSecretKeys", JSONObject.of("guid", key, "name", "k1b", "content", "BBB"), "userGuid", guid));
		// Another user's guid may not modify k1, and its content stays BBB, as the next assertion
		// shows.
		assertTrue(fails(post("/users/modifyUserSecretKeys", JSONObject.of("guid", key, "name", "x"), "userGuid", other)).contains("不属于"));
		assertEquals("BBB", okArray(get("/users/getUserSecretKeysByUserGuid", "userGuid", guid)).getJSONObject(0).getString("content"));
		ok(post("/u/addUserSecretKeys", JSONObject.of("name", "k2", "content", "CCC"), "currentUserLoginName", name));
		// The list order is not relied on; k2 is picked out by its name.
		String k2 = okArray(get("/u/secretKeys", "currentUserLoginName", name)).stream().map(JSONObject.class::cast)
				.filter(k -> "k2".equals(k.getString("name"))).findFirst().get().getString("guid");
		ok(post("/u/modifyUserSecretKeys", JSONObject.of("guid", k2, "name", "k2", "content", "DDD"), "currentUserLoginName", name));
		ok(post("/users/deleteUserSecretKeys", list(key)));
		JSONObject info = okObject(get("/u/info", "currentUserLoginName", name));
		assertEquals(name, info.getString("loginName"));
		JSONArray keys = info.getJSONArray("secretKeys");
		assertEquals(1, keys.size());
		assertEquals("DDD", keys.getJSONObject(0).getString("content"));
		fails(get("/users/modifyUserSecretKeys/get", "secretKeyGuid", key));
	}

	@Test
	void theSignedInUserSeesAgentsAndManagedRealms() throws Exception {
		String realm = newRealm(), otherRealm = newRealm();
		JSONObject user = newUser(realm), client = newUser(realm);
		String name = user.getString("loginName");
		// After this call, client appears in the agents list of user.
		userAgentSvc.add(client.getString("guid"), user.getString("guid"), null, null);
		JSONObject info = okObject(get("/u/simpleInfo", "currentUserLoginName", name));
		assertEquals(name, info.getJSONObject("user").getString("loginName"));
		// The password field is left out of the user returned to the signed-in user.
		assertNull(info.getJSONObject("user").get("loginPwd"));
		assertEquals(client.getString("loginName"), info.getJSONArray("agents").getJSONObject(0).getString("loginName"));
		try {
			// With enableAgent false the agents field is absent.
			strategy("enableAgent", false);
			assertNull(okObject(get("/u/simpleInfo", "currentUserLoginName", name)).get("agents"));
		} finally {
			strategy("enableAgent", true);
		}
		assertEquals(0, okArray(get("/u/realms", "currentUserLoginName", name)).size());
		RoleDTO role = new RoleDTO();
		role.setRoleName(uniq("域管理员"));
		// A type-1 role with a realmGuid makes its member a manager of that realm, with
		// checkPublicRoles absent or "1".
		role.setRoleType(1);
		role.setRealmGuid(realm);
		roleMemberDmn.add(roleDmn.add(role).getGuid(), user.getString("guid"), 1);
		for (String check : new String[] {null, "1"}) {
			JSONArray realms = okArray(get("/u/realms", "currentUserLoginName", name, "checkPublicRoles", check));
			assertEquals(List.of(realm), realms.stream().map(r -> ((JSONObject) r).getString("guid")).toList());
		}
		// The same DTO is reused with its realmGuid cleared. Without checkPublicRoles the count
		// stays 1, while with "1" other realms such as otherRealm are also listed.
		role.setRoleName(uniq("公共角色"));
		role.setRealmGuid(null);
		roleMemberDmn.add(roleDmn.add(role).getGuid(), user.getString("guid"), 1);
		assertEquals(1, okArray(get("/u/realms", "currentUserLoginName", name)).size());
		assertTrue(okArray(get("/u/realms", "currentUserLoginName", name, "checkPublicRoles", "1")).toString().contains(otherRealm));
	}
}
