/*
 * Base class for serializable data objects, holding audit fields for creation and update, a dirty
 * flag and a save-type code. The Date fields are copied on the way in and on the way out, so
 * callers cannot change the stored timestamps. equals, hashCode and toString reflect over every
 * field, so subclasses get field-based versions without writing their own.
 */
package com.tormetra.jcf.data;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class ValueObject implements Serializable {

	public static final int SAVE_TYPE_NO_CHANGES = 0;
	public static final int SAVE_TYPE_UPDATE = 1;
	public static final int SAVE_TYPE_INSERT = 2;
	public static final int SAVE_TYPE_DELETE = 3;

	private String createUserId;
	private Date createTimestamp;
	private String updateUserId;
	private Date updateTimestamp;
	/**
	 * New objects start out dirty.
	 */
	private boolean objectIsDirty = true;
	/**
	 * Meant to hold one of the SAVE_TYPE constants above.
	 */
	private int saveType = SAVE_TYPE_NO_CHANGES;

	public ValueObject() {
	}

	public int getSaveType() {
		return saveType;
	}

	/**
	 * The char is widened to its character code, so passing '1' stores 49, not 1; the int overload
	 * stores the value as given.
	 */
	public void setSaveType(char newSaveType) {
		saveType = newSaveType;
	}

	public Date getCreateTimestamp() {
		if (createTimestamp != null) {
			// Returns a copy so the caller cannot change the stored timestamp.
			return new Date(createTimestamp.getTime());
		}
		return null;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public boolean isDirty() {
		return objectIsDirty;
	}

	public Date getUpdateTimestamp() {
		if (updateTimestamp != null) {
			return new Date(updateTimestamp.getTime());
		}
		return null;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setCreateTimestamp(Date newDate) {
		if (newDate == null) {
			this.createTimestamp = null;
		} else {
			// Stores a copy, so later changes to the caller's Date have no effect here.
			this.createTimestamp = new Date(newDate.getTime());
		}
	}

	public void setCreateUserId(String newCreateUserId) {
		this.createUserId = newCreateUserId;
	}

	public void setDirty(boolean flag) {
		objectIsDirty = flag;
	}

	/**
	 * This method will set the object state to dirty.
	 * 
	 */
	public void makeDirty() {
		objectIsDirty = true;
	}

	public void setSaveType(int saveType) {
		this.saveType = saveType;
	}

	public void setUpdateTimestamp(Date newDate) {
		if (newDate == null) {
			this.updateTimestamp = null;
		} else {
			this.updateTimestamp = new Date(newDate.getTime());
		}
	}

	public void setUpdateUserId(String newUpdateUserId) {
		this.updateUserId = newUpdateUserId;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return ReflectionToStringBuilder.reflectionToString(this);
    }
    
    /*
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object obj) {
        // Compares all non-transient fields, including the audit fields and the dirty flag, so two
        // objects with the same data but different dirty states are not equal.
        return EqualsBuilder.reflectionEquals(this, obj);
    }
     
    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Built from the same fields as equals, which keeps the two consistent.
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
