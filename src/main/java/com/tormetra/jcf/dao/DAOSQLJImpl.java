/*
 * Gives SQLJ data access objects the create, list, primary-key lookup, update and delete
 * operations of DAO by calling subclass hooks that run the SQLJ statements. Each public operation
 * checks its permission flag, builds or reuses this thread's DefaultContext through
 * setDefaultContext, passes that context to a hook, and turns returned iterator rows into
 * ValueObjects through the abstract convert. The ctx field and the thread's default context are
 * shared state: setDefaultContext must run before a hook, and close(ctx) in each finally block
 * clears both and releases the connection unless a DAOContext holds it. Queries slower than a
 * configurable limit are logged as severe.
 */
package com.tormetra.jcf.dao;

import com.tormetra.jcf.connection.ConfigurationException;
import com.tormetra.jcf.data.ValueObject;
import com.tormetra.jcf.utilities.context.ApplicationContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.NamedIterator;
import sqlj.runtime.ref.DefaultContext;

/**
 * DAOSQLJImpl
 *
 * This class extends the BaseDAOImpl for use with SQLJ as the engine.
 *
 */
public abstract class DAOSQLJImpl
	extends BaseDAOImpl implements DAO {

	/**
	 * allowRunQuery
	 */
	protected boolean allowRunQuery = false;
	/**
	 * log
	 */
	private static final Logger log = Logger.getLogger( DAOSQLJImpl.class.getName() );

	/**
	 * Reads the SQL trace time limit from the application context.
	 */
	private void setSQLTimeoutLimit() {
		// A null or empty value leaves SQLTimeLimit unchanged.
		String temp = ApplicationContext.instance().get( "log.SQLTrace.Timeout" );
		if ( temp != null && !temp.equals( "" ) ) {
			try {
				// For example "3500" sets the limit to 3500 ms; text such as "abc" throws
				// NumberFormatException, which is swallowed so the limit stays 2000.
				SQLTimeLimit = Integer.parseInt( temp );
			} catch ( NumberFormatException ne ) {
			}
		}
	}
	/**
	 * Threshold in milliseconds above which retrieveList and retrieveByPK log a severe message.
	 * This initializer runs before the constructor body, so the constructor's call to
	 * setSQLTimeoutLimit can override it.
	 */
	private int SQLTimeLimit = 2000;
	/**
	 * Default context
	 */
	protected DefaultContext ctx = null;

	static {
		// each thread keeps a default context of its own, so that DAOs on other threads do not share it
		DefaultContext.enableThreadLocalStorage();
	}

	/**
	 * Set the default context, creating one from the named connection if none exists.
	 */
	protected void setDefaultContext() throws DAOException {
		Connection conn = null;

		// Without a name no connection can be looked up, so this fails before touching the
		// thread's default context.
		if ( getConnectionName() == null ) {
			throw new DAOException( "Connection name not set, cannot create DefaultContext." );
		} else {

			// Reuses a default context already set on this thread, so this DAO joins a context
			// another operation on the same thread left in place.
			ctx = DefaultContext.getDefaultContext();

			if ( ctx == null ) {
				try {
					if ( log.isLoggable( Level.INFO ) ) {
						log.info( "Setting connection for : " + getConnectionName() );
					}
					// Goes through BaseDAOImpl, which takes the connection from the DAOContext
					// when one was given and from the ConnectionManager otherwise.
					conn = getConnection( getConnectionName() );

					ctx = new DefaultContext( conn );
				} catch ( SQLException se ) {
					log.severe( "Error creating the default context : " + se.toString() );
					// Each failure is logged and rethrown as a DAOException holding the original
					// exception's text in its message, not as its cause.
					throw new DAOException( "Error creating the default context : " + se.toString() );
				} catch ( DAOException de ) {
					log.severe( "Error getting the connection from the pool : " + de.toString() );
					throw new DAOException( "Error getting the connection from the pool : " + de.toString() );
				} catch ( ConfigurationException ce ) {
					log.severe( "Error getting configuration information for the datasource named : " +
							getConnectionName() + " Error : " + ce.toString() );
					throw new DAOException( "Error getting configuration information for the datasource named : " +
							getConnectionName() + " Error : " + ce.toString() );
				}
			}
			// Installs the context as this thread's default, so SQLJ clauses that name no context
			// run on this connection.
			DefaultContext.setDefaultContext( ctx );
		}
	}

	/**
	 * Constructor
	 * @param connName
	 */
	public DAOSQLJImpl( String connName ) {
		// BaseDAOImpl replaces a null connection name with the default one before the time limit
		// is read.
		super( connName );
		setSQLTimeoutLimit();
	}

	/**
	 * Constructor
	 * @param connName
	 * @param context
	 */
	public DAOSQLJImpl( String connName, DAOContext context ) {
		// With a DAOContext, connections are taken from it and closeConnection leaves them open
		// for the context's owner.
		super( connName, context );
		setSQLTimeoutLimit();
	}

	/**
	 * convert
	 *
	 * @param iter NamedIterator
	 * @return ValueObject
	 * @throws DAOException
	 */
	protected abstract ValueObject convert( NamedIterator iter )
		throws DAOException;

	/**
	 * convertAll
	 *
	 * @param iter NamedIterator
	 * @return List
	 * @throws DAOException
	 */
	protected List convertAll( NamedIterator iter )
		throws DAOException {
		// A null iterator yields null rather than an empty list, and retrieveList passes that null
		// on.
		if(iter==null) return null;
		ArrayList al = new ArrayList();
		try {
			while ( iter.next() ) {
				// The subclass convert reads the iterator's current row into a ValueObject.
				al.add( convert( iter ) );
			}
			// The finally block closes the iterator again, also after a failure, and ignores any
			// error from that second close.
			close( iter );
		} catch ( SQLException se ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "Error reading result.", se );
			}
			// The SQLException text goes into the message; the exception itself is not attached as
			// the cause.
			throw new DAOException( "Problem converting Result : " + se.toString() );
		} finally {
			try {
				close( iter );
			} catch ( Exception e ) {
			}
		}
		return al;
	}

	/**
	 * update
	 *
	 * @param data ValueObject
	 * @throws DAOException
	 */
	public void update( ValueObject data )
		throws DAOException {
		// Updating is refused, before any connection is opened, unless the subclass enabled it,
		// for example through setAsReadWrite.
		if ( allowUpdate == false ) {
			throw new DAOException( "Update method not implemented" );
		}
		long t1 = 0;
		long t2 = 0;
		Connection conn = null;
		try {
			if ( log.isLoggable( Level.FINE ) ) {
				// Timing runs only when FINE logging is on; otherwise t1 and t2 stay 0 and no
				// duration is logged.
				t1 = System.currentTimeMillis();
			}


			// close(ctx) in the finally block sets ctx back to null, so each call normally builds
			// or picks up a context again here.
			if ( ctx == null ) {
				setDefaultContext();
			}

			// Subclass hook; the base version throws UnsupportedOperationException, which escapes
			// the SQLException handler but still passes through the finally block.
			executeUpdate( ctx, data );

			if ( log.isLoggable( Level.FINE ) ) {
				t2 = System.currentTimeMillis();
				log.fine( "Update took " + (t2 - t1) + "ms on class " + data.getClass().getName() );
			}
		} catch ( SQLException se ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "SQL Error updating the row.", se );
			}
			throw new DAOException( "Exception while executing update : " + se.toString(), se );
		} finally {
			try {
				// Releases the context's connection and resets this.ctx and the thread's default
				// context to null.
				close( ctx );
			} catch ( Exception e ) {}
			try {
				// conn is never assigned in this method and closeConnection does nothing for null;
				// the connection is released through close(ctx) above.
				closeConnection( conn );
			} catch ( Exception e ) {}
		}
	}

	/**
	 * close
	 *
	 * @param ctx ConnectionContext
	 * @throws DAOException
	 */
	protected void close( ConnectionContext ctx )
			throws DAOException {
		try {
			if ( log.isLoggable( Level.FINEST ) ) {
				log.finest( "Close Statement" );
			}
			if ( ctx != null ) {
				// Taken before closing, because the context is closed with KEEP_CONNECTION and its
				// connection must then be handled separately.
				Connection conn = ctx.getConnection();
				// KEEP_CONNECTION closes only the context, leaving the JDBC connection open so
				// closeConnection can decide whether to close it.
				ctx.close( ConnectionContext.KEEP_CONNECTION );
				// The connection is closed unless the DAOContext holds it, in which case the
				// context's owner closes it later.
				closeConnection( conn );
			}
			// Shared state is cleared only when the closed context is this DAO's own, so the next
			// operation creates a fresh one; when both are null the thread default is cleared too.
			if ( ctx == this.ctx ) {
				this.ctx = null;
				DefaultContext.setDefaultContext( null );
			}
		} catch ( SQLException se ) {
			log.severe( "SQL Exception while closing Connection Context " + se.toString() );
			throw new DAOException( "SQL Exception while closing Connection Context", se );
		}

	}

	/**
	 * close
	 *
	 * @param iter NamedIterator
	 * @throws DAOException
	 */
	protected void close( NamedIterator iter )
			throws DAOException {
		try {
			if ( log.isLoggable( Level.FINEST ) ) {
				log.finest( "Close Statement" );
			}
			// A null iterator, as when a query failed before returning one, is skipped.
			if ( iter != null ) {
				iter.close();
			}
		} catch ( SQLException se ) {
			log.severe( "SQL Exception while closing Iterator " + se.toString() );
			throw new DAOException( "SQL Exception while closing Iterator", se );
		}
	}

	/**
	 * create
	 *
	 * @param data ValueObject
	 * @throws DAODuplicateKeyException
	 * @throws DAOException
	 */
	public void create( ValueObject data )
		throws DAODuplicateKeyException, DAOException {
		// Same refusal as update, governed by allowInsert.
		if ( allowInsert == false ) {
			throw new DAOException( "Insert method not implemented" );
		}
		long t1 = 0;
		long t2 = 0;
		Connection conn = null;
		try {
			if ( log.isLoggable( Level.FINE ) ) {
				t1 = System.currentTimeMillis();
			}
			if ( ctx == null ) {
				setDefaultContext();
			}

			// Subclass hook; an SQLException from it, such as a key violation, is wrapped below as
			// a plain DAOException.
			executeInsert( ctx, data );

			if ( log.isLoggable( Level.FINE ) ) {
				t2 = System.currentTimeMillis();
				log.fine( "Insert took " + (t2 - t1) + "ms on class " + data.getClass().getName() );
			}
		} catch ( SQLException se ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "SQL Error inserting the row.", se );
			}
			throw new DAOException( "Exception while inserting update : " + se.toString(), se );
		} finally {
			try {
				// Runs even when the insert failed, so the context and its connection are released
				// on every path.
				close( ctx );
			} catch ( Exception e ) {}
			try {
				closeConnection( conn );
			} catch ( Exception e ) {}
		}
	}

	/**
	 * retrieveList
	 *
	 * @param data ValueObject
	 * @return List
	 * @throws DAOException
	 */
	public List retrieveList( ValueObject data )
		throws DAOException {
		List theList = null;
		long t1 = 0;
		long t2 = 0;
		try {
			// Reading checks no permission flag, unlike the writing methods.
			if ( ctx == null ) {
				setDefaultContext();
			}

			//--- get the rows
			t1 = System.currentTimeMillis();

			// The measured time covers running the select and converting every row, since
			// convertAll reads the whole iterator and then closes it.
			theList = convertAll( executeSelect( ctx, data ) );

			t2 = System.currentTimeMillis();

			if ( log.isLoggable( Level.FINE ) ) {
				log.fine( "retrieveList took " + (t2 - t1) + "ms with the ps " );
			}

			// Example: with the default limit of 2000 ms, a call taking 2500 ms logs a severe
			// message; this check runs whatever the log level.
			if ( t2 - t1 > SQLTimeLimit ) {
				log.severe( "SQL retrieveList(ps) took longer than " + SQLTimeLimit + " ms:" + (t2 - t1) );
			}
		} catch ( SQLException se ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "Exception in retrieve ", se );
			}
			throw new DAOException( "Error executing method : " + se.toString() );
		} finally {
			try {
				// Only the context is closed here, because convertAll already closed the iterator.
				close( ctx );
			} catch ( Exception e ) {
				//ignore close errors
			}
		}
		return theList;
	}

	/**
	 * Perform a delete of a VO using the current ctx or open a new one.
	 *
	 * @param data ValueObject
	 * @throws DAOException
	 */
	public void delete( ValueObject data )
		throws DAOException {
		// Same refusal as update, governed by allowDelete.
		if ( allowDelete == false ) {
			throw new DAOException( "Delete method not implemented" );
		}
		long t1 = 0;
		long t2 = 0;
		Connection conn = null;
		try {
			if ( log.isLoggable( Level.FINE ) ) {
				t1 = System.currentTimeMillis();
			}
			if ( ctx == null ) {
				setDefaultContext();
			}

			executeDelete( ctx, data );

			if ( log.isLoggable( Level.FINE ) ) {
				t2 = System.currentTimeMillis();
				log.fine( "Delete took " + (t2 - t1) + "ms on class " + data.getClass().getName() );
			}
		} catch ( SQLException se ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "SQL Error inserting the row.", se );
			}
			throw new DAOException( "Exception while inserting update : " + se.toString(), se );
		} finally {
			try {
				close( ctx );
			} catch ( Exception e ) {}
			try {
				closeConnection( conn );
			} catch ( Exception e ) {}
		}
	}

	/**
	 * Invokes the method of this class named by methodName through reflection,
	 * passing it the current ctx and the VO.
	 * 
	 * @param data ValueObject
	 * @param methodName name of the method to run
	 * @throws DAOException
	 */
	public void runQuery( ValueObject data, String methodName )
			throws DAOException {
		// Refused unless a subclass sets allowRunQuery itself; setAsReadWrite does not change it.
		if ( allowRunQuery == false ) {
			throw new DAOException( "run Query method not implemented" );
		}
		long t1 = 0;
		long t2 = 0;
		Connection conn = null;
		try {
			if ( log.isLoggable( Level.FINE ) ) {
				t1 = System.currentTimeMillis();
			}

			if ( ctx == null ) {
				setDefaultContext();
			}

			//Try and use reflection to run the passed method names on the sqlj object.
			Class c = this.getClass();
			Object[] arguments = new Object[] {
					ctx, data};
			Class[] parameterTypes = new Class[] {
					DefaultContext.class, ValueObject.class};
			// getDeclaredMethod searches only methods declared by the runtime class itself, not
			// inherited ones, with exactly the parameter types DefaultContext and ValueObject;
			// runQuery(vo, "findActive") needs findActive(DefaultContext, ValueObject) declared in
			// the concrete DAO.
			Method method = c.getDeclaredMethod( methodName, parameterTypes );
			// Any exception from the invoked method, SQLException included, arrives wrapped in
			// InvocationTargetException and is rethrown as a DAOException below.
			method.invoke( this, arguments );

			if ( log.isLoggable( Level.FINE ) ) {
				t2 = System.currentTimeMillis();
				log.fine( "Run Query took " + (t2 - t1) + "ms on class " + data.getClass().getName() );
			}
		} catch ( NoSuchMethodException ne ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "Error invoking runQuery sqlj method NoSuchMethodException.", ne );
			}
			throw new DAOException( "Error invoking runQuery sqlj method NoSuchMethodException : " + ne.toString(), ne );
		} catch ( IllegalArgumentException e ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "Error invoking runQuery sqlj method IllegalArgumentException.", e );
			}
			throw new DAOException( "Error invoking runQuery sqlj method IllegalArgumentException : " + e.toString(), e );
		} catch ( IllegalAccessException e ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "Error invoking runQuery sqlj method IllegalAccessException.", e );
			}
			throw new DAOException( "Error invoking runQuery sqlj method IllegalAccessException : " + e.toString(), e );
		} catch ( InvocationTargetException e ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "Error invoking runQuery sqlj method InvocationTargetException.", e );
			}
			throw new DAOException( "Error invoking runQuery sqlj method InvocationTargetException : " + e.toString(), e );
		} finally {
			try {
				close( ctx );
			} catch ( Exception e ) {}
			try {
				closeConnection( conn );
			} catch ( Exception e ) {}
		}
	}

	protected void executeUpdate( DefaultContext ctx, ValueObject vo )
		throws SQLException {
		// Each base hook throws until overridden, so a subclass overrides only the hooks behind
		// the operations it uses.
		throw new UnsupportedOperationException( "executeUpdate not implemented.  Override this method in the DAO class to call update()" );
	}

	protected void executeInsert( DefaultContext ctx, ValueObject vo )
		throws SQLException {
		throw new UnsupportedOperationException( "executeInsert not implemented.  Override this method in the DAO class to call create()" );
	}

	protected void executeDelete( DefaultContext ctx, ValueObject vo )
		throws SQLException {
		throw new UnsupportedOperationException( "executeDelete not implemented.  Override this method in the DAO class to call delete()" );
	}

	protected NamedIterator executePKSelect( DefaultContext ctx, ValueObject vo )
		throws SQLException {
		// Used by retrieveByPK, which reads only the first row of the returned iterator.
		throw new UnsupportedOperationException( "executePKSelect not implemented.  Override this method in the DAO class to call retrieveByPK()" );
	}

	protected NamedIterator executeSelect( DefaultContext ctx, ValueObject vo )
		throws SQLException {
		throw new UnsupportedOperationException( "executeSelect not implemented.  Override this method in the DAO class to call retrieveList()" );
	}

	/**
	 * retrieveByPK
	 *
	 * @param keyData ValueObject
	 * @return ValueObject
	 * @throws DAOException
	 */
	public ValueObject retrieveByPK( ValueObject keyData )
		throws DAOException {

		ValueObject vo = null;
		NamedIterator iter = null;

		long t1 = 0;
		long t2 = 0;
		try {
			if ( ctx == null ) {
				setDefaultContext();
			}

			t1 = System.currentTimeMillis();

			// t2 is taken right after this call, so the logged time covers running the query but
			// not converting the row.
			iter = executePKSelect( ctx, keyData );

			t2 = System.currentTimeMillis();

			// Only the first row is converted; with no row vo stays null and null is returned.
			if ( iter.next() ) {
				vo = convert( iter );
			}
			if ( log.isLoggable( Level.FINE ) ) {
				log.fine( "retrieveByPK took " + (t2 - t1) + "ms with the ps " );
			}

			if ( t2 - t1 > SQLTimeLimit ) {
				log.severe( "SQL retrieveByPK(ps) took longer than " + SQLTimeLimit + " ms:" + (t2 - t1) );
			}
		} catch ( SQLException se ) {
			if ( log.isLoggable( Level.SEVERE ) ) {
				log.log( Level.SEVERE, "Exception in retrieveByPK ", se );
			}
			throw new DAOException( "Error executing method retrieveByPK : " + se.toString() );
		} finally {
			try {
				// The iterator is closed before its context, since it reads through that context's
				// connection.
				close( iter );
			} catch ( Exception e ) {}
			try {
				close( ctx );
			} catch ( Exception e ) {}
		}
		return vo;
	}


}
