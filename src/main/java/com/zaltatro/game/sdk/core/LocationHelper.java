/*
 * Lazily creates one process-wide LocationClient bound to the application context, so the static
 * singleton keeps no activity alive. startLocation starts the client. getLastLocation only reads
 * what the client already holds.
 */
package com.zaltatro.game.sdk.core;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * Keeps the device location for the ranking list, through the Baidu location client.
 */
public class LocationHelper {

	private static LocationHelper instance;

	private LocationClient client;

	private LocationHelper(Context context) {
		client = new LocationClient(context.getApplicationContext());
	}

	/**
	 * synchronized so two threads cannot create two clients. The context passed on later calls is
	 * ignored.
	 */
	public synchronized static LocationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LocationHelper(context);
		}
		return instance;
	}

	public void startLocation() {
		client.start();
	}

	/**
	 * The last location known to the client, or null when there is none yet.
	 */
	public BDLocation getLastLocation() {
		return client.getLastKnownLocation();
	}
}
