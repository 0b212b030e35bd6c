/*
 * Contract for cache entries: expiry check, identifier and stored value, all serializable.
 */
package com.tormetra.jcf.services.cache;

import java.io.Serializable;

public interface Cacheable extends Serializable {

	public boolean isExpired();
	
	public Object getIdentifier();
	
	public Object getObject();
}
