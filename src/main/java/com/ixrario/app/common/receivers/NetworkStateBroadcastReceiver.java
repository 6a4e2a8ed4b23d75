/*
 * Reacts to connectivity broadcasts: when connected with a status that differs from the last
 * recorded one, it queues a sync and runs syncChanges 5000 ms later. While the app is visible, it
 * also shows the status as a toast.
 */
package com.ixrario.app.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.NetworkUtil;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.helpers.ApplicationLifecycleHelper;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

	private static int lastStatus = -1;

	private final static Object tokenForSync = new Object();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		FLog.d("NetworkStateBroadcastReceiver", intent.getAction());
		String status = NetworkUtil.getConnectivityStatusString(context);
		int currentNetworkStatus = NetworkUtil.getNetworkAccessStatus(context);
		// lastStatus changes only in the toast branch below. While the app is hidden it stays
		// stale, so each connected broadcast whose status differs from it requests another sync.
		if (currentNetworkStatus != NetworkUtil.TYPE_NOT_CONNECTED && lastStatus != currentNetworkStatus) {
			FLog.d("NetworkStateBroadcastReceiver", "sync requested");
			NetworkSyncManager.getInstance().onSyncRequested();
			FLog.d(tokenForSync,"sync token " + tokenForSync);
				// The same static token is passed with every posting, so all broadcasts share one
				// key.
				Utils.logicHandler.postDebounceDelayed(() -> {
						FLog.d("NetworkStateBroadcastReceiver", "sync run");
						NetworkSyncManager.getInstance().syncChanges();
					}
					, 5000, tokenForSync);
		}
		if (ApplicationLifecycleHelper.getInstance().isAppVisible() && lastStatus != currentNetworkStatus) {
			Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
			lastStatus = currentNetworkStatus;
		}

	}
}
