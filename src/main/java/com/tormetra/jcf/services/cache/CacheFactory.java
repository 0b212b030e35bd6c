/*
 * Creates a new cache manager on each call from the class name stored under CACHE_FACTORY_KEY in
 * ApplicationContext, loading it by reflection. A null or empty entry, or any failure reading the
 * configuration, loading the class or constructing it, yields a DefaultCacheManager instead, so
 * neither method returns null.
 */
package com.tormetra.jcf.services.cache;

import com.tormetra.jcf.utilities.context.ApplicationContext;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheFactory {
	private static final Logger logger = Logger.getLogger(CacheFactory.class.getName());
	public static final String CACHE_FACTORY_KEY = "cache.managerClassName";  // corresponds to keyname in config file that is loaded into ApplicationContext
	
	/**
	 * Static factory - private ctor
	 */
	private CacheFactory() {
		super();
	}
	
	/**
	 * @return a new ICacheManager object of the configured class, or the default cache manager
	 */
	public static ICacheManager getCacheManager()
	{
		ICacheManager returnManager = null;
		
		try {
			ApplicationContext ctx = ApplicationContext.instance();
			String className = ctx.get(CACHE_FACTORY_KEY);
			
			// An entry set to the empty string counts as missing, so it also selects the default
			// manager.
			if (className == null || "".equals(className)){
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("No entry for a managerClassName. Getting the default cache manager");
				}
				returnManager = new DefaultCacheManager(); 
			}
			else {
				try {
					// The configured class needs a public no-argument constructor and must
					// implement ICacheManager; otherwise instantiation or the cast throws and the
					// inner catch substitutes the default.
					Class managerClass = Class.forName(className);
					returnManager = (ICacheManager)managerClass.newInstance();
				}
				catch (Exception e){
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "Error loading ICacheManager. The default cache manager will be returned instead.",e);
					}		
					returnManager = new DefaultCacheManager();
				}
			}
		}
		catch (Exception e) {
			// Reached when ApplicationContext.instance() or its lookup throws, before any class
			// loading is tried.
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Error loading configuration for ICacheManager. Getting the default cache manager",e);
			}
			returnManager = new DefaultCacheManager();
		}
		
		return returnManager;
	}
	
	/**
	 * @param cacheName
	 * @return a new ICacheManager object of the configured class with a cache name, or the default cache manager
	 */
	public static ICacheManager getCacheManager(String cacheName)
	{
		ICacheManager returnManager = null; 
		
		try {
			ApplicationContext ctx = ApplicationContext.instance();
			String className = ctx.get(CACHE_FACTORY_KEY);
			logger.finest("Get cache name : " + className + " from " + className);
			if (className == null || "".equals(className)){
				if (logger.isLoggable(Level.WARNING)) 
					logger.warning("No entry for a managerClassName. Getting the default cache manager");
				returnManager = new DefaultCacheManager(cacheName); 
			}
			else {
				// Here the class needs a public constructor taking one String, which receives
				// cacheName; any reflection failure goes to the outer catch, which still passes
				// cacheName to the default manager.
				Class managerClass = Class.forName(className);
				Class[] constructorParamsTypes = new Class[1];
				constructorParamsTypes[0] = String.class; 
				Constructor c = managerClass.getConstructor(constructorParamsTypes);
				Object[] args = new Object[1];
				args[0] = cacheName;
					
				returnManager = (ICacheManager)c.newInstance(args);
			}
		}
		catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Error loading configuration for ICacheManager. Getting the default cache manager",e);
			returnManager = new DefaultCacheManager(cacheName);
		}
	    
		
		return returnManager;
	}

}
