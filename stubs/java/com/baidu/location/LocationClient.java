package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a device service). Once started, it
 * answers with Android's LocationManager last known location (the newest over all providers),
 * with province and city from the Geocoder when it has them, else "".
 */
public class LocationClient {

	private final Context context;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void start() {
		// start only sets a flag, and nothing is asked of the device until getLastKnownLocation is
		// called; the real Baidu client starts its location service and reports positions to
		// registered listeners.
		started = true;
	}

	public BDLocation getLastKnownLocation() {
		if (!started) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		if (best == null) {
			return null;
		}
		String province = "";
		String city = "";
		try {
			List<Address> list = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				province = list.get(0).getAdminArea() == null ? "" : list.get(0).getAdminArea();
				city = list.get(0).getLocality() == null ? "" : list.get(0).getLocality();
			}
		} catch (Exception e) {
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), province, city);
	}
}
