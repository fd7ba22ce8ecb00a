/*
 * Tests the order history screens under Robolectric with StationRule's server. logIn() signs an
 * attendant in and moves seeded orders 6 to 8 to a few seconds before now, so each test starts
 * with three orders from today. The tests drive HistoryOrderList through touch pulls for refresh
 * and paging, its oil and gun popup menus, and the HistoryOrderSelect filter screen with its two
 * date pickers. Each of these screens is built by hand from the intent the previous one started,
 * and results are handed back with receiveResult. addOrder() writes extra orders straight into the
 * server's orders table. The list and lv fields are set only by openFilter(), so search() must
 * follow it.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldafen.lib.view.DropdownButton;
import com.tormetro.utils.TimeUtil;
import com.tormetro.yjjy_pos_android.R;

import history.history_1.code.EndDateActivity;
import history.history_1.code.HistoryOrderList;
import history.history_1.code.HistoryOrderSelect;
import history.history_1.code.StaretDateActivity;
import history.history_1.code.test;
import main.main_1.code.MainUI;
import stationserver.StationServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import testutil.StationRule;

/** Order history list, its drop-downs, the filter screen with the date pickers, the sample screens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderListTest {

	@Rule
	public StationRule station = new StationRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Now is kept in epoch seconds to match the string add_time values the server stores. It is
	 * fixed once per test instance.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@Before
	public void logIn() {
		station.login("13800000001");
		// The seed's finished orders of today, moved to just now so they are today at any hour.
		for (int i = 6; i <= 8; i++) {
			// Order numbers 202600000006 to 202600000008 get the times now-6, now-7 and now-8, so
			// order 6 is the newest and heads the list.
			station.server.data.find("orders", "order_sn", "20260000000" + i).put("add_time", String.valueOf(now - i));
		}
	}

	@Test
	public void todaysOrdersListRefreshAndLoadPageByPage() {
		for (int i = 0; i < 26; i++) {
			// The "7"+i numbers give order_sn values 202600070 to 2026000725, with plates 粤D10000
			// to 粤D10025. Their times of now-100-i put them after the three seeded orders. With
			// those three orders the day holds 29 orders, and 799 added later makes 30.
			addOrder("7" + i, now - 100 - i, "粤D" + (10000 + i), "13700000000", "3");
		}
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.ll_order_history).performClick();
		// getNextStartedActivity consumes the intent the tile started. The next screen is then
		// built from that intent, because Robolectric does not launch it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HistoryOrderList.class.getName(), next.getComponent().getClassName());
		HistoryOrderList list = Robolectric.buildActivity(HistoryOrderList.class, next).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_historyorder);
		StationRule.waitFor(() -> rows(lv) == 15);
		View row = row(lv, 0);
		assertEquals("粤B12345", text(row, R.id.tv_license_plate_number));
		assertEquals("92#", text(row, R.id.tv_oilnum));
		assertEquals("2号枪", text(row, R.id.tv_oilgunnum));
		assertEquals("250.00元", text(row, R.id.tv_paymoney));
		// Row 0 must be seed order 6 (now-6), showing the row's time as add_time formatted in the
		// device's zone.
		assertEquals(TimeUtil.getData("yyyy-MM-dd HH:mm:ss", String.valueOf(now - 6)), text(row, R.id.tv_submit_time));

		// A new order, then pull down: it heads the list.
		addOrder("799", now, "粤E99999", "13700000000", "3");
		View refresh = list.findViewById(R.id.refresh_view);
		pull(refresh, 300);
		StationRule.waitFor(() -> "粤E99999".equals(text(row(lv, 0), R.id.tv_license_plate_number)));
		// The count stays 15 after the refresh, so pulling down reloads the first page rather than
		// adding to it.
		assertEquals(15, rows(lv));

		// 30 orders today: pull up twice for the second page, then once more finds the end.
		pullUp(lv, refresh);
		StationRule.waitFor(() -> rows(lv) == 30);
		pullUp(lv, refresh);
		// Reaching the end is shown by the list gaining one footer view. The last row is 粤D10025,
		// the oldest added order at now-125.
		StationRule.waitFor(() -> lv.getFooterViewsCount() == 1);
		assertEquals(30, rows(lv));
		assertEquals("粤D10025", text(row(lv, 29), R.id.tv_license_plate_number));
		pullUp(lv, refresh);
		// A pull at the end must add nothing. Idling the looper lets any work posted by the pull
		// run before the count is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(30, rows(lv));
	}

	@Test
	public void orderWithoutDriverOrGunTakesOverARowBlank() {
		HistoryOrderList list = Robolectric.buildActivity(HistoryOrderList.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_historyorder);
		StationRule.waitFor(() -> rows(lv) == 3);
		// This view was rendered with a full order. It is later passed back as convertView, so the
		// adapter must clear the plate and hide the gun even when it reuses a filled row.
		View recycled = row(lv, 0);

		// the server's only order of today now comes without "user" and "oil_gun"
		Map<String, Object> bare = new LinkedHashMap<String, Object>();
		bare.put("order_sn", "2026000900");
		bare.put("add_time", String.valueOf(now));
		bare.put("buyer_pay_amount", "30.00");
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("count", "1");
		result.put("data", Collections.singletonList(bare));
		// This handler replaces the endpoint's reply for the rest of the test, returning a count
		// of "1" and one bare order.
		station.server.on("/hand/getHistoryOrderList", params -> result);
		pull(list.findViewById(R.id.refresh_view), 300);
		StationRule.waitFor(() -> rows(lv) == 1);
		View reused = lv.getAdapter().getView(0, recycled, lv);
		assertEquals("30.00元", text(reused, R.id.tv_paymoney));
		assertEquals("", text(reused, R.id.tv_license_plate_number));
		assertEquals(View.GONE, reused.findViewById(R.id.tv_oilgunnum).getVisibility());
	}

	@Test
	public void oilAndGunDropDownsNarrowTheList() {
		HistoryOrderList list = Robolectric.buildActivity(HistoryOrderList.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_historyorder);
		// The menus can only open once popMenu exists, so the test also waits for that private
		// field, read by reflection.
		StationRule.waitFor(() -> rows(lv) == 3 && field(list, "popMenu") != null);

		ListView menu = openMenu(list, R.id.ll_sortby_oilnum);
		assertEquals(4, menu.getAdapter().getCount());
		assertEquals("95#", ((Map<?, ?>) menu.getAdapter().getItem(2)).get("name"));
		// The item click passes position and id 2, which selects 95#. Of today's three orders only
		// 粤B67890's matches.
		menu.performItemClick(null, 2, 2);
		StationRule.waitFor(() -> rows(lv) == 1);
		assertEquals("95#", ((TextView) list.findViewById(R.id.sortby_oilnum_tv)).getText().toString());
		assertEquals("粤B67890", text(row(lv, 0), R.id.tv_license_plate_number));

		ListView guns = openMenu(list, R.id.ll_sortby_oilgun);
		assertEquals(3, guns.getAdapter().getCount());
		assertEquals("3号枪", ((Map<?, ?>) guns.getAdapter().getItem(1)).get("name"));
		guns.performItemClick(null, 1, 1);
		// 3号枪 together with the 95# filter matches nothing, so the filters combine. The empty view
		// then shows, and picking item 2, 4号枪, brings one row back.
		StationRule.waitFor(() -> rows(lv) == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());
		openMenu(list, R.id.ll_sortby_oilgun).performItemClick(null, 2, 2);
		StationRule.waitFor(() -> rows(lv) == 1);
		assertEquals("4号枪", text(row(lv, 0), R.id.tv_oilgunnum));
	}

	@Test
	public void oilDropDownNarrowsTheListWhenTheGunListIsRefused() {
		station.server.on("/hand/getOilGunList", params -> {
			// The thrown Reply carries a code and message; the app shows the message as a toast.
			// The oil menu still has its four entries and still filters the list.
			throw new StationServer.Reply("1002", "油枪列表获取失败");
		});
		HistoryOrderList list = Robolectric.buildActivity(HistoryOrderList.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_historyorder);
		StationRule.waitFor(() -> rows(lv) == 3 && "油枪列表获取失败".equals(StationRule.appToast()));

		ListView menu = openMenu(list, R.id.ll_sortby_oilnum);
		assertEquals(4, menu.getAdapter().getCount());
		menu.performItemClick(null, 2, 2);
		StationRule.waitFor(() -> rows(lv) == 1);
		assertEquals("粤B67890", text(row(lv, 0), R.id.tv_license_plate_number));
	}

	@Test
	public void filterScreenPicksDatesPlateAndPhone() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		day.set(Calendar.HOUR_OF_DAY, 12);
		// Noon three days ago keeps the order inside that day in any zone offset that the picker
		// uses.
		long threeDaysAgo = day.getTimeInMillis() / 1000;
		addOrder("801", threeDaysAgo, "粤B67890", "13900000002", "4");
		addOrder("802", threeDaysAgo + 60, "粤B67890", "13911111111", "4");
		addOrder("803", threeDaysAgo - 2 * 86400, "粤B67890", "13900000002", "4");
		// Only 801 matches the date range, plate and phone together. 802 has another phone, 803 is
		// five days back, outside days -4 to -3, and 804's plate starts with 京. Today's seed
		// orders fall after the end date.
		addOrder("804", threeDaysAgo + 120, "京B67890", "13900000002", "4");

		HistoryOrderSelect select = openFilter();
		select.findViewById(R.id.rl_starttime).performClick();
		pickDate(select, StaretDateActivity.class, -4);
		select.findViewById(R.id.rl_endtime).performClick();
		pickDate(select, EndDateActivity.class, -3);
		select.findViewById(R.id.tv_band).performClick();
		GridView provinces = (GridView) select.findViewById(R.id.gv_provice);
		assertEquals(View.VISIBLE, provinces.getVisibility());
		// Grid position 25 holds 粤, as the next assertion checks.
		provinces.performItemClick(null, 25, 25);
		assertEquals("粤", ((TextView) select.findViewById(R.id.tv_band)).getText().toString());
		((EditText) select.findViewById(R.id.et_bandnum)).setText("B67890");
		((EditText) select.findViewById(R.id.et_phone)).setText("13900000002");
		search(select);
		StationRule.waitFor(() -> rows(lv) == 1);
		assertEquals("粤B67890", text(row(lv, 0), R.id.tv_license_plate_number));
		assertEquals(TimeUtil.getData("yyyy-MM-dd HH:mm:ss", String.valueOf(threeDaysAgo)),
				text(row(lv, 0), R.id.tv_submit_time));
	}

	@Test
	public void endDateBeforeStartDateIsRefused() {
		HistoryOrderSelect select = openFilter();
		select.findViewById(R.id.rl_endtime).performClick();
		pickDate(select, EndDateActivity.class, -3);
		search(select);
		// Only the end date, three days back, is picked, so the unchanged start date is later than
		// it.
		assertEquals("开始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
		// About 200 ms of idling and sleeping gives any reload that the refused search might start
		// time to arrive. The list must still show today's three orders.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(10);
		}
		assertEquals(3, rows(lv));
	}

	@Test
	public void startPickerRefusesADayAfterToday() {
		refusesNextYear(StaretDateActivity.class, "开始日期不能大于当前日期");
	}

	@Test
	public void endPickerRefusesADayAfterToday() {
		refusesNextYear(EndDateActivity.class, "结束日期不能大于当前日期");
	}

	/** The picker steps to this day next year and confirms: it warns and stays open for another pick. */
	private static void refusesNextYear(Class<? extends Activity> picker, String warning) {
		Activity screen = Robolectric.buildActivity(picker).setup().get();
		screen.findViewById(R.id.tv_next_year).performClick();
		screen.findViewById(R.id.tv_confirm).performClick();
		assertEquals(warning, StationRule.appToast());
		// After the refusal the picker must still be open, so the user can pick another day.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void sampleDropdownOpensAndCloses() {
		test sample = Robolectric.buildActivity(test.class, new Intent(app, test.class)).setup().get();
		DropdownButton button = (DropdownButton) sample.findViewById(R.id.btnType);
		View column = sample.findViewById(R.id.lvType);
		// Opening the DropdownButton shows both the column and the mask. An item click must hide
		// both.
		button.performClick();
		assertEquals(View.VISIBLE, column.getVisibility());
		assertEquals(View.VISIBLE, sample.findViewById(R.id.mask).getVisibility());
		ListView rows = (ListView) column.findViewById(R.id.lvSingleRow);
		rows.performItemClick(null, 2, 2);
		assertEquals(View.GONE, column.getVisibility());
		assertEquals(View.GONE, sample.findViewById(R.id.mask).getVisibility());
	}

	/**
	 * These fields are set by openFilter() and read by search() and the filter tests.
	 */
	private HistoryOrderList list;
	private ListView lv;

	/** The list with today's orders loaded, then its filter button tapped: the filter screen. */
	private HistoryOrderSelect openFilter() {
		list = Robolectric.buildActivity(HistoryOrderList.class).setup().get();
		lv = (ListView) list.findViewById(R.id.lv_historyorder);
		StationRule.waitFor(() -> rows(lv) == 3);
		list.findViewById(R.id.z_right).performClick();
		// peek leaves the started intent in place, so search() can later take it with
		// getNextStartedActivityForResult and hand the result back with the matching request.
		return Robolectric.buildActivity(HistoryOrderSelect.class, shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Taps search on the filter screen, which closes, and hands its result back to the list. */
	private void search(HistoryOrderSelect select) {
		select.findViewById(R.id.tv_seek).performClick();
		assertTrue(select.isFinishing());
		Intent toSelect = shadowOf(list).getNextStartedActivityForResult().intent;
		// The list receives RESULT_OK with the filter screen's result intent, the same path a real
		// return from that screen would take.
		shadowOf(list).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	/** Opens the date picker the select screen started, taps the day daysFromToday away, confirms, hands the result back. */
	private static void pickDate(HistoryOrderSelect select, Class<? extends Activity> picker, int daysFromToday) {
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		// Only one step back is ever taken, so daysFromToday must be zero or negative and within
		// the previous month. For example, on the 2nd, -3 falls in the previous month, and
		// tv_pre_month is tapped once.
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			screen.findViewById(R.id.tv_pre_month).performClick();
		}
		View cell = cellWithTag(screen.findViewById(R.id.calendarView), day.get(Calendar.DAY_OF_MONTH));
		cell.performClick();
		screen.findViewById(R.id.tv_confirm).performClick();
		assertTrue(screen.isFinishing());
		// The picker's own result code and intent are passed back, so a refused pick reaches the
		// select screen exactly as the picker set it.
		shadowOf(select).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * Searches depth-first for a visible view whose tag is the Integer day. Invisible subtrees are
	 * skipped, so hidden cells that carry the same tag are never matched. The first match in child
	 * order wins, and null comes back if there is none.
	 */
	private static View cellWithTag(View view, int day) {
		if (Integer.valueOf(day).equals(view.getTag()) && view.getVisibility() == View.VISIBLE) {
			return view;
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = cellWithTag(group.getChildAt(i), day);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object field(Object target, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, not its superclasses. Any
			// reflection failure becomes an AssertionError that fails the test.
			java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView openMenu(HistoryOrderList list, int header) {
		list.findViewById(header).performClick();
		// The popup is taken from the application's shadow as the most recent window, then checked
		// to be showing before its list is returned.
		PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.popwin_supplier_list_lv);
	}

	/** Adds a finished order of station 1 (oil 95号 on the gun record given). */
	private void addOrder(String sn, long addTime, String plate, String phone, String gunRecord) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("user_id", "9" + sn);
		user.put("car_color", "白色");
		user.put("car_name", "大众 朗逸");
		user.put("car_brand", plate);
		user.put("phone", phone);
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("order_sn", "2026000" + sn);
		order.put("station_id", "1");
		order.put("state", "3");
		order.put("add_time", String.valueOf(addTime));
		order.put("updated_at", String.valueOf(addTime));
		order.put("buyer_pay_amount", "100.00");
		order.put("hold_oil_name", "95号");
		order.put("oil_id", "2");
		order.put("gun_record_id", gunRecord);
		order.put("status", "SUCCESS");
		order.put("user", user);
		station.server.data.table("orders").add(order);
	}

	/** Drags a finger down (dy > 0) or up (dy < 0) on the view and lets go. */
	private static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The drag starts 50 px from the top when pulling down and 50 px from the bottom when
		// pulling up. Ten moves then cover twice dy, so dy=300 drags 600 px before the up event.
		float y = dy > 0 ? 50 : view.getHeight() - 50;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * 2 * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy * 2, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls the list to its last row, then pulls up. */
	private static void pullUp(ListView lv, View refresh) {
		// Selecting the last row puts the list at its bottom, so the pull that follows counts as
		// loading more rather than refreshing.
		lv.setSelection(lv.getCount() - 1);
		ShadowLooper.idleMainLooper();
		pull(refresh, -300);
	}

	/** Order rows shown (the footer not counted). */
	private static int rows(ListView lv) {
		// Zero is returned before an adapter exists, so waitFor conditions can be tested before
		// the first load.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int position) {
		// A null convertView makes the adapter build a fresh row on every call.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
