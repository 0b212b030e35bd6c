package com.tormetra.jcf.services.cache;

/**
 * The name-taking constructor keeps nothing, so each subclass must store its region name itself.
 */
public abstract class AbstractCacheManager {

	/**
	 * Default ctor
	 */
	public AbstractCacheManager() {}
	
	/**
	 * Instantiates a cache manager within a cache region
	 * @param cacheName
	 */
	public AbstractCacheManager(String cacheName) {
		
	}
	
}
