// Stand-in for the POS terminal's receipt printer (device type 2, IPrinter), which these machines lack.
package com.calsadex.sdk.device.server;

import android.os.Bundle;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IPrinter;
import com.calsadex.sdk.device.aidl.IPrinterListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A receipt printer: the add calls queue lines (text arrives as GBK bytes, alignment through
 * setConfig2 "align"), start() prints the queue as one job and reports the result to the listener
 * from the printer's own thread, as the terminal does from a binder thread. What is printed is kept
 * ({@link #printed()}) and appended to the file named by the system property standin.printer.file
 * (default target/standin-printer.txt). Without paper (setPaper(false)) queryStatus answers 0 and a
 * job fails with -1, printing nothing.
 */
public class PrinterStandIn extends IPrinter.Stub {

	/** One printed line and how it was set. */
	public static class Line {
		public final String text;
		public final int fontKind;
		public final boolean bold;
		public final int align;

		Line(String text, int fontKind, boolean bold, int align) {
			this.text = text;
			this.fontKind = fontKind;
			this.bold = bold;
			this.align = align;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private static final Charset GBK = Charset.forName("GBK");

	private final List<Line> queued = new ArrayList<>();
	private final List<Line> printed = new ArrayList<>();
	private boolean paper = true;
	private int align;
	private int jobs;

	/** Puts paper in (true) or takes it out (false). */
	public synchronized void setPaper(boolean hasPaper) {
		paper = hasPaper;
	}

	/** Every line printed so far, in order. */
	public synchronized List<Line> printed() {
		return new ArrayList<>(printed);
	}

	/** The text printed so far, each line ending in a line break. */
	public synchronized String printedText() {
		StringBuilder sb = new StringBuilder();
		for (Line line : printed) {
			sb.append(line.text);
			if (!line.text.endsWith("\n")) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	@Override
	public synchronized int open() {
		return 0;
	}

	@Override
	public synchronized int close() {
		return 0;
	}

	@Override
	public synchronized int printData(byte[] data) {
		queued.add(new Line(new String(data, GBK), 0, false, align));
		return 0;
	}

	@Override
	public synchronized int queryStatus() {
		return paper ? 1 : 0;
	}

	@Override
	public int start(IPrinterListener listener) {
		final int ret;
		synchronized (this) {
			if (paper) {
				List<Line> job = new ArrayList<>(queued);
				printed.addAll(job);
				save(job);
				ret = 0;
			} else {
				ret = -1;
			}
			queued.clear();
		}
		if (listener != null) {
			new Thread(() -> {
				try {
					listener.PrinterNotify(ret);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}, "printer-standin").start();
		}
		return 0;
	}

	@Override
	public synchronized int setConfig2(Bundle config) {
		if (config != null && config.containsKey("align")) {
			align = config.getInt("align");
		}
		return 0;
	}

	@Override
	public synchronized int addStr(byte[] text, int fontKind, int bold) {
		queued.add(new Line(new String(text, GBK), fontKind, bold != 0, align));
		return 0;
	}

	@Override
	public synchronized int addImg(byte[] imgData) {
		queued.add(new Line("[image " + imgData.length + " bytes]", 0, false, align));
		return 0;
	}

	@Override
	public synchronized int addGoPaper(int value, int unit) {
		queued.add(new Line("[feed " + value + " unit " + unit + "]", 0, false, align));
		return 0;
	}

	@Override
	public synchronized int addCutPaper() {
		queued.add(new Line("[cut]", 0, false, align));
		return 0;
	}

	@Override
	public synchronized int addBarCode(String barcode) {
		queued.add(new Line("[barcode " + barcode + "]", 0, false, align));
		return 0;
	}

	@Override
	public synchronized int addQrCode(String qrCode) {
		queued.add(new Line("[qrcode " + qrCode + "]", 0, false, align));
		return 0;
	}

	private void save(List<Line> job) {
		String file = System.getProperty("standin.printer.file", "target/standin-printer.txt");
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			out.write("----- job " + (++jobs) + " -----\n");
			for (Line line : job) {
				out.write(line.text);
				if (!line.text.endsWith("\n")) {
					out.write('\n');
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
