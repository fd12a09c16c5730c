/*
 * Implements agent delegation: a user (the client) lets other users (agents) act as them within an
 * optional time window, and a logged-in user can switch to the identity of a client who chose
 * them. User lookups go through userDmn and delegation records through userAgentDmn; the class
 * keeps no state beyond these two injected collaborators. Methods taking a CurrentAction treat a
 * non-empty original login name as acting for someone, and in that case the management operations
 * refuse or return empty. Several mutating methods write a readable summary into the action via
 * setResult, and the batch add and modifyAgentTime stretch end times to the last second of the
 * day.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.util.base.DateUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.UserAgent;
import com.melnelor.dasc.account.api.UserAgentDTO;
import com.melnelor.dasc.account.api.UserAgentDmn;
import com.melnelor.dasc.account.api.UserAgentSvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserAgentEntity;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.BaseUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Component;

@Component
public class UserAgentSvcImpl implements UserAgentSvc {
    protected static final Logger logger = LoggerFactory.getLogger(UserAgentSvcImpl.class);

	@Autowired
	UserDmn userDmn;
	
	@Autowired
	UserAgentDmn userAgentDmn;
	
	/**
	 * Separator placed between the two user names in getSign.
	 */
	private static final String AGENT_STR = " 代 ";

	/**
	 * Only validates a switch and changes nothing; a normal return means the switch is allowed.
	 * Switching to oneself is rejected, and switching back to the original identity needs no
	 * delegation record.
	 */
	@Override
	public void runas(CurrentAction currentAction, String switchToUserGuid) {
		User currentUser=userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		User originalUser=userDmn.getUserByLoginName(currentAction.getOriginalUserLoginName());
		User switchToUser=userDmn.loadByGuid(switchToUserGuid);
		if(currentUser.getGuid().equals(switchToUser.getGuid())){
			throw new BusinessException("不能切换到自己的身份");
		}
		
		//如果切换回原始身份，无需校验
		if(originalUser!=null && switchToUser.getGuid().equals(originalUser.getGuid())){
			return;
		}
		
		//查看该用户是否是代理人
		UserAgent userAgent = userAgentDmn.getByClientGuidAndAgentGuid(switchToUser.getGuid(),
				originalUser!=null ? originalUser.getGuid():currentUser.getGuid(), false);
		Date now = DateUtil.now();
		if(userAgent == null) {
			throw new BusinessException("用户[{0}]没有委托您作为代理人，不能切换到该身份", switchToUser.getUserName());
		}
		// && binds tighter than ||, so this rejects when a begin time is set and not yet reached,
		// or when an end time is set and already passed; a null bound leaves that side open.
		if(userAgent.getBeginTime()!=null && now.before(userAgent.getBeginTime()) 
				|| userAgent.getEndTime()!=null && now.after(userAgent.getEndTime()))
		{
			throw new BusinessException("用户[{0}]对您的委托尚未开始或已过期，不能切换到该身份", switchToUser.getUserName());
		}
	}

	@Override
	public List<BaseUser> getIdentities(CurrentAction currentAction) {
		boolean isOriginalIdentity = StringUtil.isEmpty(currentAction.getOriginalUserLoginName());
		User currentUser=userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		List<User> users = new ArrayList<>();
		User user;
		if(isOriginalIdentity) {
			user = currentUser;
		} else {
			user=userDmn.loadUserByLoginName(currentAction.getOriginalUserLoginName());
			users.add(userDmn.loadUserByLoginName(currentAction.getOriginalUserLoginName()));
		}
		List<UserAgent>  userAgents = userAgentDmn.findByAgentGuid(user.getGuid(),false);
		List<String> clientGuids = BeanHelper.copyPropertyToList(userAgents, String.class, "clientGuid");
		if(!isOriginalIdentity) {
			// The identity now held is dropped so it is not offered again; List.remove(Object)
			// drops only the first matching guid.
			clientGuids.remove(currentUser.getGuid());
		}
		users.addAll(userDmn.getUserByGuids(clientGuids));
		List<BaseUser> dtos = new ArrayList<BaseUser>();
		for(User u : users) {
			dtos.add(new BaseUserDTO(u.getLoginName(), u.getUserName(), u.getGuid()));
		}
		if(!isOriginalIdentity) {
			// Index 0 is the original user added above, so it is relabelled with a fixed self
			// label instead of its user name.
			dtos.get(0).setName("我自己");
		}
		return dtos;
	}

	@Override
	public UserAgent add(UserAgent ua){
		return add(ua.getClientGuid(),ua.getAgentGuid(),ua.getBeginTime(),ua.getEndTime());
	}
	
	@Override
	public UserAgent add(String clientGuid,String agentGuid, Date beginTime, Date endTime) {
		User client = userDmn.getByGuid(clientGuid);
		User agent = userDmn.getByGuid(agentGuid);
		return add(client,agent,beginTime,endTime);
	}
	
	@Override
	public UserAgent add(User client,User agent, Date beginTime, Date endTime) {
		if(userAgentDmn.getByClientGuidAndAgentGuid(client.getGuid(),agent.getGuid(),false) != null){
			throw new BusinessException("用户[{0}]（loginName=[{1}]）已经是您的代理人，不能再次添加",
					agent.getUserName(),agent.getLoginName());
		}

		UserAgentEntity entity = new UserAgentEntity();
		entity.setClientGuid(client.getGuid());
		entity.setAgentGuid(agent.getGuid());
		entity.setBeginTime(beginTime);
		entity.setEndTime(endTime);

		return userAgentDmn.add(entity);
	}

	@Override
	public List<UserAgent> add(CurrentAction currentAction, List<String> agentGuids, Date beginTime, Date endTime) {
		if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			throw new BusinessException("你正在代理[{0}]登录,你不可以为他/她设置代理人,该操作仅仅可以本人操作",currentAction.getOriginalUserLoginName());
		}
		User client = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		return add(client.getGuid(), agentGuids, beginTime, endTime, currentAction);
	}

	/**
	 * 为委托人批量添加代理人，结束时间延至当天最后一秒；已存在的代理人会报错
	 */
	@Override
	public List<UserAgent> add(String clientGuid,List<String> agentGuids, Date beginTime, Date endTime, CurrentAction currentAction) {
		// The check runs on the raw values before the end is stretched, and before() is strict, so
		// an end equal to the begin passes.
		if(endTime!=null){
			if(beginTime!=null && endTime.before(beginTime)){
				throw new BusinessException("代理开始时间必须要早于代理结束时间！");
			}
			// Adds a day and then takes away a second. An end at 00:00:00 becomes 23:59:59 of the
			// same day, but an end at 10:00:00 becomes 09:59:59 of the next day, so the end-of-day
			// result holds only for midnight values.
			Calendar cal = Calendar.getInstance();
			cal.setTime(endTime);
			cal.add(Calendar.DATE, 1);
			cal.add(Calendar.SECOND, -1);
			endTime = cal.getTime();
		}
		List<UserAgent> agents=new ArrayList<UserAgent>();
		StringBuffer stringBuffer=new StringBuffer();
		if(CollectionUtils.isNotEmpty(agentGuids)){
			for(String agentGuid:agentGuids){
				// Each agent goes through the single-pair add. A duplicate later in the list
				// therefore throws after the earlier agents have already been passed to
				// userAgentDmn.add.
				agents.add(add(clientGuid,agentGuid,beginTime,endTime));
				UserDTO client= BeanHelper.copyProperties(userDmn.getByGuid(clientGuid),UserDTO.class);
				UserDTO agent=BeanHelper.copyProperties(userDmn.getByGuid(agentGuid),UserDTO.class);
				stringBuffer.append(stringBuffer.length()>0?";":"").append("为用户[").append(client.getUserName())
						.append("]添加代理人[").append(agent.getUserName())
						.append("],开始时间[").append(beginTime)
						.append("],结束时间[").append(endTime).append("]");
			}
			// The result is set only for a non-empty list, with one entry per agent joined by
			// semicolons.
			currentAction.setResult(stringBuffer.toString());
		}
		return agents;
	}

	@Override
	public void delete(Collection<String>guids){
		userAgentDmn.deleteByGuids(guids);
	}

	@Override
	public void delete(CurrentAction currentAction,List<String> guids){
		if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			throw new BusinessException("你正在代理[{0}]登录,你不可以为他/她设置代理人,该操作仅仅可以本人操作",currentAction.getOriginalUserLoginName());
		}
		User current = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		StringBuffer sb=new StringBuffer();
		for(String guid:guids){
			UserAgentDTO ua=BeanHelper.copyProperties(userAgentDmn.getByGuid(guid),UserAgentDTO.class);
			if(!StringUtils.equals(current.getGuid(), ua.getClientGuid())){
				throw new BusinessException("代理记录[{0}]不属于您，不能删除", guid);
			}
			UserDTO agent=BeanHelper.copyProperties(userDmn.getByGuid(ua.getAgentGuid()),UserDTO.class);
			UserDTO client=BeanHelper.copyProperties(userDmn.getByGuid(ua.getClientGuid()),UserDTO.class);
			sb.append(sb.length()>0?";":"").append("删除了用户[").append(client.getUserName()).append("]的代理人[").append(agent.getUserName()).append("]");
		}
		currentAction.setResult(sb.toString());
		delete(guids);
	}

	@Override
	public List<UserAgentDTO> findAgentsOfClient(CurrentAction currentAction) {
		if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			return Collections.EMPTY_LIST;
		}
		User client = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		List<UserAgent> userAgents = findAgentsOfClient(client.getGuid(), false);
		return convertToVo(userAgents);
	}

	@Override
	public List<UserAgentDTO> findAgentsOfClientByGuid(String clientGuid) {
		User client = userDmn.getByGuid(clientGuid);
		List<UserAgent> userAgents = findAgentsOfClient(client.getGuid(), false);
		return convertToVo(userAgents);
	}


	@Override
	public List<UserAgent> findAgentsOfClientByLoginname(String loginname, Boolean onlyAvailable) {
		User client = userDmn.loadUserByLoginName(loginname);
		return findAgentsOfClient(client.getGuid(), onlyAvailable);
	}

	@Override
	public List<UserAgent> findAgentsOfClient(String clientGuid, Boolean onlyAvailable) {
		List<UserAgent> userAgents = userAgentDmn.findByClientGuid(clientGuid, onlyAvailable);
		if(CollectionUtils.isEmpty(userAgents)){
			userAgents = new ArrayList<UserAgent>();
		}
		return userAgents;
	}


	@Override
	public List<UserAgentDTO> findClientsOfAgent(CurrentAction currentAction) {
		if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			return Collections.EMPTY_LIST;
		}
		User agent = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		List<UserAgent> userAgents = userAgentDmn.findByAgentGuid(agent.getGuid(), false);
		return convertToVo(userAgents);
	}


	@Override
	public List<UserAgent> findClientsOfAgentByLoginname(String loginname, Boolean onlyAvailable) {
		User agent = userDmn.loadUserByLoginName(loginname);
		return findClientsOfAgent(agent, onlyAvailable);
	}

	@Override
	public List<UserAgent> findClientsOfAgent(User agent, Boolean onlyAvailable) {
		List<UserAgent> userAgents = userAgentDmn.findByAgentGuid(agent.getGuid(), onlyAvailable);
		if(userAgents == null){
			userAgents = new ArrayList<UserAgent>();
		}
		return userAgents;
	}


	@Override
	public boolean existsAgentByLoginname(String grantorLoginname, String agentLoginname) {
		User grantor = userDmn.getUserByLoginName(grantorLoginname);
		User agent = userDmn.getUserByLoginName(agentLoginname);

		if(grantor != null && agent != null){
			return userAgentDmn.getByClientGuidAndAgentGuid(grantor.getGuid(), agent.getGuid(), false) != null;
		}

		return false;
	}

	@Override
	public List<UserAgentDTO> convertToVo(List<UserAgent> userAgents) {
		if(CollectionUtils.isNotEmpty(userAgents)) {

			List<String> userGuids = new ArrayList<String>();
			userGuids.addAll(BeanHelper.copyPropertyToList(userAgents, String.class,"clientGuid"));
			userGuids.addAll(BeanHelper.copyPropertyToList(userAgents, String.class, "agentGuid"));
			BeanUtil.removeDuplicate(userGuids);

			List<User> users = userDmn.findByGuids(userGuids);

			return convertToVo(userAgents, users);
		}

		return new ArrayList<UserAgentDTO>();
	}

	@Override
	public List<UserAgentDTO> convertToVo(List<UserAgent> userAgents, Collection<? extends User> users) {
		List<UserAgentDTO> userAgentDTOs = new ArrayList<UserAgentDTO>();

		if(CollectionUtils.isNotEmpty(userAgents)){
			Objects.requireNonNull(users, "指定用户集合不可为空");

			for(UserAgent userAgent:userAgents){
				UserAgentDTO userAgentDTO = BeanHelper.copyProperties(userAgent, UserAgentDTO.class);
				User agent = BeanUtil.find(users,"guid",userAgentDTO.getAgentGuid());
				if(agent!=null){
					userAgentDTO.setAgentName(agent.getUserName());
					userAgentDTO.setAgentLoginName(agent.getLoginName());
				}

				User client = BeanUtil.find(users,"guid",userAgentDTO.getClientGuid());
				if(client!=null){
					userAgentDTO.setClientName(client.getUserName());
					userAgentDTO.setClientLoginName(client.getLoginName());
				}
				userAgentDTOs.add(userAgentDTO);
			}
		}
		return userAgentDTOs;
	}

	@Override
	public UserAgentDTO getAgentInfo(String guid) {
		UserAgentEntity userAgent = userAgentDmn.getByGuid(guid);
		UserAgentDTO userAgentDTO = new UserAgentDTO();
		User user = userDmn.getByGuid(userAgent.getAgentGuid());
		userAgentDTO.setAgentName(user.getUserName());
		userAgentDTO.setBeginTime(userAgent.getBeginTime());
		userAgentDTO.setEndTime(userAgent.getEndTime());
		userAgentDTO.setGuid(guid);
		return userAgentDTO;
	}



	@Override
	public void modifyAgentTime(Date beginTime, Date endTime, String guid) {
		if(endTime!=null){
			if(beginTime!=null && endTime.before(beginTime)){
				throw new BusinessException("代理开始时间必须要早于代理结束时间！");
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(endTime);
			cal.add(Calendar.DATE, 1);
			cal.add(Calendar.SECOND, -1);
			endTime = cal.getTime();
		}
		UserAgentEntity old = userAgentDmn.getByGuid(guid);
		old.setBeginTime(beginTime);
		old.setEndTime(endTime);
		userAgentDmn.save(old);
	}

	@Override
	public Page getAgentPrepare(CurrentAction currentAction, Integer pageIndex, Integer pageSize,
								String searchContent) {
		if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			return new PageImpl(Collections.EMPTY_LIST);
		}
		 User client = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		return prepareAgent(pageIndex, pageSize, client.getGuid(), client.getRealmGuid(), searchContent);
	}

	@Override
	public Page prepareUserAgent(Integer pageIndex, Integer pageSize, String clientGuid, String searchContent) {
		return prepareAgent(pageIndex, pageSize, clientGuid, null, searchContent);
	}

	/**
	 * Candidates are users of the client's realm, excluding the client and anyone who is already
	 * their agent. An empty realmGuid is resolved by loading the client.
	 */
	Page prepareAgent(Integer pageIndex, Integer pageSize, String clientGuid, String realmGuid, String searchContent){
		if(StringUtils.isEmpty(realmGuid)){
			User client = userDmn.loadByGuid(clientGuid);
			realmGuid = client.getRealmGuid();
		}

		// 排除已设为代理人的用户和自身
		Set<String> agentGuidExists = new HashSet<>(Arrays.asList(clientGuid));
		agentGuidExists.addAll(userAgentDmn.getAgentGuidByClientGuid(clientGuid));
		//查询用户的时候带上域GUID
		return userDmn.pageUsersOfRealms(pageIndex,pageSize,null,null,realmGuid,searchContent,agentGuidExists);
	}

    @Override
    public String getSign(CurrentAction currentAction) {
        if(currentAction!=null){
            String agentUserLoginName=currentAction.getCurrentUserLoginName();
            User agent=userDmn.loadUserByLoginName(agentUserLoginName);
            StringBuffer sb=new StringBuffer(agent.getUserName());

            String userLoginName=currentAction.getOriginalUserLoginName();
            if(StringUtils.isNotBlank(userLoginName)){
                User client=userDmn.loadUserByLoginName(userLoginName);
                sb.append(AGENT_STR).append(client.getUserName());
            }
            return sb.toString();
        }
        throw new BusinessException("无法获取到用户登录信息,不能签名!");
    }
}
