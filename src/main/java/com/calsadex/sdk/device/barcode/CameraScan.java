package com.calsadex.sdk.device.barcode;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;

/**
 * Camera barcode scanner (device type 24). Results arrive through CameraListener on the main
 * thread.
 */
public abstract class CameraScan extends Device {

	public interface CameraListener {
		void onNotify(int retCode, byte[] data);
	}

	public CameraScan() {
		mType = 24;
	}

	public abstract void setConfig(Bundle bundle);

	public abstract void scan(int timeOut, CameraListener listener);

	public abstract void cancle();
}
