package com.tormetra.jcf.dao;

import com.tormetra.jcf.connection.ConfigurationException;
import com.tormetra.jcf.connection.ConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shares one connection per name among the DAOs given this context. Those DAOs never close it; the
 * owner of the context calls closeConnections.
 */
public class DAOContext {
	private static final Logger logger = Logger.getLogger( DAOContext.class.getName() );
	public DAOContext() {
	}

	/**
	 * Constructor
	 * @param connectionName
	 * @param conn
	 */
	public DAOContext( String connectionName, Connection conn ) {
		// A null connection is not stored, so the first getConnection for that name opens one from
		// ConnectionManager.
		if ( conn != null ) {
			connections.put( connectionName, conn );
		}
	}

	private HashMap<String, Connection> connections = new HashMap<String, Connection>();

	/**
	 * @param connectionName
	 * @param enviromentName
	 * @throws DAOException
	 * @throws ConfigurationException
	 */
	public Connection getConnection( String connectionName, String enviromentName )
	throws DAOException, ConfigurationException {
		// The lookup is by name only. The environment matters just when the connection is first
		// opened, so a later call with another environment gets the cached connection.
		Connection connection = connections.get( connectionName );
		if ( null == connection ) {
			if ( logger.isLoggable( Level.FINE ) ) {
				logger.fine( "Connection NOT found in the context." );
			}
			connection = ConnectionManager.getConnection( connectionName, enviromentName );
			// A null from ConnectionManager is not cached, so the next call for that name tries
			// again.
			if ( connection != null ) {
				connections.put( connectionName, connection );
			}
		} else {
			if ( logger.isLoggable( Level.FINE ) ) {
				logger.fine( "Connection WAS found in the context." );
			}
		} //end if
		return connection;
	} //end getConnection(connName,envName)

	/**
	 * @param connectionName
	 * @throws DAOException
	 * @throws ConfigurationException
	 */
	public Connection getConnection( String connectionName )
			throws DAOException, ConfigurationException {
		// "base" matches the default environment name in BaseDAOImpl.
		return getConnection(connectionName, "base");
	}

	/**
	 * isConnectionInContext
	 *
	 * The is called from BaseDAOImpl.closeConnection to verify if the connection
	 * was obtained from this context.  If so, it is not closed.
	 *
	 * @param conn Connection object to look for in the connection
	 * collection.
	 *
	 * @return true if the connection object was in the context connection collection.
	 */
	public boolean isConnectionInContext( Connection conn ) {
		boolean found = false;
		if ( ( conn != null ) && ( connections != null ) && ( !connections.isEmpty() ) ) {
			// containsValue scans all stored connections and compares them with equals.
			found = connections.containsValue( conn );
		}
		return found;
	} //end isConnectionInContext

	/**
	 * isConnectionInContext
	 *
	 * @param connectionName
	 * @return true if a connection with this name is held in the context.
	 */
	public boolean isConnectionInContext( String connectionName ) {
		boolean found = false;
		if ( ( connectionName != null ) && ( connections != null ) && ( !connections.isEmpty() ) ) {
			found = connections.containsKey( connectionName );
		}
		return found;
	} //end isConnectionInContext

	/**
	 * closeConnections
	 *
	 * Closes the connections held in the context, which the DAOs using it leave open,
	 * and empties the context.  Called by the owner of the context once its work is done.
	 *
	 * @throws DAOException
	 */
	public void closeConnections() throws DAOException {
		try {
			// If a close throws, the loop stops and clear is skipped, so the remaining connections
			// stay open and stay in the map.
			for ( Connection conn : connections.values() ) {
				conn.close();
			}
			connections.clear();
		} catch ( SQLException se ) {
			logger.log( Level.SEVERE, "SQL Exception while closing the context connections", se );
			throw new DAOException( "SQL Exception while closing the context connections", se );
		}
	} //end closeConnections

}
