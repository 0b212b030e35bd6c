/*
 * Tests the JMS client's sending of text and bytes messages end to end, against a broker that
 * lives inside this JVM. A static connection is started before all tests and keeps the broker
 * alive. Each test opens its own session, creates consumers on it, and then calls the client. The
 * client finds its connection factory and destination through JNDI properties that map logical
 * names to the broker's queue and topic. Failure cases check that each refused send surfaces as
 * JMSClientException.
 */
package com.tormetra.jcf.jms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Against an embedded, non-persistent ActiveMQ broker, reached through ActiveMQ's JNDI factory.
 */
class StandardJMSClientTest {

	private static final String BROKER_URL = "vm://jcf?broker.persistent=false&broker.useJmx=false";
	/**
	 * Static so that one connection, and the broker with it, spans all tests; opened in
	 * startBroker and closed in stopBroker.
	 */
	private static Connection connection;
	private Session session;

	/**
	 * Reaches the broker through the same URL as the connection, by way of the JNDI properties
	 * below.
	 */
	private final StandardJMSClient client = new StandardJMSClient(jndiProperties());

	private static Properties jndiProperties() {
		Properties props = new Properties();
		// ActiveMQ's JNDI factory creates the connection factories and reads the queue. and topic.
		// keys below as destination bindings.
		props.put("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		props.put("java.naming.provider.url", BROKER_URL);
		// Binds the JNDI name jms/jcfQueue to the physical queue jcf.queue, the one the consumers
		// read; the next line does the same for the topic.
		props.put("queue.jms/jcfQueue", "jcf.queue");
		props.put("topic.jms/jcfTopic", "jcf.topic");
		return props;
	}

	/**
	 * Builds the map the client reads its factory and destination JNDI names from; a null
	 * destination is stored as given, which refusesWhatItCannotSend relies on.
	 */
	private static HashMap<String, String> parameters(String factory, String destination) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(IJMSClient.FACTORY_JNDI_KEY, factory);
		parameters.put(IJMSClient.DESTINATION_JNDI_KEY, destination);
		return parameters;
	}

	@BeforeAll
	static void startBroker() throws Exception {
		// the broker lives as long as this connection
		connection = new ActiveMQConnectionFactory(BROKER_URL).createConnection();
		// Without start, consumers on this connection's sessions get nothing and each receive
		// would wait out its timeout.
		connection.start();
	}

	@BeforeEach
	void openSession() throws Exception {
		// Non-transacted with auto-acknowledge, so each message is acknowledged as receive returns
		// it.
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterEach
	void closeSession() throws Exception {
		// Closing the session also closes the consumers created on it, so one test's consumers do
		// not receive another test's messages.
		session.close();
	}

	@AfterAll
	static void stopBroker() throws Exception {
		connection.close();
	}

	@Test
	void sendsToAQueueATopicAndAGenericDestination() throws Exception {
		// Both consumers exist before any send, because a topic consumer only gets messages
		// published after it subscribes.
		MessageConsumer queue = session.createConsumer(session.createQueue("jcf.queue"));
		MessageConsumer topic = session.createConsumer(session.createTopic("jcf.topic"));

		client.sendTextMessage("to the queue", 1, parameters("QueueConnectionFactory", "jms/jcfQueue"));
		// receive(5000) waits up to five seconds and returns null on timeout, which would fail at
		// getText.
		assertEquals("to the queue", ((TextMessage) queue.receive(5000)).getText());

		client.sendBytesMessage(new byte[] { 1, 2, 3 }, 2, parameters("TopicConnectionFactory", "jms/jcfTopic"));
		BytesMessage bytes = (BytesMessage) topic.receive(5000);
		// getBodyLength returns a long; here it is 3, and readBytes fills the array from the body.
		byte[] body = new byte[(int) bytes.getBodyLength()];
		bytes.readBytes(body);
		assertArrayEquals(new byte[] { 1, 2, 3 }, body);

		// The overload without the number, going through the generic factory name, must still
		// reach the queue through the same destination binding.
		client.sendTextMessage("generic", parameters("ConnectionFactory", "jms/jcfQueue"));
		assertEquals("generic", ((TextMessage) queue.receive(5000)).getText());
	}

	@Test
	void aTransactedSendIsDelivered() throws Exception {
		MessageConsumer queue = session.createConsumer(session.createQueue("jcf.queue"));
		HashMap<String, String> parameters = parameters("QueueConnectionFactory", "jms/jcfQueue");
		parameters.put("IJMSClient_IS_TRANSACTIONAL", "true");

		// The assertion below only passes if the transacted send was committed, since uncommitted
		// messages are not delivered.
		client.sendTextMessage("committed", 1, parameters);

		assertEquals("committed", ((TextMessage) queue.receive(5000)).getText());
	}

	@Test
	void refusesWhatItCannotSend() {
		HashMap<String, String> parameters = parameters("QueueConnectionFactory", "jms/jcfQueue");
		HashMap<String, String> noDestination = parameters("QueueConnectionFactory", null);

		// Null text with otherwise valid parameters.
		assertThrows(JMSClientException.class, () -> client.sendTextMessage(null, parameters));
		// Null parameters map.
		assertThrows(JMSClientException.class, () -> client.sendBytesMessage(new byte[1], null));
		// No destination JNDI name in the map.
		assertThrows(JMSClientException.class, () -> client.sendTextMessage("text", 1, noDestination));
		// The number 3 is refused, where 1 and 2 are accepted in the first test.
		assertThrows(JMSClientException.class, () -> client.sendTextMessage("text", 3, parameters));
		// jms/none has no binding in the JNDI properties, so the lookup fails and must come back
		// as JMSClientException.
		assertThrows(JMSClientException.class, () -> client.sendTextMessage("text", 1, parameters("QueueConnectionFactory", "jms/none")));
	}
}
