/*
 * Declares sensor access: open with a device type, name, key and listener, then enroll, capture,
 * template and matching calls, with stored fingers addressed by int id. getCodeMessage turns a
 * result code into text, and close is made abstract again.
 */
package com.calsadex.sdk.device.finger;

import android.graphics.Bitmap;

import com.calsadex.sdk.device.Device;

/**
 * Fingerprint sensor (device type 17).
 */
public abstract class FingerPrint extends Device {

	public interface FingerPrintListener {
		/**
		 * Progress callback carrying a GUI state, a progress value and an info string.
		 */
		void onFingerPrintCallback(int dwGuiState, int byProgress, String pInfo);
	}

	/** A captured image: the raw data and the bitmap made from it. */
	public static class FingerImage {
		public byte[] mImgData;
		/**
		 * The bitmap and the raw bytes are separate fields; nothing here keeps them in step.
		 */
		public Bitmap mBitmap;
	}

	public FingerPrint() {
		mType = 17;
	}

	public abstract int getSensorType(int[] sensorType);

	public abstract int enroll(int fidIndex, long timeout);

	public abstract int close();

	public abstract int open(int devType, String devName, String key, FingerPrintListener listener);

	public abstract int getNextId();

	public abstract int deleteFinger(int fingerId);

	public abstract int deleteAllFingers();

	public abstract int getAllFingers();

	public abstract byte[] getSN();

	public abstract FingerImage getImage(long timeout, int saveImg);

	public abstract byte[] getFingerTemplate(int process, int updateFeature, int saveImg, int timeout);

	public abstract int storeFinger(byte[] template, int fingerId);

	public abstract byte[] loadFinger(int fingerId);

	public abstract int match(byte[] template1, byte[] template2);

	public abstract int verify(int fingerId, int secLevel);

	public abstract int verifyAll(int fingerId);

	public abstract byte[] getCapture(long timeout);

	public abstract String getCodeMessage(int code);
}
