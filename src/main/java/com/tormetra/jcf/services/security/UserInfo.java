package com.tormetra.jcf.services.security;

import com.tormetra.jcf.data.ValueObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * Value holder for a user's identity, codes and credentials. String fields start as "" and list
 * fields as empty lists, so getters return non-null until a setter stores null. tokene alone
 * starts as null.
 */
public class UserInfo extends ValueObject
{
	private String userFirstName = "";
	private String userMiddleInitial = "";
	private String userLastName = "";
	private String userID = "";
	private String customerID = "";
	private String nickname = "";
	private String password = "";
	private List producerCodeList = new ArrayList();
	private List roleList = new ArrayList();
	private List GATCodes = new ArrayList();
	private List groupList = new ArrayList();
	private String branchCode = "";
	private String email = "";
	private String userType = "";
	private String PLISUserID = "";
	private String PLISPassword = "";
	private String relationshipID = "";
	private String useLogFlag = "";
	private String focusUserID = "";
	private String focusPassword = "";
	private String tokene;
	private String primaryGAT = "";
	private String secondaryGAT = "";
	private String migrationFlag = "";
	private String disclaimerFlag = "";

	/***************************************************************************
	 * Checks if the entered password is correct
	 * 
	 * @param compPassword
	 *            the password to compare the user password against
	 */
	public boolean comparePassword(String compPassword)
	{
		// A null stored password never matches, even against a null argument. Otherwise matching
		// is exact and case-sensitive, and a null argument gives false.
		if (password != null)
		{
			return (password.equals(compPassword));
		}
		return false;
	}

	public void setPassword(String value)
	{
		password = value;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String value)
	{
		email = value;
	}

	/**
	 * The ACF2 accessors read and write the same fields as the PLIS accessors, so setting either
	 * pair changes both.
	 */
	public String getACF2Password()
	{
		return PLISPassword;
	}

	public java.lang.String getACF2UserID()
	{
		return PLISUserID;
	}

	public java.lang.String getRelationshipID()
	{
		return relationshipID;
	}

	public java.lang.String getUserType()
	{
		return userType;
	}

	public void setACF2Password(String value)
	{
		PLISPassword = value;
	}

	public void setACF2UserID(String value)
	{
		PLISUserID = value;
	}

	public void setRelationshipID(String value)
	{
		relationshipID = value;
	}

	public void setUserType(String value)
	{
		userType = value;
	}

	/**
	 * Returns the tokene.
	 * 
	 * @return String
	 */
	public String getTokene()
	{
		return tokene;
	}

	/**
	 * Sets the tokene.
	 * 
	 * @param value
	 *            The tokene to set
	 */
	public void setTokene(String value)
	{
		tokene = value;
	}

	/**
	 * Returns the gATCodes.
	 * 
	 * @return List
	 */
	public List getGATCodes()
	{
		// List getters return the stored instance, not a copy, so callers that add or remove items
		// change this object.
		return GATCodes;
	}

	/**
	 * Returns the producerCodeList.
	 * 
	 * @return List
	 */
	public List getProducerCodeList()
	{
		return producerCodeList;
	}

	/**
	 * Returns the roleList.
	 * 
	 * @return List
	 */
	public List getRoleList()
	{
		return roleList;
	}

	 
	public String getUserID() {
		return userID;
	}

	/**
	 * Same field as getCustomerID, so setUserBID and setCustomerID overwrite each other.
	 */
	public String getUserBID()
	{
		return customerID;
	}

	/**
	 * Sets the gATCodes.
	 * 
	 * @param value
	 *            The gATCodes to set
	 */
	public void setGATCodes(List value)
	{
		// Stores the caller's list itself, so the caller's later changes show through here.
		// Passing null makes getGATCodes return null.
		this.GATCodes = value;
	}

	/**
	 * Sets the producerCodeList.
	 * 
	 * @param value
	 *            The producerCodeList to set
	 */
	public void setProducerCodeList(List value)
	{
		this.producerCodeList = value;
	}

	/**
	 * Sets the roleList.
	 * 
	 * @param value
	 *            The roleList to set
	 */
	public void setRoleList(List value)
	{
		this.roleList = value;
	}

	 
	public void setUserID(String value) {
		this.userID = value;
	}

	public void setUserBID(String value)
	{
		this.customerID = value;
	}

	/**
	 * Returns the groupList.
	 * 
	 * @return List
	 */
	public List getGroupList()
	{
		return groupList;
	}

