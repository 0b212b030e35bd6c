package com.tormetra.jcf.services.smtp;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.apache.soap.util.mime.ByteArrayDataSource;

/**
 * Shared message building for the SMTP clients; subclasses only decide how the mail Session is
 * obtained. Each address string may hold several addresses separated by ";".
 */
public abstract class AbstractSMTPClient implements SMTPClient
{
	private static final Logger logger = Logger.getLogger(AbstractSMTPClient.class.getName());
	
	protected String environment = null;

	protected void sendMessage(Session mailSession, String fromAddress, String[] toAddresses, String subject, String message, String replyTo) throws MessagingException {
		// The array is joined with ";" so the single-string path can split it again. A null array
		// yields "", which the to-address check rejects. Example: {"a@x", "b@y"} becomes
		// "a@x;b@y;", and the tokenizer drops the trailing empty part.
		StringBuffer toList = new StringBuffer();
		if (toAddresses != null) {
			for (int i = 0; i < toAddresses.length; i++) {
				toList.append(toAddresses[i]);
				if (i < toAddresses.length) {
					toList.append(";");
				}
			}
		}
		sendMessageWithAttachment(mailSession, fromAddress, toList.toString(), null, null, subject, message, replyTo, null);
	}
	/**
	 * Checks run in order: null session, then empty from, then empty to. Each throws
	 * MessagingException before any message is built. A malformed address fails in the
	 * InternetAddress constructor with AddressException, which is a MessagingException, so nothing
	 * is sent.
	 */
	protected void sendMessageWithAttachment(Session mailSession, String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments) throws MessagingException
	{
		if(mailSession == null) { //since we got the mailsession here, if it is null then something went wrong. 
			MessagingException me = new MessagingException("Mail session was null, cannot send message.");
			logger.log(Level.SEVERE, me.getMessage(), me);
			throw me;
		}
		
		if (StringUtils.isEmpty(fromAddress)) {
			logger.warning("Trying to send message with out from address: not allowed");
			//Can't send something with out knowing who it is from
			throw new MessagingException("Must provide a from address.");
		}
		
		if (StringUtils.isEmpty(toAddress)) {
			logger.warning("Trying to send message with out to address: not allowed");
			//Can't send something with out knowing who to send it to.
			throw new MessagingException("Must provide at least one to address.");			
		}
		

		
		MimeMessage msg = new MimeMessage(mailSession);

		// -- Set the FROM and TO fields --
		msg.setFrom(new InternetAddress(fromAddress));
		// A null or empty reply-to falls back to the from address, so every message carries
		// exactly one Reply-To.
		if(replyTo == null || "".equals(replyTo)) {
			replyTo = fromAddress;
		}
		InternetAddress[] replyToArray = new InternetAddress[1];
		replyToArray[0] = new InternetAddress(replyTo);
		msg.setReplyTo(replyToArray);

		// StringTokenizer skips empty tokens, so "a@x;;b@y;" gives two recipients.
		StringTokenizer st = new StringTokenizer(toAddress,";");
		while(st.hasMoreTokens()){
			msg.addRecipient(Message.RecipientType.TO, new InternetAddress( st.nextToken()));
		}
		
		// CC and BCC are optional. Null or "" adds no recipients of that type.
		if(ccAddress!=null&&!"".equals(ccAddress)){
			StringTokenizer st2 = new StringTokenizer(ccAddress,";");
			while(st2.hasMoreTokens()){
				msg.addRecipient(Message.RecipientType.CC, new InternetAddress( st2.nextToken()));
			}
		}
		
		if(bccAddress!=null&&!"".equals(bccAddress)){
			StringTokenizer st3 = new StringTokenizer(bccAddress,";");
			while(st3.hasMoreTokens()){
				msg.addRecipient(Message.RecipientType.BCC, new InternetAddress( st3.nextToken()));
			}
		}


		// A null subject becomes "", and surrounding whitespace is removed.
		msg.setSubject(StringUtils.trimToEmpty(subject));
		msg.setSentDate(new Date());

		//Container for the actual message body
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		
		//set plain text
		messageBodyPart.setText(body);
		// The body is always the first part of a multipart, even when there are no attachments.
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		//now add the attachments
		if(attachments!= null){
			for (int i = 0; i < attachments.length; i++) {
				
				// Null entries are skipped, so a one-element array holding null sends just the
				// body.
				if(attachments[i]!= null ){ //don't send junk
					messageBodyPart = new MimeBodyPart();
		
					DataSource source = new ByteArrayDataSource(attachments[i].getContent(), attachments[i].getContentType());
					messageBodyPart.setDataHandler(new DataHandler(source));
					messageBodyPart.setFileName(attachments[i].getName());
					
					multipart.addBodyPart(messageBodyPart);
				}
			}
		}
		
		//send the message;
		msg.setContent(multipart);
		// Guarded so the log string is only built when FINER is enabled.
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("Sending email message to " + toAddress);
		}
		Transport.send(msg);
	}
	
	
