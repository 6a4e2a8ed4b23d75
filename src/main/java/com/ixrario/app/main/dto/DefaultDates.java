/*
 * Each constant's id matches its @SerializedName string, which Gson uses for JSON.
 */
package com.ixrario.app.main.dto;

import com.google.gson.annotations.SerializedName;

public enum DefaultDates {
	@SerializedName("1")
	CURRENT_SESSION(1),

	@SerializedName("2")
	SPECIFIC_DATE(2),

	@SerializedName("3")
	TODAY(3),

	@SerializedName("4")
	ALL_DATES(4),
	;

	public final long id;

	DefaultDates(long id) {
		this.id = id;
	}

	/**
	 * Ids outside 1 to 4, such as 0 or 7, fall back to ALL_DATES.
	 */
	public static DefaultDates fromLong(long id) {
		if (id == 1) {
			return CURRENT_SESSION;
		} else if (id == 2) {
			return SPECIFIC_DATE;
		} else if (id == 3) {
			return TODAY;
		} else if (id == 4) {
			return ALL_DATES;
		}

		return ALL_DATES;
	}
}
