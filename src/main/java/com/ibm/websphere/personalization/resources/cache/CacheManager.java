package com.ibm.websphere.personalization.resources.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Query results cached per resource collection, under keys chosen by the resource managers. A
 * null collection name is a collection of its own (the managers that accept any node type).
 */
public class CacheManager {
	private static final Map _collections = new HashMap();

	/** @return the value cached for the collection under the key, or null */
	public static synchronized Object get(String collectionName, String key) {
		Map entries = (Map) _collections.get(collectionName);
		return (entries != null) ? entries.get(key) : null;
	}

	public static synchronized void put(String collectionName, String key, Object value) {
		Map entries = (Map) _collections.get(collectionName);
		if (entries == null) {
			entries = new HashMap();
			_collections.put(collectionName, entries);
		}
		entries.put(key, value);
	}

	/**
	 * Drops the cached results of the collection and those of the null collection, whose queries
	 * may hold resources of any collection. A null collection name drops everything.
	 */
	public static synchronized void invalidate(String collectionName, String resourceId) {
		if (collectionName == null) {
			_collections.clear();
		} else {
			_collections.remove(collectionName);
			_collections.remove(null);
		}
	}
}
