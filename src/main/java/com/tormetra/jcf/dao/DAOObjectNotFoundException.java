package com.tormetra.jcf.dao;

/**
 * <p>Title: DAOObjectNotFoundException</p>
 */
public class DAOObjectNotFoundException
	extends DAOException {
	/**
	 * Default Constructor
	 */
	public DAOObjectNotFoundException() {
		super();
	}

	/**
	 * Constructor
	 * @param strMessage
	 */
	public DAOObjectNotFoundException(String strMessage) {
		super(strMessage);
	}

	/**
	 * Constructor
	 * @param throwable
	 */
	public DAOObjectNotFoundException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructor
	 * @param strMessage - Error message.
	 * @param throwable - Wrapped Exception.
	 */
	public DAOObjectNotFoundException( String strMessage, Throwable throwable ) {
		// The message and cause go to DAOException, so the failure that caused the lookup to miss
		// stays in the chain.
		super( strMessage, throwable );
	}
}
