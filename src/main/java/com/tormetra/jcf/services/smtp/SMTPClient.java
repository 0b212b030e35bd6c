package com.tormetra.jcf.services.smtp;

import javax.mail.MessagingException;

/**
 * Sending contract for clients from SMTPClientFactory. Every toAddress, ccAddress and bccAddress
 * string may hold several addresses separated by ";". A null or empty replyTo falls back to
 * fromAddress. An empty from or to address fails with MessagingException.
 */
public interface SMTPClient
{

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
	public abstract void sendMessage(String fromAddress, String[] toAddresses, String subject, String message) throws MessagingException;

	/**
	 * Helpful overload for a single TO address 
	 * @param fromAddress
	 * @param toAddress
	 * @param subject
	 * @param message
	 * @throws MessagingException
	 */
	public abstract void sendMessage(String fromAddress, String toAddress, String subject, String message) throws MessagingException;

	public abstract void sendMessage(String fromAddress, String[] toAddresses, String subject, String message, String replyTo) throws MessagingException;
	
	public abstract void sendMessage(String fromAddress, String toAddress, String subject, String message, String replyTo) throws MessagingException;

	/**
	 * Sends a message with a single attachment.
	 */
	public abstract void sendMessageWithAttachment(String fromAddress, String toAddress, String subject, String body, SMTPAttachment attachment) throws MessagingException;

	/**
	 * Sends a message with several attachments.
	 */
	public abstract void sendMessageWithAttachment(String fromAddress, String toAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments) throws MessagingException;
	
	// sending with CC and BCC addresses
	public void sendMessage(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo) throws MessagingException;

	public void sendMessageWithAttachment(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments )throws MessagingException;
	
	/**
	 * Like the call above, but the body is sent as UTF-8 HTML and inline attachments get a
	 * Content-ID of "<name>".
	 */
	public void sendHtmlMessageWithAttachment(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments )throws MessagingException;
}
