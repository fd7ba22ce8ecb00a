// Stand-in for the POS terminal's contactless card reader (device type 0, IContactlessCardReader), which these machines lack.
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IContactlessCardReader;
import com.calsadex.sdk.device.aidl.IContactlessCardReaderListener;
import com.calsadex.sdk.device.aidl.IONContactlessCardReaderLisener;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * A contactless reader with one dual-interface card on it: a Mifare Classic 1K memory (16 sectors
 * of 4 blocks, transport keys FF..FF, sector 1 block 0 a value block) and a CPU application
 * ({@link CpuCard}). Waits activate the card and report it to the open listener (SAK, ATQA, UID);
 * without a card they end after the given timeout. {@link #removeCard()} takes the card away.
 */
public class ContactlessReaderStandIn extends IContactlessCardReader.Stub {

	/** Events sent to the listeners. */
	public static final int EVENT_FOUND_CARD = 0;
	public static final int EVENT_TIME_OUT = 1;
	public static final int EVENT_USER_CANCEL = 3;
	/** Card type code of a Mifare Classic 1K (S50). */
	public static final int CARD_TYPE_CLASSIC_1K = 2;
	/** Key types of verifyPinMifare. */
	public static final int KEY_A = 1;
	public static final int KEY_B = 2;
	/** Value block operations (the Mifare command codes). */
	public static final int OP_DECREMENT = 0xC0;
	public static final int OP_INCREMENT = 0xC1;
	public static final int OP_RESTORE = 0xC2;

	private static final int READER_VERSION = 0x0103;
	private static final int CMD_GET_READER_VERSION = 0x40;
	private static final int CMD_RF_CONTROL = 0x38;

	private final Random random = new SecureRandom();
	public final CpuCard card = new CpuCard();
	private final byte[] uid = new byte[4];
	private final byte sak = 0x28;
	private final byte[] atqa = { 0x00, 0x04 };
	private final byte[] ats;
	private final byte[][] blocks = new byte[64][];

	private IContactlessCardReaderListener listener;
	private boolean opened;
	private boolean present = true;
	private boolean active;
	private boolean cancelled;
	private int authSector = -1;

	public ContactlessReaderStandIn() {
		random.nextBytes(uid);
		uid[0] = (byte) (uid[0] == (byte) 0x88 ? 0x08 : uid[0]);
		byte[] historical = new byte[7];
		random.nextBytes(historical);
		ats = new byte[5 + historical.length];
		ats[0] = (byte) ats.length;
		ats[1] = 0x78;
		ats[2] = (byte) 0x80;
		ats[3] = 0x70;
		ats[4] = 0x02;
		System.arraycopy(historical, 0, ats, 5, historical.length);
		for (int b = 0; b < 64; b++) {
			blocks[b] = new byte[16];
			if (b % 4 == 3) {
				blocks[b] = CpuCard.hex("FFFFFFFFFFFFFF078069FFFFFFFFFFFF");
			}
		}
		System.arraycopy(uid, 0, blocks[0], 0, 4);
		blocks[0][4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
		blocks[0][5] = sak;
		blocks[0][6] = atqa[1];
		blocks[0][7] = atqa[0];
		blocks[4] = valueBlock(100 * (1 + random.nextInt(100)), 4);
	}

	/** Whether a card is in the field. */
	public synchronized boolean hasCard() {
		return present;
	}

	/** The card leaves the field. */
	public synchronized void removeCard() {
		present = false;
		deactivate();
		notifyAll();
	}

	@Override
	public synchronized int open(IContactlessCardReaderListener listener) {
		this.listener = listener;
		opened = true;
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int close() {
		opened = false;
		listener = null;
		cancelled = true;
		deactivate();
		notifyAll();
		return ReaderCodes.OK;
	}

	@Override
	public int waitForCard(int cardType, int mode, int timeout) {
		IContactlessCardReaderListener l;
		int ret;
		synchronized (this) {
			if (!opened) {
				return ReaderCodes.NOT_OPENED;
			}
			ret = waitLocked(timeout);
			l = listener;
		}
		notify(l, ret);
		return ret;
	}

	@Override
	public int listenForCard(int cardType, int mode, int timeout, IONContactlessCardReaderLisener l) {
		synchronized (this) {
			if (!opened) {
				return ReaderCodes.NOT_OPENED;
			}
		}
		ReaderCodes.background("contactless-listen", () -> {
			IContactlessCardReaderListener open;
			int ret;
			synchronized (this) {
				ret = waitLocked(timeout);
				open = listener;
			}
			notify(open, ret);
			try {
				l.onNitify(event(ret), ret);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		});
		return ReaderCodes.OK;
	}

	/** Waits for the card and activates it; OK, TIMEOUT or CANCELLED. */
	private int waitLocked(int timeout) {
		cancelled = false;
		ReaderCodes.await(this, timeout, () -> present || cancelled);
		if (present && opened) {
			active = true;
			return ReaderCodes.OK;
		}
		return cancelled ? ReaderCodes.CANCELLED : ReaderCodes.TIMEOUT;
	}

	private static int event(int ret) {
		return ret == ReaderCodes.OK ? EVENT_FOUND_CARD : ret == ReaderCodes.CANCELLED ? EVENT_USER_CANCEL : EVENT_TIME_OUT;
	}

	/** Reports a wait's outcome to the open listener: on a card, SAK, ATQA and UID. */
	private void notify(IContactlessCardReaderListener l, int ret) {
		if (l == null) {
			return;
		}
		byte[] data = new byte[0];
		if (ret == ReaderCodes.OK) {
			data = new byte[3 + uid.length];
			data[0] = sak;
			data[1] = atqa[0];
			data[2] = atqa[1];
			System.arraycopy(uid, 0, data, 3, uid.length);
		}
		try {
			l.contactlessCardNotify(event(ret), data);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized int cancel() {
		cancelled = true;
		notifyAll();
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int sendControlCommand(int cmd, byte[] data) {
		if (cmd == CMD_GET_READER_VERSION) {
			return READER_VERSION;
		}
		if (cmd == CMD_RF_CONTROL && data != null && data.length > 0) {
			if (data[0] == 0) {
				deactivate();
			}
			return ReaderCodes.OK;
		}
		return ReaderCodes.BAD_PARAM;
	}

	@Override
	public synchronized int transmit(byte[] apdu, byte[] response) {
		if (!active) {
			return ReaderCodes.NO_CARD;
		}
		return copy(card.transmit(apdu), response);
	}

	@Override
	public synchronized int transmit2(int psam, byte[] apdu, byte[] response) {
		// The reader's SAM slots are empty.
		return ReaderCodes.NO_CARD;
	}

	@Override
	public synchronized int getCardtype(int[] hasMore, int[] type) {
		if (!active) {
			return ReaderCodes.NO_CARD;
		}
		hasMore[0] = 0;
		type[0] = CARD_TYPE_CLASSIC_1K;
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int verifyPinMifare(int sector, int keyType, byte[] key) {
		if (!active) {
			return ReaderCodes.NO_CARD;
		}
		if (sector < 0 || sector > 15 || (keyType != KEY_A && keyType != KEY_B) || key == null || key.length != 6) {
			return ReaderCodes.BAD_PARAM;
		}
		// Only the six key bytes of the trailer are compared. Its access bits (bytes 6 to 9) are
		// never read, so once a sector authenticates with either key, every block in it can be
		// read, written or changed as a value. A Mifare Classic card instead allows each operation
		// only as those bits grant it.
		byte[] trailer = blocks[sector * 4 + 3];
		int from = keyType == KEY_A ? 0 : 10;
		authSector = Arrays.equals(key, Arrays.copyOfRange(trailer, from, from + 6)) ? sector : -1;
		return authSector == sector ? ReaderCodes.OK : ReaderCodes.AUTH_FAILED;
	}

	@Override
	public synchronized int readMifare(int sector, int block, byte[] data) {
		int ret = checkBlock(sector, block);
		if (ret != ReaderCodes.OK) {
			return ret;
		}
		byte[] b = blocks[sector * 4 + block].clone();
		if (block == 3) {
			Arrays.fill(b, 0, 6, (byte) 0); // key A never reads back
		}
		return copy(b, data);
	}

	@Override
	public synchronized int writeMifare(int sector, int block, byte[] data) {
		int ret = checkBlock(sector, block);
		if (ret != ReaderCodes.OK) {
			return ret;
		}
		if (data == null || data.length < 16 || (sector == 0 && block == 0)) {
			return ReaderCodes.BAD_PARAM;
		}
		blocks[sector * 4 + block] = Arrays.copyOf(data, 16);
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int mifareOpValue(int opType, int sector, int block, byte[] value) {
		int ret = checkBlock(sector, block);
		if (ret != ReaderCodes.OK) {
			return ret;
		}
		byte[] b = blocks[sector * 4 + block];
		if (block == 3 || (sector == 0 && block == 0) || !isValueBlock(b) || value == null || value.length < 4) {
			return ReaderCodes.BAD_PARAM;
		}
		int current = le(b, 0);
		int operand = le(value, 0);
		int result;
		if (opType == OP_INCREMENT) {
			result = current + operand;
		} else if (opType == OP_DECREMENT) {
			result = current - operand;
		} else if (opType == OP_RESTORE) {
			result = current;
		} else {
			return ReaderCodes.BAD_PARAM;
		}
		blocks[sector * 4 + block] = valueBlock(result, b[12]);
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int status() {
		return opened ? 240 : 242;
	}

	@Override
	public synchronized int attachTarget(byte[] atr) {
		if (!present) {
			return ReaderCodes.NO_CARD;
		}
		active = true;
		return copy(ats, atr);
	}

	@Override
	public synchronized int searchTargetEnd() {
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int detachTarget() {
		deactivate();
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int getUid(byte[] out) {
		return active ? copy(uid, out) : ReaderCodes.NO_CARD;
	}

	@Override
	public synchronized int getAts(byte[] out) {
		return active ? copy(ats, out) : ReaderCodes.NO_CARD;
	}

	@Override
	public synchronized int waitRemove() {
		cancelled = false;
		ReaderCodes.await(this, -1, () -> !present || cancelled);
		return present ? ReaderCodes.CANCELLED : ReaderCodes.OK;
	}

	@Override
	public int listenCardRemove(IONContactlessCardReaderLisener l) {
		ReaderCodes.background("contactless-remove", () -> {
			int ret = waitRemove();
			try {
				l.onNitify(ret == ReaderCodes.OK ? EVENT_FOUND_CARD : EVENT_USER_CANCEL, ret);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		});
		return ReaderCodes.OK;
	}

	private void deactivate() {
		active = false;
		authSector = -1;
		card.reset();
	}

	private int checkBlock(int sector, int block) {
		if (!active) {
			return ReaderCodes.NO_CARD;
		}
		if (sector < 0 || sector > 15 || block < 0 || block > 3) {
			return ReaderCodes.BAD_PARAM;
		}
		return authSector == sector ? ReaderCodes.OK : ReaderCodes.AUTH_FAILED;
	}

	/** Mifare value block: value, inverted value, value, then address, ~address, address, ~address. */
	private static byte[] valueBlock(int value, int address) {
		byte[] b = new byte[16];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (value >> (8 * i));
			b[4 + i] = (byte) ~b[i];
			b[8 + i] = b[i];
		}
		b[12] = (byte) address;
		b[13] = (byte) ~address;
		b[14] = (byte) address;
		b[15] = (byte) ~address;
		return b;
	}

	private static boolean isValueBlock(byte[] b) {
		for (int i = 0; i < 4; i++) {
			if (b[i] != b[8 + i] || b[i] != (byte) ~b[4 + i]) {
				return false;
			}
		}
		return b[12] == b[14] && b[13] == b[15] && b[12] == (byte) ~b[13];
	}

	private static int le(byte[] b, int from) {
		return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
	}

	/** Writes data into the caller's [out] buffer; its length, or BAD_PARAM if it does not fit. */
	static int copy(byte[] data, byte[] out) {
		if (out == null || out.length < data.length) {
			return ReaderCodes.BAD_PARAM;
		}
		System.arraycopy(data, 0, out, 0, data.length);
		return data.length;
	}
}
