// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;

/**
 * 业务异常：消息会原样返回给调用方
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 消息原样使用，不做格式化
	 */
	public BusinessException(String message) {
		super(message);
	}

	/**
	 * 消息按 {@link MessageFormat} 格式化，{0}、{1}… 为参数位置
	 */
	public BusinessException(String pattern, Object... args) {
		super(MessageFormat.format(pattern, args));
	}

	public BusinessException(Throwable cause, String message) {
		super(message, cause);
	}

	public BusinessException(Throwable cause) {
		super(cause);
	}
}
