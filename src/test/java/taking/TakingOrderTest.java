package taking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tormetro.utils.ACache;
import com.tormetro.widget.VirtualKeyboardView;
import com.tormetro.yjjy_pos_android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import fennenia.fennenia_1.code.FenneNiaUI;
import fennenia.fennenia_1.code.PayMessageUI;
import stationserver.StationServer;
import stationserver.TakeEndpoints;
import testutil.StationRule;
import zalvorio.zalvorio_1.code.OilNumSelecte;
import zalvorio.zalvorio_1.code.PaySuccessful;
import zalvorio.zalvorio_1.code.ZalvoRio;

@RunWith(RobolectricTestRunner.class)
public class TakingOrderTest {

	@Rule
	public StationRule station = new StationRule();

	private StationServer server;

	@Before
	public void setUp() {
		server = station.server;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		return controller.get();
	}

	/** Home → current orders → the waiting row at this position: the screen it opens, checked to be of that class. */
	private static <T extends Activity> T takeWaiting(int position, Class<T> screen) {
		Intent tapped = Flow.tapWaiting(position);
		assertEquals(screen.getName(), tapped.getComponent().getClassName());
		return open(screen, tapped);
	}

	/** Waits for the next screen the activity starts, checked to be of that class. */
	private static Intent started(Activity activity, Class<?> screen) {
		StationRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void key(Activity activity, int position) {
		VirtualKeyboardView keyboard = (VirtualKeyboardView) activity.findViewById(R.id.virtualKeyboardView);
		Flow.tapRow(keyboard.getGridView(), position);
	}

	private static CheckBox tick(ListView records, int position) {
		return (CheckBox) records.getAdapter().getView(position, null, records).findViewById(R.id.cb_fennenia);
	}

	/** The tank screen's grade/gun picker: these wheel positions, then OK. */
	private static void pick(FenneNiaUI screen, int grade, int gun) {
		screen.findViewById(R.id.ll_oil_num).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.options1)).setValue(grade);
		((NumberPicker) picker.findViewById(R.id.options2)).setValue(gun);
		picker.findViewById(R.id.btnSubmit).performClick();
	}

	/** A new tank record on the stand-in, a copy of this one under another id. */
	private void copyTube(String from, String id) {
		synchronized (server.data) {
			Map<String, Object> tube = new HashMap<String, Object>(server.data.find("tubes", "tube_id", from));
			tube.put("tube_id", id);
			server.data.table("tubes").add(tube);
		}
	}

	/** The customer pays: the payment side marks the order paid, then the push service delivers type "4". */
	private void customerPays(String orderSn) {
		TakeEndpoints.markPaid(server.data, orderSn);
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		push.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		push.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"4\",\"cid\":\"" + orderSn + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		ShadowLooper.idleMainLooper();
	}

	/** Job 1 (and 5): oil-grade station, Home → current orders → waiting row; a fifth digit typed before the dot cut, an empty amount refused, then grade and keyed amount → pouring → payment message → paid; back on the paid screen stops its countdown. */
	@Test
	public void oilGradeStationTakesOrderUntilPaid() throws InterruptedException {
		station.login("13800000002");
		OilNumSelecte screen = takeWaiting(0, OilNumSelecte.class);
		assertEquals("202600000011", screen.getIntent().getStringExtra("order_sn"));
		GridView grades = (GridView) screen.findViewById(R.id.gv_oilgunno);
		StationRule.waitFor(() -> grades.getAdapter() != null);
		Flow.tapRow(grades, 1);
		assertEquals("95#", Flow.text(screen, R.id.tv_oilnum));
		screen.findViewById(R.id.et_money).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_keyboard_money).getVisibility());
		EditText money = (EditText) screen.findViewById(R.id.et_money);
		money.setSelection(0);
		key(screen, 8);
		money.setSelection(0);
		key(screen, 8);
		assertEquals("9920.00", money.getText().toString());
		money.setSelection(money.length());
		VirtualKeyboardView keyboard = (VirtualKeyboardView) screen.findViewById(R.id.virtualKeyboardView);
		while (money.length() > 0) {
			keyboard.getLayoutDel().performClick();
		}
		Thread.sleep(1100); // MyApplication shows at most one toast a second (the limit's was one)
		keyboard.getRlConfirm1().performClick();
		assertEquals("请输入加油金额", StationRule.appToast());
		key(screen, 0);
		key(screen, 4);
		key(screen, 10);
		assertEquals("150", money.getText().toString());
		keyboard.getRlConfirm().performClick();
		PayMessageUI pay = open(PayMessageUI.class, started(screen, PayMessageUI.class));
		assertEquals("2", Flow.order(server, "202600000011", "state"));
		assertEquals("5", Flow.order(server, "202600000011", "oil_id"));
		assertEquals("150", Flow.order(server, "202600000011", "buyer_pay_amount"));
		assertEquals("21", Flow.order(server, "202600000011", "attendant_id"));
		assertEquals("150元", Flow.text(pay, R.id.tv_pay));
		assertEquals("95#", Flow.text(pay, R.id.tv_oilnum));
		StationRule.waitFor(() -> "已收款150元".equals(Flow.spoken()));
		customerPays("202600000011");
		assertTrue(pay.isFinishing());
		PaySuccessful done = open(PaySuccessful.class, started(pay, PaySuccessful.class));
		assertEquals("城西加油站", Flow.text(done, R.id.tv_title));
		done.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(done).getNextStartedActivity());
	}

	/** Job 2 (and 5): gun station, fill-up order: keypad hidden and brought back, empty amount refused, then grade + gun + keyed amount. */
	@Test
	public void gunStationTakesOrderWithGun() {
		station.login("13800000001");
		ZalvoRio screen = takeWaiting(1, ZalvoRio.class);
		assertEquals("202600000002", screen.getIntent().getStringExtra("order_sn"));
		ListView grades = (ListView) screen.findViewById(R.id.lv_left);
		GridView guns = (GridView) screen.findViewById(R.id.gv_oilgunno);
		StationRule.waitFor(() -> guns.getAdapter() != null && guns.getAdapter().getCount() == 2);
		assertEquals("95#", Flow.text(screen, R.id.tv_oilnum));
		Flow.tapRow(grades, 2);
		StationRule.waitFor(() -> "5".equals(guns.getAdapter().getItem(0)));
		Flow.tapRow(guns, 1);
		assertEquals("6号枪", Flow.text(screen, R.id.tv_oilgun));
		View keypad = screen.findViewById(R.id.ll_keyboard_money);
		key(screen, 11);
		assertEquals(View.GONE, keypad.getVisibility());
		screen.findViewById(R.id.et_money).performClick();
		assertEquals(View.VISIBLE, keypad.getVisibility());
		VirtualKeyboardView keyboard = (VirtualKeyboardView) screen.findViewById(R.id.virtualKeyboardView);
		keyboard.getRlConfirm1().performClick();
		assertEquals("请输入正确加油金额！", StationRule.appToast());
		key(screen, 2);
		key(screen, 10);
		key(screen, 10);
		assertEquals(View.VISIBLE, keyboard.getRlConfirm().getVisibility());
		keyboard.getRlConfirm().performClick();
		Intent next = started(screen, PayMessageUI.class);
		assertEquals("6号枪", next.getStringExtra("oilgun_name"));
		assertEquals("0#", next.getStringExtra("oilnum_name"));
		assertEquals("2", Flow.order(server, "202600000002", "state"));
		assertEquals("3", Flow.order(server, "202600000002", "oil_id"));
		assertEquals("6", Flow.order(server, "202600000002", "gun_record_id"));
		assertEquals("300", Flow.order(server, "202600000002", "buyer_pay_amount"));
	}

	/** Job 2: grade and gun lists cached empty send the screen to the server; a gun tapped for one grade is not sent with the grade picked after it. */
	@Test
	public void newGradeDropsGunOfOldGrade() {
		station.login("13800000001");
		ACache.get(RuntimeEnvironment.getApplication()).put("oil_num", "[]");
		ACache.get(RuntimeEnvironment.getApplication()).put("oil_gun", "[]");
		ZalvoRio screen = takeWaiting(0, ZalvoRio.class);
		GridView guns = (GridView) screen.findViewById(R.id.gv_oilgunno);
		StationRule.waitFor(() -> guns.getAdapter() != null && guns.getAdapter().getCount() == 2);
		Flow.tapRow(guns, 0);
		Flow.tapRow((ListView) screen.findViewById(R.id.lv_left), 2);
		StationRule.waitFor(() -> "5".equals(guns.getAdapter().getItem(0)));
		((VirtualKeyboardView) screen.findViewById(R.id.virtualKeyboardView)).getRlConfirm().performClick();
		assertEquals("没有选择油枪", started(screen, PayMessageUI.class).getStringExtra("oilgun_name"));
		assertEquals("3", Flow.order(server, "202600000001", "oil_id"));
		assertEquals("", Flow.order(server, "202600000001", "gun_record_id"));
	}

	/** Job 2, error path: the order was taken by another attendant meanwhile → 2020 message, screen closes. */
	@Test
	public void orderTakenMeanwhileShowsMessage() {
		station.login("13800000001");
		ZalvoRio screen = takeWaiting(0, ZalvoRio.class);
		assertEquals("202600000001", screen.getIntent().getStringExtra("order_sn"));
		GridView guns = (GridView) screen.findViewById(R.id.gv_oilgunno);
		StationRule.waitFor(() -> guns.getAdapter() != null && guns.getAdapter().getCount() == 2);
		Flow.tapRow(guns, 0);
		synchronized (server.data) {
			server.data.find("orders", "order_sn", "202600000001").put("state", "2");
		}
		((VirtualKeyboardView) screen.findViewById(R.id.virtualKeyboardView)).getRlConfirm().performClick();
		StationRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip_content) != null);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("订单已被其他加油员确认", ((TextView) tip.findViewById(R.id.tv_dialog_tip_content)).getText().toString());
		tip.findViewById(R.id.tv_dialog_tip_ok).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Job 3 (and 5): tank station; nothing ticked sends nothing, a tick does not outlive a new filter, a record filtered by grade and gun is linked. */
	@Test
	public void tankStationLinksRecord() {
		station.login("13800000003");
		FenneNiaUI screen = takeWaiting(0, FenneNiaUI.class);
		assertEquals("202600000014", screen.getIntent().getStringExtra("order_sn"));
		ListView records = (ListView) screen.findViewById(R.id.lv_relevance_refuel);
		StationRule.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 4
				&& ACache.get(screen).getAsString("oil_gun") != null);
		screen.findViewById(R.id.tv_confirm).performClick();
		tick(records, 3).setChecked(true);

		pick(screen, 1, 2);
		assertEquals("92号", Flow.text(screen, R.id.tv_oilnum));
		assertEquals("2号枪", Flow.text(screen, R.id.tv_oilgun));
		StationRule.waitFor(() -> records.getAdapter().getCount() == 1);
		// the stand-in has answered the filter, so a link sent by the first tap would have been stored
		assertEquals("1", Flow.order(server, "202600000014", "state"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// the record ticked before the filter is no longer listed: nothing is sent for it
		screen.findViewById(R.id.tv_confirm).performClick();

		View row = records.getAdapter().getView(0, null, records);
		assertEquals("¥120.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
		((CheckBox) row.findViewById(R.id.cb_fennenia)).setChecked(true);
		assertTrue(tick(records, 0).isChecked());
		screen.findViewById(R.id.tv_confirm).performClick();
		Intent next = started(screen, PayMessageUI.class);
		assertTrue(screen.isFinishing());
		assertEquals("2号枪", next.getStringExtra("oilgun_name"));
		assertEquals("120.00", next.getStringExtra("money"));
		assertEquals("1", next.getStringExtra("is_tube"));
		assertEquals("2", Flow.order(server, "202600000014", "state"));
		assertEquals("202600000014", Flow.tube(server, "2", "order_sn"));
		assertEquals("", Flow.tube(server, "4", "order_sn"));
		assertEquals("8", Flow.order(server, "202600000014", "gun_record_id"));
		assertEquals("120.00", Flow.order(server, "202600000014", "buyer_pay_amount"));
	}

	/** Job 3: a second page of records comes below the first, a filter picked after it lists its own records afresh, and a pull-down keeps that filter. */
	@Test
	public void tankRecordsLoadMoreThenFilter() {
		station.login("13800000003");
		for (int i = 10; i < 22; i++) {
			copyTube("4", String.valueOf(i));
		}
		FenneNiaUI screen = takeWaiting(0, FenneNiaUI.class);
		ListView records = (ListView) screen.findViewById(R.id.lv_relevance_refuel);
		StationRule.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 15
				&& ACache.get(screen).getAsString("oil_gun") != null);
		screen.onLoad();
		StationRule.waitFor(() -> records.getAdapter().getCount() == 16);
		pick(screen, 1, 2);
		StationRule.waitFor(() -> records.getAdapter().getCount() == 1);
		copyTube("2", "30");
		screen.onRefresh();
		StationRule.waitFor(() -> records.getAdapter().getCount() == 2);
	}

	/** Job 3: of the records ticked (one unticked again), the payment message shows the one the order was linked to. */
	@Test
	public void tankPayMessageShowsLinkedRecord() {
		station.login("13800000003");
		FenneNiaUI screen = takeWaiting(0, FenneNiaUI.class);
		ListView records = (ListView) screen.findViewById(R.id.lv_relevance_refuel);
		StationRule.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 4);
		synchronized (server.data) {
			// another attendant links the newest record meanwhile
			server.data.find("tubes", "tube_id", "1").put("order_sn", "202600000015");
		}
		tick(records, 1).setChecked(true);
		tick(records, 0).setChecked(true);
		tick(records, 2).setChecked(true);
		tick(records, 2).setChecked(false);
		screen.findViewById(R.id.tv_confirm).performClick();
		Intent next = started(screen, PayMessageUI.class);
		assertEquals("202600000014", Flow.tube(server, "2", "order_sn"));
		assertEquals("120.00", next.getStringExtra("money"));
		assertEquals("2号枪", next.getStringExtra("oilgun_name"));
	}

	/** Job 3: the station's gun list comes back empty: it is asked for once, not again and again. */
	@Test
	public void emptyGunListAskedOnce() {
		station.login("13800000003");
		AtomicInteger gunLists = new AtomicInteger();
		server.on("/hand/getOilGunList", params -> {
			gunLists.incrementAndGet();
			return new ArrayList<Object>();
		});
		FenneNiaUI screen = takeWaiting(0, FenneNiaUI.class);
		StationRule.waitFor(() -> "[]".equals(ACache.get(screen).getAsString("oil_gun")));
		long until = System.currentTimeMillis() + 500;
		StationRule.waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(1, gunLists.get());
	}

	/** Job 4: revoke from the payment message → the order waits again and its selection screen reopens. */
	@Test
	public void revokeReturnsToSelection() {
		station.login("13800000003");
		synchronized (server.data) {
			server.data.find("orders", "order_sn", "202600000014").put("state", "2");
			server.data.find("tubes", "tube_id", "2").put("order_sn", "202600000014");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMessageUI.class);
		intent.putExtra("order_sn", "202600000014");
		intent.putExtra("oilnum_name", "92号");
		intent.putExtra("oilgun_name", "2号枪");
		intent.putExtra("money", "120.00");
		intent.putExtra("is_tube", "1");
		PayMessageUI pay = open(PayMessageUI.class, intent);
		pay.findViewById(R.id.z_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip_ok).performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.et_pass)).setText("111111");
		password.findViewById(R.id.tv_dialog_tip_ok_1).performClick();
		Intent back = started(pay, FenneNiaUI.class);
		assertTrue(pay.isFinishing());
		assertEquals("1", Flow.order(server, "202600000014", "state"));
		assertEquals("202600000014", back.getStringExtra("order_sn"));
		assertEquals("1", back.getStringExtra("is_tube"));
	}
}
