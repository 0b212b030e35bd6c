/*
 * Declares the operations a data access object offers: four init overloads that choose the
 * connection name, environment and an optional shared DAOContext, then create, list, primary-key
 * lookup, update and delete over ValueObject data.
 */
package com.tormetra.jcf.dao;

import com.tormetra.jcf.data.ValueObject;

import java.util.List;

public interface DAO {
	
	public void init( String connectionName );
	public void init( String connectionName, String enviromentName );
	public void init( String connectionName, String enviromentName, DAOContext dAOContext );
	public void init( String connectionName, DAOContext dAOContext );
	
	public void create( ValueObject data ) throws DAODuplicateKeyException, DAOException;
	public List retrieveList( ValueObject data ) throws DAOException;
	public ValueObject retrieveByPK( ValueObject keyData ) throws DAOException;
	public void update( ValueObject data ) throws DAOConcurrencyException, DAOException;
	public void delete( ValueObject data ) throws DAOConcurrencyException, DAOException;
}
