// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.util.base;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具
 */
public class ExceptionUtil {

	public static String getStackTrace(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer, true));
		return writer.toString();
	}
}
