package com.tormetra.jcf.services.security;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple class used to store security information
 * 
 */
public class SecurityToken implements Serializable
{
	private String userID = null;
	private Date loginTime = null;

	/**
	 * Creates a token with the login time set to now.
	 */
	public SecurityToken() {
		loginTime = new Date();
	}
	/**
	 * Returns the login time
	 */
	public Date getLoginTime() {
      // Dates are copied on the way in and out, so callers cannot change the stored login time.
      if ( loginTime == null )
         return null;
      return new Date(loginTime.getTime());
  }
	/**
	 * Returns the userID
	 */
	public String getUserID() {
		return userID;
	}
	/**
	 * Set the login time
	 */
	public void setLoginTime(Date date) {
      if ( date == null )
         loginTime = null;
      else
         loginTime = new Date(date.getTime());
  }
	/**
	 * Set the userID
	 */
	public void setUserID(String string) {
		userID = string;
	}
	public String toString()
	{
    DateFormat sdf = SimpleDateFormat.getDateTimeInstance();
		// Uses the default locale's date-time style; a null login time prints as null.
		return "User ID = " + userID + " LoginTime = " + (loginTime == null ? null : sdf.format(loginTime));
	}
}
