/*
 * Builds a distinguished name from one naming attribute, its value and an optional parent DN.
 */
package com.melnelor.dasc.ldap;

import com.unboundid.ldap.sdk.RDN;

import org.apache.commons.lang3.StringUtils;

/**
 * LDAP工具
 */
public final class LdapHelper {

	private LdapHelper() {
	}

	/**
	 * 生成DN：rdnAttribute=rdnValue,baseDn，rdnValue中的特殊字符会被转义
	 */
	public static String createDn(String rdnAttribute, String rdnValue, String baseDn) {
		String rdn = new RDN(rdnAttribute, rdnValue).toString();
		// Example: cn, a,b and ou=x give cn=a\,b,ou=x; a blank base returns the RDN alone.
		return StringUtils.isBlank(baseDn) ? rdn : rdn + "," + baseDn;
	}
}
