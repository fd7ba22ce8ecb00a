// Stand-in for the POS terminal's device-manager service app (package com.calsadex.sdk.device.server), which these machines lack.
package com.calsadex.sdk.device.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calsadex.sdk.device.aidl.IDeviceManagerService;
import com.calsadex.sdk.device.aidl.IDeviceManagerServiceListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The service the SDK binds (DeviceManagerImpl: component
 * com.calsadex.sdk.device.server/.DeviceManagerService). It registers client apps and hands out
 * one binder per device type, taken from {@link DeviceStandIns}, the terminal's devices.
 */
public class DeviceManagerService extends Service {

	/** Version this service reports; the SDK checks it against its own. */
	private volatile String version = "1.0.0";

	/** Registered client apps by package name. */
	private final Map<String, IDeviceManagerServiceListener> clients = new LinkedHashMap<>();

	private final IDeviceManagerService.Stub binder = new IDeviceManagerService.Stub() {
		@Override
		public String getServerVersion() {
			return version;
		}

		@Override
		public int registerClient(IDeviceManagerServiceListener client, String packageName) {
			if (refuseNext) {
				refuseNext = false;
				throw new IllegalStateException("service busy");
			}
			synchronized (clients) {
				clients.put(packageName, client);
			}
			return 0;
		}

		@Override
		public int unregisterClient() {
			// The call carries no name; a terminal serves one client app, so it is that one.
			synchronized (clients) {
				clients.clear();
			}
			return 0;
		}

		@Override
		public IBinder getDeviceBinderByType(int type) {
			return DeviceStandIns.binder(type);
		}

		@Override
		public IBinder getEmvKernelInterface() {
			return DeviceStandIns.emvKernel();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Whether the next registration fails. */
	private volatile boolean refuseNext;

	/** Makes the next registration fail, as a service that is still starting up. */
	public void refuseNextRegistration() {
		refuseNext = true;
	}

	/** Updates the service to another version. */
	public void setVersion(String version) {
		this.version = version;
	}

	/** The listener a client app registered with, null if none. */
	public IDeviceManagerServiceListener client(String packageName) {
		synchronized (clients) {
			return clients.get(packageName);
		}
	}

	/** Package names of the registered client apps. */
	public String[] clients() {
		synchronized (clients) {
			return clients.keySet().toArray(new String[0]);
		}
	}
}
