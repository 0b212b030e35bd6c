package com.tormetra.jcf.dao;

/**
 * <p>Title: DAORemoveException</p>
 */
public class DAORemoveException
	extends DAOException {
	/**
	 * Default Constructor
	 */
	public DAORemoveException() {
		super();
	}

	/**
	 * Constructor
	 * @param strMessage
	 */
	public DAORemoveException(String strMessage) {
		super(strMessage);
	}

	/**
	 * Constructor
	 * @param throwable
	 */
	public DAORemoveException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructor
	 * @param strMessage - Error message.
	 * @param throwable - Wrapped Exception.
	 */
	public DAORemoveException(String strMessage, Throwable throwable)   {
		// The message and cause go to DAOException, so the underlying delete failure stays in the
		// cause chain.
		super(strMessage, throwable);
	}
}
