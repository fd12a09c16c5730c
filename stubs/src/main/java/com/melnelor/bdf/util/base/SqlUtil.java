// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.util.base;

/**
 * SQL 参数工具
 */
public class SqlUtil {

	/**
	 * 转义绑定到 like 参数中的用户输入：去掉首尾空白，\、%、_ 前加反斜杠（H2、MySQL、PostgreSQL 的 like 默认转义符）
	 */
	public static String escapeParam(String param) {
		if (param == null) {
			return null;
		}
		return param.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
}
