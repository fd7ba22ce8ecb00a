/*
 * Drives each card reader and the EMV kernel through DeviceManagerImpl the way an app would, then
 * compares the results with the device objects that DeviceStandIns.binder(type) returns for the
 * same device type. startManager() installs the device service, grants the reader permissions and
 * waits until the manager reports it is connected; stopManager() stops it after each test. Reader
 * callbacks arrive asynchronously, so each one is recorded through event() as a string of its
 * parts, and the test blocks in waitForEvent() until that exact string shows up. hex() and le()
 * turn response buffers into hex text and little-endian integers for the assertions.
 */
package sdkcards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.card.ATR;
import com.calsadex.sdk.device.card.ContactlessCardReader;
import com.calsadex.sdk.device.card.IDCardReader;
import com.calsadex.sdk.device.card.MagStripeCardTrack;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;
import com.calsadex.sdk.device.card.SmartCardReader;
import com.calsadex.sdk.device.emv.EmvInterface;
import com.calsadex.sdk.device.impl.DeviceManagerImpl;
import com.calsadex.sdk.device.server.ContactlessReaderStandIn;
import com.calsadex.sdk.device.server.CpuCard;
import com.calsadex.sdk.device.server.DeviceStandIns;
import com.calsadex.sdk.device.server.EmvKernelStandIn;
import com.calsadex.sdk.device.server.IdCardReaderStandIn;
import com.calsadex.sdk.device.server.MagStripeReaderStandIn;
import com.calsadex.sdk.device.server.ReaderCodes;
import com.calsadex.sdk.device.server.SmartCardReaderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testutil.DeviceServiceInstaller;
import testutil.StationRule;
import testutil.SystemServiceInstaller;

