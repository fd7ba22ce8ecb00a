package com.calsadex.sdk.device.port;

import com.calsadex.sdk.device.Device;

/**
 * Serial port of the terminal (device type 10).
 */
public abstract class SerialPort extends Device {

	public SerialPort() {
		mType = 10;
	}
}
