package com.tormetra.jcf.dao;

/**
 * DAO.create declares this for an insert whose key already exists in the store.
 */
public class DAODuplicateKeyException extends DAOException {

	/**
	 * Constructor
	 */
	public DAODuplicateKeyException() {
		super();
	}

	/**
	 * Constructor
	 * @param strMessage
	 */
	public DAODuplicateKeyException(String strMessage) {
		super(strMessage);
	}

	/**
	 * Constructor
	 * @param strMessage
	 * @param ex
	 */
	public DAODuplicateKeyException( String strMessage, Throwable ex ) {
		super( strMessage, ex );
	}
}
