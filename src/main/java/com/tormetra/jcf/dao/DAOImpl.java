package com.tormetra.jcf.dao;

import com.ibm.websphere.ce.cm.StaleConnectionException;
import com.tormetra.jcf.connection.ConfigurationException;
import com.tormetra.jcf.data.KAHResults;
import com.tormetra.jcf.data.ValueObject;
import com.tormetra.jcf.utilities.context.ApplicationContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Implementation of the DAO interface.  This class also can determine if it has access to Create, Update & Delete
 * functions.  
 */
public abstract class DAOImpl extends BaseDAOImpl implements DAO {
	

	private static final Logger log = Logger.getLogger(DAOImpl.class.getName()); 
	/**
	 * Default threshold in milliseconds for the slow-SQL warning. It applies when neither
	 * configuration key yields a parsable integer.
	 */
	protected static int SQLTimeLimit = 2000;  // retrieved from log.SQLTrace.Timeout in App Context
	private static final String SQL_WARNING_KEY = "logging.showSQLWarnings";
	private static boolean showSQLWarnings = false;
	
	static{
		// Both loaders swallow every failure of the context lookup, so loading this class never
		// fails because configuration is missing. The values are read once, when the class is
		// first used.
		setSQLTimeoutLimit();
	    resetShowSQLWarningFlag();
	}
    
	
	/**
	 * Construct given a connection name and a DAO context.
	 * @param connName the application connection name.
	 * @param daoContext the DAO context.
	 */
	public DAOImpl(String connName, DAOContext daoContext) {
		super(connName, daoContext);
	}

	/**
	 * Construct given a connection name, an environment name and a DAO context.
	 * @param connName the application connection name.
	 * @param schemaName the environment name.
	 * @param daoContext the DAO context.
	 */
	public DAOImpl(String connName, String schemaName, DAOContext daoContext) {
		super(connName, schemaName, daoContext);
	}
	
	
	/**
	 * Construct given a connection name.
	 * @param connName the application connection name.
	 */
	public DAOImpl(String connName) {
		super(connName);
	}


	/**
	 * Construct given a connection name and an environment name.
	 * @param connName the application connection name.
	 * @param schemaName the environment name.
	 */
	public DAOImpl(String connName, String schemaName) {
		super(connName, schemaName);
	}
	
	/**
	 * Reads two keys that set the same field. "logging.SQLTimeThreshold" is applied second, so it
	 * wins whenever it parses. For example, a Timeout of "500" and a Threshold of "3000" leave the
	 * limit at 3000.
	 */
	private static void setSQLTimeoutLimit(){
		String temp = null;
		String temp2 = null;
        try{
   		 	// If this first lookup throws, the second line is skipped and temp2 stays null. Any
   		 	// value that did parse is still applied below.
   		 	temp = ApplicationContext.instance().get("log.SQLTrace.Timeout");
   		 	temp2 = ApplicationContext.instance().get("logging.SQLTimeThreshold");
        }
        catch(Throwable t){
            //Do nothing
        }
        
        if ((temp == null) || (temp.length() == 0)){
            //Do nothing
        }
        else{
		 	try{
    	 		// An unparsable value leaves the previous limit in place and is logged only at
    	 		// FINEST.
    	 		SQLTimeLimit =  Integer.parseInt(temp);
		 	}
		 	catch(NumberFormatException e){
	        	log.finest("could not parse:" + e.toString());
		 	}
        }
         // Runs after the first key on purpose, so its value overrides it. An empty or missing
         // value keeps whatever the first key set.
         if ((temp2 == null) || temp2.equals("")){
             
        }
        else {
          	try{
    	 		SQLTimeLimit =  Integer.parseInt(temp2);
		 	}
		 	catch(NumberFormatException e){
	        	log.finest("could not parse:" + e.toString());
		 	}
        }   
        
        
        
	}
	/**    
	 * Load the value for "showSQLWarnings" from the property file.
	 */
	public static void resetShowSQLWarningFlag(){
      // If the lookup throws, the flag keeps its previous value, which is false at startup. Being
      // public, this can be called again to reload the flag at runtime.
      try {
          showSQLWarnings= ApplicationContext.instance().getBoolean(SQL_WARNING_KEY);
      }
      catch (Throwable t) {
          //Do nothing
      }
      
   }	

	
	/**
	 * Close the result set passed in.
	 */
	protected void closeResultSet(ResultSet r) throws DAOException {
		// A null result set is ignored. A close failure is logged as SEVERE and rethrown wrapped
		// in a DAOException.
		try {
			if (r != null) {
	           if (log.isLoggable(java.util.logging.Level.FINEST))
             {
	             log.finest("Close ResultSet " + r.toString());
             }
	           r.close();
			}
		} catch (SQLException se) {
          log.log(java.util.logging.Level.SEVERE,
              this.getClass().getName() + " SQL Exception while closing ResultSet.",
              se);
          throw new DAOException("SQL Exception while closing ResultSet.",se);
		}
	}
	
	
	/**
	 * Close the statement passed in.
	 */
	protected void closeStatement(Statement s) throws DAOException {
		try {
			// Same contract as closeResultSet: null is ignored and close failures are logged and
			// rethrown.
			if (s != null) {
            if (log.isLoggable(java.util.logging.Level.FINEST))
            {
              log.finest("Close Statement " + s.toString());
            }
            s.close();
			}
		} catch (SQLException se) {
          log.log(java.util.logging.Level.SEVERE,
              this.getClass().getName() + " SQL Exception while closing Statement.",
              se);
          throw new DAOException("SQL Exception while closing Statement.",se);
		}
	}
	

