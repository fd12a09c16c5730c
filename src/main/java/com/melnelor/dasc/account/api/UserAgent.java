/*
 * Contract for a delegation record linking a client guid to an agent guid over a beginTime to
 * endTime window, each record carrying an Integer id and a String guid.
 */
package com.melnelor.dasc.account.api;

import java.util.Date;

/**
 * 用户代理关系：委托人（client）在beginTime到endTime之间由代理人（agent）代理，时间为空表示不限
 */
public interface UserAgent {

	Integer getId();

	void setId(Integer id);

	String getGuid();

	void setGuid(String guid);

	String getClientGuid();

	void setClientGuid(String clientGuid);

	String getAgentGuid();

	void setAgentGuid(String agentGuid);

	Date getBeginTime();

	void setBeginTime(Date beginTime);

	Date getEndTime();

	void setEndTime(Date endTime);
}
