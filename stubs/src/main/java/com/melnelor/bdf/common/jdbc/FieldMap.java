// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.common.jdbc;

import java.util.LinkedHashMap;

/**
 * 字段名到字段值的映射，保持放入顺序
 */
public class FieldMap extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
