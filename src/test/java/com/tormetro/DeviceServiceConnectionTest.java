/*
 * Checks the app's connection to the device service at start. Each test installs the service first
 * and only then fetches the application; the lazy-load setting creates the application on that
 * first access, so its start finds the service. listen records broadcasts of the connected and
 * disconnected actions in arrival order, and StationRule.waitFor waits for the expected state.
 */
package com.tormetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testutil.DeviceServiceInstaller;
import testutil.StationRule;

/** The app's start binds the terminal's device service (stand-in installed in the host). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceServiceConnectionTest {

	/**
	 * Exactly one broadcast, the connected one, marks the first bind. Killing the service must
	 * then bring a disconnect followed by a new connect, with the app registered once again and
	 * the printer back at the same status.
	 */
	@Test
	public void startConnectsAndRebindsAfterTheServiceDies() {
		DeviceServiceInstaller.install();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		List<String> broadcasts = listen(app);

		StationRule.waitFor(() -> broadcasts.size() == 1);
		assertTrue(app.isDeviceManagerConnetcted());
		assertEquals(MyApplication.ACTION_SERVICE_CONNECTED, broadcasts.get(0));
		assertArrayEquals(new String[] { app.getPackageName() }, DeviceServiceInstaller.service().clients());
		assertEquals(1, app.getPrinter().getStatus());

		DeviceServiceInstaller.killService();
		// Passes only when a connected action comes after the first disconnected one. For example,
		// [connected, disconnected, connected] gives 2 > 1, while the first connected at index 0
		// alone would not pass.
		StationRule.waitFor(() -> broadcasts.contains(MyApplication.ACTION_SERVICE_DISCONNECTED)
				&& broadcasts.lastIndexOf(MyApplication.ACTION_SERVICE_CONNECTED) > broadcasts.indexOf(MyApplication.ACTION_SERVICE_DISCONNECTED));
		assertTrue(app.isDeviceManagerConnetcted());
		assertArrayEquals(new String[] { app.getPackageName() }, DeviceServiceInstaller.service().clients());
		assertEquals(1, app.getPrinter().getStatus());
	}

	@Test
	public void failedRegistrationBindsAgain() {
		// The first registration is refused, so the recorded actions start with a disconnect, and
		// the test waits for the connect that follows the rebind.
		DeviceServiceInstaller.install().refuseNextRegistration();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		List<String> broadcasts = listen(app);

		StationRule.waitFor(() -> broadcasts.contains(MyApplication.ACTION_SERVICE_CONNECTED));
		assertEquals(MyApplication.ACTION_SERVICE_DISCONNECTED, broadcasts.get(0));
		assertArrayEquals(new String[] { app.getPackageName() }, DeviceServiceInstaller.service().clients());
	}

	@Test
	public void newerServiceVersionIsRejected() {
		// A service reporting version "1.1.0" makes the app show the incompatibility toast, stay
		// disconnected and leave no client registered.
		DeviceServiceInstaller.install().setVersion("1.1.0");
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

		StationRule.waitFor(() -> "SDK Version is not compatable!!!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.isDeviceManagerConnetcted());
		assertEquals(0, DeviceServiceInstaller.service().clients().length);
	}

	/**
	 * Registers a receiver that appends each action name to the returned list; it stays registered
	 * for the rest of the test.
	 */
	private static List<String> listen(Context context) {
		List<String> actions = new ArrayList<>();
		IntentFilter filter = new IntentFilter(MyApplication.ACTION_SERVICE_CONNECTED);
		filter.addAction(MyApplication.ACTION_SERVICE_DISCONNECTED);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter);
		return actions;
	}
}
