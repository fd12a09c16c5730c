// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.util.base;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 空值安全的字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * 两者都为null时也相等
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 按分隔符拆分，丢弃空串；null 返回空数组
	 */
	public static String[] split(String s, String separator) {
		if (s == null) {
			return new String[0];
		}
		return Arrays.stream(StringUtils.splitByWholeSeparator(s, separator)).filter(StringUtil::isNotEmpty).toArray(String[]::new);
	}
}
