package com.ixrario.app.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * data structure for incrementing map values in a fast way
 */
public class IncrementalMap {
	public Map<java.lang.Long, IncrementalInteger> data = new HashMap<>();

	/**
	 * Returns null, not zero, for keys never incremented.
	 */
	public IncrementalInteger get(final Long key) {
		return data.get(key);
	}

	/**
	 * A key seen for the first time starts at 1.
	 */
	public void increment(final Long key) {
		if (data.get(key) != null) {
			data.get(key).increment();
		} else {
			data.put(key, new IncrementalInteger(1));
		}
	}
}
