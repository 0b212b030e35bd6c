/*
 * Implements DAOImpl's hooks for the JCF_ITEM table: each getXxxPS method binds an ItemVO's fields
 * to a fixed statement through prepare, and convert maps a row back to an ItemVO. Public wrappers
 * open protected members (read-write mode, retrieveList by SQL or by statement, paging,
 * getConnection, closeConnection) to the tests. The static execute and resetTable methods set up
 * tables on a JDBC connection of their own, apart from any DAO.
 */
package com.tormetra.jcf.dao;

import com.tormetra.jcf.data.KAHResults;
import com.tormetra.jcf.data.ValueObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * A DAO over the test table JCF_ITEM (ID, NAME), written as an application writes one.
 */
public class ItemDAO extends DAOImpl {

	/** The row of JCF_ITEM. */
	public static class ItemVO extends ValueObject {
		/**
		 * The fields are public so tests can build rows and read them back directly; id is the key
		 * used by every keyed statement.
		 */
		public int id;
		public String name;

		public ItemVO(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public ItemDAO(String connName) {
		super(connName);
	}

	public ItemDAO(String connName, DAOContext daoContext) {
		super(connName, daoContext);
	}

	public ItemDAO(String connName, String enviromentName, DAOContext daoContext) {
		super(connName, enviromentName, daoContext);
	}

	public void readWrite() {
		setAsReadWrite();
	}

	/** Runs SQL statements on a connection of its own, for setting up the test table. */
	public static void execute(String... sql) throws SQLException {
		// try-with-resources closes the statement and then the connection, even when a statement
		// fails; statements run in the order given.
		try (Connection conn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/jcf", "jcf", "jcf");
				Statement st = conn.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	/**
	 * The table name is joined into the SQL text, so it must be a plain identifier. CREATE TABLE
	 * IF NOT EXISTS lets the call work on the first run and on later ones, and the DELETE then
	 * empties the table.
	 */
	public static void resetTable(String table) throws SQLException {
		execute("CREATE TABLE IF NOT EXISTS " + table + " (ID INT PRIMARY KEY, NAME VARCHAR(40))",
				"DELETE FROM " + table);
	}

	/**
	 * Reads columns by name, so any SQL passed to listBySQL or page must return columns called ID
	 * and NAME.
	 */
	protected ValueObject convert(ResultSet rs) throws DAOException {
		try {
			return new ItemVO(rs.getInt("ID"), rs.getString("NAME"));
		} catch (SQLException se) {
			throw new DAOException(se);
		}
	}

	protected PreparedStatement getInsertPS(Connection conn, ValueObject data) throws DAOException {
		return prepare(conn, "INSERT INTO JCF_ITEM (ID, NAME) VALUES (?, ?)", ((ItemVO) data).id, ((ItemVO) data).name);
	}

	protected PreparedStatement getUpdatePS(Connection conn, ValueObject data) throws DAOException {
		// Binding follows the placeholders: the name for SET first, then the id for WHERE.
		return prepare(conn, "UPDATE JCF_ITEM SET NAME = ? WHERE ID = ?", ((ItemVO) data).name, ((ItemVO) data).id);
	}

	protected PreparedStatement getDeletePS(Connection conn, ValueObject data) throws DAOException {
		return prepare(conn, "DELETE FROM JCF_ITEM WHERE ID = ?", ((ItemVO) data).id);
	}

	protected PreparedStatement getRetrievePKPS(Connection conn, ValueObject data) throws DAOException {
		return prepare(conn, "SELECT ID, NAME FROM JCF_ITEM WHERE ID = ?", ((ItemVO) data).id);
	}

	protected PreparedStatement getRetrievePS(Connection conn, ValueObject data) throws DAOException {
		// The name field serves as the LIKE pattern, for example "al%".
		return prepare(conn, "SELECT ID, NAME FROM JCF_ITEM WHERE NAME LIKE ? ORDER BY ID", ((ItemVO) data).name);
	}

	/**
	 * JDBC parameter indexes start at 1, hence i + 1; a SQLException is wrapped in a DAOException
	 * to fit the hook signatures.
	 */
	private PreparedStatement prepare(Connection conn, String sql, Object... params) throws DAOException {
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps;
		} catch (SQLException se) {
			throw new DAOException(se);
		}
	}

	public List listBySQL(String sql) throws DAOException {
		return retrieveList(sql);
	}

	public List listByStatement(PreparedStatement ps) throws DAOException {
		return retrieveList(ps);
	}

	public KAHResults page(String sql, int pageNumber, int pageSize) throws DAOException {
		return getPagedResultsList(sql, pageNumber, pageSize);
	}

	public Connection connection() throws DAOException, com.tormetra.jcf.connection.ConfigurationException {
		return getConnection();
	}

	public void close(Connection conn) throws DAOException {
		closeConnection(conn);
	}
}
