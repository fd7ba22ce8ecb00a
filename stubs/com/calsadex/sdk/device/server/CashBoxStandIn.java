// Stand-in for the POS terminal's cash box / note dispenser (device type 16, IX86), which these machines lack.
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IX86;
import com.calsadex.sdk.device.aidl.IX86Listener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A note dispenser with cassettes. cash_out pays an amount in notes, largest first, from the
 * cassettes that hold enough, and refuses an amount it cannot pay exactly; cash_add puts an amount
 * into the cassettes in notes the same way. The master key loads in plain, the work key encrypted
 * under it (3DES ECB, as the PIN pad does); encrypt_cash_out takes a payout order encrypted under
 * the work key (the amount in ASCII digits), decrypts it and pays it as cash_out. Cassette records
 * go to the SDK in its fixed layouts: id 22 bytes (currency 8, id 8, bill width, thickness, height,
 * denomination, hopper, id number), info 65 bytes (id, status, type, invalid count as 8 ASCII
 * digits, logic id, then out, reject, remain and total counts, 8 ASCII digits each). The status
 * listener hears (type 0, hardware status, cassette status, number of cassettes) on open and after
 * each change.
 */
public class CashBoxStandIn extends IX86.Stub {

	public static final int ERR_CLOSED = -2;
	public static final int ERR_AMOUNT = -3;
	public static final int ERR_KEY = -4;

	/** One cassette of notes. */
	public static class Cassette {
		public final String currency;
		public final String id;
		public final int denomination;
		public int remain;
		public int out;
		public int total;

		public Cassette(String currency, String id, int denomination, int notes) {
			this.currency = currency;
			this.id = id;
			this.denomination = denomination;
			this.remain = notes;
			this.total = notes;
		}
	}

	private final String serialNo;
	private final List<Cassette> cassettes = new ArrayList<>();
	private IX86Listener listener;
	private boolean opened;
	private boolean unlocked;
	private byte[] masterKey;
	private byte[] workKey;

	public CashBoxStandIn(String serialNo, Cassette... loaded) {
		this.serialNo = serialNo;
		for (Cassette c : loaded) {
			cassettes.add(c);
		}
	}

	@Override
	public synchronized int get_hw_status() {
		return 0;
	}

	@Override
	public int open(IX86Listener listener) {
		synchronized (this) {
			this.listener = listener;
			opened = true;
		}
		report();
		return 0;
	}

	@Override
	public synchronized int close() {
		opened = false;
		listener = null;
		return 0;
	}

	@Override
	public synchronized int cash_start() {
		unlocked = true;
		return opened ? 0 : ERR_CLOSED;
	}

	@Override
	public synchronized int cash_stop() {
		unlocked = false;
		return opened ? 0 : ERR_CLOSED;
	}

	@Override
	public synchronized int cash_status() {
		return cassetteStatus();
	}

	@Override
	public int cash_out(int money, int timeOut) {
		synchronized (this) {
			if (!opened) {
				return ERR_CLOSED;
			}
			int[] take = notes(money, true);
			if (take == null) {
				return ERR_AMOUNT;
			}
			for (int i = 0; i < take.length; i++) {
				cassettes.get(i).remain -= take[i];
				cassettes.get(i).out += take[i];
			}
		}
		report();
		return 0;
	}

