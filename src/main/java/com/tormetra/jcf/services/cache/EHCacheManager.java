package com.tormetra.jcf.services.cache;

import com.tormetra.jcf.utilities.Conversions;
import com.tormetra.jcf.utilities.context.ApplicationContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

public class EHCacheManager extends AbstractCacheManager implements ICacheManager {

	private static final Logger logger = Logger.getLogger(EHCacheManager.class.getName());

	private static final int DEFAULT_MINUTES_TO_LIVE = 60;
	private static final String DEFAULT_EHCACHE_URL_LOCATION = "/com/tormetra/jcf/services/cache/ehcache.xml";
	/**
	 * Read again for each instance. It is resolved with Class.getResource, so it must be a
	 * classpath resource path.
	 */
	private String url = ApplicationContext.instance().get("cache.cacheUrl"); 

	private static final String DEFAULT_CACHE_INSTANCE_NAME = "kemperJCFDefaultCache";
	private static final int MAX_ELEMENTS_IN_MEMORY = 10000;
	/**
	 * Read once when the class loads. The no-argument constructor replaces a null value with the
	 * default for good.
	 */
	private static String cacheInstanceName = ApplicationContext.instance().get("cache.cacheinstance");
	private static int minutesToLive = -1;
	private static int maxNumberOfElements = -1;

	private net.sf.ehcache.CacheManager manager = null;
	private Cache cache = null;

	/**
	 * Instantiate and create the cache proper to ehcache.xml on the classpath.
	 */
	public EHCacheManager() {
		super();
		if (cacheInstanceName == null) {
			cacheInstanceName = DEFAULT_CACHE_INSTANCE_NAME;
		}

		configureEhCache(cacheInstanceName);
	}

	public EHCacheManager(String cacheName) {
		super();

		configureEhCache(cacheName);
	}

	private long getSecondsToLive() {
		// For example, 60 minutes gives 3600 seconds.
		return EHCacheManager.minutesToLive * 60;
	}

	private void configureEhCache(String cacheName) {
		// The manager field is always null on a new instance. CacheManager.create returns the
		// existing ehcache singleton if one was already created, so every instance shares one
		// manager and a later url has no effect.
		if (manager == null) {
			if (url == null) {
				net.sf.ehcache.CacheManager.create(EHCacheManager.class.getResource(DEFAULT_EHCACHE_URL_LOCATION));
			} else {
				net.sf.ehcache.CacheManager.create(EHCacheManager.class.getResource(url));
			}
			manager = net.sf.ehcache.CacheManager.getInstance();
		}

		cache = manager.getCache(cacheName);

		// A cache defined in the XML configuration keeps its own settings. The configured lifetime
		// and element limit apply only to caches created here.
		if (cache == null) {
			setMinutesToLive();
			setMaxElementInMemory();
			// The arguments are: name, max elements in memory, no disk overflow, not eternal, then
			// time-to-live and time-to-idle in seconds. Both use the same value, e.g. 60 minutes
			// gives 3600 seconds.
			manager.addCache(new Cache(cacheName, EHCacheManager.maxNumberOfElements, false, false, getSecondsToLive(),
					getSecondsToLive()));

			cache = manager.getCache(cacheName);
		}
	}

	private void setMinutesToLive() {
		if (EHCacheManager.minutesToLive == -1) {
			String temp = ApplicationContext.instance().get("cache.minutesToLive");
			EHCacheManager.minutesToLive = Conversions.convertToInt(temp);
			if (EHCacheManager.minutesToLive == 0) {
				EHCacheManager.minutesToLive = DEFAULT_MINUTES_TO_LIVE;
			}
		}
	}

	private void setMaxElementInMemory() {

		if (maxNumberOfElements == -1) {
			String temp = ApplicationContext.instance().get("cache.maxelementsinmemory");
			EHCacheManager.maxNumberOfElements = Conversions.convertToInt(temp);
			// A value of 0 falls back to 10000 elements.
			if (EHCacheManager.maxNumberOfElements == 0) {
				EHCacheManager.maxNumberOfElements = MAX_ELEMENTS_IN_MEMORY;
			}
		}
	}
	
