/*
 * Drives the current-orders screen, PouringoilUI, against the station server that StationRule
 * runs. Tests seed or edit orders directly in the server's "orders" table, open the screen, and
 * wait with StationRule.waitFor until the tab adapters reach the expected counts. Rows are
 * inspected by asking an adapter to draw a position, pulls are made with touch events on the
 * list's parent, and badge counts are read by reflection. The counts show pages of fifteen orders:
 * more rows appear only after a load-more pull, and a reload goes back to fifteen.
 */
package currentorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetro.view.badgeview.Badge;
import com.tormetro.yjjy_pos_android.R;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import currentorder.unavailable_1.code.Fragment_Finished;
import currentorder.unavailable_1.code.Fragment_Pouring;
import currentorder.unavailable_1.code.Fragment_Waitting;
import currentorder.unavailable_1.code.PouringoilUI;
import main.main_1.code.MainUI;
import testutil.StationRule;

/** Home → current orders: the three tabs of PouringoilUI against the station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CurrentOrdersTest {

	/**
	 * Its server data is shared and live: maps from addWaitingOrder or order() are the server's
	 * own rows, so edits show in the next reply.
	 */
	@Rule
	public StationRule station = new StationRule();

	private Application app;

	/** The three tabs' lists, once {@link #openWithListsLoaded} has shown them. */
	private ListView waiting, pouring, finished;

	/** Attendant 13800000001 of station 1 (guns), logged in as LoginUI stores it. */
	@Before
	public void logIn() {
		app = RuntimeEnvironment.getApplication();
		station.login("13800000001");
	}

	/**
	 * Three seeded waiting orders plus fifteen added make eighteen: fifteen on the first page, and
	 * all eighteen counted on the badge.
	 */
	@Test
	public void waitingTabListsOrdersWithCountRefreshAndLoadMore() {
		for (int i = 0; i < 15; i++) {
			// Unique order numbers, each at least 4000 seconds old, so they come after the seeded
			// orders, whose car is 粤B12345, in the newest-first list.
			addWaitingOrder("2026009000" + (10 + i), 4000 + i);
		}
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.ll_order_now).performClick(); // Home → current orders
		// The click only starts the next screen as an intent; the screen is built from that intent
		// so it gets the same extras.
		Intent next = shadowOf(main).getNextStartedActivity();
		PouringoilUI ui = Robolectric.buildActivity(PouringoilUI.class, next).setup().get();
		ListView list = list(page(ui, Fragment_Waitting.class), R.id.lv_waitting);
		StationRule.waitFor(() -> list.getAdapter().getCount() == 15);
		View row = row(list, 0);
		assertEquals("粤B12345", text(row, R.id.tv_license_plate_number));
		assertEquals("白色", text(row, R.id.tv_car_color));
		assertEquals("大众 朗逸", text(row, R.id.tv_car_model));
		assertEquals("92#", text(row, R.id.tv_oilnum));
		assertEquals("200.00元", text(row, R.id.tv_paymoney));
		assertTrue(text(row, R.id.tv_submit_time).length() > 0);
		// The second row's amount shows "加满" in place of a money figure.
		assertEquals("加满", text(row(list, 1), R.id.tv_paymoney));
		StationRule.waitFor(() -> badge(ui, R.id.view_waitting) == 18);

		// Load more adds the remaining three rows.
		pull(list, -300);
		StationRule.waitFor(() -> list.getAdapter().getCount() == 18);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55)); // the poll reloads page 1
		StationRule.waitFor(() -> list.getAdapter().getCount() == 15);

		// Only ten seconds old, so after a refresh it is the newest order and becomes row 0 while
		// the list stays at one page.
		addWaitingOrder("202600990001", 10);
		pull(list, 300);
		StationRule.waitFor(() -> list.getAdapter().getCount() == 15
				&& "粤B00001".equals(text(row(list, 0), R.id.tv_license_plate_number)));
	}

	@Test
	public void waitingRowTappedAfterAnotherWasDrawnCarriesItsOwnCar() {
		// The tapped row must pass its own car even though the adapter drew another row after it.
		assertEquals("白色大众 朗逸", carInfoOfFirstRowTappedAfterSecondDrawn()); // gun station: ZalvoRio
		station.login("13800000003"); // tank station: FenneNiaUI
		assertEquals("银色日产 轩逸", carInfoOfFirstRowTappedAfterSecondDrawn());
	}

	@Test
	public void pouringTabRevokesWithTheActionPasswordOnly() throws Exception {
		PouringoilUI ui = open();
		((View) ui.findViewById(R.id.rb_pouring)).performClick();
		ListView list = list(page(ui, Fragment_Pouring.class), R.id.lv_pouring);
		StationRule.waitFor(() -> list.getAdapter().getCount() == 2);
		View row = row(list, 0);
		assertEquals("粤C22222", text(row, R.id.tv_license_plate_number));
		assertEquals("1号枪", text(row, R.id.tv_oilgunnum));
		StationRule.waitFor(() -> badge(ui, R.id.view_pouring) == 2);

		// A password other than the action password is refused with a toast, and the order stays
		// in state "2".
		revoke(list, "222222");
		StationRule.waitFor(() -> "操作密码错误".equals(StationRule.appToast()));
		assertEquals("2", order("202600000004").get("state"));

		Thread.sleep(1100); // MyApplication shows at most one toast a second
		revoke(list, "111111");
		StationRule.waitFor(() -> "撤销成功".equals(StationRule.appToast()));
		// The correct action password puts the order back to state "1" and clears its gun record.
		// Both tabs then reload, so pouring falls to one, waiting rises to four and the badge
		// follows.
		Map<String, Object> order = order("202600000004");
		assertEquals("1", order.get("state"));
		assertEquals("", order.get("gun_record_id"));
		ListView waiting = list(page(ui, Fragment_Waitting.class), R.id.lv_waitting);
		StationRule.waitFor(() -> list.getAdapter().getCount() == 1 && waiting.getAdapter().getCount() == 4
				&& badge(ui, R.id.view_pouring) == 1);
	}

	@Test
	public void pouringTabShowsAnOrderWithoutGradeAndKeepsItsRowsWhenAPageCannotBeRead() {
		order("202600000005").put("oil_id", ""); // no grade yet: its oil_num comes as null
		// Thirteen added orders plus the two seeded pouring orders fill page 1 with fifteen; the
		// order added next makes a sixteenth, alone on page 2.
		for (int i = 0; i < 13; i++) {
			pouringOrder(addWaitingOrder("2026009200" + (10 + i), 10 + i));
		}
		pouringOrder(addWaitingOrder("202600920099", 5000)).put("user", null); // page 2 cannot be read
		PouringoilUI ui = open();
		((View) ui.findViewById(R.id.rb_pouring)).performClick();
		ListView list = list(page(ui, Fragment_Pouring.class), R.id.lv_pouring);
		StationRule.waitFor(() -> list.getAdapter().getCount() == 15);
		// The last row of page 1 shows the fallback text for an order with no grade.
		assertEquals("未获取到油品", text(row(list, 14), R.id.tv_oilnum));

		pull(list, -300);
		// A page that cannot be read ends the load with the footer back at its idle text and the
		// fifteen rows kept.
		StationRule.waitFor(() -> "上拉加载更多".equals(pullText(list, 1)));
		assertEquals(15, list.getAdapter().getCount());
	}

	/** Eleven more finished orders: sixteen in all, one more than a page. */
	private void addFinishedOrders() {
		for (int i = 0; i < 11; i++) {
			Map<String, Object> order = addWaitingOrder("2026009100" + (10 + i), 5000 + i);
			// State "3" with a grade and a gun record, as the finished tab shows.
			order.put("state", "3");
			order.put("oil_id", "1");
			order.put("gun_record_id", "1");
		}
	}

	/**
	 * Sixteen finished orders: fifteen at first, sixteen after load more, and fifteen again after
	 * the screen is stopped and restarted.
	 */
	@Test
	public void finishedTabListsFinishedOrdersWithLoadMore() {
		addFinishedOrders();
		ActivityController<PouringoilUI> screen = Robolectric.buildActivity(PouringoilUI.class).setup();
		PouringoilUI ui = screen.get();
		((View) ui.findViewById(R.id.rb_fineshed)).performClick();
		ListView list = list(page(ui, Fragment_Finished.class), R.id.lv_waitting);
		StationRule.waitFor(() -> list.getAdapter().getCount() == 15);
		View row = row(list, 0);
		assertEquals("粤B12345", text(row, R.id.tv_license_plate_number));
		assertEquals("92#", text(row, R.id.tv_oilnum));
		assertEquals("250.00元", text(row, R.id.tv_paymoney));
		assertEquals("2号枪", text(row, R.id.tv_oilgunnum));

		pull(list, -300);
		StationRule.waitFor(() -> list.getAdapter().getCount() == 16);
		screen.pause().stop(); // another screen opened, then back: page 1 again
		screen.restart().resume();
		StationRule.waitFor(() -> list.getAdapter().getCount() == 15);
	}

	@Test
	public void finishedTabSurvivesAScrollWhileRefreshingAndPagesItCannotRead() {
		addFinishedOrders();
		PouringoilUI ui = open();
		((View) ui.findViewById(R.id.rb_fineshed)).performClick();
		ListView list = list(page(ui, Fragment_Finished.class), R.id.lv_waitting);
		StationRule.waitFor(() -> list.getAdapter().getCount() == 15);
		// Every later list request gets a reply without a list field.
		station.server.on("/hand/getOrderList", params -> new LinkedHashMap<String, Object>()); // from now on, replies without a list
		pull(list, -300);
		StationRule.waitFor(() -> "上拉加载更多".equals(pullText(list, 1)));
		assertEquals(15, list.getAdapter().getCount());

		// The drag up happens inside the lock, so the list is scrolled while the refresh is still
		// open. Afterwards the header must return to its idle text and the empty view must show.
		synchronized (station.server.data) { // the refresh's reply waits while the rows are scrolled
			pull(list, 300);
			drag(list, -300);
		}
		StationRule.waitFor(() -> "下拉刷新".equals(pullText(list, 0)));
		assertEquals(View.VISIBLE, page(ui, Fragment_Finished.class).getView().findViewById(R.id.ll_empty).getVisibility());
		pull(list, 300); // again, from the empty list
		StationRule.waitFor(() -> "下拉刷新".equals(pullText(list, 0)));
	}

	@Test
	public void finishedTabShowsOrdersWithoutDriverOrGradeTime() {
		Map<String, Object> oilNum = new LinkedHashMap<String, Object>();
		oilNum.put("name", "92号");
		oilNum.put("money", "250.00");
		order("202600000006").put("oil_num", oilNum); // no created_at
		order("202600000007").put("user", null);
		order("202600000008").put("oil_num", null);
		PouringoilUI ui = open();
		ListView list = list(page(ui, Fragment_Finished.class), R.id.lv_waitting);
		// The five seeded finished orders, three of them edited above.
		StationRule.waitFor(() -> list.getAdapter().getCount() == 5);
		View row = row(list, 0);
		assertEquals("白色", text(row, R.id.tv_car_color));
		list.getAdapter().getView(1, row, list); // the row drawn again for the order without driver
		// Drawing into row 0's recycled view must clear all four fields rather than keep the first
		// order's text.
		for (int id : new int[] { R.id.tv_car_color, R.id.tv_car_model, R.id.tv_license_plate_number, R.id.tv_oilnum }) {
			assertEquals("", text(row, id));
		}
		list.getAdapter().getView(2, row, list); // the order without grade
		assertEquals("", text(row, R.id.tv_oilnum));
		// Without a grade only the oil field is empty; the car model still shows.
		assertFalse(text(row, R.id.tv_car_model).isEmpty());
	}

	/**
	 * A push of type "1" for a new order reloads the waiting list. The "refresh" broadcast reloads
	 * every tab, so the paid order moves from pouring to finished.
	 */
	@Test
	public void pushOrRefreshBroadcastReloadsTheLists() {
		openWithListsLoaded();

		addWaitingOrder("202600990002", 5);
		Intent push = new Intent("action_msg");
		push.putExtra("type", "1");
		push.putExtra("cid", "202600990002");
		LocalBroadcastManager.getInstance(app).sendBroadcast(push);
		StationRule.waitFor(() -> waiting.getAdapter().getCount() == 4);

		order("202600000004").put("state", "3"); // paid
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_msg").putExtra("data", "refresh"));
		StationRule.waitFor(() -> finished.getAdapter().getCount() == 6 && pouring.getAdapter().getCount() == 1);
	}

	/**
	 * Passes when all three lists still reach their new counts although the waiting reload ends
	 * last.
	 */
	@Test
	public void refreshReloadsEveryListWhenOneRequestIsHeldUpWhileTheOthersEnd() throws Exception {
		openWithListsLoaded();

		// The waiting list's reload stops for half a second inside the HTTP library, as on a busy
		// terminal, while the other tabs' reloads are sent, answered and end. They wait at the route
		// planner until it stops, so that they take their connections after it has taken its own.
		CountDownLatch waitingHeldUp = new CountDownLatch(1);
		// The async client from StationRule wraps an Apache DefaultHttpClient, whose route planner
		// and interceptors are swapped here.
		DefaultHttpClient http = (DefaultHttpClient) StationRule.httpClient().getHttpClient();
		HttpRoutePlanner planner = http.getRoutePlanner();
		http.setRoutePlanner((target, request, context) -> {
			try {
				// Requests other than the waiting reload wait up to two seconds for the latch. If
				// it is never counted down, they go on after the timeout.
				if (!waitingReload(request)) {
					waitingHeldUp.await(2, TimeUnit.SECONDS);
				}
			} catch (IOException | InterruptedException e) {
				// A failure reading the body or during the wait becomes an HttpException, so that
				// request fails instead of being routed.
				throw new HttpException("not routed", e);
			}
			return planner.determineRoute(target, request, context);
		});
		HttpRequestInterceptor holdUp = (request, context) -> {
			if (waitingReload(request)) {
				waitingHeldUp.countDown();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
		};
		http.addRequestInterceptor(holdUp, 0);
		try {
			addWaitingOrder("202600990002", 5);
			order("202600000004").put("state", "3"); // paid
			LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_msg").putExtra("data", "refresh"));
			StationRule.waitFor(() -> waiting.getAdapter().getCount() == 4 && pouring.getAdapter().getCount() == 1
					&& finished.getAdapter().getCount() == 6);
		} finally {
			http.removeRequestInterceptorByClass(holdUp.getClass());
			http.setRoutePlanner(planner);
		}
	}

	/** True for a list request of the waiting tab (type 1). */
	private static boolean waitingReload(HttpRequest request) throws IOException {
		// Matches the exact pair: for example, body "type=1&page=1" matches while "type=10" does
		// not. The cast requires a request that carries a body.
		return Arrays.asList(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()).split("&"))
				.contains("type=1");
	}

	private PouringoilUI open() {
		return Robolectric.buildActivity(PouringoilUI.class).setup().get();
	}

	/**
	 * Opens the current orders and waits until the tabs show the stand-in's 3 waiting, 2 pouring
	 * and 5 finished orders.
	 */
	private void openWithListsLoaded() {
		PouringoilUI ui = open();
		waiting = list(page(ui, Fragment_Waitting.class), R.id.lv_waitting);
		pouring = list(page(ui, Fragment_Pouring.class), R.id.lv_pouring);
		finished = list(page(ui, Fragment_Finished.class), R.id.lv_waitting);
		StationRule.waitFor(() -> waiting.getAdapter().getCount() == 3 && pouring.getAdapter().getCount() == 2
				&& finished.getAdapter().getCount() == 5);
	}

	/**
	 * Returns the map stored in the table, so callers can turn it into a pouring or finished order
	 * afterwards. add_time is in epoch seconds: with now at 1,000,000 s, secondsAgo 4000 gives
	 * "996000".
	 */
	private Map<String, Object> addWaitingOrder(String orderSn, long secondsAgo) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("user_id", "9901");
		user.put("car_color", "绿色");
		user.put("car_name", "比亚迪 秦");
		user.put("car_brand", "粤B00001");
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("order_sn", orderSn);
		order.put("station_id", "1");
		order.put("state", "1");
		order.put("add_time", String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo));
		order.put("buyer_pay_amount", "100.00");
		order.put("hold_oil_name", "95号");
		order.put("status", "INIT");
		order.put("user", user);
		station.server.data.table("orders").add(order);
		return order;
	}

	private static Map<String, Object> pouringOrder(Map<String, Object> order) {
		// State "2" with a grade and a gun record marks the order as being poured.
		order.put("state", "2");
		order.put("oil_id", "1");
		order.put("gun_record_id", "1");
		return order;
	}

	/** Draws the first two waiting rows, then taps the first: the car its next screen gets. */
	private String carInfoOfFirstRowTappedAfterSecondDrawn() {
		PouringoilUI ui = open();
		ListView list = list(page(ui, Fragment_Waitting.class), R.id.lv_waitting);
		StationRule.waitFor(() -> list.getAdapter().getCount() >= 2);
		View first = row(list, 0);
		row(list, 1);
		first.findViewById(R.id.ll_root).performClick();
		return shadowOf(ui).getNextStartedActivity().getStringExtra("carinfo");
	}

	private Map<String, Object> order(String orderSn) {
		// The server's live row, so puts on it change later replies.
		return station.server.data.find("orders", "order_sn", orderSn);
	}

	/** Long press on the first row, confirm, type the password, confirm. */
	private void revoke(ListView list, String password) {
		// Each dialog is taken as the latest one shown: first the confirm tip, then the password
		// dialog it opens.
		row(list, 0).findViewById(R.id.ll_root).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip_ok).performClick();
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pass);
		field.setText(password);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip_ok_1).performClick();
	}

	/** A finger drag on the list's PullRefreshView: down (refresh) for dy > 0, up (load more) for dy < 0. */
	private static void pull(ListView list, int dy) {
		// Scrolls to the last row for a pull up or to the first for a pull down. The looper then
		// runs for 100 ms so the selection is applied before the parent is dragged.
		list.setSelection(dy < 0 ? list.getAdapter().getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag((View) list.getParent(), dy);
	}

	/** A finger drag over the view: down for dy > 0, up for dy < 0. */
	private static void drag(View view, int dy) {
		// Down at y = 200, then ten moves 10 ms apart of dy/10 each, and up at 120 ms. For dy =
		// -300 the moves go 170, 140, … down to -100.
		long t = SystemClock.uptimeMillis();
		float y = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** The text of the list's pull header (0) or load-more footer (1). */
	private static String pullText(ListView list, int index) {
		// Relies on the pull view's first two children being the header and footer TextViews.
		return ((TextView) ((ViewGroup) list.getParent()).getChildAt(index)).getText().toString();
	}

	/**
	 * Returns the first attached fragment of that class and fails the test if none is attached
	 * yet.
	 */
	private static <T extends Fragment> T page(PouringoilUI ui, Class<T> type) {
		for (Fragment fragment : ui.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	private static ListView list(Fragment page, int id) {
		return (ListView) page.getView().findViewById(id);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The count on a tab's badge (view_waitting or view_pouring). */
	private static int badge(PouringoilUI ui, int targetId) {
		try {
			// Reads the screen's private badge field: view_waitting maps to badge_waitting, and
			// any other id to badge_pouring.
			Field field = PouringoilUI.class.getDeclaredField(targetId == R.id.view_waitting ? "badge_waitting" : "badge_pouring");
			field.setAccessible(true);
			return ((Badge) field.get(ui)).getBadgeNumber();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

}
