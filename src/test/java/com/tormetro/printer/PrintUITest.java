/*
 * Checks the printer test screen against the installed device service. Before each test, setUp
 * waits until the app is connected, so the screen can reach the printer, and keeps the printer
 * handle whose printed() list records each item sent. One test prints the voucher; the other turns
 * the paper off first.
 */
package com.tormetro.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calsadex.sdk.device.server.DeviceStandIns;
import com.calsadex.sdk.device.server.PrinterStandIn;
import com.tormetro.MyApplication;
import com.tormetro.yjjy_pos_android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import testutil.DeviceServiceInstaller;
import testutil.StationRule;

/** The printer test page prints its voucher on the terminal's printer (stand-in). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PrintUITest {

	private MyApplication app;
	private PrinterStandIn printer;

	@Before
	public void setUp() {
		DeviceServiceInstaller.install();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		StationRule.waitFor(() -> app.isDeviceManagerConnetcted());
		printer = DeviceStandIns.printer();
	}

	@Test
	public void printButtonPrintsTheTestVoucher() {
		PrintUI screen = Robolectric.buildActivity(PrintUI.class).setup().get();
		TextView log = screen.findViewById(R.id.print_text);

		screen.findViewById(R.id.tv_printer_test).performClick();

		String success = app.getString(R.string.msg_printer_print_succ);
		StationRule.waitFor(() -> log.getText().toString().contains(success));
		// Twelve printed items, the first being the title and two line feeds.
		assertEquals(12, printer.printed().size());
		assertEquals("交易凭证\n\n", printer.printed().get(0).text);
		assertTrue(printer.printedText().contains("交易流水:{0}\n终端编号:{1}\n"));
		// The voucher ends with three line feeds after its last line.
		assertTrue(printer.printedText().endsWith("无误!\n\n\n"));
	}

	@Test
	public void withoutPaperItShowsOutOfPaperAndPrintsNothing() {
		// Set before the screen is built and the button pressed.
		printer.setPaper(false);
		PrintUI screen = Robolectric.buildActivity(PrintUI.class).setup().get();
		TextView log = screen.findViewById(R.id.print_text);

		screen.findViewById(R.id.tv_printer_test).performClick();

		// The log holds only the out-of-paper message and a newline, and nothing reaches the
		// printer.
		assertEquals(app.getString(R.string.msg_printer_lake_paper) + "\n", log.getText().toString());
		assertEquals(0, printer.printed().size());
	}
}
