package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.Device;

/**
 * Cash box base (device type 19). The SDK defines no operations for it beyond those of
 * Device.
 */
public class CashBoxBaseImpl extends Device {

	private DeviceManagerImpl mHolder;

	public CashBoxBaseImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mType = 19;
	}
}
