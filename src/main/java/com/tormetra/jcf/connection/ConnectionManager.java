package com.tormetra.jcf.connection;

import com.tormetra.jcf.dao.DAOException;
import com.tormetra.jcf.utilities.context.ApplicationContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens connections by name. The datasource information of each connection name
 * (<code>&lt;name&gt;.url</code>, <code>&lt;name&gt;.user</code>, <code>&lt;name&gt;.password</code>)
 * is read from the given environment section of the application context.
 */
public class ConnectionManager {
	private static final Logger logger = Logger.getLogger( ConnectionManager.class.getName() );

	private ConnectionManager() {
	}

	/**
	 * @param connectionName the connection name whose datasource information is used
	 * @param enviromentName the environment section holding the datasource information
	 * @return a new connection
	 * @throws DAOException when the connection cannot be opened
	 * @throws ConfigurationException when the connection has no url in the configuration
	 */
	public static Connection getConnection( String connectionName, String enviromentName )
			throws DAOException, ConfigurationException {
		ApplicationContext ctx = ApplicationContext.instance();
		String url = ctx.getNamed( connectionName + ".url", enviromentName );
		if ( url == null ) {
			throw new ConfigurationException( "No datasource url configured for the connection named : " + connectionName );
		}
		try {
			if ( logger.isLoggable( Level.FINE ) ) {
				logger.fine( "Opening connection " + connectionName + " to " + url );
			}
			return DriverManager.getConnection( url, ctx.getNamed( connectionName + ".user", enviromentName ),
					ctx.getNamed( connectionName + ".password", enviromentName ) );
		} catch ( SQLException se ) {
			logger.log( Level.SEVERE, "Could not open the connection named : " + connectionName, se );
			throw new DAOException( "Could not open the connection named : " + connectionName, se );
		}
	}
}
