/*
 * Formats JDBC SQL exceptions, batch update exceptions and SQL warnings into one multi-line text
 * and logs it through java.util.logging. handleDB2SQLException walks the getNextException chain:
 * DB2 driver exceptions that carry an SQLCA get its fields written out, and any other link goes
 * through formatGenericSQLMessage, which appends message, SQLSTATE and vendor code.
 * handleBatchException writes per-statement update counts and then formats the linked exceptions
 * with the same generic helper. handleSQLWarning walks the getNextWarning chain and logs at
 * WARNING. Each public method catches any exception thrown while building the text and logs a
 * fallback record, so a caller's error handling is not broken by the logging step.
 */
package com.tormetra.jcf.dao;

import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DB2Sqlca;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DB2SQLExceptionHandler { 
	/**
	 * Shared by all methods; its level also decides whether SQLERRD values and FINEST diagnostics
	 * are written.
	 */
	private static final Logger LOGGER = Logger.getLogger(DB2SQLExceptionHandler.class.getName());
	
	/*
	 * Typically utility classes should not have a public or default
	 * constructor.  Prevent others from instantiating this class.
	 */
	private DB2SQLExceptionHandler() {
	}
	
	/**
	 * Format the SQLException and log it.
	 * 
	 * @param className the class we are in
	 * @param methodName the method we are working in
	 * @param sqle the sql exception
	 * 
	 */
	
	public static void handleDB2SQLException (String className, String methodName, SQLException sqle ) {
		// Keeps the head of the chain, because sqle is moved along getNextException below; the
		// final log record and the catch block attach this original exception.
		SQLException stack = sqle;
		try {
			// A null exception logs nothing at all.
			if (sqle == null) {
				return;
			}
			
			int count;
			StringBuffer message;
			
			// Holds the previous SQLCA message so that a message repeated along the chain is
			// written only once.
			String savedErrorMessage = "";
			String errMessage = "";
			
			// Numbers each link from 1 and rises on every pass, even when a repeated message is
			// skipped. For example, with three links where the second repeats the first, only
			// entries 1 and 3 appear.
			count = 1;
	
			message = new StringBuffer()
				.append("\nSQLException in: ")
				.append(className)
				.append(" ")
				.append(methodName);
			
			while (sqle != null){
				// Only DB2 driver exceptions expose an SQLCA; other exceptions, and DB2 ones
				// without an SQLCA, use the generic format.
				if (sqle instanceof DB2Diagnosable) {
					DB2Diagnosable diagnosable = (DB2Diagnosable) sqle;
	
					DB2Sqlca sqlca = diagnosable.getSqlca();
	
					if (sqlca != null) {
	
						int sqlCode = sqlca.getSqlCode();
	
						String sqlErrmc = sqlca.getSqlErrmc();
	
						String [] sqlErrmcTokens = sqlca.getSqlErrmcTokens();
	
						String sqlErrp = sqlca.getSqlErrp();
	
						int [] sqlErrd = sqlca.getSqlErrd();
	
						sqlca.getSqlWarn();
	
						String sqlState = sqlca.getSqlState();
	
						//The driver often returns the same SQLCA message for several exceptions in the chain.
						//Therefore, the message is compared with the previous one and appended to the buffer only if it differs.
	
						try {
							// If the SQLCA text cannot be read, the exception's own message is
							// used instead, and it still takes part in the repeat check.
							errMessage = sqlca.getMessage();
						} catch (SQLException e) {
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.finest("Could not get the detailed message from SQLCA:" + e.toString());
							}
							errMessage = sqle.getMessage();
						}
	
						if (! savedErrorMessage.equals(errMessage) ){
	
							message.append("\n")
								.append(count)
								.append(" - SQL Error Message : ")
								.append(errMessage)
								.append("\n--------------- SQLCA ---------------")
								.append("\nError Code : ")
								.append(sqlCode)
								.append("\nSQLERRMC: ")
								.append(sqlErrmc);
	
							// The Tokens section appears only for a non-null, non-empty array;
							// tokens go on one line with zero-based indexes.
							if (sqlErrmcTokens != null) {
								if (sqlErrmcTokens.length != 0) {
									message.append("\nTokens:");
									for (int i = 0; i < sqlErrmcTokens.length; i++) {
										message.append("  token ").append(i).append(": ").append(sqlErrmcTokens[i]);
									}
								}
							}
	
							message.append("\nSQLERRP: ").append(sqlErrp);
	
							// The six SQLERRD values are added only when the logger accepts FINE,
							// so records at normal levels stay shorter.
							if (LOGGER.isLoggable(Level.FINE)) {
								if (sqlErrd != null) {
									message
										.append("\nSQLERRD(1): ")
										.append(sqlErrd[0])
										.append(" - SQLERRD(2): ")
										.append(sqlErrd[1])
										.append(" - SQLERRD(3): ")
										.append(sqlErrd[2])
										.append(" - SQLERRD(4): ")
										.append(sqlErrd[3])
										.append(" - SQLERRD(5): ")
										.append(sqlErrd[4])
										.append(" - SQLERRD(6): ")
										.append(sqlErrd[5]);  
								}
							}
							
							message
								.append("\nSQLSTATE: ")
								.append(sqlState)
								.append("\n------------- END SQLCA -------------");
	
						} //end if a new message got generated.
	
						// Only SQLCA entries update this; generic entries in between do not reset
						// it, so an SQLCA message repeated after a non-DB2 link is still skipped.
						savedErrorMessage = errMessage;
	
					} else {
						formatGenericSQLMessage(sqle, count, message);
					}
	
					//The message is not db2 specific, report its content using generic method
				} else {
	
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.finest("NON - diagnosable problem.");
					}
					formatGenericSQLMessage(sqle, count, message);
				} 
	
				sqle = sqle.getNextException();
	
				count++;
			} 
	
			// The whole chain goes out as one SEVERE record, with the head exception attached for
			// its stack trace.
			LOGGER.log(Level.SEVERE, message.toString(), stack);
			
		} catch (Exception e) {
			// On a formatting failure, two records are logged: the failure with its own cause,
			// then the original SQL exception so its details are not lost.
			LOGGER.log(Level.SEVERE, "Trouble formatting message for :" + stack.toString(), e);
			LOGGER.log(Level.SEVERE, "SQL Error encountered:" +  stack.toString(), stack);
		}
	} 
	
	/*
	 * Handle generic SQL Exception
	 */
	private static void formatGenericSQLMessage(SQLException sqle, int count, StringBuffer message){
		// Uses only standard SQLException accessors, so it works for any driver; each call adds
		// one numbered entry to the shared buffer.
		message.append("\nSQL exception - ");
		message.append(count);
		message.append("\n Message: ");
		message.append(sqle.getMessage());
		message.append("\n SQLSTATE: ");
		message.append(sqle.getSQLState());
		message.append("\n Error code: ");
		message.append(sqle.getErrorCode());
	}

	/**
	 * Format the Batch Update Exception
	 * 
	 * @param className
	 * @param methodName
	 * @param buex
	 */
	public static void handleBatchException(String className, String methodName, BatchUpdateException buex) {
		
		try{
			StringBuffer message = new StringBuffer();
			message
				.append("\nBatchUpdateException in: ")
				.append(className)
				.append(" ")
				.append(methodName)
				.append(" - Contents of BatchUpdateException:");
	
			// The counts are listed by zero-based statement index in the order the driver reports
			// them.
			int updateCounts[] = buex.getUpdateCounts();
	
			if (updateCounts.length != 0) {
				message.append("\nUpdate counts: ");
				for ( int i = 0; i < updateCounts.length; i++ ) {
					message.append(" Statement ").append(i).append(":").append(updateCounts[i]);
				}
			}
	
			message.append("\nMessage : ").append(buex.getMessage());
			message.append("\nSQLSTATE : ").append(buex.getSQLState()); 
			message.append("\nError code : ").append(buex.getErrorCode()); 
	
			
			// Linked exceptions after the batch exception are numbered from 1 and get the generic
			// format, without SQLCA details.
			int count = 1;
			SQLException ex = buex.getNextException();
			while (ex != null) {
				formatGenericSQLMessage(ex, count++, message);
				ex = ex.getNextException();
			}
			
			LOGGER.log(Level.SEVERE, message.toString(), buex);
			
		}catch(Exception e){
			// Fallback when building the text fails: the batch exception is still logged with its
			// stack trace.
			LOGGER.severe("Trouble formatting message for :" + buex.toString());
			LOGGER.log(Level.SEVERE, "Batch Update SQL error :" + buex.toString(), buex);
		}
	}

	/*
	 * Handle SQL Warning
	 *
	 * @param className
	 * @param methodName
	 * @param sqlwarn
	 *
	 */
	public static void handleSQLWarning(String className, String methodName, SQLWarning sqlwarn) {
		try{
			
			int count = 1;
			StringBuffer message = null;
	
			// With no warnings, only a FINER note is written and nothing appears at WARNING.
			if (sqlwarn == null){
	
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.finer("\nZERO SQLWarnings in : " + className + "." + methodName);
				}
				//Nothing to report
				return;
			}
	
			message = new StringBuffer("\nSQLWarnings in : ")
				.append(className)
				.append(" ")
				.append(methodName);
			// Each warning in the chain becomes one line, numbered from 1.
			while (sqlwarn != null) {
				message
					.append("\n")
					.append(count++)
					.append(" - Warning Description : ")
					.append(sqlwarn.getMessage())
					.append(" - SQLSTATE : ")
					.append(sqlwarn.getSQLState())
					.append(" - Error Code : ")
					.append(sqlwarn.getErrorCode());
				sqlwarn = sqlwarn.getNextWarning();
			} //end while
	
			LOGGER.warning(message.toString());
			
		}catch(Exception e){
			// If formatting fails, only this note is logged and the warnings themselves are not
			// reported.
			LOGGER.warning("Error while processing handleSQLWarning:" + e.toString());
		}
	}
}
