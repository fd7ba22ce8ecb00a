/*
 * Runs camera-based scanning through the remote barcode service registered as binder type 24.
 * setConfig only stores a bundle, which each later scan sends along, so the config must be set
 * before scanning to take effect. Scan results arrive on a binder thread and are reposted to the
 * main thread before they reach the caller's listener, and cancle asks the service to stop.
 */
package com.calsadex.sdk.device.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IBarcode;
import com.calsadex.sdk.device.aidl.IBarcodeListener;
import com.calsadex.sdk.device.barcode.CameraScan;

public class CameraScanImpl extends CameraScan {
	private int mType = 24;
	private IBarcode barcode;
	private Bundle mBundle;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread rather than the binder
	 * thread that delivered them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public CameraScanImpl(DeviceManagerImpl holder) {
        barcode = IBarcode.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

	@Override
	public void setConfig(Bundle bundle) {
		mBundle = bundle;
	}

	@Override
	public void scan(int timeOut, CameraListener listener) {
		try {
			barcode.barcode_scan_by_type(mBundle, timeOut, new IBarcodeListener.Stub() {
				
				@Override
				public void OnNotity(final int retCode, final byte[] data) throws RemoteException {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// An empty payload is passed on as null, so the listener sees null for
							// both null and empty data.
							if(data != null && data.length == 0) {
								listener.onNotify(retCode, null);
							} else {
								listener.onNotify(retCode, data);
							}
						}
					});
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancle() {
		try {
			barcode.barcode_cancle_by_type();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
