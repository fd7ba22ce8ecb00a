/*
 * Reads a national ID card through an IIDCardReader remote service looked up from
 * DeviceManagerImpl by the inherited mType, and turns the raw record into an IDCardInfo. The open,
 * close, cancle and byte-array getCardInfo wrappers each forward one call and report -1 when it
 * throws. The parsing getCardInfo copies the returned bytes and byte-swaps a 256-byte block
 * starting at offset 14. It then slices that block into hex text, which ucs2Hex2String decodes
 * field by field. readCard runs waitForCard on a worker thread and hands the result to the
 * listener on the main thread.
 */
package com.calsadex.sdk.device.impl;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.calsadex.android.util.StringUtil;
import com.calsadex.sdk.device.aidl.IIDCardReader;
import com.calsadex.sdk.device.card.IDCardReader;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IDCardReaderImpl extends IDCardReader {

	private String TAG = "CPos" + IDCardReaderImpl.class.getSimpleName();

	private IIDCardReader mIDCard = null;
	/**
	 * One worker thread, so overlapping readCard calls queue up and wait for a card one after
	 * another.
	 */
	ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(1);
	/**
	 * Bound to the main looper so readCard's listener callback runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private DeviceManagerImpl mHolder;

	public IDCardReaderImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mIDCard = IIDCardReader.Stub.asInterface(holder
				.getDeviceBinderByType(mType));
	}

	@Override
	public int open(byte[] port, int baudrate) {
		int i = -1;
		try {
			i = mIDCard.open(port, baudrate);
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public int close() {
		int i = -1;
		try {
			i = mIDCard.close();
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public int getCardInfo(byte[] info) {
		int i = -1;
		try {
			i = mIDCard.getCardInfo(info);
		} catch (Exception e) {
		}
		return i;
	}

	// utf-16字符串转码
	public String ucs2Hex2String(String uStr)
			throws UnsupportedEncodingException {
		// Each pair of hex digits becomes one byte; an odd trailing digit is dropped by the
		// integer division, and a non-hex pair throws NumberFormatException. Example: "00410042"
		// gives bytes 00 41 00 42.
		byte[] bs = new byte[uStr.length() / 2];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) Integer.parseInt(uStr.substring((i * 2), (i * 2 + 2)), 16);
		}
		// Java's UTF-16 decoder reads big-endian unless a byte-order mark leads, so the example
		// decodes to "AB"; getCardInfo swaps each pair before calling this, so pairs stored low
		// byte first come out right.
		return new String(bs, "utf-16");
	}

	@Override
	public IDCardInfo getCardInfo() {
		try {
			/* 解析身份证获取结构体信息 */

			byte[] data = new byte[2048];
			// Returns the record length; zero or a negative code skips parsing and the method
			// returns null.
			int nret = mIDCard.getCardInfo(data);
			if (nret > 0) {
				byte[] info = new byte[nret];
				// The copy is trimmed to nret, so a record shorter than 270 bytes makes the swap
				// loop index past its end; the catch at the bottom then yields null.
				System.arraycopy(data, 0, info, 0, nret);
				IDCardReader.IDCardInfo mInfo = new IDCardReader.IDCardInfo();
				mInfo.data = info;
				byte[] bytes = new byte[256];
				// byte-swap the UTF-16 text fields that start at offset 14
				for (int i = 0; i < 128; i++) {
					// Swaps the pairs of info[14..269], e.g. for i = 15, bytes[30] = info[45] and
					// bytes[31] = info[44].
					bytes[i * 2] = info[i * 2 + 1 + 14];
					bytes[i * 2 + 1] = info[i * 2 + 14];
				}
				// name
				mInfo.name = StringUtil.toHexString(bytes, 0, 30, false);
				mInfo.name = ucs2Hex2String(mInfo.name);
				//gender
				if (bytes[31] == 0x31) {
					mInfo.sex = "男";
				} else {
					mInfo.sex = "女";
				}
				//brith day
				String text = StringUtil.toHexString(bytes, 36, 52, false);
				text = ucs2Hex2String(text);
				mInfo.brithDay = text;
				//address
				text = StringUtil.toHexString(bytes, 52, 122, false);
				text = ucs2Hex2String(text);
				mInfo.address = text;

				//idcard number
				text = StringUtil.toHexString(bytes, 122, 158, false);
				text = ucs2Hex2String(text);
				mInfo.idCardNo = text;

				//idcard sina
				text = StringUtil.toHexString(bytes, 158, 188, false);
				text = ucs2Hex2String(text);
				mInfo.sina = text;
				//idcard Start date
				text = StringUtil.toHexString(bytes, 188, 204, false);
				text = ucs2Hex2String(text);
				mInfo.startTime = text;
				//idcard end date
				text = StringUtil.toHexString(bytes, 204, 220, false);
				text = ucs2Hex2String(text);
				mInfo.endTime = text;

				text = StringUtil.toHexString(bytes, 32, 36, false);

				String charNation;
				// Decoded text such as "01" parses to 1 and maps to 汉, and 97 maps to 其他. Any
				// other number maps to 未知, while non-digit text throws NumberFormatException and
				// the whole call returns null.
				switch (Integer.valueOf(ucs2Hex2String(text))) {
					case 1:
						charNation = "汉";
						break;
					case 2:
						charNation = "蒙古";
						break;
					case 3:
						charNation = "回";
						break;
					case 4:
						charNation = "藏";
						break;
					case 5:
						charNation = "维吾尔";
						break;
					case 6:
						charNation = "苗";
						break;
					case 7:
						charNation = "彝";
						break;
					case 8:
						charNation = "壮";
						break;
					case 9:
						charNation = "布依";
						break;
					case 10:
						charNation = "朝鲜";
						break;
					case 11:
						charNation = "满";
						break;
					case 12:
						charNation = "侗";
						break;
					case 13:
						charNation = "瑶";
						break;
					case 14:
						charNation = "白";
						break;
					case 15:
						charNation = "土家";
						break;
					case 16:
						charNation = "哈尼";
						break;
					case 17:
						charNation = "哈萨克";
						break;
					case 18:
						charNation = "傣";
						break;
					case 19:
						charNation = "黎";
						break;
					case 20:
						charNation = "傈僳";
						break;
					case 21:
						charNation = "佤";
						break;
					case 22:
						charNation = "畲";
						break;
					case 23:
						charNation = "高山";
						break;
					case 24:
						charNation = "拉祜";
						break;
					case 25:
						charNation = "水";
						break;
					case 26:
						charNation = "东乡";
						break;
					case 27:
						charNation = "纳西";
						break;
					case 28:
						charNation = "景颇";
						break;
					case 29:
						charNation = "柯尔克孜";
						break;
					case 30:
						charNation = "土";
						break;
					case 31:
						charNation = "达斡尔";
						break;
					case 32:
						charNation = "仫佬";
						break;
					case 33:
						charNation = "羌";
						break;
					case 34:
						charNation = "布朗";
						break;
					case 35:
						charNation = "撒拉";
						break;
					case 36:
						charNation = "毛南";
						break;
					case 37:
						charNation = "仡佬";
						break;
					case 38:
						charNation = "锡伯";
						break;
					case 39:
						charNation = "阿昌";
						break;
					case 40:
						charNation = "普米";
						break;
					case 41:
						charNation = "塔吉克";
						break;
					case 42:
						charNation = "怒";
						break;
					case 43:
						charNation = "乌孜别克";
						break;
					case 44:
						charNation = "俄罗斯";
						break;
					case 45:
						charNation = "鄂温克";
						break;
					case 46:
						charNation = "德昂";
						break;
					case 47:
						charNation = "保安";
						break;
					case 48:
						charNation = "裕固";
						break;
					case 49:
						charNation = "京";
						break;
					case 50:
						charNation = "塔塔尔";
						break;
					case 51:
						charNation = "独龙";
						break;
					case 52:
						charNation = "鄂伦春";
						break;
					case 53:
						charNation = "赫哲";
						break;
					case 54:
						charNation = "门巴";
						break;
					case 55:
						charNation = "珞巴";
						break;
					case 56:
						charNation = "基诺";
						break;
					case 97:
						charNation = "其他";
						break;
					default:
						charNation = "未知";
						break;

				}
				mInfo.nation = charNation;

				// The photo comes from a fixed file path, not from the record; decodeFile returns
				// null when the file is absent or undecodable, and the text fields are still
				// returned.
				mInfo.bitmap = BitmapFactory.decodeFile("/sdcard/wltlib/zp.bmp");
				return mInfo;
			}

		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public int cancle() {
		int i = -1;
		try {
			i = mIDCard.cancle();
		} catch (Exception e) {
		}
		return i;
	}
	@Override
	public void readCard(final int timeOut,final IDCardReader.OnIDCardListener listener){
		mFixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					// Blocks the worker thread until the service returns; if it throws, the
					// listener is never called.
					final int ret = mIDCard.waitForCard(timeOut);
					mHandler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								listener.onNotify(ret);
							}
						}
					});
				} catch (Exception e) {
				}
			}
		});
	}
}
