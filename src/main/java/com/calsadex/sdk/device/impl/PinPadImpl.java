/*
 * Wraps a remote PIN pad service reached through a binder proxy: each method forwards its
 * arguments to the matching IPinPad call and turns exceptions into a fallback result, mostly -1 or
 * null, instead of throwing. open(), close() and getStatus() share the inherited mStatus and
 * mbForceClosed fields under the instance lock, so the stored status reflects whichever of them
 * ran last. PIN entry results arrive on a binder thread and are reposted to the main looper
 * through the shared handler before the caller's listener runs. Key download, encryption and MAC
 * calls fill caller-supplied output arrays and return the service's code.
 */
package com.calsadex.sdk.device.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IOnPinpadKeyListener;
import com.calsadex.sdk.device.aidl.IOnPinpadResultListener;
import com.calsadex.sdk.device.aidl.IPinPad;
import com.calsadex.sdk.device.pinpad.PinPad;

public class PinPadImpl extends PinPad{

	private String TAG = "CPos" + PinPadImpl.class.getSimpleName();
	private IPinPad mIPinPad;
	/**
	 * Bound to the main looper, so PIN result callbacks reach listeners on the main thread
	 * whichever binder thread delivered them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private DeviceManagerImpl mHolder;
	
	/**
	 * The proxy is created once here from the holder's binder for this type and used by every
	 * later call.
	 */
	public PinPadImpl(DeviceManagerImpl holder, int type) {
		this.mHolder = holder;
		mIPinPad = IPinPad.Stub.asInterface(holder.getDeviceBinderByType(type));
	}

	@Override
	public byte[] getSerialNo() {
		byte[] bRet = null;
		try {
			// The service writes the serial into this 512-byte scratch buffer and returns its
			// length; a reply of 10 yields a 10-byte array, while zero, a negative code or an
			// exception leaves null.
			byte[] tmp = new byte[512];
			int nRet = mIPinPad.pinpadGetSerialNo(tmp);
			if(nRet > 0) {
				bRet = new byte[nRet];
				System.arraycopy(tmp, 0, bRet, 0, nRet);
			}
		} catch (Exception e) {
		}
		return bRet;
	}



	public int open() {
		// Locking on this makes the status check and the update atomic against close() and
		// getStatus().
		synchronized(this) {
			int nRet = 0;

			// already open (240) or busy (241): nothing to do
			if(mStatus==240
					||mStatus==241){
				return nRet;
			}

			try {
				nRet=  mIPinPad.open();
			   // Status and flag change only on a zero return; a failing open passes the service
			   // code through unchanged, and an exception gives -1.
			   if(nRet==0) {
				   mbForceClosed = false;
				   mStatus =240;
			   }
			}catch (Exception e){
				nRet = -1;
			}
			return nRet;
		}
	}
	public int close() {
		synchronized(this) {
			int nRet = -1;
			try {
				// Flag and status are set before the remote call, so the object counts as closed
				// even if the service throws, in which case -1 is returned.
				mbForceClosed = true;
				mStatus = 242;
				nRet = mIPinPad.close();
			}catch (Exception e){

			}
			return nRet;
		}
	}
	public int getStatus(){
		synchronized(this) {
			return mStatus;
		}
	}
	
