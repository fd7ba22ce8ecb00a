package com.calsadex.sdk.device.led;

import com.calsadex.sdk.device.Device;

/**
 * LED of the terminal (device type 9).
 */
public abstract class Led extends Device {

	public Led() {
		mType = 9;
	}
}
