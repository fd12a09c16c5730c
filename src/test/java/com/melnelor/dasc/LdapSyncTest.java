/*
 * Checks that user changes made through the HTTP endpoints are mirrored into an LDAP directory.
 * Before the context starts, ldapSettings launches an in-memory directory on a free port and
 * points the port, the sync switch and a separate H2 database at it, so this class runs in its own
 * Spring context. Entries are found by uid under the users branch, or by a businessCategory
 * holding the user guid. The tests cover the attribute mapping, removal on departure, later
 * modifications including a login rename, and that nothing is written while the enable field is
 * off.
 */
package com.melnelor.dasc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

import com.alibaba.fastjson2.JSONObject;
import com.melnelor.dasc.account.api.SyncUserSvc;
import com.melnelor.dasc.util.PwdUtil;
import com.melnelor.ldapserver.LdapServerRunner;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * 用户实时同步到LDAP：本类的上下文打开同步，目录为本机随机端口上的内存目录
 */
class LdapSyncTest extends AccountTestBase {

	static final String USERS = "ou=users,dc=dasc,dc=local";
	static InMemoryDirectoryServer ldap;

	@Autowired
	PwdUtil pwdUtil;
	@Autowired
	SyncUserSvc syncUserSvc;

	@DynamicPropertySource
	static void ldapSettings(DynamicPropertyRegistry registry) throws Exception {
		// Port 0 lets the server take any free port; the real port is read back through
		// getListenPort.
		ldap = LdapServerRunner.start(0, USERS, "cn=admin,dc=dasc,dc=local", "dasc-ldap-admin");
		// Passed as a supplier, so the port is read when the property is resolved.
		registry.add("dist.dasc.ldap.serverPort", ldap::getListenPort);
		registry.add("dist.dasc.realtimeSyncUser", () -> "true");
		// A database name of its own, so this context shares no rows with the default one.
		registry.add("spring.datasource.url", () -> "jdbc:h2:mem:dasc-ldap;DB_CLOSE_DELAY=-1");
	}

	@Test
	void usersAreWrittenToAndRemovedFromTheDirectory() throws Exception {
		JSONObject user = addUser();
		String guid = user.getString("guid");
		Entry entry = entry(user);
		// The mapping checked here is guid to businessCategory, loginName to uid, userName to cn
		// and sn, and userType to employeeType.
		assertEquals(guid, entry.getAttributeValue("businessCategory"));
		assertEquals(user.getString("loginName"), entry.getAttributeValue("uid"));
		assertEquals("张三", entry.getAttributeValue("cn"));
		assertEquals("张三", entry.getAttributeValue("sn"));
		assertEquals("2", entry.getAttributeValue("employeeType"));
		// description holds the password hashed twice with pwdUtil.sha.
		assertEquals(pwdUtil.sha(pwdUtil.sha("Passw0rd1")), entry.getAttributeValue("description"));
		// userPassword holds two values: the reservedStr1 text given at creation and the double
		// hash.
		assertEquals(passwords("Passw0rd1"), Set.of(entry.getAttributeValues("userPassword")));

		// Departure removes the entry, so a lookup by DN returns null.
		ok(post("/users/depart", list(guid)));
		assertNull(entry(user));
	}

	@Test
	void laterChangesModifyTheSameEntry() throws Exception {
		JSONObject user = addUser();
		String guid = user.getString("guid");
		ok(post("/users/modify", JSONObject.of("guid", guid, "userName", "王五")));
		Entry entry = entry(user);
		assertEquals("王五", entry.getAttributeValue("sn"));
		assertEquals(passwords("Passw0rd1"), Set.of(entry.getAttributeValues("userPassword")));
		// The modification updates the existing entry instead of adding a second entry with the
		// same guid.
		assertEquals(1, entriesOf(guid));

		ok(post("/users/forceChangePwdWithNewLoginPwd", JSONObject.of("userGuid", guid, "newLoginPwd", "Newpass12")));
		entry = entry(user);
		assertEquals(pwdUtil.sha(pwdUtil.sha("Newpass12")), entry.getAttributeValue("description"));
		assertEquals(passwords("Newpass12"), Set.of(entry.getAttributeValues("userPassword")));

		ok(post("/users/depart", list(guid)));
		// Recovering a departed user writes the entry again with the current name.
		ok(post("/users/departed/recover", list(guid)));
		assertEquals("王五", entry(user).getAttributeValue("cn"));

		// A login rename changes the DN: the old entry must disappear, and the new DN must still
		// carry the same guid as the only entry.
		String oldDn = entry(user).getDN();
		user.put("loginName", uniq("ldap"));
		ok(post("/users/modify", JSONObject.of("guid", guid, "loginName", user.getString("loginName"))));
		assertNull(ldap.getEntry(oldDn));
		assertEquals(guid, entry(user).getAttributeValue("businessCategory"));
		assertEquals(1, entriesOf(guid));
	}

	@Test
	void nothingIsSyncedWhileTheSettingIsOff() throws Exception {
		JSONObject synced = addUser();
		JSONObject unsynced;
		// Flips the field on the service bean itself; finally restores it because the context is
		// shared with this class's other tests.
		ReflectionTestUtils.setField(syncUserSvc, "realtimeSyncUserToLdapEnabled", "false");
		try {
			unsynced = addUser();
			ok(post("/users/modify", JSONObject.of("guid", synced.getString("guid"), "userName", "赵六")));
			ok(post("/users/depart", list(synced.getString("guid"))));
		} finally {
			ReflectionTestUtils.setField(syncUserSvc, "realtimeSyncUserToLdapEnabled", "true");
		}
		// The user added while sync was off never reaches the directory, and the synced user keeps
		// its old name and its entry even though it departed in the meantime.
		assertNull(entry(unsynced));
		assertEquals("张三", entry(synced).getAttributeValue("cn"));
		// Departs the unsynced user as well.
		ok(post("/users/depart", list(unsynced.getString("guid"))));
	}

	private JSONObject addUser() throws Exception {
		// reservedStr1 is the value that later appears as one of the userPassword values.
		return okObject(post("/users/add", JSONObject.of("loginName", uniq("ldap"), "userName", "张三", "userType", 2,
				"loginPwd", "Passw0rd1", "reservedStr1", "{SSHA}stored")));
	}

	private Entry entry(JSONObject user) throws Exception {
		return ldap.getEntry("uid=" + user.getString("loginName") + "," + USERS);
	}

	private int entriesOf(String guid) throws Exception {
		// A one-level search under the users branch that counts entries carrying this guid.
		return ldap.search(USERS, SearchScope.ONE, "(businessCategory=" + guid + ")").getEntryCount();
	}

	private Set<String> passwords(String plain) {
		return Set.of("{SSHA}stored", pwdUtil.sha(pwdUtil.sha(plain)));
	}
}
