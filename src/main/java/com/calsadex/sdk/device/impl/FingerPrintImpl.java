/*
 * Wraps the remote fingerprint service, taken from DeviceManagerImpl by mType, for enrolment,
 * capture, template storage and matching. Each method forwards to IFingerPrint and, on any
 * exception, returns -1 or null without logging; getImage is the exception and prints the stack
 * trace. Progress callbacks reach the caller only after open. That method keeps the caller's
 * listener in mListener and gives the service a new FingerPrintListenerImpl, which forwards each
 * OnFingerPrintCallback to that listener.
 */
package com.calsadex.sdk.device.impl;

import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IFingerPrint;
import com.calsadex.sdk.device.aidl.IFingerPrintListener;
import com.calsadex.sdk.device.finger.FingerPrint;

public class FingerPrintImpl extends FingerPrint {
	private String TAG = "CPos" + FingerPrintImpl.class.getSimpleName();
	private IFingerPrint mFingerPrint = null;
	private DeviceManagerImpl mHolder;
	/**
	 * Set by open and read from binder threads by FingerPrintListenerImpl; while it is null,
	 * service callbacks are dropped.
	 */
	private FingerPrintListener mListener;

	public FingerPrintImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mFingerPrint = IFingerPrint.Stub.asInterface(holder.getDeviceBinderByType(mType));
	}
	
	public int getSensorType(int[] sensorType) {
		int ret = -1;
		try {
			ret = mFingerPrint.getSensorType(sensorType);
		} catch (Exception e) {
		}
		return ret;
	}
	@Override
	public int enroll(int fidIndex, long timeout) {
		int ret = -1;
		try {
			ret = mFingerPrint.enroll(fidIndex, timeout);
		} catch (Exception e) {
		}
		return ret;
	}

	public int close() {
		int ret = -1;
		try {
			ret = mFingerPrint.close();
		} catch (Exception e) {
		}
		return ret;
	}

	public int open(int unDevType, String unDevName, String sKey,
			FingerPrintListener listener) {
		try {
			mListener = listener;
			// A fresh stub is registered on every open, but every stub forwards to whichever
			// listener open stored last.
			return mFingerPrint.open(unDevType, unDevName, sKey, new FingerPrintListenerImpl());
		} catch (Exception e) {
		}
		// Reached only when the remote open throws; the listener has already been stored by then.
		return -1;
	}

	public int getNextId() {
		int ret = -1;
		try {
			ret = mFingerPrint.getNextID();
		} catch (Exception e) {
		}
		return ret;

	}

	public int deleteFinger(int fingerId) {
		int ret = -1;
		try {
			ret = mFingerPrint.deleteFinger(fingerId);
		} catch (Exception e) {
		}
		return ret;

	}

	public int deleteAllFingers() {
		int ret = -1;
		try {
			ret = mFingerPrint.deleteAllFinger();
		} catch (Exception e) {
		}
		return ret;

	}

	public int getAllFingers() {
		int ret = -1;
		try {
			ret = mFingerPrint.getAllFingers();
		} catch (Exception e) {
		}
		return ret;

	}

	public byte[] getSN() {
		byte[] ret = null;
		try {
			ret = mFingerPrint.getSN();
		} catch (Exception e) {
		}
		return ret;

	}

	public FingerImage getImage(long timeout, int saveImg) {

		FingerImage image = null;
		try {

			byte[] img = mFingerPrint.getImage(timeout, saveImg);
			// Logs each non-zero byte of the raw image together with its index.
			for (int i = 0; i < img.length; i++) {
				if (img[i] != 0) {
					Log.e("img", img[i]+" "+i);
				}
			}

			if (img != null) {
				// The FingerImage holds the raw bytes and a bitmap that the service builds from
				// them in a second remote call.
				image = new FingerImage();
				image.mImgData = img;
				image.mBitmap = mFingerPrint.PTBitmapFromRaw(img);
				Log.e(TAG,"mFingerImage.mBitmap-->"+image.mBitmap+"-->"+img.length);
			}
		} catch (Exception e) {
            // A failure in either remote call leaves image null, so the caller gets null.
            e.printStackTrace();
		}
		return image;
	}

	public byte[] getFingerTemplate(int process, int updateFeature, int saveImg,
			int fingerId) {
		byte[] ret = null;
		try {
			// All four arguments are passed through unchanged; a null result means either the
			// service returned none or the call threw.
			ret = mFingerPrint.getFingerTemplate(process, updateFeature,
					saveImg, fingerId);
		} catch (Exception e) {
		}
		return ret;
	}

	public int storeFinger(byte[] byteTemplate,
			int fingerId) {
		int ret = -1;
		try {
			ret = mFingerPrint.storeFinger(byteTemplate, fingerId);
		} catch (Exception e) {
		}
		return ret;

	}

	public byte[] loadFinger(int fingerId) {
		byte[] ret = null;
		try {
			ret = mFingerPrint.loadFinger(fingerId);
		} catch (Exception e) {
		}
		return ret;
	}

	public int match(byte[] byteTemplate1, byte[] byteTemplate2) {
		int ret = -1;
		try {
			ret = mFingerPrint.match(byteTemplate1, byteTemplate2);
		} catch (Exception e) {
		}
		return ret;
	}

	public int verify(int fingerId, int secLevel) {
		int ret = -1;
		try {
			ret = mFingerPrint.verify(fingerId, secLevel);
		} catch (Exception e) {
		}
		return ret;
	}

	public int verifyAll(int fingerId) {
		int ret = -1;
		try {
			ret = mFingerPrint.verifyAll(fingerId);
		} catch (Exception e) {
		}
		return ret;
	}

	public byte[] getCapture(long timeout) {
		byte[] ret = null;
		try {
			ret = mFingerPrint.getCapture(timeout);
		} catch (Exception e) {
		}
		return ret;
	}
	
	public String getCodeMessage(int code) {
		String ret = null;
		try {
			ret = mFingerPrint.getCodeMessage(code);
		} catch (Exception e) {
		}
		return ret;
	}
	
	public class FingerPrintListenerImpl extends IFingerPrintListener.Stub {

		@Override
		public void OnFingerPrintCallback(int dwGuiState, int byProgress,
				String pInfo) throws RemoteException {
			// Callbacks arriving before open stores a listener, or after a null one is stored, are
			// ignored.
			if(mListener != null){
				mListener.onFingerPrintCallback(dwGuiState, byProgress, pInfo);
			}
		}

	}

}
