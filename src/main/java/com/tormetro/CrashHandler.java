/*
 * Process-wide handler for uncaught exceptions. init installs the single instance as the default
 * handler and remembers the one it replaces. On a crash, writeLog appends a timestamped stack
 * trace to the log file, and the exception is then passed on to that previous handler.
 */
package com.tormetro;

import android.content.Context;

import com.tormetro.utils.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception's stack trace to Constants.path + Constants._log + "/" +
 * Constants.log_name, then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// This check stops a second init from recording this handler as its own predecessor, which
		// would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		writeLog(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void writeLog(Thread thread, Throwable ex) {
		String base = Constants.path;
		// Constants.path is used first, with the app's files folder as the fallback; with neither,
		// nothing is written.
		if (base == null && context != null) {
			base = context.getFilesDir().getAbsolutePath();
		}
		if (base == null) {
			return;
		}
		File dir = new File(base + Constants._log);
		dir.mkdirs();
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(new File(dir, Constants.log_name), true));
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
					+ " " + thread.getName());
			ex.printStackTrace(writer);
			writer.println();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
