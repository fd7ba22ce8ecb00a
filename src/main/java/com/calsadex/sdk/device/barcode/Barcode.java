/*
 * Declares a timed scan that returns raw bytes, and makes getStatus and close abstract again, so
 * each implementation must supply them.
 */
package com.calsadex.sdk.device.barcode;

import com.calsadex.sdk.device.Device;

/**
 * Barcode scanner (device type 18).
 */
public abstract class Barcode extends Device {

	public Barcode() {
		mType = 18;
	}

	public abstract byte[] scan(int timeOut);

	public abstract int open();

	public abstract int getStatus();

	public abstract int close();

	public abstract int cancle();
}
