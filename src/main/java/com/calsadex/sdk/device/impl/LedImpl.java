package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.led.Led;

/**
 * LED (device type 9). The SDK defines no operations for it beyond those of
 * Device.
 */
public class LedImpl extends Led {

	private DeviceManagerImpl mHolder;

	public LedImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mType = 9;
	}
}
