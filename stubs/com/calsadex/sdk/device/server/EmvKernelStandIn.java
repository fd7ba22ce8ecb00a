// Stand-in for the POS terminal's EMV kernel (IEmvKernel from getEmvKernelInterface), which these machines lack.
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IEmvKernel;
import com.calsadex.sdk.device.aidl.IEmvKernelListener;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An EMV kernel over the terminal's card readers: it keeps the AID and CAPK lists, terminal
 * parameters and card black list (all BER-TLV), and process() runs a transaction on its own
 * thread with the card in the reader chosen by setCardType (0 contact slot 0, 1 contactless):
 * card event, application selection against the AID list, reading the card's data, an ARQC from
 * the card and an online request; setOnlineResult completes it (TC approved, or AAC declined).
 * Progress goes to the listener given to initialize; getTagData answers the transaction's tags.
 */
public class EmvKernelStandIn extends IEmvKernel.Stub {

	/** emvCardEventCallback events. */
	public static final int CARD_EVENT_FOUND = 0;
	public static final int CARD_EVENT_NO_CARD = 1;
	/** emvCallback statuses: the kernel asks for online authorisation, or the transaction ended. */
	public static final int STATUS_ONLINE_REQUEST = 1;
	public static final int STATUS_END = 2;
	/** Codes with STATUS_END. */
	public static final int RESULT_APPROVED = 0;
	public static final int RESULT_DECLINED = 1;
	public static final int RESULT_NO_CARD = ReaderCodes.NO_CARD;
	public static final int RESULT_CANCELLED = ReaderCodes.CANCELLED;
	public static final int RESULT_APP_NOT_FOUND = -10;
	/** getTagData / getICCTagData for a tag the transaction does not have. */
	public static final int TAG_NOT_FOUND = -9;
	/** updateAidParam / updateCAPKParam actions. */
	public static final int ACTION_ADD = 1;
	public static final int ACTION_DELETE = 2;

	private final List<byte[]> aids = new ArrayList<>();
	private final List<byte[]> capks = new ArrayList<>();
	private final Map<Integer, byte[]> terminal = new LinkedHashMap<>();
	private final List<byte[]> cardBlackList = new ArrayList<>();
	private final List<byte[]> certBlackList = new ArrayList<>();
	private final List<byte[]> transLog = new ArrayList<>();
	private final Map<Integer, byte[]> tags = new LinkedHashMap<>();
	private final Map<Integer, byte[]> iccTags = new LinkedHashMap<>();
	private IEmvKernelListener listener;
	private int cardType;
	private boolean awaitingOnline;
	private CpuCard card;

	@Override
	public synchronized int initialize(IEmvKernelListener listener) {
		this.listener = listener;
		tags.clear();
		iccTags.clear();
		awaitingOnline = false;
		return ReaderCodes.OK;
	}

	@Override
	public String getVersion() {
		return "EMV 4.3 kernel stand-in 1.0";
	}

	@Override
	public synchronized int getTagData(int tag, byte[] data) {
		byte[] v = tags.containsKey(tag) ? tags.get(tag) : iccTags.get(tag);
		return v == null ? TAG_NOT_FOUND : ContactlessReaderStandIn.copy(v, data);
	}

	@Override
	public synchronized int getICCTagData(int tag, byte[] data) {
		byte[] v = iccTags.get(tag);
		return v == null ? TAG_NOT_FOUND : ContactlessReaderStandIn.copy(v, data);
	}

	@Override
	public synchronized int setICCTagData(int tag, byte[] data) {
		if (data == null) {
			return ReaderCodes.BAD_PARAM;
		}
		iccTags.put(tag, data.clone());
		return ReaderCodes.OK;
	}

