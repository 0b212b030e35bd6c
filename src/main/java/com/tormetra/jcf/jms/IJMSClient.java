package com.tormetra.jcf.jms;

import java.util.HashMap;

/**
 * Sends JMS messages to a destination whose connection factory and destination are
 * named, by their JNDI names, in the parameters under FACTORY_JNDI_KEY and DESTINATION_JNDI_KEY.
 */
public interface IJMSClient {

	/** Parameter key of the connection factory's JNDI name. */
	public static final String FACTORY_JNDI_KEY = "IJMSClient_FACTORY_JNDI_NAME";

	/** Parameter key of the destination's JNDI name. */
	public static final String DESTINATION_JNDI_KEY = "IJMSClient_DESTINATION_JNDI_NAME";

	public void sendTextMessage(String messageContent, HashMap<String, String> parameters) throws JMSClientException;

	public void sendTextMessage(String messageContent, int destinationType, HashMap<String, String> parameters)
			throws JMSClientException;

	public void sendBytesMessage(byte[] messageContent, HashMap<String, String> parameters) throws JMSClientException;

	public void sendBytesMessage(byte[] messageContent, int destinationType, HashMap<String, String> parameters)
			throws JMSClientException;
}
