/*
 * Sends mail through a javax.mail Session found by a JNDI lookup instead of built locally. Every
 * public method first resolves the session with getMailSession. It then passes that session and
 * its own arguments to the protected senders inherited from AbstractSMTPClient, which check the
 * addresses, build the MIME message and call Transport.send. The lookup name is read from the
 * application context under mail.smtp.sessionName for the environment given at construction. A
 * NamingException from that lookup is logged and rethrown as a MessagingException, so callers
 * handle one exception type.
 */
package com.tormetra.jcf.services.smtp;

import com.tormetra.jcf.utilities.context.ApplicationContext;
import com.tormetra.jcf.utilities.context.InitialContextFactory;

import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class PooledSMTPClientImpl extends AbstractSMTPClient implements SMTPClient
{	
	private static final Logger log = Logger.getLogger(PooledSMTPClientImpl.class.getName());
	
	/**
	 * Leaves environment null, so getMailSession asks the application context for the session name
	 * with a null environment.
	 */
	PooledSMTPClientImpl()
	{
		
	}
	
	/**
	 * Package-private, so instances are made inside this package, as SMTPClientFactory does; the
	 * environment given here picks the configured session name.
	 */
	PooledSMTPClientImpl(String environment) {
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
		// Uses the from address as reply-to, so replies go back to the sender.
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
		// Wraps the single address in a one-element array and goes through the array overload
		// above, which makes the from address the reply-to.
		sendMessage(fromAddress, addrs, subject, message);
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
		Session mailSession;
		try {
			// The session is looked up again on every send; nothing is cached between calls.
			mailSession = getMailSession();
			sendMessage(mailSession, fromAddress, toAddresses, subject, message, replyTo);
		} catch (NamingException ne) {
			log.severe("Naming Exception in gettting the Mail Session:" + ne.toString());
			throw new MessagingException("Problem getting Mail Context", ne);
		}
	}
	

	/**
	 * Sends a message with a single attachment.
	 */
	public void sendMessageWithAttachment(String fromAddress, String toAddress, String subject, String body, SMTPAttachment attachment) throws MessagingException
	{
		Session mailSession;
		try {
			mailSession = getMailSession();
			SMTPAttachment[] attachements = new SMTPAttachment[1];
			attachements[0] = attachment;
			// A null attachment stays in the array and is skipped by the inherited sender, so the
			// mail then carries only the text body.
			sendMessageWithAttachment(mailSession, fromAddress, toAddress, null, null, subject, body, fromAddress, attachements);
		} catch (NamingException ne) {
			log.severe("Naming Exception in gettting the Mail Session:" + ne.toString());
			throw new MessagingException("Problem getting Mail Context", ne);
		}
	}
	
	private Session getMailSession() throws NamingException {
		InitialContext ctx = InitialContextFactory.getInitialContext();
		// The cast on the next line throws ClassCastException if the configured name is bound to
		// something other than a Session.
		String mailSessionName = ApplicationContext.instance().getNamed("mail.smtp.sessionName", environment);
		Session mailSession = (Session)ctx.lookup(mailSessionName);
		return mailSession;
	}
	
	/**
	 * Sends a message with several attachments.
	 */
	public void sendMessageWithAttachment(String fromAddress, String toAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments) throws MessagingException
	{
		Session mailSession;
		try {
			mailSession = getMailSession();
			sendMessageWithAttachment(mailSession, fromAddress, toAddress, null, null, subject, body, replyTo, attachments);
		} catch (NamingException ne) {
			log.severe("Naming Exception in gettting the Mail Session:" + ne.toString());
			throw new MessagingException("Problem getting Mail Context", ne);
		}
	}
	
	public void sendMessage(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo) throws MessagingException{
		Session mailSession;
		try {
			mailSession = getMailSession();
			// Passing null attachments means the multipart holds only the plain-text body part.
			sendMessageWithAttachment(mailSession, fromAddress, toAddress, ccAddress, bccAddress, subject, body, replyTo, null);
		} catch (NamingException ne) {
			log.severe("Naming Exception in gettting the Mail Session:" + ne.toString());
			throw new MessagingException("Problem getting Mail Context", ne);
		}
	}
	
	public void sendMessageWithAttachment(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments )throws MessagingException{
		Session mailSession;
		try {
			mailSession = getMailSession();
			sendMessageWithAttachment(mailSession, fromAddress, toAddress, ccAddress, bccAddress, subject, body, replyTo, attachments);
		} catch (NamingException ne) {
			log.severe("Naming Exception in gettting the Mail Session:" + ne.toString());
			throw new MessagingException("Problem getting Mail Context", ne);
		}
	}
	
	public void sendHtmlMessageWithAttachment(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments )throws MessagingException{
		Session mailSession;
		try {
			mailSession = getMailSession();
			// The HTML sender sets the body as text/html in UTF-8 and gives inline attachments a
			// Content-ID built from their name, so the HTML can refer to them.
			sendHtmlMessageWithAttachment(mailSession, fromAddress, toAddress, ccAddress, bccAddress, subject, body, replyTo, attachments);
		} catch (NamingException ne) {
			log.severe("Naming Exception in gettting the Mail Session:" + ne.toString());
			throw new MessagingException("Problem getting Mail Context", ne);
		}
	}

}
