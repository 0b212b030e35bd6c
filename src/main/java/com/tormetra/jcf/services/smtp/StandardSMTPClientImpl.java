/*
 * Sends mail through a javax.mail Session that it builds itself from an SMTP host setting, with no
 * JNDI lookup. Every public method calls getMailSession for a new session. It then hands that
 * session and its own arguments to the protected senders of AbstractSMTPClient, which validate the
 * addresses, assemble the MIME parts and call Transport.send. The host is read from the
 * application context under mail.smtp.host for the environment set at construction. No
 * authenticator is supplied, so the sender needs no login.
 */
package com.tormetra.jcf.services.smtp;

import com.tormetra.jcf.utilities.context.ApplicationContext;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.mail.Session;

public class StandardSMTPClientImpl extends AbstractSMTPClient implements SMTPClient {
	/** logging */
	private static final Logger logger = Logger.getLogger(StandardSMTPClientImpl.class.getName());
	
	StandardSMTPClientImpl() {
		
	}
	
	StandardSMTPClientImpl(String environment) {
		this.environment = environment;
	}
	
	/**
	 * This method allows a collection of TO address.
	 * 
	 * 
	 * @param fromAddress
	 * @param toAddresses
	 * @param subject
	 * @param message
	 * @throws MessagingException
	 */
	public void sendMessage(String fromAddress, String[] toAddresses, String subject, String message) throws MessagingException
	{	
		// Reply-to defaults to the from address.
		sendMessage(fromAddress, toAddresses, subject, message, fromAddress);
	}

	/**
	 * Helpful overload for a single TO address 
	 * @param fromAddress
	 * @param toAddress
	 * @param subject
	 * @param message
	 * @throws MessagingException
	 */
	public void sendMessage(String fromAddress, String toAddress, String subject, String message) throws MessagingException {
		String[] addrs = new String[1];
		addrs[0] = toAddress;
		// Goes straight to the five-argument overload with the from address as reply-to, which
		// gives the same result as calling the four-argument array overload.
		sendMessage(fromAddress, addrs, subject, message, fromAddress);
	}
	
	
	public void sendMessage(String fromAddress, String toAddress, String subject, String message, String replyTo) throws MessagingException {
		String[] addrs = new String[1];
		addrs[0] = toAddress;
		sendMessage(fromAddress, addrs, subject, message, replyTo);
	}

	/**
	 * This method takes a replyTo address in case the from cannot accept a response 
	 */
	public void sendMessage(String fromAddress, String[] toAddresses, String subject, String message, String replyTo) throws MessagingException
	{
		Session session = null;
    	// Building a session here cannot throw a NamingException, so unlike the pooled client
    	// there is no try/catch.
    	session = getMailSession();
		sendMessage(session, fromAddress, toAddresses, subject, message, replyTo);
	}
	

	/**
	 * Sends a message with a single attachment.
	 */
	public void sendMessageWithAttachment(String fromAddress, String toAddress, String subject, String body, SMTPAttachment attachment) throws MessagingException
	{
		Session mailSession = getMailSession();
		SMTPAttachment[] attachements = new SMTPAttachment[1];
		attachements[0] = attachment;
		// Reply-to is null here, and the inherited sender then falls back to the from address; a
		// null attachment is skipped, leaving only the text body.
		sendMessageWithAttachment(mailSession, fromAddress, toAddress, null, null, subject, body, null, attachements);
	}

	private Session getMailSession() {
		// With environment null, which the no-argument constructor leaves, the host is read with a
		// null environment.
		String smtpHost = ApplicationContext.instance().getNamed("mail.smtp.host", environment);
    	Properties props = new Properties();
    	props.put("mail.smtp.host", smtpHost);

		// getInstance returns a new Session for these properties on each call, not the shared
		// default one.
		Session session = Session.getInstance(props, null );
		
		// Turning on session debug when this logger is at FINER or finer shows the SMTP exchange
		// while diagnosing sends.
		if( logger.isLoggable(Level.FINER) ) {
			session.setDebug(true);
		}
		return session;
	}

	/**
	 * Sends a message with several attachments.
	 */
	public void sendMessageWithAttachment(String fromAddress, String toAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments) throws MessagingException
	{
		Session mailSession = getMailSession();
		sendMessageWithAttachment(mailSession, fromAddress, toAddress, null, null, subject, body, replyTo, attachments);
	}
	
	public void sendMessage(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo) throws MessagingException{
		Session mailSession = getMailSession();
		// Null attachments mean the multipart holds only the plain-text body.
		sendMessageWithAttachment(mailSession, fromAddress, toAddress, ccAddress, bccAddress, subject, body, replyTo, null);

	}

	public void sendMessageWithAttachment(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments )throws MessagingException{
		Session mailSession = getMailSession();
		sendMessageWithAttachment(mailSession, fromAddress, toAddress, ccAddress, bccAddress, subject, body, replyTo, attachments);

	}

	public void sendHtmlMessageWithAttachment(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments )throws MessagingException{
		Session mailSession = getMailSession();
		sendHtmlMessageWithAttachment(mailSession, fromAddress, toAddress, ccAddress, bccAddress, subject, body, replyTo, attachments);

	}
}
