/*
 * Declares the operations a cache backend provides: keyed get and put, single and bulk removal,
 * key listing, bulk lookup, teardown, membership tests and size reporting.
 */
package com.tormetra.jcf.services.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ICacheManager {
	public static final String DEFAULT_CACHE_NAME = "DEFAULT_CACHE";

	public Object get(String cacheKey);
	public void put(String cacheKey, Object cacheValue);

	public void remove(String cacheKey);
	public void remove(List cacheKeyList);
	public Set getKeys();
	public Map getObjects(List cacheKeyList);

	public void destroyCache();
	public void shutdown();

	public boolean containsKey(String cacheKey);
	public int size();
	public int capacity();
}
