package com.tormetra.jcf.dao;

/**
 * Base exception of the Data Access Objects.
 *
 */
public class DAOException extends Exception {

	/**
	 * Default Constructor
	 */
	public DAOException() {
		super();
	}

	/**
	 * Constructor
	 * @param message - Error message.
	 */
	public DAOException( String message ) {
		super( message );
	}

	/**
	 * Constructor
	 * @param throwable - Wrapped Exception.
	 */
	public DAOException( Throwable throwable ) {
		super( throwable );
	}

	/**
	 * Constructor
	 * @param message - Error message.
	 * @param throwable - Wrapped Exception.
	 */
	public DAOException( String message, Throwable throwable ) {
		super( message, throwable );
	}
}
