// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

import com.melnelor.dcc.security.api.authorization.Role;
import org.springframework.context.ApplicationEvent;

public class RoleAddedEvent extends ApplicationEvent {

	public RoleAddedEvent(Role source) {
		super(source);
	}
}
