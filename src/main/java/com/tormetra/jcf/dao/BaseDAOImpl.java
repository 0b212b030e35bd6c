package com.tormetra.jcf.dao;

import com.tormetra.jcf.connection.ConfigurationException;
import com.tormetra.jcf.connection.ConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for the DAOs. It holds the connection name, the environment name and an optional
 * DAOContext, and it decides whether a connection is shared with the context or owned and closed
 * here.
 */
public abstract class BaseDAOImpl {
	private static final Logger log = Logger.getLogger(BaseDAOImpl.class.getName());
	private String connectionName;
	private DAOContext dAOContext;
	/**
	 *  enviromentName is used to tell the ConnectionManager which enviroment section
	 *  to check for the datasource information when creating a connection.  This
	 *  allows the same code to be used between the differnt environments.
	 */
	protected String enviromentName = "base";
	// setAsReadWrite will set all of these to true.  default is read only.
	protected boolean allowInsert = false;
	protected boolean allowUpdate = false;
	protected boolean allowDelete = false;
	/**
	 * Every constructor uses this when the connection name passed is null. It is not final, so a
	 * change made before construction applies to DAOs built later.
	 */
	public static String DEFAULT_CONNECTION = "mySQLConnection";
	/**
	 * This constructor takes a connectionName to get the connection information
	 * on while constructing, if passed in, and a DAOContext object.
	 * 
	 * @param connectionName The connection name so the DAO knows what connection to use
	 * @param dAOContext
	 */
	public BaseDAOImpl( String connectionName, DAOContext dAOContext ) {
		// The null check is done in the constructors, not in init, so calling init directly stores
		// a null name as given.
		if ( connectionName == null ) {
			connectionName = DEFAULT_CONNECTION;
			if ( log.isLoggable( Level.INFO ) ) {
				log.info( "Using default connection name : " + DEFAULT_CONNECTION );
			}
		}
		init( connectionName, dAOContext );
	}

	/**
	 * This constructor takes a connectionName to get the connection, an environment name
	 * to differentiose the connection object, and a dAOContext object.
	 * 
	 *  
	 * @param connectionName The connection name so the DAO knows what connection to use
	 * @param enviromentName The environment name so the DAO knows what connection object to use.
	 * @param dAOContext
	 */
	public BaseDAOImpl( String connectionName, String enviromentName, DAOContext dAOContext ) {
		if ( connectionName == null ) {
			connectionName = DEFAULT_CONNECTION;
			if ( log.isLoggable( Level.INFO ) ) {
				log.info( "Using default connection name : " + DEFAULT_CONNECTION );
			}
		}
		// A given environment name replaces the "base" default. A null passed here is stored as
		// null.
		init( connectionName, enviromentName, dAOContext );
	}

	/**
	 * This constructor takes a connectionName to get the connection information
	 * on while constructing, if passed in.
	 * 
	 * @param connectionName
	 */
	public BaseDAOImpl( String connectionName ) {
		if ( connectionName == null ) {
			connectionName = DEFAULT_CONNECTION;
			if ( log.isLoggable( Level.INFO ) ) {
				log.info( "Using default connection name : " + DEFAULT_CONNECTION );
			}
		}
		// This path leaves dAOContext null, so connections come from ConnectionManager and
		// closeConnection closes them.
		init( connectionName );
	}

	/**
	 * This constructor takes a connectionName to get the connection, an environment name
	 * to differentiose the connection object.
	 * 
	 *  
	 * @param connectionName The connection name so the DAO knows what connection to use
	 * @param enviromentName The environment name so the DAO knows what connection object to use.
	 */
	public BaseDAOImpl( String connectionName, String enviromentName ) {
		if ( connectionName == null ) {
			connectionName = DEFAULT_CONNECTION;
			if ( log.isLoggable( Level.INFO ) ) {
				log.info( "Using default connection name : " + DEFAULT_CONNECTION );
			}
		}
		init( connectionName, enviromentName );
	}

