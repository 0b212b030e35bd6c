/*
 * Tests the managers behind ICacheManager. These are the default manager returned by CacheFactory,
 * managers kept apart by cache name, the EHCache manager, and the WebSphere manager over a
 * DistributedMap bound in JNDI. useCache runs one fixed sequence of calls against any manager,
 * starting and ending with destroyCache so that entries left by other tests do not change the
 * counts. Other tests cover expiry through CacheManager's static methods and stopping its monitor
 * thread through the servlet's destroy.
 */
package com.tormetra.jcf.services.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.cache.DistributedMap;
import com.ibm.websphere.cache.DistributedMapStandIn;
import com.tormetra.jcf.utilities.context.InitialContextFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;

class CacheTest {

	/** put, get, remove one and a list, getKeys, getObjects, containsKey, size and destroyCache on one manager. */
	private static void useCache(ICacheManager cache) {
		// Clears anything earlier tests left, so the size after the three puts is exactly 3.
		cache.destroyCache();
		cache.put("a", "alpha");
		cache.put("b", "beta");
		cache.put("c", "gamma");

		assertEquals("alpha", cache.get("a"));
		assertTrue(cache.containsKey("b"));
		assertEquals(3, cache.size());
		assertEquals(Set.of("a", "b", "c"), cache.getKeys());
		// Only keys that are present come back: "missing" is absent from the result map, not
		// mapped to null.
		assertEquals(Map.of("a", "alpha", "c", "gamma"), cache.getObjects(List.of("a", "c", "missing")));

		cache.remove("a");
		assertNull(cache.get("a"));
		assertFalse(cache.containsKey("a"));
		// Removing by list drops b and c in one call, leaving size 0.
		cache.remove(List.of("b", "c"));
		assertEquals(0, cache.size());

		cache.put("d", "delta");
		cache.destroyCache();
		assertNull(cache.get("d"));
	}

	@Test
	void defaultCacheManagerStoresAndDropsEntries() {
		ICacheManager cache = CacheFactory.getCacheManager();
		// With no cache name, the factory returns the default implementation.
		assertInstanceOf(DefaultCacheManager.class, cache);
		useCache(cache);
	}

	@Test
	void managersOfTwoCacheNamesKeepTheirEntriesApart() {
		ICacheManager first = CacheFactory.getCacheManager("first");
		ICacheManager second = CacheFactory.getCacheManager("second");
		first.put("key", "one");
		second.put("key", "two");

		assertEquals("one", first.get("key"));
		// Destroying the second cache leaves the first one's entry intact, so each name has its
		// own store.
		second.destroyCache();
		assertEquals("one", first.get("key"));
		assertNull(second.get("key"));
	}

	@Test
	void anExpiredEntryIsNotReturnedAndIsDropped() {
		// Empties the default cache before the static CacheManager calls below address a cache by
		// a null name.
		new DefaultCacheManager().destroyCache();
		// The entry is built with 0 as its last argument, and the assertions below expect it to
		// count as expired when read.
		CacheManager.putCache(null, new CachedObject("old", "expired", 0));

		assertNull(CacheManager.getCache(null, "expired"));
		// The expired entry is removed as well as hidden, so getKeys no longer lists it.
		assertFalse(CacheManager.getKeys(null).contains("expired"));
	}

	@Test
	void theServletsDestroyStopsTheMonitorThread() throws Exception {
		// After this put, a thread named "CacheManager monitor" is expected to be running;
		// orElseThrow fails the test if there is none.
		new DefaultCacheManager().put("key", "value");
		Thread monitor = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("CacheManager monitor")).findFirst().orElseThrow();

		new CacheManagerServlet().destroy();

		// Waits at most five seconds for the thread to end after destroy.
		monitor.join(5000);
		assertFalse(monitor.isAlive());
	}

	@Test
	void ehCacheManagerWithTheShippedConfiguration() {
		EHCacheManager cache = new EHCacheManager();
		try {
			useCache(cache);
		} finally {
			// Called in finally so the EHCache manager is shut down even if an assertion fails.
			cache.shutdown();
		}
	}

	@Test
	void websphereCacheManagerOverTheMapBoundInJNDI() throws Exception {
		InitialContext ic = InitialContextFactory.getInitialContext();
		ic.createSubcontext("services");
		ic.createSubcontext("services/cache");
		DistributedMap map = DistributedMapStandIn.create();
		List<Object> timesToLive = new ArrayList<Object>();
		// Binds a dynamic proxy that records the fourth argument of every six-argument put and
		// forwards every call to the real map.
		ic.bind(WebsphereCacheManager.DEFAULT_CACHE_INSTANCE_NAME, Proxy.newProxyInstance(DistributedMap.class.getClassLoader(),
				new Class[] { DistributedMap.class }, (proxy, method, args) -> {
					if (method.getName().equals("put") && args.length == 6) {
						timesToLive.add(args[3]);
					}
					return method.invoke(map, args);
				}));

		// Constructed after the bind, since it finds its map under DEFAULT_CACHE_INSTANCE_NAME.
		ICacheManager cache = new WebsphereCacheManager();
		cache.put("a", "alpha");
		cache.put("b", "beta");

		assertEquals("alpha", cache.get("a"));
		assertTrue(cache.containsKey("b"));
		// The map is created fresh in this test, so only the two puts above count.
		assertEquals(2, cache.size());
		assertEquals(Map.of("b", "beta"), cache.getObjects(List.of("b", "missing")));
		cache.remove("a");
		assertNull(cache.get("a"));
		assertEquals(1, cache.size());
		// the map takes seconds: the default 60 minutes to live
		assertEquals(List.of(3600, 3600), timesToLive);
	}
}
