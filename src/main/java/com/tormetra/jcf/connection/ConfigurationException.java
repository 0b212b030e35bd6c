package com.tormetra.jcf.connection;

/**
 * Thrown when the configuration does not hold the datasource information of a connection.
 */
public class ConfigurationException extends Exception {

	/**
	 * Constructor
	 * @param message - Error message.
	 */
	public ConfigurationException( String message ) {
		super( message );
	}
}
