// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.util.base;

import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static Date now() {
		return new Date();
	}
}
