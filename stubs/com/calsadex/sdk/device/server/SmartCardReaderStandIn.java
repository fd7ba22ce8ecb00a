// Stand-in for the POS terminal's contact smart card reader (device type 3, ISmartCardReader), which these machines lack.
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IOnSmartCardReaderListener;
import com.calsadex.sdk.device.aidl.ISmartCardReader;
import com.calsadex.sdk.device.aidl.ISmartCardReaderListener;
import com.calsadex.sdk.device.card.SmartCardSlotInfo;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A two-slot contact reader: slot 0 holds a bank IC card ({@link CpuCard}, T=1, answers APDUs
 * once powered), slot 1 a SLE4442-type memory card ({@link MemoryCard}: verify, read, write).
 * Handles are the slot numbers. Insert and remove events go to the listener given to
 * smartcardInit ({@link #removeCard(int)}, {@link #insertCard(int)}); waits without a card end
 * after their timeout.
 */
public class SmartCardReaderStandIn extends ISmartCardReader.Stub {

	public static final int SLOTS = 2;
	/** Events of smartCardNotify and listenerForCard. */
	public static final int EVENT_INSERTED = 0;
	public static final int EVENT_REMOVED = 1;
	/** Card interface answered by smartcardGetCardType: 0 contact (both cards here), above 0 contactless. */
	public static final int INTERFACE_CONTACT = 0;

	public final CpuCard card = new CpuCard();
	public final MemoryCard memoryCard = new MemoryCard();
	private final byte[] atr;
	private final boolean[] present = { true, true };
	private final boolean[] opened = new boolean[SLOTS];
	private final boolean[] powered = new boolean[SLOTS];
	private final boolean[] cancelled = new boolean[SLOTS];
	private final byte[] slotVolt = new byte[SLOTS];
	private ISmartCardReaderListener listener;
	private boolean initialized;

	public SmartCardReaderStandIn() {
		byte[] serial = new byte[5];
		new SecureRandom().nextBytes(serial);
		byte[] head = CpuCard.hex("3B9A968131FE4580318065B0");
		atr = Arrays.copyOf(head, head.length + serial.length + 1);
		System.arraycopy(serial, 0, atr, head.length, serial.length);
		byte tck = 0;
		for (int i = 1; i < atr.length - 1; i++) {
			tck ^= atr[i];
		}
		atr[atr.length - 1] = tck;
	}

	/** Whether a card is in the slot. */
	public synchronized boolean hasCard(int slot) {
		return present[slot];
	}

	/** The card is pulled out of the slot. */
	public void removeCard(int slot) {
		changeCard(slot, false);
	}

	/** The card is put (back) into the slot. */
	public void insertCard(int slot) {
		changeCard(slot, true);
	}

	private void changeCard(int slot, boolean in) {
		ISmartCardReaderListener l;
		synchronized (this) {
			present[slot] = in;
			powerOffLocked(slot);
			notifyAll();
			l = listener;
		}
		if (l != null) {
			try {
				l.smartCardNotify(slot, in ? EVENT_INSERTED : EVENT_REMOVED);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized int smartcardInit(ISmartCardReaderListener listener) {
		this.listener = listener;
		initialized = true;
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int smartcardTerminate() {
		for (int slot = 0; slot < SLOTS; slot++) {
			opened[slot] = false;
			powerOffLocked(slot);
			cancelled[slot] = true;
		}
		notifyAll();
		listener = null;
		initialized = false;
		return ReaderCodes.OK;
	}

	@Override
	public int smartcardQueryMaxNumber() {
		return SLOTS;
	}

	@Override
	public synchronized int smartcardOpen(int slot) {
		if (!initialized) {
			return ReaderCodes.NOT_OPENED;
		}
		if (slot < 0 || slot >= SLOTS) {
			return ReaderCodes.BAD_PARAM;
		}
		opened[slot] = true;
		return slot;
	}

	@Override
	public synchronized int smartcardClose(int handle) {
		int ret = check(handle, false, false);
		if (ret == ReaderCodes.OK) {
			opened[handle] = false;
			powerOffLocked(handle);
		}
		return ret;
	}

	@Override
	public synchronized int smartcardSetSlotInfo(int handle, SmartCardSlotInfo slotInfo) {
		int ret = check(handle, false, false);
		if (ret == ReaderCodes.OK && slotInfo != null) {
			slotVolt[handle] = slotInfo.slotVolt;
		}
		return ret;
	}

	@Override
	public synchronized int smartcardQueryPresence(int slot) {
		if (slot < 0 || slot >= SLOTS) {
			return ReaderCodes.BAD_PARAM;
		}
		return present[slot] ? 1 : 0;
	}

	@Override
	public synchronized int waitForCard(int slot, int ms) {
		if (slot < 0 || slot >= SLOTS) {
			return ReaderCodes.BAD_PARAM;
		}
		cancelled[slot] = false;
		if (ReaderCodes.await(this, ms, () -> present[slot] || cancelled[slot]) && present[slot]) {
			return ReaderCodes.OK;
		}
		return cancelled[slot] ? ReaderCodes.CANCELLED : ReaderCodes.TIMEOUT;
	}

	@Override
	public synchronized int smartcardGetCardType(int handle) {
		int ret = check(handle, true, false);
		return ret != ReaderCodes.OK ? ret : INTERFACE_CONTACT;
	}

	@Override
	public synchronized int smartcardPowerOn(int handle, byte[] atrOut, SmartCardSlotInfo slotInfo) {
		int ret = check(handle, true, false);
		if (ret != ReaderCodes.OK) {
			return ret;
		}
		if (slotInfo != null) {
			slotVolt[handle] = slotInfo.slotVolt;
		}
		powerOffLocked(handle);
		powered[handle] = true;
		return ContactlessReaderStandIn.copy(handle == 0 ? atr : memoryCard.atr(), atrOut);
	}

	@Override
	public synchronized int smartcardConnect(int handle, byte[] atrOut) {
		// Connect is for contactless cards in a slot; these slots hold contact cards.
		int ret = check(handle, true, false);
		return ret != ReaderCodes.OK ? ret : ReaderCodes.BAD_PARAM;
	}

	@Override
	public synchronized int smartcardPowerOff(int handle) {
		int ret = check(handle, false, false);
		if (ret == ReaderCodes.OK) {
			powerOffLocked(handle);
		}
		return ret;
	}

	@Override
	public synchronized int smartcardDisconnect(int handle) {
		int ret = check(handle, false, false);
		return ret != ReaderCodes.OK ? ret : ReaderCodes.BAD_PARAM;
	}

	@Override
	public synchronized int smartcardTransmit(int handle, byte[] apdu, byte[] response) {
		int ret = check(handle, true, true);
		if (ret != ReaderCodes.OK) {
			return ret;
		}
		if (handle != 0) {
			return ReaderCodes.BAD_PARAM; // a memory card takes no APDUs
		}
		return ContactlessReaderStandIn.copy(card.transmit(apdu), response);
	}

	@Override
	public synchronized int smartcardVerify(int handle, byte[] data, int len) {
		int ret = check(handle, true, true);
		if (ret != ReaderCodes.OK) {
			return ret;
		}
		return handle != 1 ? ReaderCodes.BAD_PARAM : memoryCard.verify(data);
	}

	@Override
	public synchronized int smartcardRead(int handle, int area, int addr, byte[] data) {
		int ret = check(handle, true, true);
		if (ret != ReaderCodes.OK) {
			return ret;
		}
		return handle != 1 ? ReaderCodes.BAD_PARAM : memoryCard.read(area, addr, data);
	}

	@Override
	public synchronized int smarcardWrite(int handle, int area, int addr, byte[] data) {
		int ret = check(handle, true, true);
		if (ret != ReaderCodes.OK) {
			return ret;
		}
		return handle != 1 ? ReaderCodes.BAD_PARAM : memoryCard.write(area, addr, data);
	}

	@Override
	public int listenerForCard(int slot, int ms, IOnSmartCardReaderListener l) {
		ReaderCodes.background("smartcard-listen", () -> {
			int ret = waitForCard(slot, ms);
			try {
				l.onNotify(slot, ret == ReaderCodes.OK ? EVENT_INSERTED : -1, ret);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		});
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int swallow(int handle) {
		return check(handle, true, false);
	}

	@Override
	public synchronized int reject(int handle) {
		return check(handle, true, false);
	}

	@Override
	public synchronized int cancle(int handle) {
		if (handle < 0 || handle >= SLOTS) {
			return ReaderCodes.BAD_PARAM;
		}
		cancelled[handle] = true;
		notifyAll();
		return ReaderCodes.OK;
	}

	/** OK when the handle is an opened slot (with a card, powered on, as asked). */
	private int check(int handle, boolean card, boolean power) {
		if (handle < 0 || handle >= SLOTS) {
			return ReaderCodes.BAD_PARAM;
		}
		if (!opened[handle]) {
			return ReaderCodes.NOT_OPENED;
		}
		if ((card || power) && !present[handle]) {
			return ReaderCodes.NO_CARD;
		}
		return power && !powered[handle] ? ReaderCodes.NO_CARD : ReaderCodes.OK;
	}

	private void powerOffLocked(int slot) {
		powered[slot] = false;
		if (slot == 0) {
			card.reset();
		} else {
			memoryCard.reset();
		}
	}

	/**
	 * A SLE4442-type memory card: 256 bytes of main memory (the first four are its ATR and are
	 * write-protected), a 3-byte programmable security code (transport code FF FF FF) and an
	 * error counter of three attempts; writes need the code verified since power-on.
	 */
	public static class MemoryCard {
		/** Areas, as SmartCardReader.MemoryCardArea numbers them. */
		public static final int AREA_MAIN = 0x00;
		public static final int AREA_PROTECTED = 0x01;
		public static final int AREA_SECURITY = 0x02;

		private final byte[] main = new byte[256];
		private final byte[] psc = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		private int errorCounter = 0x07;
		private boolean verified;

		MemoryCard() {
			Arrays.fill(main, (byte) 0xFF);
			System.arraycopy(CpuCard.hex("A2131091"), 0, main, 0, 4);
			byte[] id = new byte[8];
			new SecureRandom().nextBytes(id);
			System.arraycopy(id, 0, main, 4, id.length);
		}

		byte[] atr() {
			return Arrays.copyOf(main, 4);
		}

		void reset() {
			verified = false;
		}

		int verify(byte[] code) {
			if (errorCounter == 0) {
				return ReaderCodes.AUTH_FAILED; // locked for good
			}
			if (code != null && Arrays.equals(code, psc)) {
				errorCounter = 0x07;
				verified = true;
				return ReaderCodes.OK;
			}
			errorCounter = (errorCounter << 1) & 0x07;
			verified = false;
			return ReaderCodes.AUTH_FAILED;
		}

		int read(int area, int addr, byte[] out) {
			byte[] source;
			if (area == AREA_MAIN) {
				source = main;
			} else if (area == AREA_PROTECTED) {
				source = new byte[] { (byte) 0xF0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
			} else if (area == AREA_SECURITY) {
				source = new byte[] { (byte) errorCounter, verified ? psc[0] : 0, verified ? psc[1] : 0, verified ? psc[2] : 0 };
			} else {
				return ReaderCodes.BAD_PARAM;
			}
			if (out == null || addr < 0 || addr >= source.length) {
				return ReaderCodes.BAD_PARAM;
			}
			int n = Math.min(out.length, source.length - addr);
			System.arraycopy(source, addr, out, 0, n);
			return n;
		}

		int write(int area, int addr, byte[] data) {
			if (!verified) {
				return ReaderCodes.AUTH_FAILED;
			}
			if (area == AREA_MAIN && addr >= 4 && addr + data.length <= main.length) {
				System.arraycopy(data, 0, main, addr, data.length);
				return ReaderCodes.OK;
			}
			if (area == AREA_SECURITY && addr == 1 && data.length == 3) {
				System.arraycopy(data, 0, psc, 0, 3);
				return ReaderCodes.OK;
			}
			// Every write to the protected area ends here with BAD_PARAM, and reads of that area
			// always give the fixed F0 FF FF FF. An SLE4442 card, by contrast, lets its 32
			// protection bits be programmed, and each programmed bit locks one of the first 32
			// bytes of main memory for good.
			return ReaderCodes.BAD_PARAM;
		}
	}
}
