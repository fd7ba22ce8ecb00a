// Stand-in for the POS terminal's devices behind the device-manager service: one binder per device type.
package com.calsadex.sdk.device.server;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The terminal's devices, one stand-in object per device type (the binder the SDK gets from
 * getDeviceBinderByType), created on first request and kept like hardware until {@link #reset()}.
 * A type with no stand-in yet answers null, as a terminal without that device does.
 * To add a device: write its stand-in class here (extends the device's AIDL Stub) and return it
 * in its case of {@link #create(int)}.
 */
public final class DeviceStandIns {

	private static final Map<Integer, IBinder> devices = new HashMap<>();
	private static IBinder emvKernel;
	private static boolean emvKernelCreated;

	private DeviceStandIns() {
	}

	/** The binder of the device of this type, or null when the terminal has none. */
	public static synchronized IBinder binder(int type) {
		if (!devices.containsKey(type)) {
			devices.put(type, create(type));
		}
		return devices.get(type);
	}

	/** The binder of the EMV kernel, or null when the terminal has none. */
	public static synchronized IBinder emvKernel() {
		if (!emvKernelCreated) {
			emvKernel = createEmvKernel();
			emvKernelCreated = true;
		}
		return emvKernel;
	}

	/** The printer (type 2), for checks. */
	public static PrinterStandIn printer() {
		return (PrinterStandIn) binder(2);
	}

	/** Drops every device, so the next request gets fresh ones (a new terminal). */
	public static synchronized void reset() {
		devices.clear();
		emvKernel = null;
		emvKernelCreated = false;
	}

	private static IBinder create(int type) {
		switch (type) {
			case 0: // contactless card reader: IContactlessCardReader
				return null;

			case 1: // magnetic stripe card reader: IMagneticStripeCardReader
				return null;

			case 2: // printer: IPrinter
				return new PrinterStandIn();

			case 3: // smart card reader: ISmartCardReader
				return null;

			case 5: // pin pad: IPinPad
				return new PinPadStandIn("PP05-0001");

			case 8: // ID card reader: IIDCardReader
				return null;

			case 12: // file system: IFileSystemWrapper
				return new FileSystemStandIn();

			case 13: // passbook printer: IPassBookPrinter
				return new PassBookPrinterStandIn();

			case 14: // external card reader: IExternalCardReader
				return null;

			case 16: // cash box: IX86
				return new CashBoxStandIn("CB16-0001", new CashBoxStandIn.Cassette("CNY", "A", 100, 50),
						new CashBoxStandIn.Cassette("CNY", "B", 50, 20));

			case 17: // fingerprint: IFingerPrint
				return new FingerPrintStandIn("FP17-0001");

			case 18: // barcode scanner: IBarcode
				return new BarcodeStandIn(true);

			case 23: // second pin pad: IPinPad
				return new PinPadStandIn("PP23-0001");

			case 24: // camera scanner: IBarcode
				return new BarcodeStandIn(false);

			default: // LED, serial port, net, cash box base, secondary display, beep: no binder
				return null;
		}
	}

	private static IBinder createEmvKernel() {
		// EMV kernel: IEmvKernel
		return null;
	}
}
