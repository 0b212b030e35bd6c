package com.tormetra.jcf.dao;

/**
 * Exception that denotes a Create Error.
 *
 */
public class DAOCreateException
	extends DAOException {
	/**
	 * Default Constructor
	 */
	public DAOCreateException() {
		super();
	}

	/**
	 * Constructor
	 * @param strMessage
	 */
	public DAOCreateException(String strMessage) {
		super(strMessage);
	}

	/**
	 * Constructor
	 * @param throwable
	 */
	public DAOCreateException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructor
	 * @param strMessage - Error message.
	 * @param throwable - Wrapped Exception.
	 */
	public DAOCreateException( String strMessage, Throwable throwable ) {
		// The message and cause go to DAOException, so the underlying failure stays in the cause
		// chain.
		super( strMessage, throwable );
	}
}
