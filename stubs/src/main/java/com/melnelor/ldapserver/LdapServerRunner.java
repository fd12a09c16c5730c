// Stand-in for the LDAP directory the users are synced to: UnboundID's in-memory directory on the dist.dasc.ldap.* settings.
package com.melnelor.ldapserver;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;

/**
 * 启动一个内存LDAP目录：监听 127.0.0.1 上 dist.dasc.ldap.serverPort 端口，建好用户容器及其上级条目，并允许绑定用户登录。
 * 用法：java -cp target/dasc-account-1.0.0.jar -Dloader.main=com.melnelor.ldapserver.LdapServerRunner org.springframework.boot.loader.PropertiesLauncher
 */
public class LdapServerRunner {

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = LdapServerRunner.class.getResourceAsStream("/application.properties")) {
			settings.load(in);
		}
		settings.putAll(System.getProperties());
		InMemoryDirectoryServer server = start(Integer.parseInt(settings.getProperty("dist.dasc.ldap.serverPort")),
				settings.getProperty("dist.dasc.ldap.userContainerDn"), settings.getProperty("dist.dasc.ldap.bindUserDn"),
				settings.getProperty("dist.dasc.ldap.bindUserPassword"));
		System.out.println("LDAP directory listening on 127.0.0.1:" + server.getListenPort());
	}

	/**
	 * 启动目录：userContainerDn 的最上级条目为目录的基准DN，逐级建出 userContainerDn
	 */
	public static InMemoryDirectoryServer start(int port, String userContainerDn, String bindDn, String bindPassword)
			throws Exception {
		LinkedList<DN> chain = new LinkedList<>();
		for (DN dn = new DN(userContainerDn); dn != null && !dn.isNullDN(); dn = dn.getParent()) {
			chain.addFirst(dn);
		}
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(chain.getFirst());
		config.addAdditionalBindCredentials(bindDn, bindPassword);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		for (DN dn : chain) {
			String attr = dn.getRDN().getAttributeNames()[0];
			String objectClass = "dc".equalsIgnoreCase(attr) ? "domain" : "ou".equalsIgnoreCase(attr) ? "organizationalUnit" : "organization";
			server.add("dn: " + dn, "objectClass: top", "objectClass: " + objectClass, attr + ": " + dn.getRDN().getAttributeValues()[0]);
		}
		server.startListening();
		return server;
	}
}
