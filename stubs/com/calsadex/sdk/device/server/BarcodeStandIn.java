// Stand-in for the POS terminal's barcode scanners (device type 18 scan head, type 24 camera; IBarcode), which these machines lack.
package com.calsadex.sdk.device.server;

import android.os.Bundle;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IBarcode;
import com.calsadex.sdk.device.aidl.IBarcodeListener;

import java.nio.charset.StandardCharsets;

/**
 * A scanner that reads the code held before it ({@link #present(String)}). barcode_scan waits up to
 * the timeout for a code and writes it into the caller's buffer, returning its length (-3 on
 * timeout, -4 when cancelled). barcode_scan_by_type reads on the scanner's own thread and reports
 * (0, code), (-3, null) or (-4, null) through the listener. Each code is read once.
 */
public class BarcodeStandIn extends IBarcode.Stub {

	public static final int ERR_CLOSED = -2;
	public static final int ERR_TIMEOUT = -3;
	public static final int ERR_CANCELLED = -4;

	private final boolean needsOpen;
	private boolean opened;
	private String code;
	private boolean cancelled;
	private Bundle config;

	/** needsOpen: the scan head (type 18) must be opened; the camera (type 24) has no open. */
	public BarcodeStandIn(boolean needsOpen) {
		this.needsOpen = needsOpen;
	}

	/** Holds a code before the scanner. */
	public synchronized void present(String code) {
		this.code = code;
		notifyAll();
	}

	/** The last scan-by-type settings, for checks. */
	public synchronized Bundle config() {
		return config;
	}

	@Override
	public synchronized int barcode_open() {
		opened = true;
		return 0;
	}

	@Override
	public synchronized int barcode_close() {
		opened = false;
		notifyAll();
		return 0;
	}

	@Override
	public synchronized int barcode_get_status() {
		return opened ? 1 : 0;
	}

	@Override
	public int barcode_scan(byte[] out, int timeOut) {
		String read;
		synchronized (this) {
			if (needsOpen && !opened) {
				return ERR_CLOSED;
			}
			cancelled = false;
			read = read(timeOut);
		}
		if (read == null) {
			return cancelled ? ERR_CANCELLED : ERR_TIMEOUT;
		}
		byte[] b = read.getBytes(StandardCharsets.UTF_8);
		int n = Math.min(b.length, out.length);
		System.arraycopy(b, 0, out, 0, n);
		return n;
	}

	@Override
	public synchronized int barcode_cancle() {
		cancelled = true;
		notifyAll();
		return 0;
	}

	@Override
	public int barcode_scan_by_type(Bundle config, int timeOut, IBarcodeListener listener) {
		synchronized (this) {
			this.config = config;
			cancelled = false;
		}
		new Thread(() -> {
			String read;
			boolean wasCancelled;
			synchronized (BarcodeStandIn.this) {
				read = read(timeOut);
				wasCancelled = cancelled;
			}
			try {
				if (read != null) {
					listener.OnNotity(0, read.getBytes(StandardCharsets.UTF_8));
				} else {
					listener.OnNotity(wasCancelled ? ERR_CANCELLED : ERR_TIMEOUT, null);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}, "camera-scan-standin").start();
		return 0;
	}

	@Override
	public int barcode_cancle_by_type() {
		return barcode_cancle();
	}

	/** Waits (holding the lock) up to timeOut ms for a code; takes it. */
	private String read(int timeOut) {
		long end = System.currentTimeMillis() + Math.max(timeOut, 0);
		while (code == null && !cancelled && (!needsOpen || opened)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				return null;
			}
		}
		if (cancelled) {
			return null;
		}
		String read = code;
		code = null;
		return read;
	}
}
