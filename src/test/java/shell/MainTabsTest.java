/*
 * Robolectric test that logs in a station account, counts that station's waiting orders in the
 * server data, then opens the main screen. It checks that the Home fragment shows its three tiles
 * and that its badge reaches the same count. It then switches to Settings and checks that the
 * fragments swap. The badge is read through reflection.
 */
package shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tormetro.view.badgeview.Badge;
import com.tormetro.yjjy_pos_android.R;

import main.main_1.code.HomeFragment;
import main.main_1.code.MainUI;
import main.main_1.code.SettingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import testutil.StationRule;

/** The main screen's Home tab (tiles, waiting-orders badge) and the switch to Settings. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Rule
	public StationRule station = new StationRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void homeTabShowsTilesAndWaitingCountThenSettingsTab() throws Exception {
		station.login("13800000001");
		int waiting = 0;
		for (Map<String, Object> order : station.server.data.where("orders", "station_id", "1")) {
			if ("1".equals(order.get("state"))) {
				waiting++;
			}
		}
		// The count must be positive so the badge check proves something. A badge left at zero
		// would otherwise match an empty count.
		assertTrue(waiting > 0);

		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		HomeFragment home = StationRule.fragment(main, HomeFragment.class);
		assertTrue(home.isVisible());
		for (int id : new int[] {R.id.ll_shiftexchange, R.id.ll_order_now, R.id.ll_order_history}) {
			assertEquals(View.VISIBLE, home.getView().findViewById(id).getVisibility());
		}
		// The badge is a private field, so it is read by its name "badge". Renaming that field
		// makes this line throw NoSuchFieldException.
		Field badgeField = HomeFragment.class.getDeclaredField("badge");
		badgeField.setAccessible(true);
		final Badge badge = (Badge) badgeField.get(home);
		// The lambda needs an effectively final copy, because waiting is changed inside the loop
		// above.
		final int expected = waiting;
		// The badge number is polled with waitFor rather than asserted at once, because it may be
		// set only after setup returns.
		StationRule.waitFor(() -> badge.getBadgeNumber() == expected);

		main.findViewById(R.id.rb_settings).performClick();
		// Fragment commits made by the click are carried out here. Without this, the visibility
		// checks below would still see Home shown.
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment settings = StationRule.fragment(main, SettingsFragment.class);
		assertTrue(settings.isVisible());
		assertFalse(home.isVisible());
		assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.z_logout).getVisibility());
	}
}
