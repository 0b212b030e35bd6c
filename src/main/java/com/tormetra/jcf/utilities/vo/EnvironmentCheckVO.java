/*
 * Holds three strings naming a database, an environment and a database qualifier, each null until
 * its setter runs and returned unchanged by its getter.
 */
package com.tormetra.jcf.utilities.vo;

import com.tormetra.jcf.data.ValueObject;

public class EnvironmentCheckVO extends ValueObject {
	
	/**
	 * Version stamp that Java serialization compares when reading stored instances back.
	 */
	private static final long serialVersionUID = 1L;
	private String databaseName = null;
	private String environmentName = null;
	private String dataBaseQualifier = null;
	
	public String getDatabaseName() {
		return this.databaseName;
	}
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
	public String getEnvironmentName() {
		return this.environmentName;
	}
	public void setEnvironmentName(String environmentName) {
		this.environmentName = environmentName;
	}
	public String getDataBaseQualifier() {
		return this.dataBaseQualifier;
	}
	/**
	 * Accepts null or any string without validation.
	 */
	public void setDataBaseQualifier(String dataBaseQualifier) {
		this.dataBaseQualifier = dataBaseQualifier;
	}
	
	

}