	/**
	 * Close the ResultSet, Statement and Connection.  
	 * Errors while closing are ignored.
	 * @param resultSet resultSet to be closed.
	 * @param stmt statement to be closed.
	 * @param conn connection to be closed.
	 */
	protected void closeAll(ResultSet resultSet, Statement stmt, Connection conn)
			throws DAOException {

		// close all
		try {
			// Each close sits in its own try so a failure in one still lets the later ones run.
			// The order is result set, then statement, then connection, the reverse of opening.
			// Every failure has already been logged by the close method, so nothing escapes from
			// here.
			closeResultSet(resultSet);
		} catch (DAOException e) {
			// Duplicate error - may have already logged
		}

		try {
			closeStatement(stmt);
		} catch (DAOException e) {
			// Duplicate error - may have already logged
		}
		try {
			closeConnection(conn);
		} catch (DAOException e) {
			// Duplicate error - may have already logged
		}

	}
	
	
	/* ------------------------------------------------------------------------------
	 * RETRIEVE FUNCTIONS
	 */
	protected List retrieveList(String sql) throws DAOException{
		// A null query is rejected before any connection is taken.
		if (sql == null) {
          log.severe(this.getClass().getName() + " retrieveList(SQL) Failed: SQL query was null.  Cannot continue.");
          throw new DAOException("retrieveList(SQL) Failed: SQL query was null");
		}
	
	    // Retries exactly once on a stale connection, on the assumption that the pool hands out a
	    // fresh connection for the second attempt. A second stale failure becomes a DAOException,
	    // and the log records the first stale exception.
	    try {
	       // Try to retrieve the list
	       return retrieveListInternal( sql );
	    }
	    catch (StaleConnectionException staleEx) {
	       try {
	          // Error : so retry
	          return retrieveListInternal( sql );
	       }
	       catch (StaleConnectionException e) {
	          //yes we caught another stale connection -- tough luck, get a better connection
	          log.log(java.util.logging.Level.SEVERE, this.getClass().getName() + 
	                  " Retrieve list failed after stale connection retry.  Check the database to see" +
	                  " if it is up and running:"+staleEx.toString(), staleEx);
	          throw new DAOException("StaleConnection after rety.  " +
	                  "Check the database to see if it is up and running");
	       } 
	       catch ( DAOException de ) {
	           // Failures other than stale connections already arrive as DAOException and are
	           // passed on unchanged, with no retry.
	           throw de;
	       }
	    } 
	    catch ( DAOException de ) {
	        throw de;
	    }
	}	
	
	/**
	 * Implementation of the retrieveList(String sql).  
	 * If a StaleConnectionException occurs, retrieveList(sql) will attempt a retry
	 * 
	 * @param sql
	 * @return List
	 * @throws DAOException general exception on issue with getting the list
	 * @throws StaleConnectionException if the connection specified is stale/dead in the connection pool
	 */
	private List retrieveListInternal(String sql)
			throws DAOException, StaleConnectionException {
		// Opens its own connection, statement and result set and always closes all three before
		// returning or throwing.
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pStmt = null;
      List theList = null;
		long t1 = 0;
		long t2 = 0;
		// Timing starts before getConnection, so the measured time includes acquiring the
		// connection and converting every row, not just the query.
		try {
			// ****************************************
		    	t1 = System.currentTimeMillis();

	    	// Get the connection - can throw configuration exceptions
	      conn = this.getConnection();

			// Get the prepared statement
			pStmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			// A read-only, forward-only cursor is enough because convertAll only steps forward
			// once.
			if (pStmt == null)
			{
              log.log(java.util.logging.Level.SEVERE, this.getClass().getName() +
                  " null PreparedStatement returned for " + sql);
              throw new DAOException("Retrieve list Failed: conn.prepareStatement() method returned null.");
			}
			
			// Execute the query
			rs = pStmt.executeQuery();
			// check for SQLWarnings from the database
			if(showSQLWarnings)
			{
			 // Only warnings on the statement are checked; warnings on the connection or result
			 // set are not read.
			 SQLWarning warnings = pStmt.getWarnings();			 	 
			 DB2SQLExceptionHandler.handleSQLWarning((this.getClass().getName()), "retrieveList (String)", warnings );				
			}
            
         // Convert to VO
	      theList = this.convertAll(rs);  
	      
	      t2 = System.currentTimeMillis();
	      if (log.isLoggable( java.util.logging.Level.FINE ) )
          {
            log.fine(this.getClass().getName() + "-retrieveList took " + 
            		 		(t2 - t1) + "ms for query " + sql);
          }
	      
	      // The warning fires only when the elapsed time is strictly greater than the limit. A
	      // query of exactly SQLTimeLimit ms is not reported.
	      if ((t2-t1) > SQLTimeLimit){
	    	  log.warning(this.getClass().getName() + "-SQL retrieveList took longer than " + SQLTimeLimit + "ms: Time=" + (t2-t1)+ " for SQL:"+sql);
	      }

			// **************************************** 
		} catch (StaleConnectionException staleEx) {
            // Log stale conns as WARNING cuz we retry once and we don't want to
            // see this error going all over the place
            log.log(java.util.logging.Level.WARNING, 
            		this.getClass().getName() + "-StaleConnectionException occurred. Re-trying to execute the sql.");
            // This catch must stay ahead of the SQLException catch. Otherwise a stale connection
            // would be wrapped in a DAOException and the caller's retry would never happen. It is
            // logged only as WARNING because one retry follows.
            throw staleEx;
        } catch (ConfigurationException ce) {
          log.log(java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Could not configure connection for retrieveList(sql).", ce);
          throw new DAOException("Could not configure connection for retrieveList(sql). ", ce);
		} catch (SQLException se) {
            DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), 
            		"retrieveList (sql="+sql+" )", se);             
          throw new DAOException("SQL Error executing retrieveList(sql) method.", se);
		} catch (Exception e) {
          // Error
          log.log (java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Error executing retrieveList(sql) method : " + sql, e);
          // Besides unchecked errors, this also catches the DAOException thrown for a null
          // statement or by convertAll, which is then wrapped once more.
          throw new DAOException("Error executing retrieveList(sql) method",e);
		} finally {
		   // close all
		  try {
             // Closes run whether the query succeeded or failed. Their errors are dropped so they
             // cannot replace the exception already in flight.
             this.closeResultSet(rs);
		  } 
		  catch (DAOException e) { }

		  try {
             this.closeStatement(pStmt);
		  }
		  catch (DAOException e) {}
		  
		  try {
		     this.closeConnection(conn);
		  }
		  catch (DAOException e){}
		}

		// Every failure path throws, so a normal return always carries the list from convertAll,
		// which is never null.
		return theList;
	}	
	
	

