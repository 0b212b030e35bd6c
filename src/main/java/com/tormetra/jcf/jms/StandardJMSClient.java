package com.tormetra.jcf.jms;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

/** 
 * JMS Client that looks up its connection factory and destination through JNDI
 */
public class StandardJMSClient implements IJMSClient {
	private static final Logger logger = Logger.getLogger(StandardJMSClient.class
			.getName());
	private static final int TEXT_TYPE = 1;
	private static final int BYTE_TYPE = 2;
	/**
	 * When null, the default JMSFactory instance is used rather than one built from custom JNDI
	 * properties.
	 */
	private Properties _initialContextProperties = null;

	/** Default ctor */
	public StandardJMSClient() {
		super();
	}
	
	/**
	 * JMS Client with custom properties.
	 * @param initialContextProperties - custom JNDI properties used when instantiating the InitialContext that talks to JNDI
	 */
	public StandardJMSClient(Properties initialContextProperties) {
		this._initialContextProperties = initialContextProperties;
	}

	/**
	 * Sends a JMS TextMessage to the configured destination
	 * 
	 * @param messageContent
	 *            String
	 * @param parameters
	 *            Map<String, String> holding the JNDI names of the factory and
	 *            destination and the optional transactional flag
	 * 
	 * @throws JMSClientException
	 */
	public void sendTextMessage(String messageContent,
			HashMap<String, String> parameters) throws JMSClientException {
		sendMessageInternal(messageContent, 0, parameters, TEXT_TYPE);
	}
	
	/**
	 * Sends a JMS TextMessage to the configured destination
	 * 
	 * @param messageContent
	 *            String
	 * @param destinationType
	 *            int, one of 0 (generic connection factory, default), 1 (queue), 2 (topic)
	 * @param parameters
	 *            Map<String, String> holding the JNDI names of the factory and
	 *            destination and the optional transactional flag
	 * 
	 * @throws JMSClientException
	 */
	public void sendTextMessage(String messageContent,int destinationType,
			HashMap<String, String> parameters) throws JMSClientException {
		sendMessageInternal(messageContent, destinationType, parameters, TEXT_TYPE);
	}


	/**
	 * Sends a JMS BytesMessage to the configured destination
	 * 
	 * @param messageContent
	 *            byte[] representing the message
	 * @param parameters
	 *            Map<String, String> holding the JNDI names of the factory and
	 *            destination and the optional transactional flag
	 * 
	 * @throws JMSClientException
	 */
	public void sendBytesMessage(byte[] messageContent,
			HashMap<String, String> parameters) throws JMSClientException {
		sendMessageInternal(messageContent, 0, parameters, BYTE_TYPE);
	}

	/**
	 * Sends a JMS BytesMessage to the configured destination
	 * 
	 * @param messageContent
	 *            byte[] representing the message
	 * @param destinationType
	 *            int, one of 0 (generic connection factory, default), 1 (queue), 2 (topic)
	 * @param parameters
	 *            Map<String, String> holding the JNDI names of the factory and
	 *            destination and the optional transactional flag
	 * 
	 * @throws JMSClientException
	 */
	public void sendBytesMessage(byte[] messageContent,int destinationType,
			HashMap<String, String> parameters) throws JMSClientException {
		sendMessageInternal(messageContent, destinationType, parameters, BYTE_TYPE);
	}

