package com.weltaria.jtpano.play;

/**
 * A memory cache of loaded objects, keyed by their relative path or URL.
 */
public interface ICache {

	public Object get(String key);

	public void put(String key, Object value);

	public boolean contains(String key);

	public void remove(String key);
}