	@Override
	public int preprocess(int type) {
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int setTransAmount(long amount) {
		return amount < 0 ? ReaderCodes.BAD_PARAM : put(0x9F02, bcd(amount));
	}

	@Override
	public synchronized int setOtherAmount(long amount) {
		return amount < 0 ? ReaderCodes.BAD_PARAM : put(0x9F03, bcd(amount));
	}

	@Override
	public synchronized int setTransType(byte transType) {
		return put(0x9C, new byte[] { transType });
	}

	@Override
	public synchronized int setAccountTypeSelected(int accountType) {
		return put(0x5F57, new byte[] { (byte) accountType });
	}

	@Override
	public synchronized int process() {
		if (listener == null) {
			return ReaderCodes.NOT_OPENED;
		}
		if (!tags.containsKey(0x9F02)) {
			return ReaderCodes.BAD_PARAM;
		}
		iccTags.clear();
		awaitingOnline = false;
		ReaderCodes.background("emv-kernel", this::run);
		return ReaderCodes.OK;
	}

	/** The transaction up to the online request, or its end. */
	private void run() {
		IEmvKernelListener l;
		boolean hasCard;
		synchronized (this) {
			l = listener;
			if (cardType == 1) {
				ContactlessReaderStandIn reader = (ContactlessReaderStandIn) DeviceStandIns.binder(0);
				hasCard = reader != null && reader.hasCard();
				card = reader == null ? null : reader.card;
			} else {
				SmartCardReaderStandIn reader = (SmartCardReaderStandIn) DeviceStandIns.binder(3);
				hasCard = reader != null && reader.hasCard(0);
				card = reader == null ? null : reader.card;
			}
		}
		if (!hasCard) {
			callback(l, -1, CARD_EVENT_NO_CARD);
			callback(l, STATUS_END, RESULT_NO_CARD);
			return;
		}
		callback(l, -1, CARD_EVENT_FOUND);
		int status;
		int code;
		synchronized (this) {
			if (find(aids, 0x9F06, CpuCard.AID) < 0) {
				status = STATUS_END;
				code = RESULT_APP_NOT_FOUND;
			} else {
				iccTags.put(0x4F, CpuCard.AID);
				iccTags.put(0x84, CpuCard.AID);
				iccTags.put(0x50, CpuCard.LABEL.getBytes());
				iccTags.put(0x5A, CpuCard.hex(card.pan + (card.pan.length() % 2 == 0 ? "" : "F")));
				iccTags.put(0x5F24, CpuCard.hex(card.expiry + "31"));
				String track2 = card.track2().replace('=', 'D');
				iccTags.put(0x57, CpuCard.hex(track2 + (track2.length() % 2 == 0 ? "" : "F")));
				iccTags.put(0x5F20, card.holderName.getBytes());
				byte[] un = new byte[4];
				new SecureRandom().nextBytes(un);
				Date now = new Date();
				put(0x9F37, un);
				put(0x9A, CpuCard.hex(new SimpleDateFormat("yyMMdd", Locale.US).format(now)));
				put(0x9F21, CpuCard.hex(new SimpleDateFormat("HHmmss", Locale.US).format(now)));
				put(0x95, new byte[5]);
				if (find(cardBlackList, -1, iccTags.get(0x5A)) >= 0) {
					iccTags.put(0x9F27, new byte[] { 0x00 });
					status = STATUS_END;
					code = RESULT_DECLINED;
				} else {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					for (int tag : new int[] { 0x9F02, 0x9F37, 0x9A, 0x9C }) {
						byte[] v = tags.get(tag);
						data.write(v == null ? new byte[0] : v, 0, v == null ? 0 : v.length);
					}
					iccTags.put(0x9F26, card.generateCryptogram(data.toByteArray()));
					int atc = card.atc();
					iccTags.put(0x9F36, new byte[] { (byte) (atc >> 8), (byte) atc });
					iccTags.put(0x9F27, new byte[] { (byte) 0x80 });
					awaitingOnline = true;
					status = STATUS_ONLINE_REQUEST;
					code = 0;
				}
			}
		}
		callback(l, status, code);
	}

	@Override
	public synchronized int setOnlineResult(int result, byte[] data, int len) {
		if (!awaitingOnline) {
			return ReaderCodes.BAD_PARAM;
		}
		awaitingOnline = false;
		byte[] arc = data == null ? null : parse(Arrays.copyOf(data, Math.min(len, data.length))).get(0x8A);
		boolean approved = result == 0 && arc != null && Arrays.equals(arc, "00".getBytes());
		if (arc != null) {
			put(0x8A, arc);
		}
		iccTags.put(0x9F27, new byte[] { (byte) (approved ? 0x40 : 0x00) });
		if (approved) {
			ByteArrayOutputStream entry = new ByteArrayOutputStream();
			for (int tag : new int[] { 0x9A, 0x9F21, 0x9F02, 0x9C }) {
				byte[] t = CpuCard.tlv(tag, tags.get(tag) == null ? new byte[0] : tags.get(tag));
				entry.write(t, 0, t.length);
			}
			byte[] atc = CpuCard.tlv(0x9F36, iccTags.get(0x9F36));
			entry.write(atc, 0, atc.length);
			transLog.add(entry.toByteArray());
		}
		IEmvKernelListener l = listener;
		int code = approved ? RESULT_APPROVED : RESULT_DECLINED;
		ReaderCodes.background("emv-kernel", () -> callback(l, STATUS_END, code));
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int processExit() {
		boolean running = awaitingOnline;
		awaitingOnline = false;
		if (running) {
			IEmvKernelListener l = listener;
			ReaderCodes.background("emv-kernel", () -> callback(l, STATUS_END, RESULT_CANCELLED));
		}
		return ReaderCodes.OK;
	}

	@Override
	public int isNeedAdvice() {
		return 0;
	}

	@Override
	public int isNeedSignature() {
		// Online PIN is the cardholder verification of this card.
		return 0;
	}

	@Override
	public int setForceOnline(int flag) {
		// This kernel asks online for every transaction (no offline approval), forced or not.
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int getCardCandidateList(byte[] list) {
		if (find(aids, 0x9F06, CpuCard.AID) < 0) {
			return 0;
		}
		return ContactlessReaderStandIn.copy(CpuCard.tlv(0x61, CpuCard.tlv(0x4F, CpuCard.AID),
				CpuCard.tlv(0x50, CpuCard.LABEL.getBytes())), list);
	}

	@Override
	public int setCardCandidateListResult(int index) {
		return index == 0 ? ReaderCodes.OK : ReaderCodes.BAD_PARAM;
	}

	@Override
	public int setIdCheckResult(int result) {
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int setOnlinePinEntered(int result, byte[] pin, int len) {
		return result == 0 && pin != null ? put(0x99, Arrays.copyOf(pin, Math.min(len, pin.length))) : ReaderCodes.OK;
	}

	@Override
	public int setPinByPassConfirmed(int confirmed) {
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int clearAidParam() {
		aids.clear();
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int updateAidParam(int action, byte[] param) {
		return update(aids, action, param, 0x9F06, 0);
	}

	@Override
	public synchronized int clearCAPKParam() {
		capks.clear();
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int updateCAPKParam(int action, byte[] param) {
		return update(capks, action, param, 0x9F06, 0x9F22);
	}

	@Override
	public synchronized int setTerminalParam(byte[] param) {
		if (param == null) {
			return ReaderCodes.BAD_PARAM;
		}
		terminal.putAll(parse(param));
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int getTerminalParam(byte[] param) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> e : terminal.entrySet()) {
			byte[] t = CpuCard.tlv(e.getKey(), e.getValue());
			out.write(t, 0, t.length);
		}
		return ContactlessReaderStandIn.copy(out.toByteArray(), param);
	}

	@Override
	public synchronized int setCardType(int cardType) {
		if (cardType != 0 && cardType != 1) {
			return ReaderCodes.BAD_PARAM;
		}
		this.cardType = cardType;
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int addCardBlack(byte[] data) {
		return data == null ? ReaderCodes.BAD_PARAM : add(cardBlackList, data);
	}

	@Override
	public synchronized int addCertBlack(byte[] data) {
		return data == null ? ReaderCodes.BAD_PARAM : add(certBlackList, data);
	}

	@Override
	public synchronized int clearCardBlack() {
		cardBlackList.clear();
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int clearCertBlack() {
		certBlackList.clear();
		return ReaderCodes.OK;
	}

	@Override
	public int setIssrefResult(int result) {
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int setOfflinePinEntered(int result, byte[] pin, int len) {
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int getTransLog(int index, byte[] log, int capacity) {
		if (index < 0 || index >= transLog.size()) {
			return 0;
		}
		byte[] entry = transLog.get(index);
		return entry.length > capacity ? ReaderCodes.BAD_PARAM : ContactlessReaderStandIn.copy(entry, log);
	}

	@Override
	public synchronized int getAidParam(int index, byte[] param) {
		return index < 0 || index >= aids.size() ? 0 : ContactlessReaderStandIn.copy(aids.get(index), param);
	}

	@Override
	public synchronized int getCapkParam(int index, byte[] param) {
		return index < 0 || index >= capks.size() ? 0 : ContactlessReaderStandIn.copy(capks.get(index), param);
	}

	@Override
	public int setECComfirm(int confirm) {
		return ReaderCodes.OK;
	}

	private int put(int tag, byte[] value) {
		tags.put(tag, value);
		return ReaderCodes.OK;
	}

	private static int add(List<byte[]> list, byte[] data) {
		if (find(list, -1, data) < 0) {
			list.add(data.clone());
		}
		return ReaderCodes.OK;
	}

	/** Adds or replaces (by key tags) or deletes one TLV entry of a parameter list. */
	private static int update(List<byte[]> list, int action, byte[] param, int keyTag, int keyTag2) {
		Map<Integer, byte[]> entry = param == null ? null : parse(param);
		if (entry == null || !entry.containsKey(keyTag) || (keyTag2 != 0 && !entry.containsKey(keyTag2))) {
			return ReaderCodes.BAD_PARAM;
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			Map<Integer, byte[]> other = parse(list.get(i));
			if (Arrays.equals(other.get(keyTag), entry.get(keyTag))
					&& (keyTag2 == 0 || Arrays.equals(other.get(keyTag2), entry.get(keyTag2)))) {
				list.remove(i);
			}
		}
		if (action == ACTION_ADD) {
			list.add(param.clone());
		} else if (action != ACTION_DELETE) {
			return ReaderCodes.BAD_PARAM;
		}
		return ReaderCodes.OK;
	}

	/** Index of the entry whose tag (or, with tag -1, whole value) equals value; -1 if none. */
	private static int find(List<byte[]> list, int tag, byte[] value) {
		for (int i = 0; i < list.size(); i++) {
			byte[] v = tag < 0 ? list.get(i) : parse(list.get(i)).get(tag);
			if (Arrays.equals(v, value)) {
				return i;
			}
		}
		return -1;
	}

	/** The tags of a flat BER-TLV list (tags of one or two bytes, lengths up to 255). */
	static Map<Integer, byte[]> parse(byte[] tlv) {
		Map<Integer, byte[]> map = new LinkedHashMap<>();
		int i = 0;
		while (i < tlv.length) {
			int tag = tlv[i++] & 0xFF;
			if ((tag & 0x1F) == 0x1F && i < tlv.length) {
				tag = tag << 8 | (tlv[i++] & 0xFF);
			}
			if (i >= tlv.length) {
				break;
			}
			int len = tlv[i++] & 0xFF;
			if (len == 0x81 && i < tlv.length) {
				len = tlv[i++] & 0xFF;
			}
			if (i + len > tlv.length) {
				break;
			}
			map.put(tag, Arrays.copyOfRange(tlv, i, i + len));
			i += len;
		}
		return map;
	}

	/** Amount as 6 bytes of BCD (n12). */
	private static byte[] bcd(long amount) {
		return CpuCard.hex(String.format("%012d", amount));
	}

	private static void callback(IEmvKernelListener l, int status, int code) {
		if (l == null) {
			return;
		}
		try {
			if (status < 0) {
				l.emvCardEventCallback(code);
			} else {
				l.emvCallback(status, code);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
