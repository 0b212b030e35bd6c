package com.tormetra.jcf.services.smtp;

import com.tormetra.jcf.utilities.context.ApplicationContext;

/**
 * Picks the client type from the mail.smtp.pooled setting.
 */
public class SMTPClientFactory {
	/**
	 * Creates the SMTP client.  The default implementation is a StandardSMTPClientImpl, but this can be
	 * changed via the use of the mail.smtp.pooled property. 
	 * 
	 * @return SMTPClient
	 */
	public static SMTPClient getSMTPClient() {
		String smtpPooled = ApplicationContext.instance().get("mail.smtp.pooled");
		// Without an environment, the client resolves its settings under "base".
		return buildSMTPClient(smtpPooled, "base");
	}
	
	/**
	 * Creates the SMTP client.  The default implementation is a StandardSMTPClientImpl, but this can be
	 * changed via the use of the mail.smtp.pooled property. 
	 * 
	 * @param environment
	 * @return SMTPClient
	 */
	public static SMTPClient getSMTPClient(String environment) {
		String smtpPooled = ApplicationContext.instance().get("mail.smtp.pooled");
		return buildSMTPClient(smtpPooled, environment);
	}	
	

	public static SMTPClient getSMTPEnvironmentNamedClient(String environmentName) {
		String smtpPooled = ApplicationContext.instance().getNamed("mail.smtp.pooled", environmentName);
		return buildSMTPClient(smtpPooled, environmentName);
	}
	
	/**
	 * The pooled flag is read under environmentName, while the returned client looks up its host
	 * or session name under environment.
	 */
	public static SMTPClient getSMTPEnvironmentNamedClient(String environment, String environmentName) {
		String smtpPooled = ApplicationContext.instance().getNamed("mail.smtp.pooled", environmentName);
		return buildSMTPClient(smtpPooled, environment);
	}
	
	private static SMTPClient buildSMTPClient(String smtpPooled, String environment) {
		// Only "true", in any letter case, selects the pooled client. Null or any other value
		// gives the standard client.
		boolean pooled = (smtpPooled != null && smtpPooled.equalsIgnoreCase("TRUE"));
		
		if (pooled) {
			return new PooledSMTPClientImpl(environment);
		} else {
			return new StandardSMTPClientImpl(environment);
		}
	}

}
