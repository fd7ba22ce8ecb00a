package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.system.net.Net;

/**
 * Network device (device type 11). The SDK defines no operations for it beyond those of
 * Device.
 */
public class NetImpl extends Net {

	private DeviceManagerImpl mHolder;

	public NetImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mType = 11;
	}
}