	/**
	 * Pull an object from the cache. If it has expired or not in the cache, return null. <N>Does not do any monitoring/tracking on its own</N>
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		Object returnValue = null;

		if (cache != null) {
			returnValue = cache.get(key);
			if (returnValue != null) {
				// Unwraps the ehcache Element. An entry stored with a null value looks the same as
				// a missing key.
				return ((Element) returnValue).getValue();
			}
		}

		else {
			logger
					.log(
							Level.SEVERE,
							"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}

		return null;
	}

	/**
	 * Insert an object into the cache.
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value) {

		if (cache != null) {
			cache.put(new Element(key, value));
		}

		else {
			logger
					.log(
							Level.SEVERE,
							"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
	}

	/**
	 * Remove an object from the cache via its key.
	 * 
	 * @param key
	 */
	public void remove(String key) {

		if (cache != null) {
			cache.remove(key);
		}

		else {
			logger
					.log(
							Level.SEVERE,
							"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}

	}

	/**
	 * Remove a list of objects from the cache via their keys.
	 * 
	 * @param keys
	 */
	public void remove(List keys) {

		if (cache != null) {
			Iterator i = keys.iterator();

			while (i.hasNext()) {
				String key = (String) i.next();
				cache.remove(key);
			}
		}

		else {
			logger
					.log(
							Level.SEVERE,
							"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}

	}

	/**
	 * @return The keys that are in the cache.
	 */
	public Set getKeys() {

		List returnValue = null;
		if (cache != null) {
			returnValue = cache.getKeys();

		} else {
			logger
					.log(
							Level.SEVERE,
							"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");

		}

		// Returns null, not an empty set, when the cache is unavailable.
		if (returnValue == null) {
			return null;
		}
		return new HashSet(returnValue);
	}

	/**
	 * Iterates over all cache keys sent to the map.
	 * 
	 * @param keys
	 *            the keys we are looking for
	 * @return the map containing any found cache objects
	 */
	public Map getObjects(List keys) {
		// Returns null rather than an empty map when the cache is unavailable, unlike
		// DefaultCacheManager.
		Map m = null;
		if (cache != null) {
			m = new HashMap();

			// iterate over all the items we were sent looking for them in the
			// cache.
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String element = (String) iter.next();
				Element o = cache.get(element);
				if (o != null) {
					// The stored key equals the requested key, so the map is keyed exactly as the
					// caller asked.
					m.put(o.getObjectKey(), o.getObjectValue());
				}
			}
		}

		else {
			logger
					.log(
							Level.SEVERE,
							"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");

		}
		return m;
	}

	/**
	 * Removes all objects from cache
	 */
	public void destroyCache() {

		if (cache != null) {
			cache.removeAll();
		}

		else {
			logger
					.log(
							Level.SEVERE,
							"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
	}

	/**
	 * Removes thread and data objects associated with this cache instance so that the cache region can be safely garbage collected. Must be called
	 * when terminating to avoid a memory leak.
	 */
	public void shutdown() {

		// Shuts down the shared ehcache singleton, which disables the caches of every
		// EHCacheManager instance.
		manager.shutdown();

	}

	/**
	 * Checks to see if the cache contains the key.
	 * 
	 * @return true if the cache contains the key.
	 */
	public boolean containsKey(String key) {
		Object returnValue = null;
		if (cache != null) {
			returnValue = cache.get(key);
		} else {
			logger.log(Level.SEVERE,
					"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
		// Uses get, so an entry that ehcache treats as expired counts as absent.
		return returnValue != null;
	}

	@Override
	public int size() {
		int returnValue = 0;
		if (cache != null) {
			// Counts only the in-memory store, narrowed from long to int.
			returnValue = (int)cache.getMemoryStoreSize();
		} else {
			logger
					.log(
							Level.SEVERE,
							"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
		return returnValue;
	}
	
	@Override
	public int capacity() {
		return -1;
	}

	@Override
	public String toString() {
		return cache.toString();
	}
	
}
