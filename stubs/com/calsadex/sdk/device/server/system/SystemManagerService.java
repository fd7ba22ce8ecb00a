// Stand-in for the POS terminal's system-manager service (component com.calsadex.sdk.device.server/.SystemManagerService), which these machines lack.
package com.calsadex.sdk.device.server.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calsadex.sdk.system.aidl.IHwSecurityManager;
import com.calsadex.sdk.system.aidl.INetManager;
import com.calsadex.sdk.system.aidl.ISystemManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The service SystemManager binds. It hands out the security module and the network manager,
 * keeps the terminal's clock (set time moves it by an offset; auto time and auto time zone flags),
 * installs packages from existing .apk files (the package is named after the file), updates
 * installed ones and uninstalls them (0 done, -2 no such file or package), answers the device
 * information as the JSON SystemManager reads, and records the power and key calls it receives
 * ({@link #calls()}: "reboot", "shutdown", "sleep <ms>", "key <code>", "ota <file>").
 */
public class SystemManagerService extends Service {

	public static final int ERR_NOT_FOUND = -2;

	private final HwSecurityStandIn security = new HwSecurityStandIn();
	private final NetManagerStandIn net = new NetManagerStandIn();
	private final Map<String, String> installed = new TreeMap<>();
	private final Map<Integer, String> deviceInfo = new TreeMap<>();
	private final List<String> calls = new ArrayList<>();
	private long clockOffset;
	private boolean autoTime = true;

	private final ISystemManager.Stub binder = new ISystemManager.Stub() {
		@Override
		public IHwSecurityManager getHwScurityManager() {
			return security;
		}

		@Override
		public INetManager getNetManager() {
			return net;
		}

		@Override
		public void updateOta(String updateFile) {
			record("ota " + updateFile);
		}

		@Override
		public void reboot() {
			record("reboot");
		}

		@Override
		public void shutdown() {
			record("shutdown");
		}

		@Override
		public void sleep(long timeInMillis) {
			record("sleep " + timeInMillis);
		}

		@Override
		public void sendKeyEvent(int key) {
			record("key " + key);
		}

		@Override
		public void setDeviceInfo(int type, String info) {
			synchronized (SystemManagerService.this) {
				deviceInfo.put(type, info);
			}
		}

		@Override
		public int install(String apkPath) {
			return put(apkPath, false);
		}

		@Override
		public int uninstall(String packageName) {
			synchronized (SystemManagerService.this) {
				return installed.remove(packageName) != null ? 0 : ERR_NOT_FOUND;
			}
		}

		@Override
		public int update(String apkPath) {
			return put(apkPath, true);
		}

		@Override
		public int setTime(long timeInMillis) {
			if (timeInMillis < 0) {
				return -1;
			}
			synchronized (SystemManagerService.this) {
				clockOffset = timeInMillis - System.currentTimeMillis();
			}
			return 0;
		}

		@Override
		public int setAutoTime(boolean on) {
			synchronized (SystemManagerService.this) {
				autoTime = on;
			}
			return 0;
		}

		@Override
		public int setAutoTimeZone(boolean on) {
			return 0;
		}

		@Override
		public String getDeviceInfo() {
			try {
				JSONObject info = new JSONObject();
				info.put("type", 1);
				info.put("sn", "T8000001");
				info.put("model", "CPOS-X1");
				info.put("hardwareSN", "HW-8000001");
				info.put("termianl_os_version", "7.1.2");
				info.put("terminal_app_version", "2.3.0");
				info.put("firmware_type", "release");
				synchronized (SystemManagerService.this) {
					info.put("customSN", deviceInfo.containsKey(0) ? deviceInfo.get(0) : "");
				}
				return info.toString();
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public byte[] getUnionPayEncryptedSN(String seg) {
			return null;
		}

		@Override
		public boolean isSupportUinonPaySN() {
			return false;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public HwSecurityStandIn security() {
		return security;
	}

	public NetManagerStandIn net() {
		return net;
	}

	/** The terminal's clock. */
	public synchronized long currentTimeMillis() {
		return System.currentTimeMillis() + clockOffset;
	}

	public synchronized boolean autoTime() {
		return autoTime;
	}

	/** Installed packages and the file each came from. */
	public synchronized Map<String, String> installed() {
		return new TreeMap<>(installed);
	}

	public synchronized List<String> calls() {
		return new ArrayList<>(calls);
	}

	private synchronized void record(String call) {
		calls.add(call);
	}

	private synchronized int put(String apkPath, boolean update) {
		File apk = new File(apkPath);
		String name = apk.getName();
		if (!apk.isFile() || !name.endsWith(".apk")) {
			return ERR_NOT_FOUND;
		}
		String pkg = name.substring(0, name.length() - 4);
		if (update && !installed.containsKey(pkg)) {
			return ERR_NOT_FOUND;
		}
		installed.put(pkg, apk.getPath());
		return 0;
	}
}
