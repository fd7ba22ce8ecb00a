/*
 * Keeps one process-wide store of device information strings in a private SharedPreferences file
 * named "systemInfo". The first construction seeds a fixed set of default entries once, guarded by
 * a flag saved in the same file. After that, getString and setString read and overwrite entries by
 * key, and getInstance creates the single instance lazily.
 */
package com.calsadex.sdk.system;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemInfoManager {

	private Context mContext;
	private SharedPreferences share;
	/**
	 * Set by the first getInstance call; later calls ignore their Context argument.
	 */
	private static SystemInfoManager sigle;

	private SystemInfoManager(Context context) {
		mContext = context;
		share = mContext.getSharedPreferences("systemInfo",
				Context.MODE_PRIVATE);
		init();
	}

	private void init() {
		if (share != null) {
			// The flag is absent in a new file, so defaults are written; it is committed with
			// them, so later runs skip this block and keep values set by setString.
			boolean mInfoFlag = share.getBoolean("mInfoFlag", false);

			// 首次使用时写入默认系统信息
			if (!mInfoFlag) {
				SharedPreferences.Editor editor = share.edit();
				editor.putString("INFO_LCD_TYPE", "00000008");
				editor.putString("INFO_ENUM_KEY", "08");
				editor.putString("INFO_ENUM_ICC", "01,02");
				editor.putString("INFO_ENUM_MAG", "3");
				editor.putString("INFO_ENUM_UART", "1,2");
				editor.putString("INFO_ENUM_NET", "05");
				editor.putString("INFO_ENUM_PLAY", "01,02");
				editor.putString("INFO_ENUM_IMAGE", "01,02,04");
				editor.putString("INFO_ENUM_LED", "00000001,00000002,00000004,00000008");
				editor.putBoolean("mInfoFlag", true);
				// commit writes synchronously, so the defaults exist before the constructor
				// returns.
				editor.commit();
			}
		}
	}

	public static SystemInfoManager getInstance(Context context) {
		if (sigle == null) {
			sigle = new SystemInfoManager(context);
		}
		return sigle;
	}

	/**
	 * 读取系统信息接口
	 * 
	 * @param INFO_MACHINE_KEY
	 *            系统具体数据关键字
	 * @return 成功返回数据的字符串
	 */
	public String getString(String INFO_MACHINE_KEY) {
		String result = null;
		if (share != null) {
			// null for a key that was never written.
			result = share.getString(INFO_MACHINE_KEY, null);
		}
		return result;
	}

	/**
	 * 写入系统信息接口
	 * 
	 * @param INFO_MACHINE_KEY
	 *            系统具体数据关键字
	 * @param value
	 *            数据的字符串
	 */
	public void setString(String INFO_MACHINE_KEY, String value) {
		if (share != null) {
			SharedPreferences.Editor editor = share.edit();
			editor.putString(INFO_MACHINE_KEY, value);
			// Synchronous write that replaces any existing value for the key.
			editor.commit();
		}
	}

}
