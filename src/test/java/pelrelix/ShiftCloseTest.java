/*
 * Tests the shift-close screen against the station data held by the StationRule's server. Each
 * test signs in and walks from MainUI's shift button to PelreLixUI through the started intent. It
 * waits for the open shift to load, then compares the screen's text views and list rows with the
 * rows in the server's "shifts" table, before and after the close is confirmed. The last test
 * edits that table between loading and confirming, so the close request meets a shift that has
 * already ended.
 */
package pelrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetro.utils.TimeUtil;
import com.tormetro.yjjy_pos_android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import main.main_1.code.MainUI;
import pelrelix.pelrelix_1.code.PelreLixUI;
import stationserver.StationData;
import testutil.StationRule;

/** Shift close (班结): the open shift's totals, closing it, cancelling the question, a refused close. */
@RunWith(RobolectricTestRunner.class)
public class ShiftCloseTest {

	/**
	 * JUnit builds a new test instance, and so a new StationRule, for each test method.
	 */
	@Rule
	public StationRule station = new StationRule();

	/** Home → shift handover, signed in as an attendant of station 1. */
	private PelreLixUI open() {
		station.login("13800000001");
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.ll_shiftexchange).performClick();
		// The click only records the intent; getNextStartedActivity hands it back, so the next
		// screen is built with whatever MainUI put into it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PelreLixUI.class.getName(), next.getComponent().getClassName());
		PelreLixUI ui = Robolectric.buildActivity(PelreLixUI.class, next).setup().get();
		// The shift number is filled in after setup returns, so callers must not read any totals
		// before this wait.
		StationRule.waitFor(() -> text(ui, R.id.tv_num).length() > 0);
		return ui;
	}

	static String text(android.app.Activity ui, int id) {
		return ((TextView) ui.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position, int id) {
		// Passing null as the convert view makes the adapter inflate and bind a new row for that
		// position, so its text can be read whether or not the ListView has laid out children.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheOpenShiftTotalsFromItsOrders() {
		PelreLixUI ui = open();
		Map<String, Object> shift = station.server.data.find("shifts", "num", "20261217001");
		// finished orders 6, 7, 8 of station 1 were paid in this shift (order 9 before it started)
		assertEquals("20261217001", text(ui, R.id.tv_num));
		// Total and sale amount are equal because the discount is 0.00.
		assertEquals("550.00", text(ui, R.id.tv_total_money));
		assertEquals("550.00", text(ui, R.id.tv_sale_money));
		assertEquals("0.00", text(ui, R.id.tv_discount_money));
		assertEquals("72.50", text(ui, R.id.tv_total_weight));
		// The expected start time is formatted from the stored start_time with the same pattern,
		// so the test need not know the stored seconds.
		assertEquals(TimeUtil.getData("yyyy-MM-dd HH:mm:ss", StationData.str(shift, "start_time")),
				text(ui, R.id.tv_starttime));
		ListView list = (ListView) ui.findViewById(R.id.lv_shift);
		// Three list rows; the first, for 92号, counts one order of 33.33 litres worth 250.00, part
		// of the 550.00 total.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("92号", row(list, 0, R.id.tv_item_oilnum_shift));
		assertEquals("1笔", row(list, 0, R.id.tv_item_count_shift));
		assertEquals("33.33升", row(list, 0, R.id.tv_item_amount_shift));
		assertEquals("250.00元", row(list, 0, R.id.tv_item_money_shift));
	}

	@Test
	public void confirmClosesTheShiftAndOpensAnEmptyOne() {
		PelreLixUI ui = open();
		ui.findViewById(R.id.tv_submit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submitting only opens this confirmation dialog; the close is sent from its OK button.
		assertEquals("确认要班结吗?", ((TextView) dialog.findViewById(R.id.tv_dialog_tip_content)).getText().toString());
		dialog.findViewById(R.id.tv_dialog_tip_ok).performClick();
		// A new number appears only after the close has gone through and the next shift has
		// loaded, so waiting on the change covers both steps.
		StationRule.waitFor(() -> !text(ui, R.id.tv_num).equals("20261217001"));

		assertEquals("班结成功", StationRule.appToast());
		Map<String, Object> closed = station.server.data.find("shifts", "num", "20261217001");
		// The closed shift now has an end time; the new one, found by the number now on screen,
		// has none, carries the expected attendant nickname, and starts with zero totals and no
		// list rows.
		assertNotEquals("", StationData.str(closed, "end_time"));
		Map<String, Object> next = station.server.data.find("shifts", "num", text(ui, R.id.tv_num));
		assertEquals("", StationData.str(next, "end_time"));
		assertEquals("张伟", StationData.str(next, "user_nick"));
		assertEquals("0.00", text(ui, R.id.tv_total_money));
		assertEquals("0.00", text(ui, R.id.tv_total_weight));
		assertEquals(0, ((ListView) ui.findViewById(R.id.lv_shift)).getAdapter().getCount());
	}

	@Test
	public void cancelClosesTheDialog() {
		PelreLixUI ui = open();
		ui.findViewById(R.id.tv_submit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_dialog_tip_cancel).performClick();
		// Tapping cancel must leave the dialog dismissed.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aShiftClosedMeanwhileIsNotClosedTwice() {
		PelreLixUI ui = open();
		// another attendant of the station closes the shift while this screen shows it
		Map<String, Object> shift = station.server.data.find("shifts", "num", "20261217001");
		// Ends the shown shift in the server's data with the current Unix time in seconds, while
		// the screen still shows it as open.
		shift.put("end_time", String.valueOf(System.currentTimeMillis() / 1000));
		// The copy keeps the shown shift's station and other fields but is a separate map, so a
		// new number and an empty end time make it the station's open shift without touching the
		// first row.
		Map<String, Object> other = new java.util.LinkedHashMap<String, Object>(shift);
		other.put("num", "20261217002");
		other.put("end_time", "");
		station.server.data.table("shifts").add(other);
		// Row count before the confirm, so that the test can prove afterwards that the refused
		// close created no shift.
		int shifts = station.server.data.table("shifts").size();

		ui.findViewById(R.id.tv_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip_ok).performClick();
		// The refusal shows as this toast, so the test waits for it rather than for a change of
		// number.
		StationRule.waitFor(() -> "该班次已班结".equals(StationRule.appToast()));

		assertEquals(shifts, station.server.data.table("shifts").size());
		// The open shift added above keeps its empty end time, and the screen keeps the old
		// number.
		assertEquals("", StationData.str(other, "end_time"));
		assertEquals("20261217001", text(ui, R.id.tv_num));
	}
}