	/**
	 * Sends a JMS Message.  The connection factory and destination parameters should be 
	 * set as JNDI names, dynamic configuration is not supported
	 * 
	 * @param messageContent
	 *            String or byte[] depending on the nature of the message
	 * @param destinationType
	 *            0 (generic), 1 (queue) or 2 (topic)
	 * @param parameters
	 *            Map<String, String> holding the JNDI names of the factory and
	 *            destination and the optional transactional flag
	 * @param type
	 *            Type of Message.If it is a JMS.TextMessage then this param is
	 *            TEXT_TYPE and if it is a JMS.BytesMessage it is BYTE_TYPE
	 * 
	 * @throws JMSClientException
	 */
	private void sendMessageInternal(Object messageContent, int destinationType,
			HashMap<String, String> parameters, int type)
			throws JMSClientException {
		ConnectionFactory cf = null;
		Connection conn = null;
		Destination d = null;
		Session sendSession = null;
		String factoryJNDI = null;
		String destJNDI = null;
		JMSFactory jmsFactory=null;
		boolean transactional = false;
		// All argument checks run before any JMS resource is opened, so these early failures leave
		// nothing to close.
		if (messageContent == null) {
			logger.log(Level.SEVERE, "Message content was null - Must pass message content for StandardJMSClient.");
			throw new JMSClientException(
					"Message content was null - Must pass message content for StandardJMSClient.");
		}
		if (parameters == null) {
			logger.log(Level.SEVERE, "Parmeters were null - Must pass FACTORY_JNDI_KEY and DESTINATION_JNDI_KEY for StandardJMSClient.");
			throw new JMSClientException(
					"Parmeters were null - Must pass FACTORY_JNDI_KEY and DESTINATION_JNDI_KEY for StandardJMSClient.");
		}

		factoryJNDI = parameters.get(FACTORY_JNDI_KEY);
		destJNDI = parameters.get(DESTINATION_JNDI_KEY);

		if (factoryJNDI == null || destJNDI == null) {
			logger.log(Level.SEVERE,"Key not present - Must pass FACTORY_JNDI_KEY and DESTINATION_JNDI_KEY for StandardJMSClient.");
			throw new JMSClientException(
					"Key not present - Must pass FACTORY_JNDI_KEY and DESTINATION_JNDI_KEY for StandardJMSClient.");
		}
			
		// Only the key's presence counts: any value, including "false", makes the send
		// transactional.
		transactional = (parameters.get("IJMSClient_IS_TRANSACTIONAL") != null ? true : false);

		try {
			if (_initialContextProperties!=null) {
				jmsFactory=JMSFactory.instance(_initialContextProperties);
			}
			else {
				jmsFactory=JMSFactory.instance();
			}
			
			// destination type: 0 = generic, 1 = queue, 2 = topic
			if (destinationType == 0) {
				cf = jmsFactory.getConnectionFactory(factoryJNDI);
			}
			else if (destinationType == 1) {
				cf = jmsFactory.getQueueConnectionFactory(factoryJNDI);
			}
			else if (destinationType == 2) {
				cf = jmsFactory.getTopicConnectionFactory(factoryJNDI);
			}
			else {
				// Thrown before a connection exists, so the finally block has nothing to close.
				throw new JMSClientException("Unknown destination type. " + destinationType);
			}

			conn = cf.createConnection();

			// In a transacted session JMS ignores the acknowledge mode, and sent messages are held
			// until commit.
			sendSession = conn.createSession(transactional,
					Session.AUTO_ACKNOWLEDGE);

			if (destinationType == 0) {
				d = jmsFactory.getDestination(destJNDI);
			} else if (destinationType == 1) {
				d = jmsFactory.getQueue(destJNDI);
			} else if (destinationType == 2) {
				d = jmsFactory.getTopic(destJNDI);
			} else {
				throw new JMSException("Unknown destination type : " + destinationType + ".  Cannot process message");
			}

			MessageProducer producer = sendSession.createProducer(d);

			// Any type other than TEXT_TYPE is sent as bytes. The content must match the type, or
			// the cast throws a ClassCastException that is not wrapped here; the finally block
			// still closes resources.
			if (type == TEXT_TYPE) {
				TextMessage textMsg = sendSession.createTextMessage();
				textMsg.setText((String) messageContent);

				producer.send(textMsg);
			} else {
				BytesMessage bytesMsg = sendSession.createBytesMessage();
				bytesMsg.writeBytes((byte[]) messageContent);

				producer.send(bytesMsg);
			}

			producer.close();

			// If an exception skips the commit, closing the transacted session in finally rolls
			// the send back.
			if (transactional) {
				sendSession.commit();
			}
		} catch (JMSException e) {
			logger.log(Level.SEVERE, "Could not send JMS Message: "
					+ e.toString(), e);
			throw new JMSClientException(e);
		} catch (JMSFactoryException fe) {
			throw new JMSClientException(fe);
		} finally {
			// The session is closed before its connection. Close errors are only logged, so they
			// never mask the exception that ended the try block.
			if (sendSession != null) {
				try {
					sendSession.close();
				} catch (Exception e) {
					logger.log(Level.SEVERE,
							"Error closing SendSession" + e.toString(), e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.log(Level.SEVERE,
							"Error closing JMS Connection" + e.toString(), e);
				}
			}
		}
	}

}
