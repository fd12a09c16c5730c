/*
 * Mirrors user records into an LDAP directory when the realtimeSyncUser property reads "true".
 * sync maps user JSON to LDAP attributes and builds the entry's DN. It then adds the entry, or
 * modifies it if an entry with that DN already exists. delete removes an entry by DN. One shared
 * connection is created lazily and reconnected on demand by the synchronized getLdapConnection.
 * When syncing is disabled, both methods do nothing and sync returns null.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.common.jdbc.FieldMap;
import com.melnelor.bdf.util.base.ExceptionUtil;
import com.melnelor.dasc.account.api.SyncUserSvc;
import com.melnelor.dasc.ldap.LdapGenericDao;
import com.melnelor.dasc.ldap.LdapHelper;
import com.melnelor.dasc.util.PwdUtil;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SyncUserToLdapSvcImpl implements SyncUserSvc  {
    /**
     * 多值属性的个数等于0 or 1，为其付一个值
     */
    public static final String ATTRIBUTE_NAME_LDAP_USER_PASSWORD_LOWER_CASE = "userpassword";
    /**
     * 多值属性的个数我=>1，按顺序为其赋值
     */
    public static final String ATTRIBUTE_NAME_LDAP_USER_PASSWORD2_LOWER_CASE = "userpassword:1";
    // 是否将用户信息实时同步到ldap
    @Value("${dist.dasc.realtimeSyncUser:false}")
    private String realtimeSyncUserToLdapEnabled;
    @Value("${dist.dasc.ldap.serverName:}")
    private String url;
    @Value("${dist.dasc.ldap.serverPort:}")
    private String port;
    // ldap 用户容器DN
    @Value("${dist.dasc.ldap.userContainerDn:}")
    private String baseDn;
    @Value("${dist.dasc.ldap.bindUserDn:}")
    private String user;
    @Value("${dist.dasc.ldap.bindUserPassword:}")
    private String userPassword;
    @Value("${dist.dasc.ldap.userObjectClass:inetOrgPerson}")
    private String userObjectClass;
    @Value("${dist.dasc.ldap.userRdnFieldName:uid}")
    private String userRdnFieldName;

    Logger log = LoggerFactory.getLogger(getClass());
    @Autowired
    LdapGenericDao ldapGenericDao;
    @Autowired
    PwdUtil pwdUtil;

    LDAPConnection ldapConnection=null;

    /**
     * @return the realtimeSyncUser
     */
    public boolean getRealtimeSyncUserToLdapEnabled() {
        // The check ignores case and surrounding spaces, so " TRUE " enables syncing; an empty
        // value does not.
        return StringUtils.equals("true",realtimeSyncUserToLdapEnabled.toLowerCase().trim());
    }


    public void init(){
        // Opens the connection early, and only when syncing is enabled. getLdapConnection creates
        // it anyway if this was never called.
        if(ldapConnection==null && getRealtimeSyncUserToLdapEnabled()){
            // The port defaults to empty, on which Integer.valueOf throws NumberFormatException,
            // so serverPort must be set whenever a connection is opened.
            ldapConnection=ldapGenericDao.getConnection(url, Integer.valueOf(port),
                    user, userPassword);
        }
    }
    //ldap可能断开连接，每次需要重新检测
    public synchronized LDAPConnection getLdapConnection(){
        
        // Unlike init, this does not check the sync flag.
        if(ldapConnection==null ){
        	 ldapConnection=ldapGenericDao.getConnection(url, Integer.valueOf(port),
                     user, userPassword);
        }
        try {
            // A dropped connection is reconnected; a failed reconnect is wrapped in
            // BusinessException.
            if(!ldapConnection.isConnected()){
                ldapConnection.reconnect();
            }
        } catch (LDAPException e) {
            throw new BusinessException(e,"连接LDAP失败。");
        }
        return ldapConnection;
    }
	
	
	@Override
	public void delete(String loginName) {
		if(getRealtimeSyncUserToLdapEnabled() ){
				 // The DN is built from the RDN field name, the login name and the user container
				 // DN.
				 String dn=LdapHelper.createDn(userRdnFieldName, loginName, baseDn);
				try {
					ldapGenericDao.deleteByDn(getLdapConnection(), dn);
				} catch (Exception e) {
					log.error(ExceptionUtil.getStackTrace(e));
				}
		}
	}


	@Override
	public Entry sync(JSONObject user) {
		Entry newEntry=null;
		if( getRealtimeSyncUserToLdapEnabled()){
			log.info("正在将用户信息同步到ldap中...");
			FieldMap ldapFieldMap=json2FieldMap(user);

			// The RDN value is read from the mapped attributes under userRdnFieldName. With the
			// default uid this is loginName; a name that json2FieldMap does not fill yields null.
			String dn=LdapHelper.createDn(this.userRdnFieldName, (String)ldapFieldMap.get(userRdnFieldName), baseDn);
			
			// The objectClass attributes come from the server, based on the configured
			// userObjectClass.
			List<Attribute> objectClassAttributes = ldapGenericDao.genObjectClassAttributes(getLdapConnection(), userObjectClass);
			newEntry =ldapGenericDao.createEntry(baseDn, objectClassAttributes, userRdnFieldName, null,ldapFieldMap.keySet().toArray(new String[0]), ldapFieldMap);
			//判断用户是否已经存在
			Entry oldEntry = ldapGenericDao.getByDn(getLdapConnection(), dn);
			// The presence of an entry at the DN decides between add and modify.
			if (oldEntry == null) { // 说明是新用户
				try {
					newEntry = ldapGenericDao.add(getLdapConnection(), newEntry);
				} catch (RuntimeException e) {
					log.error("添加用户到ldap失败，用户信息[{}]", dn);
					throw new BusinessException(e);
				}
			} else {
				
				try {
					newEntry = ldapGenericDao.modify(getLdapConnection(), oldEntry, null, newEntry);
				} catch (RuntimeException e) {
					log.error("添加ldap用户失败，用户信息=[{}]", dn);
					throw new BusinessException(e);

				}
			}
			log.info("用户实时同步到ldap完成，用户信息=[{}]",dn);
		}
		return newEntry;
	}
	
	FieldMap json2FieldMap(JSONObject json){
		FieldMap ldapFieldMap=new FieldMap();
		
		
		
		// The user guid goes into businessCategory, and userName fills both cn and sn.
		ldapFieldMap.put("businessCategory", json.getString("guid"));
		
		ldapFieldMap.put("uid", json.getString("loginName"));//uid
		ldapFieldMap.put("cn",  json.getString("userName"));//cn
	
		ldapFieldMap.put("sn",  json.getString("userName"));
		
		// The SHA value of loginPwd is written both to description and to the second password
		// slot; reservedStr1 fills the first slot.
		ldapFieldMap.put("description",  pwdUtil.sha(json.getString("loginPwd")));
		ldapFieldMap.put("employeeType",  json.getString("userType"));
		 //注意，以下属性将多值属性的个数等于0 or 1，为其付一个值
		ldapFieldMap.put(ATTRIBUTE_NAME_LDAP_USER_PASSWORD_LOWER_CASE,  json.getString("reservedStr1"));//用户密码
		ldapFieldMap.put(ATTRIBUTE_NAME_LDAP_USER_PASSWORD2_LOWER_CASE,  pwdUtil.sha(json.getString("loginPwd")));//用户密码
		
		
		
		return ldapFieldMap;
		
	}
}
