/*
 * Passes cash box operations (unlocking and locking, dispensing and adding cash, serial number,
 * advertising and audio playback, LEDs, key loading, monitoring) to a remote IX86 service bound by
 * mType. Each int method returns -1 if the remote call throws and swallows the exception, so
 * callers cannot tell that case from a remote -1. open stores the caller's listener in a field
 * that a binder stub reads when status callbacks arrive. The two cassette queries have the service
 * fill a 2048-byte buffer and slice it into fixed-length records parsed field by field.
 */
package com.calsadex.sdk.device.impl;

import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IX86;
import com.calsadex.sdk.device.aidl.IX86Listener;
import com.calsadex.sdk.device.cash.CashBox;

public class CashBoxImpl extends CashBox {
	private String TAG = "CPos" + CashBoxImpl.class.getSimpleName();
	
	private DeviceManagerImpl mHolder;
	private IX86 mIX86 = null;
	
	public CashBoxImpl(DeviceManagerImpl holder) {
		this.mHolder = holder;
		mIX86 = IX86.Stub.asInterface(holder.getDeviceBinderByType(mType));
	}
	
	public int getHwStatus() {
		int i = -1;
		try {
			i = mIX86.get_hw_status();
		} catch(Exception e) {
		}
		return i;
	}

	public int open(CashListener listener) {
		int i = -1;
		try {
			// The listener is stored before the remote open so callbacks that arrive during open
			// are delivered, and each open replaces the previous listener.
			mX86Listener = listener;
			i = mIX86.open(new X86ListenerImpl());
		} catch(Exception e) {
        }
		return i;
	}

	public int close() {
		int i = -1;
		try {
			i = mIX86.close();
		} catch(Exception e) {
        }
		return i;
	}

	public int cashUnlock() {
		int i = -1;
		try {
			i = mIX86.cash_start();
		} catch(Exception e) {
        }
		return i;
	}

	public int cashLock() {
		int i = -1;
		try {
			i = mIX86.cash_stop();
		} catch(Exception e) {
        }
		return i;
	}

	public int getStatus() {
		int i = -1;
		try {
			i = mIX86.cash_status();
		} catch(Exception e) {
        }
		return i;
	}

	public int cashOut(int money, int timeOut) {
		int i = -1;
		try {
			i = mIX86.cash_out(money, timeOut);
		} catch(Exception e) {
        }
		return i;
	}

	public int cashGetSN(int timeOut, byte[] sn) {
		int i = -1;
		try {
			i = mIX86.cash_get_sn(timeOut, sn);
		} catch(Exception e) {
        }
		return i;
	}

	public int advPlay(int index) {
		int i = -1;
		try {
			i = mIX86.adv_play(index);
		} catch(Exception e) {
        }
		return i;
	}

	public int advStop() {
		int i = -1;
		try {
			i = mIX86.adv_stop();
		} catch(Exception e) {
        }
		return i;
	}

	public int audioPlay(int index) {
		int i = -1;
		try {
			i = mIX86.audio_play(index);
		} catch(Exception e) {
        }
		return i;
	}

	public int audioStop() {
		int i = -1;
		try {
			i = mIX86.audio_stop();
		} catch(Exception e) {
        }
		return i;
	}

	public int cashClear() {
		int i = -1;
		try {
			i = mIX86.cash_clear();
		} catch(Exception e) {
        }
		return i;
	}

	@Override
	public CASSETTEID[] getCassetteID() {
		byte[] data;
		try {
			data = new byte[2048];
			int ret = mIX86.getcassetteID(data);
			// ret is the byte count written; the record count is ret divided by the record length
			// with integer division, so a trailing partial record is ignored and a ret of 0 gives
			// an empty array. For a record length of L, ret = 2L + 5 yields two records.
			if (ret >= 0) {
				int index = 0;
				int len = ret / CASSETTEID.getCassettleIDLen();
				CASSETTEID[] cassetteids = new CASSETTEID[len];
				for (int i = 0; i < len; i++) {
					byte[] cassettleId = new byte[CASSETTEID.getCassettleIDLen()];
					System.arraycopy(data, index, cassettleId, 0, cassettleId.length);
					CASSETTEID nCASSETTEID = parseCassettleID(cassettleId, cassettleId.length);
					// Records lie back to back, so index moves one full record per pass.
					index += cassettleId.length;
					cassetteids[i] = nCASSETTEID;
				}
				return cassetteids;
			}
		} catch (Exception e) {
		}
		return null;
	}

