// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.base.common.result;

import com.alibaba.fastjson2.annotation.JSONType;

/**
 * 接口返回的JSON信封：{"success":true,"data":...} 或 {"success":false,"message":"..."}
 */
@JSONType(orders = {"success", "message", "data"})
public class Result {

	private boolean success;

	private String message;

	private Object data;

	public Result(boolean success, String message, Object data) {
		this.success = success;
		this.message = message;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
