/*
 * Forwards each passbook printer operation to the IPassBookPrinter service found in
 * DeviceManagerImpl under the inherited mType and returns the service's result code. Any exception
 * from a call is swallowed and reported as -1, including one caused by a null service. Callers
 * therefore cannot tell a failed call from a service that itself returns -1.
 */
package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.aidl.IPassBookPrinter;
import com.calsadex.sdk.device.printer.PassBookPrinter;

public class PassBookPrinterImpl extends PassBookPrinter {

	private String TAG = "CPos" + PassBookPrinterImpl.class.getSimpleName();

	private IPassBookPrinter mPassBookPrinter = null;

	private DeviceManagerImpl mHolder;

	public PassBookPrinterImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mPassBookPrinter = IPassBookPrinter.Stub.asInterface(holder
				.getDeviceBinderByType(mType));
	}

	@Override
	public int close() {
		int i = -1;
		try {
			i = mPassBookPrinter.printer_close();
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public int getStatus() {
		int i = -1;
		try {
			i = mPassBookPrinter.printer_status();
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public int open() {
		int i = -1;
		try {
			i = mPassBookPrinter.printer_open();
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public int reset() {
		int i = -1;
		try {
			i = mPassBookPrinter.printer_reset();
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public int rejectPaper() {
		int i = -1;
		try {
			i = mPassBookPrinter.printer_rejectPaper();
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public int getPosition(int timeOut) {
		int i = -1;
		try {
			i = mPassBookPrinter.printer_get_position(timeOut);
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public int printInPosition(int nPage, int nRow, byte[] ptrStr) {
		int i = -1;
		try {
			// Page, row and raw text bytes go through unchanged; positioning and encoding are left
			// to the service.
			i = mPassBookPrinter.printer_print_in_position(nPage, nRow, ptrStr);
		} catch (Exception e) {
		}
		return i;
	}
}
