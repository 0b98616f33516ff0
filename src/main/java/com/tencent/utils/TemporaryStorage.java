/*
 * Static key-value handoff: set returns the previous value, and get removes the entry, so each
 * stored value can be read only once.
 */
package com.tencent.utils;

import java.util.HashMap;

public class TemporaryStorage {

	private static HashMap<String, Object> storage = new HashMap<String, Object>();
	
	public static Object set(String key, Object data) {
		return storage.put(key, data);
	}
	
	public static Object get(String key) {
		return storage.remove(key);
	}
	
}
