// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

public interface BaseUser {

	String getLoginName();

	void setLoginName(String loginName);

	String getName();

	void setName(String name);

	String getGuid();

	void setGuid(String guid);
}
