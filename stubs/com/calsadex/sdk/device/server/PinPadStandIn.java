// Stand-in for the POS terminal's PIN pad (device types 5 and 23, IPinPad), which these machines lack.
package com.calsadex.sdk.device.server;

import android.os.Bundle;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IOnPinpadKeyListener;
import com.calsadex.sdk.device.aidl.IOnPinpadResultListener;
import com.calsadex.sdk.device.aidl.IPinPad;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A PIN pad with a key store. Master keys and the PTK are loaded in plain (the terminal's key
 * loading), work keys arrive encrypted under a master key (3DES ECB); all are kept by key type
 * (0 PIN, 1 MAC, 2 data, 3 master, 4 PTK) and index. A check value, when given, must match the
 * key's KCV: the first bytes of the key encrypting eight zero bytes. Data encryption uses the data key (type bits 0-3: 0 encrypt,
 * 1 decrypt; bits 4-7: 0 ECB, 1 CBC); MAC modes 1 (X9.9, single DES CBC with the key's left half),
 * 2 (X9.19, DES CBC then 3DES on the last block) and 3 (3DES CBC). Only mode 1 (3DES) is known.
 * pinpadOpen opens the pad as open does, and keeps the key listener.
 * A PIN entry is driven by the person at the pad ({@link #type(String)}, {@link #enter()}): each key
 * sends the count of digits entered so far to the key listener, and enter sends an ISO 9564
 * format 0 PIN block, encrypted under the PIN key, to the result listener. An offline PIN entry
 * (4 up to the given number of digits) sends the same block in plain, with no PAN, for the card to
 * verify.
 */
public class PinPadStandIn extends IPinPad.Stub {

	public static final int ERR_PARAM = -2;
	public static final int ERR_NO_KEY = -3;
	public static final int ERR_CHECK_VALUE = -4;
	public static final int ERR_CANCELLED = -5;
	public static final int ERR_BUSY = -6;
	public static final int ERR_CLOSED = -7;

	private static final int KEY_MAIN = 3;
	private static final int KEY_PTK = 4;
	private static final int KCV_LEN = 4;

	private final String serialNo;
	private final Map<String, byte[]> keys = new HashMap<>();
	private boolean opened;
	private IOnPinpadKeyListener keyListener;
	private IOnPinpadResultListener pinListener;
	private byte[] pinKey;
	private byte[] pan;
	private int minLen;
	private int maxLen;
	private final StringBuilder pin = new StringBuilder();

	public PinPadStandIn(String serialNo) {
		this.serialNo = serialNo;
	}

	@Override
	public synchronized int open() {
		opened = true;
		return 0;
	}

	@Override
	public synchronized int close() {
		opened = false;
		keyListener = null;
		pinListener = null;
		return 0;
	}

	@Override
	public synchronized int pinpadOpen(IOnPinpadKeyListener listener) {
		opened = true;
		keyListener = listener;
		return 0;
	}

	@Override
	public synchronized int pinpadGetSerialNo(byte[] out) {
		byte[] sn = serialNo.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(sn, 0, out, 0, sn.length);
		return sn.length;
	}

	@Override
	public synchronized int pinpadDownloadMKey(int keyType, int idx, byte[] key, byte[] checkValue, int mode) {
		return plainKey(KEY_MAIN, idx, key, checkValue, mode);
	}

	@Override
	public synchronized int pinpadDownloadWKey(int keyType, int mIdx, int wIdx, byte[] key, byte[] checkValue, int mode) {
		byte[] master = keys.get(KEY_MAIN + ":" + mIdx);
		if (master == null) {
			return ERR_NO_KEY;
		}
		if (mode != 1 || key == null || key.length % 8 != 0 || key.length == 0) {
			return ERR_PARAM;
		}
		return store(keyType, wIdx, des(master, false, false, null, key), checkValue);
	}

	@Override
	public synchronized int pinpadDownloadPTK(int idx, byte[] key, byte[] checkValue, int mode) {
		return plainKey(KEY_PTK, idx, key, checkValue, mode);
	}

	@Override
	public synchronized int pinpadEncryptOrDecrypt(int idx, int encDec, int mode, byte[] iv, byte[] input, byte[] output) {
		byte[] key = keys.get(2 + ":" + idx);
		if (key == null) {
			return ERR_NO_KEY;
		}
		if (mode != 1 || input == null || input.length == 0 || input.length % 8 != 0
				|| output == null || output.length < input.length) {
			return ERR_PARAM;
		}
		byte[] result = des(key, (encDec & 0x0F) == 0, (encDec & 0xF0) == 0x10, iv, input);
		System.arraycopy(result, 0, output, 0, result.length);
		return result.length;
	}

	@Override
	public synchronized int pinpadMacCalculate(int idx, byte[] iv, byte[] input, int macMode, byte[] mac, int mode) {
		byte[] key = keys.get(1 + ":" + idx);
		if (key == null) {
			return ERR_NO_KEY;
		}
		if (mode != 1 || input == null || mac == null || mac.length < 8) {
			return ERR_PARAM;
		}
		byte[] data = Arrays.copyOf(input, (input.length + 7) / 8 * 8);
		byte[] left = Arrays.copyOf(key, 8);
		byte[] result;
		switch (macMode) {
			case 1:
				result = last(des(left, true, true, iv, data));
				break;
			case 2:
				result = last(des(left, true, true, iv, data));
				if (key.length > 8) {
					result = des(Arrays.copyOfRange(key, 8, 16), false, false, null, result);
					result = des(left, true, false, null, result);
				}
				break;
			case 3:
				result = last(des(key, true, true, iv, data));
				break;
			default:
				return ERR_PARAM;
		}
		System.arraycopy(result, 0, mac, 0, 8);
		return 0;
	}

	@Override
	public synchronized int pinpadShowText(int line, byte[] text, int flag) {
		return opened ? 0 : ERR_CLOSED;
	}

	@Override
	public int pinpadGetPin(int idx, byte[] pan, int minLen, int maxLen, int alg, int format, IOnPinpadResultListener listener) {
		return pinEntry(false, idx, pan, minLen, maxLen, listener);
	}

	@Override
	public int pinpadGetOfflinePin(int pinLen, int timeout, int cardCheck, IOnPinpadResultListener listener) {
		return pinEntry(true, 0, null, 4, pinLen, listener);
	}

	/** Starts a PIN entry under the PIN key of that index, or offline with no key. */
	private int pinEntry(boolean offline, int idx, byte[] pan, int minLen, int maxLen, IOnPinpadResultListener listener) {
		int ret;
		synchronized (this) {
			byte[] key = offline ? null : keys.get(0 + ":" + idx);
			if (!opened) {
				ret = ERR_CLOSED;
			} else if (pinListener != null) {
				ret = ERR_BUSY;
			} else if (key == null && !offline) {
				ret = ERR_NO_KEY;
			} else {
				pinKey = key;
				this.pan = pan;
				this.minLen = minLen;
				this.maxLen = maxLen;
				pin.setLength(0);
				pinListener = listener;
				return 0;
			}
		}
		notify(listener, ret, null);
		return ret;
	}

	@Override
	public int pinpadConfirmInput() {
		return enter();
	}

	@Override
	public int pinpadCancleInput() {
		IOnPinpadResultListener listener;
		synchronized (this) {
			listener = pinListener;
			pinListener = null;
			pin.setLength(0);
		}
		if (listener == null) {
			return ERR_PARAM;
		}
		notify(listener, ERR_CANCELLED, null);
		return 0;
	}

	@Override
	public synchronized int isKeyExistBymode(int keyType, int idx, int mode) {
		return keys.containsKey(keyType + ":" + idx) ? 0 : ERR_NO_KEY;
	}

	@Override
	public synchronized int setPinLimit(byte[] limit) {
		if (limit == null || limit.length < 2 || limit[0] > limit[1]) {
			return ERR_PARAM;
		}
		minLen = limit[0];
		maxLen = limit[1];
		return 0;
	}

	@Override
	public synchronized int pinpadGetKCV(int type, int idx, byte[] kcv, int mode) {
		byte[] key = keys.get(type + ":" + idx);
		if (key == null) {
			return ERR_NO_KEY;
		}
		System.arraycopy(kcv(key), 0, kcv, 0, KCV_LEN);
		return KCV_LEN;
	}

	@Override
	public synchronized int pinpadSetPinStyle(Bundle style) {
		return style == null ? ERR_PARAM : 0;
	}

	/** The person at the pad presses these digit keys during a PIN entry. */
	public void type(String digits) {
		for (char c : digits.toCharArray()) {
			IOnPinpadKeyListener listener;
			int count;
			synchronized (this) {
				if (pinListener == null || pin.length() >= maxLen || c < '0' || c > '9') {
					continue;
				}
				pin.append(c);
				count = pin.length();
				listener = keyListener;
			}
			if (listener != null) {
				try {
					listener.onSendKey(count);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The person presses enter: with a PIN of the allowed length the entry ends and its block goes
	 * to the listener; otherwise the key is refused.
	 */
	public int enter() {
		IOnPinpadResultListener listener;
		byte[] block;
		synchronized (this) {
			if (pinListener == null || pin.length() < minLen || pin.length() > maxLen) {
				return ERR_PARAM;
			}
			listener = pinListener;
			pinListener = null;
			block = pinBlock(pin.toString(), pan);
			block = pinKey == null ? block : des(pinKey, true, false, null, block);
			pin.setLength(0);
		}
		notify(listener, 0, block);
		return 0;
	}

	private int plainKey(int type, int idx, byte[] key, byte[] checkValue, int mode) {
		if (mode != 1 || key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
			return ERR_PARAM;
		}
		return store(type, idx, key.clone(), checkValue);
	}

	private int store(int type, int idx, byte[] key, byte[] checkValue) {
		if (checkValue != null && checkValue.length > 0) {
			byte[] kcv = kcv(key);
			if (checkValue.length > kcv.length
					|| !Arrays.equals(Arrays.copyOf(kcv, checkValue.length), checkValue)) {
				return ERR_CHECK_VALUE;
			}
		}
		keys.put(type + ":" + idx, key);
		return 0;
	}

	private static void notify(IOnPinpadResultListener listener, int ret, byte[] data) {
		if (listener == null) {
			return;
		}
		try {
			listener.onInputResult(ret, data);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** ISO 9564 format 0: PIN field XOR the 12 PAN digits left of the check digit. */
	private static byte[] pinBlock(String pin, byte[] pan) {
		StringBuilder field = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
		while (field.length() < 16) {
			field.append('F');
		}
		String digits = "";
		if (pan != null && pan.length == 6) {
			digits = hex(pan);
		} else if (pan != null) {
			digits = new String(pan, StandardCharsets.US_ASCII).replaceAll("[^0-9]", "");
			digits = digits.length() > 12 ? digits.substring(digits.length() - 13, digits.length() - 1) : digits;
		}
		String panField = "0000000000000000".substring(digits.length()) + digits;
		byte[] a = CpuCard.hex(field.toString());
		byte[] b = CpuCard.hex(panField);
		for (int i = 0; i < 8; i++) {
			a[i] ^= b[i];
		}
		return a;
	}

	private static byte[] kcv(byte[] key) {
		return Arrays.copyOf(des(key, true, false, null, new byte[8]), KCV_LEN);
	}

	private static byte[] last(byte[] data) {
		return Arrays.copyOfRange(data, data.length - 8, data.length);
	}

	/** DES (8-byte key) or 3DES (16 or 24 bytes), ECB or CBC, no padding. */
	static byte[] des(byte[] key, boolean encrypt, boolean cbc, byte[] iv, byte[] data) {
		try {
			boolean single = key.length == 8;
			byte[] k = key;
			if (key.length == 16) {
				k = Arrays.copyOf(key, 24);
				System.arraycopy(key, 0, k, 16, 8);
			}
			String alg = single ? "DES" : "DESede";
			Cipher cipher = Cipher.getInstance(alg + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding"));
			int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			SecretKeySpec spec = new SecretKeySpec(k, alg);
			if (cbc) {
				cipher.init(op, spec, new IvParameterSpec(iv != null ? iv : new byte[8]));
			} else {
				cipher.init(op, spec);
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
