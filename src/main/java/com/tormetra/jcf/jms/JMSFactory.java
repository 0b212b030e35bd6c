/*
 * Looks JMS objects up in JNDI through the InitialContext held by each instance. Each of the two
 * instance methods returns a new factory: one uses the application's InitialContextFactory, the
 * other builds a context from JNDI properties the caller passes in. Every typed getter goes
 * through the private lookup, which logs a NamingException and rethrows it as a
 * JMSFactoryException, and then casts the found object to the type asked for.
 */
package com.tormetra.jcf.jms;

import com.tormetra.jcf.utilities.context.InitialContextFactory;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks JMS connection factories and destinations up by their JNDI names.
 */
public class JMSFactory {
	private static final Logger logger = Logger.getLogger(JMSFactory.class.getName());

	/**
	 * Set once by the private constructor and used by every lookup made through this instance.
	 */
	private InitialContext context;

	private JMSFactory(InitialContext context) {
		this.context = context;
	}

	/**
	 * @return a factory looking up through the application's InitialContext
	 */
	public static JMSFactory instance() throws JMSFactoryException {
		// Each call returns a new factory. A NamingException raised while getting the context is
		// logged and rethrown as JMSFactoryException, with the cause kept.
		try {
			return new JMSFactory(InitialContextFactory.getInitialContext());
		} catch (NamingException ne) {
			logger.log(Level.SEVERE, "Could not get the InitialContext.", ne);
			throw new JMSFactoryException("Could not get the InitialContext.", ne);
		}
	}

	/**
	 * @param initialContextProperties custom JNDI properties for the InitialContext
	 * @return a factory looking up through an InitialContext made from the properties
	 */
	public static JMSFactory instance(Properties initialContextProperties) throws JMSFactoryException {
		try {
			return new JMSFactory(new InitialContext(initialContextProperties));
		} catch (NamingException ne) {
			logger.log(Level.SEVERE, "Could not create the InitialContext.", ne);
			throw new JMSFactoryException("Could not create the InitialContext.", ne);
		}
	}

	/**
	 * The cast is only checked at run time, so a name bound to an object of some other type fails
	 * with ClassCastException, not with JMSFactoryException.
	 */
	public ConnectionFactory getConnectionFactory(String jndiName) throws JMSFactoryException {
		return (ConnectionFactory) lookup(jndiName);
	}

	public QueueConnectionFactory getQueueConnectionFactory(String jndiName) throws JMSFactoryException {
		return (QueueConnectionFactory) lookup(jndiName);
	}

	public TopicConnectionFactory getTopicConnectionFactory(String jndiName) throws JMSFactoryException {
		return (TopicConnectionFactory) lookup(jndiName);
	}

	public Destination getDestination(String jndiName) throws JMSFactoryException {
		return (Destination) lookup(jndiName);
	}

	public Queue getQueue(String jndiName) throws JMSFactoryException {
		return (Queue) lookup(jndiName);
	}

	public Topic getTopic(String jndiName) throws JMSFactoryException {
		return (Topic) lookup(jndiName);
	}

	/**
	 * All getters share this method, so a failed lookup is always logged at SEVERE and reported
	 * with the JNDI name in its message.
	 */
	private Object lookup(String jndiName) throws JMSFactoryException {
		try {
			return context.lookup(jndiName);
		} catch (NamingException ne) {
			logger.log(Level.SEVERE, "Could not look up " + jndiName, ne);
			throw new JMSFactoryException("Could not look up " + jndiName, ne);
		}
	}
}
