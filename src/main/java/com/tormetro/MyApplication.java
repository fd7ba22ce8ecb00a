/*
 * Process-wide application object that stores itself and its context in static fields at startup,
 * so getInstance and getContext return null before onCreate runs. onCreate applies an optional
 * station.url override, starts the device manager with a listener, then sets up crash handling,
 * JPush and the cache folder. The listener tracks connection state in isConnect and rebroadcasts
 * service events locally with two fixed intents. On disconnect it restarts the manager. showToast
 * throttles custom toasts to one per second.
 */
package com.tormetro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tormetro.utils.FileUtils;
import com.tormetro.utils.UrlConstants;
import com.tormetro.yjjy_pos_android.R;
import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.impl.DeviceManagerImpl;
import com.calsadex.sdk.device.printer.Printer;
import com.calsadex.sdk.system.SystemManager;

import java.util.Calendar;

public class MyApplication extends Application {

	private static MyApplication application;
	private static Context context = null;

	public static String ACTION_SERVICE_CONNECTED = "DEVICEMANAGER_SERVICE_CONNECTED";
	public static String ACTION_SERVICE_DISCONNECTED = "DEVICEMANAGER_SERVICE_DISCONNECTED";

	public static int printIndex = 0;
	private DeviceManager mDeviceManager;
	private SystemManager mSystemManager;
	public Toast toast; // 全局变量toast
	private boolean isConnect = false;


	LocalBroadcastManager mLocalBroadcastManager;

	Intent mServiceConnectedIntent = new Intent(ACTION_SERVICE_CONNECTED);
	Intent mServiceDisConnectedIntent = new Intent(ACTION_SERVICE_DISCONNECTED);

	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		context = getApplicationContext();
		// The station server is set for this machine by the system property station.url.
		String stationUrl = System.getProperty("station.url");
		// Without the property, the existing SERVICE_HOST_URL value is kept.
		if (stationUrl != null) {
			UrlConstants.SERVICE_HOST_URL = stationUrl;
		}
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mDeviceManager = new DeviceManagerImpl(this);
		// The listener field is initialised along with the instance before onCreate runs, so it is
		// already non-null here.
		mDeviceManager.start(deviceManagerListener);
		CrashHandler.getInstance().init(application);

		initJPush();
		initFolders();
	}

	public static MyApplication getInstance() {
		return application;
	}

	/**
	 * 显示toast，短时间内重复调用会被忽略
	 */
	public void showToast(String msg) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// The comparison is strict: with MIN_CLICK_DELAY_TIME at 1000, a call 1000 ms after the
		// last shown toast is dropped and one at 1001 ms is shown. Dropped calls do not update
		// lastClickTime.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			// Cancelling first replaces a toast that is still visible instead of queuing behind
			// it.
			cancelToast();
			toast = Toast.makeText(application, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LayoutInflater inflater = LayoutInflater.from(context);
			View rootView = inflater.inflate(R.layout.toast_view, null);
			TextView tvmessage = (TextView) rootView
					.findViewById(R.id.tv_message_toast);
			tvmessage.setText(msg);
			toast.setView(rootView);
			toast.show();
		}
	}

	public void cancelToast() {
		if (toast != null)
			toast.cancel();
	}

	private void initFolders() {
		// 文件夹初始化
		FileUtils.createCacheFolder();
	}

	private void initJPush() {
		JPushInterface.setDebugMode(false); // 关闭日志
		JPushInterface.init(application); // 初始化 JPush
	}

	public static Context getContext() {
		return context;
	}

	public Printer getPrinter(){
		// 2: 打印机设备类型
		Device[] printers = mDeviceManager.getDeviceByType(2);
		// Only the first device reported for type 2 is returned. The result is null when there is
		// none or when the manager returns null.
		if (printers != null && printers.length > 0) {
			return ((Printer) printers[0]);
		} else {
			return null;
		}

	}

	public SystemManager getSystemManager(){
		// Created on the first call and cached.
		if (mSystemManager == null){
			mSystemManager = SystemManager.getInstance(this);
		}
		return mSystemManager;
	}

	DeviceManager.DeviceManagerListener deviceManagerListener = new DeviceManager.DeviceManagerListener() {

		@Override
		public int serviceEventNotify(int event) {
			// 0: 绑定成功, 2: SDK版本不兼容, 1: 服务断开
			if (event == 0) {
				isConnect = true;
				mLocalBroadcastManager.sendBroadcast(mServiceConnectedIntent);
			} else if (event == 2) {
				Toast.makeText(MyApplication.this, "SDK Version is not compatable!!!", Toast.LENGTH_SHORT).show();
			} else if (event == 1) {
				isConnect = false;
				// Restarting with the same listener lets a later event 0 set isConnect back to
				// true.
				mDeviceManager.start(deviceManagerListener);
				mLocalBroadcastManager.sendBroadcast(mServiceDisConnectedIntent);
			}
			// Every event returns 0, including codes not listed here, and other codes change
			// nothing.
			return 0;
		}

		@Override
		public int deviceEventNotify(Device device, int event) {

			// Device events are ignored.
			return 0;
		}
	};

	public boolean isDeviceManagerConnetcted(){
		return isConnect;
	}

}
