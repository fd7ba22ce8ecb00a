// Stand-in for the POS terminal's fingerprint sensor (device type 17, IFingerPrint), which these machines lack.
package com.calsadex.sdk.device.server;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IFingerPrint;
import com.calsadex.sdk.device.aidl.IFingerPrintListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * A fingerprint sensor with a template store. A finger is laid on the sensor with
 * {@link #placeFinger(String)} (a name standing for its ridges); its image is a 64x64 grey raw image
 * grown from that name, its template the SHA-256 of the image. Reading waits up to the timeout for
 * a finger. enroll reads the finger three times, reporting progress 33, 66 and 100 through the
 * listener (state 1 place finger, 2 read, 3 done), and stores the template under the id. Matching
 * compares templates: 0 is a match.
 */
public class FingerPrintStandIn extends IFingerPrint.Stub {

	public static final int SIZE = 64;
	public static final int ERR_CLOSED = -2;
	public static final int ERR_TIMEOUT = -3;
	public static final int ERR_NO_MATCH = -4;
	public static final int ERR_NO_TEMPLATE = -5;

	private final String serialNo;
	private final Map<Integer, byte[]> templates = new TreeMap<>();
	private IFingerPrintListener listener;
	private boolean opened;
	private String finger;

	public FingerPrintStandIn(String serialNo) {
		this.serialNo = serialNo;
	}

	/** Lays a finger on the sensor (null lifts it). */
	public synchronized void placeFinger(String name) {
		finger = name;
		notifyAll();
	}

	@Override
	public synchronized int open(int devType, String devName, String key, IFingerPrintListener listener) {
		this.listener = listener;
		opened = true;
		return 0;
	}

	@Override
	public synchronized int close() {
		opened = false;
		listener = null;
		return 0;
	}

	@Override
	public int getSensorType(int[] type) {
		type[0] = 1;
		return 0;
	}

	@Override
	public int enroll(int fidIndex, long timeout) {
		byte[] template = null;
		for (int pass = 1; pass <= 3; pass++) {
			callback(1, (pass - 1) * 100 / 3, "place finger");
			byte[] image = read(timeout);
			if (image == null) {
				callback(3, (pass - 1) * 100 / 3, "timeout");
				return opened ? ERR_TIMEOUT : ERR_CLOSED;
			}
			template = template(image);
			callback(2, pass == 3 ? 100 : pass * 100 / 3, "read " + pass);
		}
		synchronized (this) {
			templates.put(fidIndex, template);
		}
		callback(3, 100, "enrolled " + fidIndex);
		return 0;
	}

	@Override
	public synchronized int getNextID() {
		int id = 0;
		while (templates.containsKey(id)) {
			id++;
		}
		return id;
	}

	@Override
	public synchronized int deleteFinger(int fid) {
		return templates.remove(fid) != null ? 0 : ERR_NO_TEMPLATE;
	}

	@Override
	public synchronized int deleteAllFinger() {
		templates.clear();
		return 0;
	}

	@Override
	public synchronized int getAllFingers() {
		return templates.size();
	}

	@Override
	public byte[] getSN() {
		return serialNo.getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public byte[] getImage(long timeout, int saveImg) {
		return read(timeout);
	}

	@Override
	public Bitmap PTBitmapFromRaw(byte[] raw) {
		if (raw == null || raw.length != SIZE * SIZE) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < raw.length; i++) {
			int g = raw[i] & 0xFF;
			bitmap.setPixel(i % SIZE, i / SIZE, Color.rgb(g, g, g));
		}
		return bitmap;
	}

	@Override
	public byte[] getFingerTemplate(int a, int b, int c, int d) {
		byte[] image = read(d);
		return image == null ? null : template(image);
	}

	@Override
	public synchronized int storeFinger(byte[] template, int fid) {
		if (template == null || template.length == 0) {
			return ERR_NO_TEMPLATE;
		}
		templates.put(fid, template.clone());
		return 0;
	}

	@Override
	public synchronized byte[] loadFinger(int fid) {
		byte[] t = templates.get(fid);
		return t == null ? null : t.clone();
	}

	@Override
	public int match(byte[] template1, byte[] template2) {
		return template1 != null && Arrays.equals(template1, template2) ? 0 : ERR_NO_MATCH;
	}

	@Override
	public int verify(int fid, int timeout) {
		byte[] stored;
		synchronized (this) {
			stored = templates.get(fid);
		}
		if (stored == null) {
			return ERR_NO_TEMPLATE;
		}
		byte[] image = read(timeout);
		return image == null ? ERR_TIMEOUT : match(stored, template(image));
	}

	@Override
	public int verifyAll(int timeout) {
		byte[] image = read(timeout);
		if (image == null) {
			return ERR_TIMEOUT;
		}
		byte[] t = template(image);
		synchronized (this) {
			for (Map.Entry<Integer, byte[]> e : templates.entrySet()) {
				if (Arrays.equals(e.getValue(), t)) {
					return e.getKey();
				}
			}
		}
		return ERR_NO_MATCH;
	}

	@Override
	public byte[] getCapture(long timeout) {
		return read(timeout);
	}

	@Override
	public String getCodeMessage(int code) {
		switch (code) {
			case 0:
				return "success";
			case ERR_CLOSED:
				return "device not open";
			case ERR_TIMEOUT:
				return "no finger on the sensor";
			case ERR_NO_MATCH:
				return "finger does not match";
			case ERR_NO_TEMPLATE:
				return "no such template";
			default:
				return "error " + code;
		}
	}

	/** The image of the finger on the sensor, waiting up to timeout ms; null without one. */
	private synchronized byte[] read(long timeout) {
		long end = System.currentTimeMillis() + Math.max(timeout, 0);
		while (opened && finger == null) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				return null;
			}
		}
		if (!opened || finger == null) {
			return null;
		}
		byte[] image = new byte[SIZE * SIZE];
		new Random(finger.hashCode()).nextBytes(image);
		return image;
	}

	private static byte[] template(byte[] image) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(image);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void callback(int state, int progress, String info) {
		IFingerPrintListener l;
		synchronized (this) {
			l = listener;
		}
		if (l != null) {
			try {
				l.OnFingerPrintCallback(state, progress, info);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
