/*
 * Spring component with stateless LDAP helpers. Callers open a connection with getConnection and
 * pass it into each later call. They build an entry from field values and objectClass attributes,
 * then add it, or read the existing entry by DN and modify it. No method here closes the
 * connection.
 */
package com.melnelor.dasc.ldap;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.common.jdbc.FieldMap;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * LDAP条目的通用读写（UnboundID LDAP SDK），LDAPException转为BusinessException
 */
@Component
public class LdapGenericDao {

	/**
	 * Excluded from modify diffs and filled in by genObjectClassAttributes.
	 */
	private static final String OBJECT_CLASS = "objectClass";

	/**
	 * 连接并绑定LDAP服务器
	 */
	public LDAPConnection getConnection(String host, Integer port, String bindDn, String password) {
		try {
			// This constructor both connects and binds, so bad credentials also surface here as a
			// failed connection.
			return new LDAPConnection(host, port, bindDn, password);
		} catch (LDAPException e) {
			throw new BusinessException(e, "连接LDAP服务器[" + host + ":" + port + "]失败：" + e.getMessage());
		}
	}

	public void deleteByDn(LDAPConnection conn, String dn) throws LDAPException {
		// Unlike the other methods, this one passes LDAPException to the caller unwrapped.
		conn.delete(dn);
	}

	/**
	 * objectClass属性：该对象类及其在服务器模式中的所有上级类
	 */
	public List<Attribute> genObjectClassAttributes(LDAPConnection conn, String objectClass) {
		// Insertion order keeps the requested class first, and the set drops any superior that is
		// reached twice.
		Set<String> names = new LinkedHashSet<>();
		names.add(objectClass);
		try {
			Schema schema = conn.getSchema();
			// With no schema, or a class the schema does not define, only the given name is
			// written.
			ObjectClassDefinition definition = schema == null ? null : schema.getObjectClass(objectClass);
			if (definition != null) {
				// true asks for superiors recursively, so the whole chain up to the top class is
				// included.
				for (ObjectClassDefinition superior : definition.getSuperiorClasses(schema, true)) {
					names.add(superior.getNameOrOID());
				}
			}
		} catch (LDAPException e) {
			throw new BusinessException(e, "读取LDAP模式失败：" + e.getMessage());
		}
		return Collections.singletonList(new Attribute(OBJECT_CLASS, names));
	}

	/**
	 * 由字段值生成条目（不写入服务器）
	 *
	 * @param rdnValue   RDN的值，为null时取values中rdnAttribute的值
	 * @param fieldNames 字段名即属性名；“属性名:n”表示多值属性的第n+1个值。值为空的字段跳过
	 */
	public Entry createEntry(String baseDn, List<Attribute> objectClassAttrs, String rdnAttribute, String rdnValue,
			String[] fieldNames, FieldMap values) {
		// An explicit rdnValue wins; otherwise the rdnAttribute field's value is used, or null
		// when that field is absent.
		String rdn = rdnValue != null ? rdnValue : (values.get(rdnAttribute) == null ? null : values.get(rdnAttribute).toString());
		Entry entry = new Entry(LdapHelper.createDn(rdnAttribute, rdn, baseDn));
		if (objectClassAttrs != null) {
			for (Attribute attribute : objectClassAttrs) {
				entry.addAttribute(attribute);
			}
		}
		if (fieldNames != null) {
			for (String fieldName : fieldNames) {
				Object value = values.get(fieldName);
				if (value == null || value.toString().isEmpty()) {
					continue;
				}
				// A suffix such as mail:1 is cut to mail, and repeated adds under one name collect
				// as extra values. A name that starts with a colon keeps it, because index 0 is
				// not greater than 0.
				int index = fieldName.indexOf(':');
				String attributeName = index > 0 ? fieldName.substring(0, index) : fieldName;
				entry.addAttribute(attributeName, value.toString());
			}
		}
		// Ensures the naming value is present even when fieldNames omit it or carry a different
		// value.
		if (!entry.hasAttributeValue(rdnAttribute, rdn)) {
			entry.addAttribute(rdnAttribute, rdn);
		}
		return entry;
	}

	/**
	 * 按DN查询条目，不存在时返回null
	 */
	public Entry getByDn(LDAPConnection conn, String dn) {
		try {
			return conn.getEntry(dn);
		} catch (LDAPException e) {
			// NO_SUCH_OBJECT becomes null; any other error is wrapped.
			if (ResultCode.NO_SUCH_OBJECT.equals(e.getResultCode())) {
				return null;
			}
			throw new BusinessException(e, "查询LDAP条目[" + dn + "]失败：" + e.getMessage());
		}
	}

	public Entry add(LDAPConnection conn, Entry entry) {
		try {
			conn.add(entry);
			return entry;
		} catch (LDAPException e) {
			throw new BusinessException(e, "添加LDAP条目[" + entry.getDN() + "]失败：" + e.getMessage());
		}
	}

	/**
	 * 把旧条目修改为新条目（不改objectClass和RDN属性），返回修改后的条目
	 *
	 * @param ignoreAttributes 不修改的属性，可为null
	 */
	public Entry modify(LDAPConnection conn, Entry oldEntry, String[] ignoreAttributes, Entry newEntry) {
		List<Modification> modifications = new ArrayList<>();
		// ignoreRDN true leaves the naming attribute out of the diff; byValue false produces
		// whole-attribute replace modifications.
		for (Modification modification : Entry.diff(oldEntry, newEntry, true, false)) {
			// getBaseName drops options such as ;lang-en so the name checks compare bare attribute
			// names.
			String name = Attribute.getBaseName(modification.getAttributeName());
			if (!OBJECT_CLASS.equalsIgnoreCase(name) && !isIgnored(name, ignoreAttributes)) {
				modifications.add(modification);
			}
		}
		try {
			// No request is sent when nothing differs.
			if (!modifications.isEmpty()) {
				conn.modify(oldEntry.getDN(), modifications);
			}
		} catch (LDAPException e) {
			throw new BusinessException(e, "修改LDAP条目[" + oldEntry.getDN() + "]失败：" + e.getMessage());
		}
		// Re-reads the entry so the result shows what the server stored.
		return getByDn(conn, oldEntry.getDN());
	}

	private boolean isIgnored(String name, String[] ignoreAttributes) {
		if (ignoreAttributes != null) {
			for (String ignore : ignoreAttributes) {
				// Case-insensitive, like LDAP attribute names.
				if (name.equalsIgnoreCase(ignore)) {
					return true;
				}
			}
		}
		return false;
	}
}
