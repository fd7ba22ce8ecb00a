/*
 * Drives a remote contactless card reader service bound by mType. open registers one reusable
 * listener stub. The service reports card events through it, and the stub, holding this object's
 * monitor, records the event, parses SAK, ATQA and UID into a cached CardInfo and calls notifyAll.
 * waitForCard clears that cache and getCardInfo reads it under the same lock, returning null once
 * close has run. powerOn caches the ATR that getATR returns, and the other methods forward APDU,
 * Mifare, UID and status calls, returning -1 when the remote call throws.
 */
package com.calsadex.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IContactlessCardReader;
import com.calsadex.sdk.device.aidl.IContactlessCardReaderListener;
import com.calsadex.sdk.device.aidl.IONContactlessCardReaderLisener;
import com.calsadex.sdk.device.card.ATR;
import com.calsadex.sdk.device.card.ContactlessCardReader;

import java.util.Arrays;

public class ContactlessCardReaderImpl extends ContactlessCardReader {
	private String TAG = "CPos" + ContactlessCardReaderImpl.class.getSimpleName();

    private DeviceManagerImpl mHolder;
    private IContactlessCardReader mIContactlessReader;

    private CardInfo mCardInfo;
    public static int CONTACTLESS_CARD_EVENT_FOUND_CARD = 0;
    public static int CONTACTLESS_CARD_EVENT_TIME_OUT = 1;
    public static int CONTACTLESS_CARD_EVENT_COMM_ERROR = 2;
    public static int CONTACTLESS_CARD_EVENT_USER_CANCEL = 3;
    /**
     * Last event code reported by the listener stub; -1 until the first notification.
     */
    private int mCardEvent = -1;
    private ContactlessCardReaderListener mListener = null;
    private Handler handler = new Handler(Looper.getMainLooper());
	
