// Stand-in for a bank IC card (data generated here, no real card) that the terminal's card-reader stand-ins hold.
package com.calsadex.sdk.device.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

/**
 * A debit card with one payment application: generated PAN (Luhn-valid), expiry, holder name and
 * card key. It answers APDUs the way a card does (SELECT with FCI, GET CHALLENGE, READ RECORD,
 * GET DATA; anything else by its status word), counts transactions (ATC) and computes
 * application cryptograms for the EMV kernel.
 */
public class CpuCard {

	/** Application identifier of the card's debit application (PBOC debit). */
	public static final byte[] AID = hex("A000000333010101");
	/** Proximity payment system environment, selected first by contactless readers. */
	public static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
	public static final String LABEL = "DEBIT";

	private static final String[] SURNAMES = { "ZHANG", "WANG", "LI", "ZHAO", "CHEN", "LIU" };
	private static final String[] GIVEN = { "WEI", "FANG", "NA", "MIN", "JING", "LEI", "QIANG" };

	private final Random random = new SecureRandom();
	public final String pan;
	/** YYMM. */
	public final String expiry;
	public final String holderName;
	private final byte[] cardKey = new byte[16];
	private int atc;
	private boolean appSelected;

	public CpuCard() {
		StringBuilder sb = new StringBuilder("622588");
		while (sb.length() < 15) {
			sb.append(random.nextInt(10));
		}
		sb.append(luhnDigit(sb));
		pan = sb.toString();
		Calendar c = Calendar.getInstance();
		expiry = String.format("%02d%02d", (c.get(Calendar.YEAR) + 5) % 100, c.get(Calendar.MONTH) + 1);
		holderName = SURNAMES[random.nextInt(SURNAMES.length)] + "/" + GIVEN[random.nextInt(GIVEN.length)];
		random.nextBytes(cardKey);
		atc = random.nextInt(200);
	}

	/** Track 2 equivalent data: PAN, separator, expiry, service code 220 (IC card, PIN). */
	public String track2() {
		return pan + "=" + expiry + "220" + "1234567890123";
	}

	/** Application transaction counter. */
	public synchronized int atc() {
		return atc;
	}

	/** Power-off or removal: the card forgets its selected application. */
	public synchronized void reset() {
		appSelected = false;
	}

	/** The card's answer (data plus SW1 SW2) to one command APDU. */
	public synchronized byte[] transmit(byte[] apdu) {
		if (apdu == null || apdu.length < 4) {
			return sw(0x6700);
		}
		int cla = apdu[0] & 0xFC;
		int ins = apdu[1] & 0xFF;
		int p1 = apdu[2] & 0xFF;
		int p2 = apdu[3] & 0xFF;
		byte[] data = new byte[0];
		int le = 0;
		if (apdu.length == 5) {
			le = apdu[4] & 0xFF;
		} else if (apdu.length > 5) {
			int lc = apdu[4] & 0xFF;
			if (apdu.length < 5 + lc) {
				return sw(0x6700);
			}
			data = Arrays.copyOfRange(apdu, 5, 5 + lc);
			if (apdu.length > 5 + lc) {
				le = apdu[5 + lc] & 0xFF;
			}
		}
		if (cla != 0x00 && cla != 0x80) {
			return sw(0x6E00);
		}
		switch (ins) {
			case 0xA4: // SELECT
				if (p1 != 0x04) {
					return sw(0x6A86);
				}
				if (Arrays.equals(data, AID)) {
					appSelected = true;
					return ok(tlv(0x6F, tlv(0x84, AID), tlv(0xA5, tlv(0x50, LABEL.getBytes(StandardCharsets.US_ASCII)),
							tlv(0x87, new byte[] { 1 }))));
				}
				if (Arrays.equals(data, PPSE)) {
					appSelected = false;
					return ok(tlv(0x6F, tlv(0x84, PPSE), tlv(0xA5, tlv(0xBF0C, tlv(0x61, tlv(0x4F, AID),
							tlv(0x50, LABEL.getBytes(StandardCharsets.US_ASCII)), tlv(0x87, new byte[] { 1 }))))));
				}
				return sw(0x6A82);
			case 0x84: // GET CHALLENGE
				byte[] challenge = new byte[le == 0 ? 8 : le];
				random.nextBytes(challenge);
				return ok(challenge);
			case 0xB2: // READ RECORD: one record in SFI 1
				if (!appSelected) {
					return sw(0x6985);
				}
				if (p1 != 1 || p2 != ((1 << 3) | 4)) {
					return sw(0x6A83);
				}
				return ok(tlv(0x70, tlv(0x57, hex(track2().replace('=', 'D') + (track2().length() % 2 == 0 ? "" : "F"))),
						tlv(0x5A, hex(pan + (pan.length() % 2 == 0 ? "" : "F"))), tlv(0x5F24, hex(expiry + "31")),
						tlv(0x5F20, holderName.getBytes(StandardCharsets.US_ASCII))));
			case 0xCA: // GET DATA
				if ((p1 << 8 | p2) == 0x9F36) {
					return ok(tlv(0x9F36, new byte[] { (byte) (atc >> 8), (byte) atc }));
				}
				if ((p1 << 8 | p2) == 0x9F17) {
					return ok(tlv(0x9F17, new byte[] { 3 }));
				}
				return sw(0x6A88);
			default:
				return sw(0x6D00);
		}
	}

	/**
	 * Generates an application cryptogram (8 bytes) over the transaction data, counting one
	 * transaction.
	 */
	public synchronized byte[] generateCryptogram(byte[] transactionData) {
		atc++;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(cardKey);
			md.update(new byte[] { (byte) (atc >> 8), (byte) atc });
			md.update(transactionData);
			return Arrays.copyOf(md.digest(), 8);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** BER-TLV of one tag (one or two bytes) whose value is the concatenation of parts. */
	public static byte[] tlv(int tag, byte[]... parts) {
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			value.write(p, 0, p.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (tag > 0xFF) {
			out.write(tag >> 8);
		}
		out.write(tag & 0xFF);
		int len = value.size();
		if (len > 0x7F) {
			out.write(0x81);
		}
		out.write(len);
		out.write(value.toByteArray(), 0, len);
		return out.toByteArray();
	}

	public static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] ok(byte[] data) {
		byte[] r = Arrays.copyOf(data, data.length + 2);
		r[data.length] = (byte) 0x90;
		return r;
	}

	private static int luhnDigit(CharSequence digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 0) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return (10 - sum % 10) % 10;
	}
}
