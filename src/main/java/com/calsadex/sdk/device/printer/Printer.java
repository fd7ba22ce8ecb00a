package com.calsadex.sdk.device.printer;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.aidl.IPrinterListener;

/**
 * Receipt printer (device type 2). Lines are queued with the add methods and printed by start().
 * Status: 0 out of paper, 1 has paper, 242 closed.
 */
public abstract class Printer extends Device {

	public Printer() {
		mType = 2;
	}

	public abstract int open();

	public abstract int close();

	public abstract int print(byte[] data);

	public abstract int getStatus();

	public abstract int start(IPrinterListener listener);

	public abstract int setConfig(Bundle cfg);

	public abstract int addStr(String text, int fontKind, boolean bold);

	public abstract int addStr(String text, int fontKind, boolean bold, int align);

	public abstract int addImg(byte[] imgData);

	public abstract int addFeedPaper(int value, int unit);

	public abstract int addCutPaper();

	public abstract int addBarCode(String barcode);

	public abstract int addQrCode(String qrCode);
}
