package com.calsadex.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.Constants;
import com.calsadex.sdk.device.aidl.IOnSmartCardReaderListener;
import com.calsadex.sdk.device.aidl.ISmartCardReader;
import com.calsadex.sdk.device.aidl.ISmartCardReaderListener;
import com.calsadex.sdk.device.card.ATR;
import com.calsadex.sdk.device.card.SmartCardReader;
import com.calsadex.sdk.device.card.SmartCardSlotInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class SmartCardReaderImpl extends SmartCardReader {
	private String TAG = "CPos" + SmartCardReaderImpl.class.getSimpleName();

	/**
	 * Per-slot states kept in SCReaderSlotClient.mStatus. The reader-wide status uses separate
	 * values: 240 after an open, 1 after close().
	 */
	private static final int STATUS_OPENED = 0;
	private static final int STATUS_CLOSED = 1;
	private static final int STATUS_POWERONED = 2;
	private static final int STATUS_POWEROFFED = 3;
	private static final int STATUS_CARD_INSERT = 4;
	private static final int STATUS_CARD_REMOVE = 5;
	private DeviceManagerImpl mHolder;
	private ISmartCardReader mISmartCard;
	/**
	 * Opened slots keyed by slot index. Access it while holding this object's lock.
	 */
	private HashMap<Integer, SCReaderSlotClient> mOpendedSlot;
	private int mMaxSlotNumber = -1;
	/**
	 * Bound to the main looper so every listener callback runs on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	SmartCardReaderListener mSmartCardListener = null;
	private ATR powerOnATR;

	public ATR getATR() {
		return powerOnATR;
	}

	/**
	 * Construction of class SmartCardReaderImpl
	 *
	 * @param holder
	 *            the device manager providing the service binder
	 */
	public SmartCardReaderImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		// get the Binder ISmartCardReader
		mISmartCard = ISmartCardReader.Stub.asInterface(holder.getDeviceBinderByType(mType));

		// create the listener passed to the service on init
		mSmartCardListener = new SmartCardReaderListener();

		mOpendedSlot = new HashMap<>();
	}

	/**
	 * Transmits command to the card in a SmartCard slot
	 *
	 * @param nSlotIndex
	 *            The index of slot to be used, start from 0.
	 * @param byteArrayAPDU
	 *            Data buffer, contains output APDU data.
	 * @param byteArrayResponse
	 *            Data buffer, contains the response data.
	 *
	 * @return the service result, -102 for null buffers, -1 if the slot is
	 *         not opened, not powered on or the call failed.
	 */

	public int transmit(int nSlotIndex, byte[] byteArrayAPDU, byte[] byteArrayResponse) {
		int nRet = -1;

		if ((byteArrayAPDU != null) && (byteArrayResponse != null)) {
			synchronized (this) {
				SCReaderSlotClient client = this.getClientLocked(nSlotIndex);
				if (client == null) {
					// no client opened the slot
				} else if (client.mStatus != STATUS_POWERONED) {
					Log.e(TAG, "Slot " + nSlotIndex + " is not powered on");
				} else {
					// Transmit needs STATUS_POWERONED. An insert or remove event from the service
					// replaces that state, so after such an event the card must be powered on
					// again, or found present by isCardReady, before transmit works.
					nRet = -1;
					try {
						Log.e(TAG, "client.nHandle:" + client.nHandle);
						nRet = mISmartCard.smartcardTransmit(client.nHandle, byteArrayAPDU, byteArrayResponse);
					} catch (Exception e) {
						Log.e(TAG, " " + e.getMessage());
					}
				}
			}
		} else {
			nRet = -102;
		}

		return nRet;
	}

	/**
	 * Sets information for different types of smart cards in a slot.
	 *
	 * @param nSlotIndex
	 *            The index of slot to be used.
	 * @param slotInfo
	 *            SmartCardSlotInfo object containing the information of slot to
	 *            be used
	 *
	 * @return the service result, -102 for null slotInfo, -1 if the slot is
	 *         not opened.
	 */
	public int setSlotInfo(int nSlotIndex, SmartCardSlotInfo slotInfo) {
		int nRet = -102;

		if (slotInfo != null) {
			synchronized (this) {
				SCReaderSlotClient client = this.getClientLocked(nSlotIndex);
				if (client == null) {
					nRet = -1;
				} else {
					nRet = 0;
					try {
						nRet = mISmartCard.smartcardSetSlotInfo(client.nHandle, slotInfo);
					} catch (Exception e) {
						Log.e(TAG, " " + e.getMessage());
					}
					// slotInfo is stored even when the service call throws, and in that case 0 is
					// returned.
					client.slotInfo = null;
					client.slotInfo = slotInfo;
				}
			}
		}

		return nRet;
	}

	/**
	 * Queries the current status of a SmartCard slot.<br>
	 * Note: this interface can only query the status of a slot opened by
	 * current object. If the slot is not opened, -1 will be returned.
	 *
	 * @param nSlotIndex
	 *            The index of slot to be queried.
	 * @return The presence result of the specified slot.
	 */
	public int isCardReady(int nSlotIndex) {
		int nSlotStatus = -1;
		synchronized (this) {
			SCReaderSlotClient client = this.getClientLocked(nSlotIndex);
			if (client == null) {
				nSlotStatus = -1;
			} else {
				nSlotStatus = 0;
				try {
					nSlotStatus = mISmartCard.smartcardQueryPresence(client.nHandle);
					// A positive presence result marks the slot powered on, which lets transmit
					// proceed without a powerOn call.
					if (nSlotStatus > 0) {
						client.setStatus(STATUS_POWERONED);
					}
				} catch (Exception e) {
					Log.e(TAG, " " + e.getMessage());
				}

			}
		}

		return nSlotStatus;
	}

	/**
	 * Gets the maximum number of SmartCard slots supported.
	 *
	 * @return Maximum number of SmartCard slots supported, -1 on failure.
	 */
	public int queryMaxSlotNumber() {
		int nRet;
		// -1 means the count is not yet known. A failed or -1 answer is not cached, so the next
		// call asks the service again.
		if (mMaxSlotNumber != -1) {
			nRet = mMaxSlotNumber;
		} else {
			try {
				mMaxSlotNumber = mISmartCard.smartcardQueryMaxNumber();
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
				mMaxSlotNumber = -1;
			}
			nRet = mMaxSlotNumber;
		}

		return nRet;
	}

	/**
	 * Waits for a card to be present
	 *
	 * @param nSlotIndex
	 *            The index of slot to be used.
	 * @param waitMs
	 *            The timeout value (<b>millisecond</b>)
	 *
	 * @return the service result, -102 for invalid parameters, -1 on failure
	 */
	public int waitForCard(int nSlotIndex, int waitMs) {
		int nRet = -102;

		// Timeouts below Constants.WAIT_INFINITE, and indexes that fail checkIndex, return -102
		// without calling the service.
		if (waitMs >= Constants.WAIT_INFINITE) {
			if (checkIndex(nSlotIndex)) {
				nRet = -1;
				try {
					// Returns -1 when no service interface is available.
					if (mISmartCard != null) {
						nRet = mISmartCard.waitForCard(nSlotIndex, waitMs);
					}

				} catch (Exception e) {
					Log.e(TAG, " " + e.getMessage());
				}

			}

		}
		return nRet;
	}

	/**
	 * check the parameter
	 *
	 * @param nSlotIndex
	 *            The index of slot to be used.
	 *
	 * @return true for normal parameters<br>
	 *         false for wrong parameters
	 */
	private boolean checkIndex(int nSlotIndex) {
		Log.e(TAG, "nSlotIndex-->" + nSlotIndex + " queryMaxSlotNumber-->" + queryMaxSlotNumber());
		// An index passes when it is below the cached slot count. While the service query keeps
		// failing, the count stays -1 and is queried again on every check.
		if (nSlotIndex < queryMaxSlotNumber()) {
			return true;
		}
		return false;
	}

	/**
	 * initialize the card reader
	 */
	private void initLocked() {
		try {
			int nRet = mISmartCard.smartcardInit(this.mSmartCardListener);
			if (nRet != 0) {
				Log.e(TAG, "init error:" + String.format("0x%x", nRet));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "init error:" + e.getMessage());
		}
	}

	/**
	 * stop using card reader
	 */
	private void terminateLocked() {
		// The service is terminated only when no slot is left open. close() clears the map first,
		// so it always terminates; close(int) terminates only after removing the last slot.
		if (mOpendedSlot.isEmpty()) {
			try {
				int nRet = mISmartCard.smartcardTerminate();
				if (nRet != 0) {
					Log.e(TAG, "terminate error:" + getErrorCodeInHex(nRet));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "init error:" + e.getMessage());
			}
		}
	}

	/**
	 * Opens a slot of SmartCard for transaction.
	 *
	 * @param nSlotIndex
	 *            The index of slot to be used.
	 * @param clientListener
	 *            The client callback object as a parameter.
	 *
	 * @return the slot index on success or an error code. If the slot is
	 *         already opened by this object, it is closed and opened again.
	 */
	public int open(int nSlotIndex, SCReaderListener clientListener) {

		synchronized (this) {
			mbForceClosed = false;
			mbForceCancle = false;
			int nRet = -102;
			if (!checkIndex(nSlotIndex)) {
				nRet = -102;
			} else {
				// Init runs on every open, before any slot handle is requested.
				initLocked();
				SCReaderSlotClient client = this.getClientLocked(nSlotIndex);
				// A slot already opened by this object has its old handle closed and its entry
				// dropped before a new handle is requested.
				if (client != null) {
					// if openned, close first
					closeDirectly(client.nHandle, client.mStatus == STATUS_POWERONED);
					this.mOpendedSlot.remove(nSlotIndex);
				}

				client = this.new SCReaderSlotClient(nSlotIndex, clientListener);
				nRet = -1;
				try {
					// open a slot
					nRet = mISmartCard.smartcardOpen(nSlotIndex);

					// A non-negative result is the service handle. The caller gets the slot index
					// back, and later calls look up the handle through the map.
					if (nRet >= 0) {
						client.nHandle = nRet;
						client.mStatus = STATUS_OPENED;

						if (mOpendedSlot.containsKey(nSlotIndex)) {
							mOpendedSlot.remove(nSlotIndex);
						}
						// add client to the internal list
						this.mOpendedSlot.put(nSlotIndex, client);
						mStatus = 240;

						nRet = client.nSlotIndex;
					} else {
						Log.e(TAG, "open slot " + nSlotIndex + " fail: " + getErrorCodeInHex(nRet));
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "open slot " + nSlotIndex + " fail: " + e.getMessage());
				}

			}

			return nRet;
		}
	}

	/**
	 * closes all slots of SmartCard.
	 *
	 * @return 0
	 */

	public int close() {
		Log.e(TAG, "close");
		synchronized (this) {
			// close all opened slot
			Collection<SCReaderSlotClient> clients = mOpendedSlot.values();
			// client.close() does not touch the map, so iterating its values here is safe from
			// concurrent modification; the map is cleared afterwards.
			for (SCReaderSlotClient c : clients) {
				c.close();
			}
			mOpendedSlot.clear();
			terminateLocked();

			mStatus = 1;
			return 0;
		}
	}

	/*
	 * get opened client information
	 */
	private SCReaderSlotClient getClientLocked(int nSlotIndex) {
		return mOpendedSlot.get(Integer.valueOf(nSlotIndex));
	}
	/**
	 * Closes a slot of SmartCard.
	 *
	 * @param index
	 *            The index of slot to close.
	 *
	 * @return 0 for success, -102 for an invalid index, -1 if the slot is not
	 *         opened.
	 */
	public int close(int index) {
		int nRet = 0;
		if (!checkIndex(index)) {
			nRet = -102;
		} else {
			synchronized (this) {
				SCReaderSlotClient client = this.getClientLocked(index);
				if (client == null) {
					nRet = -1;
				} else {
					client.close();

					mOpendedSlot.remove(index);
					terminateLocked();
				}

			}
		}

		return nRet;

	}

	/*
	 * close the slot handle at the service directly
	 */
	private void closeDirectly(int nHandle, boolean bPowerOff) {
		// The reader lock is reentrant, so callers that already hold it can call this.
		synchronized (this) {
			try {
				mISmartCard.smartcardClose(nHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * get the slot information
	 *
	 * @param nSlotIndex
	 *            The index of slot to be used.
	 *
	 * @return slotInfo object
	 */

	public SmartCardSlotInfo getSlotInfo(int nSlotIndex) {
		synchronized (this) {
			SCReaderSlotClient client = this.getClientLocked(nSlotIndex);
			if (client == null) {
				return null;
			} else {
				return client.slotInfo;
			}
		}
	}

	/**
	 * Gets the indexes of the slots opened by current object.
	 *
	 * @return The indexes of the slots opened, or a zero-length array.
	 */
	public int[] getOpenedSlotIndexes() {
		synchronized (this) {
			int[] nIndex;
			if ((mOpendedSlot.size()) == 0) {
				nIndex = new int[0];
			} else {
				nIndex = new int[(mOpendedSlot.size())];
				Collection<SCReaderSlotClient> clients = mOpendedSlot.values();
				int i = 0;
				// The order follows HashMap iteration, not slot number.
				for (SCReaderSlotClient c : clients) {
					nIndex[i++] = c.nSlotIndex;
				}

			}
			return nIndex;
		}
	}

	/**
	 * Get the status.
	 *
	 * @return current status.
	 */
	public int getStatus() {
		synchronized (this) {
			return mStatus;
		}
	}

	/**
	 * card reset operation
	 *
	 * @param nSlotIndex
	 *            The index of slot to be used.
	 * @param bytATR
	 *            ATR of contact type icc or length of IC communication data of
	 *            contactless type icc
	 *
	 * @return the service result, -102 for a null buffer, -1 on failure
	 */
	public int powerOn(int nSlotIndex, byte[] bytATR) {
		int nRet = -1;

		if (bytATR == null) {
			nRet = -102;
		} else {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client == null) {
				nRet = -1;
			} else {
				try {
					if (client.slotInfo == null) {
						// A default slot info is created on first use and kept on the client for
						// later power-ons.
						client.slotInfo = new SmartCardSlotInfo();
					}
					Log.e(TAG, "client.slotInfo:" + client.slotInfo);
					int funType = mISmartCard.smartcardGetCardType(client.nHandle);
					// 0 is a contact card, positive values are contactless
					if (funType == 0) {
						nRet = mISmartCard.smartcardPowerOn(client.nHandle, bytATR, client.slotInfo);
					} else if (funType > 0) {
						nRet = mISmartCard.smartcardConnect(client.nHandle, bytATR);
					}
					if (nRet >= 0) {
						client.setStatus(STATUS_POWERONED);
						// nRet is the ATR length
						powerOnATR = client.powerOnATR = new ATR(Arrays.copyOf(bytATR, nRet));
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return nRet;
	}

	/**
	 * power off the card
	 *
	 * @param nSlotIndex
	 *            The index of slot.
	 *
	 * @return negative if operation failed; zero or positive if operation is
	 *         success.
	 */
	public int powerOff(int nSlotIndex) {
		int nRet = -1;
		SCReaderSlotClient client = getClientLocked(nSlotIndex);
		if (client != null) {
			try {
				int funType = mISmartCard.smartcardGetCardType(client.nHandle);
				if (funType == 0) {
					nRet = mISmartCard.smartcardPowerOff(client.nHandle);
				} else if (funType > 0) {
					nRet = mISmartCard.smartcardDisconnect(client.nHandle);
				}
				if (nRet >= 0) {
					client.setStatus(STATUS_POWEROFFED);
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return nRet;
	}

	/**
	 * check card status
	 *
	 * @param nSlotIndex
	 *            The index of slot to be used.
	 *
	 * @return the presence result of the service, 0 if the call failed
	 */
	public int queryPresence(int nSlotIndex) {
		int nRet = 0;

		try {
			// Unlike the other slot calls, this passes the raw slot index and needs no opened
			// slot. It returns 0 when the call throws.
			nRet = mISmartCard.smartcardQueryPresence(nSlotIndex);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return nRet;
	}

	@Override
	public void cancle(int index) {
		synchronized (this) {
			SCReaderSlotClient client = getClientLocked(index);
			if (client != null) {
				client.cancle();
			}
		}
	}

	@Override
	public int verify(int slot, byte[] pwd, int type) {
		int nRet;
		if (pwd == null) {
			nRet = -102;
		} else {
			nRet = -1;
			try {
				SCReaderSlotClient client = getClientLocked(slot);
				if (client != null) {
					nRet = mISmartCard.smartcardVerify(client.nHandle, pwd, type);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, " " + e.getMessage());
			}
		}
		return nRet;
	}

	@Override
	public int read(int nSlotIndex, int area, int address, byte[] bytRecvDADA) {
		int nRet;
		if (bytRecvDADA == null) {
			nRet = -102;
		} else {
			nRet = -1;
			try {
				SCReaderSlotClient client = getClientLocked(nSlotIndex);
				if (client != null) {
					nRet = mISmartCard.smartcardRead(client.nHandle, area, address, bytRecvDADA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, " " + e.getMessage());
			}
		}
		return nRet;
	}

	@Override
	public int write(int nSlotIndex, int area, int address, byte[] bytSendDADA) {
		int nRet;
		if (bytSendDADA == null) {
			nRet = -102;
		} else {
			nRet = -1;
			try {
				SCReaderSlotClient client = getClientLocked(nSlotIndex);
				if (client != null) {
					nRet = mISmartCard.smarcardWrite(client.nHandle, area, address, bytSendDADA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, " " + e.getMessage());
			}
		}
		return nRet;
	}
	/**
	 * listen for a card on a slot; events are delivered on the main thread
	 *
	 * @param listener
	 *            card reader call back
	 *
	 * @return 0 if the listener was registered; -102 for an invalid timeout.
	 */
	public int listenerForCard(int slotIndex, int waitMs, final SmartCardReaderForCardListener listener) {
		int nRet = -102;

		if (waitMs >= Constants.WAIT_INFINITE) {
			// An invalid index is reported to the listener at once, on the calling thread, with
			// event -1 and code -102. Registration still goes ahead.
			if (!checkIndex(slotIndex)) {
				listener.onNotify(slotIndex, -1, -102);
			}
			try {
				if (mISmartCard != null) {
					mISmartCard.listenerForCard(slotIndex, waitMs, new IOnSmartCardReaderListener.Stub() {

						@Override
						public int onNotify(final int card_no, final int event, final int retCode)
								throws RemoteException {
							// The service thread is answered with 0 at once; delivery to the
							// caller's listener happens later on the main thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									listener.onNotify(card_no, event, retCode);
								}
							});
							return 0;
						}
					});
				}

			} catch (Exception e) {
				// A failed registration is reported asynchronously as event -1, code -1, and the
				// method still returns 0.
				handler.post(new Runnable() {
					public void run() {
						listener.onNotify(slotIndex, -1, -1);
					}
				});
			}
			nRet = 0;
		}
		return nRet;
	}

	@Override
	public int lock(int index) {
		// 0 is also returned when the slot is not opened or the call throws.
		int nRet = 0;
		try {
			SCReaderSlotClient client = getClientLocked(index);
			if (client != null) {
				nRet = mISmartCard.swallow(client.nHandle);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return nRet;
	}

	@Override
	public int unlock(int index) {
		// 0 is also returned when the slot is not opened or the call throws.
		int nRet = 0;
		try {
			SCReaderSlotClient client = getClientLocked(index);
			if (client != null) {
				nRet = mISmartCard.reject(client.nHandle);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return nRet;
	}

	@Override
	public int getCardType(int index) {
		// 0 is also returned when the slot is not opened or the call throws, which the caller
		// cannot tell apart from a contact card.
		int nRet = 0;
		try {
			SCReaderSlotClient client = getClientLocked(index);
			if (client != null) {
				nRet = mISmartCard.smartcardGetCardType(client.nHandle);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return nRet;
	}

	// implement ISmartCardReaderListener
	private class SmartCardReaderListener extends ISmartCardReaderListener.Stub {

		@Override
		public int smartCardNotify(int nSlotIndex, int event) throws RemoteException {
			Log.e(TAG, String.format("SmartCard Notify:%d,%d", nSlotIndex, event));
			// Called on a binder thread, so it takes the reader lock before touching the slot map.
			// Events other than 0 and 1 are ignored.
			synchronized (SmartCardReaderImpl.this) {
				SCReaderSlotClient client = getClientLocked(nSlotIndex);
				if (client == null) {
					Log.e(TAG, "no client opened slot " + nSlotIndex);
				} else {
					// service events: 0 inserted, 1 removed
					if (event == 0) {
						Log.w(TAG, "card " + nSlotIndex + " is inserted");
						client.setStatus(STATUS_CARD_INSERT);
					} else if (event == 1) {
						Log.w(TAG, "card " + nSlotIndex + " is removed");
						client.setStatus(STATUS_CARD_REMOVE);
					}
				}
			}
			return 0;
		}
	}

	/*
	 * state of one opened slot
	 */
	private class SCReaderSlotClient {
		int nSlotIndex;
		int nHandle;
		int mStatus;
		SCReaderListener listener;
		SmartCardSlotInfo slotInfo;
		ATR powerOnATR;

		public SCReaderSlotClient(int index, SCReaderListener listener) {
			this.nSlotIndex = -1;
			this.nHandle = -1;
			this.mStatus = STATUS_CLOSED;
			this.slotInfo = null;
			this.powerOnATR = null;

			this.nSlotIndex = index;
			this.listener = listener;
		}

		public int setStatus(int status) {
			// The status is written before waking threads waiting on this client's monitor.
			// Listeners hear only of real changes, and the posted task reads mStatus when it runs
			// on the main thread, so a later change made before it runs is what gets reported.
			boolean changed = status != this.mStatus;
			this.mStatus = status;

			synchronized (this) {
				this.notifyAll();
			}

			if (changed && (this.listener != null)) {
				try {
					handler.post(new Runnable() {
						public void run() {
							SzztDebug.w(TAG, "mStatus-->" + mStatus);
							// client events: 1 inserted, 2 removed
							if (SCReaderSlotClient.this.mStatus == STATUS_CARD_INSERT) {
								SCReaderSlotClient.this.listener.notify(SCReaderSlotClient.this.nSlotIndex, EVENT_SMARTCARD_READY);

							}
							if (SCReaderSlotClient.this.mStatus == STATUS_CARD_REMOVE) {
								SCReaderSlotClient.this.listener.notify(SCReaderSlotClient.this.nSlotIndex, EVENT_SMARTCARD_NOT_READY);

							}

						}
					});
				} catch (Exception e) {

				}
			}

			return 0;
		}

		public void close() {
			boolean bPowerOff = mStatus == STATUS_POWERONED;

			closeDirectly(nHandle, bPowerOff);

			nHandle = -1;
			// The index and handle are reset so this client can no longer address the service once
			// closed.
			nSlotIndex = -1;
			this.listener = null;

			this.mStatus = STATUS_CLOSED;
			// Set on the outer reader; open() clears it again.
			mbForceClosed = true;
			this.slotInfo = null;
			if (this.powerOnATR != null) {
				this.powerOnATR.destroy();
			}
			this.powerOnATR = null;
			// Wakes any thread waiting on this client so it sees the closed state.
			synchronized (this) {
				this.notifyAll();
			}
		}

		public void cancle() {
			synchronized (this) {
				try {
					mISmartCard.cancle(nHandle);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

}
