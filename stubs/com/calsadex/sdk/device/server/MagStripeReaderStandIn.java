// Stand-in for the POS terminal's magnetic stripe card readers (type 1 IMagneticStripeCardReader, type 14 IExternalCardReader), which these machines lack.
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IExternalCardReader;
import com.calsadex.sdk.device.aidl.IExternalCardReaderListener;
import com.calsadex.sdk.device.aidl.IMagStripeCardReaderListener;
import com.calsadex.sdk.device.aidl.IMagneticStripeCardReader;
import com.calsadex.sdk.device.aidl.IOnMagneticStripeListener;

import java.nio.charset.StandardCharsets;

/**
 * The built-in magnetic stripe reader (type 1). Its {@link SwipeReader} does the work; the
 * external card reader (type 14, {@link External}) is the same kind of reader on another binder.
 */
public class MagStripeReaderStandIn extends IMagneticStripeCardReader.Stub {

	public final SwipeReader reader = new SwipeReader();

	@Override
	public int open(IMagStripeCardReaderListener listener) {
		return reader.open(() -> {
			if (listener != null) {
				listener.magStripeCardNotify();
			}
		});
	}

	@Override
	public int close() {
		return reader.close();
	}

	@Override
	public int waitForCard(int timeout) {
		return reader.waitForCard(timeout);
	}

	@Override
	public int get_track_data(int track, byte[] data) {
		return reader.trackData(track, data);
	}

	@Override
	public int get_track_data_length(int track) {
		return reader.trackLength(track);
	}

	@Override
	public int get_track_error(int track) {
		return reader.trackError(track);
	}

	@Override
	public int set_check_lrc(int check) {
		return reader.setCheckLrc(check);
	}

	@Override
	public int cancel() {
		return reader.cancel();
	}

	@Override
	public int listenForCard(int ms, IOnMagneticStripeListener listener) {
		return reader.listenForCard(ms, listener);
	}

	/** The external card reader (type 14): the same reader behind IExternalCardReader. */
	public static class External extends IExternalCardReader.Stub {

		public final SwipeReader reader = new SwipeReader();

		@Override
		public int open(IExternalCardReaderListener listener) {
			return reader.open(() -> {
				if (listener != null) {
					listener.externalCardNotify();
				}
			});
		}

		@Override
		public int close() {
			return reader.close();
		}

		@Override
		public int waitForCard(int timeout) {
			return reader.waitForCard(timeout);
		}

		@Override
		public int get_track_data(int track, byte[] data) {
			return reader.trackData(track, data);
		}

		@Override
		public int get_track_data_length(int track) {
			return reader.trackLength(track);
		}

		@Override
		public int get_track_error(int track) {
			return reader.trackError(track);
		}

		@Override
		public int set_check_lrc(int check) {
			return reader.setCheckLrc(check);
		}

		@Override
		public int cancel() {
			return reader.cancel();
		}

		@Override
		public int listenForCard(int ms, IOnMagneticStripeListener listener) {
			return reader.listenForCard(ms, listener);
		}
	}

	/** A card notification to the listener registered at open. */
	interface Notifier {
		void cardSwiped() throws RemoteException;
	}

	/**
	 * A swipe reader with one card waiting to be swiped (a bank card carrying tracks 1, 2 and 3,
	 * in ASCII; track 1 from its start sentinel '%' to its end sentinel '?'). A wait takes the swipe,
	 * tells the open listener and keeps the tracks read until the next wait; with no swipe coming it
	 * ends after its timeout. {@link #swipe()} swipes again.
	 */
	public static class SwipeReader {
		/** Track error: read fine. */
		public static final int TRACK_OK = 0;

		public final CpuCard card = new CpuCard();
		private final byte[][] cardTracks;
		private byte[][] read;
		private Notifier notifier;
		private boolean opened;
		private boolean swipePending = true;
		private boolean cancelled;

		public SwipeReader() {
			StringBuilder track3 = new StringBuilder("99").append(card.pan).append("=156156000000000000");
			track3.append(card.expiry).append("0000000000");
			while (track3.length() < 104) {
				track3.append('0');
			}
			String track1 = "%B" + card.track2().replace("=", "^" + card.holderName + "^") + "?";
			cardTracks = new byte[][] { track1.getBytes(StandardCharsets.US_ASCII),
					card.track2().getBytes(StandardCharsets.US_ASCII), track3.toString().getBytes(StandardCharsets.US_ASCII) };
		}

		/** The card is swiped (again). */
		public synchronized void swipe() {
			swipePending = true;
			notifyAll();
		}

		synchronized int open(Notifier notifier) {
			this.notifier = notifier;
			opened = true;
			return ReaderCodes.OK;
		}

		synchronized int close() {
			opened = false;
			notifier = null;
			read = null;
			cancelled = true;
			notifyAll();
			return ReaderCodes.OK;
		}

		int waitForCard(int timeout) {
			Notifier n;
			synchronized (this) {
				if (!opened) {
					return ReaderCodes.NOT_OPENED;
				}
				cancelled = false;
				read = null;
				ReaderCodes.await(this, timeout, () -> swipePending || cancelled);
				if (!swipePending || !opened) {
					return cancelled ? ReaderCodes.CANCELLED : ReaderCodes.TIMEOUT;
				}
				swipePending = false;
				read = cardTracks;
				n = notifier;
			}
			try {
				if (n != null) {
					n.cardSwiped();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return ReaderCodes.OK;
		}

		int listenForCard(int ms, IOnMagneticStripeListener listener) {
			ReaderCodes.background("magstripe-listen", () -> {
				int ret = waitForCard(ms);
				try {
					listener.onNotify(ret);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			});
			return ReaderCodes.OK;
		}

		synchronized int trackData(int track, byte[] out) {
			int ret = trackCheck(track);
			if (ret != ReaderCodes.OK) {
				return ret;
			}
			return ContactlessReaderStandIn.copy(read[track], out);
		}

		synchronized int trackLength(int track) {
			int ret = trackCheck(track);
			return ret != ReaderCodes.OK ? ret : read[track].length;
		}

		synchronized int trackError(int track) {
			int ret = trackCheck(track);
			return ret != ReaderCodes.OK ? ret : TRACK_OK;
		}

		int setCheckLrc(int check) {
			// The card's tracks carry right LRCs, so checking them or not reads the same.
			return ReaderCodes.OK;
		}

		synchronized int cancel() {
			cancelled = true;
			notifyAll();
			return ReaderCodes.OK;
		}

		private int trackCheck(int track) {
			if (!opened) {
				return ReaderCodes.NOT_OPENED;
			}
			if (track < 0 || track > 2) {
				return ReaderCodes.BAD_PARAM;
			}
			return read == null ? ReaderCodes.NO_CARD : ReaderCodes.OK;
		}
	}
}