/** The SDK's card readers and EMV kernel, obtained from a started DeviceManagerImpl as a caller does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CardReadersTest {

	/**
	 * Command sent to the CPU card on both the contactless and the contact reader; the tests check
	 * only that the reply starts with 6F and ends with 9000.
	 */
	private static final byte[] SELECT = CpuCard.hex("00A4040008A000000333010101");
	private DeviceManagerImpl manager;
	/**
	 * Every access synchronizes on the list itself, because listener callbacks add to it while the
	 * test thread polls it in waitForEvent.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void startManager() {
		DeviceServiceInstaller.install();
		Application app = RuntimeEnvironment.getApplication();
		SystemServiceInstaller.grant("CLOUDPOS_CONTACTLESS_CARD", "CLOUDPOS_MSR", "CLOUDPOS_EXTERNALCARD",
				"CLOUDPOS_SMARTCARD", "CLOUDPOS_IDCARD");
		manager = new DeviceManagerImpl(app);
		// Both listener methods ignore their arguments and return 0; readiness is taken from
		// isDeviceManagerConnetcted instead.
		manager.start(new DeviceManager.DeviceManagerListener() {
			public int serviceEventNotify(int event) {
				return 0;
			}

			public int deviceEventNotify(com.calsadex.sdk.device.Device device, int event) {
				return 0;
			}
		});
		// Readers are fetched from the manager only after this returns.
		StationRule.waitFor(manager::isDeviceManagerConnetcted);
	}

	@After
	public void stopManager() {
		manager.stop();
	}

	/**
	 * Records a callback as its Arrays.toString form, so event("read", 0) stores "[read, 0]".
	 */
	private void event(Object... parts) {
		synchronized (events) {
			events.add(Arrays.toString(parts));
		}
	}

	/**
	 * Builds the same string form, so matching is exact: waiting for ("read", 0) matches "[read,
	 * 0]" but not "[read, 0, 1]". Events are never removed, so an event from earlier in the same
	 * test also satisfies the wait.
	 */
	private void waitForEvent(Object... parts) {
		String e = Arrays.toString(parts);
		StationRule.waitFor(() -> {
			synchronized (events) {
				return events.contains(e);
			}
		});
	}

	/**
	 * Formats only the first n bytes, n being the length a reader returned, so leftover bytes in a
	 * larger buffer are ignored; {0x90, 0x00} with n = 2 gives "9000".
	 */
	private static String hex(byte[] b, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(String.format("%02X", b[i]));
		}
		return sb.toString();
	}

	/**
	 * Reads the first four bytes as a little-endian int: {100, 0, 0, 0} is 100 and {0, 1, 0, 0} is
	 * 256. Masking with 0xFF keeps bytes above 0x7F from sign-extending.
	 */
	private static int le(byte[] b) {
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
	}

	@Test
	public void contactlessCardReader() {
		ContactlessCardReader reader = manager.getContactlessCardReader();
		// binder(0) is the device object behind the contactless reader; removeCard on it is how
		// the test takes the card away.
		ContactlessReaderStandIn standIn = (ContactlessReaderStandIn) DeviceStandIns.binder(0);
		// Before open, waitForCard returns NOT_OPENED instead of waiting.
		assertEquals(ReaderCodes.NOT_OPENED, reader.waitForCard(100));
		assertEquals(0, reader.open());
		assertEquals(0, reader.waitForCard(1000));
		assertArrayEquals(reader.getCardInfo().uid, reader.getUid());
		assertEquals(0x28, reader.getCardInfo().SAK);
		assertEquals(ContactlessCardReader.CONTACTLESS_CARD_TYPE_A_CLASSIC_1K, reader.getCardType());
		// The first byte of the ATS equals the ATS's total length.
		assertEquals(reader.getAts().length, reader.getAts()[0]);

		byte[] resp = new byte[256];
		// powerOn fills resp and returns the length; the ATR the reader reports afterwards must
		// equal exactly those bytes.
		assertArrayEquals(Arrays.copyOf(resp, reader.powerOn(resp)), reader.getATR().buffer);
		int n = reader.transmit(SELECT, resp);
		assertTrue(hex(resp, n).startsWith("6F"));
		assertTrue(hex(resp, n).endsWith("9000"));

		byte[] key = CpuCard.hex("FFFFFFFFFFFF");
		// Sector 1 is authenticated with key A first; the reads, the value operation and the write
		// that follow all use sector 1.
		assertEquals(0, reader.verifyPinMifare(1, ContactlessReaderStandIn.KEY_A, key));
		byte[] block = new byte[16];
		assertEquals(16, reader.readMifare(1, 0, block));
		// Block 0 is used as a value block: its first four bytes are the balance, and OP_INCREMENT
		// with {100, 0, 0, 0} (100 little-endian) must raise it by exactly 100.
		int balance = le(block);
		assertEquals(0, reader.mifareOpValue(ContactlessReaderStandIn.OP_INCREMENT, 1, 0, new byte[] { 100, 0, 0, 0 }));
		reader.readMifare(1, 0, block);
		assertEquals(balance + 100, le(block));
		byte[] data = CpuCard.hex("00112233445566778899AABBCCDDEEFF");
		// Block 1 is written with 16 bytes and read back whole.
		assertEquals(0, reader.writeMifare(1, 1, data));
		reader.readMifare(1, 1, block);
		assertArrayEquals(data, block);

		// The card leaves: no UID any more, and listening for a card ends with the timeout event.
		standIn.removeCard();
		assertEquals(0, reader.waitRemove());
		assertNull(reader.getUid());
		reader.listenForCard(100, (type, status) -> event("listen", type, status));
		waitForEvent("listen", ContactlessReaderStandIn.EVENT_TIME_OUT, ReaderCodes.TIMEOUT);
		assertEquals(0, reader.close());
		// After close, the card info is gone as well as the UID.
		assertNull(reader.getCardInfo());
	}

	@Test
	public void magneticStripeAndExternalCardReaders() {
		// Device types 1 and 14 both implement MagneticStripeCardReader; each has its own swipe
		// source inside its binder object, which the next line picks.
		for (int type : new int[] { 1, 14 }) {
			MagneticStripeCardReader reader = (MagneticStripeCardReader) manager.getDeviceByType(type)[0];
			MagStripeReaderStandIn.SwipeReader swipe = type == 1 ? ((MagStripeReaderStandIn) DeviceStandIns.binder(1)).reader
					: ((MagStripeReaderStandIn.External) DeviceStandIns.binder(14)).reader;
			assertEquals(0, reader.open());
			// getStatus gives 240 while open and 242 after close; the test fixes only those two
			// values.
			assertEquals(240, reader.getStatus());
			assertEquals(0, reader.waitForCard(1000));
			// Track indexes 0, 1 and 2 feed track1, track2 and track3; the parsed fields are
			// compared with the card held by the swipe source.
			MagStripeCardTrack tracks = new MagStripeCardTrack(reader.getTrackData(0), reader.getTrackData(1),
					reader.getTrackData(2));
			assertEquals(swipe.card.pan, tracks.track2.PAN);
			assertEquals(swipe.card.expiry, tracks.track2.ExpireDate);
			assertTrue(tracks.isICCard());
			// Index 1 is the second track, 37 characters long for this card.
			assertEquals(37, reader.getTrackDataLength(1));
			assertEquals(MagStripeReaderStandIn.SwipeReader.TRACK_OK, reader.getTrackError(1));
			// Track 1 is split at '^': data1 is the PAN with its separator, data2 the holder name
			// with its separator, and data3 begins with the expiry.
			assertEquals(swipe.card.pan + "^", new String(tracks.track1.data1));
			assertEquals(swipe.card.holderName + "^", new String(tracks.track1.data2));
			assertTrue(new String(tracks.track1.data3).startsWith(swipe.card.expiry));

			// No second swipe within the wait: timeout; a swipe while listening reaches the listener.
			assertEquals(ReaderCodes.TIMEOUT, reader.waitForCard(100));
			// The type is part of the event so the second loop round cannot be satisfied by the
			// first round's event, which stays in the list.
			reader.listenForCard(2000, result -> event("swipe", type, result));
			swipe.swipe();
			waitForEvent("swipe", type, 0);
			assertEquals(0, reader.close());
			assertEquals(242, reader.getStatus());
		}
	}

	@Test
	public void smartCardReader() {
		SmartCardReader reader = manager.getSmartCardReader();
		SmartCardReaderStandIn standIn = (SmartCardReaderStandIn) DeviceStandIns.binder(3);
		// The slot listener given here receives the removal and insertion events for slot 0 later
		// in the test.
		assertEquals(0, reader.open(0, (slot, what) -> event("slot", slot, what)));
		assertEquals(1, reader.queryPresence(0));
		byte[] buf = new byte[64];
		assertEquals(-1, reader.transmit(0, SELECT, buf)); // not powered on yet
		// powerOn returns the ATR length; getATR then parses it into TS, the historical bytes and
		// a text form.
		assertTrue(reader.powerOn(0, buf) > 0);
		ATR atr = reader.getATR();
		assertEquals(0x3B, atr.TS);
		assertEquals(10, atr.THistory.length);
		assertTrue(atr.toString().contains("parsed ATR"));
		int n = reader.transmit(0, SELECT, buf);
		assertTrue(hex(buf, n).startsWith("6F") && hex(buf, n).endsWith("9000"));

		// The memory card in slot 1: its security code, then a write; no code is refused by the SDK.
		assertEquals(1, reader.open(1, null));
		assertEquals(4, reader.powerOn(1, buf));
		byte[] data = { 1, 2, 3, 4 };
		assertEquals(-102, reader.verify(1, null, SmartCardReader.KEY_TYPE_A));
		// With the code accepted, a write at offset 0x40 of the main area is read back unchanged.
		assertEquals(0, reader.verify(1, CpuCard.hex("FFFFFF"), SmartCardReader.KEY_TYPE_A));
		assertEquals(0, reader.write(1, SmartCardReader.MemoryCardArea.MAIN, 0x40, data));
		byte[] back = new byte[4];
		assertEquals(4, reader.read(1, SmartCardReader.MemoryCardArea.MAIN, 0x40, back));
		assertArrayEquals(data, back);

		// Removing the card from slot 0 reaches the listener passed to open(0, ...) as
		// EVENT_SMARTCARD_NOT_READY.
		standIn.removeCard(0);
		waitForEvent("slot", 0, SmartCardReader.EVENT_SMARTCARD_NOT_READY);
		// With no card present, listenerForCard ends after 100 ms with event -1 and status
		// TIMEOUT.
		reader.listenerForCard(0, 100, (slot, event, status) -> event("listen", slot, event, status));
		waitForEvent("listen", 0, -1, ReaderCodes.TIMEOUT);
		// Re-inserting sends EVENT_SMARTCARD_READY to the same slot listener.
		standIn.insertCard(0);
		waitForEvent("slot", 0, SmartCardReader.EVENT_SMARTCARD_READY);
		assertEquals(0, reader.close());
	}

	@Test
	public void idCardReader() {
		// Type 8 is the ID card reader; binder(8) holds the card record that the parsed fields are
		// compared with.
		IDCardReader reader = (IDCardReader) manager.getDeviceByType(8)[0];
		IdCardReaderStandIn card = (IdCardReaderStandIn) DeviceStandIns.binder(8);
		// open takes the serial device path as bytes plus a baud rate.
		assertEquals(0, reader.open("/dev/ttyS1".getBytes(), 115200));
		reader.readCard(1000, status -> event("read", status));
		waitForEvent("read", 0);
		IDCardReader.IDCardInfo info = reader.getCardInfo();
		// Name, address and authority are compared after trim(), so padding around them does not
		// fail the test; the validity dates are checked as one joined string.
		assertEquals(card.name, info.name.trim());
		// The SDK turns the sex code into text, "1" giving the first of the two expected values;
		// nation must not come out as the one value the test rules out.
		assertEquals("1".equals(card.sex) ? "男" : "女", info.sex);
		assertNotEquals("未知", info.nation);
		assertEquals(card.birthDay, info.brithDay);
		assertEquals(card.address, info.address.trim());
		assertEquals(card.idNumber, info.idCardNo);
		assertEquals(card.authority, info.sina.trim());
		assertEquals(card.validFrom + card.validTo, info.startTime + info.endTime);

		// The card is taken away: reading times out and there is no card record.
		card.removeCard();
		reader.readCard(100, status -> event("read", status));
		waitForEvent("read", ReaderCodes.TIMEOUT);
		// A timed-out read leaves no card record.
		assertNull(reader.getCardInfo());
		assertEquals(0, reader.close());
	}

	@Test
	public void emvKernel() {
		EmvInterface emv = manager.getEmvInterface();
		// The kernel reports through this Handler on the main looper: a message with what ==
		// Integer.MAX_VALUE is a process status (arg1 status, arg2 result), and any other what is
		// a card event.
		emv.initialize(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				event(m.what == Integer.MAX_VALUE ? "process" : "card", m.arg1, m.arg2);
			}
		});
		assertNotNull(emv.getVersion());
		// This amount is read back later from tag 9F02 as the 12 digits "000000002500".
		assertEquals(0, emv.setTransAmount(2500));
		// The AID entry is TLV-encoded under tag 9F06; getAidParam must return this exact encoding
		// as its first entry.
		byte[] aid = CpuCard.tlv(0x9F06, CpuCard.AID);
		assertEquals(0, emv.updateAidParam(EmvKernelStandIn.ACTION_ADD, aid));
		// One CAPK entry is added, so getCapkParam has size 1 afterwards.
		assertEquals(0, emv.updateCAPKParam(EmvKernelStandIn.ACTION_ADD,
				CpuCard.hex("9F0605A000000333" + "9F220108" + "DF040103")));
		assertArrayEquals(aid, emv.getAidParam().get(0));
		assertEquals(1, emv.getCapkParam().size());
		assertEquals(0, emv.setTransType((byte) 0x00));
		// process returns 0, and the card-found event and the online request arrive later through
		// the Handler.
		assertEquals(0, emv.process());
		waitForEvent("card", EmvKernelStandIn.CARD_EVENT_FOUND, 0);
		waitForEvent("process", EmvKernelStandIn.STATUS_ONLINE_REQUEST, 0);
		byte[] buf = new byte[64];
		// getTagData returns the value's length, so hex prints exactly the value bytes.
		assertEquals("000000002500", hex(buf, emv.getTagData(0x9F02, buf)));
		SmartCardReaderStandIn reader = (SmartCardReaderStandIn) DeviceStandIns.binder(3);
		// The PAN in tag 5A equals the card in the contact reader's binder(3), so the kernel read
		// its data from that reader.
		assertEquals(reader.card.pan, hex(buf, emv.getTagData(0x5A, buf)));
		assertEquals(8, emv.getTagData(0x9F26, buf));
		// Online response: tag 8A holding the two ASCII bytes "00"; after setOnlineResult, the
		// kernel ends with STATUS_END and RESULT_APPROVED.
		byte[] online = CpuCard.tlv(0x8A, "00".getBytes());
		assertEquals(0, emv.setOnlineResult(0, online, online.length));
		waitForEvent("process", EmvKernelStandIn.STATUS_END, EmvKernelStandIn.RESULT_APPROVED);
	}
}
