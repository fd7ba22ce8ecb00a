package com.calsadex.sdk.device;

import android.app.Application;

import com.calsadex.sdk.device.impl.DeviceManagerImpl;
import com.calsadex.sdk.device.printer.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import testutil.DeviceServiceInstaller;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = Application.class)
public class ProbeTest {
	@Test
	public void probe() throws Exception {
		DeviceServiceInstaller.install();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("perm=" + app.getPackageManager().checkPermission("android.permission.CLOUDPOS_PRINTER", app.getPackageName()));
		final List<Integer> events = new ArrayList<>();
		DeviceManagerImpl dm = new DeviceManagerImpl(app);
		int r = dm.start(new DeviceManager.DeviceManagerListener() {
			public int serviceEventNotify(int e) { synchronized (events) { events.add(e); } return 0; }
			public int deviceEventNotify(Device d, int e) { return 0; }
		});
		System.out.println("start=" + r);
		for (int i = 0; i < 100 && events.isEmpty(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
		System.out.println("events=" + events + " connected=" + dm.isDeviceManagerConnetcted());
		Printer p = dm.getPrinter();
		System.out.println("printer=" + p + " status=" + (p == null ? -9 : p.getStatus()));
	}
}
