/*
 * Drives a magnetic stripe reader through one of two remote services chosen at construction:
 * IMagneticStripeCardReader when the type is 1, IExternalCardReader otherwise. Each method repeats
 * that mType branch. open registers MagStripeCardReaderListener, either directly or through an
 * external-reader stub that forwards to it, so both paths set hasCard on a swipe. open and close
 * set the inherited mStatus and force flags, and getStatus reads mStatus back. listenForCard
 * relays service results to the caller on the main thread.
 */
package com.calsadex.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IExternalCardReader;
import com.calsadex.sdk.device.aidl.IExternalCardReaderListener;
import com.calsadex.sdk.device.aidl.IMagStripeCardReaderListener;
import com.calsadex.sdk.device.aidl.IMagneticStripeCardReader;
import com.calsadex.sdk.device.aidl.IOnMagneticStripeListener;
import com.calsadex.sdk.device.card.MagneticStripeCardListener;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;

public class MagStripeCardReaderImpl extends MagneticStripeCardReader{

	private String TAG = "CPos" + MagStripeCardReaderImpl.class.getSimpleName() + "-SDK:";
	
	private MagStripeCardReaderListener mListener = null;
	private IMagneticStripeCardReader mIMStripeCardReader;
	private IExternalCardReader mIExternalCardReader;
	/**
	 * Written from the binder thread that delivers magStripeCardNotify, hence volatile.
	 */
	private volatile boolean hasCard;

