/*
 * Tests the SMTP clients from SMTPClientFactory against GreenMail servers on the standard SMTP
 * port. One server on localhost runs for the whole class, and its mailboxes are emptied before
 * each test so that message counts start at zero. Tests cover plain sends to several recipients,
 * cc and bcc, attachments and inline HTML parts, and refusal of an empty from or to. Two tests use
 * named environments loaded through ApplicationContextTest's helper. One routes mail to a second
 * server on another loopback address; the other is a pooled client that sends through a javax.mail
 * Session bound in JNDI.
 */
package com.tormetra.jcf.services.smtp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.tormetra.jcf.utilities.context.ApplicationContextTest;
import com.tormetra.jcf.utilities.context.InitialContextFactory;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Against a GreenMail SMTP server on localhost port 25, the port the standard client uses.
 */
class SMTPClientTest {

	/**
	 * ServerSetup.SMTP is the standard SMTP port; static so one server serves every test.
	 */
	private static final GreenMail greenMail = new GreenMail(ServerSetup.SMTP);

	@BeforeAll
	static void startServer() {
		greenMail.start();
	}

	@AfterAll
	static void stopServer() {
		greenMail.stop();
	}

	@BeforeEach
	void emptyMailboxes() throws Exception {
		// Emptied before each test, so the counts asserted below see only that test's messages.
		greenMail.purgeEmailFromAllMailboxes();
	}

	/**
	 * Fails unless exactly one message reached the domain, then returns it; each test uses its own
	 * domains so this stays unambiguous.
	 */
	private static MimeMessage only(String domain) {
		MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(domain);
		assertEquals(1, messages.length);
		return messages[0];
	}

	@Test
	void sendsPlainTextToEveryAddressWithItsReplyTo() throws Exception {
		SMTPClient client = SMTPClientFactory.getSMTPClient();
		assertInstanceOf(StandardSMTPClientImpl.class, client);

		// Two addresses give two deliveries, and each is checked for subject, body and reply-to.
		client.sendMessage("sender@from.example", new String[] { "one@one.example", "two@two.example" }, "Hello",
				"plain body", "answers@reply.example");

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length);
		for (MimeMessage message : received) {
			assertEquals("Hello", message.getSubject());
			assertTrue(GreenMailUtil.getBody(message).contains("plain body"));
			// The last argument of the send becomes the reply-to address of each message.
			assertEquals("answers@reply.example", ((InternetAddress) message.getReplyTo()[0]).getAddress());
		}
	}

	@Test
	void ccAndBccReachTheirRecipients() throws Exception {
		SMTPClientFactory.getSMTPClient().sendMessage("sender@from.example", "to@to.example", "cc@cc.example",
				"bcc@bcc.example", "Copies", "body", null);

		// one delivery for each of the three recipients; the bcc address is in no header
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(3, received.length);
		// The second argument joins repeated Cc headers with a comma; here there is one address.
		assertEquals("cc@cc.example", received[0].getHeader("Cc", ","));
		assertEquals(null, received[0].getHeader("Bcc", ","));
	}

	@Test
	void sendsAttachmentsAndInlineHtmlParts() throws Exception {
		SMTPClient client = SMTPClientFactory.getSMTPClient();
		// The two attachments with false come out as named file parts; the logo below, with true,
		// comes out as a part with a Content-ID.
		SMTPAttachment[] files = { new SMTPAttachment("a.txt", "first file".getBytes(), "text/plain", false),
				new SMTPAttachment("b.bin", new byte[] { 7, 8, 9 }, "application/octet-stream", false) };

		client.sendMessageWithAttachment("sender@from.example", "files@files.example", "Files", "see files", null, files);

		MimeMultipart parts = (MimeMultipart) only("files.example").getContent();
		// Three parts: the text body at index 0, then one part per attachment in array order.
		assertEquals(3, parts.getCount());
		assertEquals("a.txt", parts.getBodyPart(1).getFileName());
		assertEquals("first file", GreenMailUtil.getBody(parts.getBodyPart(1)));
		assertEquals("b.bin", parts.getBodyPart(2).getFileName());
		// getInputStream decodes the transfer encoding, so the raw bytes must come back unchanged.
		assertArrayEquals(new byte[] { 7, 8, 9 }, parts.getBodyPart(2).getInputStream().readAllBytes());

		SMTPAttachment logo = new SMTPAttachment("logo.png", new byte[] { 1, 2 }, "image/png", true);
		// The HTML refers to the image as cid:logo.png, matching the Content-ID asserted below.
		client.sendHtmlMessageWithAttachment("sender@from.example", "html@html.example", null, null, "Html",
				"<p>Caf\u00e9</p><img src=\"cid:logo.png\">", null, new SMTPAttachment[] { logo });

		MimeMultipart html = (MimeMultipart) only("html.example").getContent();
		assertTrue(html.getBodyPart(0).isMimeType("text/html"));
		// The non-ASCII é must survive the encoding unchanged.
		assertEquals("<p>Caf\u00e9</p><img src=\"cid:logo.png\">", html.getBodyPart(0).getContent());
		// getContentID returns the value with its angle brackets.
		assertEquals("<logo.png>", ((MimeBodyPart) html.getBodyPart(1)).getContentID());
	}

	@Test
	void eachEnvironmentSendsThroughItsOwnHost() throws Exception {
		// the named environment's mail.smtp.host, a second loopback address of this machine
		GreenMail other = new GreenMail(new ServerSetup(ServerSetup.SMTP.getPort(), "127.0.0.2", ServerSetup.PROTOCOL_SMTP));
		other.start();
		try {
			ApplicationContextTest.loadNamedEnvironment("otherHost");
			SMTPClientFactory.getSMTPClient().sendMessage("sender@from.example", "base@base.example", "Base", "body");
			SMTPClientFactory.getSMTPClient("otherHost").sendMessage("sender@from.example", "other@other.example", "Other", "body");

			// The client without a name still sends through the class's localhost server.
			assertEquals("Base", only("base.example").getSubject());
			assertEquals(1, other.getReceivedMessagesForDomain("other.example").length);
		} finally {
			other.stop();
		}
	}

	@Test
	void refusesAMessageWithoutFromOrTo() {
		SMTPClient client = SMTPClientFactory.getSMTPClient();

		// An empty from address must be refused with MessagingException.
		assertThrows(MessagingException.class, () -> client.sendMessage("", "to@to.example", "s", "b"));
		// An empty to address is refused too, with cc and bcc null.
		assertThrows(MessagingException.class, () -> client.sendMessage("sender@from.example", "", null, null, "s", "b", null));
	}

	@Test
	void thePooledClientSendsThroughTheSessionBoundInJNDI() throws Exception {
		ApplicationContextTest.loadNamedEnvironment("pooled");
		Properties props = new Properties();
		// The session points at the class's localhost server, so the pooled send lands in its
		// mailboxes.
		props.put("mail.smtp.host", "localhost");
		props.put("mail.smtp.port", String.valueOf(ServerSetup.SMTP.getPort()));
		InitialContext ic = InitialContextFactory.getInitialContext();
		// The mail level is created first, because bind does not create intermediate contexts.
		ic.createSubcontext("mail");
		ic.bind("mail/jcfSession", Session.getInstance(props));

		SMTPClient client = SMTPClientFactory.getSMTPEnvironmentNamedClient("pooled");
		// The "pooled" named environment selects the pooled implementation.
		assertInstanceOf(PooledSMTPClientImpl.class, client);
		client.sendMessage("sender@from.example", "pooled@pooled.example", "Pooled", "through the pool");

		assertEquals("Pooled", only("pooled.example").getSubject());
	}
}
