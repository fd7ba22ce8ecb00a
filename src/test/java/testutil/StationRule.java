package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.UrlConstants;
import com.tormetro.yjjy_pos_android.R;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreStandIn;
import stationserver.StationData;
import stationserver.StationServer;

/**
 * Starts the station server stand-in for one test and points the app at it, as the
 * station.url setting does at app start; counts the requests the app's HTTP client takes, so that
 * {@link #waitFor} can wait for their replies.
 */
public class StationRule extends ExternalResource {

	/** The threads that were up when this class was first used: none of them carries a reply. */
	private static final Set<Thread> FIRST_THREADS = Thread.getAllStackTraces().keySet();

	/** This test's requests that the app's HTTP client has taken and not yet posted to the main looper. */
	private static AtomicInteger requests = new AtomicInteger();

	public StationServer server;
	private ExecutorService requestThreads;

	@Override
	protected void before() throws Throwable {
		server = StationServer.start();
		System.setProperty("station.url", server.baseUrl());
		UrlConstants.SERVICE_HOST_URL = server.baseUrl();
		AndroidKeyStoreStandIn.install();
		AtomicInteger taken = new AtomicInteger();
		requests = taken;
		requestThreads = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable request) {
				taken.incrementAndGet();
				super.execute(request);
			}

			@Override
			protected void afterExecute(Runnable request, Throwable failure) {
				taken.decrementAndGet();
			}
		};
		httpClient().setThreadPool(requestThreads);
	}

	/** The app's one HTTP client, which HttpUtil keeps. */
	public static AsyncHttpClient httpClient() throws ReflectiveOperationException {
		Field client = HttpUtil.class.getDeclaredField("client");
		client.setAccessible(true);
		return (AsyncHttpClient) client.get(null);
	}

	@Override
	protected void after() {
		server.stop();
		requestThreads.shutdown();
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

	/** What LoginUI keeps after this attendant logs in: a new token on the stand-in, the user info, the login flag. */
	public void login(String phone) {
		Map<String, Object> user = server.data.find("users", "phone", phone);
		String token = StationData.newToken();
		user.put("access_token", token);
		Map<String, Object> station = server.data.find("stations", "station_id", StationData.str(user, "station_id"));
		Context context = RuntimeEnvironment.getApplication();
		MyConfig.saveToken(context, token);
		Map<String, String> info = new HashMap<String, String>();
		for (String key : new String[] { "user_id", "station_id", "login_name" }) {
			info.put(key, StationData.str(user, key));
		}
		for (String key : new String[] { "station_name", "merchant_name", "is_gun", "is_tube" }) {
			info.put(key, StationData.str(station, key));
		}
		MyConfig.saveUserInfo(context, info);
		MyConfig.setLogin(context, "login", "islogin", "1");
	}

	/** The text of the last toast the app showed itself (MyApplication.showToast, with its own view), or null. */
	public static String appToast() {
		String text = null;
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (toast.getView() != null) {
				text = ((TextView) toast.getView().findViewById(R.id.tv_message_toast)).getText().toString();
			}
		}
		return text;
	}

	/** The screen's fragment of this type. */
	public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Runs the main looper until the condition holds with every reply the app has asked for delivered
	 * (HTTP replies arrive there), or fails after 5 s. Replies may come back in any order, so a test
	 * acts only once none is left on its way.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		ShadowLooper.idleMainLooper();
		// replying() is asked first: a reply posted after that check still shows in isIdle().
		while (replying() || !shadowOf(Looper.getMainLooper()).isIdle() || !condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * True while the HTTP client holds a reply that it has not yet posted to the main looper: a
	 * request on its way, or a JSON reply that its handler parses on a thread of its own (a thread
	 * that is starting or ending shows at most one frame: none, or Thread.run alone).
	 */
	private static boolean replying() {
		if (requests.get() > 0) {
			return true;
		}
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (!FIRST_THREADS.contains(thread.getKey()) && (thread.getValue().length <= 1 || Arrays.stream(thread.getValue())
					.anyMatch(frame -> frame.getClassName().startsWith(JsonHttpResponseHandler.class.getName())))) {
				return true;
			}
		}
		return false;
	}
}
