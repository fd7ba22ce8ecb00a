package com.calsadex.sdk.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.system.aidl.ISystemManager;
import com.calsadex.sdk.system.net.NetManager;

import org.json.JSONObject;

public class SystemManager {
	static final String TAG = "SZZT" + SystemManager.class.getSimpleName();
	private Handler handler = new Handler(Looper.getMainLooper());
	private MyServiceConnection mConnection;
	private static ISystemManager mISystemManager;
	private SystemManagerListener mManagerListener;
	private static SystemManager mSystemManager;
	public static final int ERROR_NO_PERMSSION = -1001;
	private NetManager mNetManager;
	private HwSecurityManager mHwSecurityManager;
	private Context mContext = null;
	private TelephonyManager mTelephonyManager;
	protected static String[] mPerm = null;

	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mISystemManager = ISystemManager.Stub.asInterface(service);
			SzztDebug.e(TAG, "System service connect");
			if (mManagerListener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mManagerListener.serviceEventNotify(SystemManagerListener.EVENT_SERVICE_CONNECTED);
					}
				});
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			SzztDebug.e(TAG, "System service disconnect,Please reconnect it ...");
			mISystemManager = null;
			if (mManagerListener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mManagerListener.serviceEventNotify(SystemManagerListener.EVENT_SERVICE_DISCONNECTED);
					}
				});
			}
		}
	}

	/**
	 * Binds the system manager service; true unless binding threw.
	 */
	private boolean bindServiceLocked() {
		boolean rt = true;
		try {
			if (mConnection == null) {
				mConnection = new MyServiceConnection();
			}
			ComponentName name = new ComponentName("com.calsadex.sdk.device.server",
					"com.calsadex.sdk.device.server.SystemManagerService");
			Intent intent = new Intent();
			intent.setComponent(name);
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.e(TAG, "bindServiceLocked " + e.getMessage());
			e.printStackTrace();
			rt = false;
		}
		return rt;
	}

	private boolean bindSevice() {
		Log.e(TAG, "bindSevice");
		return bindServiceLocked();
	}

	private static class PermissionException extends Exception {
		public PermissionException() {
			super();
		}
	}

	private SystemManager(Context context, SystemManagerListener lis) throws PermissionException {
		mContext = context;
		mManagerListener = lis;
		mContext = context;
		mISystemManager = null;
		if (!checkPermissions("android.permission.ACCESS_CPOSSYSTEM")) {
			throw new PermissionException();
		}
		try {
			boolean rs = bindSevice();
			Log.e(TAG, "bindSevice--->" + rs);
			Log.e(TAG, "mISystemManager-->" + mISystemManager);
			mTelephonyManager = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));

		} catch (Exception e) {
		}
	}

	/**
	 * get SystemManager instance<br>
	 * <p>
	 * !!!No callback listener!!!<br>
	 * !!!Must have android.permission.ACCESS_CPOSSYSTEM permission!!!<br>
	 * 
	 * @param context
	 * @return instance of {@link SystemManager} or null
	 */
	public static SystemManager getInstance(Context context) {
		if (mSystemManager == null) {
			try {
				mSystemManager = new SystemManager(context, null);
			} catch (Exception e) {
				e.printStackTrace();
				mSystemManager = null;
			}
		}
		return mSystemManager;
	}

	/**
	 * get SystemManager instance<br>
	 * <p>
	 * !!!Must have android.permission.ACCESS_CPOSSYSTEM permission!!!<br>
	 * 
	 * @param context
	 * @param lis
	 * @return instance of {@link SystemManager} or null
	 */
	// must have android.permission.ACCESS_CPOSSYSTEM permission
	public static SystemManager getInstance(Context context, SystemManagerListener lis) {
		if (mSystemManager == null) {
			try {
				mSystemManager = new SystemManager(context, lis);
			} catch (Exception e) {
				e.printStackTrace();
				mSystemManager = null;
			}
		}
		return mSystemManager;
	}

	/**
	 * Set permission when have no android.permission.ACCESS_CPOSSYSTEM
	 * permission
	 * 
	 * @param mPerm
	 * @Attention :if set wrong permission,may cause unexpect error!!!
	 */
	public static void setPermEnable(String[] mPerm) {
		SystemManager.mPerm = mPerm;
	}

	private boolean checkPermissions(String permString) {
		PackageManager pm = mContext.getPackageManager();
		if (permString != null) {
			if (mPerm != null) {
				for (String perm : mPerm) {
					if (permString.equals(perm)) {
						return true;
					}
				}
			}
			if (pm.checkPermission(permString, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		SzztDebug.d(TAG, mContext.getPackageName() + " has no permssion-->" + permString);
		return false;
	}

	/**
	 * unbind servive in android.content.Context
	 */
	public void destroy() {
		try {
			if (mConnection != null) {
				mContext.unbindService(mConnection);
			}
		} catch (Exception e) {
			Log.e(TAG, "unbindServiceLocked " + e.getMessage());
			e.printStackTrace();
		}
		mConnection = null;
		mISystemManager = null;
		mSystemManager = null;
	}

	/**
	 * get HwSecurityManager instance
	 * <p>
	 * !!!Must have android.permission.ACCESS_HWSECURITYMANAGER permission!!!
	 * Must have android.permission.ACCESS_HWSECURITYMANAGER permission
	 */
	public HwSecurityManager getHwSecurityManager() {
		try {
			if (checkPermissions("android.permission.ACCESS_HWSECURITYMANAGER")) {
				if (mHwSecurityManager == null) {
					mHwSecurityManager = new HwSecurityManager(mISystemManager.getHwScurityManager(), mContext);
				}
				return mHwSecurityManager;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get NetManager instance
	 * <p>
	 * !!!Must have android.permission.ACCESS_NETWORKMANAGER permission!!!
	 * Must have android.permission.ACCESS_NETWORKMANAGER permission
	 */
	public NetManager getNetManager() {
		try {
			if (checkPermissions("android.permission.ACCESS_NETWORKMANAGER")) {
				if (mNetManager == null) {
					SzztDebug.d(TAG, "mISystemManager.getNetManager()-->" + mISystemManager.getNetManager());
					mNetManager = new NetManager(mISystemManager.getNetManager(), mTelephonyManager);
				}
				SzztDebug.d(TAG, "mNetManager-->" + mNetManager);
				return mNetManager;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * update OTA
	 * <p>
	 * Must have android.permission.CLOUDPOS_UPDATE_OTA permission
	 */
	public int updateOta(String updateFile) {
		try {
			if (!checkPermissions("android.permission.CLOUDPOS_UPDATE_OTA")) {
				return ERROR_NO_PERMSSION;
			}
			mISystemManager.updateOta(updateFile);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * reboot system<br>
	 * <p>
	 * Must have android.permission.CLOUDPOS_REBOOT permission
	 */
	public int reboot() {
		if (!checkPermissions("android.permission.CLOUDPOS_REBOOT")) {
			return ERROR_NO_PERMSSION;
		}
		if (mISystemManager != null) {
			try {
				mISystemManager.reboot();
				return 0;
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/**
	 * shutdown system<br>
	 * <p>
	 * Must have android.permission.CLOUDPOS_SHUTDOWN permission
	 */
	public int shutdown() {
		if (!checkPermissions("android.permission.CLOUDPOS_SHUTDOWN")) {
			return ERROR_NO_PERMSSION;
		}
		if (mISystemManager != null) {
			try {
				mISystemManager.shutdown();
				return 0;
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/**
	 * set system sleep util timeInMillis has reached<br>
	 * <p>
	 * Must have android.permission.CLOUDPOS_SLEEP permission
	 * 
	 * @param timeInMillis
	 * @return 0:success,-1:exception,=-1001 no permission
	 */
	public int sleep(long timeInMillis) {
		if (!checkPermissions("android.permission.CLOUDPOS_SLEEP")) {
			return ERROR_NO_PERMSSION;
		}
		if (mISystemManager != null) {
			try {
				mISystemManager.sleep(timeInMillis);
				return 0;
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/**
	 * send key event to system
	 * <p>
	 * Must have android.permission.CLOUDPOS_SEND_KEY permission
	 * 
	 * @param key
	 */
	// must have android.permission.CLOUDPOS_SEND_KEY permission
	public void sendKeyEvent(int key) {
		if (!checkPermissions("android.permission.CLOUDPOS_SEND_KEY")) {
			return;
		}
		try {
			if (mISystemManager != null) {
				mISystemManager.sendKeyEvent(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * uninstall a package in silence
	 * <p>
	 * Must have android.permission.CLOUDPOS_UNINSTALL_SILENCE permission
	 * 
	 * @param packageName
	 * @return 0:success,-1:exception,=-1001 no permission
	 */
	// must have android.permission.CLOUDPOS_UNINSTALL_SILENCE permission
	public int uninstall(String packageName) {
		if (!checkPermissions("android.permission.CLOUDPOS_UNINSTALL_SILENCE")) {
			return ERROR_NO_PERMSSION;
		}
		if (packageName != null && mISystemManager != null) {
			try {
				return mISystemManager.uninstall(packageName);
			} catch (Exception e) {

			}
		}
		return -1;
	}

	/**
	 * install a package in silence
	 * <p>
	 * Must have android.permission.CLOUDPOS_INSTALL_SILENCE permission
	 * 
	 * @param apkPath
	 * @return 0:success,-1:exception,=-1001 no permission
	 */
	// must have android.permission.CLOUDPOS_INSTALL_SILENCE permission
	public int install(String apkPath) {
		if (!checkPermissions("android.permission.CLOUDPOS_INSTALL_SILENCE")) {
			return ERROR_NO_PERMSSION;
		}
		Log.d(TAG, "start install:" + apkPath);
		Log.d(TAG, "mISystemManager:" + mISystemManager);
		if (apkPath != null && mISystemManager != null) {
			try {
				return mISystemManager.install(apkPath);
			} catch (Exception e) {

			}
		}
		return -1;
	}

	/**
	 * replace a package in silence
	 * <p>
	 * Must have android.permission.CLOUDPOS_INSTALL_SILENCE permission
	 * 
	 * @param apkPath
	 * @return 0:success,-1:exception,=-1001 no permission
	 */
	// must have android.permission.CLOUDPOS_INSTALL_SILENCE permission
	public int replace(String apkPath) {
		if (!checkPermissions("android.permission.CLOUDPOS_INSTALL_SILENCE")) {
			return ERROR_NO_PERMSSION;
		}
		if (apkPath != null && mISystemManager != null) {
			try {
				return mISystemManager.update(apkPath);
			} catch (Exception e) {

			}
		}
		return -1;
	}

	/**
	 * set system time in millis
	 * <p>
	 * Must have android.permission.CLOUDPOS_SYSTEM_SETTIME permission
	 * 
	 * @param timeInMillis
	 * @return 0:success,-1:exception,=-1001 no permission
	 */
	public int setTime(long timeInMillis) {
		if (!checkPermissions("android.permission.CLOUDPOS_SYSTEM_SETTIME")) {
			return ERROR_NO_PERMSSION;
		}
		if (mISystemManager != null) {
			try {
				return mISystemManager.setTime(timeInMillis);
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/**
	 * set auto time state
	 * <p>
	 * Must have android.permission.CLOUDPOS_SYSTEM_SETTIME permission
	 * 
	 * @param autoTimeState
	 * @return 0:success,-1:exception,=-1001 no permission
	 */
	public int setAutoTime(boolean autoTimeState) {
		if (!checkPermissions("android.permission.CLOUDPOS_SYSTEM_SETTIME")) {
			return ERROR_NO_PERMSSION;
		}
		if (mISystemManager != null) {
			try {
				return mISystemManager.setAutoTime(autoTimeState);
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/**
	 * set auto time zone state
	 * <p>
	 * Must have android.permission.CLOUDPOS_SYSTEM_SETTIME permission
	 * 
	 * @param autoTimeZoneState
	 * @return 0:success,-1:exception,=-1001 no permission
	 */
	public int setAutoTimeZone(boolean autoTimeZoneState) {
		if (!checkPermissions("android.permission.CLOUDPOS_SYSTEM_SETTIME")) {
			return ERROR_NO_PERMSSION;
		}
		if (mISystemManager != null) {
			try {
				return mISystemManager.setAutoTimeZone(autoTimeZoneState);
			} catch (Exception e) {
			}
		}
		return -1;
	}

	private final String DEVICE_MODEL = "model";
	private final String DEVICE_TYPE = "type";
	private final String DEVICE_SN = "sn";
	private final String DEVICE_HW_SN = "hardwareSN";
	private final String FW_OS_VER = "termianl_os_version";
	private final String FM_APP_VER = "terminal_app_version";
	private final String FM_FIRMWARE_TYPE = "firmware_type";
	private final String CUSTOM_SNS = "customSN";

	/**
	 * Device information
	 * <p>
	 * Must have android.permission.CLOUDPOS_GET_DEVICE_INFO permission
	 */
	public class DeviceInfo {
		private String model, sn, hardwareSN, termianl_os_version, terminal_app_version, firmware_type, customSN;
		private int type;

		public DeviceInfo(String mInfo) {
			try {
				JSONObject mObj = new JSONObject(mInfo);
				type = mObj.getInt(DEVICE_TYPE);
				sn = mObj.getString(DEVICE_SN);
				model = mObj.getString(DEVICE_MODEL);
				hardwareSN = mObj.getString(DEVICE_HW_SN);
				termianl_os_version = mObj.getString(FW_OS_VER);
				terminal_app_version = mObj.getString(FM_APP_VER);
				firmware_type = mObj.getString(FM_FIRMWARE_TYPE);
				customSN = mObj.getString(CUSTOM_SNS);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

		}

		/**
		 * 
		 * @return The Rom version of system
		 */
		public String getFirmware_os_version() {
			return termianl_os_version;
		}

		/**
		 * 
		 * @return The App version of system
		 */
		public String getFirmware_app_version() {
			return terminal_app_version;
		}

		/**
		 * 
		 * @return the model of device
		 */
		public String getModel() {
			return model;
		}

		/**
		 * 
		 * @return the type of device
		 */
		public int getType() {
			return type;
		}

		/**
		 * 
		 * @return get sn for device
		 */
		public String getSn() {
			return sn;
		}

		/**
		 * Get Custom SN from device; the stored value is ';'-separated
		 * 
		 * @param index
		 *            index of the custom sn
		 * @return Customer SN or "" means hasn't any valid sn
		 */
		public String getCustomSN(int index) {
			String[] tmp = null;
			if (customSN == null || customSN.equals("")) {
				return "";
			}
			tmp = customSN.split(";");
			if (tmp.length <= index) {
				return "";
			} else {
				return tmp[index];
			}
		}

		/**
		 * Hardware SN
		 * 
		 * @return hardware sn
		 */
		public String getHardwareSN() {
			return hardwareSN;
		}
	}

	/**
	 * get basic informations about the device
	 * <p>
	 * Must have android.permission.CLOUDPOS_GET_DEVICE_INFO permission
	 * 
	 * @return instance of {@link DeviceInfo} or null
	 * 
	 * @see DeviceInfo
	 */
	public DeviceInfo getDeviceInfo() {
		if (!checkPermissions("android.permission.CLOUDPOS_GET_DEVICE_INFO")) {
			return null;
		}
		if (mISystemManager != null) {
			try {
				return new DeviceInfo(mISystemManager.getDeviceInfo());
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * get UnionPaySN
	 * 
	 * @return encrypted sn or null
	 */
	public byte[] getUnionPayEncryptedSN(String seg) {
		byte[] rst = null;
		if (mISystemManager != null) {
			try {
				rst = mISystemManager.getUnionPayEncryptedSN(seg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rst;
	}

	/**
	 * @return true if the service reports union pay sn support.
	 */
	public boolean isSupportUinonPaySN() {
		if (mISystemManager != null) {
			try {
				return mISystemManager.isSupportUinonPaySN();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * set user-defined device or others information
	 * 
	 * @param DEVICE_INFO
	 *            type of the information
	 */
	private void setDeviceInfo(int DEVICE_INFO, String info) {
		try {
			mISystemManager.setDeviceInfo(DEVICE_INFO, info);
		} catch (Exception e) {
		}
	}

	/**
	 * listener of service manager
	 */
	public interface SystemManagerListener {
		public static final int EVENT_SERVICE_CONNECTED = 0;
		public static final int EVENT_SERVICE_DISCONNECTED = 1;
		public static final int EVENT_SERVICE_VERSION_NOT_COMPATABLE = 2;

		int serviceEventNotify(int event);
	}
}
