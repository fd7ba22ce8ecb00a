package com.calsadex.sdk.system.net;

import com.calsadex.sdk.device.Device;

/**
 * Network device of the terminal (device type 11).
 */
public abstract class Net extends Device {

	public Net() {
		mType = 11;
	}
}
