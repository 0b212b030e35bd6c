/*
 * Builds an LDAP DirContext from settings found first through JNDI bindings and otherwise through
 * application context entries. getEnvironment drives the sequence: it fetches an InitialContext,
 * collects provider URLs, optionally loads principal and credentials, and loads the connect
 * timeout. It then turns these into the JNDI environment that buildDirContext passes to
 * InitialDirContext. Resolved values live in instance fields, so concurrent calls on one instance
 * overwrite each other's values, and credentials given to the two-argument getLDAPContext stay on
 * the instance for later calls.
 */
package com.tormetra.jcf.services.security;

import com.tormetra.jcf.utilities.context.ApplicationContext;
import com.tormetra.jcf.utilities.context.InitialContextFactory;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class IDMLDAPHelper
{
  private static final Logger logger = Logger.getLogger(IDMLDAPHelper.class.getName());

  private ApplicationContext applicationContext = ApplicationContext.instance();

  /**
   * Set either by the two-argument getLDAPContext or by buildPrincipalAndCredentials, and kept
   * across calls.
   */
  private String principal;
  private String credentials;
  private String timeOut;
  /**
   * Space-separated provider URLs, each followed by the DN; rebuilt on every getEnvironment call.
   */
  private String ldap_urls;
  /**
   * Prefix to which lookupProviderUrls appends an index from 0 to MAX_LDAP_URLS - 1.
   */
  private String ldapNamespace;

  public IDMLDAPHelper()
  {
	  ldapNamespace = SecurityConstants.LDAP_URL_NAMESPACE;
  }

  /**
   * A null namespace is logged and replaced with the same default the no-argument constructor
   * uses.
   */
  public IDMLDAPHelper(final String baseNamespace)
  {
    if(null == baseNamespace)
    {
    	logger.log(Level.SEVERE,"baseNamespace is null.  Using value found in "+SecurityConstants.LDAP_URL_NAMESPACE);
    	ldapNamespace = SecurityConstants.LDAP_URL_NAMESPACE;
    }
    else
    {
    	ldapNamespace = baseNamespace;
    }
  }

	/**
	 * Uses principal and credentials resolved from JNDI or the environment file, replacing any
	 * stored by the other overload.
	 */
	public DirContext getLDAPContext() throws NamingException
    {
		return buildDirContext(getEnvironment(true));
    }

    /**
     * The given identity is stored before getEnvironment(false) runs; that call skips the
     * principal lookup, so these values reach the environment.
     */
    public DirContext getLDAPContext(String principal, String credentials) throws NamingException
    {
    	this.principal = principal;
        this.credentials = credentials;

        return buildDirContext(getEnvironment(false));
    }

    private DirContext buildDirContext(Hashtable<String, String> environment) throws NamingException
    {
        DirContext ctx = null;

        // getEnvironment returns an empty table when principal, credentials or URLs are missing,
        // and that case is reported here as a NamingException.
        if (environment == null || environment.isEmpty())
        {
    		throw new NamingException("Environment file is empty, please check log file");
    	}
        else
        {
			ctx = new InitialDirContext(environment);
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("providerUrl used for context: " + ctx.getEnvironment().get(Context.PROVIDER_URL));
			}
        }

        return ctx;
    }

    private Hashtable<String, String> getEnvironment(boolean isContextForPrincipalCredentials) throws NamingException
    {
    	Hashtable<String, String> environment = new Hashtable<String, String>();
    	InitialContext context = null;
    	// A failed lookup leaves context null; each later step then throws
    	// NoInitialContextException itself and falls back to the environment file entries.
    	try
    	{
    		context = InitialContextFactory.getInitialContext();
    	}
    	catch (NamingException exception)
    	{

    	}

    	// Throws only when neither JNDI nor the environment file yields any URL.
    	lookupProviderUrls(context);
		if(logger.isLoggable(Level.INFO))
		{
			logger.info("urls: "+ldap_urls);
		}

    	if (isContextForPrincipalCredentials)
    	{
        	buildPrincipalAndCredentials(context);
    	}
    	buildTimeOut(context);

	    if (logger.isLoggable(Level.INFO))
	    {
			logger.info("principal: "+principal);
			logger.info("credentials: "+(credentials == null ? null : "****"));
			logger.info("timeOut: "+timeOut);
	    }

		// All three are required; otherwise the returned table stays empty and buildDirContext
		// rejects it.
		if (null != principal && null != credentials && null != ldap_urls)
		{
			environment.put(Context.INITIAL_CONTEXT_FACTORY, SecurityConstants.INTIAL_CONTEXT_FACTORY);
		    environment.put(Context.PROVIDER_URL, ldap_urls);
		    environment.put(Context.SECURITY_AUTHENTICATION, SecurityConstants.LDAP_AUTHENICATION);
		    environment.put(Context.SECURITY_PRINCIPAL, principal);

		    // Credentials are added only after this line, so the logged table does not contain
		    // them.
		    logger.log(Level.INFO, "The Enviroment for the LDAP Context is" + environment.toString());

		    environment.put(Context.SECURITY_CREDENTIALS, credentials);
		    // Enables the JNDI LDAP provider's connection pooling for contexts built from this
		    // environment.
		    environment.put("com.sun.jndi.ldap.connect.pool", "true");

			if (timeOut != null)
			{
				environment.put(SecurityConstants.LDAP_TIME_OUT, timeOut);
			}
		}
		else
		{
			logger.severe("Unable to get valid environment for context.  Verify namespace bindings or environment files contains ldap environment...");
		}

		return environment;
    }

    /**
     * Both values come from the same source: if either JNDI lookup fails, both are read from the
     * application context instead.
     */
    private void buildPrincipalAndCredentials(InitialContext context)
    {
    	try
    	{
			if (context == null)
			{
				throw new NoInitialContextException("No initial context");
			}
			// The casts expect String bindings; a binding of another type throws
			// ClassCastException, which the NamingException handler does not catch.
			this.principal = (String) context.lookup(SecurityConstants.LDAP_PRINCIPAL_NAMESPACE);
			this.credentials = (String) context.lookup(SecurityConstants.LDAP_CREDENTIALS_NAMESPACE);
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("using jndi entries... ");
			}
    	}
		catch (NamingException e)
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("using environment files... ");
			}
			this.principal = applicationContext.get(SecurityConstants.LDAP_PRINCIPAL_PATH);
			this.credentials = applicationContext.get(SecurityConstants.LDAP_CREDENTIAL_PATH);
		}
    }

    private void buildTimeOut(InitialContext context)
    {
    	try
    	{
			if (context == null)
			{
				throw new NoInitialContextException("No initial context");
			}
    		this.timeOut = (String) context.lookup(SecurityConstants.LDAP_TIMEOUT_NAMESPACE);
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("using jndi entries... ");
			}
    	}
		catch (NamingException e)
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("using environment files... ");
			}
			this.timeOut = applicationContext.get(SecurityConstants.LDAP_TIMEOUT);
		}
    }

    /**
     * Looks up as many as MAX_LDAP_URLS bindings named ldapNamespace plus an index, stopping at
     * the first failure; with the default namespace the first name is
     * cell/persistent/config/IDMLDAPServer0. When the loop stops early, environment file URLs are
     * appended after any JNDI URLs already found, so a failure at index 2 yields two JNDI URLs
     * followed by the file ones. If all six lookups succeed, no file URLs are added.
     */
    private void lookupProviderUrls(InitialContext ic) throws NamingException
    {
		StringBuffer urls = new StringBuffer();
		String ldapurl_ns = null;
		boolean contextFound = false;

		try
		{
			if (ic == null)
			{
				throw new NoInitialContextException("No initial context");
			}
			// try to look up to MAX_LDAP_URLS urls
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("max num of ldap servers to lookup: " + SecurityConstants.MAX_LDAP_URLS);
			}
			for (int i = 0; i < SecurityConstants.MAX_LDAP_URLS; i++)
			{
				ldapurl_ns = ldapNamespace + i;
	    		urls.append((String) ic.lookup(ldapurl_ns));
	    		urls.append(getLDAPDN());
	    		urls.append(" ");
	    		contextFound = true;
			}
		}
		catch (NoInitialContextException exception)
		{
			// NoInitialContextException is a NamingException subclass, so it has to be caught
			// before the general handler below; both handlers act the same.
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("Unable to lookup context for " + ldapurl_ns);
				logger.info("provider urls:  " + urls.toString());
			}

			urls.append(getProviderUrls());
			// The original exception propagates only when no URL came from either source.
			if ((urls.length() == 0) && (!contextFound))
			{
				throw exception;
			}
		}
		catch (NamingException e)
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("Unable to lookup context for " + ldapurl_ns);
				logger.info("provider urls:  " + urls.toString());
			}

			urls.append(getProviderUrls());
			if ((urls.length() == 0) && (!contextFound))
			{
				throw e;
			}
		}

		// A non-empty result always ends with a trailing space.
		ldap_urls = urls.toString();
    }

    /**
     * A null array yields an empty string, which lookupProviderUrls treats as no URLs.
     */
    private String getProviderUrls()
    {
		StringBuffer urls = new StringBuffer();
		String[] ldapurl = applicationContext.getStringArray(SecurityConstants.LDAP_URL_PATH);
		if(null != ldapurl)
		{
			for (int i = 0; i < ldapurl.length; i++)
		    {
				urls.append(ldapurl[i]);
				urls.append(getLDAPDN());
				urls.append(" ");
		    }
		}

    	return urls.toString();
    }

    /**
     * Read again for every URL; a null ldap.dn entry falls back to SecurityConstants.DN.
     */
    private String getLDAPDN()
    {
		String dn = applicationContext.get(SecurityConstants.LDAP_DISTINGUISHED_NAME);

		if (dn == null)
		{
			dn = SecurityConstants.DN;
		}

		return dn;
    }

}
