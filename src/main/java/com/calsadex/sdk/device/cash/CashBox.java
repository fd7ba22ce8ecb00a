/*
 * Declares cash dispensing and cassette reporting, with two record classes whose byte lengths come
 * from static helpers. open takes a CashListener whose onGetStatus carries hardware status,
 * cassette status and the cassette count. getStatus and close are made abstract again.
 */
package com.calsadex.sdk.device.cash;

import com.calsadex.sdk.device.Device;

/**
 * Cash box (device type 16).
 */
public abstract class CashBox extends Device {

	public interface CashListener {
		void onGetStatus(int type, int hwStatus, int cassetteStatus, int numberCassettes);
	}

	/**
	 * One cassette ID record: 8-byte currency, 8-byte ID, then six single bytes (22 bytes).
	 */
	public static class CASSETTEID {
		/**
		 * Each of these two strings is counted as 8 bytes in getCassettleIDLen.
		 */
		public String cCurrency;
		public String cID;
		public byte nBillHorizontal;
		public byte nBillThickness;
		public byte nBillVertical;
		public byte nDenomination;
		public byte nHopper;
		public byte nID;

		public static int getCassettleIDLen() {
			// Trace: 8 + 8 + 6 = 22, where the six are the single-byte fields above.
			return 8 + 8 + 6;
		}
	}

	/**
	 * One cassette info record: ID record, status, type, 8-byte invalid count, logic ID, then
	 * 8-byte out, reject, remain and total counts (65 bytes).
	 */
	public static class CASSETTEINFO {
		public CASSETTEID sCassetteID;
		public byte eStatus;
		public byte eType;
		public byte nLogicID;
		/**
		 * These are Java ints, while getCassettleInfoLen reserves 8 bytes for each count.
		 */
		public int nInvalidCount;
		public int nOutCount;
		public int nRejectCount;
		public int nRemainCount;
		public int nTotalCount;

		public static int getCassettleInfoLen() {
			// Trace: 22 + 1 + 1 + 8 + 1 = 33, and adding 8 * 4 = 32 gives 65; update it whenever
			// CASSETTEID's length changes.
			return CASSETTEID.getCassettleIDLen() + 1 + 1 + 8 + 1 + 8 * 4;
		}
	}

	public CashBox() {
		mType = 16;
	}

	public abstract int getHwStatus();

	public abstract int open(CashListener listener);

	public abstract int close();

	public abstract int cashUnlock();

	public abstract int cashLock();

	public abstract int getStatus();

	public abstract int cashOut(int money, int timeOut);

	public abstract int cashGetSN(int timeOut, byte[] sn);

	public abstract int advPlay(int index);

	public abstract int advStop();

	public abstract int audioPlay(int index);

	public abstract int audioStop();

	public abstract int cashClear();

	public abstract CASSETTEID[] getCassetteID();

	public abstract CASSETTEINFO[] getCassetteInfo();

	public abstract int cashAdd(int money);

	public abstract int monitorStart(byte[] identfy);

	public abstract int monitorEnd();

	public abstract int LedControl(int index, int onOff);

	public abstract int loadMkey(byte[] mkey);

	public abstract int loadWkey(byte[] wkey);

	public abstract int encryptCashOut(byte[] data, int len, int timeOut);
}