	/**
	 * init( String connectionName, DAOContext dAOContext )
	 * 
	 * This method takes a connectionName to get the connection information
	 * on while constructing, if passed in, and a DAOContext object.
	 * 
	 * @param connectionName The connection name so the DAO knows what connection to use
	 * @param dAOContext
	 */
	public void init( String connectionName, DAOContext dAOContext ) {
		this.connectionName = connectionName;
		this.dAOContext = dAOContext;
	}

	/**
	 * init( String connectionName, String enviromentName, DAOContext dAOContext )
	 * 
	 * This method takes a connectionName to get the connection information on while
	 * constructing, an environment name variable to used to get the datasource
	 * information out of the configuration object, and a DAOContext object.
	 *
	 * @param connectionName The connection name so the DAO knows what connection to use
	 * @param enviromentName The environment name to user when getting the datasource info.
	 * @param dAOContext
	 */
	public void init( String connectionName, String enviromentName, DAOContext dAOContext ) {
		this.connectionName = connectionName;
		this.enviromentName = enviromentName;
		this.dAOContext = dAOContext;
	}

	/**
	 * @param connectionName - the connection name from which you wish to
	 * maintain a connection
	 */
	public void init( String connectionName ) {
		this.connectionName = connectionName;
	}

	/**
	 * @param connectionName - the connection name from which you wish to
	 * maintain a connection
	 * @param enviromentName - the enviroment name to pull the datasource information from.
	 */
	public void init( String connectionName, String enviromentName ) {
		this.connectionName = connectionName;
		this.enviromentName = enviromentName;
	}

	protected Connection getConnection( String connectionName ) throws DAOException, ConfigurationException {
		if ( log.isLoggable( Level.FINEST ) ) {
			log.finest( "Get Connection named " + connectionName );
		}
		// This overwrites the stored connection name, so later getConnection() calls on this DAO
		// use it too.
		this.init( connectionName );
		return getConnection();
	}

	/**
	 * With a context, repeated calls for the same name return the context's cached connection.
	 * Without one, each call asks ConnectionManager.
	 */
	protected Connection getConnection() throws DAOException, ConfigurationException {
		//without a DAOContext the connection comes from the ConnectionManager,
		//otherwise it comes from the context
		if ( dAOContext == null ) {
			if ( log.isLoggable( Level.FINEST ) ) {
				log.finest( "Get Connection Named : " + connectionName );
			}

			return ConnectionManager.getConnection( connectionName, enviromentName );

		} else {
			if ( log.isLoggable( Level.FINEST ) ) {
				log.finest( "Get DAOContext Connection Named : " + connectionName );
			}
			return dAOContext.getConnection( connectionName, enviromentName );
		}
	}

	/**
	 * Only connections this DAO owns are closed. A connection held by the DAOContext stays open
	 * for the context's owner to close with closeConnections. A null or already closed connection
	 * is a no-op.
	 */
	protected void closeConnection( Connection conn ) throws DAOException {
		try {
			if ( conn != null ) {
				if ( !conn.isClosed() ) {
					if ( dAOContext == null ) {
						if ( log.isLoggable( Level.FINEST ) ) {
							log.finest( "Close Connection" );
						}
						conn.close();
					} else if ( !dAOContext.isConnectionInContext( conn ) ) {
						if ( log.isLoggable( Level.FINEST ) ) {
							log.finest( "Close Connection" );
						}
						conn.close();
					} else {
						if ( log.isLoggable( Level.FINEST ) ) {
							log.finest( "DAOContext Connection not closed." );
						}
					}
				}
			}
		} catch ( SQLException se ) {
			log.log( Level.SEVERE, "SQL Exception while closing DataSource connection ", se.toString() );
			// The SQLException is wrapped in a DAOException with the cause kept, so callers handle
			// a single exception type.
			throw new DAOException( "SQL Exception while closing DataSource connection", se );
		}
	}

	/**
	 * @return Returns the connectionName.
	 */
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * @return DAOContext
	 */
	public DAOContext getDAOContext() {
		return dAOContext;
	}

	/**
	 * The write methods in DAOSQLJImpl throw unless these flags are set. Subclasses call this to
	 * enable insert, update and delete together. It does not enable runQuery.
	 */
	protected void setAsReadWrite() {
		allowDelete = true;
		allowInsert = true;
		allowUpdate = true;
	}

}