	/**
	 * Sets the groupList.
	 * 
	 * @param value
	 *            The groupList to set
	 */
	public void setGroupList(List value)
	{
		this.groupList = value;
	}

	/**
	 * Returns the useLogFlag.
	 * 
	 * @return String
	 */
	public String getUseLogFlag()
	{
		return useLogFlag;
	}

	/**
	 * Sets the useLogFlag.
	 * 
	 * @param value
	 *            The useLogFlag to set
	 */
	public void setUseLogFlag(String value)
	{
		this.useLogFlag = value;
	}

	/**
	 * Returns the focusPassword.
	 * 
	 * @return String
	 */
	public String getFocusPassword()
	{
		return focusPassword;
	}

	/**
	 * Returns the focusUserID.
	 * 
	 * @return String
	 */
	public String getFocusUserID()
	{
		return focusUserID;
	}

	/**
	 * Sets the focusPassword.
	 * 
	 * @param value
	 *            The focusPassword to set
	 */
	public void setFocusPassword(String value)
	{
		this.focusPassword = value;
	}

	/**
	 * Sets the focusUserID.
	 * 
	 * @param value
	 *            The focusUserID to set
	 */
	public void setFocusUserID(String value)
	{
		this.focusUserID = value;
	}

	public String getUserFirstName()
	{
		return userFirstName;
	}

	public String getUserLastName()
	{
		return userLastName;
	}

	/**
	 * Sets the userFirstName.
	 * 
	 * @param value
	 *            The userFirstName to set
	 */
	public void setUserFirstName(String value)
	{
		this.userFirstName = value;
	}

	/**
	 * Sets the userLastName.
	 * 
	 * @param value
	 *            The userLastName to set
	 */
	public void setUserLastName(String value)
	{
		this.userLastName = value;
	}

	/**
	 * Returns the branchCode.
	 * 
	 * @return String
	 */
	public String getBranchCode()
	{
		return branchCode;
	}

	/**
	 * Sets the branchCode.
	 * 
	 * @param value
	 *            The branchCode to set
	 */
	public void setBranchCode(String value)
	{
		this.branchCode = value;
	}

	/**
	 * Returns the userMiddleInitial.
	 * 
	 * @return String
	 */
	public String getUserMiddleInitial()
	{
		return userMiddleInitial;
	}

	/**
	 * Sets the userMiddleInitial.
	 * 
	 * @param value
	 *            The userMiddleInitial to set
	 */
	public void setUserMiddleInitial(String value)
	{
		this.userMiddleInitial = value;
	}

	public String getPrimaryGAT()
	{
		return primaryGAT;
	}

	public String getSecondaryGAT()
	{
		return secondaryGAT;
	}

	public void setPrimaryGAT(String string)
	{
		primaryGAT = string;
	}

	public void setSecondaryGAT(String string)
	{
		secondaryGAT = string;
	}

	

	/**
	 * Builds the string form by reflection, leaving out the password fields.
	 */
	public String toString()
	{
		// Fields are dropped only by name. Renaming password, PLISPassword or focusPassword
		// without updating these checks puts that value into every string built here. super.accept
		// still applies the builder's default exclusion of static and transient fields.
		return new ReflectionToStringBuilder(this)
		{
			protected boolean accept(Field f)
			{
				return super.accept(f) && !f.getName().equals("password") && !f.getName().equals("PLISPassword")
						&& !f.getName().equals("focusPassword");
			}
		}.toString();
	}

	/**
	 * @return the customer ID
	 */
	public String getCustomerID()
	{
		return customerID;
	}

	/**
	 * @param customerID
	 *            the customer ID to set
	 */
	public void setCustomerID(String customerID)
	{
		this.customerID = customerID;
	}
	
	    
	public String getNickname() {
		return nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	
	/**
	 * Same field as getACF2Password.
	 */
	public String getPLISPassword() {
		return PLISPassword;
	}
	
	public void setPLISPassword(String password) {
		this.PLISPassword = password;
	}
	
	public String getPLISUserID() {
		return PLISUserID;
	}
	
	public void setPLISUserID(String userID) {
		this.PLISUserID = userID;
	}
	
	public String getMigrationFlag() {
		return migrationFlag;
	}

	public void setMigrationFlag(String migrationFlag) {
		this.migrationFlag = migrationFlag;
	}
	
	public String getDisclaimerFlag() {
		return disclaimerFlag;
	}

	public void setDisclaimerFlag(String disclaimerFlag) {
		this.disclaimerFlag = disclaimerFlag;
	}

	
}
