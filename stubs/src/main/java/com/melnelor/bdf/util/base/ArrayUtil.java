// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.util.base;

import java.util.Collection;

/**
 * 空值安全的数组、集合判断
 */
public class ArrayUtil {

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean notEmpty(Collection<?> c) {
		return !isEmpty(c);
	}
}
