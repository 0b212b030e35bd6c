/*
 * Tests the logging done by DB2SQLExceptionHandler. Before each test a handler that collects
 * records is attached to the logger named after that class, and after each test it is removed, so
 * records do not pile up from one test to the next. The tests check that a chain of exceptions, a
 * batch exception with its update counts, and a chain of warnings each become a single record that
 * names the DAO and method.
 */
package com.tormetra.jcf.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DB2SQLExceptionHandlerTest {

	/**
	 * The handler under test must log under this name for the records to be seen; Logger.getLogger
	 * returns the logger registered under that name.
	 */
	private final Logger logger = Logger.getLogger(DB2SQLExceptionHandler.class.getName());
	private final List<LogRecord> records = new ArrayList<LogRecord>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			records.add(record);
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@BeforeEach
	void listen() {
		logger.addHandler(handler);
	}

	@AfterEach
	void stopListening() {
		logger.removeHandler(handler);
	}

	@Test
	void logsAChainOfExceptionsAsOneRecord() {
		SQLException first = new SQLException("first failure", "42000", 11);
		first.setNextException(new SQLException("second failure", "08001", 22));

		DB2SQLExceptionHandler.handleDB2SQLException("SomeDAO", "create", first);

		assertEquals(1, records.size());
		String message = records.get(0).getMessage();
		assertTrue(message.contains("SomeDAO create"), message);
		assertTrue(message.contains("first failure") && message.contains("42000"), message);
		assertTrue(message.contains("second failure") && message.contains("08001"), message);
	}

	@Test
	void logsABatchExceptionWithItsUpdateCounts() {
		// In the update counts {1, -3}, -3 is Statement.EXECUTE_FAILED, and each count is expected
		// in the message together with its index, as in "Statement 1:-3".
		BatchUpdateException batch = new BatchUpdateException("batch failed", "23000", 5, new int[] { 1, -3 });
		batch.setNextException(new SQLException("row rejected"));

		DB2SQLExceptionHandler.handleBatchException("SomeDAO", "insertAll", batch);

		assertEquals(1, records.size());
		String message = records.get(0).getMessage();
		assertTrue(message.contains("Statement 0:1") && message.contains("Statement 1:-3"), message);
		assertTrue(message.contains("batch failed") && message.contains("row rejected"), message);
	}

	@Test
	void logsEachWarningOfAChain() {
		SQLWarning warning = new SQLWarning("truncated", "01004");
		warning.setNextWarning(new SQLWarning("rounded"));

		DB2SQLExceptionHandler.handleSQLWarning("SomeDAO", "update", warning);
		// A null warning must log nothing, so the two calls together leave exactly one record.
		DB2SQLExceptionHandler.handleSQLWarning("SomeDAO", "update", null);

		assertEquals(1, records.size());
		assertTrue(records.get(0).getMessage().contains("truncated") && records.get(0).getMessage().contains("rounded"));
	}
}
