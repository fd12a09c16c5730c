/*
 * JPA entity for table dasc_user_agent that pairs a client guid with an agent guid over a begin
 * and an end time. Every UserAgent accessor simply reads or writes the matching field, and
 * UserAgentRepo looks rows up by either guid or by both.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.account.api.UserAgent;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 用户代理：委托人（client）在有效期内由代理人（agent）代为登录
 */
@Entity
@Table(name = "dasc_user_agent")
public class UserAgentEntity implements UserAgent {

	/**
	 * Database identity column: stays null until the row is inserted and the generated key is read
	 * back.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@Column(unique = true, length = 64)
	private String guid;
	private String clientGuid;
	private String agentGuid;
	/**
	 * TIMESTAMP keeps the time of day, not only the date, for both ends of the window.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date beginTime;
	@Temporal(TemporalType.TIMESTAMP)
	private Date endTime;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getGuid() {
		return guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	public String getClientGuid() {
		return clientGuid;
	}

	@Override
	public void setClientGuid(String clientGuid) {
		this.clientGuid = clientGuid;
	}

	@Override
	public String getAgentGuid() {
		return agentGuid;
	}

	@Override
	public void setAgentGuid(String agentGuid) {
		this.agentGuid = agentGuid;
	}

	@Override
	public Date getBeginTime() {
		return beginTime;
	}

	@Override
	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	@Override
	public Date getEndTime() {
		return endTime;
	}

	@Override
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
