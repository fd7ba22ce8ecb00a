/*
 * Connects an app to a separately installed device service through a bound Android service, and
 * hands out device objects by integer type code. start() checks that the service package is
 * installed, creates a private handler thread and binds. The connection callbacks post status
 * codes to that thread: 0 for connected, 1 for disconnected and 2 for rejected. The handler then
 * registers a listener binder, unbinds, or releases devices and rebinds. getDeviceByType validates
 * the type, the supported list, the caller's permission and the live connection, then returns
 * device objects cached per type. stop() undoes start(), and shared state is guarded by this
 * instance's monitor.
 */
package com.calsadex.sdk.device.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.FileSystem;
import com.calsadex.sdk.device.aidl.IDeviceManagerService;
import com.calsadex.sdk.device.aidl.IDeviceManagerServiceListener;
import com.calsadex.sdk.device.barcode.Barcode;
import com.calsadex.sdk.device.card.ContactlessCardReader;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;
import com.calsadex.sdk.device.card.SmartCardReader;
import com.calsadex.sdk.device.emv.EmvInterface;
import com.calsadex.sdk.device.led.Led;
import com.calsadex.sdk.device.pinpad.PinPad;
import com.calsadex.sdk.device.port.SerialPort;
import com.calsadex.sdk.device.printer.Printer;
import com.calsadex.sdk.system.HwSecurityManager;
import com.calsadex.sdk.system.SystemManager;
import com.calsadex.sdk.system.net.Net;
import com.calsadex.sdk.system.net.NetManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Devices created here are constructed with this manager instance as their owner.
 */
public class DeviceManagerImpl extends DeviceManager {

    private static final String TAG = "SZZT" + DeviceManagerImpl.class.getSimpleName();

    /**
     * Message codes for the service handler; for MSG_SERVICE_STATUS, arg1 carries 0 for connected,
     * 1 for disconnected and 2 for rejected.
     */
    static private final int MSG_SERVICE_STATUS = 0;
    static private final int MSG_DEVICE_STATUS = 1;
    static private final int MSG_QUIT = 2;

    /**
     * Runs on mHandlerThread and is null before start() and after stop(); notifyServiceStatus
     * dereferences it, so connection callbacks must only arrive between those two calls.
     */
    private ServiceHandler mServiceHandler;

    /**
     * Remote service proxy, non-null only while connected; getEmvKernelInterface and
     * getDeviceBinderByType read it without taking the lock.
     */
    private volatile IDeviceManagerService mService = null;
    /**
     * Device objects already handed out, keyed by type code; repeated lookups return the same
     * instances until clearDevicesLocked empties the map.
     */
    private HashMap<Integer, HashSet<Device>> mAccessedDevices = null;
    /**
     * Extra devices per type that getDeviceByType merges into the accessed set of that type;
     * cleared together with mAccessedDevices.
     */
    private HashMap<Integer, HashSet<Device>> mPluggedInDevices = null;

    private Context mContext;

    /**
     * Built lazily by getEmvInterface and dropped on disconnect, so the first call after a
     * reconnect builds a new one.
     */
    private EmvInterface mCPosEmvInterface = null;
    /**
     * Listener binder passed to the service on registration; stop() replaces it with a new
     * instance.
     */
    private MyCPosClient mCPosClient;

    private int mServiceStatus = -1;

    private DeviceManagerListener mListener = null;

    private HandlerThread mHandlerThread = null;
    private ServiceConnection mConnection = null;

    /**
     * Static, so every instance of this class shares it, and it keeps the context of whichever
     * instance first called getSystemManager.
     */
    private static SystemManager mSystemManager;

    /**
     * Set only by checkServerPkgExist during start(); while it is false, getDeviceByType returns
     * null before any other check.
     */
    private boolean isServiceAppExist;

    public Context getContext() {
        return mContext;
    }

