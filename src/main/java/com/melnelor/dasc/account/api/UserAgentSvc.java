/*
 * Defines the service behind agent delegation, where a client grants agents the right to act as
 * the client between a begin and an end time. The methods create and delete those grants, look
 * them up from either side, and convert them to display objects. They also list the identities the
 * current user may switch to and perform the switch. Lookups are keyed by the current action, a
 * guid, a login name or a User, and several of them take an onlyAvailable flag.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

/**
 * 用户代理：委托人（client）授权代理人（agent）在有效期内以其身份操作
 */
public interface UserAgentSvc {

	/**
	 * 切换到委托人的身份，不是其代理人或不在有效期内时抛出异常
	 */
	void runas(CurrentAction currentAction, String switchToUserGuid);

	/**
	 * 当前用户可切换的身份
	 */
	List<BaseUser> getIdentities(CurrentAction currentAction);

	UserAgent add(UserAgent ua);

	UserAgent add(String clientGuid, String agentGuid, Date beginTime, Date endTime);

	UserAgent add(User client, User agent, Date beginTime, Date endTime);

	/**
	 * Takes no client argument; the client comes from currentAction, while the next overload names
	 * the client by guid.
	 */
	List<UserAgent> add(CurrentAction currentAction, List<String> agentGuids, Date beginTime, Date endTime);

	List<UserAgent> add(String clientGuid, List<String> agentGuids, Date beginTime, Date endTime, CurrentAction currentAction);

	void delete(Collection<String> guids);

	void delete(CurrentAction currentAction, List<String> guids);

	List<UserAgentDTO> findAgentsOfClient(CurrentAction currentAction);

	List<UserAgentDTO> findAgentsOfClientByGuid(String clientGuid);

	List<UserAgent> findAgentsOfClientByLoginname(String loginname, Boolean onlyAvailable);

	List<UserAgent> findAgentsOfClient(String clientGuid, Boolean onlyAvailable);

	List<UserAgentDTO> findClientsOfAgent(CurrentAction currentAction);

	List<UserAgent> findClientsOfAgentByLoginname(String loginname, Boolean onlyAvailable);

	List<UserAgent> findClientsOfAgent(User agent, Boolean onlyAvailable);

	boolean existsAgentByLoginname(String grantorLoginname, String agentLoginname);

	List<UserAgentDTO> convertToVo(List<UserAgent> userAgents);

	/**
	 * Variant of convertToVo that is also given the users to draw names from, as a collection of
	 * any User subtype.
	 */
	List<UserAgentDTO> convertToVo(List<UserAgent> userAgents, Collection<? extends User> users);

	UserAgentDTO getAgentInfo(String guid);

	/**
	 * Changes only the validity window of the grant identified by guid.
	 */
	void modifyAgentTime(Date beginTime, Date endTime, String guid);

	/**
	 * 当前用户可设为代理人的用户（分页）
	 */
	Page getAgentPrepare(CurrentAction currentAction, Integer pageIndex, Integer pageSize, String searchContent);

	/**
	 * 委托人可设为代理人的用户（分页）
	 */
	Page prepareUserAgent(Integer pageIndex, Integer pageSize, String clientGuid, String searchContent);

	/**
	 * 签名：代理人姓名，代理时加上“ 代 ”委托人姓名
	 */
	String getSign(CurrentAction currentAction);
}
