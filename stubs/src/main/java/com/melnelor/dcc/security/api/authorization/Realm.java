// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.api.authorization;

public interface Realm {

	Integer getId();

	void setId(Integer id);

	String getGuid();

	void setGuid(String guid);

	String getName();

	void setName(String name);

	String getRemark();

	void setRemark(String remark);

	Integer getSortNo();

	void setSortNo(Integer sortNo);
}
