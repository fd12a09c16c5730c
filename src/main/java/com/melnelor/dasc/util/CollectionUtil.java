/*
 * Null-safe emptiness checks, so callers treat a null collection exactly like an empty one.
 */
package com.melnelor.dasc.util;

import java.util.Collection;

/**
 * 集合工具，null视为空集合
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}
}
