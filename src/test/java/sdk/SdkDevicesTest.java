/*
 * Tests the SDK's device classes end to end. Each test gets a device from a DeviceManagerImpl
 * connected to the DeviceManagerService that DeviceServiceInstaller installs. It then drives the
 * object that DeviceStandIns.binder returns for the same type number: a typed PIN, a presented
 * code, a placed finger or an inserted passbook. Before each test the manager is started, and the
 * test waits for service event 0 on the manager's own thread; after each test the manager is
 * stopped. Keys, check values, MACs and PIN blocks are recomputed with a local 3DES built on
 * javax.crypto rather than copied.
 */
package sdk;

import static com.calsadex.sdk.device.server.CpuCard.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testutil.SystemServiceInstaller.grant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.FileSystem;
import com.calsadex.sdk.device.barcode.Barcode;
import com.calsadex.sdk.device.barcode.CameraScan;
import com.calsadex.sdk.device.cash.CashBox;
import com.calsadex.sdk.device.finger.FingerPrint;
import com.calsadex.sdk.device.impl.BeepImpl;
import com.calsadex.sdk.device.impl.CashBoxBaseImpl;
import com.calsadex.sdk.device.impl.DeviceManagerImpl;
import com.calsadex.sdk.device.impl.LedImpl;
import com.calsadex.sdk.device.impl.NetImpl;
import com.calsadex.sdk.device.impl.SecondaryDisplayImpl;
import com.calsadex.sdk.device.impl.SerialPortImpl;
import com.calsadex.sdk.device.pinpad.PinPad;
import com.calsadex.sdk.device.printer.PassBookPrinter;
import com.calsadex.sdk.device.server.BarcodeStandIn;
import com.calsadex.sdk.device.server.DeviceManagerService;
import com.calsadex.sdk.device.server.DeviceStandIns;
import com.calsadex.sdk.device.server.FileSystemStandIn;
import com.calsadex.sdk.device.server.FingerPrintStandIn;
import com.calsadex.sdk.device.server.PassBookPrinterStandIn;
import com.calsadex.sdk.device.server.PinPadStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import testutil.DeviceServiceInstaller;
import testutil.StationRule;

