// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.base.common.type;

/**
 * 以整数为值的类型项，如 {"type":1,"name":"系统角色"}
 */
public class IntegerBaseType {

	private final int type;

	private final String name;

	public IntegerBaseType(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
