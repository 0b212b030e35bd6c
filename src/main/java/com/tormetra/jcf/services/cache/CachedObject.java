package com.tormetra.jcf.services.cache;

/**
 * An object held in the cache together with its identifier, expiring once its
 * minutes to live have passed since it was made.
 */
public class CachedObject implements Cacheable {

	private Object object;
	private Object identifier;
	private long expirationTime;

	/**
	 * @param object the cached value
	 * @param identifier the key of the value
	 * @param minutesToLive minutes after which the entry expires
	 */
	public CachedObject(Object object, Object identifier, int minutesToLive) {
		this.object = object;
		this.identifier = identifier;
		this.expirationTime = System.currentTimeMillis() + minutesToLive * 60000L;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expirationTime;
	}

	public Object getIdentifier() {
		return identifier;
	}

	public Object getObject() {
		return object;
	}
}
