/*
 * Tests the shift-close history screen against closed shifts laid out before each test in the
 * server's "shifts" table: sixteen of today, ten minutes apart, and one of yesterday. The screen
 * is reached from PelreLixUI's right button through the started intent. The tests then page with
 * onLoad, reload with onRefresh, make the history route reply null, or pick a day in the date
 * dialog. Rows are read through the list's inner adapter.
 */
package pelrelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pelrelix.pelrelix_1.code.PelreLixUI;
import pelrelix.shiftingofdutyhistory_1.code.ShiftHistoryUI;
import stationserver.StationData;
import testutil.StationRule;

/** Shift-close records (班结记录): today's closed shifts, paging, refresh, another day picked. */
@RunWith(RobolectricTestRunner.class)
public class ShiftHistoryTest {

	@Rule
	public StationRule station = new StationRule();

	private Calendar today;

	@Before
	public void shifts() {
		station.login("13800000001");
		List<Map<String, Object>> shifts = station.server.data.table("shifts");
		// Removes station 1's closed shifts, so only the ones added below can be listed; shifts
		// with an empty end time stay.
		shifts.removeIf(s -> "1".equals(s.get("station_id")) && !StationData.str(s, "end_time").isEmpty());
		// today becomes this midnight; the millisecond field is not reset, but the division by
		// 1000 below drops it.
		today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		long midnight = today.getTimeInMillis() / 1000;
		// Shift i ends i*600 s after midnight, so T01 ends at 00:10 and T16 at 02:40; each starts
		// 600 s before its end.
		for (int i = 1; i <= 16; i++) {
			closed(String.format("T%02d", i), midnight + i * 600);
		}
		// Ends at noon of the day before, twelve hours before midnight, so it shows only when
		// yesterday is picked.
		closed("Y01", midnight - 12 * 3600);
	}

	private void closed(String num, long end) {
		Map<String, Object> shift = new LinkedHashMap<String, Object>();
		shift.put("num", num);
		shift.put("station_id", "1");
		shift.put("user_nick", "王芳");
		shift.put("start_time", String.valueOf(end - 600));
		shift.put("end_time", String.valueOf(end));
		station.server.data.table("shifts").add(shift);
	}

	private static ListAdapter rows(ShiftHistoryUI ui) {
		ListAdapter adapter = ((ListView) ui.findViewById(R.id.lv_list)).getAdapter();
		// A list with header or footer views wraps its adapter; unwrapping it means only the data
		// rows are counted and bound.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	private static int count(ShiftHistoryUI ui) {
		ListAdapter adapter = rows(ui);
		// Returns -1 while no adapter is set, so a wait for zero rows cannot pass before the first
		// reply is shown.
		return adapter == null ? -1 : adapter.getCount();
	}

	private static String num(ShiftHistoryUI ui, int position) {
		View row = rows(ui).getView(position, null, (ListView) ui.findViewById(R.id.lv_list));
		return ((TextView) row.findViewById(R.id.tv_item_num)).getText().toString();
	}

	/** Opens the date picker, turns its wheels to the day and taps "查询". */
	private static void pick(ShiftHistoryUI ui, Calendar day) {
		ui.findViewById(R.id.z_right).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(day.get(Calendar.YEAR));
		((NumberPicker) picker.findViewById(R.id.month)).setValue(day.get(Calendar.MONTH) + 1);
		((NumberPicker) picker.findViewById(R.id.day)).setValue(day.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.tv_finish).performClick();
	}

	/** The shift screen's "班结记录" button. */
	private static ShiftHistoryUI open() {
		PelreLixUI shift = Robolectric.buildActivity(PelreLixUI.class).setup().get();
		shift.findViewById(R.id.z_right).performClick();
		Intent next = shadowOf(shift).getNextStartedActivity();
		// The history screen gets the intent the shift screen started.
		return Robolectric.buildActivity(ShiftHistoryUI.class, next).setup().get();
	}

	@Test
	public void listsTodaysClosedShiftsNewestFirstWithLoadMoreAndRefresh() {
		ShiftHistoryUI ui = open();
		// Sixteen of today's shifts exist, but the first page holds fifteen, newest first, so T16
		// leads and the empty view stays hidden.
		StationRule.waitFor(() -> count(ui) == 15);
		assertEquals("T16", num(ui, 0));
		assertEquals(View.INVISIBLE, ui.findViewById(R.id.ll_empty).getVisibility());

		// Loading the next page appends the one remaining row, T01, the oldest; a refresh then
		// goes back to the first fifteen.
		ui.onLoad();
		StationRule.waitFor(() -> count(ui) == 16);
		assertEquals("T01", num(ui, 15));

		ui.onRefresh();
		StationRule.waitFor(() -> count(ui) == 15);
		assertEquals("T16", num(ui, 0));
	}

	@Test
	public void replyWithoutAListShowsEmptyAndRefreshesAgain() {
		ShiftHistoryUI ui = open();
		StationRule.waitFor(() -> count(ui) == 15);

		// From here the history route answers null; the refresh must empty the list and show the
		// empty view, and a second refresh with the same reply must still leave it empty.
		station.server.on("/hand/getClassKnotRecord", params -> null);
		ui.onRefresh();
		StationRule.waitFor(() -> count(ui) == 0 && ui.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		ui.onRefresh();
		StationRule.waitFor(() -> count(ui) == 0);
	}

	@Test
	public void pickedDayListsItsShiftsAndADayWithNoneShowsEmpty() {
		ShiftHistoryUI ui = open();
		StationRule.waitFor(() -> count(ui) == 15);

		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The day is chosen through the dialog's wheels; yesterday lists only Y01, while two days
		// back lists nothing and shows the empty view.
		pick(ui, yesterday);
		StationRule.waitFor(() -> count(ui) == 1);
		assertEquals("Y01", num(ui, 0));

		Calendar before = (Calendar) today.clone();
		before.add(Calendar.DAY_OF_MONTH, -2);
		pick(ui, before);
		StationRule.waitFor(() -> count(ui) == 0);
		assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_empty).getVisibility());
	}
}