	public ContactlessCardReaderImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mIContactlessReader = IContactlessCardReader.Stub.asInterface(holder.getDeviceBinderByType(mType));
	}


	

    @Override
    public int open() {
    	int result = -1;
        // Created once and reused, so every open registers the same stub with the service.
        if (mListener == null) {
            mListener = new ContactlessCardReaderListener();
        }
        try {
			mbForceClosed = false;
            result = mIContactlessReader.open(mListener);
            // mStatus becomes 240 only on success; getCardInfo returns null only while it is 242,
            // which close sets.
            if (result >= 0) {
                mStatus = 240;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }
        return result;
    }
    
    @Override
    public int waitForCard(int nWaitMs) {
    	int ret = -1;
    	// Clearing the cache first means getCardInfo returns null until the stub reports a card
    	// for this wait, rather than details of an earlier card.
    	mCardInfo = null;
        try {
			ret = mIContactlessReader.waitForCard(0, 1, nWaitMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
		return ret;
    }
    
    /**
     * Returns the ATR cached by the last successful powerOn; null before any, and neither powerOff
     * nor close clears it.
     */
    @Override
    public ATR getATR() {
        return attachATR;
    }

    @Override
    public int sendCommand(int cmdId, byte[] cmd) {
    	int i = -1;
		try {
			i = mIContactlessReader.sendControlCommand(cmdId, cmd);
		} catch (Exception e) {
		}
		return i;
    }

    @Override
    public int close() {
    	// Starts at -1, so close reports failure when the remote call throws.
    	int i = -1;
    	// Set before the remote call, so getCardInfo returns null even if the close itself throws.
    	mStatus = 242;
		try {
			i = mIContactlessReader.close();
		} catch (Exception e) {
		}
		return i;
    }

    private class ContactlessCardReaderListener extends IContactlessCardReaderListener.Stub {

        @Override
        public int contactlessCardNotify(int nEvent, byte[] data) throws RemoteException {
            // Locks the outer reader, the same monitor getCardInfo uses, so getCardInfo never sees
            // a half-built CardInfo, and notifyAll wakes any thread waiting on that monitor.
            synchronized (ContactlessCardReaderImpl.this) {
                try {
                    mCardEvent = nEvent;
                    Log.e(TAG, "mCardEvent:" + mCardEvent);
                    // Data is SAK at byte 0, ATQA at bytes 1 and 2, then the UID, so 7 bytes give
                    // a 4-byte UID. Three bytes or fewer leave the cache as it was, and null data
                    // throws inside the try, is logged and skips notifyAll.
                    if (data.length > 3 ) {
                    	mCardInfo = new CardInfo();
	                    mCardInfo.SAK = data[0];
	                    mCardInfo.ATQA0 = data[1];
	                    mCardInfo.ATQA1 = data[2];
	                    
	                    mCardInfo.uid = new byte[data.length - 3];
	                    System.arraycopy(data, 3, mCardInfo.uid, 0, mCardInfo.uid.length);
                    }
                    ContactlessCardReaderImpl.this.notifyAll();
                } catch (Exception e) {
                    Log.e(TAG, " " + e.getMessage());
                }
                // The service always receives 0, even when parsing failed.
                return 0;
            }
        }
    }

    @Override
    public int transmit(byte[] apdu, byte[] responseBuffer) {
        int ret = -1;
        try {
			ret = mIContactlessReader.transmit(apdu, responseBuffer);
        } catch (Exception e) {
        }
        return ret;
    }

	@Override
	public int transmit(int psam, byte[] apdu, byte[] responseBuffer) {
		int ret = -1;
        try {
			ret = mIContactlessReader.transmit2(psam, apdu, responseBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return ret;
    }

    @Override
    public CardInfo getCardInfo() {
        // After close sets 242 this returns null until a successful open sets 240.
        synchronized (ContactlessCardReaderImpl.this) {
            if (mStatus == 242) {
                return null;
            } else {
                return mCardInfo;
            }
        }
    }

    @Override
    public int getCardType() {
        // The remote call fills these one-element out arrays; on success the card type is
        // returned, otherwise the error code.
        int[] pHasMoreCards = new int[1];
        int[] pCardType = new int[1];
        int ret = -1;
        try {
			ret = mIContactlessReader.getCardtype(pHasMoreCards, pCardType);
        } catch (Exception e) {
        }
        return ret >= 0 ? pCardType[0] : ret;
    }
    
    @Override
    public int verifyPinMifare(int nSectorIndex, int nPinType, byte[] arrPin) {
        int ret = -1;
        try {
			ret = mIContactlessReader.verifyPinMifare(nSectorIndex, nPinType, arrPin);
        } catch (Exception e) {
        }
        return ret;
    }
    
    @Override
    public int readMifare(int nSectorIndex, int nBlockIndex, byte[] arrOutBuffer) {
        int ret = -1;
        try {
			ret = mIContactlessReader.readMifare(nSectorIndex, nBlockIndex, arrOutBuffer);
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public int writeMifare(int nSectorIndex, int nBlockIndex, byte[] arrInData) {
        int ret = -1;
        try {
			ret = mIContactlessReader.writeMifare(nSectorIndex, nBlockIndex, arrInData);
        } catch (Exception e) {
        }
        return ret;
    }

	@Override
    public int getStatus() {
		int ret = -1;
        try {
			ret = mIContactlessReader.status();
        } catch (Exception e) {
        }
		return ret;
	}

	@Override
	public int powerOn(byte[] buffer) {
		int ret = -1;
        try {
			ret = mIContactlessReader.attachTarget(buffer);
			if (ret >= 0) {
				// ret is the ATR length
				attachATR = new ATR(Arrays.copyOf(buffer, ret));
			}
        } catch (Exception e) {
        }
		return ret;
	}

	@Override
	public int powerOff() {
		int ret = -1;
        try {
			// The search is ended first and the target detached only if that succeeded; otherwise
			// the search-end error is returned.
			ret = mIContactlessReader.searchTargetEnd();
			if(ret >= 0) {
				ret = mIContactlessReader.detachTarget();
			}
        } catch (Exception e) {
        }
		return ret;
	}

	@Override
	public int mifareOpValue(int opmode, int nSectorIndex, int nBlockIndex, byte[] arrInData) {
		int ret = -1;
        try {
			ret = mIContactlessReader.mifareOpValue(opmode, nSectorIndex, nBlockIndex, arrInData);
        } catch (Exception e) {
        }
		return ret;
	}
	
	private ATR attachATR;

	@Override
	public int cancel() {
		int ret = -1;
        try {
			ret = mIContactlessReader.cancel();
        } catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void listenForCard(int timeOut, final onContactlessListener listener) {
		try {
			mIContactlessReader.listenForCard(0, 1, timeOut, new IONContactlessCardReaderLisener.Stub() {
				
				@Override
				public int onNitify(final int nEvent, final int errorCode) throws RemoteException {
					// Reposted to the main thread; the service gets 0 back before the listener
					// runs.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onNotify(nEvent, errorCode);
						}
					});
					return 0;
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] getUid() {
		try {
			byte[] uid = new byte[256];
			int ret = mIContactlessReader.getUid(uid);
			// Unlike a barcode scan, a length of 0 returns null here, as does any negative result.
			if(ret > 0) {
                byte[] bs = new byte[ret];
                System.arraycopy(uid, 0, bs, 0, ret);
				return bs;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public byte[] getAts() {
		try {
			byte[] ats = new byte[256];
			int ret = mIContactlessReader.getAts(ats);
			// Same rule as getUid: only a positive length yields an array.
			if(ret > 0) {
                byte[] bs = new byte[ret];
                System.arraycopy(ats, 0, bs, 0, ret);
				return bs;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int waitRemove() {
		int waitRemove = -1;
        try {
			waitRemove = mIContactlessReader.waitRemove();
        } catch (RemoteException e) {
			e.printStackTrace();
		}
		return waitRemove;
	}

	@Override
	public void listenCardRemove(final OnCardRemoveListener listener) {
		try {
			mIContactlessReader.listenCardRemove(new IONContactlessCardReaderLisener.Stub() {
				
				@Override
				public int onNitify(int nEvent, int errorCode) throws RemoteException {
					// Runs the listener directly on the binder thread, unlike listenForCard, and
					// drops the event and error code.
					listener.onRemove();
					return 0;
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
