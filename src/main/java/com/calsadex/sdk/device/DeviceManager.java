/*
 * Declares what a concrete manager must supply: start with a DeviceManagerListener, stop, lookup
 * of supported types and of devices by type number, and one getter per device or system manager.
 * Service and device events come back through the two listener methods.
 */
package com.calsadex.sdk.device;

import com.calsadex.sdk.device.barcode.Barcode;
import com.calsadex.sdk.device.card.ContactlessCardReader;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;
import com.calsadex.sdk.device.card.SmartCardReader;
import com.calsadex.sdk.device.emv.EmvInterface;
import com.calsadex.sdk.device.led.Led;
import com.calsadex.sdk.device.pinpad.PinPad;
import com.calsadex.sdk.device.port.SerialPort;
import com.calsadex.sdk.device.printer.Printer;
import com.calsadex.sdk.system.HwSecurityManager;
import com.calsadex.sdk.system.SystemManager;
import com.calsadex.sdk.system.net.Net;
import com.calsadex.sdk.system.net.NetManager;

/**
 * Entry point of the SDK: binds the terminal's device service and hands out its devices.
 */
public abstract class DeviceManager {

	/**
	 * Protected connection flag for subclasses to keep; this class only declares it, starting
	 * false.
	 */
	protected boolean isConnect = false;

	public interface DeviceManagerListener {
		/**
		 * @param event 0 connected, 1 disconnected, 2 rejected (SDK version not compatible)
		 */
		int serviceEventNotify(int event);

		int deviceEventNotify(Device device, int event);
	}

	/**
	 * Version of this SDK, checked against the service version when the service connects.
	 */
	public String getSDKVersion() {
		// A constant, so every instance reports the same text; changing it changes what the
		// compatibility check compares.
		return "1.0.0";
	}

	/**
	 * Returns an int status; the listener then receives service events such as connected or
	 * rejected.
	 */
	public abstract int start(DeviceManagerListener listener);

	public abstract void stop();

	public abstract int[] getSupportedDevicesType();

	/**
	 * Takes a type number as indexed in Device.DEVICE_NAME and returns an array, so one type can
	 * map to several devices.
	 */
	public abstract Device[] getDeviceByType(int deviceType);

	public abstract void setPermEnable(int[] perm);

	public abstract EmvInterface getEmvInterface();

	public abstract FileSystem getFileSystem();

	public abstract Printer getPrinter();

	public abstract PinPad getPinPad();

	public abstract SerialPort getSerialPort();

	public abstract Led getLed();

	public abstract Net getNet();

	public abstract SmartCardReader getSmartCardReader();

	public abstract ContactlessCardReader getContactlessCardReader();

	public abstract MagneticStripeCardReader getMagneticCardReader();

	public abstract Barcode getBarcode();

	public abstract SystemManager getSystemManager();

	public abstract HwSecurityManager getHwSecurityManager();

	public abstract NetManager getNetworkManager();

	public abstract boolean isDeviceManagerConnetcted();
}
