/*
 * Holds the identity values DeviceInfoStore reads once per process; the fields are final and the
 * constructor is package-private, so only classes in this package build one and none can change
 * it.
 */
package com.tencent.stat;

/**
 * Device identity sent with every event: device id, Wi-Fi MAC and user type (0 for a user whose
 * first events are in this run of the app, 1 for a returning one).
 */
public class DeviceInfo {
	private final String imei;
	private final String mac;
	private final int userType;

	DeviceInfo(String imei, String mac, int userType) {
		this.imei = imei;
		this.mac = mac;
		this.userType = userType;
	}

	public String getImei() {
		return imei;
	}

	public String getMac() {
		return mac;
	}

	public int getUserType() {
		return userType;
	}
}