	/**
	 * Used by listenForCard so MagneticStripeCardListener.onNotify runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	

	private DeviceManagerImpl mHolder;
	
	public MagStripeCardReaderImpl(DeviceManagerImpl holder,int deviceType) {
		mHolder = holder;
		mType = deviceType;
		// type 1 is the built-in magnetic stripe reader, anything else goes through the external reader
		if(deviceType == 1){
			mIMStripeCardReader = IMagneticStripeCardReader.Stub.asInterface(holder
					.getDeviceBinderByType(deviceType));
		}else{
			mIExternalCardReader = IExternalCardReader.Stub.asInterface(holder
					.getDeviceBinderByType(deviceType));
		}

		mListener = new MagStripeCardReaderListener();
	}

	@Override
	public int open() {
		int i = -1;
		try {
			// Cleared before the remote call, so they are reset even when open fails.
			mbForceClosed = false;
			mbForceCancle = false;
			if(mType == 1){
				i = mIMStripeCardReader.open(mListener);
			}else{
				// The external service has its own callback interface; this stub forwards each
				// notification to mListener so hasCard is set as on the built-in path.
				i = mIExternalCardReader.open(new IExternalCardReaderListener.Stub() {
		            @Override
		            public int externalCardNotify() throws RemoteException {
		            	mListener.magStripeCardNotify();
		                return 0;
		            }});
			}
			if (i >= 0) {
				// 240 marks an opened reader; a negative result or an exception leaves the
				// previous status in place.
				mStatus = 240;
			}
		} catch (Exception e) {
			Log.e(TAG, "open failed " + e.getMessage());
		}
		return i;
	}

	@Override
	public int close() {
		int i = -1;
		try {
			mbForceClosed = true;
			// Flag and status change before the remote close, so getStatus reports 242 even if
			// that call throws.
			mStatus = 242;
			Log.e(TAG, "mIMStripeCardReader:"+mIMStripeCardReader);
			if(mType == 1){
				i = mIMStripeCardReader.close();
			}else{
				i = mIExternalCardReader.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "close failed " + e.getMessage());
		}
		return i;
	}
	
	private boolean isIndexInCorrectRange(int nTrackIndex){
		// Tracks 0, 1 and 2; any other index makes getTrackDataLength and getTrackError return -1
		// without a remote call.
		return (nTrackIndex >= 0) && (nTrackIndex <= 2);
	}
	@Override
	public byte[] getTrackData(int nTrackIndex) {
		try {
			byte[] nData = new byte[256];

			int nret;
			if(mType == 1){
				 // The index is passed as is; the returned count decides how much of nData is
				 // copied, and zero or a negative count gives null.
				 nret = mIMStripeCardReader.get_track_data(nTrackIndex, nData);
			}else{
				 nret = mIExternalCardReader.get_track_data(nTrackIndex, nData);
			}
			if (nret <= 0) {
				return null;
			} else {
				byte[] info = new byte[nret];
				System.arraycopy(nData, 0, info, 0, nret);
				return info;
			}

		} catch (Exception e) {
			
		}
		return null;
	}
	@Override
	public int waitForCard(int nWaitMs) {
		int i = -1;
		try {
			if(mType == 1){
				i = mIMStripeCardReader.waitForCard(nWaitMs);
			}else{
				i = mIExternalCardReader.waitForCard(nWaitMs);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return i;
	}
	public int getTrackDataLength(int nTrackIndex)
	{
		int i = -1;
		if(isIndexInCorrectRange(nTrackIndex))
		{
			try {
				if(mType == 1){
					i = mIMStripeCardReader.get_track_data_length(nTrackIndex);
				}else{
					i = mIExternalCardReader.get_track_data_length(nTrackIndex);
				}
			} catch (Exception e) {
				Log.e(TAG, "close failed " + e.getMessage());
			}
		}
		return i;
	}
	public int getTrackError(int nTrackIndex)
	{
		int i = -1;
		if(isIndexInCorrectRange(nTrackIndex))
		{
			try {
				if(mType == 1){
					i = mIMStripeCardReader.get_track_error(nTrackIndex);
				}else{
					i = mIExternalCardReader.get_track_error(nTrackIndex);
				}	
			} catch (Exception e) {
				Log.e(TAG, "close failed " + e.getMessage());
			}
		}
		return i;
	}
	
	@Override
	public int getStatus() {
		synchronized (this) {
			return mStatus;
		}
	}
	
	@Override
	public void setCheckLrc(int isCheckLrc){
		try {
			if(mType == 1){
				mIMStripeCardReader.set_check_lrc(isCheckLrc);
			}else{
				mIExternalCardReader.set_check_lrc(isCheckLrc);
			}
		} catch (Exception e) {
			Log.e(TAG, "setCheckLrc failed " + e.getMessage());
		}
	}

	private class MagStripeCardReaderListener extends IMagStripeCardReaderListener.Stub {

		@Override
		public int magStripeCardNotify() throws RemoteException {
			Log.e(TAG, "magStripeCardNotify");
			hasCard = true;
			return 0;
		}
	}

	@Override
	public void cancle(){
		try {
			if(mType == 1){
				mIMStripeCardReader.cancel();
			}else{
				mIExternalCardReader.cancel();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	@Override 
	public void listenForCard(final int nWaitMs, final MagneticStripeCardListener listener){
		// Tests the binder chosen by the same type rule as the other methods; if it is null,
		// nothing is registered and the listener is never called.
		if(mType == 1 ? mIMStripeCardReader != null : mIExternalCardReader != null){
			try{
				if(mType == 1){
					mIMStripeCardReader.listenForCard(nWaitMs,new IOnMagneticStripeListener.Stub(){
						@Override
			        	public void onNotify(final int result) {
							// onNotify arrives on a binder thread, so the result is posted to the
							// main looper before reaching the caller's listener.
							handler.post(new Runnable() {
								public void run() {
									listener.onNotify(result);
								}
							});
			        	}});
				}else{
					mIExternalCardReader.listenForCard(nWaitMs,new IOnMagneticStripeListener.Stub(){
						@Override
			        	public void onNotify(final int result) {
							handler.post(new Runnable() {
								public void run() {
									listener.onNotify(result);
								}
							});
			        	}});
				}
			}
			catch(RemoteException e){
				e.printStackTrace();
			}
		}
	}
}