/** The SDK's device classes, each obtained from a started DeviceManagerImpl as a caller does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SdkDevicesTest {

	/**
	 * Kept to inspect the registered clients after stop() and start().
	 */
	private DeviceManagerService service;
	private DeviceManagerImpl dm;
	/**
	 * Events arrive on the manager's thread, hence a thread-safe list and a volatile looper field.
	 */
	private final List<Integer> events = new CopyOnWriteArrayList<>();
	private volatile Looper managerLooper;
	private final DeviceManagerImpl.DeviceManagerListener listener = new DeviceManagerImpl.DeviceManagerListener() {
		public int serviceEventNotify(int event) {
			// Records the looper of the thread that delivers events, which the last test uses to
			// reach the manager's thread.
			managerLooper = Looper.myLooper();
			events.add(event);
			return 0;
		}

		public int deviceEventNotify(Device device, int event) {
			return 0;
		}
	};

	@Before
	public void start() {
		service = DeviceServiceInstaller.install();
		dm = new DeviceManagerImpl(RuntimeEnvironment.getApplication());
		assertEquals(0, dm.start(listener));
		// The connection is reported through the listener rather than by start's return value, so
		// the test waits for event 0 before asking for any device.
		StationRule.waitFor(() -> events.contains(0));
	}

	@After
	public void stop() {
		// Stopping after every test means each test works over its own connection.
		dm.stop();
	}

	@Test
	public void pinPadLoadsKeysComputesAndTakesAPin() throws Exception {
		// grant gives the permission this device is checked against; the manager test that grants
		// nothing is refused the cash box.
		grant("CLOUDPOS_PIN_GET_PIN_BLOCK");
		PinPad pad = dm.getPinPad();
		// Type 5's binder object plays the user at the keypad: type() sends digits and enter()
		// confirms them.
		PinPadStandIn person = (PinPadStandIn) DeviceStandIns.binder(5);
		List<Integer> keys = new CopyOnWriteArrayList<>();
		assertEquals(0, pad.open(keys::add));
		// The serials shown here carry the type number, 05 and 23.
		assertEquals("PP05-0001", new String(pad.getSerialNo()));
		assertEquals("PP23-0001", new String(((PinPad) dm.getDeviceByType(23)[0]).getSerialNo()));

		byte[] master = hex("0123456789ABCDEFFEDCBA9876543210");
		byte[] pinKey = hex("1111111111111111222222222222222A");
		byte[] macKey = hex("3333333333333333444444444444444C");
		byte[] dataKey = hex("5555555555555555666666666666666E");
		// The master key is loaded in clear with its check value; each user key goes under index 1
		// encrypted under the master key, together with the check value of the clear key.
		assertEquals(0, pad.updateMasterKey(0, master, kcv(master)));
		assertEquals(0, pad.updateUserKey(0, PinPad.KeyType.PIN, 1, des(master, pinKey, true), kcv(pinKey), 1));
		assertEquals(0, pad.updateUserKey(0, PinPad.KeyType.MAC, 1, des(master, macKey, true), kcv(macKey), 1));
		// No data key has been loaded at index 1 yet, so there is no check value to read.
		assertNull(pad.getKCV(PinPad.KeyType.TD, 1, 0)); // nothing loaded under that index
		assertEquals(0, pad.updateUserKey(0, PinPad.KeyType.TD, 1, des(master, dataKey, true), kcv(dataKey), 1));
		assertArrayEquals(kcv(pinKey), pad.getKCV(PinPad.KeyType.PIN, 1, 0));
		// updatePTK loads the data key in clear, and its check value then reads back under type
		// PTK.
		assertEquals(0, pad.updatePTK(1, dataKey, kcv(dataKey), 1));
		assertArrayEquals(kcv(dataKey), pad.getKCV(PinPad.KeyType.PTK, 1, 0));

		byte[] plain = "TRACK2=62220202".getBytes("US-ASCII");
		// Padded with zeros to 16 bytes, two whole 3DES blocks, because the cipher runs without
		// padding.
		plain = Arrays.copyOf(plain, 16);
		byte[] cipher = new byte[16];
		// Encryption under index 1 must equal local ECB under the data key; the longer call,
		// passed false, decrypts the result back.
		assertEquals(16, pad.encryptData(1, plain, cipher));
		assertArrayEquals(des(dataKey, plain, true), cipher);
		byte[] back = new byte[16];
		assertEquals(16, pad.encryptData(1, false, null, cipher, back, 1));
		assertArrayEquals(plain, back);

		byte[] mac = new byte[8];
		assertEquals(0, pad.calculateMac(1, plain, PinPad.MAC_TYPE_CBC, mac));
		// CBC over both blocks with a zero IV; the MAC is the last cipher block, bytes 8 to 15.
		byte[] chain = des(macKey, plain, true, true);
		assertArrayEquals(Arrays.copyOfRange(chain, 8, 16), mac);

		// code starts at 1, so the wait ends only on a real result; block holds what the listener
		// hands over.
		int[] code = { 1 };
		byte[][] block = new byte[1][];
		PinPad.OnInputResultListener result = (r, b) -> {
			code[0] = r;
			block[0] = b;
		};
		// The typed digits reach the open() listener one at a time before enter() completes the
		// entry.
		pad.calculatePinBlock(1, "6222020200112233445".getBytes("US-ASCII"), 4, 6, result);
		person.type("1234");
		assertEquals(Arrays.asList(1, 2, 3, 4), keys);
		assertEquals(0, person.enter());
		StationRule.waitFor(() -> code[0] == 0);
		// Decrypting under the PIN key and XORing with the card-number field gives the clear
		// block. Without its last digit the card number is 622202020011223344, and its rightmost
		// twelve digits behind four zeros give 0000020011223344. The result must be 0, the length
		// 4, the digits 1234 and F padding.
		byte[] clear = des(pinKey, block[0], false);
		byte[] pan = hex("0000020011223344");
		for (int i = 0; i < 8; i++) {
			clear[i] ^= pan[i];
		}
		assertArrayEquals(hex("041234FFFFFFFFFF"), clear);
		// offline: the card checks the PIN, so the block comes in plain
		code[0] = 1;
		// code was reset just above, so the wait ends on this entry's result and not on the
		// previous one; the returned block compares directly with 0, 4, 4321 and F padding.
		assertEquals(0, pad.calculateOfflinePin(6, 1000, true, result));
		person.type("4321");
		assertEquals(0, person.enter());
		StationRule.waitFor(() -> code[0] == 0);
		assertArrayEquals(hex("044321FFFFFFFFFF"), block[0]);

		// Two digits are typed, then cancleInput ends the entry; the listener gets ERR_CANCELLED
		// and a null block.
		pad.calculatePinBlock(1, null, 4, 6, result);
		person.type("99");
		assertEquals(0, pad.cancleInput());
		StationRule.waitFor(() -> code[0] == PinPadStandIn.ERR_CANCELLED);
		assertNull(block[0]);
		assertEquals(0, pad.close());
		assertEquals(242, pad.getStatus());
	}

	@Test
	public void cashBoxReportsCassettesTakesCashAndPaysOut() throws Exception {
		grant("CLOUDPOS_CASH");
		// Type 16 is the cash box; its open listener reports at once with a count of 2, matching
		// the two cassettes read below.
		CashBox box = (CashBox) dm.getDeviceByType(16)[0];
		List<int[]> status = new CopyOnWriteArrayList<>();
		assertEquals(0, box.open((type, hw, cassettes, count) -> status.add(new int[] { type, hw, cassettes, count })));
		assertArrayEquals(new int[] { 0, 0, 0, 2 }, status.get(0));
		CashBox.CASSETTEID[] ids = box.getCassetteID();
		assertEquals(2, ids.length);
		assertEquals("CNY", ids[0].cCurrency.trim());
		assertEquals(100, ids[0].nDenomination);
		assertEquals(50, ids[1].nDenomination);

		// Value before the payouts: 350 out and 150 in, then an encrypted order for 200, so the
		// value ends 350 - 150 + 200 = 400 lower; cashOut also sends one more status report.
		int cash = cash(box);
		assertEquals(0, box.cashOut(350, 1000));
		assertEquals(2, status.size());
		assertEquals(0, box.cashAdd(150));
		// a payout order encrypted under the work key
		byte[] master = hex("0123456789ABCDEFFEDCBA9876543210");
		byte[] work = hex("5555555555555555666666666666666E");
		assertEquals(0, box.loadMkey(master));
		assertEquals(0, box.loadWkey(des(master, work, true)));
		// The order is eight ASCII digits, one 3DES block, encrypted under the work key, which was
		// itself loaded encrypted under the master key.
		byte[] order = des(work, "00000200".getBytes("US-ASCII"), true);
		assertEquals(0, box.encryptCashOut(order, order.length, 1000));
		assertEquals(cash - 350 + 150 - 200, cash(box));

		byte[] sn = new byte[64];
		// cashGetSN fills the buffer and returns the number of bytes used.
		int n = box.cashGetSN(1000, sn);
		assertEquals("CB16-0001", new String(sn, 0, n));
		assertEquals(0, box.close());
		// Once the box is closed, its cassette data reads null.
		assertNull(box.getCassetteID());
		assertNull(box.getCassetteInfo());
	}

	@Test
	public void fingerPrintEnrollsVerifiesAndKeepsTemplates() {
		grant("CLOUDPOS_FINGERPRINT");
		FingerPrint fp = (FingerPrint) dm.getDeviceByType(17)[0];
		FingerPrintStandIn sensor = (FingerPrintStandIn) DeviceStandIns.binder(17);
		List<Integer> progress = new CopyOnWriteArrayList<>();
		// Only state-2 callbacks carry enrolment progress; a placed finger is enrolled in the
		// steps 33, 66 and 100.
		assertEquals(0, fp.open(0, "fp0", null, (state, p, text) -> {
			if (state == 2) {
				progress.add(p);
			}
		}));
		// The finger must be on the sensor before enrolment starts.
		sensor.placeFinger("attendant right thumb");
		int id = fp.getNextId();
		assertEquals(0, fp.enroll(id, 1000));
		assertEquals(Arrays.asList(33, 66, 100), progress);
		assertEquals(1, fp.getAllFingers());
		assertEquals(0, fp.verify(id, 3));

		byte[] template = fp.loadFinger(id);
		// The enrolled id's template matches a fresh capture of the same finger, and after storing
		// it under id 7 it reads back unchanged.
		assertEquals(0, fp.match(template, fp.getFingerTemplate(0, 0, 0, 1000)));
		assertEquals(0, fp.storeFinger(template, 7));
		assertArrayEquals(template, fp.loadFinger(7));
		FingerPrint.FingerImage image = fp.getImage(1000, 0);
		// A 64 by 64 image: 4096 bytes of data, one per pixel, and a bitmap 64 wide.
		assertEquals(64 * 64, image.mImgData.length);
		assertEquals(64, image.mBitmap.getWidth());

		assertEquals(0, fp.close());
	}

	@Test
	public void scannersReadCodesAndCancel() {
		grant("CLOUDPOS_BARCODE");
		Barcode scanner = dm.getBarcode();
		BarcodeStandIn head = (BarcodeStandIn) DeviceStandIns.binder(18);
		assertEquals(0, scanner.open());
		// The code is presented before scan, so scan returns it at once.
		head.present("6901234567892");
		assertEquals("6901234567892", new String(scanner.scan(1000)));
		assertNull(scanner.scan(50)); // nothing before it: timed out
		assertEquals(0, scanner.close());

		CameraScan camera = (CameraScan) dm.getDeviceByType(24)[0];
		BarcodeStandIn lens = (BarcodeStandIn) DeviceStandIns.binder(24);
		List<Object[]> results = new CopyOnWriteArrayList<>();
		Bundle config = new Bundle();
		config.putString("type", "QR");
		// The config is handed on to the camera's binder, and the test reads it back there after
		// the scan.
		camera.setConfig(config);
		// Camera scans report through the callback, so the test waits until the presented code
		// arrives with result 0.
		camera.scan(5000, (ret, data) -> results.add(new Object[] { ret, data }));
		lens.present("pay:20260001");
		StationRule.waitFor(() -> results.size() == 1);
		assertEquals(0, results.get(0)[0]);
		assertEquals("pay:20260001", new String((byte[]) results.get(0)[1]));
		assertEquals("QR", lens.config().getString("type"));

		camera.scan(5000, (ret, data) -> results.add(new Object[] { ret, data }));
		// Cancelling a pending scan reports ERR_CANCELLED with no data.
		camera.cancle();
		StationRule.waitFor(() -> results.size() == 2);
		assertEquals(BarcodeStandIn.ERR_CANCELLED, results.get(1)[0]);
		assertNull(results.get(1)[1]);
		assertEquals(0, camera.close());
	}

	@Test
	public void passBookPrinterPrintsAtThePageItLiesOpen() throws Exception {
		grant("CLOUDPOS_PASSBOOKPRINTER");
		PassBookPrinter printer = (PassBookPrinter) dm.getDeviceByType(13)[0];
		PassBookPrinterStandIn book = (PassBookPrinterStandIn) DeviceStandIns.binder(13);
		// Encoded in GBK; the printed record shows the same text decoded again.
		byte[] line = "2026-01-02 存入 500.00".getBytes(Charset.forName("GBK"));
		assertEquals(0, printer.open());
		assertEquals(0, printer.getStatus());
		// Inserting the book turns the status to 1 and puts it at position 3; rejecting the paper
		// turns the status back to 0.
		book.insert(3, 20);
		assertEquals(1, printer.getStatus());
		assertEquals(3, printer.getPosition(1000));
		// Printing at 3 and 5 gives a record that begins "3/5: ".
		assertEquals(0, printer.printInPosition(3, 5, line));
		assertEquals(Arrays.asList("3/5: 2026-01-02 存入 500.00"), book.printed());
		assertEquals(0, printer.rejectPaper());
		assertEquals(0, printer.getStatus());
		assertEquals(0, printer.close());
	}

	@Test
	public void fileSystemStoresWhatIsWritten() throws Exception {
		grant("CLOUDPOS_FILESYSTEM");
		FileSystem fs = dm.getFileSystem();
		File dir = ((FileSystemStandIn) DeviceStandIns.binder(12)).dir();
		byte[] data = "station=1;gun=2".getBytes("US-ASCII");
		// Opened with 1 to write and later with 0 to read; the handle must be positive.
		int h = fs.open("config.dat".getBytes(), 1);
		assertTrue(h > 0);
		assertEquals(data.length, fs.write(h, data, data.length));
		assertEquals(0, fs.close(h));
		// The written bytes land in a file of that name in the binder's directory.
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "config.dat").toPath()));

		h = fs.open("config.dat".getBytes(), 0);
		byte[] buffer = new byte[64];
		int n = fs.reader(h, buffer, buffer.length);
		assertArrayEquals(data, Arrays.copyOf(buffer, n));
		assertEquals(0, fs.close(h));

		// writeLocal returns the path of the file it wrote, which is read back as UTF-8.
		String path = fs.writeLocal("shift 3 closed");
		assertEquals("shift 3 closed", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
		assertEquals(0, fs.close());
	}

	@Test
	public void plainDevicesAreHandedOutAndClose() {
		grant("CLOUDPOS_LED", "CLOUDPOS_SERIAL", "CLOUDPOS_NET", "CLOUDPOS_CASH_BASE", "CLOUDPOS_DISPLAY", "CLOUDPOS_BEEP");
		// Each type number is paired with the implementation class it must yield; each device
		// closes with 0 and then reports status 242.
		int[] types = { 9, 10, 11, 19, 20, 22 };
		Class<?>[] classes = { LedImpl.class, SerialPortImpl.class, NetImpl.class, CashBoxBaseImpl.class,
				SecondaryDisplayImpl.class, BeepImpl.class };
		for (int i = 0; i < types.length; i++) {
			Device device = dm.getDeviceByType(types[i])[0];
			assertEquals(classes[i], device.getClass());
			assertEquals(0, device.close());
			assertEquals(242, device.getStatus());
		}
		// getLed returns the very object handed out for type 9; type 25 is not among the supported
		// types and gives null.
		assertSame(dm.getLed(), dm.getDeviceByType(9)[0]);
		assertTrue(dm.getSerialPort() instanceof SerialPortImpl);
		assertTrue(dm.getNet() instanceof NetImpl);
		assertNull(dm.getDeviceByType(25));
	}

	@Test
	public void managerListsTypesRefusesWithoutPermissionAndStops() {
		// The types are listed in the order the manager reports them, which is not sorted.
		assertArrayEquals(new int[] { 0, 1, 2, 3, 5, 8, 9, 18, 17, 10, 16, 12, 13, 11, 19, 14, 20, 21, 22, 23, 24 },
				dm.getSupportedDevicesType());
		try {
			// Without a permission for type 16 the call throws a SecurityException naming CashBox;
			// setPermEnable then enables that type.
			dm.getDeviceByType(16);
			fail("no permission for the cash box");
		} catch (SecurityException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("CashBox"));
		}
		dm.setPermEnable(new int[] { 16 });
		CashBox box = (CashBox) dm.getDeviceByType(16)[0];
		// A second call returns the same box.
		assertSame(box, dm.getDeviceByType(16)[0]);
		assertEquals(0, box.open(null));
		assertEquals(2, box.getCassetteID().length);

		// stop unregisters the client, closes the open box so its cassette data reads null, and
		// leaves no device to hand out.
		dm.stop();
		assertEquals(0, service.clients().length);
		assertNull(box.getCassetteID()); // closed by stop()
		assertNull(dm.getDeviceByType(16));
	}

	@Test
	public void stopEndsTheManagersThreadAndStartRegistersAgain() throws Exception {
		// the manager's thread is busy when stop() asks it to quit, and takes that up after stop() returns
		Looper looper = managerLooper;
		// Two parties, the test thread and the manager's thread. The posted task meets the test at
		// the first await, so stop() runs while that thread is inside the task. The second await
		// lets the task finish, after which the thread must take up the quit and end within five
		// seconds.
		CyclicBarrier busy = new CyclicBarrier(2);
		new Handler(looper).post(() -> {
			try {
				busy.await();
				busy.await();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		busy.await();
		dm.stop();
		busy.await();
		looper.getThread().join(5000);
		assertFalse(looper.getThread().isAlive());

		// A new start must register with the service again and report event 0 once more.
		events.clear();
		assertEquals(0, dm.start(listener));
		StationRule.waitFor(() -> events.contains(0));
		assertNotNull(service.client(RuntimeEnvironment.getApplication().getPackageName())); // with a client binder
	}

	/** The value of the notes left in the box, from the cassette records the SDK reads. */
	private static int cash(CashBox box) {
		// Sums, over the cassettes, the remaining notes times their denomination; for example, 2
		// notes of 100 and 3 of 50 give 350.
		return Arrays.stream(box.getCassetteInfo()).mapToInt(c -> c.nRemainCount * c.sCassetteID.nDenomination).sum();
	}

	private static byte[] kcv(byte[] key) throws Exception {
		// Check value: the first four bytes of eight zero bytes encrypted under the key.
		return Arrays.copyOf(des(key, new byte[8], true), 4);
	}

	private static byte[] des(byte[] key, byte[] data, boolean encrypt) throws Exception {
		return des(key, data, encrypt, false);
	}

	/** 3DES with a double-length key, ECB or CBC with a zero IV. */
	private static byte[] des(byte[] key, byte[] data, boolean encrypt, boolean cbc) throws Exception {
		// The 16-byte key fills bytes 0 to 15, and its first eight bytes are copied to 16 to 23,
		// so a key made of halves K1 and K2 becomes K1 K2 K1.
		byte[] k = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k, 16, 8);
		Cipher cipher = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"),
				cbc ? new IvParameterSpec(new byte[8]) : null);
		return cipher.doFinal(data);
	}
}
