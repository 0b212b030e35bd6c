/*
 * Tests LDAP context creation in IDMLDAPHelper and the access and password checks of
 * SecurityHelper and UserInfo. An UnboundID in-memory directory is started once on loopback port
 * 10389. It holds a base entry, an Agents unit and one user with a password, and also accepts a
 * bind for the configuration's principal. Called without arguments, getLDAPContext binds with the
 * principal from JNDI when one is bound there, and otherwise with the configuration's, even when
 * no initial context can be built. Called with a user and password, it binds as that user. The
 * last two tests use no directory.
 */
package com.tormetra.jcf.services.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormetra.jcf.utilities.context.InitialContextFactory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Against an in-memory directory listening on localhost:10389, the port the test configuration's ldap.url names.
 */
class SecurityTest {

	/**
	 * The one user entry; below it is read by the relative name uid=agent,ou=Agents against the
	 * context's base.
	 */
	private static final String USER_DN = "uid=agent,ou=Agents,dc=corp,dc=example";
	private static InMemoryDirectoryServer server;

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=example");
		// Listens only on the loopback address, on the fixed port the configuration's URL names.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 10389, null));
		// the principal and credential of the test configuration
		config.addAdditionalBindCredentials("cn=jcf", "jcfsecret");
		server = new InMemoryDirectoryServer(config);
		// Parents are added before children, because the directory rejects an entry whose parent
		// does not exist.
		server.add("dn: dc=corp,dc=example", "objectClass: top", "objectClass: domain", "dc: corp");
		server.add("dn: ou=Agents,dc=corp,dc=example", "objectClass: top", "objectClass: organizationalUnit", "ou: Agents");
		server.add("dn: " + USER_DN, "objectClass: top", "objectClass: inetOrgPerson", "uid: agent", "cn: Agent",
				"sn: Smith", "userPassword: agentpw");
		// Entries are in place before the listener opens, so every test sees them.
		server.startListening();
	}

	@AfterAll
	static void stopDirectory() {
		// true also closes any client connections still open.
		server.shutDown(true);
	}

	@Test
	void opensAContextFromTheConfiguration() throws Exception {
		DirContext ctx = new IDMLDAPHelper().getLDAPContext();
		try {
			// The context's environment shows which principal it bound as.
			assertEquals("cn=jcf", ctx.getEnvironment().get(Context.SECURITY_PRINCIPAL));
			// A relative name is enough, so the context is rooted at the directory's base entry.
			assertNotNull(ctx.getAttributes("uid=agent,ou=Agents").get("sn"));
		} finally {
			// Closed in finally so the connection is released even if an assertion fails.
			ctx.close();
		}
	}

	@Test
	void bindsAsTheGivenUser() throws Exception {
		DirContext ctx = new IDMLDAPHelper().getLDAPContext(USER_DN, "agentpw");
		assertEquals("Smith", ctx.getAttributes("uid=agent,ou=Agents").get("sn").get());
		ctx.close();

		// A wrong password fails the bind with NamingException instead of returning a context.
		assertThrows(NamingException.class, () -> new IDMLDAPHelper().getLDAPContext(USER_DN, "wrong"));
	}

	@Test
	void withoutAnInitialContextTheConfigurationServes() throws Exception {
		// Reset both before and after, so the unloadable factory set below only takes effect
		// inside this test.
		InitialContextFactory.resetInitialContext();
		// Naming a class that cannot be loaded makes building an initial context fail, so the
		// helper must fall back to the configuration's principal.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "no.such.ContextFactory");
		try {
			DirContext ctx = new IDMLDAPHelper().getLDAPContext();
			assertEquals("cn=jcf", ctx.getEnvironment().get(Context.SECURITY_PRINCIPAL));
			ctx.close();
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
			InitialContextFactory.resetInitialContext();
		}
	}

	@Test
	void principalAndCredentialsBoundInJNDIComeFirst() throws Exception {
		InitialContext ic = InitialContextFactory.getInitialContext();
		// Each level of the path is created before binding, because bind does not create
		// intermediate contexts.
		ic.createSubcontext("cell");
		ic.createSubcontext("cell/persistent");
		ic.createSubcontext("cell/persistent/config");
		ic.bind(SecurityConstants.LDAP_PRINCIPAL_NAMESPACE, USER_DN);
		ic.bind(SecurityConstants.LDAP_CREDENTIALS_NAMESPACE, "agentpw");
		try {
			DirContext ctx = new IDMLDAPHelper().getLDAPContext();
			// The principal bound in JNDI wins over the configuration's cn=jcf.
			assertEquals(USER_DN, ctx.getEnvironment().get(Context.SECURITY_PRINCIPAL));
			ctx.close();
		} finally {
			// Unbound in finally so these values do not override the configuration in other tests.
			ic.unbind(SecurityConstants.LDAP_PRINCIPAL_NAMESPACE);
			ic.unbind(SecurityConstants.LDAP_CREDENTIALS_NAMESPACE);
		}
	}

	@Test
	void grantsAccessToGroupMembersOnly() {
		UserInfo user = new UserInfo();
		user.setGroupList(List.of("agents", "admins"));

		assertTrue(SecurityHelper.userHasAccess(user, "admins"));
		assertFalse(SecurityHelper.userHasAccess(user, "auditors"));
		// A null user or a null group denies access instead of throwing.
		assertFalse(SecurityHelper.userHasAccess(null, "admins"));
		assertFalse(SecurityHelper.userHasAccess(user, null));
	}

	@Test
	void comparesPasswordsAndLeavesThemOutOfItsString() {
		UserInfo user = new UserInfo();
		user.setPassword("secret-one");
		user.setPLISPassword("secret-two");
		user.setFocusPassword("secret-three");

		assertTrue(user.comparePassword("secret-one"));
		assertFalse(user.comparePassword("other"));
		// The message argument prints the full string if any of the three passwords leaks into it.
		assertFalse(user.toString().contains("secret"), user.toString());
		assertTrue(user.toString().contains("groupList"));
	}
}
