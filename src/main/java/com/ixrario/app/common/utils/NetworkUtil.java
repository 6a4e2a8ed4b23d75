package com.ixrario.app.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the device's current connection from the active network.
 */
public class NetworkUtil {
	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	/**
	 * TYPE_WIFI, TYPE_MOBILE (any other connected network counts as mobile) or TYPE_NOT_CONNECTED.
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return TYPE_NOT_CONNECTED;
		}
		return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
	}

	/**
	 * Same value as getConnectivityStatus: 0 when offline, and a different non-zero value per
	 * kind of connection.
	 */
	public static int getNetworkAccessStatus(Context context) {
		return getConnectivityStatus(context);
	}

	/**
	 * Short text for the user about the current connection.
	 */
	public static String getConnectivityStatusString(Context context) {
		switch (getConnectivityStatus(context)) {
			case TYPE_WIFI:
				return "Wifi enabled";
			case TYPE_MOBILE:
				return "Mobile data enabled";
			default:
				return "Not connected to Internet";
		}
	}
}
