/*
 * Exercises UserAgentSvc directly, with no HTTP layer, by turning users created through the test
 * base into CurrentAction values. The first test follows one client-to-agent grant from start to
 * finish: candidate listing, adding, the lookups from both sides, switching identity with runas,
 * the signature, editing the period and deleting. The second test sets grant periods and
 * identities that the service must refuse, and checks each BusinessException message. Every test
 * makes its own realm, so the candidate and grant lists hold only that test's users.
 */
package com.melnelor.dasc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;

import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.account.api.UserAgent;
import com.melnelor.dasc.account.api.UserAgentDTO;
import com.melnelor.dasc.account.api.UserAgentSvc;
import com.melnelor.dasc.account.impl.jpa.UserAgentEntity;
import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.CurrentAction;

/**
 * 用户代理，通过 UserAgentSvc
 */
class UserAgentSvcTest extends AccountTestBase {

	@Autowired
	UserAgentSvc svc;

	/**
	 * A null original means the user acts as themself; with a non-null original, current is the
	 * account being acted for and original is the agent actually logged in, as in as(client,
	 * agent).
	 */
	static CurrentAction as(JSONObject current, JSONObject original) {
		CurrentAction action = new CurrentAction();
		action.setCurrentUserLoginName(current.getString("loginName"));
		action.setOriginalUserLoginName(original == null ? null : original.getString("loginName"));
		return action;
	}

	/**
	 * Each page element is cast to User, so a page of any other type fails with
	 * ClassCastException.
	 */
	static List<String> guids(Page<?> page) {
		return page.getContent().stream().map(u -> ((User) u).getGuid()).toList();
	}

	/**
	 * Fails the test if the call returns normally or throws anything other than BusinessException;
	 * otherwise hands back the message for matching.
	 */
	static String msg(Runnable call) {
		return assertThrows(BusinessException.class, call::run).getMessage();
	}

	@Test
	void clientsGrantAgentsWhoActAsThem() throws Exception {
		String realm = newRealm();
		JSONObject client = newUser(realm), agent = newUser(realm), other = newUser(realm);
		String clientGuid = client.getString("guid"), agentGuid = agent.getString("guid");
		// The realm holds three users, so the candidates are the other two; the client itself is
		// never offered.
		assertEquals(Set.of(agentGuid, other.getString("guid")), Set.copyOf(guids(svc.getAgentPrepare(as(client, null), 1, 10, null))));
		Date today = DateUtils.truncate(new Date(), Calendar.DATE);
		UserAgent added = svc.add(as(client, null), List.of(agentGuid), today, today).get(0);
		// A grant that begins and ends on the same midnight is stored as ending at the last second
		// of that day: today 00:00 plus one day minus one second gives 23:59:59.
		assertEquals(DateUtils.addSeconds(DateUtils.addDays(today, 1), -1).getTime(), added.getEndTime().getTime());
		UserAgentDTO dto = svc.findAgentsOfClientByGuid(clientGuid).get(0);
		assertEquals(agent.getString("loginName"), dto.getAgentLoginName());
		assertEquals(client.getString("userName"), dto.getClientName());
		assertEquals(1, svc.findAgentsOfClient(as(client, null)).size());
		assertEquals(clientGuid, svc.findClientsOfAgent(as(agent, null)).get(0).getClientGuid());
		assertTrue(svc.existsAgentByLoginname(client.getString("loginName"), agent.getString("loginName")));
		// The client and its current agent are left out, so only the third user remains.
		assertEquals(List.of(other.getString("guid")), guids(svc.prepareUserAgent(1, 10, clientGuid, null)));
		List<BaseUser> identities = svc.getIdentities(as(agent, null));
		assertEquals(client.getString("loginName"), identities.get(0).getLoginName());
		svc.runas(as(agent, null), clientGuid);
		// After runas, the agent appears as current=client, original=agent.
		identities = svc.getIdentities(as(client, agent));
		// The first identity offered is then the way back to the agent's own account, labelled
		// "我自己" and carrying the agent's guid.
		assertEquals("我自己", identities.get(0).getName());
		assertEquals(agentGuid, identities.get(0).getGuid());
		assertEquals(client.getString("userName") + " 代 " + agent.getString("userName"), svc.getSign(as(client, agent)));
		assertEquals(agent.getString("userName"), svc.getAgentInfo(added.getGuid()).getAgentName());
		svc.modifyAgentTime(null, today, added.getGuid());
		// A null begin with the same end day leaves the stored end at 23:59:59, unchanged.
		assertEquals(added.getEndTime().getTime(), svc.getAgentInfo(added.getGuid()).getEndTime().getTime());
		svc.delete(as(client, null), List.of(added.getGuid()));
		assertTrue(svc.findAgentsOfClientByGuid(clientGuid).isEmpty());
	}

	@Test
	void agentPeriodsAndIdentitiesAreChecked() throws Exception {
		String realm = newRealm();
		JSONObject client = newUser(realm), agent = newUser(realm), stranger = newUser(realm);
		String clientGuid = client.getString("guid"), agentGuid = agent.getString("guid");
		Date now = new Date(), tomorrow = DateUtils.addDays(now, 1);
		assertEquals("代理开始时间必须要早于代理结束时间！", msg(() -> svc.add(as(client, null), List.of(agentGuid), tomorrow, now)));
		// This grant is built as an entity and saved without a CurrentAction; it begins tomorrow
		// and has no end.
		UserAgentEntity future = new UserAgentEntity();
		future.setClientGuid(clientGuid);
		future.setAgentGuid(agentGuid);
		future.setBeginTime(tomorrow);
		String guid = svc.add(future).getGuid();
		// A second grant for the same pair is refused even though the first has not started yet.
		assertTrue(msg(() -> svc.add(clientGuid, agentGuid, null, null)).contains("已经是您的代理人"));
		assertTrue(msg(() -> svc.runas(as(agent, null), clientGuid)).contains("尚未开始或已过期"));
		// With true the not-yet-started grant is not counted; with false it is.
		assertEquals(0, svc.findClientsOfAgentByLoginname(agent.getString("loginName"), true).size());
		assertEquals(1, svc.findAgentsOfClientByLoginname(client.getString("loginName"), false).size());
		// Moving the period to three to two days ago makes it expired, so runas still fails.
		svc.modifyAgentTime(DateUtils.addDays(now, -3), DateUtils.addDays(now, -2), guid);
		assertTrue(msg(() -> svc.runas(as(agent, null), clientGuid)).contains("尚未开始或已过期"));
		assertEquals("代理开始时间必须要早于代理结束时间！", msg(() -> svc.modifyAgentTime(tomorrow, now, guid)));
		assertTrue(msg(() -> svc.runas(as(stranger, null), clientGuid)).contains("没有委托您作为代理人"));
		assertTrue(msg(() -> svc.delete(as(stranger, null), List.of(guid))).contains("不属于您"));
		assertEquals("不能切换到自己的身份", msg(() -> svc.runas(as(agent, null), agentGuid)));
		// While acting for the client, switching back to the agent's own guid is allowed.
		svc.runas(as(client, agent), agentGuid);
		// Adding or deleting grants is refused while acting for someone else.
		assertTrue(msg(() -> svc.add(as(client, agent), List.of(stranger.getString("guid")), null, null)).contains("你正在代理"));
		assertTrue(msg(() -> svc.delete(as(client, agent), List.of(guid))).contains("你正在代理"));
	}
}
