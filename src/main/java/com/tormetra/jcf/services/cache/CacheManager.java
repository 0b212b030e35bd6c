package com.tormetra.jcf.services.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The process-wide store behind DefaultCacheManager. A monitor thread, started with
 * the first entry, removes expired entries from time to time until stopThread is called.
 */
public class CacheManager {
	private static final Logger logger = Logger.getLogger(CacheManager.class.getName());
	private static final long MONITOR_INTERVAL_MILLIS = 60000L;

	private static final HashMap<Object, Cacheable> cacheHashMap = new HashMap<Object, Cacheable>();
	private static Thread monitorThread = null;

	private CacheManager() {
	}

	/**
	 * Puts an entry in the cache under its identifier, starting the monitor thread if it is not running.
	 */
	public static synchronized void putCache(Cacheable object) {
		cacheHashMap.put(object.getIdentifier(), object);
		if (monitorThread == null) {
			monitorThread = new Thread(CacheManager::monitor, "CacheManager monitor");
			monitorThread.setDaemon(true);
			monitorThread.start();
		}
	}

	/**
	 * @return the entry, or null when it is absent or expired; an expired entry is removed.
	 */
	public static synchronized Cacheable getCache(Object identifier) {
		Cacheable object = cacheHashMap.get(identifier);
		if (object != null && object.isExpired()) {
			cacheHashMap.remove(identifier);
			object = null;
		}
		return object;
	}

	public static synchronized void removeEntry(Object identifier) {
		cacheHashMap.remove(identifier);
	}

	public static synchronized Set getKeys() {
		return new HashSet<Object>(cacheHashMap.keySet());
	}

	public static boolean containsKey(Object identifier) {
		return getCache(identifier) != null;
	}

	public static synchronized int size() {
		return cacheHashMap.size();
	}

	/**
	 * Empties the cache.
	 */
	public static synchronized void reloadAll() {
		cacheHashMap.clear();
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
					Iterator<Cacheable> iter = cacheHashMap.values().iterator();
					while (iter.hasNext()) {
						if (iter.next().isExpired()) {
							iter.remove();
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