	/**
	 * Unlike open(), this overload neither checks nor updates mStatus, and key presses reach the
	 * listener directly on the binder thread, not through the handler.
	 */
	public int open(final OnSendKeyListerner listener) {
		int nRet = -1;
		try {
			nRet = mIPinPad.pinpadOpen(new IOnPinpadKeyListener.Stub() {
				
				@Override
				public void onSendKey(int nKeyIndex) throws RemoteException {
					listener.onSendKey(nKeyIndex);
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}
	
	public int updateUserKey(int nKeyIndex, int nKeyType, int nWorkKeyID, byte[] encrptedWorkKey) {
		int nRet = -1;
		try {
			// The service takes the key type before the key index, so the first two parameters
			// swap places when forwarded; the check value is null and the mode is fixed at 1.
			nRet = mIPinPad.pinpadDownloadWKey(nKeyType, nKeyIndex, nWorkKeyID, encrptedWorkKey, null, 1);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}
	public int updateUserKey(int mkeyIndex, int keyType, int ukeyIndex, byte[] ukey, byte[] checkValue, int mode) {
		int nRet = -1;
		try {
			nRet = mIPinPad.pinpadDownloadWKey(keyType, mkeyIndex, ukeyIndex, ukey, checkValue, mode);
		}catch(Exception e) {
		}
		return nRet;
	}
	public int updateMasterKey(int keyType, int nKeyIndex,byte[] masterKey, byte[] checkValue, int mode) {
		int nRet = -1;
		try {
			nRet = mIPinPad.pinpadDownloadMKey(keyType,nKeyIndex, masterKey, checkValue,mode);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}
	public int updateMasterKey(int nKeyIndex,byte[] masterKey, byte[] checkValue) {
		int nRet = -1;
		try {
			// Key type -1 and mode 1 are fixed, while the caller's check value is passed on.
			nRet = mIPinPad.pinpadDownloadMKey(-1,nKeyIndex, masterKey, checkValue, 1);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}
	public int encryptData(int nKeyIndex,byte[] datain, byte[] dataout) {
		int nRet = -1;
		try {
			// Operation 0 matches the isEncrypt=true mapping of the next overload; mode is fixed
			// at 1 and no IV is sent.
			nRet = mIPinPad.pinpadEncryptOrDecrypt(nKeyIndex, 0 ,1,null, datain, dataout);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}
	public int encryptData(int nKeyIndex, boolean isEncrypt, byte[] iv, byte[] datain, byte[] dataout, int mode) {
		int nRet = -1;
		try {
			// true maps to 0 and false to 1, so a decrypt request sends operation 1.
			nRet = mIPinPad.pinpadEncryptOrDecrypt(nKeyIndex,  isEncrypt?0:1, mode,iv, datain, dataout);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}
	public int calculateMac(int nKeyIndex,byte[] datain, int mac_mode, byte[] macout) {
		int nRet = -1;
		try {
			// No IV and mode 1; exceptions here are swallowed silently and leave -1.
			nRet = mIPinPad.pinpadMacCalculate(nKeyIndex, null, datain, mac_mode, macout,1);
		}catch(Exception e) {

		}
		return nRet;
	}
	public int calculateMac(int keyIndex,byte[] iv, byte[] datain,int mac_mode, byte[] macout, int mode) {
		int nRet = -1;
		try {
			nRet = mIPinPad.pinpadMacCalculate(keyIndex, iv, datain, mac_mode, macout,mode);
		}catch(Exception e) {

		}
		return nRet;
	}


	public int showText(int x, byte[] text, boolean isSetLang) {
		int nRet = -1;
		try {
			nRet = mIPinPad.pinpadShowText(x, text,isSetLang ? 1 :0);
		}catch(Exception e) {

		}
		return nRet;
	}

	/**
	 * Nothing is returned: the outcome arrives only through the listener, and if the remote call
	 * throws, the listener is never called. Algorithm mode 2 and format 1 are fixed.
	 */
	public void calculatePinBlock(int nKeyIndex, byte[] pin, int minLen, int maxLen,final OnInputResultListener listener) {
		try {
			mIPinPad.pinpadGetPin(nKeyIndex, pin,minLen,maxLen,2, 1, new IOnPinpadResultListener.Stub() {
				
				@Override
				public void onInputResult(final int ret, final byte[] datain) throws RemoteException {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onInputResult(ret, datain);
						}
					});
				}
				
			});
		}catch(Exception e) {

		}
	}
	public int confirmInput() {
		int nRet = -1;
		try {
			nRet = mIPinPad.pinpadConfirmInput();
		}catch(Exception e) {

		}
		return nRet;
	}
	public int calculateOfflinePin(int pinLen, int timeout, boolean isCardCheck, final OnInputResultListener listener) {
		int nRet = -1;
		try {
			// Only RemoteException is caught here, so other runtime exceptions reach the caller.
			nRet = mIPinPad.pinpadGetOfflinePin(pinLen, timeout, isCardCheck ? 1 : 0, new IOnPinpadResultListener.Stub() {
				
				@Override
				public void onInputResult(final int errCode, final byte[] exData) throws RemoteException {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onInputResult(errCode, exData);
						}
					});
				}
			});
		}catch(RemoteException e) {
			e.printStackTrace();
		}
		
		return nRet;
	}
	public  int isKeyExist(int keyType, int keyIndex, int keySN){
		int ret = -1;
		try {
		  ret =  mIPinPad.isKeyExistBymode(keyType,keyIndex,keySN);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int setPinLimit(byte[] blimit) {
		int ret = -1;
		try {
			ret =  mIPinPad.setPinLimit(blimit);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public int cancleInput(){
		int ret = -1;
		try {
			ret = mIPinPad.pinpadCancleInput();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return ret;
	}
	public int updatePTK(int keyIndex,byte[] key,byte[] checkValue,int type){
		int ret = -1;
		try {
			ret = mIPinPad.pinpadDownloadPTK(keyIndex,key,checkValue,type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Same flow as the shorter overload, but the algorithm mode and PIN format come from the
	 * caller.
	 */
	public void calculatePinBlock(int nKeyIndex, byte[] pin, int minLen, int maxLen,final int pinAlgMode,final int pinFormat,final OnInputResultListener listener) {
		try {
			mIPinPad.pinpadGetPin(nKeyIndex, pin,minLen,maxLen,pinAlgMode, pinFormat, new IOnPinpadResultListener.Stub() {
				@Override
				public void onInputResult(final int ret, final byte[] datain) throws RemoteException {
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener.onInputResult(ret, datain);
						}
					});
				}

			});
		}catch(Exception e) {}
	}

	public  byte[] getKCV(int keyType,int keyIndex,int workKeyMode){
		byte[] result =null;
		try {
			// The KCV is written into a 16-byte buffer and trimmed to the returned length: a reply
			// of 4 gives a 4-byte array, a non-positive reply gives null.
			byte[] kcv = new byte[16];
			int ret = mIPinPad.pinpadGetKCV(keyType,keyIndex,kcv,workKeyMode);
			if (ret>0){
				result = new byte[ret];
				System.arraycopy(kcv,0,result,0,ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  result;
 }

	@Override
	public int setPinViewStyle(Bundle pArgs) {
		// The only method that checks the proxy for null, returning -1 instead of calling it.
		if(mIPinPad!=null){
			try {
			return  mIPinPad.pinpadSetPinStyle(pArgs);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public int encryptData(int nKeyIndex, int encryptType, byte[] iv, byte[] datain,byte[] dataout, int mode) {
		int nRet = -1;
		try {
			// encryptType is forwarded as given, unlike the boolean overload, which maps to 0 or
			// 1.
			nRet = mIPinPad.pinpadEncryptOrDecrypt(nKeyIndex, encryptType ,mode,iv, datain, dataout);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}
}
