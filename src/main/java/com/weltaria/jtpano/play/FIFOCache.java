/*
 * Stores values by string key in a LinkedHashMap, and each method locks the cache instance.
 */
package com.weltaria.jtpano.play;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most capacity entries; putting one more drops the entry that was put first.
 */
public class FIFOCache implements ICache {

	private final int capacity;
	private final LinkedHashMap<String, Object> map;

	@SuppressWarnings("serial")
	public FIFOCache(int capacity) {
		this.capacity = capacity;
		// Insertion order is kept, so putting an existing key again does not move it; after each
		// put the oldest entry goes once size passes capacity: with capacity 2, putting a, b, c
		// drops a.
		this.map = new LinkedHashMap<String, Object>() {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
				return size() > FIFOCache.this.capacity;
			}
		};
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}

	public synchronized void put(String key, Object value) {
		map.put(key, value);
	}

	public synchronized boolean contains(String key) {
		return map.containsKey(key);
	}

	public synchronized void remove(String key) {
		map.remove(key);
	}
}
