// Stand-in for the maker's dcc security API (com.melnelor.dcc), written from this project's callers.
package com.melnelor.dcc.security.auth.api;

import org.slf4j.LoggerFactory;

/**
 * 当前登录用户的操作：由请求参数 currentUserLoginName、originalUserLoginName 装配；操作结果（审计文本）写入日志
 */
public class CurrentAction {
	private String currentUserLoginName;
	private String originalUserLoginName;
	private String result;

	public String getCurrentUserLoginName() {
		return currentUserLoginName;
	}

	public void setCurrentUserLoginName(String currentUserLoginName) {
		this.currentUserLoginName = currentUserLoginName;
	}

	public String getOriginalUserLoginName() {
		return originalUserLoginName;
	}

	public void setOriginalUserLoginName(String originalUserLoginName) {
		this.originalUserLoginName = originalUserLoginName;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
		LoggerFactory.getLogger(CurrentAction.class).info("[{}] {}", currentUserLoginName, result);
	}
}
