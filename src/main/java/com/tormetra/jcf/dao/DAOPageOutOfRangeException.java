package com.tormetra.jcf.dao;

/**
 * Exception that is thrown when getPage is
 * called with a page number out side of the
 * page range.
 *
 */
public class DAOPageOutOfRangeException
	extends DAOException {
	/**
	 * DAOPageOutOfRangeException
	 *
	 */
	public DAOPageOutOfRangeException() {
		// No constructor takes both a message and a cause; pick the one the caller needs.
		super();
	}
	/**
	 * DAOPageOutOfRangeException
	 *
	 * @param t
	 */
	public DAOPageOutOfRangeException(Throwable t) {
		super(t);
	}
	/**
	 * DAOPageOutOfRangeException
	 *
	 * @param message
	 */
	public DAOPageOutOfRangeException(String message) {
		super(message);
	}

}
