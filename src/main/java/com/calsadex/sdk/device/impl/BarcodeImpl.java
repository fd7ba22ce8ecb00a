/*
 * Wraps the remote barcode service that the device manager hands out as binder type 18, passing
 * open, status, close, cancel and scan straight through to it. Each int method returns -1 when the
 * remote call throws. scan has the service fill a 256-byte buffer and returns a copy cut to the
 * reported length, or null on a negative result or an exception.
 */
package com.calsadex.sdk.device.impl;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IBarcode;
import com.calsadex.sdk.device.barcode.Barcode;

public class BarcodeImpl extends Barcode {
	private int mType = 18;
	private IBarcode barcode;
	
	public BarcodeImpl(DeviceManagerImpl holder) {
		barcode = IBarcode.Stub.asInterface(holder.getDeviceBinderByType(mType));
	}
	
	@Override
	public byte[] scan(int timeOut) {
		try {
			byte[] code = new byte[256];
			int ret = barcode.barcode_scan(code, timeOut);
			// A result of 0 gives an empty array rather than null, so callers must check the
			// length as well as null.
			if(ret >= 0) {
                byte[] bs = new byte[ret];
                System.arraycopy(code, 0, bs, 0, ret);
				return bs;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public int open() {
		int result = -1;
		try {
			result =  barcode.barcode_open();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int getStatus() {
		int result = -1;
		try {
			result = barcode.barcode_get_status();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int close() {
		int result = -1;
		try {
			result = barcode.barcode_close();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int cancle() {
		int result = -1;
		try {
			result = barcode.barcode_cancle();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

}
