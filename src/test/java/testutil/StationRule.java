package testutil;

import android.support.v4.content.LocalBroadcastManager;

import com.tormetro.utils.UrlConstants;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stationserver.StationServer;

/**
 * Starts the station server stand-in for one test and points the app at it, as the
 * station.url setting does at app start.
 */
public class StationRule extends ExternalResource {

	public StationServer server;

	@Override
	protected void before() throws Throwable {
		server = StationServer.start();
		System.setProperty("station.url", server.baseUrl());
		UrlConstants.SERVICE_HOST_URL = server.baseUrl();
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("station.url");
		// The local broadcast manager is a process-wide singleton: the next test's app must not
		// reach this test's screens through it.
		try {
			java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive there), or fails after 5 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