  @Override
  public CASSETTEINFO[] getCassetteInfo() {
    byte[] data;
    try {
      data = new byte[2048];
      int ret = mIX86.getcassetteInfo(data);
      // A negative ret is an error code and returns null.
      if (ret < 0) {
        return null;
      }
      // Each info record is read as a cassette ID record of getCassettleIDLen() bytes, a status
      // byte, a type byte, an 8-byte invalid count, a logic ID byte, then 8-byte out, reject,
      // remain and total counts, which is the ID length plus 43 bytes. index advances by the bytes
      // consumed, not by getCassettleInfoLen(), so the two lengths must agree for the record count
      // to match the data.
      int len = ret / CASSETTEINFO.getCassettleInfoLen();
      Log.e(null, "len-->" + len);
      CASSETTEINFO[] mCASSETTEINFO = new CASSETTEINFO[len];
      int index=0;
      for (int i = 0; i < len; i++) {
      	CASSETTEINFO cassetteinfo = new CASSETTEINFO();
      	byte[] scassetteid = new byte[CASSETTEID.getCassettleIDLen()];
      	System.arraycopy(data, index, scassetteid, 0, scassetteid.length);
      	cassetteinfo.sCassetteID = parseCassettleID(scassetteid,scassetteid.length);
      	index += scassetteid.length;
      	// Status and type are raw signed bytes, so a byte above 0x7F comes out negative.
      	cassetteinfo.eStatus = data[index++];
      	cassetteinfo.eType = data[index++];
      	
      	int countSize = 8;
      	byte[] invalidCount = new byte[countSize];
      	System.arraycopy(data, index, invalidCount, 0, countSize);
      	// Counts are 8 bytes of decimal text; trim strips space and NUL padding, so "     125"
      	// parses to 125. Text that is not a number throws NumberFormatException, which is caught
      	// below, and then the whole query returns null.
      	cassetteinfo.nInvalidCount = Integer.parseInt(new String(invalidCount).trim());
      	index += countSize;
      	
      	cassetteinfo.nLogicID = data[index++];
      	byte[] nOutCount = new byte[countSize];
      	System.arraycopy(data, index, nOutCount, 0, countSize);
      	cassetteinfo.nOutCount = Integer.parseInt(new String(nOutCount).trim());
      	index += countSize;
      	
      	byte[] nRejectCount = new byte[countSize];
      	System.arraycopy(data, index, nRejectCount, 0, countSize);
      	cassetteinfo.nRejectCount = Integer.parseInt(new String(nRejectCount).trim());
      	index += countSize;
      	
      	byte[] nRemainCount = new byte[countSize];
      	System.arraycopy(data, index, nRemainCount, 0, countSize);
      	cassetteinfo.nRemainCount = Integer.parseInt(new String(nRemainCount).trim());
      	index += countSize;
      	
      	byte[] nTotalCount = new byte[countSize];
      	System.arraycopy(data, index, nTotalCount, 0, countSize);
      	cassetteinfo.nTotalCount = Integer.parseInt(new String(nTotalCount).trim());
      	index += countSize;
      	mCASSETTEINFO[i] = cassetteinfo;
      }
      Log.e(null, "mCASSETTEINFO-->" + mCASSETTEINFO);
      return mCASSETTEINFO;
    } catch(Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Reads one cassette ID record: 8 bytes of currency text, 8 bytes of ID text, then six single
   * bytes in the order shown, 22 bytes in all, so a record must be at least that long. The text
   * fields are not trimmed, so any padding stays in the strings.
   */
  private CASSETTEID parseCassettleID(byte[] data,int len){
  	int index = 0;
  	int cySize = 8;
  	int cIDSize = 8;
  	
  	CASSETTEID nCASSETTEID = new CASSETTEID();
  	
  	byte[] cCurrency = new byte[cySize];
  	System.arraycopy(data, index, cCurrency, index, cCurrency.length);
  	index += cySize;
  	nCASSETTEID.cCurrency = new String(cCurrency);
  	
  	byte[] cID = new byte[cIDSize];
  	System.arraycopy(data, index, cID, 0, cID.length);
  	index += cIDSize;
  	nCASSETTEID.cID = new String(cID);
  	
  	nCASSETTEID.nBillHorizontal = data[index++];
  	nCASSETTEID.nBillThickness = data[index++];
  	nCASSETTEID.nBillVertical = data[index++];
  	nCASSETTEID.nDenomination = data[index++];
  	nCASSETTEID.nHopper = data[index++];
  	nCASSETTEID.nID = data[index++];
  	
  	return nCASSETTEID;
  }

	public int cashAdd(int money) {
		int i = -1;
		try {
			i = mIX86.cash_add(money);
		} catch(Exception e) {
        }
		return i;
	}

	public int monitorStart(byte[] identfy) {
		int i = -1;
		try {
			i = mIX86.monitor_start(identfy);
		} catch(Exception e) {
        }
		return i;
	}

	public int monitorEnd() {
		int i = -1;
		try {
			i = mIX86.monitor_end();
		} catch(Exception e) {
        }
		return i;
	}

	public int LedControl(int index, int onOff) {
		int i = -1;
		try {
			i = mIX86.led_control(index, onOff);
		} catch(Exception e) {
        }
		return i;
	}

	public int loadMkey(byte[] mkey) {
		int i = -1;
		try {
			i = mIX86.load_mkey(mkey);
		} catch(Exception e) {
        }
		return i;
	}

	public int loadWkey(byte[] wkey) {
		int i = -1;
		try {
			i = mIX86.load_wkey(wkey);
		} catch(Exception e) {
        }
		return i;
	}

	public int encryptCashOut(byte[] data, int len, int timeOut) {
		int i = -1;
		try {
			i = mIX86.encrypt_cash_out(data, len, timeOut);
		} catch(Exception e) {
        }
		return i;
	}
	
	private CashListener mX86Listener;
	/**
	 * Binder stub handed to the remote open; it reads mX86Listener at callback time on a binder
	 * thread, so it forwards to the most recently opened listener and drops callbacks while none
	 * is set.
	 */
	private class X86ListenerImpl extends IX86Listener.Stub {

		@Override
		public void onGetStatus(int type, int hwStatus, int cassetteStatus, int numberCassettes) throws RemoteException {
			if (mX86Listener != null) {
				mX86Listener.onGetStatus(type, hwStatus, cassetteStatus, numberCassettes);
			}
		}
	}
}
