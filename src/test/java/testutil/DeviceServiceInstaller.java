package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.calsadex.sdk.device.server.DeviceManagerService;
import com.calsadex.sdk.device.server.DeviceStandIns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.LinkedHashSet;

/**
 * Installs the stand-in of the terminal's device-manager service app in the Robolectric host, as
 * the terminal has it before the app starts: package com.calsadex.sdk.device.server with its
 * exported DeviceManagerService, and binding that component reaches the service's binder (the
 * host grants the app the CLOUDPOS permissions its manifest asks for). The app binds it in
 * MyApplication.onCreate, so install before the application is created: annotate the test class
 * {@code @LazyApplication(LazyLoad.ON)} and call {@link #install()} before anything touches the
 * application.
 */
public final class DeviceServiceInstaller {

	public static final String PACKAGE = "com.calsadex.sdk.device.server";
	public static final ComponentName SERVICE = new ComponentName(PACKAGE, PACKAGE + ".DeviceManagerService");

	private static DeviceManagerService service;

	private DeviceServiceInstaller() {
	}

	/** Installs the service app on a terminal with fresh devices; returns its service. */
	public static DeviceManagerService install() {
		DeviceStandIns.reset();
		Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		ServiceInfo serviceInfo = new ServiceInfo();
		serviceInfo.packageName = PACKAGE;
		serviceInfo.name = SERVICE.getClassName();
		serviceInfo.exported = true;
		serviceInfo.applicationInfo = info.applicationInfo;
		info.services = new ServiceInfo[] { serviceInfo };
		shadowOf(system.getPackageManager()).installPackage(info);
		// As on Android, unbinding does not call the app's onServiceDisconnected.
		new ShadowApplication().setUnbindServiceCallsOnServiceDisconnected(false);
		return startService();
	}

	/** The running service, null before install(). */
	public static DeviceManagerService service() {
		return service;
	}

	/**
	 * The service process dies: each app connection to it hears onServiceDisconnected, and later
	 * binds reach a new service (the devices stay).
	 */
	public static void killService() {
		startService();
		for (ServiceConnection connection : new LinkedHashSet<>(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())) {
			connection.onServiceDisconnected(SERVICE);
		}
	}

	/** Creates the service as Android does for the first bind, and makes binds reach its binder. */
	private static DeviceManagerService startService() {
		service = new DeviceManagerService();
		service.onCreate();
		IBinder binder = service.onBind(new Intent().setComponent(SERVICE));
		new ShadowApplication().setComponentNameAndServiceForBindService(SERVICE, binder);
		return service;
	}
}
