package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.Device;

/**
 * Secondary display (device type 20). The SDK defines no operations for it beyond those of
 * Device.
 */
public class SecondaryDisplayImpl extends Device {

	private DeviceManagerImpl mHolder;

	public SecondaryDisplayImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mType = 20;
	}
}
