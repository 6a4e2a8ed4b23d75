/*
 * Mutable int counter that starts at the given value and rises by one per increment.
 */
package com.ixrario.app.common.utils;

public class IncrementalInteger {
	private int value;

	public IncrementalInteger(Integer value) {
		this.value = value;
	}

	public void increment() {
		value++;
	}

	public int getValue() {
		return value;
	}
}
