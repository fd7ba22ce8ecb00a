/*
 * Adapts the EMV kernel service, whose binder DeviceManagerImpl supplies, to the EmvInterface API.
 * Nearly every method forwards its arguments to the matching IEmvKernel call, swallows any
 * exception and returns a default result, mostly -1. Kernel callbacks arrive through the inner
 * listener, which turns them into Handler messages. Because of that, initialize must be given a
 * Handler before a transaction runs, or events are logged and dropped. The list and terminal
 * getters copy kernel output out of 1024-byte buffers into arrays trimmed to the length the kernel
 * returns.
 */
package com.calsadex.sdk.device.impl;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.aidl.IEmvKernel;
import com.calsadex.sdk.device.aidl.IEmvKernelListener;
import com.calsadex.sdk.device.emv.EmvInterface;

import java.util.ArrayList;
import java.util.List;

public class EmvInterfaceImpl extends EmvInterface {

	private static final String TAG = EmvInterfaceImpl.class.getSimpleName() + "-SDK:";
	private Handler mMyHandler;
	/**
	 * Reset to false on every initialize call; no method shown here sets it to true.
	 */
	protected boolean mbForceClosed = false;
	protected int mStatus = -1;
	private boolean mbSmartCardReaderOpened = false;
	private boolean mbContactlessCardReaderOpened = false;
	/**
	 * Last card event reported by the kernel, written while holding this instance's monitor so a
	 * thread waiting on the instance reads it after being notified.
	 */
	private int mCardEvent = -1;

	@Override
	public int getTagData(int nTag, byte[] pTagData) {
		// Stays -1 when the remote call throws, so callers cannot tell a binder failure from a
		// kernel error code of -1.
		int nResult = -1;
		try {
			nResult = mIEmvKernel.getTagData(nTag, pTagData);
		} catch (Exception e) {
		}

		return nResult;
	}

	@Override
	public int preprocess(int modes) {
		int nResult = -1;
		try {
			nResult = mIEmvKernel.preprocess(modes);
		} catch (Exception e) {
		}

		return nResult;
	}

	private DeviceManagerImpl mHolder;
	private IEmvKernel mIEmvKernel;
	private EmvKernelListener mIEmvKernelListener;

