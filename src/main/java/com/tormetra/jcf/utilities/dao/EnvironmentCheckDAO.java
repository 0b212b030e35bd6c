/*
 * Reads environment check data through the framework's DAO base class: the base class drives the
 * query and row mapping, calling getRetrievePKPS to build a statement and convert to turn each
 * result row into an EnvironmentCheckVO. The table name is built from the database qualifier
 * carried on the value object, so that qualifier must be set before a retrieve. Errors from JDBC
 * are wrapped in DAOException.
 */
package com.tormetra.jcf.utilities.dao;

import com.tormetra.jcf.connection.ConfigurationException;
import com.tormetra.jcf.dao.DAOContext;
import com.tormetra.jcf.dao.DAOException;
import com.tormetra.jcf.dao.DAOImpl;
import com.tormetra.jcf.data.ValueObject;
import com.tormetra.jcf.utilities.vo.EnvironmentCheckVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EnvironmentCheckDAO extends DAOImpl {

	public EnvironmentCheckDAO(String connName) {
		super(connName);
	}

	public EnvironmentCheckDAO(String connName, DAOContext daoContext) {
		super(connName,daoContext);
	}

	/**
	 * Maps the current row to an EnvironmentCheckVO.
	 */
	protected ValueObject convert(ResultSet rs) throws DAOException {
		try {
			EnvironmentCheckVO environmentCheckVO = new EnvironmentCheckVO();
			// A null result set is not an error here and yields an EnvironmentCheckVO with neither
			// name set.
			if (rs != null) {
				environmentCheckVO.setEnvironmentName(rs.getString("ENVR_NM"));
				environmentCheckVO.setDatabaseName(rs.getString("DB_NM"));
			}
			return environmentCheckVO;
		} catch (Exception e) {
			// Any failure, including a missing column, is reported with this message only and the
			// original exception is not attached.
			throw new DAOException("Trouble converting RS");
		}
	}

	/**
	 * Builds the query reading the environment check row from the qualified ENVR_CHK table.
	 */
	protected PreparedStatement getRetrievePKPS(Connection conn, ValueObject vo) throws DAOException {
		StringBuffer selectBuffer = new StringBuffer();

		EnvironmentCheckVO bean = (EnvironmentCheckVO) vo;

		// There is no WHERE clause, so key fields on the value object are ignored and every row of
		// ENVR_CHK is returned; with qualifier PROD the text is SELECT DB_NM, ENVR_NM FROM
		// PROD.ENVR_CHK.
		selectBuffer.append("SELECT DB_NM, ENVR_NM FROM ");
		selectBuffer.append(bean.getDataBaseQualifier());
		selectBuffer.append(".ENVR_CHK");

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(selectBuffer.toString(), java.sql.ResultSet.TYPE_FORWARD_ONLY,
					java.sql.ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException se) {
			throw new DAOException("SQL Exception while executing getRetrievePKPS.", se);
		}
		return ps;
	}

	/**
	 * @see com.tormetra.jcf.dao.DAO#getConnection(java.lang.String)
	 */
	public Connection getConnection(String connName) throws DAOException, ConfigurationException {
		// Only delegates to the base class.
		return super.getConnection(connName);
	}

}
