package com.tormetra.jcf.services.cache;

import com.tormetra.jcf.utilities.Conversions;
import com.tormetra.jcf.utilities.context.ApplicationContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultCacheManager extends AbstractCacheManager implements ICacheManager {

	private static final int DEFAULT_MINUTES_TO_LIVE = 60;
	/**
	 * Shared by all instances. -1 means not yet read; the first constructor loads it from
	 * configuration, and later configuration changes are ignored.
	 */
	private static int minutesToLive = -1;
	/** the cache region of this manager; null for the default region */
	private String cacheName = null;
	
	public DefaultCacheManager() {
		super();
		setMinutesToLive();
		
	}
	private void setMinutesToLive() {
		if(minutesToLive==-1) {
			String temp = ApplicationContext.instance().get("cache.minutesToLive");
			minutesToLive = Conversions.convertToInt(temp);
			// A value of 0 falls back to the 60-minute default.
			if (minutesToLive == 0) {
				minutesToLive = DEFAULT_MINUTES_TO_LIVE;
			}
		}
	}

	/**
	 * Instantiates a cache manager within a cache region
	 * 
	 * @param cacheName
	 */
	public DefaultCacheManager(String cacheName) {
		super (cacheName);
		this.cacheName = cacheName;
		setMinutesToLive();
	}

	/**
	 * Pull an object from the cache. If it has expired or not in the cache, return null. <N>Does not do any monitoring/tracking on its own</N>
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		Object retObj = null;
		// A null result means the key is absent. Expiry is decided inside CacheManager.getCache.
		Cacheable c = CacheManager.getCache(cacheName, key);
		if (c != null) {
			retObj = c.getObject();
		}
		return retObj;

	}

	/**
	 * Insert an object into the cache.
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value) {
		// Every entry gets the shared lifetime, e.g. 60 minutes when none is configured.
		CachedObject co = new CachedObject(value, key, minutesToLive);
		CacheManager.putCache(cacheName, co);
	}

	/**
	 * Remove an object from the cache via its key.
	 * 
	 * @param key
	 */
	public void remove(String key) {
		CacheManager.removeEntry(cacheName, key);
	}

	/**
	 * Remove a list of objects from the cache via their keys.
	 * 
	 * @param keys
	 */
	public void remove(List keys) {
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			// Keys must be Strings, or the cast throws a ClassCastException partway through the
			// removal.
			String element = (String) iter.next();
			CacheManager.removeEntry(cacheName, element);
		}

	}

	/**
	 * @return The keys that are in the cache.
	 */
	public Set getKeys() {
		return CacheManager.getKeys(cacheName);
	}

	/**
	 * Iterates over all cache keys sent to the map. On each iteration if the item is in cache and NOT expired then it is added to the map.
	 * 
	 * @param keys
	 *            the keys we are looking for
	 * @return the map containing any found cache objects
	 */
	public Map getObjects(List keys) {
		Map m = new HashMap();
		// iterate over all the items we were sent looking for them in the cache.
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String element = (String) iter.next();
			Cacheable o = CacheManager.getCache(cacheName, element);
			if (o != null) {
				m.put(element, o.getObject());
			}
		}
		return m;
	}

	/**
	 * Removes all objects from cache
	 */
	public void destroyCache() {
		// Clears only this manager's region, through CacheManager.reloadAll.
		CacheManager.reloadAll(cacheName);
	}

	/**
	 * Removes thread and data objects associated with this cache instance so that the cache region can be safely
	 * garbage collected. Must be called when terminating to avoid a memory leak.
	 */
	public void shutdown() {
		// stopThread takes no region, so this stops monitoring for every DefaultCacheManager, not
		// only this one.
		CacheManager.stopThread();

	}
	/**
	 * Checks to see if the cache contains the key.
	 * 
	 * @return true if the cache contains the key.
	 */
	public boolean containsKey(String key) {
		return CacheManager.containsKey(cacheName, key);			
	}

	@Override
	public int size() {
		return CacheManager.size(cacheName);
	}
	
	@Override
	public int capacity() {
		// -1 means no capacity limit is reported.
		return -1;
	}
}
