package com.tormetra.jcf.dao;

/**
 * <p>Title: DAOUpdateException</p>
 */
public class DAOUpdateException
	extends DAOException {
	/**
	 * Default Constructor
	 */
	public DAOUpdateException() {
		super();
	}

	/**
	 * Constructor
	 * @param strMessage
	 */
	public DAOUpdateException(String strMessage) {
		super(strMessage);
	}

	/**
	 * Constructor
	 * @param throwable - Wrapped Exception.
	 */
	public DAOUpdateException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructor
	 * @param strMessage - Error message.
	 * @param throwable - Wrapped Exception.
	 */
	public DAOUpdateException( String strMessage, Throwable throwable ) {
		// The message and cause go to DAOException, so the underlying update failure stays in the
		// cause chain.
		super( strMessage, throwable );
	}
}
