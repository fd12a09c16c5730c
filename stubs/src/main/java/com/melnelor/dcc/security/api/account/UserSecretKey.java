// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.account;

public interface UserSecretKey {

	String getGuid();

	void setGuid(String guid);

	String getOwnerGuid();

	void setOwnerGuid(String ownerGuid);

	String getName();

	void setName(String name);

	String getContent();

	void setContent(String content);

	String getRemark();

	void setRemark(String remark);
}