    /**
     * Handles status messages one at a time on the handler thread, so registering, unbinding and
     * reconnecting run off the thread that delivered the connection callback.
     */
    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Trace for a failed registration: arg1 0 arrives, registerMySelf returns false, status
         * becomes 1 and the service is unbound. The listener is then told 1, devices are released
         * and a new bind starts. For arg1 2 the service is unbound and the listener is told 2,
         * with no reconnect.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SERVICE_STATUS: {
                    int status = msg.arg1;
                    // 2: rejected by the service
                    if (status == 2) {
                        // A rejected connection is unbound but not retried; only status 1 below
                        // leads to a rebind.
                        unbindService();
                    }
                    // 0: connected
                    if (status == 0) {
                        // A registration failure is treated as a disconnect, so execution falls
                        // through to the release-and-rebind step below.
                        if (registerMySelf() == false) {
                            status = 1;
                            unbindService();
                        }
                    }
                    // The listener is called on the handler thread and sees the adjusted status,
                    // not necessarily the one posted.
                    if (mListener != null)
                        mListener.serviceEventNotify(status);
                    // 1: disconnected
                    if (status == 1) {
                        // Every cached device is closed and forgotten before rebinding, so later
                        // lookups build new device objects against the new connection.
                        releaseAllDevices();
                        SzztDebug.e(TAG, "Service is disconnected, try to reconnect it...");
                        // Reuses mConnection when it is still set, as on the plain disconnect
                        // path, or creates a new one after unbindService cleared it.
                        bindSevice();
                    }
                }
                break;
                case MSG_DEVICE_STATUS: {

                }
                break;
                case MSG_QUIT: {
                    // stop() has already cleared mHandlerThread, so the handler quits its own looper.
                    getLooper().quit();
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * Only stores state; nothing is bound until start() is called.
     */
    public DeviceManagerImpl(Context context) {
        mContext = context;
        mAccessedDevices = new HashMap<Integer, HashSet<Device>>();
        mPluggedInDevices = new HashMap<Integer, HashSet<Device>>();
        mCPosClient = new MyCPosClient();
    }

    /**
     * Takes the instance lock around clearDevicesLocked; called from the handler thread when the
     * service is lost.
     */
    private void releaseAllDevices() {
        synchronized (DeviceManagerImpl.this) {
            clearDevicesLocked();
        }
    }

    /**
     * Android delivers these callbacks on the app's main thread; each one only updates fields
     * under the lock and posts a status to the handler.
     */
    private class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (DeviceManagerImpl.this) {
                mService = IDeviceManagerService.Stub.asInterface(service);
                // Sets the flag that isDeviceManagerConnetcted returns.
                isConnect = true;
                try {
                    String version = mService.getServerVersion();
                    String sdkVersion = getSDKVersion();
                    // Compatibility decides whether the connection is kept (status 0) or rejected
                    // (status 2).
                    boolean compatable = isSDKCompatable(version, sdkVersion);
                    SzztDebug.w(TAG,
                            "service version:" + version
                                    + " sdk version:" + sdkVersion
                                    + " compatable?" + compatable);
                    notifyServiceStatus(compatable ? 0 : 2);
                } catch (RemoteException e) {
                    SzztDebug.e(TAG, "onServiceConnected " + e.getMessage());
                    e.printStackTrace();
                    // A RemoteException while reading the service version is handled the same way
                    // as an incompatible version.
                    notifyServiceStatus(2);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (DeviceManagerImpl.this) {
                // With the proxy cleared, getDeviceByType returns null until the reconnect
                // completes.
                mService = null;
                notifyServiceStatus(1);
                isConnect = false;
                // Drops the cached EMV interface, so getEmvInterface builds a new one after
                // reconnecting.
                mCPosEmvInterface = null;
            }
        }

    }

    /**
     * Binds by explicit component to the service package. The result only shows whether
     * bindService threw, not its boolean return. The connection object is created on first use and
     * kept until unbindServiceLocked clears it.
     */
    private boolean bindServiceLocked() {
        boolean ret = true;
        try {
            if (null == mConnection) {
                mConnection = new MyServiceConnection();
            }

            ComponentName sn = new ComponentName(
                    "com.calsadex.sdk.device.server",
                    "com.calsadex.sdk.device.server.DeviceManagerService");
            Intent intent = new Intent();
            intent.setComponent(sn);
            // BIND_AUTO_CREATE starts the service if it is not already running; the connection
            // arrives later through MyServiceConnection.
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            ret = false;
            SzztDebug.e(TAG, "bindServiceLocked " + e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Takes the instance lock around bindServiceLocked; used by the handler thread when
     * reconnecting.
     */
    private boolean bindSevice() {
        synchronized (DeviceManagerImpl.this) {
            return bindServiceLocked();
        }
    }

    private boolean registerMySelf() {
        synchronized (DeviceManagerImpl.this) {
            return registerMySelfLocked();
        }
    }

    /**
     * Passes the listener binder and this app's package name to the service. Any exception,
     * including a null proxy after the service went away, yields false, which the handler turns
     * into a disconnect.
     */
    private boolean registerMySelfLocked() {
        boolean ret = true;
        try {
            mService.registerClient(mCPosClient, mContext.getPackageName());
        } catch (Exception e) {
            ret = false;
            SzztDebug.e(TAG, "registerMySelf failed:" + e.getMessage()
                    + mContext.getPackageName());
            e.printStackTrace();
        }
        return ret;
    }

    private void unregisterMySelf() {
        synchronized (DeviceManagerImpl.this) {
            unregisterMySelfLocked();
        }
    }

    /**
     * Errors are logged and ignored, including a call while no service is connected, so stop()
     * still goes on to unbind.
     */
    private void unregisterMySelfLocked() {
        try {
            mService.unregisterClient();
        } catch (Exception e) {
            SzztDebug.e(TAG, "unregisterMySelf failed:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void unbindService() {
        synchronized (DeviceManagerImpl.this) {
            unbindServiceLocked();
        }
    }

    /**
     * Does nothing while a handler exists. After quitHandlerThreadLocked nulls the handler, the
     * next start() creates a fresh thread, because a quit looper cannot run again.
     */
    private void createHandlerThreadLocked() {
        if (mServiceHandler == null) {
            mHandlerThread = new HandlerThread("impl-handler");
            mHandlerThread.start();
            mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * Listener binder that the service receives on registration; its callback does nothing.
     */
    private class MyCPosClient extends IDeviceManagerServiceListener.Stub {
        public MyCPosClient() {
        }

        @Override
        public void notifyFromServer() throws RemoteException {
        }
    }

    /**
     * Closes every accessed device, then every plugged-in device. Any device whose close throws is
     * logged and skipped, so the loop still closes the rest. Both maps end empty, so
     * getDeviceByType creates new device objects on its next call for each type.
     */
    private void clearDevicesLocked() {
        // clear all devices
        Collection<HashSet<Device>> values = mAccessedDevices.values();
        for (HashSet<Device> devices : values) {
            if (devices == null || devices.size() == 0) {
                continue;
            }
            for (Device device : devices) {
                try {
                    device.close();
                } catch (Exception e) {
                    SzztDebug.e(TAG, "clear Accessed Device :" + device + " " + e.getMessage());
                    e.printStackTrace();
                }
                mPluggedInDevices.remove(device);
            }
        }
        mAccessedDevices.clear();

        values = mPluggedInDevices.values();
        for (HashSet<Device> devices : values) {
            if (devices == null || devices.size() == 0) {
                continue;
            }
            for (Device device : devices) {
                try {
                    device.close();
                } catch (Exception e) {
                    SzztDebug.e(TAG, "clear plugged in Device :" + device + " " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        mPluggedInDevices.clear();
    }

    /**
     * MSG_QUIT goes to the front of the queue, and quitting the looper discards the status
     * messages still waiting, so they are never handled. The fields are nulled even if sending
     * fails.
     */
    private void quitHandlerThreadLocked() {
        try {
            if (mServiceHandler != null && mHandlerThread != null) {
                mServiceHandler.sendMessageAtFrontOfQueue(mServiceHandler.obtainMessage(MSG_QUIT));
            }
        } catch (Exception e) {
            SzztDebug.e(TAG, "quitHandlerThread " + e.getMessage());
            e.printStackTrace();
        }
        mHandlerThread = null;
        mServiceHandler = null;
    }

    /**
     * Any exception from unbindService, such as for a connection that is not bound, is logged. The
     * fields are still cleared afterwards, so the next bind creates a new connection object.
     */
    private void unbindServiceLocked() {
        try {
            mContext.unbindService(mConnection);
        } catch (Exception e) {
            SzztDebug.e(TAG, "unbindServiceLocked " + e.getMessage());
            e.printStackTrace();
        }
        mConnection = null;
        mService = null;
    }

    //检查sdk版本与服务版本是否兼容
    private boolean isSDKCompatable(String serverVersion, String sdkVersion) {
        boolean compatible = false;
        try {
            // Compares the versions as integers, one dot-separated part at a time: each server
            // part must not exceed the SDK part at the same index. Server "1.2.0" against SDK
            // "1.3.0" passes (1≤1, 2≤3, 0≤0); server "1.4" against SDK "1.3" fails at the second
            // part.
            String[] serverVersions = serverVersion.split("\\.");
            String[] sdkVersions = sdkVersion.split("\\.");

            // If the SDK version has fewer parts than the server's, or a part is not numeric, the
            // loop throws; the catch then leaves the result false.
            for (int i = 0; i < serverVersions.length; i++) {
                if (Integer.parseInt(serverVersions[i]) > Integer.parseInt(sdkVersions[i])) {
                    return false;
                }
            }
            compatible = true;
        } catch (Exception e) {
            SzztDebug.e(TAG, "isSDKCompatable failed:" + e.getMessage());
        }
        return compatible;
    }

    /**
     * Needs the handler created by start(); the status travels as arg1 to the handler's switch.
     */
    private void notifyServiceStatus(int serviceStatus) {
        Message msg = mServiceHandler.obtainMessage(MSG_SERVICE_STATUS,
                serviceStatus,
                0);
        mServiceHandler.sendMessage(msg);
    }

    /**
     * The steps run in this order because unregistering needs mService, which unbindServiceLocked
     * clears. Afterwards the instance can be started again, since start() sees a null proxy and
     * rebuilds the handler thread and the connection.
     */
    @Override
    public void stop() {
        synchronized (DeviceManagerImpl.this) {
            unregisterMySelfLocked();
            unbindServiceLocked();
            quitHandlerThreadLocked();
            clearDevicesLocked();
            // A fresh client binder, so that a later start() registers one.
            mCPosClient = new MyCPosClient();
            // With the listener cleared, a later start() supplies a new one.
            mListener = null;
        }
    }

    /**
     * Reads an Android system property by reflection on the hidden SystemProperties.get(String,
     * String); any failure to find or call it returns the given default.
     */
    private static String getSystemProperty(String propertyName, String opt) {
        String value = opt;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method mtd = clazz.getDeclaredMethod("get", new Class[]{String.class, String.class});
            value = (String) mtd.invoke(null, new Object[]{propertyName, opt});
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns the device type codes this terminal offers. They come from the comma-separated
     * cpos.supported.devices property, or from a built-in list when the property is unset or
     * blank. Each call reads the property again.
     */
    @Override
    public int[] getSupportedDevicesType() {
        int[] temp = null;
        String propertyStr = getSystemProperty("cpos.supported.devices", null);
        if (propertyStr == null || "".equals(propertyStr.trim())) {

            // 属性未设置时使用内置的设备列表
            String sDeviceType = "";
            String Model = Build.MODEL;
            SzztDebug.d(TAG, "model=" + Model);
            Model = "";
            if (Model.equals("KS8223")) {
                sDeviceType = "0,1,2,3,5,9,10,11,12,24";
            } else if (Model.equals("KS8120")) {
                sDeviceType = "0,1,2,3,5,8,9,10,11,12,13,14,18,19,23";
            } else {
                sDeviceType = "0,1,2,3,5,8,9,18,17,10,16,12,13,11,19,14,20,21,22,23,24";
            }
            propertyStr = sDeviceType;
        }
        // "0,2,5" parses to {0, 2, 5}; entries must be plain integers with no spaces, because a
        // NumberFormatException from parseInt is not caught here.
        String[] devicesList = propertyStr.split(",");
        // Only a string made entirely of commas splits into zero entries, and that case returns
        // null.
        if (devicesList.length == 0) {
            return null;
        }
        temp = new int[devicesList.length];
        int i;
        for (i = 0; i < devicesList.length; ++i) {
            temp[i] = Integer.parseInt(devicesList[i]);
        }
        return temp;
    }

    /**
     * Maps a type code to its implementation. Codes 5 and 23 share PinPadImpl, and codes 1 and 14
     * share MagStripeCardReaderImpl; each is given the code it was created for. Codes without a
     * case return null.
     */
    private Device createDeviceByType(int deviceType) {
        Device device = null;

        switch (deviceType) {
            case 0:
                device = new ContactlessCardReaderImpl(this);
                break;
            case 1:
                device = new MagStripeCardReaderImpl(this, deviceType);
                break;
            case 2:
                device = new PrinterImpl(this);
                break;
            case 3:
                device = new SmartCardReaderImpl(this);
                break;
            case 5:
            case 23:
                device = new PinPadImpl(this, deviceType);
                break;
            case 8:
                device = new IDCardReaderImpl(this);
                break;
            case 9:
                device = new LedImpl(this);
                break;
            case 10:
                device = new SerialPortImpl(this);
                break;
            case 11:
                device = new NetImpl(this);
                break;
            case 12:
                device = new FileSystemImpl(this);
                break;
            case 13:
                device = new PassBookPrinterImpl(this);
                break;
            case 14:
                device = new MagStripeCardReaderImpl(this, deviceType); // same implementation as the MAG card reader
                break;
            case 16:
                device = new CashBoxImpl(this);
                break;
            case 17:
                device = new FingerPrintImpl(this);
                break;
            case 18:
                device = new BarcodeImpl(this);
                break;
            case 19:
                device = new CashBoxBaseImpl(this);
                break;
            case 20:
                device = new SecondaryDisplayImpl(this);
                break;
            case 22:
                device = new BeepImpl(this);
                break;
            case 24:
                device = new CameraScanImpl(this);
                break;
            default:
                break;
        }
        return device;
    }

    /**
     * Device types that skip the package permission check; null means every type is checked.
     */
    private List<Integer> mPerm = null;

    /**
     * Replaces the skip list with the given types; a null array leaves the current list in place.
     */
    @Override
    public void setPermEnable(int[] perm) {
        if (perm == null) {
            return;
        }
        mPerm = new ArrayList<Integer>();
        for (int i : perm) {
            mPerm.add(i);
        }
    }

    /**
     * Returns true at once for types in mPerm. For other types it asks PackageManager whether this
     * app holds the permission mapped to the type. Types without a mapping are refused, and any
     * exception also gives false.
     */
    private boolean checkPermissions(int deviceType) {
        boolean ret = true;
        String packageName = mContext.getPackageName();
        try {
            if (mPerm == null || !mPerm.contains(deviceType)) {
                PackageManager pm = mContext.getPackageManager();
                switch (deviceType) {
                    case 0:
                        if (pm.checkPermission("android.permission.CLOUDPOS_CONTACTLESS_CARD", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 1:
                        if (pm.checkPermission("android.permission.CLOUDPOS_MSR", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 2:
                        if (pm.checkPermission("android.permission.CLOUDPOS_PRINTER", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 3:
                        if (pm.checkPermission("android.permission.CLOUDPOS_SMARTCARD", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 5:
                    case 23:
                        // Either PIN pad type passes when any one of the five PIN permissions is
                        // granted.
                        if (pm.checkPermission("android.permission.CLOUDPOS_PIN_GET_PIN_BLOCK", packageName) == PackageManager.PERMISSION_GRANTED
                                || pm.checkPermission("android.permission.CLOUDPOS_PIN_MAC", packageName) == PackageManager.PERMISSION_GRANTED
                                || pm.checkPermission("android.permission.CLOUDPOS_PIN_ENCRYPT_DATA", packageName) == PackageManager.PERMISSION_GRANTED
                                || pm.checkPermission("android.permission.CLOUDPOS_PIN_UPDATE_USER_KEY", packageName) == PackageManager.PERMISSION_GRANTED
                                || pm.checkPermission("android.permission.CLOUDPOS_PIN_UPDATE_MASTER_KEY", packageName) == PackageManager.PERMISSION_GRANTED
                                ) {
                            break;
                        }
                        ret = false;
                        break;
                    case 8:
                        if (pm.checkPermission("android.permission.CLOUDPOS_IDCARD", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 9:
                        if (pm.checkPermission("android.permission.CLOUDPOS_LED", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 10:
                        if (pm.checkPermission("android.permission.CLOUDPOS_SERIAL", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 11:
                        if (pm.checkPermission("android.permission.CLOUDPOS_NET", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 12:
                        if (pm.checkPermission("android.permission.CLOUDPOS_FILESYSTEM", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 13:
                        if (pm.checkPermission("android.permission.CLOUDPOS_PASSBOOKPRINTER", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 14:
                        if (pm.checkPermission("android.permission.CLOUDPOS_EXTERNALCARD", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 16:
                        if (pm.checkPermission("android.permission.CLOUDPOS_CASH", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 17:
                        if (pm.checkPermission("android.permission.CLOUDPOS_FINGERPRINT", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    // Codes 18 and 24 both need the barcode permission.
                    case 18:
                    case 24:
                        if (pm.checkPermission("android.permission.CLOUDPOS_BARCODE", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 19:
                        if (pm.checkPermission("android.permission.CLOUDPOS_CASH_BASE", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 20:
                        if (pm.checkPermission("android.permission.CLOUDPOS_DISPLAY", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    case 22:
                        if (pm.checkPermission("android.permission.CLOUDPOS_BEEP", packageName) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        ret = false;
                        break;
                    // Types without a case here are refused unless listed in mPerm.
                    default:
                        ret = false;
                        break;
                }
            }
        } catch (Exception e) {
            SzztDebug.e(TAG, "checkPermissions failed: " + packageName +
                    ":" + Device.DEVICE_NAME[deviceType] + " "
                    + e.getMessage());
            ret = false;
        }
        return ret;
    }

    /**
     * A linear scan of getSupportedDevicesType, so each call reads the system property again;
     * returns false when that list is null.
     */
    public boolean isSupportDeviceType(int deviceType) {
        boolean ret = false;
        int[] supportedTypes = getSupportedDevicesType();
        if (supportedTypes != null) {
            for (int type : supportedTypes) {
                if (type == deviceType) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The checks run in this order: service package found by start(), index inside
     * Device.DEVICE_NAME, supported list, permission, live connection. A failed permission check
     * throws SecurityException; every other failure returns null.
     */
    @Override
    public Device[] getDeviceByType(int deviceType) {
        if (!isServiceAppExist) {
            return null;
        }
        // The upper bound guards the Device.DEVICE_NAME lookups used in the log lines below.
        if (deviceType <= -1 || deviceType >= Device.DEVICE_NAME.length) {
            SzztDebug.e(TAG, "No device type :" + deviceType);
            return null;
        }
        SzztDebug.i(TAG, "getDeviceByType deviceType-->" + Device.DEVICE_NAME[deviceType]);
        if (!isSupportDeviceType(deviceType)) {
            SzztDebug.e(TAG, "Device type not supported:" + deviceType);
            return null;
        }
        if (!checkPermissions(deviceType)) {
            String msg;
            msg = String.format("Calling pkg:%s has no permission to access device:%s",
                    mContext.getPackageName(),
                    Device.DEVICE_NAME[deviceType]);
            SzztDebug.e(TAG, msg);
            throw new SecurityException(msg);
        }
        synchronized (DeviceManagerImpl.this) {
            // The connection is checked under the lock, together with the cache update, so a
            // disconnect cannot clear the maps halfway through.
            if (mService == null) {
                SzztDebug.e(TAG, "Service is not connected");
                return null;
            }

            Integer key = new Integer(deviceType);
            HashSet<Device> devices = mAccessedDevices.get(key);
            if (devices == null) {
                devices = new HashSet<Device>();
                mAccessedDevices.put(key, devices);
            }
            // The first request for a type creates one device and caches it. Later requests return
            // the cached set plus any plugged-in devices of that type not yet in it.
            if (devices.isEmpty()) {
                SzztDebug.w(TAG, "Not any " + Device.DEVICE_NAME[deviceType]
                        + "device is accessed before");
                Device device = createDeviceByType(deviceType);
                devices.add(device);
            } else {
                HashSet<Device> pluggedInDevices = mPluggedInDevices.get(key);
                if (pluggedInDevices != null) {
                    Iterator<Device> iterator = pluggedInDevices.iterator();
                    while (iterator.hasNext()) {
                        Device onePluggedInDevice = iterator.next();
                        if (!devices.contains(onePluggedInDevice)) {
                            SzztDebug.w(TAG, "add a newly pluggedin device:"
                                    + Device.DEVICE_NAME[deviceType]);
                            devices.add(onePluggedInDevice);
                        }
                    }
                }
            }

            if (devices.size() == 0) {
                SzztDebug.w(TAG, "not any " + Device.DEVICE_NAME[deviceType] + " exists");
                return null;
            }

            // Copies the set into an array whose order follows HashSet iteration, so with several
            // devices callers cannot rely on position; the set itself stays cached.
            Device[] retDevices = new Device[devices.size()];
            int i = 0;
            for (Device device : devices) {
                retDevices[i++] = device;
            }
            return retDevices;
        }
    }

    /**
     * Sets isServiceAppExist as a side effect. GET_SERVICES is passed, but only the package's
     * absence, signalled by NameNotFoundException, affects the result.
     */
    private boolean checkServerPkgExist() {
        final String targetPkg = "com.calsadex.sdk.device.server";
        isServiceAppExist = true;
        try {
            mContext.getPackageManager().getPackageInfo(targetPkg, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            SzztDebug.e(TAG, "checkServerPkgExist-->" + e.getMessage());
            isServiceAppExist = false;
        }
        return isServiceAppExist;
    }

    /**
     * Returns 0 without doing anything when a proxy already exists, keeping the current listener.
     * Otherwise it returns -1 if the service package is missing or binding throws, and 0 once the
     * bind request is made. The connection arrives later through the callbacks, so device lookups
     * return null until then.
     */
    @Override
    public int start(DeviceManagerListener deviceManagerListener) {
        int ret = 0;
        synchronized (DeviceManagerImpl.this) {
            if (mService == null) {
                boolean isServerExist = checkServerPkgExist();
                if (!isServerExist) {
                    toastMsg("Service APP is not exist!");
                    return -1;
                }

                // The listener is stored before binding so that the first status message can reach
                // it.
                mListener = deviceManagerListener;
                createHandlerThreadLocked();
                boolean bindService = bindServiceLocked();

                if (!bindService) {
                    toastMsg("Bind Service Error!");
                }
                ret = bindService ? 0 : -1;
            }
        }
        return ret;
    }

    private void toastMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs a connected service: only RemoteException is caught, and mService is read without the
     * lock.
     */
    public IBinder getEmvKernelInterface() {
        try {
            return mService.getEmvKernelInterface();
        } catch (RemoteException e) {
            SzztDebug.e(TAG, "getEmvKernelInterface error for device");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like getEmvKernelInterface, needs a connected service; a RemoteException is logged and gives
     * null.
     */
    public IBinder getDeviceBinderByType(int deviceType) {
        try {
            SzztDebug.i(TAG, "deviceType:" + deviceType);
            return mService.getDeviceBinderByType(deviceType);
        } catch (RemoteException e) {
            SzztDebug.e(TAG, "getCposImpl error for device: " + Device.DEVICE_NAME[deviceType] + " " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One instance per connection, shared by all callers until a disconnect clears it.
     */
    @Override
    public EmvInterface getEmvInterface() {
        mContext.getPackageName();
        synchronized (DeviceManagerImpl.this) {
            SzztDebug.i(TAG, "getCPosEmvInterface");
            if (mCPosEmvInterface == null) {
                mCPosEmvInterface = new EmvInterfaceImpl(this);
            }
            return mCPosEmvInterface;
        }
    }

    /**
     * Returns the first device of the type, or null when the lookup returns null; a
     * SecurityException from the permission check passes through to the caller.
     */
    private Device getDevice(int type) {
        Device[] deviceByType = getDeviceByType(type);
        if (deviceByType != null) {
            return deviceByType[0];
        }
        return null;
    }

    @Override
    public FileSystem getFileSystem() {
        return (FileSystem) getDevice(12);
    }

    @Override
    public Printer getPrinter() {
        return (Printer) getDevice(2);
    }

    /**
     * Asks for type 5 only; type 23 also maps to PinPadImpl but is not reached through this
     * getter.
     */
    @Override
    public PinPad getPinPad() {
        return (PinPad) getDevice(5);
    }

    @Override
    public SerialPort getSerialPort() {
        return (SerialPort) getDevice(10);
    }

    @Override
    public Led getLed() {
        return (Led) getDevice(9);
    }

    @Override
    public Net getNet() {
        return (Net) getDevice(11);
    }

    @Override
    public SmartCardReader getSmartCardReader() {
        return (SmartCardReader) getDevice(3);
    }

    @Override
    public ContactlessCardReader getContactlessCardReader() {
        return (ContactlessCardReader) getDevice(0);
    }

    /**
     * Asks for type 1; type 14 uses the same implementation but is not reached through this
     * getter.
     */
    @Override
    public MagneticStripeCardReader getMagneticCardReader() {
        return (MagneticStripeCardReader) getDevice(1);
    }

    @Override
    public Barcode getBarcode() {
        return (Barcode) getDevice(18);
    }

    /**
     * Initialized lazily without a lock; because the field is static, the first caller's context
     * is the one kept.
     */
    @Override
    public SystemManager getSystemManager() {
        if(mSystemManager==null){
            mSystemManager = SystemManager.getInstance(mContext);
        }
        return mSystemManager;
    }

    /**
     * Calls getSystemManager only so that the static field is set before it is used.
     */
    @Override
    public HwSecurityManager getHwSecurityManager() {
        getSystemManager();
        return mSystemManager.getHwSecurityManager();
    }

    @Override
    public NetManager getNetworkManager() {
        getSystemManager();
        return mSystemManager.getNetManager();
    }

    /**
     * Returns the flag set in onServiceConnected and cleared in onServiceDisconnected.
     */
    @Override
    public boolean isDeviceManagerConnetcted() {
        return isConnect;
    }

}
