package com.tormetra.jcf.jms;

/**
 * Thrown when a JMS object cannot be looked up.
 */
public class JMSFactoryException extends Exception {

	public JMSFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
