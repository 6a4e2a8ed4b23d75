/*
 * Shares one Gson instance with default settings, built once when the class loads.
 */
package com.ixrario.app.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {
	private static final Gson gson = new GsonBuilder()
			.create();

	public static Gson getGson() {
		return gson;
	}
}
