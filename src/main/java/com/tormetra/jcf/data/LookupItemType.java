package com.tormetra.jcf.data;

import java.io.Serializable;

/**
 *
 * <code>LookupItemType</code> is an internal class that contains the 
 * KEY and DESCRIPTION values for a specific lookup item.
 * 
 */
public class LookupItemType implements Serializable {

	// The KEY usually is the DB value for the given item in that lookup
    // table
	private String lookupKey;
	// User freindly english description of the KEY value
	private String lookupDescription;

	/**
	 * Plain bean with no validation. Key and description are set independently and may be null.
	 */
	public String getLookupDescription() {
		return lookupDescription;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	/**
	 * Sets the lookupDescription.
	 */
	public void setLookupDescription(String description) {
		lookupDescription = description;
	}

	/**
	 * Sets the lookupKey.
	 */
	public void setLookupKey(String key) {
		lookupKey = key;
	}
}
