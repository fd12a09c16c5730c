// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class RoleDeletedEvent extends ApplicationEvent {

	public RoleDeletedEvent(String source) {
		super(source);
	}
}
