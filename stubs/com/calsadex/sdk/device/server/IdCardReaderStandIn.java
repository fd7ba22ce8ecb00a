// Stand-in for the POS terminal's resident ID card reader (device type 8, IIDCardReader), which these machines lack.
package com.calsadex.sdk.device.server;

import com.calsadex.sdk.device.aidl.IIDCardReader;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

/**
 * An ID card reader with one generated card on it (no real person): a wait finds and reads the
 * card, and getCardInfo answers its record: a 14-byte reader header, then 256 bytes of text in
 * UTF-16LE (name 15 chars, sex 1, nation 2, birth date 8, address 35, ID number 18, issuing
 * authority 15, valid from 8, valid to 8, reserved 18), each field padded with spaces. Without a
 * card ({@link #removeCard()}) a wait ends after its timeout.
 */
public class IdCardReaderStandIn extends IIDCardReader.Stub {

	private static final String[] SURNAMES = { "张", "王", "李", "赵", "陈", "刘", "杨", "黄" };
	private static final String[] GIVEN = { "伟", "芳", "娜", "敏", "静", "磊", "强", "军", "洋", "艳" };
	private static final String[][] REGIONS = { { "440305", "广东省深圳市南山区", "深圳市公安局南山分局" },
			{ "110105", "北京市朝阳区", "北京市公安局朝阳分局" }, { "310104", "上海市徐汇区", "上海市公安局徐汇分局" } };
	private static final String[] STREETS = { "科技路", "建设路", "人民路", "中山路", "解放路" };

	public final String name;
	/** "1" male, "2" female. */
	public final String sex;
	/** Nation code, "01".."56". */
	public final String nation;
	/** yyyyMMdd. */
	public final String birthDay;
	public final String address;
	public final String idNumber;
	public final String authority;
	public final String validFrom;
	public final String validTo;
	private final byte[] record;

	private boolean opened;
	private boolean present = true;
	private boolean found;
	private boolean cancelled;

	public IdCardReaderStandIn() {
		Random r = new SecureRandom();
		name = SURNAMES[r.nextInt(SURNAMES.length)] + GIVEN[r.nextInt(GIVEN.length)]
				+ (r.nextBoolean() ? GIVEN[r.nextInt(GIVEN.length)] : "");
		sex = r.nextBoolean() ? "1" : "2";
		nation = String.format("%02d", 1 + r.nextInt(56));
		birthDay = String.format("%04d%02d%02d", 1960 + r.nextInt(40), 1 + r.nextInt(12), 1 + r.nextInt(28));
		String[] region = REGIONS[r.nextInt(REGIONS.length)];
		address = region[1] + STREETS[r.nextInt(STREETS.length)] + (1 + r.nextInt(300)) + "号";
		int seq = r.nextInt(500) * 2 + ("1".equals(sex) ? 1 : 0);
		String body = region[0] + birthDay + String.format("%03d", seq);
		idNumber = body + checkDigit(body);
		authority = region[2];
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR) - r.nextInt(5);
		String monthDay = String.format("%02d%02d", 1 + r.nextInt(12), 1 + r.nextInt(28));
		validFrom = year + monthDay;
		validTo = (year + 20) + monthDay;

		String text = pad(name, 15) + sex + nation + birthDay + pad(address, 35) + idNumber + pad(authority, 15)
				+ validFrom + validTo + pad("", 18);
		byte[] utf16 = text.getBytes(StandardCharsets.UTF_16LE);
		record = new byte[14 + utf16.length];
		byte[] header = CpuCard.hex("AAAAAA9669" + "0107" + "000090" + "0100" + "0000");
		System.arraycopy(header, 0, record, 0, 14);
		System.arraycopy(utf16, 0, record, 14, utf16.length);
	}

	/** The card is taken off the reader. */
	public synchronized void removeCard() {
		present = false;
		found = false;
		notifyAll();
	}

	@Override
	public synchronized int open(byte[] port, int baud) {
		if (port == null || baud <= 0) {
			return ReaderCodes.BAD_PARAM;
		}
		opened = true;
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int close() {
		opened = false;
		found = false;
		cancelled = true;
		notifyAll();
		return ReaderCodes.OK;
	}

	@Override
	public synchronized int waitForCard(int timeout) {
		if (!opened) {
			return ReaderCodes.NOT_OPENED;
		}
		cancelled = false;
		found = ReaderCodes.await(this, timeout, () -> present || cancelled) && present && opened;
		return found ? ReaderCodes.OK : cancelled ? ReaderCodes.CANCELLED : ReaderCodes.TIMEOUT;
	}

	@Override
	public synchronized int getCardInfo(byte[] info) {
		if (!opened) {
			return ReaderCodes.NOT_OPENED;
		}
		return found ? ContactlessReaderStandIn.copy(record, info) : ReaderCodes.NO_CARD;
	}

	@Override
	public synchronized int cancle() {
		cancelled = true;
		notifyAll();
		return ReaderCodes.OK;
	}

	private static String pad(String s, int chars) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < chars) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/** ISO 7064 MOD 11-2 check character of the 17 digits. */
	private static char checkDigit(String body) {
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11);
	}
}
