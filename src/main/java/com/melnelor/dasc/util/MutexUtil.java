/*
 * Computes, for one of the three mutex types in the fixed array, the other types it conflicts
 * with; each call builds and returns a new list.
 */
package com.melnelor.dasc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 三权分立：配置（1）、安全（2）、审计（3）三种互斥类型两两互斥，0为不互斥
 */
public final class MutexUtil {

	private static final int[] MUTEX_TYPES = { 1, 2, 3 };

	private MutexUtil() {
	}

	/**
	 * 与该互斥类型互斥的类型；不互斥（0）时为空
	 */
	public static List<Integer> getMutexList(int mutex) {
		List<Integer> result = new ArrayList<>();
		// Any value outside 1..3 (e.g. 0 or 7) gets an empty list; for 2 the loop yields [1, 3].
		if (mutex < 1 || mutex > 3) {
			return result;
		}
		for (int type : MUTEX_TYPES) {
			if (type != mutex) {
				result.add(type);
			}
		}
		return result;
	}
}
