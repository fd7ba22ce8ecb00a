/*
 * Groups abstract kernel calls into four kinds: parameter loading (AID, CAPK, terminal, card and
 * certificate blacklists), transaction input, the process run, and replies to kernel requests such
 * as the candidate list, ID check, PINs and online result. Most return an int status, and
 * byte-array arguments carry the raw data.
 */
package com.calsadex.sdk.device.emv;

import android.os.Handler;

import java.util.List;

/**
 * The terminal's EMV kernel. Events go to the Handler given to initialize: what =
 * Integer.MAX_VALUE for a process event (arg1 status, arg2 code), what = 0x6FFFFFFF for a card
 * event (arg1 event).
 */
public abstract class EmvInterface {

	public abstract int getTagData(int tag, byte[] tagData);

	public abstract int preprocess(int modes);

	public abstract void initialize(Handler h);

	public abstract String getVersion();

	/**
	 * Amounts are longs, so whole-unit values stay exact with no floating-point rounding.
	 */
	public abstract int setTransAmount(long amount);

	public abstract int setOtherAmount(long amount);

	/**
	 * A single byte, so the type value must fit in -128..127.
	 */
	public abstract int setTransType(byte type);

	public abstract int setAccountTypeSelected(int type);

	public abstract int process();

	public abstract int isNeedAdvice();

	public abstract int isNeedSignature();

	public abstract int setForceOnline(int flag);

	public abstract int getCardCandidateList(byte[] data);

	public abstract int setCardCandidateListResult(int result);

	public abstract int setIdCheckResult(int result);

	/**
	 * The PIN block comes with an explicit size, so the array may be longer than the data it
	 * holds.
	 */
	public abstract int setOnlinePinEntered(int flag, byte[] pinBlock, int size);

	public abstract int setPinByPassConfirmed(int flag);

	public abstract int setOnlineResult(int flag, byte[] data, int size);

	public abstract int clearAidParam();

	public abstract int updateAidParam(int type, byte[] aidInfo);

	public abstract int clearCAPKParam();

	public abstract int updateCAPKParam(int type, byte[] capkInfo);

	public abstract int setTerminalParam(byte[] terminalParam);

	public abstract int setCardType(int type);

	public abstract int addCardBlack(byte[] cardBlack);

	public abstract int addCertBlack(byte[] certBlack);

	public abstract int clearCardBlack();

	public abstract int clearCertBlack();

	public abstract int processExit();

	public abstract int setIssrefResult(int result);

	public abstract int setOfflinePinEntered(int flag, byte[] pinBlock, int size);

	public abstract int getTransLog(int operType, byte[] data);

	public abstract int getICCTagData(int tag, byte[] tagData);

	public abstract int setICCTagData(int tag, byte[] tagData);

	/**
	 * Each element is one parameter record as a byte array; getCapkParam has the same shape.
	 */
	public abstract List<byte[]> getAidParam();

	public abstract List<byte[]> getCapkParam();

	public abstract byte[] getTerminal();

	public abstract int setECComfirm(int result);
}
