/*
 * Plain data holder for a delegation record. It carries the UserAgent fields except id, plus the
 * display name and login name of both agent and client. Each field has a getter and setter, and
 * there is no other logic.
 */
package com.melnelor.dasc.account.api;

import java.util.Date;

/**
 * 用户代理关系，带代理人和委托人的姓名、登录名
 */
public class UserAgentDTO {
	private String guid;
	private String clientGuid;
	private String agentGuid;
	/**
	 * A null beginTime or endTime means that side of the window is open, as the class note says.
	 */
	private Date beginTime;
	private Date endTime;
	/**
	 * The name fields are filled separately from the guids, and nothing in this class keeps them
	 * in step.
	 */
	private String agentName;
	private String agentLoginName;
	private String clientName;
	private String clientLoginName;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getClientGuid() {
		return clientGuid;
	}

	public void setClientGuid(String clientGuid) {
		this.clientGuid = clientGuid;
	}

	public String getAgentGuid() {
		return agentGuid;
	}

	public void setAgentGuid(String agentGuid) {
		this.agentGuid = agentGuid;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentLoginName() {
		return agentLoginName;
	}

	public void setAgentLoginName(String agentLoginName) {
		this.agentLoginName = agentLoginName;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientLoginName() {
		return clientLoginName;
	}

	public void setClientLoginName(String clientLoginName) {
		this.clientLoginName = clientLoginName;
	}
}
