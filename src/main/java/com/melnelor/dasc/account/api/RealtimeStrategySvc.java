/*
 * Declares getters for account policy settings. These cover uniqueness checks, password expiry,
 * repetition and complexity, login-name case, agents, and regex rules with display descriptions
 * for email, login name, mobile and user name.
 */
package com.melnelor.dasc.account.api;

public interface RealtimeStrategySvc {

	/*
	 * 密码过期时间为永不过期
	 */
	int PASSWORD_NO_EXPIRE=0;

	/**
	 * Boxed Boolean and Integer returns may be null, so unboxing them in callers can throw.
	 */
	Boolean getSeparationOfPowers();

	Boolean getMobilephoneMustUnique();
	
	Boolean getEmailMustUnique();

	Boolean getJobNumberMustUnique();

	/**
	 * A value equal to PASSWORD_NO_EXPIRE, which is 0, means passwords never expire.
	 */
	Integer getPasswordExpiredPeriod();

	Boolean getloginNameCaseSensitive();
	
	Boolean getEnableAgent();

	Boolean getDeleteRelationsWhenUserLeave();
	
	/**	
	 * 用户修改密码时不能重复密码的间隔次数：不能与用户最近N次密码相同
	 */
	Integer getPasswordNotRepeatTimes();
	
	Boolean getPasswordComplexityCheck();
	
	String getPasswordComplexityRuleValue();

	/*
	 * 邮箱规则正则表达式
	 */
	String getEmailRuleValue();
	
	String getLoginNameRuleValue();

	/*
	 * 手机号规则正则表达式
	 */
	String getMobilephoneRuleValue();
	
	String getEmailRuleDesc();
	
	String getLoginNameRuleDesc();

	String getMobilephoneRuleDesc();

	String getPasswordComplexityRuleDesc();
	
	//邮箱是否开启校验
	Boolean getEnabledUserEmailValidation();
	
	//用户名规则
	String getUserNameRuleValue();
	
	String getUserNameRuleDesc();
}
