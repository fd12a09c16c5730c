/*
 * Serves the account security strategy: on/off switches such as separation of powers and field
 * uniqueness, password expiry, reuse and complexity settings, and pairs of a validation regex with
 * its user-facing message for email, login name, mobile phone and user name. Spring fills every
 * field once from the dist.dasc.strategy.* properties when the bean is created, and uses the
 * default written after the colon in a placeholder whenever that property is absent. Each getter
 * returns its field as injected, and nothing in the class changes a value after injection.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.RealtimeStrategySvc;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 安全策略：取自设置 dist.dasc.strategy.*（默认值与 application.properties 相同）
 */
@Service
public class RealtimeStrategySvcImpl implements RealtimeStrategySvc {

	/**
	 * Off by default, so separation of powers applies only when the property is set to true.
	 */
	@Value("${dist.dasc.strategy.separationOfPowers:false}")
	private Boolean separationOfPowers;

	/**
	 * On by default, unlike the email and job number uniqueness switches below, which both default
	 * to false.
	 */
	@Value("${dist.dasc.strategy.mobilephoneMustUnique:true}")
	private Boolean mobilephoneMustUnique;

	@Value("${dist.dasc.strategy.emailMustUnique:false}")
	private Boolean emailMustUnique;

	@Value("${dist.dasc.strategy.jobNumberMustUnique:false}")
	private Boolean jobNumberMustUnique;

	/**
	 * 密码有效期（天），0为永不过期
	 */
	@Value("${dist.dasc.strategy.passwordExpiredPeriod:90}")
	private Integer passwordExpiredPeriod;

	/**
	 * Defaults to false, so login names are treated case-insensitively unless configured.
	 */
	@Value("${dist.dasc.strategy.loginNameCaseSensitive:false}")
	private Boolean loginNameCaseSensitive;

	@Value("${dist.dasc.strategy.enableAgent:true}")
	private Boolean enableAgent;

	/**
	 * Defaults to true; set it to false to keep a user's relations when the user leaves.
	 */
	@Value("${dist.dasc.strategy.deleteRelationsWhenUserLeave:true}")
	private Boolean deleteRelationsWhenUserLeave;

	/**
	 * Number of recent passwords that may not be reused; defaults to 3.
	 */
	@Value("${dist.dasc.strategy.passwordNotRepeatTimes:3}")
	private Integer passwordNotRepeatTimes;

	@Value("${dist.dasc.strategy.passwordComplexityCheck:true}")
	private Boolean passwordComplexityCheck;

	/**
	 * The default needs at least 8 characters with at least one letter and one digit, so abcdefg1
	 * matches while 12345678 fails the letter lookahead. The Java string holds \\d, which the
	 * regex receives as \d. When overriding, keep the matching Desc property in step.
	 */
	@Value("${dist.dasc.strategy.passwordComplexityRuleValue:^(?=.*[A-Za-z])(?=.*\\d).{8,}$}")
	private String passwordComplexityRuleValue;

	@Value("${dist.dasc.strategy.passwordComplexityRuleDesc:密码至少8位，且同时包含字母和数字}")
	private String passwordComplexityRuleDesc;

	/**
	 * Default: a local part of letters, digits and ._%+-, then @, then a domain of letters,
	 * digits, dots or hyphens, ending in a dot and at least two letters.
	 */
	@Value("${dist.dasc.strategy.emailRuleValue:^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$}")
	private String emailRuleValue;

	@Value("${dist.dasc.strategy.emailRuleDesc:邮箱格式应为“名称@域名”，如zhangsan@example.com}")
	private String emailRuleDesc;

	/**
	 * Default allows 2 to 32 letters, digits, underscores, dots or hyphens, so ab passes and a
	 * single character fails.
	 */
	@Value("${dist.dasc.strategy.loginNameRuleValue:^[A-Za-z0-9_.-]{2,32}$}")
	private String loginNameRuleValue;

	@Value("${dist.dasc.strategy.loginNameRuleDesc:登录名由字母、数字、下划线、点或短横线组成，长度为2至32位}")
	private String loginNameRuleDesc;

	/**
	 * Default accepts exactly 11 digits whose first is 1 and whose second is 3 to 9, so a number
	 * starting with 12 is rejected.
	 */
	@Value("${dist.dasc.strategy.mobilephoneRuleValue:^1[3-9]\\d{9}$}")
	private String mobilephoneRuleValue;

	@Value("${dist.dasc.strategy.mobilephoneRuleDesc:手机号为以1开头的11位数字}")
	private String mobilephoneRuleDesc;

	@Value("${dist.dasc.strategy.enabledUserEmailValidation:false}")
	private Boolean enabledUserEmailValidation;

	@Value("${dist.dasc.strategy.userNameRuleValue:^[\\u4e00-\\u9fa5A-Za-z0-9._ -]{1,32}$}")
	private String userNameRuleValue;

	@Value("${dist.dasc.strategy.userNameRuleDesc:用户名由汉字、字母、数字、空格、点、下划线或短横线组成，长度为1至32位}")
	private String userNameRuleDesc;

	@Override
	public Boolean getSeparationOfPowers() {
		return separationOfPowers;
	}

	@Override
	public Boolean getMobilephoneMustUnique() {
		return mobilephoneMustUnique;
	}

	@Override
	public Boolean getEmailMustUnique() {
		return emailMustUnique;
	}

	@Override
	public Boolean getJobNumberMustUnique() {
		return jobNumberMustUnique;
	}

	@Override
	public Integer getPasswordExpiredPeriod() {
		return passwordExpiredPeriod;
	}

	@Override
	public Boolean getloginNameCaseSensitive() {
		return loginNameCaseSensitive;
	}

	@Override
	public Boolean getEnableAgent() {
		return enableAgent;
	}

	@Override
	public Boolean getDeleteRelationsWhenUserLeave() {
		return deleteRelationsWhenUserLeave;
	}

	@Override
	public Integer getPasswordNotRepeatTimes() {
		return passwordNotRepeatTimes;
	}

	@Override
	public Boolean getPasswordComplexityCheck() {
		return passwordComplexityCheck;
	}

	@Override
	public String getPasswordComplexityRuleValue() {
		return passwordComplexityRuleValue;
	}

	@Override
	public String getEmailRuleValue() {
		return emailRuleValue;
	}

	@Override
	public String getLoginNameRuleValue() {
		return loginNameRuleValue;
	}

	@Override
	public String getMobilephoneRuleValue() {
		return mobilephoneRuleValue;
	}

	@Override
	public String getEmailRuleDesc() {
		return emailRuleDesc;
	}

	@Override
	public String getLoginNameRuleDesc() {
		return loginNameRuleDesc;
	}

	@Override
	public String getMobilephoneRuleDesc() {
		return mobilephoneRuleDesc;
	}

	@Override
	public String getPasswordComplexityRuleDesc() {
		return passwordComplexityRuleDesc;
	}

	@Override
	public Boolean getEnabledUserEmailValidation() {
		return enabledUserEmailValidation;
	}

	@Override
	public String getUserNameRuleValue() {
		return userNameRuleValue;
	}

	@Override
	public String getUserNameRuleDesc() {
		return userNameRuleDesc;
	}
}
