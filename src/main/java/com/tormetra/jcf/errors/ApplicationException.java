package com.tormetra.jcf.errors;

/**
 * General application exception, thrown when the application cannot be set up.
 */
public class ApplicationException extends Exception {

	/**
	 * Default Constructor
	 */
	public ApplicationException() {
		super();
	}

	/**
	 * Constructor
	 * @param message - Error message.
	 * @param throwable - Wrapped Exception.
	 */
	public ApplicationException( String message, Throwable throwable ) {
		super( message, throwable );
	}
}
