package com.ibm.websphere.cache;

import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * STAND-IN for the WebSphere dynamic cache's DistributedMap, which the application server
 * binds in JNDI. A java.lang.reflect.Proxy over a HashMap: the six-argument put stores the
 * value, invalidate drops the key, and every other call goes to the map.
 */
public class DistributedMapStandIn {

	private DistributedMapStandIn() {
	}

	/**
	 * @return a new, empty DistributedMap held in this JVM only
	 */
	public static DistributedMap create() {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		return (DistributedMap) Proxy.newProxyInstance(DistributedMap.class.getClassLoader(),
				new Class[] { DistributedMap.class }, (proxy, method, args) -> {
					// Priority, time-to-live and sharing are ignored, so entries never expire,
					// unlike WebSphere's.
					if (method.getName().equals("put") && args.length == 6) {
						return map.put(args[0], args[1]);
					}
					if (method.getName().equals("invalidate")) {
						map.remove(args[0]);
						return null;
					}
					return HashMap.class.getMethod(method.getName(), method.getParameterTypes()).invoke(map, args);
				});
	}
}
