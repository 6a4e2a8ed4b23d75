/*
 * Names the listing URLs of a video service, built from a shared base URL; the subtitles URL keeps
 * one %s slot that must be filled before use.
 */
package com.ixrario.app.common.network;

public class SproutApi {

	private final static String url = IxraRioApiHelper.getBaseSproutUrl();

	public static class Videos {

		public final static String URL = url + "/videos?page=1&per_page=100";

	}

	public static class Subtitles {

		public final static String URL = url + "/videos/%s/subtitles?per_page=100";

	}

}
