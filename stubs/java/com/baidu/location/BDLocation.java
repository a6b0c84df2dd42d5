package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (a device service): a position with the
 * province and city it lies in. Built by the stand-in LocationClient.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;

	public BDLocation(double latitude, double longitude, String province, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
