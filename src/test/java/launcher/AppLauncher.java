/*
 * Runs the whole app in one Robolectric test, the way a user would. run() starts StationServer,
 * points the station.url property and UrlConstants.SERVICE_HOST_URL at it, installs the device
 * service and the keystore handler, then follows the package's launch intent. follow() builds each
 * activity the current one starts, keeping every controller in open. show() prints each screen's
 * visible texts and saves a PNG of it. After the login, the test taps three home tiles and the
 * settings tab, then opens PrintUI by its intent. The server is stopped in finally even when a
 * step throws.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stationserver.StationServer;
import testutil.DeviceServiceInstaller;
import testutil.StationRule;

/**
 * Starts the app in its host, Robolectric, the way a user would: the launcher activity, then each
 * activity it starts, printing every screen (its activity and the texts shown) and saving a PNG of it
 * under target/screens. The station server stand-in runs on 127.0.0.1 meanwhile.
 * Run with: mvn -B -Pstart test  (attendant: -Dlaunch.phone=... -Dlaunch.password=...)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class AppLauncher {

	/**
	 * This list holds the controller of every activity start() has built, in start order.
	 */
	private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
	/**
	 * Activities already printed are recorded here, so follow() never prints the same screen
	 * twice.
	 */
	private final java.util.Set<Activity> shown = new java.util.HashSet<>();
	/**
	 * This counter numbers the printed screens and prefixes each PNG name, e.g. "03-MainUI.png".
	 */
	private int screens;

	@Test
	public void run() throws Exception {
		StationServer server = StationServer.start();
		// Both settings are made before the launch intent runs, so the app's first requests
		// already go to this server.
		System.setProperty("station.url", server.baseUrl());
		com.tormetro.utils.UrlConstants.SERVICE_HOST_URL = server.baseUrl();
		System.out.println("station server: " + server.baseUrl());
		// The terminal's device service is installed before the app starts, as on the terminal.
		DeviceServiceInstaller.install();
		keystore.AndroidKeyStoreStandIn.install();
		System.out.println("device service stand-in installed; printed receipts go to "
				+ System.getProperty("standin.printer.file", "target/standin-printer.txt"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity current = follow(start(launch));
			View phone = find(current, "et_phone");
			// The login is done only when the first screen has an et_phone EditText. The phone and
			// password come from system properties when those are set.
			if (phone instanceof EditText) {
				((EditText) phone).setText(System.getProperty("launch.phone", "13800000001"));
				((EditText) find(current, "et_pass")).setText(System.getProperty("launch.password", "123456"));
				System.out.println("-> log in");
				find(current, "tv_login").performClick();
				current = follow(current);
			}
			for (String tile : new String[] { "ll_order_now", "ll_shiftexchange", "ll_order_history" }) {
				View view = find(current, tile);
				if (view != null) {
					System.out.println("-> tap " + tile);
					view.performClick();
					Activity opened = follow(current);
					// The opened screen is finished so that current stays the home screen for the
					// next tile. The check skips the case where the tap opened nothing.
					if (opened != current) {
						opened.finish();
					}
				}
			}
			for (String tab : new String[] { "rb_settings" }) {
				View view = find(current, tab);
				if (view != null) {
					System.out.println("-> tap " + tab);
					view.performClick();
					// Switching tabs starts no activity, so the screen is printed directly rather
					// than followed.
					show(current);
				}
			}
			// The printer test page has no way in from a screen; it opens by its explicit intent.
			System.out.println("-> open PrintUI, tap tv_printer_test");
			Activity printPage = start(new Intent(app, com.tormetro.printer.PrintUI.class));
			printPage.findViewById(com.tormetro.yjjy_pos_android.R.id.tv_printer_test).performClick();
			// The pause gives the print started by the tap time to finish before the page is
			// printed.
			Thread.sleep(300);
			show(printPage);
		} finally {
			server.stop();
		}
	}

	private Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		open.add(controller);
		return controller.get();
	}

	/** Waits for the replies of the current screen and opens each activity it starts. */
	private Activity follow(Activity current) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// At most 20 activities are followed. Each hop polls for about 1.5 s, running a waitFor
		// whose condition is always true and sleeping 20 ms between checks for a started activity.
		for (int round = 0; round < 20; round++) {
			Intent next = null;
			long end = System.currentTimeMillis() + 1500;
			while (next == null && System.currentTimeMillis() < end) {
				try {
					StationRule.waitFor(() -> true);
					Thread.sleep(20);
				} catch (InterruptedException e) {
					break;
				}
				next = shadowOf(app).getNextStartedActivity();
			}
			// When no activity starts, or one starts without a component, the current screen is
			// printed and returned. After 20 hops the last activity is returned without being
			// printed.
			if (next == null || next.getComponent() == null) {
				show(current);
				return current;
			}
			if (!shown.contains(current)) {
				show(current);
			}
			current = start(next);
		}
		return current;
	}

	private View find(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		// getIdentifier returns 0 for an unknown name, so a screen without that id gives null
		// rather than an exception.
		return id == 0 ? null : activity.findViewById(id);
	}

	private void show(Activity activity) {
		shown.add(activity);
		StationRule.waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("== Screen " + (++screens) + ": " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (finishing)" : ""));
		System.out.println("   " + String.join(" | ", texts));
		// The PNG is written only when the decor view has been laid out to a non-zero size. A
		// failure to write it is printed, not thrown.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			File png = new File(dir, String.format("%02d-%s.png", screens, activity.getClass().getSimpleName()));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				System.out.println("   saved " + png);
			} catch (Exception e) {
				System.out.println("   no picture: " + e);
			}
		}
	}

	/**
	 * Invisible subtrees are skipped. A TextView adds its text, or its hint in brackets when the
	 * text is empty, and children are visited in order, so the texts follow the view tree
	 * depth-first.
	 */
	private void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			} else if (((TextView) view).getHint() != null) {
				texts.add("[" + ((TextView) view).getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
