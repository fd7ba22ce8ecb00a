package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.port.SerialPort;

/**
 * Serial port (device type 10). The SDK defines no operations for it beyond those of
 * Device.
 */
public class SerialPortImpl extends SerialPort {

	private DeviceManagerImpl mHolder;

	public SerialPortImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mType = 10;
	}
}