	/**
	 * The kernel proxy is bound once here; the listener created now is replaced by a new one on
	 * each initialize.
	 */
	public EmvInterfaceImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mIEmvKernel = IEmvKernel.Stub.asInterface(holder.getEmvKernelInterface());
		mIEmvKernelListener = new EmvKernelListener();
	}

	/**
	 * Its methods run on binder threads, so they never touch the Handler directly but go through
	 * the post methods, which queue messages for the Handler's own thread.
	 */
	private class EmvKernelListener extends IEmvKernelListener.Stub {

		public void emvCallback(int status, int code) throws RemoteException {
			Log.e(TAG, "emvCallback");
			postEmvProcessEvent(status, code);
		}

		public void emvCardEventCallback(int event) throws RemoteException {
			// Storing the event and calling notify under the outer instance's monitor wakes a
			// thread blocked in wait on that instance; the same event is then also posted to the
			// Handler.
			synchronized (EmvInterfaceImpl.this) {
				try {
					mCardEvent = event;
					EmvInterfaceImpl.this.notify();
					postCardEvent(event);
				} catch (Exception e) {
				}
			}
		}
	}

	private void postEmvProcessEvent(int status, int code) {
		if (mMyHandler == null) {
			Log.e(TAG, "Missed one emv message-status=" + status + " code=" + code);
			return;
		}
		// Process events use what Integer.MAX_VALUE with the status in arg1 and the code in arg2;
		// the what value is how a handler tells them from card events.
		Message m = Message.obtain(mMyHandler, Integer.MAX_VALUE, status, code);
		SzztDebug.d(TAG, "postEmvProcessEvent status=" + status + " code=" + code);
		mMyHandler.sendMessage(m);
	}

	private void postCardEvent(int event) {
		if (mMyHandler == null) {
			Log.e(TAG, "Missed one emv card event =" + event);
			return;
		}
		// Card events use what 0x6FFFFFFF with the event in arg1 and arg2 fixed at 0.
		Message m = Message.obtain(mMyHandler, 0x6FFFFFFF, event, 0);
		mMyHandler.sendMessage(m);
	}

	@Override
	public void initialize(Handler h) {
		try {
			mbForceClosed = false;
			// The Handler is installed before the listener is registered, so callbacks triggered
			// by registration can already be delivered.
			mMyHandler = h;
			mIEmvKernelListener = new EmvKernelListener();
			Log.w(TAG, "mIEmvKernelListener-->" + mIEmvKernelListener);
			mIEmvKernel.initialize(mIEmvKernelListener);
		} catch (Exception e) {
		}
	}

	@Override
	public String getVersion() {
		String result = null;
		try {
			result = mIEmvKernel.getVersion();
		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setTransAmount(long amount) {
		int result = -1;
		try {
			result = mIEmvKernel.setTransAmount(amount);
		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setOtherAmount(long amount) {
		int result = -1;
		try {
			result = mIEmvKernel.setOtherAmount(amount);
		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setTransType(byte type) {
		int result = -1;
		try {
			result = mIEmvKernel.setTransType(type);
		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setAccountTypeSelected(int type) {
		int result = -1;
		try {
			result = mIEmvKernel.setAccountTypeSelected(type);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int process() {
		int result = -1;
		try {
			result = mIEmvKernel.process();

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int isNeedAdvice() {
		// Unlike the other calls, a failed call here yields 0 rather than -1.
		int result = 0;
		try {
			result = mIEmvKernel.isNeedAdvice();

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int isNeedSignature() {
		int result = -1;
		try {
			result = mIEmvKernel.isNeedSignature();

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setForceOnline(int flag) {
		int result = -1;
		try {
			result = mIEmvKernel.setForceOnline(flag);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int getCardCandidateList(byte[] data) {
		int result = -1;
		try {
			result = mIEmvKernel.getCardCandidateList(data);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setCardCandidateListResult(int result) {
		int ret = -1;
		try {
			ret = mIEmvKernel.setCardCandidateListResult(result);
		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public int setIdCheckResult(int result) {
		int ret = -1;
		try {
			ret = mIEmvKernel.setIdCheckResult(result);

		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public int setOnlinePinEntered(int flag, byte[] pinBlock, int size) {
		int ret = -1;
		try {
			ret = mIEmvKernel.setOnlinePinEntered(flag, pinBlock, size);

		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public int setPinByPassConfirmed(int flag) {
		int ret = -1;
		try {
			ret = mIEmvKernel.setPinByPassConfirmed(flag);

		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public int setOnlineResult(int flag, byte[] data, int size) {
		int ret = -1;
		try {
			ret = mIEmvKernel.setOnlineResult(flag, data, size);

		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public int clearAidParam() {
		int result = -1;
		try {
			result = mIEmvKernel.clearAidParam();

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int updateAidParam(int type, byte[] AIDinfo) {
		int result = -1;
		try {
			result = mIEmvKernel.updateAidParam(type, AIDinfo);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int clearCAPKParam() {
		int result = -1;
		try {
			result = mIEmvKernel.clearCAPKParam();

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int updateCAPKParam(int type, byte[] CAPKinfo) {
		int result = -1;
		try {
			result = mIEmvKernel.updateCAPKParam(type, CAPKinfo);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setTerminalParam(byte[] TerminalParam) {
		int result = -1;
		try {
			result = mIEmvKernel.setTerminalParam(TerminalParam);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setCardType(int type) {
		int result = -1;
		try {
			result = mIEmvKernel.setCardType(type);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int addCardBlack(byte[] cardBlack) {
		int result = -1;
		try {
			result = mIEmvKernel.addCardBlack(cardBlack);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int addCertBlack(byte[] certBlack) {
		int result = -1;
		try {
			result = mIEmvKernel.addCertBlack(certBlack);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int clearCardBlack() {
		int result = -1;
		try {
			result = mIEmvKernel.clearCardBlack();

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int clearCertBlack() {
		int result = -1;
		try {
			result = mIEmvKernel.clearCertBlack();

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int processExit() {
		int result = -1;
		try {
			result = mIEmvKernel.processExit();

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setIssrefResult(int result) {
		int ret = -1;
		try {
			ret = mIEmvKernel.setIssrefResult(result);

		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public int setOfflinePinEntered(int flag, byte[] pinBlock, int size) {
		int ret = -1;
		try {
			ret = mIEmvKernel.setOfflinePinEntered(flag, pinBlock, size);

		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public int getTransLog(int operType, byte[] data) {
		int result = -1;
		try {
			// The buffer's capacity is sent along with it; a null buffer is reported as capacity 0
			// instead of throwing locally.
			result = mIEmvKernel.getTransLog(operType, data, data == null ? 0 : data.length);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int getICCTagData(int tag, byte[] pTagData) {
		int result = -1;
		try {
			result = mIEmvKernel.getICCTagData(tag, pTagData);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public int setICCTagData(int tag, byte[] pTagData) {
		int result = -1;
		try {
			result = mIEmvKernel.setICCTagData(tag, pTagData);

		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public List<byte[]> getAidParam() {
		List<byte[]> listAid = null;
		try {
			listAid = new ArrayList<byte[]>();
			int mIndex = 0;
			byte[] mData = null;
			// Reads entries by index from 0 until the kernel returns a length of 0 or less; for
			// example, lengths 37, 52 then 0 yield a list of two arrays of 37 and 52 bytes. An
			// empty table gives an empty list.
			while (true) {
				mData = new byte[1024];
				int len = mIEmvKernel.getAidParam(mIndex, mData);
				if (len > 0) {
					byte[] retdata = new byte[len];
					// Only the first len bytes of the 1024-byte buffer are kept for the entry.
					System.arraycopy(mData, 0, retdata, 0, len);
					listAid.add(retdata);
					mIndex++;
				} else {
					break;
				}
			}

		} catch (Exception e) {
			SzztDebug.e(TAG, "getAidParam failed:" + e.getMessage());
			// An exception discards entries already read and returns null rather than a partial
			// list.
			listAid = null;
		}
		return listAid;
	}

	@Override
	public List<byte[]> getCapkParam() {
		List<byte[]> listCAPK = null;
		try {
			listCAPK = new ArrayList<byte[]>();
			int mIndex = 0;
			byte[] mData = null;
			while (true) {
				mData = new byte[1024];
				// Same index walk as getAidParam: stops at the first non-positive length, and null
				// is returned if any call throws.
				int len = mIEmvKernel.getCapkParam(mIndex, mData);
				if (len > 0) {
					byte[] retdata = new byte[len];
					System.arraycopy(mData, 0, retdata, 0, len);
					listCAPK.add(retdata);
					mIndex++;
				} else {
					break;
				}
			}

		} catch (Exception e) {
			SzztDebug.e(TAG, "getCapkParam failed:" + e.getMessage());
			listCAPK = null;
		}

		return listCAPK;
	}

	/**
	 * Returns a copy of changeArray extended by length zero bytes at the end; a null array throws.
	 */
	private static byte[] arrycopy(byte[] changeArray, int length) {
		byte[] ret = new byte[changeArray.length + length];
		System.arraycopy(changeArray, 0, ret, 0, changeArray.length);
		return ret;
	}

	@Override
	public byte[] getTerminal() {
		byte[] terminal = null;
		try {
			byte[] mTerminal = new byte[1024];
			int len = mIEmvKernel.getTerminalParam(mTerminal);
			// A non-positive length leaves terminal null, the same result as a thrown exception.
			if (len > 0) {
				terminal = new byte[len];
				System.arraycopy(mTerminal, 0, terminal, 0, len);
			}

		} catch (Exception e) {
			SzztDebug.e(TAG, "getTerminal failed:" + e.getMessage());
			terminal = null;
		}
		return terminal;
	}

	@Override
	public int setECComfirm(int result) {
		int ret = -1;
		try {
			ret = mIEmvKernel.setECComfirm(result);
		} catch (Exception e) {
			SzztDebug.e(TAG, "getTerminal failed:" + e.getMessage());
		}
		return ret;
	}
}
