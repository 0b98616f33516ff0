/*
 * Keeps values in an inner map and records insertion order in a list, so that the oldest key can
 * be evicted. Callers call checkFull before put to keep the count below capacity.
 */
package com.elvavik.android.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SortedHashMap<String, T> extends HashMap {

	private HashMap<String, T> map = new HashMap<String, T>();
	private ArrayList<String> keyOrder = new ArrayList<String>();
	private int capacity;

	public SortedHashMap(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public T put(Object key, Object content) {
		map.put((String) key, (T) content);
		// Putting an existing key moves it to the end of keyOrder, so size() counts it once.
		keyOrder.remove(key);
		keyOrder.add((String) key);
		return (T) content;
	}

	@Override
	public T get(Object key) {
		return map.get(key);
	}

	public T removeFirst() {
		T ret = null;
		if (keyOrder.size() > 0) {
			Object key = keyOrder.get(0);
			keyOrder.remove(key);
			ret = map.remove(key);
		}
		return ret;
	}

	/**
	 * Evicts only one entry per call. For example, with capacity 3 and 3 keys, the first-inserted
	 * key is removed, leaving room for one more.
	 */
	public synchronized void checkFull() {
		if (size() >= capacity) {
			removeFirst();
		}
	}

	@Override
	public synchronized int size() {
		return keyOrder.size();
	}

}
