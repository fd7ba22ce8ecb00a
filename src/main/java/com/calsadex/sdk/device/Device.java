package com.calsadex.sdk.device;

/**
 * Root of every device the DeviceManager hands out. mType is the device type number that
 * DeviceManagerImpl uses for getDeviceBinderByType; each subclass constructor sets it.
 */
public abstract class Device {

	/** Names by device type, for log and exception text. */
	public static final String[] DEVICE_NAME = {
			"ContactlessCardReader",	// 0
			"MagneticStripeCardReader",	// 1
			"Printer",					// 2
			"SmartCardReader",			// 3
			"Unknown4",					// 4
			"PinPad",					// 5
			"Unknown6",					// 6
			"Unknown7",					// 7
			"IDCardReader",				// 8
			"Led",						// 9
			"SerialPort",				// 10
			"Net",						// 11
			"FileSystem",				// 12
			"PassBookPrinter",			// 13
			"ExternalCardReader",		// 14
			"Unknown15",				// 15
			"CashBox",					// 16
			"FingerPrint",				// 17
			"Barcode",					// 18
			"CashBoxBase",				// 19
			"SecondaryDisplay",			// 20
			"Unknown21",				// 21
			"Beep",						// 22
			"PinPad2",					// 23
			"CameraScan",				// 24
	};

	protected int mType = -1;
	/** 240 opened, 241 busy, 242 closed. */
	protected int mStatus = 242;
	protected boolean mbForceClosed = false;
	protected boolean mbForceCancle = false;

	public Device() {
	}

	/**
	 * Marks the device closed. Subclasses that talk to the service override it.
	 */
	public int close() {
		mbForceClosed = true;
		mStatus = 242;
		return 0;
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * An error code as "0x" followed by eight hex digits, for log text.
	 */
	protected String getErrorCodeInHex(int code) {
		return String.format("0x%08X", code);
	}
}
