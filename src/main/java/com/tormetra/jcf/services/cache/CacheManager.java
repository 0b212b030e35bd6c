package com.tormetra.jcf.services.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The process-wide store behind DefaultCacheManager, one region for each cache name (null names
 * the default region). A monitor thread, started with the first entry, removes expired entries
 * from time to time until stopThread is called.
 */
public class CacheManager {
	private static final Logger logger = Logger.getLogger(CacheManager.class.getName());
	private static final long MONITOR_INTERVAL_MILLIS = 60000L;

	private static final HashMap<String, HashMap<Object, Cacheable>> regions = new HashMap<String, HashMap<Object, Cacheable>>();
	private static Thread monitorThread = null;

	private CacheManager() {
	}

	/**
	 * @return the entries of the named region, made empty when it is new
	 */
	private static HashMap<Object, Cacheable> region(String cacheName) {
		return regions.computeIfAbsent(cacheName, name -> new HashMap<Object, Cacheable>());
	}

	/**
	 * Puts an entry in the cache region under its identifier, starting the monitor thread if it is not running.
	 */
	public static synchronized void putCache(String cacheName, Cacheable object) {
		region(cacheName).put(object.getIdentifier(), object);
		if (monitorThread == null) {
			monitorThread = new Thread(CacheManager::monitor, "CacheManager monitor");
			monitorThread.setDaemon(true);
			monitorThread.start();
		}
	}

	/**
	 * @return the entry, or null when it is absent or expired; an expired entry is removed.
	 */
	public static synchronized Cacheable getCache(String cacheName, Object identifier) {
		HashMap<Object, Cacheable> entries = region(cacheName);
		Cacheable object = entries.get(identifier);
		if (object != null && object.isExpired()) {
			entries.remove(identifier);
			object = null;
		}
		return object;
	}

	public static synchronized void removeEntry(String cacheName, Object identifier) {
		region(cacheName).remove(identifier);
	}

	public static synchronized Set getKeys(String cacheName) {
		return new HashSet<Object>(region(cacheName).keySet());
	}

	public static boolean containsKey(String cacheName, Object identifier) {
		return getCache(cacheName, identifier) != null;
	}

	public static synchronized int size(String cacheName) {
		return region(cacheName).size();
	}

	/**
	 * Empties the cache region.
	 */
	public static synchronized void reloadAll(String cacheName) {
		region(cacheName).clear();
	}

	/**
	 * Stops the cache monitoring thread.
	 */
	public static synchronized void stopThread() {
		if (monitorThread != null) {
			monitorThread.interrupt();
			monitorThread = null;
		}
	}

	private static void monitor() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				Thread.sleep(MONITOR_INTERVAL_MILLIS);
				synchronized (CacheManager.class) {
					for (HashMap<Object, Cacheable> cacheHashMap : regions.values()) {
						Iterator<Cacheable> iter = cacheHashMap.values().iterator();
						while (iter.hasNext()) {
							if (iter.next().isExpired()) {
								iter.remove();
							}
						}
					}
				}
			}
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Cache monitoring thread stopped.");
			}
		}
	}
}
