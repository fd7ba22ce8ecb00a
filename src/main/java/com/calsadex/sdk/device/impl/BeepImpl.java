package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.Device;

/**
 * Beeper (device type 22). The SDK defines no operations for it beyond those of
 * Device.
 */
public class BeepImpl extends Device {

	private DeviceManagerImpl mHolder;

	public BeepImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mType = 22;
	}
}
