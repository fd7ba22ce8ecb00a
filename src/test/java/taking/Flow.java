/*
 * Static helpers for the order-taking tests. They walk from the main screen to the current-orders
 * list and tap a waiting row. They read order and tank rows from the server data while holding the
 * lock that the tests also take when they edit rows. They tap adapter rows and read the last text
 * spoken through TTSUtils.
 */
package taking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetro.utils.TTSUtils;
import com.tormetro.yjjy_pos_android.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

import stationserver.StationData;
import stationserver.StationServer;
import testutil.StationRule;

import currentorder.unavailable_1.code.Fragment_Waitting;
import currentorder.unavailable_1.code.PouringoilUI;
import main.main_1.code.MainUI;

/** Small steps shared by the order-taking tests. */
final class Flow {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private Flow() {
	}

	/** Home → current orders → tap on the waiting row at this position: the intent the row starts. */
	static Intent tapWaiting(int position) {
		// The main screen's current-orders tile starts the orders screen, which is then built from
		// that very intent.
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.ll_order_now).performClick();
		PouringoilUI orders = Robolectric.buildActivity(PouringoilUI.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Fragment waiting = null;
		// The pages are scanned for the waiting page, keeping the last match. A waiting page must
		// be present, or the next line fails on null.
		for (Fragment page : orders.getSupportFragmentManager().getFragments()) {
			if (page instanceof Fragment_Waitting) {
				waiting = page;
			}
		}
		ListView list = (ListView) waiting.getView().findViewById(R.id.lv_waitting);
		// The list is filled asynchronously, so the wait runs until it holds more rows than
		// position. For example, position 1 waits for at least 2 rows.
		StationRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// A fresh row view is built through the adapter, and its ll_root is clicked as a tap on
		// that row would be.
		list.getAdapter().getView(position, null, list).findViewById(R.id.ll_root).performClick();
		return shadowOf(orders).getNextStartedActivity();
	}

	static String order(StationServer server, String orderSn, String field) {
		// The row is looked up and read while holding the lock on server.data.
		synchronized (server.data) {
			return StationData.str(server.data.find("orders", "order_sn", orderSn), field);
		}
	}

	static String tube(StationServer server, String tubeId, String field) {
		synchronized (server.data) {
			return StationData.str(server.data.find("tubes", "tube_id", tubeId), field);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A tap on a list or grid row. */
	static void tapRow(AdapterView<?> list, int position) {
		// The row view is built through the adapter. It is then passed to performItemClick with
		// the position used as both position and id, which fires the list's item-click listener.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	/** What the app last said through TTSUtils; the host's engine reports ready when first asked. */
	static String spoken() {
		try {
			// The TextToSpeech instance is read from the private "tts" field of the TTSUtils
			// singleton. null means no engine was created yet.
			Field field = TTSUtils.class.getDeclaredField("tts");
			field.setAccessible(true);
			TextToSpeech tts = (TextToSpeech) field.get(TTSUtils.getInstance());
			if (tts == null) {
				return null;
			}
			ShadowTextToSpeech engine = Shadows.shadowOf(tts);
			// When nothing has been spoken, onInit(SUCCESS) is fired on the listener the app
			// registered. The last spoken text is then read again.
			if (engine.getLastSpokenText() == null) {
				engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
			return engine.getLastSpokenText();
		} catch (ReflectiveOperationException e) {
			// Reflection failures turn into an AssertionError, so the test fails without callers
			// declaring checked exceptions.
			throw new AssertionError(e);
		}
	}

}