	public List retrieveList(ValueObject vo) throws DAOException {
		// The null check happens before any connection is taken.
		if ( vo == null ) {
          log.severe(this.getClass().getName() + " retrieveList(VO) Failed: data was null");
			throw new DAOException("retrieveList(VO) Failed: data was null");
		}
		
	    // Same single-retry policy as retrieveList(String): one more attempt on a stale
	    // connection, then a DAOException.
	    try {
	       // Try to retrieve the list
	       return retrieveListInternal( vo );
	    }
	    catch (StaleConnectionException staleEx) {
	       try {
	          // Error : so retry
	          return retrieveListInternal( vo );
	       }
	       catch (StaleConnectionException e) {
	          //yes we caught another stale connection -- tough luck, get a better connection
	          log.log(java.util.logging.Level.SEVERE, this.getClass().getName() + 
	                  " Retrieve list failed after stale connection retry.  Check the database to see" +
	                  " if it is up and running:"+staleEx.toString(), staleEx);
	          throw new DAOException("StaleConnection after rety.  " +
	                  "Check the database to see if it is up and running");
	       } 
	       catch ( DAOException e ) {
              throw e;
           }
	    } 
	    catch ( DAOException e ) {
	        throw e; // rethrow
	    }

	}
	
	/**
	 * Implementation of the retrieveList(ValueObject data)
	 * If a StaleConnectionException occurs, retrieveList(VO) will attempt a retry
	 * 
	 * @param data
	 * @return List of values
	 * @throws DAOException
	 * @throws StaleConnectionException
	 */
	private List retrieveListInternal(ValueObject data) throws DAOException, StaleConnectionException {
		Connection conn = null;
		java.sql.PreparedStatement pStmt = null;
		ResultSet rs = null;
      List theList = null;
      
		long t1 = 0; 
		long t2 = 0;
        try {
			// ****************************************
            t1 = System.currentTimeMillis();           
            
            conn = getConnection();
            // The subclass builds the statement on the connection passed in. That connection is
            // closed in the finally below, so the statement must not be used after this call.
            pStmt = getRetrievePS(conn, data);
			// The default getRetrievePS throws rather than returning null. This branch is reached
			// only when an override returns null.
			if(pStmt == null)
			{
              log.log(java.util.logging.Level.SEVERE, this.getClass().getName() +
                  " getRetrievePS method not implemented");
              throw new DAOException("Retrieve list Failed: getRetrievePS method returned null.");
			}      
            rs = pStmt.executeQuery();
            // check for SQLWarnings from the database
            if(showSQLWarnings)
            {
             SQLWarning warnings = pStmt.getWarnings();			 	 
             DB2SQLExceptionHandler.handleSQLWarning((this.getClass().getName()), 
            		 	"retrieveList (vo)", warnings );				
            } 
            
            // Convert to VO
            theList = convertAll(rs);

  	      t2 = System.currentTimeMillis();
  	      if (log.isLoggable( java.util.logging.Level.FINE))
          {
            log.fine(this.getClass().getName() + "-retrieveList took " + (t2 - t1) + 
            		 "ms for type "+data.getClass().getName());
          }

  	      if ((t2-t1) > SQLTimeLimit){
  	    	  log.warning(this.getClass().getName() + "-SQL retrieveList took longer than " + 
  	    			  SQLTimeLimit + " ms:" + (t2-t1) +" type:"+data.getClass().getName());        
  	      }
            // **************************************** 
  	      
        } catch (StaleConnectionException staleEx) {
            // Log stale conns as WARNING cuz we retry once and we don't want to
            // see this error going all over the place
            log.log(java.util.logging.Level.WARNING, this.getClass().getName() + 
            		"-StaleConnectionException occurred. Re-trying to execute the sql.");
            throw staleEx;
        } catch (ConfigurationException ce) {
          log.log(java.util.logging.Level.SEVERE, this.getClass().getName() + 
        		  "-Could not configure connection for retrieveList(vo).",ce);
          throw new DAOException("Could not configure connection for retrieveList(vo).",ce);
		} catch (SQLException se) {
            DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), 
            		"retrieveList (vo)", se);
          throw new DAOException("SQL Error executing retrieveList(vo) method.",se);
		} catch (DAOException de )  {
	           // Unlike the String variant, a DAOException raised inside this method is rethrown
	           // unchanged instead of being wrapped again.
	           throw de;
	    } catch (Exception e) {
          log.log(java.util.logging.Level.SEVERE, this.getClass().getName() + 
        		  "-Error executing retrieveList(vo) method. Data = "+data.toString(), e);
          throw new DAOException("Error executing retrieveList(vo) method.",e);
		} finally {
		   // close all
		  try {
			 this.closeResultSet(rs);
		  } catch (DAOException e) { }

		  try {
			 this.closeStatement(pStmt);
		  }
		  catch (DAOException e) {}
		  try {
			 this.closeConnection(conn);
		  }
		  catch (DAOException e) { }
		}	
		
		return theList;
	}	

	/**
	 * Override this method to allow the generic retrieveList() in this class get
	 * a prepared statement.
	 * 
	 * @param conn connection
	 * @param vo value object
	 * @return Prepared Statement.
	 */
	protected PreparedStatement getRetrievePS(Connection conn, ValueObject vo) throws DAOException {
	   // Subclasses that use retrieveList(ValueObject) must override this method. The default
	   // always fails.
	   log.severe(this.getClass().getName() + "getRetrievePS not implemented.  " +
          "Override this method in the DAO class to call Retrieve List()");
   	throw new DAOException("getRetrievePS not implemented.  " +
	     "Override this method in the DAO class to call Retrieve List()");
	}


	/**
	 * Convert the data from a result set into a list of business objects.
	 */
	protected List convertAll(ResultSet rs) throws DAOException {
		// Never returns null: a null result set gives an empty list.
		ArrayList al = new ArrayList();
		if(rs == null) {
		  // Nothing to convert - return the empty list.
		  return al;		
		}		
		try {
			while(rs.next()) {
				// convert is called once per row, with the cursor already on that row. It must not
				// move the cursor itself, or rows would be skipped.
				al.add(convert(rs));
			}
		} catch (SQLException se) {
          DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), "convertAll(ResultSet)", se);             
          throw new DAOException("Error converting ResultSet.",se);
		}
		return al;
	}



	/**
	 * Convert the next entry in the result set to a business object.
	 */
	abstract protected ValueObject convert(ResultSet rs) throws DAOException;
	
	
	/* ------------------------------------------------------------------------------
	 * INSERT FUNCTIONS
	 *  
	 */
	/**
	 * Save the data to the database
	 */
	public void create(ValueObject data) 
      throws DAODuplicateKeyException, DAOException {
		// The permission check comes before the null check, so a disallowed insert is reported as
		// not allowed even when data is null.
		if(!allowInsert) { 
          log.severe(this.getClass().getName() + " create(VO) Failed: Insert not allowed.");
          throw new DAOException("Create method not implemented");
		}

		if ( data == null ) {
		   log.severe(this.getClass().getName() + " create(VO) Failed: data was null");
			throw new DAOException("create(VO) Failed: data was null");
		}

		long t1=0;
		long t2=0;

		Connection conn = null;
		PreparedStatement pStmt = null;
        
		try {
			// ****************************************
			t1=System.currentTimeMillis();

			//connection
			conn = getConnection();
			// The statement must be prepared on conn, because conn is closed in the finally below.
			pStmt = getInsertPS(conn, data);
			if(pStmt == null)
			{
              log.log(java.util.logging.Level.SEVERE, this.getClass().getName() +
                  " getCreatePS method not implemented");
              throw new DAOException("Create Failed: getCreatePS method returned null.");
			}
			// execute the statement
			pStmt.execute();
			// check for SQLWarnings from the database
			if(showSQLWarnings)
			{
			 SQLWarning warnings = pStmt.getWarnings();			 	 
			 DB2SQLExceptionHandler.handleSQLWarning((this.getClass().getName()), 
					 	"create(ValueObject)", warnings );				
			}

 	      t2=System.currentTimeMillis();
 	      if (log.isLoggable( java.util.logging.Level.FINE) )
          {
            log.fine(this.getClass().getName() + "-Insert took " + (t2-t1) + 
            		 "ms on class "+data.getClass().getName());        
          }
 	      
 	      if ((t2-t1) > SQLTimeLimit){
 	    	  log.warning(this.getClass().getName() + "-SQL insert took longer than " + 
 	    			  	SQLTimeLimit + " ms:" + (t2-t1));        
 	      }
 	  
			// ****************************************			
		} catch (ConfigurationException ce) {
          log.log(java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Could not configure data source : ",ce);
          throw new DAOException("Could not configure data source. ",ce);
		} catch (SQLException se) {
			// Check for duplicate key error
			if (se.getErrorCode() == -803) {
				// Duplicate key - may be acceptable - so leave it to the caller
              if (log.isLoggable(java.util.logging.Level.FINER))
              {
                log.finer(this.getClass().getName() + "-Duplicate key found in database - may be acceptable");
              }
              
				// Error code -803 is treated as a duplicate key. It skips DB2SQLExceptionHandler
				// and is logged only at FINER, leaving the decision to the caller, who can catch
				// DAODuplicateKeyException separately.
				throw new DAODuplicateKeyException("Duplicate key found during create.",se);
			}
            DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), 
            		"create(vo)", se);          
            throw new DAOException("SQL Exception while executing insert.",se);
		
		} catch (DAOException de) {
	           throw de;
	    } catch (Exception e) {
          log.log(java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Unknown Exception while executing insert. Data = "+data.toString(), e);
          throw new DAOException("Unknown Exception while executing insert.",e);
		} finally {
		  try {
              // There is no result set to close for an insert. Any exception from closing is
              // ignored so it does not hide the original error.
              closeStatement(pStmt);
		  }
		  catch (Exception e) {
			 // Ignore
		  }

		  try {
		     closeConnection(conn);
		  }
		  catch (Exception e) {
			 // Ignore
		  }
		}
	}

	/**
	 * Override this method to allow the generic create() in this class get
	 * a prepared statement.
	 * @param conn connection
	 * @param data value object
	 * @return Prepared Statement
	 */
	protected PreparedStatement getInsertPS(Connection conn, ValueObject data) throws DAOException {
	   log.severe(this.getClass().getName() + "getInsertPS not implemented.  " +
          "Override this method in the DAO class to call create()");
	   throw new DAOException("getInsertPS not implemented.  " +
	     "Override this method in the DAO class to call create()");
	}
	
	
	/* ------------------------------------------------------------------------------
	 * UPDATE FUNCTIONS
	 *  
	 */
	/**
	 * Update the database.
	 */
	public void update(ValueObject data) throws DAOException {
		// Same flow as create, but without a duplicate-key case: every SQLException becomes a
		// plain DAOException.
		if(!allowUpdate) { 
              log.severe(this.getClass().getName() + " update(VO) Failed: Update not allowed.");
              throw new DAOException("Update method not implemented");
		}
		if ( data == null ) {
	          log.severe(this.getClass().getName() + " update(VO) Failed: data was null");
			throw new DAOException("update(VO) Failed: data was null");
		}

		long t1=0;
		long t2=0;

		Connection conn = null;
		PreparedStatement pStmt = null;
        
		try {
			// ****************************************
			t1 = System.currentTimeMillis();

			conn = getConnection();
			pStmt = getUpdatePS(conn, data);
			if(pStmt == null)
			{
              log.log(java.util.logging.Level.SEVERE, this.getClass().getName() +
            		  " getUpdatePS method not implemented");
              throw new DAOException("Update Failed: getUpdatePS method returned null.");
			}
            pStmt.execute();
            // check for SQLWarnings from the database
            if(showSQLWarnings)
            {
              SQLWarning warnings = pStmt.getWarnings();            
              DB2SQLExceptionHandler.handleSQLWarning((this.getClass().getName()), 
        		  "update(ValueObject)", warnings );          
            }
            
 	      t2 = System.currentTimeMillis();
	      if (log.isLoggable( java.util.logging.Level.FINE) )
          {
            log.fine(this.getClass().getName() + "-Update took " + (t2-t1) + 
            		 "ms on class "+data.getClass().getName());
          }
	     
	      if ((t2-t1) > SQLTimeLimit){
	    	  log.warning(this.getClass().getName() + "-SQL update took longer than " + 
	    			  	SQLTimeLimit + " ms:" + (t2-t1));        
	      }
	      
			// ****************************************			
		} catch (ConfigurationException ce) {
          log.log(java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Could not configure data source",ce);
          throw new DAOException("Could not configure data source.", ce);
		} catch (SQLException se) {
            
            DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), 
            		"update(vo)", se);         
            throw new DAOException("SQL Exception while executing update.",se);
		} catch (DAOException de) {
	           throw de;
	    } catch (Exception e) {
          log.log (java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Unknown Exception while executing update. Data = "+data.toString(), e);
          throw new DAOException("Unknown Exception while executing update.",e);
		} finally {
		  try {
             closeStatement(pStmt);
		  }
		  catch (Exception e) {
		     // Ignore
		  }
		  try {
		     closeConnection(conn);
		  }
          catch (Exception e) {
             // Ignore
          }
		}
	}

	/**
	 * Override this method to allow the generic update() in this class get
	 * a prepared statement.
	 * @param conn connection
	 * @param data value object
	 * @return Prepared Statement
	 */
	protected PreparedStatement getUpdatePS(Connection conn, ValueObject data) throws DAOException {
	   log.severe(this.getClass().getName() + "getUpdatePS not implemented.  " +
          "Override this method in the DAO class to call update()");
	   throw new DAOException("getUpdatePS not implemented.  " +
	     "Override this method in the DAO class to call update()");
	} 

	
	/* ------------------------------------------------------------------------------
	 * DELETE FUNCTIONS
	 *  
	 */
	/**
	 * delete database data.
	 */
	public void delete(ValueObject data) throws DAOException {
		// Same flow as update. The permission check comes first, then the null check.
		if(!allowDelete) { 
              log.severe(this.getClass().getName() + " delete(VO) Failed: delete not allowed.");
              throw new DAOException("Delete method not implemented");
		}
	
		if ( data == null ) {
		   log.severe(this.getClass().getName() + " delete(VO) Failed: data was null");
			throw new DAOException("delete(VO) Failed: data was null");
		}

		long t1 = 0;
		long t2 = 0;

		Connection conn = null;
		PreparedStatement pStmt = null;
        
		try {
			// ****************************************
			t1 = System.currentTimeMillis();

			conn = getConnection();
			
			pStmt = getDeletePS(conn, data);
			if(pStmt == null)
			{
              log.log(java.util.logging.Level.SEVERE, this.getClass().getName() +
                  " getDeletePS method not implemented");
              throw new DAOException("Delete Failed: getDeletePS method returned null.");
			}
            pStmt.execute();
            // check for SQLWarnings from the database
            if(showSQLWarnings)
            {
              SQLWarning warnings = pStmt.getWarnings();            
              DB2SQLExceptionHandler.handleSQLWarning((this.getClass().getName()), 
        		  "delete(ValueObject)", warnings );          
            }
            
	      t2 = System.currentTimeMillis();
	      if (log.isLoggable( java.util.logging.Level.FINE) )
          {
            log.fine(this.getClass().getName() + "-Delete took " + (t2-t1) + 
            		 "ms on class "+data.getClass().getName());
          }
	      
	      if ((t2-t1) > SQLTimeLimit){
	    	  log.warning(this.getClass().getName() + "-SQL delete took longer than " + 
	    			  	SQLTimeLimit + " ms:" + (t2-t1));        
	      }
	      
			// ****************************************
			
		} catch (ConfigurationException ce) {
          log.log (java.util.logging.Level.SEVERE, 
		      this.getClass().getName() + "-Could not configure data source",ce);
          throw new DAOException("Could not configure data source.", ce);
		} catch (SQLException se) {
            DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), 
            		"delete(vo)", se);          
            throw new DAOException("SQL Exception while executing delete.",se);
		} catch (DAOException de) {
               throw de;
        } catch (Exception e) {
          log.log (java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Unknown Exception while executing delete. Data = "+data.toString(), e);
          throw new DAOException("Unknown Exception while executing delete.",e);
		} finally {
		  // close all
		  
		  try {
             closeStatement(pStmt);
		  }
		  catch (Exception e) {
             // Ignore
		  }
          try {
             closeConnection(conn);
          }
          catch (Exception e) {
             // Ignore
          }
		}
	}

	/**
	 * Override this method to allow the generic delete() in this class get
	 * a prepared statement.
	 * @param conn connection
	 * @param data value object
	 * @return Prepared Statement
	 */
	protected PreparedStatement getDeletePS(Connection conn, ValueObject data) throws DAOException {
	   log.severe(this.getClass().getName() + "getDeletePS not implemented.  " +
          "Override this method in the DAO class to call delete()");
	   throw new DAOException("getDeletePS not implemented.  " +
	     "Override this method in the DAO class to call delete()");
	}

	/**
	 * Position the result set before the first record of the requested page and
	 * return the page number used (the last page if the requested one is out of range).
	 * @param rs - ResultSet that is being retrieved
	 * @param pageNumber - The page number the user wants
	 * @param pageSize - The page size required
     */
	protected int iterate(ResultSet rs, int pageNumber, int pageSize)
	            throws DAOException, 
	            DAOPageOutOfRangeException {
	    // The result set must be scrollable. last(), absolute() and beforeFirst() fail on a
	    // forward-only cursor.
	    if(rs == null) {
	       log.severe(this.getClass().getName() + " ResultSet cannot be null for iterate method");
	       throw new DAOException("ResultSet cannot be null for iterate method");
	    }
	    // Pages are numbered from zero. The returned value is the page actually positioned on,
	    // which can differ from the one requested.
	    int returnValue = pageNumber;
	    int desiredPoint = 0;
	    try {
          // Is the user trying to obtain the first page?
          if (pageNumber == 0) {
      	    // Yes
	        rs.beforeFirst();
            if (log.isLoggable( java.util.logging.Level.FINEST))
            {
              log.finest("First Page");
            }
	        // Page zero needs no row count; the cursor is simply reset before the first row.
	        return returnValue;
          }
        
          // User trying to obtain other pages
          desiredPoint = pageNumber * pageSize;
          // Logging
          if (log.isLoggable( java.util.logging.Level.FINEST))
          {
            log.finest("Desired Point is : " + desiredPoint);
          }
          // Point to the last record to obtain overall size of results 
          rs.last();
          // After last(), getRow() is the total number of rows, or 0 when the result is empty.
          int totalRecords = rs.getRow();
          // Is user trying to obtain last page
          if ( totalRecords <= desiredPoint ) {
             // Get the number of the last page
             int maxPages = totalRecords / pageSize - 1;
             // When the requested start is at or past the end, the last page is used instead. For
             // example, 25 rows, a pageSize of 10 and page 3 give a desiredPoint of 30. maxPages
             // is 25/10 - 1 = 1, plus 1 for the remainder 5, so 2, and the start moves to row 20.
             // With 20 rows and page 2, there is no remainder, so page 1 starting at row 10.
             if ((totalRecords%pageSize)!=0) maxPages++;
             // Desired point is start of last page
             desiredPoint = maxPages*pageSize;
             // With zero rows, maxPages works out to -1, so an empty result requested at any page
             // other than 0 returns -1.
             returnValue = maxPages;
             if (log.isLoggable( java.util.logging.Level.FINEST))
             {
               log.finest("Use Max Pages : " + maxPages);
             }
          }
          // Point to next page, if size is 0 then return to start
		  if (totalRecords != 0) {
		     // absolute() leaves the cursor on row desiredPoint, so the caller's next() yields the
		     // first row of the page. For example, absolute(20) followed by next() gives row 21,
		     // the first row of page 2 with a pageSize of 10.
		     rs.absolute(desiredPoint);
		  }
		  else {
             rs.beforeFirst();
		  }
		  return returnValue;
	    } catch (SQLException se) {
          DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), 
	          "iterate(rs, pageNum="+pageNumber + ", pageSize="+pageSize+")", se);
          // Only SQLException is translated. An ArithmeticException from a zero pageSize in the
          // last-page branch propagates unchecked.
          throw new DAOException("Problem moving to the " + desiredPoint +
	        " record in the result set: " + se.toString(), se);
        } 
    }	
	

	/**
	 * Retrieve a list of values for the PreparedStatement passed in <br>
	 * The caller is responsible for closing the statement.
	 * 
	 * @param ps - PreparedStatement ready for use
	 * @return ArrayList of values
	 * @throws DAOException
	 */	
	protected List retrieveList(PreparedStatement ps)
			throws DAOException {

		ResultSet rs = null;
      List theList = null;
		long t1 = 0;
		long t2 = 0;
        
		// The statement belongs to the caller, already prepared and bound. This method executes it
		// but never closes it.
		if(ps == null) {
           log.severe(this.getClass().getName() + " PreparedStatement null for retrieveList(ps).  " +
                      "Cannot continue.");
		   throw new DAOException("PreparedStatement null for retrieveList(ps)");
		}

		try {
			// ****************************************
            t1 = System.currentTimeMillis();

            // Timing here covers only execution and conversion, because no connection is acquired.
            rs = ps.executeQuery();
            // check for SQLWarnings from the database
            if(showSQLWarnings)
            {
             SQLWarning warnings = ps.getWarnings();			 	 
             DB2SQLExceptionHandler.handleSQLWarning((this.getClass().getName()), 
                     "retrieveList (PreparedStatement)", warnings );				
            } 
            
            // Convert to VO
            theList = convertAll(rs);
            // **************************************** 
  	      t2 = System.currentTimeMillis();

  	      if (log.isLoggable( java.util.logging.Level.FINE))
          {
            log.fine(this.getClass().getName() + "-retrieveList took " + (t2 - t1) + "ms with the ps ");
          }

  	      if ((t2-t1) > SQLTimeLimit){
  	    	  log.warning(this.getClass().getName() + "-SQL retrieveList(ps) took longer than " + 
  	    			  SQLTimeLimit + " ms:"+ (t2-t1));        
  	      }
  	      
         } catch (StaleConnectionException staleEx) {
			   // Non fatal error
	           if (log.isLoggable( java.util.logging.Level.WARNING) )
	           {
	             log.log(java.util.logging.Level.WARNING, this.getClass().getName() +
	            		 "-A non-fatal error occurred. Please re-try.", staleEx);
	           }
	           // There is no retry here, because a retry would need a new statement that only the
	           // caller can build. The stale connection is reported as KAHStaleConnectionException
	           // so the caller can retry.
	           throw new KAHStaleConnectionException("A non-fatal error has occurred. Please re-try.",staleEx);
        } catch (SQLException se) {
            DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), 
            		"retieveList(ps)", se);            	
            throw new DAOException ("Error executing method retrieveList(PreparedStatement ps): ",se);

		} catch (Exception e) {
          log.log(java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Unknown Error executing method retrieveList(PreparedStatement ps)", e);
			throw new DAOException ("Unknown Error executing method retrieveList(PreparedStatement ps)",e);
		} finally {
		  try {
            // Only the result set opened here is closed. The statement and its connection stay
            // open for the caller to close.
            closeResultSet(rs);
		  } catch (Exception e) { }
		  
		  
		}
		
		return theList;
	}


	/**
	 * Retrieve by exact PK is very similar to retrieveList(), except that only a
	 * single record is expected; the first record found is returned. Note that if
	 * this level of uniqueness is not guaranteed by your database, then use a
	 * retrieveList method, but handle multiple records explicitly.
	 */
	public ValueObject retrieveByPK(ValueObject data) throws DAOException {
		// The null check happens before any connection is taken.
		if ( data == null ) {
		   log.severe(this.getClass().getName() + " retrieveByPK(VO) Failed: data was null");
			throw new DAOException("retrieveByPK(VO) Failed: data was null");
		}

		// Same single-retry policy as retrieveList: one more attempt on a stale connection, then a
		// DAOException.
		try {
		   // Try to retrieve by PK
		   return retrieveByPKInternal( data );
		}
	    catch (StaleConnectionException staleEx) {
	       try {
	          // Error : so retry
	          return retrieveByPKInternal( data );
	       }
	       catch (StaleConnectionException e) {
	          //yes we caught another stale connection -- tough luck, get a better connection
	          log.log(java.util.logging.Level.SEVERE, 
	        		  "Retrieve list failed after stale connection retry.  Check the database to see" +
	                  " if it is up and running:"+staleEx.toString() ,staleEx);
	          throw new DAOException("StaleConnection after rety.  " +
	                  "Check the database to see if it is up and running");
	       } 
           catch ( DAOException e ) {
              throw e;
           }
	    } 
		catch ( DAOException e ) {
		    throw e;
		}
		

	}
	
	/**
	 * PRIVATE VERSION FOR RETRIES
	 * Retrieve by exact PK is very similar to retrieveList(), except that only a
	 * single record is expected; the first record found is returned.
	 */
	private ValueObject retrieveByPKInternal(ValueObject data) throws DAOException, StaleConnectionException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		ValueObject vo = null;

		long t1=0;
		long t2=0;

		try {
			// ****************************************
			t1=System.currentTimeMillis();

			//connection
			conn = getConnection();
			
			// The default getRetrievePKPS always throws, so subclasses that call retrieveByPK must
			// override it.
			pStmt = getRetrievePKPS(conn, data);
			if(pStmt == null)
			{
              log.log(java.util.logging.Level.SEVERE, this.getClass().getName() +
                  " getRetrievePKPS Method not implemented");
              throw new DAOException("Retrieve By PK Failed: getRetrievePKPS Method not implemented");
			}
			
			rs = pStmt.executeQuery();
			// check for SQLWarnings from the database
			if(showSQLWarnings)
			{
			 SQLWarning warnings = pStmt.getWarnings();			 	 
			 DB2SQLExceptionHandler.handleSQLWarning((this.getClass().getName()), 
					 	"retrieveByPK(ValueObject)", warnings );				
			}
				
			// Only the first row is converted, and any further rows are ignored. No row, or a null
			// result set, leaves vo null.
			if (rs != null && rs.next()) {
				vo = convert(rs);
			}
 	      t2 = System.currentTimeMillis();
	      if (log.isLoggable( java.util.logging.Level.FINE))
          {
            log.fine(this.getClass().getName() + "-retrieveByPK took " + (t2 - t1) + "ms for type "+data.getClass().getName());
          }

          if ((t2-t1) > SQLTimeLimit){
        	  log.warning(this.getClass().getName() + "-SQL retrieveByPK took longer than " + 
        			  SQLTimeLimit + " ms:" + (t2-t1) +" type:"+data.getClass().getName());        
          }
        
          // **************************************** 
        } catch (StaleConnectionException staleEx) {
            // Log stale conns as WARNING cuz we retry once and we don't want to
            // see this error going all over the place
        	
            log.log(java.util.logging.Level.WARNING, this.getClass().getName() + 
            		"-StaleConnectionException occurred. Re-trying to execute the sql.");
            throw staleEx;		        	
	    } catch (ConfigurationException ce) {
          log.log(java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Could not configure data source", ce);
          throw new DAOException("Could not configure data source.",ce);
	    } catch (SQLException se) {
	        DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), 
	        		"retieveByPK(vo)", se);  
	        throw new DAOException("SQL Exception while executing retrieveByPK.", se);
		} catch (DAOException de) {
		       throw de;
		} catch (Exception e) {
          log.log(java.util.logging.Level.SEVERE, this.getClass().getName() + 
        		  "-Unknown Exception while executing retrieveByPK. Data = " + data.toString(), e);
          throw new DAOException("Unknown Exception while executing retrieveByPK.", e);
		} finally {
		  try {
			 this.closeResultSet(rs);
		  } catch (DAOException e) { }

		  try {
			 this.closeStatement(pStmt);
		  }
		  catch (DAOException e) {}
		  try {
			 this.closeConnection(conn);
		  }
		  catch (DAOException e) { }
		}			
 		// Null means no matching row was found; it is not an error.
 		return vo;
	}

	/**
	 * Override this method to allow the generic retrieveByPK() in this class get
	 * a prepared statement.
	 * @param conn connection
	 * @param vo value object
	 * @return Prepared Statement
	 */
	protected PreparedStatement getRetrievePKPS(Connection conn, ValueObject vo) throws DAOException {
	  log.severe(this.getClass().getName() + "getRetrievePKPS not implemented.  " +
          "Override this method in the DAO class to call retrieveByPK()");
	  throw new DAOException("getRetrievePKPS not implemented.  " +
	     "Override this method in the DAO class to call retrieveByPK()");
	}

	// Convenience Methods..................................................
	

	/**
	 * Get paged results list. It is up to the caller to do something with the results
     */
	protected KAHResults getPagedResultsList(String sqlQuery, int pageNumber, int pageSize)
	             throws DAOException, DAOPageOutOfRangeException {
		Connection conn = null;
		PreparedStatement ps = null;
	 	ResultSet rs = null;

	 	try {
          // Unlike the other retrieve methods, a stale connection here is not retried. It is
          // wrapped in a DAOException like any other SQLException.
          conn = getConnection();
          // A scroll-insensitive cursor is required by the last() and beforeFirst() calls below
          // and by iterate.
          ps = conn.prepareStatement(sqlQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
          rs = ps.executeQuery();
          // Counts all rows before paging, so totalSize reflects the whole query, not just one
          // page.
          rs.last();
          int totalSize = rs.getRow();
          // Resets the cursor so that page zero in iterate starts from the first row.
          rs.beforeFirst();
          // pageNumber is replaced by the page actually used. That may be the last page when the
          // request is past the end, or -1 when there are no rows.
          pageNumber = iterate(rs, pageNumber, pageSize);
          // Fill the ArrayList with the records
          List list = new ArrayList();
          // rs.next() is evaluated before the count check, so once the page is full the cursor
          // advances one extra row. That row is discarded.
          for (int recCount = 0;((rs.next()) && (recCount<pageSize)); recCount++ ) {
             list.add(convert(rs));
          }
          
          // Holds the total row count of the whole query alongside the single page of converted
          // rows.
          KAHResults results = new KAHResults(totalSize, pageNumber, pageSize, list);          
          return results;
	 	} catch (ConfigurationException ce) {
          log.log(java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Could not configure data source : ", ce);
          throw new DAOException("Could not configure connection. ", ce);
	 	} catch (SQLException se) {
		    DB2SQLExceptionHandler.handleDB2SQLException((this.getClass().getName()), 
		    "getPagedResultsList(sqlQuery, pageNumber="+pageNumber+", pageSize="+pageSize+")", se);  
            throw new DAOException("Exception in getPagedResultsList(SQL).", se);
	 	} catch (Exception e) {
          log.log (java.util.logging.Level.SEVERE, 
        		  this.getClass().getName() + "-Exception in getPagedResultsList(SQL) : " + sqlQuery, e);
          throw new DAOException("Exception in getPagedResultsList(SQL).", e);
	 	} finally {
	 	   // close all
	 	   try {
	 	      this.closeResultSet(rs);
	 	   }
	 	   catch (DAOException e) {}
           try {
              this.closeStatement(ps);
           }
           catch (DAOException e) {}
           try {
              this.closeConnection(conn);
           }
           catch (DAOException e){}
	 		
	 	}
    }	



}
