package com.tormetra.jcf.dao;

import com.tormetra.jcf.data.ValueObject;

/**
 * Exception that denotes a
 * problem with optimistic locking errors.
 *
 *
 */
public class DAOConcurrencyException
	extends DAOException {
	/**
	 * Default Constructor
	 */
	public DAOConcurrencyException() {
		super();
	}

	/**
	 * Constructor
	 * @param message
	 */
	public DAOConcurrencyException( String message ) {
		super( message );
	}

	/**
	 * Constructor
	 * @param throwable
	 */
	public DAOConcurrencyException( Throwable throwable ) {
		// The wrapped throwable is kept as the cause. In the DAO interface, update and delete
		// declare this type for data changed in the store since the client read it.
		super( throwable );
	}

	/**
	 * Constructor
	 * @param view - The data originaly retrieved by the client
	 * @param collisionObject - The data that was found in the
	 * data store that didn't match the "view" data.
	 */
	public DAOConcurrencyException( ValueObject view, ValueObject collisionObject ) {
	}

}
