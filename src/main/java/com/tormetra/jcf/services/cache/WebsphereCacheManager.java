/*
 * Adapts a DistributedMap, found by JNDI lookup, to the ICacheManager operations. The first
 * constructor call reads the time to live and the sharing setting from the application context and
 * looks up the map. The map is stored in a static field, so every instance shares one map, and
 * later constructors skip the lookup while that field is set. Lookup failures are only logged, so
 * construction does not throw for them; each operation then logs an error and returns null, false
 * or 0 instead of touching the map.
 */
package com.tormetra.jcf.services.cache;

import com.ibm.websphere.cache.DistributedMap;
import com.tormetra.jcf.utilities.Conversions;
import com.tormetra.jcf.utilities.context.ApplicationContext;
import com.tormetra.jcf.utilities.context.InitialContextFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class WebsphereCacheManager extends AbstractCacheManager
		implements ICacheManager {
	private static final Logger logger = Logger
			.getLogger(WebsphereCacheManager.class.getName());
	/**
	 * Used when cache.minutesToLive converts to 0.
	 */
	private static final int DEFAULT_MINUTES_TO_LIVE = 60;

	public static final String DEFAULT_CACHE_INSTANCE_NAME = "services/cache/instance_one";
	/**
	 * Sharing policy passed to every put; starts at 1 and is replaced in the constructor only by
	 * an accepted cache.sharing value.
	 */
	private static int CACHE_SHARING = 1;
	/**
	 * Read once when the class loads; a null value is replaced by DEFAULT_CACHE_INSTANCE_NAME in
	 * the constructor.
	 */
	private static String cacheInstanceName = ApplicationContext.instance().get(
			"cache.cacheinstance");
	private static String sharing = ApplicationContext.instance()
			.get("cache.sharing");
	/**
	 * -1 marks the value as not yet loaded, so setMinutesToLive reads the configuration only once
	 * per class.
	 */
	private static int minutesToLive = -1;
	/**
	 * Shared by all instances; null means the lookup failed or destroyCache ran, and every
	 * operation then only logs.
	 */
	private static DistributedMap distributedMap = null;

	public WebsphereCacheManager() {
		this.setMinutesToLive();
		try {

			if (cacheInstanceName == null) {
				cacheInstanceName = DEFAULT_CACHE_INSTANCE_NAME;
			}

			try {
				// A null or empty setting leaves the current policy; "abc" reaches the
				// NumberFormatException handler and "3" fails the range check, and both end at 1.
				if (sharing != null && !sharing.equals("")) {
					CACHE_SHARING = Integer.parseInt(sharing);
					// only sharing options 1, 2 and 4 are accepted
					if ((CACHE_SHARING != 1)
							&& (CACHE_SHARING != 2)
							&& (CACHE_SHARING != 4)) {
						logger.log(
										Level.SEVERE,
										"Invalid option for cache entry 'sharing'. Using the default option 1");
						CACHE_SHARING = 1;
					}
				}
			} catch (NumberFormatException nfe) {
				logger.log(
						Level.SEVERE,
						"Invalid option for cache entry 'sharing'. Using the default option 1", nfe);
				CACHE_SHARING = 1;
			}

			// Once a lookup succeeds the map is reused; after destroyCache sets it to null, the
			// next constructor looks it up again.
			if (distributedMap == null) {
				lookupObjectCache();
			}

		} catch (NameNotFoundException nne) {
			// NameNotFoundException is a subclass of NamingException, so this handler has to stay
			// first to be reached.
			logger.log(
					Level.SEVERE,
					"NameNotFoundException received while peforming JNDI lookup for cache instance "
							+ cacheInstanceName, nne);
		} catch (NamingException ne) {
			logger.log(
							Level.SEVERE,
							"NamingException received while peforming JNDI lookup for cache instance "
									+ cacheInstanceName, ne);
		} catch (Exception e) {
			logger.log(
					Level.SEVERE,
					"Exception received while peforming JNDI lookup for cache instance " 
							+ cacheInstanceName, e);
		}
	}

	private void setMinutesToLive() {
		if (minutesToLive == -1) {
			String temp = ApplicationContext.instance().get(
					"cache.minutesToLive");
			minutesToLive = Conversions.convertToInt(temp);
			// A converted value of 0 falls back to DEFAULT_MINUTES_TO_LIVE.
			if (minutesToLive == 0) {
				minutesToLive = DEFAULT_MINUTES_TO_LIVE;
			}
		}
	}

	private static void lookupObjectCache() throws NamingException, NameNotFoundException {
			distributedMap = (DistributedMap) InitialContextFactory.getInitialContext()
					.lookup(cacheInstanceName);
	}

	public Object get(String key) {
		Object returnValue = null;

		if (distributedMap != null) {
			returnValue = distributedMap.get(key);
		} else {
			logger.log(Level.SEVERE, "Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
		return returnValue;
	}

	public void put(String key, Object value) {
		// With the default 60 minutes an entry lives 60 * 60 = 3600 seconds; priority is fixed at
		// 1, the policy comes from CACHE_SHARING and no dependency ids are given.
		if (distributedMap != null) {
			// the map's time to live is in seconds
			distributedMap.put(key, value,
					1,
					minutesToLive * 60, CACHE_SHARING, null);
		} else {
			logger.log(
					Level.SEVERE,
					"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
	}

	public void remove(String key) {
		if (distributedMap != null) {
			distributedMap.invalidate(key);
			distributedMap.remove(key);
		} else {
			logger.log(
					Level.SEVERE,
					"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
	}

	/**
	 * Elements are cast to String, so a non-String element throws ClassCastException and the keys
	 * after it are left in the map.
	 */
	public void remove(List keys) {
		if (distributedMap != null) {
			Iterator i = keys.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				distributedMap.invalidate(key);
				distributedMap.remove(key);
			}
		} else {
			logger.log(
					Level.SEVERE,
					"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
	}

	/**
	 * Returns the map's own key set, or null when no map is available.
	 */
	public Set getKeys() {
		Set returnValue = null;

		if (distributedMap != null) {
			returnValue = distributedMap.keySet();
		} else {
			logger.log(Level.SEVERE, "Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
		return returnValue;
	}

	/**
	 * Returns null when no map is available; otherwise a new HashMap holding only the keys whose
	 * cached value is non-null, so missing keys are simply absent.
	 */
	public Map getObjects(List keys) {
		Map m = null;
		if (distributedMap != null) {
			m = new HashMap();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String element = (String) iter.next();
				Object o = distributedMap.get(element);
				if (o != null) {
					m.put(element, o);
				}
			}
		} else {
			logger.log(
					Level.SEVERE,
					"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
		return m;
	}

	/**
	 * Clears the map shared by every instance and drops the static reference, so all instances
	 * only log until a new instance performs the lookup again.
	 */
	public void destroyCache() {
		if (distributedMap != null) {
			distributedMap.clear();
			distributedMap = null;
		} else {
			logger.log(Level.SEVERE, "Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
	}

	/**
	 * Does nothing; the shared map is left as it is.
	 */
	public void shutdown() {
		return;
	}

	public boolean containsKey(String key) {
		boolean returnValue = false;
		if (distributedMap != null) {
			returnValue = distributedMap.containsKey(key);
		} else {
			logger.log(
					Level.SEVERE,
					"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
		return returnValue;
	}

	public int size() {
		int returnValue = 0;
		if (distributedMap != null) {
			returnValue = distributedMap.size();
		} else {
			logger.log(
					Level.SEVERE,
					"Could not get the reference to Cache Instance. Check the logs for any Naming errors. Caching is disabled.");
		}
		return returnValue;
	}

	/**
	 * Always reports -1 instead of a size limit.
	 */
	public int capacity() {
		return -1;
	}
}