	@Override
	public synchronized int cash_get_sn(int timeOut, byte[] sn) {
		byte[] b = serialNo.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, sn, 0, b.length);
		return b.length;
	}

	@Override
	public int adv_play(int index) {
		return 0;
	}

	@Override
	public int adv_stop() {
		return 0;
	}

	@Override
	public int audio_play(int index) {
		return 0;
	}

	@Override
	public int audio_stop() {
		return 0;
	}

	@Override
	public synchronized int cash_clear() {
		for (Cassette c : cassettes) {
			c.out = 0;
		}
		return 0;
	}

	@Override
	public synchronized int getcassetteID(byte[] data) {
		if (!opened) {
			return ERR_CLOSED;
		}
		int at = 0;
		for (int i = 0; i < cassettes.size(); i++) {
			at = putId(data, at, cassettes.get(i), i + 1);
		}
		return at;
	}

	@Override
	public synchronized int getcassetteInfo(byte[] data) {
		if (!opened) {
			return ERR_CLOSED;
		}
		int at = 0;
		for (int i = 0; i < cassettes.size(); i++) {
			Cassette c = cassettes.get(i);
			at = putId(data, at, c, i + 1);
			data[at++] = (byte) (c.remain > 0 ? 0 : 1);
			data[at++] = 0;
			at = put(data, at, "0", 8);
			data[at++] = (byte) (i + 1);
			at = put(data, at, String.valueOf(c.out), 8);
			at = put(data, at, "0", 8);
			at = put(data, at, String.valueOf(c.remain), 8);
			at = put(data, at, String.valueOf(c.total), 8);
		}
		return at;
	}

	@Override
	public int cash_add(int money) {
		synchronized (this) {
			if (!opened) {
				return ERR_CLOSED;
			}
			int[] add = notes(money, false);
			if (add == null) {
				return ERR_AMOUNT;
			}
			for (int i = 0; i < add.length; i++) {
				cassettes.get(i).remain += add[i];
				cassettes.get(i).total += add[i];
			}
		}
		report();
		return 0;
	}

	@Override
	public int monitor_start(byte[] data) {
		return 0;
	}

	@Override
	public int monitor_end() {
		return 0;
	}

	@Override
	public int led_control(int index, int onOff) {
		return 0;
	}

	@Override
	public synchronized int load_mkey(byte[] key) {
		if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
			return ERR_KEY;
		}
		masterKey = key.clone();
		return 0;
	}

	@Override
	public synchronized int load_wkey(byte[] key) {
		if (masterKey == null || key == null || key.length == 0 || key.length % 8 != 0) {
			return ERR_KEY;
		}
		workKey = PinPadStandIn.des(masterKey, false, false, null, key);
		return 0;
	}

	@Override
	public int encrypt_cash_out(byte[] data, int len, int timeOut) {
		byte[] key;
		synchronized (this) {
			key = workKey;
		}
		if (key == null) {
			return ERR_KEY;
		}
		if (data == null || len <= 0 || len % 8 != 0 || len > data.length) {
			return ERR_AMOUNT;
		}
		String amount = new String(PinPadStandIn.des(key, false, false, null, Arrays.copyOf(data, len)),
				StandardCharsets.US_ASCII).trim();
		return amount.matches("[0-9]{1,9}") ? cash_out(Integer.parseInt(amount), timeOut) : ERR_AMOUNT;
	}

	/**
	 * Notes per cassette that make up the amount, largest first, taken from what each cassette
	 * holds when paying out; null when the amount cannot be made exactly.
	 */
	private int[] notes(int money, boolean payOut) {
		List<Cassette> order = new ArrayList<>(cassettes);
		order.sort((a, b) -> b.denomination - a.denomination);
		int[] count = new int[cassettes.size()];
		int left = money;
		for (Cassette c : order) {
			int n = payOut ? Math.min(c.remain, left / c.denomination) : left / c.denomination;
			count[cassettes.indexOf(c)] = n;
			left -= n * c.denomination;
		}
		return money <= 0 || left != 0 ? null : count;
	}

	private int cassetteStatus() {
		for (Cassette c : cassettes) {
			if (c.remain > 0) {
				return 0;
			}
		}
		return 1;
	}

	private void report() {
		IX86Listener l;
		int status;
		int count;
		synchronized (this) {
			l = listener;
			status = cassetteStatus();
			count = cassettes.size();
		}
		if (l != null) {
			try {
				l.onGetStatus(0, 0, status, count);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private static int putId(byte[] data, int at, Cassette c, int number) {
		at = put(data, at, c.currency, 8);
		at = put(data, at, c.id, 8);
		data[at++] = 66;
		data[at++] = 1;
		data[at++] = 15;
		data[at++] = (byte) c.denomination;
		data[at++] = 0;
		data[at++] = (byte) number;
		return at;
	}

	/** Text left-aligned in a field of this width, padded with spaces. */
	private static int put(byte[] data, int at, String text, int width) {
		byte[] b = text.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < width; i++) {
			data[at + i] = i < b.length ? b[i] : (byte) ' ';
		}
		return at + width;
	}
}
