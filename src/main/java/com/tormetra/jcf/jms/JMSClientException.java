package com.tormetra.jcf.jms;

/**
 * Thrown when a JMS client cannot send its message.
 */
public class JMSClientException extends Exception {

	public JMSClientException(String message) {
		super(message);
	}

	public JMSClientException(Throwable cause) {
		super(cause);
	}
}
