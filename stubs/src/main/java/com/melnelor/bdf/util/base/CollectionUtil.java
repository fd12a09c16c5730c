// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.util.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 空值安全的集合工具
 */
public class CollectionUtil {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	/**
	 * "1,2" -> [1, 2]，空项忽略
	 */
	public static List<Integer> string2IntegerList(String s, String separator) {
		List<Integer> result = new ArrayList<>();
		for (String item : StringUtil.split(s, separator)) {
			if (StringUtil.isNotBlank(item)) {
				result.add(Integer.valueOf(item.trim()));
			}
		}
		return result;
	}

	/**
	 * 单个值转为列表；值为空时返回空列表
	 */
	public static List<String> toList(String value) {
		List<String> result = new ArrayList<>();
		if (StringUtil.isNotBlank(value)) {
			result.add(value);
		}
		return result;
	}
}
