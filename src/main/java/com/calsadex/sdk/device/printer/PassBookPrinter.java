/*
 * Abstract passbook printer: the constructor sets device type code 13, and subclasses implement
 * opening, status, reset, paper reject, position reading and positioned printing.
 */
package com.calsadex.sdk.device.printer;

import com.calsadex.sdk.device.Device;

/**
 * Passbook printer (device type 13).
 */
public abstract class PassBookPrinter extends Device {

	public PassBookPrinter() {
		mType = 13;
	}

	public abstract int open();

	public abstract int close();

	public abstract int getStatus();

	public abstract int reset();

	public abstract int rejectPaper();

	public abstract int getPosition(int timeOut);

	public abstract int printInPosition(int page, int row, byte[] text);
}
