// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

import java.util.List;

public class BaseUserWithAgentAndNotification {
	private UserDTO user;
	private List<BaseUser> agents;
	private String notification;

	public UserDTO getUser() {
		return user;
	}

	public void setUser(UserDTO user) {
		this.user = user;
	}

	public List<BaseUser> getAgents() {
		return agents;
	}

	public void setAgents(List<BaseUser> agents) {
		this.agents = agents;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}
}
