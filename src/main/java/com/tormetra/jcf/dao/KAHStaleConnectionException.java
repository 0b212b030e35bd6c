package com.tormetra.jcf.dao;

/**
 * <code>KAHStaleConnectionException</code> the Data Access Object exception
 * caused by the database connection being stale
 *
 */

public class KAHStaleConnectionException extends DAOException{


	/**
	 * Each constructor passes its arguments unchanged to the matching DAOException constructor.
	 */
	public KAHStaleConnectionException ()
	{
		super ();
	}

	public KAHStaleConnectionException (String s)
	{
		super (s);
	}

	public KAHStaleConnectionException (Throwable  t)
	{
		super (t);
	}

	public KAHStaleConnectionException (String  s, Throwable t)
	{
		super (s, t);
	}
}