protected void sendHtmlMessageWithAttachment(Session mailSession, String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String body, String replyTo, SMTPAttachment[] attachments) throws MessagingException
	{
		if(mailSession == null) { //since we got the mailsession here, if it is null then something went wrong. 
			MessagingException me = new MessagingException("Mail session was null, cannot send message.");
			logger.log(Level.SEVERE, me.getMessage(), me);
			throw me;
		}
		
		if (StringUtils.isEmpty(fromAddress)) {
			logger.warning("Trying to send message with out from address: not allowed");
			//Can't send something with out knowing who it is from
			throw new MessagingException("Must provide a from address.");
		}
		
		if (StringUtils.isEmpty(toAddress)) {
			logger.warning("Trying to send message with out to address: not allowed");
			//Can't send something with out knowing who to send it to.
			throw new MessagingException("Must provide at least one to address.");			
		}
		

		
		MimeMessage msg = new MimeMessage(mailSession);

		// -- Set the FROM and TO fields --
		msg.setFrom(new InternetAddress(fromAddress));
		if(replyTo == null || "".equals(replyTo)) {
			replyTo = fromAddress;
		}
		InternetAddress[] replyToArray = new InternetAddress[1];
		replyToArray[0] = new InternetAddress(replyTo);
		msg.setReplyTo(replyToArray);

		StringTokenizer st = new StringTokenizer(toAddress,";");
		while(st.hasMoreTokens()){
			msg.addRecipient(Message.RecipientType.TO, new InternetAddress( st.nextToken()));
		}
		
		if(ccAddress!=null&&!"".equals(ccAddress)){
			StringTokenizer st2 = new StringTokenizer(ccAddress,";");
			while(st2.hasMoreTokens()){
				msg.addRecipient(Message.RecipientType.CC, new InternetAddress( st2.nextToken()));
			}
		}
		
		if(bccAddress!=null&&!"".equals(bccAddress)){
			StringTokenizer st3 = new StringTokenizer(bccAddress,";");
			while(st3.hasMoreTokens()){
				msg.addRecipient(Message.RecipientType.BCC, new InternetAddress( st3.nextToken()));
			}
		}


		msg.setSubject(StringUtils.trimToEmpty(subject));
		msg.setSentDate(new Date());

		//Container for the actual message body
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		
		// The body is sent as HTML with UTF-8 declared, unlike the plain-text version.
		messageBodyPart.setContent(body, "text/html; charset=UTF-8");
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		//now add the attachments
		if(attachments!= null){
			for (int i = 0; i < attachments.length; i++) {
				
				if(attachments[i]!= null ){ //don't send junk
					messageBodyPart = new MimeBodyPart();
		
					DataSource source = new ByteArrayDataSource(attachments[i].getContent(), attachments[i].getContentType());
					messageBodyPart.setDataHandler(new DataHandler(source));
					messageBodyPart.setFileName(attachments[i].getName());
					
					// Only inline attachments get a Content-ID of "<name>", which the HTML refers
					// to as cid:name. Names should be unique within one message for these
					// references to resolve.
					if(attachments[i].isInline()) {
						//in order for an image to show up in the HTML it has to have a Content-ID,
						//which is the attachment name wrapped in < >
						messageBodyPart.setHeader("Content-ID", "<" + attachments[i].getName() + ">");
					}
					
					multipart.addBodyPart(messageBodyPart);
				}
			}
		}
		
		//send the message;
		msg.setContent(multipart);
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("Sending email message to " + toAddress);
		}
		Transport.send(msg);
	}
	
}
