// Stand-in for the result codes the terminal's card-reader services answer, shared by the card-reader stand-ins.
package com.calsadex.sdk.device.server;

import java.util.function.BooleanSupplier;

/**
 * Result codes of the card-reader binders: 0 or a length on success, these negatives otherwise
 * (the SDK's own codes are -1 for a failed call and -102 for a bad argument).
 */
public final class ReaderCodes {
	public static final int OK = 0;
	/** No card came within the wait. */
	public static final int TIMEOUT = -2;
	/** No card in the reader, or the card is not activated / powered. */
	public static final int NO_CARD = -3;
	/** The reader was not opened. */
	public static final int NOT_OPENED = -4;
	/** Key or password verification failed, or the area needs one first. */
	public static final int AUTH_FAILED = -5;
	public static final int BAD_PARAM = -6;
	/** A wait was cancelled. */
	public static final int CANCELLED = -7;

	private ReaderCodes() {
	}

	/**
	 * Waits on lock (held by the caller) until condition holds or ms pass; ms < 0 waits without
	 * limit. Returns whether the condition holds.
	 */
	static boolean await(Object lock, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		try {
			while (!condition.getAsBoolean()) {
				long left = ms < 0 ? 0 : end - System.currentTimeMillis();
				if (ms >= 0 && left <= 0) {
					return false;
				}
				lock.wait(left);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return condition.getAsBoolean();
		}
		return true;
	}

	/** Starts a daemon thread, as the service answers listeners from its own threads. */
	static void background(String name, Runnable work) {
		Thread t = new Thread(work, name);
		t.setDaemon(true);
		t.start();
	}
}
