package com.ixrario.app.common.utils;

/**
 * Closed interval of text offsets, as used for highlights.
 */
class Range {
	private final int start;
	private final int end;

	Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * True when the two intervals share at least one offset: {2..5} crosses {4..9} and {5..7}.
	 */
	boolean isCross(Range other) {
		return start <= other.end && other.start <= end;
	}
}
