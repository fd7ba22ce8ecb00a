// Stand-in for the POS terminal's passbook printer (device type 13, IPassBookPrinter), which these machines lack.
package com.calsadex.sdk.device.server;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A passbook printer. A passbook is fed in opened at a page ({@link #insert(int, int)}); status is
 * 1 with a passbook in, 0 without; printer_get_position waits up to the timeout for one and answers
 * the page it lies open at. A line prints at (page, row) only on that page and within its rows.
 * rejectPaper hands the passbook back. Text arrives as GBK bytes; printed lines are kept.
 */
public class PassBookPrinterStandIn extends com.calsadex.sdk.device.aidl.IPassBookPrinter.Stub {

	public static final int ERR_CLOSED = -2;
	public static final int ERR_NO_PAPER = -3;
	public static final int ERR_POSITION = -4;

	private static final Charset GBK = Charset.forName("GBK");

	private boolean opened;
	private int page;
	private int rows;
	private final List<String> printed = new ArrayList<>();

	/** Feeds a passbook lying open at this page, with this many rows a page. */
	public synchronized void insert(int page, int rows) {
		this.page = page;
		this.rows = rows;
		notifyAll();
	}

	/** Lines printed so far, as "page/row: text". */
	public synchronized List<String> printed() {
		return new ArrayList<>(printed);
	}

	@Override
	public synchronized int printer_open() {
		opened = true;
		return 0;
	}

	@Override
	public synchronized int printer_close() {
		opened = false;
		return 0;
	}

	@Override
	public synchronized int printer_status() {
		return page > 0 ? 1 : 0;
	}

	@Override
	public synchronized int printer_reset() {
		return opened ? 0 : ERR_CLOSED;
	}

	@Override
	public synchronized int printer_rejectPaper() {
		if (page == 0) {
			return ERR_NO_PAPER;
		}
		page = 0;
		return 0;
	}

	@Override
	public synchronized int printer_get_position(int timeOut) {
		if (!opened) {
			return ERR_CLOSED;
		}
		long end = System.currentTimeMillis() + Math.max(timeOut, 0);
		while (page == 0 && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				break;
			}
		}
		return page > 0 ? page : ERR_NO_PAPER;
	}

	@Override
	public synchronized int printer_print_in_position(int page, int row, byte[] text) {
		if (!opened) {
			return ERR_CLOSED;
		}
		if (this.page == 0) {
			return ERR_NO_PAPER;
		}
		if (page != this.page || row < 1 || row > rows || text == null) {
			return ERR_POSITION;
		}
		printed.add(page + "/" + row + ": " + new String(text, GBK));
		return 0;
	}
}
