/*
 * Holds constants for security code: four int result codes numbered 0 to 3, session keys, JNDI
 * LDAP provider settings, and the default distinguished name appended to each LDAP URL. It also
 * holds the JNDI binding names and environment file keys that IDMLDAPHelper tries, in that order.
 */
package com.tormetra.jcf.services.security;

/** Used to store security constants
 */

public final class SecurityConstants
{
	public static final int AUTHENTICATED = 0;
	public static final int INVALID_USER_ID = 1;
	public static final int INVALID_PASSWORD = 2;
	public static final int USER_ID_LOCKED = 3;
	public static final String SESSION_TOKEN = "SESSION_TOKEN";
	/**
	 * Passed as the JNDI initial context factory, which selects the JDK's LDAP provider.
	 */
	public static final String INTIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	public static final String LDAP_TIME_OUT = "com.sun.jndi.ldap.connect.timeout";

	//below refer to JNDI namespace bindings
	public static final String LDAP_URL_NAMESPACE = "cell/persistent/config/IDMLDAPServer";
	public static final String LDAP_PRINCIPAL_NAMESPACE = "cell/persistent/config/IDMLDAPUID";
	public static final String LDAP_CREDENTIALS_NAMESPACE = "cell/persistent/config/IDMLDAPPWD";
	public static final String LDAP_TIMEOUT_NAMESPACE = "cell/persistent/config/IDMLDAPTO";

  	public static final String DN = "dc=corp,dc=example";

  	public static final String LDAP_DISTINGUISHED_NAME = "ldap.dn";
	public static final String CN = "ou=Agents";
	public static final String LDAP_AUTHENICATION = "simple";
	/**
	 * IDMLDAPHelper looks up LDAP_URL_NAMESPACE with suffixes 0 through 5, so at most six URLs
	 * come from JNDI.
	 */
	public static final int MAX_LDAP_URLS = 6;

	//below refer to entries in the environment file
	public static final String LDAP_URL_PATH = "ldap.url";
	public static final String LDAP_PRINCIPAL_PATH = "ldap.principal";
	public static final String LDAP_CREDENTIAL_PATH = "ldap.credential";
	public static final String LDAP_TIMEOUT = "ldap.timeout";

	
	public static final String NEW_SESSION = "NEW_SESSION";

}
