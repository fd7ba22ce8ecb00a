/*
 * Drives OrderDetailsUI under Robolectric against the StationRule server and the device printer
 * set up in terminal(). Each test opens the screen with an order_sn extra through open(), waits in
 * rows() for the detail adapter, then taps the print button and checks the app toast and
 * printer.printedText(). Before every test an eight-line receipt template is saved under
 * "StyleList". The first test edits that template through ReceiptStyleUI, so its printed receipt
 * must follow the edited template. The other tests cover missing paper, a tap before the order
 * loads, and orders whose user or oil_num data is partial.
 */
package currentorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calsadex.sdk.device.server.DeviceStandIns;
import com.calsadex.sdk.device.server.PrinterStandIn;
import com.tormetro.MyApplication;
import com.tormetro.utils.MyConfig;
import com.tormetro.yjjy_pos_android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import currentorder.unavailable_1.code.OrderDetailsUI;
import renlevo.renlevo_1.code.ReceiptStyleUI;
import testutil.DeviceServiceInstaller;
import testutil.StationRule;

/** OrderDetailsUI, started by its intent with order_sn: the order's details and its receipt by the saved template. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OrderDetailsTest {

	@Rule
	public StationRule station = new StationRule();

	private PrinterStandIn printer;

	@Before
	public void terminal() {
		// The device service is installed first; the wait that follows polls until MyApplication
		// reports the device manager connected, so no test reaches the printer before it is bound.
		DeviceServiceInstaller.install();
		printer = DeviceStandIns.printer();
		Application app = RuntimeEnvironment.getApplication();
		StationRule.waitFor(() -> MyApplication.getInstance().isDeviceManagerConnetcted());
		// The receipt checks expect these lines in this order. Each bracketed field is printed
		// with the order's value, and the label is printed with spaced characters, e.g. the order
		// line comes out as "订 单 号: 202600000006".
		MyConfig.saveReceiptStyle(app, Arrays.asList("订单号:[订单号]", "车牌号:[车牌号]", "手机号:[手机号]",
				"支付方式:[支付方式]", "优惠金额:[优惠金额]", "订单状态:[订单状态]", "退款时间:[退款时间]", "谢谢惠顾"), "StyleList");
	}

	@Test
	public void showsTheOrderAndPrintsItsReceiptByTheSavedTemplate() {
		// the template screen shows the saved lines; "优惠金额" (line 4) is deleted and the rest saved
		ReceiptStyleUI style = Robolectric.buildActivity(ReceiptStyleUI.class).setup().get();
		ListView lines = (ListView) style.findViewById(R.id.lv_receipt_style);
		// Row 4 is built straight from the adapter, so the click works without a layout pass. The
		// dialog's tv_dialog_tip_cancel tap completes the delete, as the receipt check at the end
		// shows, and z_right saves the remaining seven lines.
		lines.getAdapter().getView(4, null, lines).findViewById(R.id.tv_add_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip_cancel).performClick();
		style.findViewById(R.id.z_right).performClick();

		OrderDetailsUI ui = open("202600000006");
		List<String> rows = rows(ui);
		assertEquals("订单号：202600000006", rows.get(0));
		assertEquals("实付金额：250.00", rows.get(1));
		assertEquals("订单状态：支付成功", rows.get(2));
		assertEquals("支付方式：微信", rows.get(5));
		// Only the prefix of the pay time is checked, because its value comes from the server data
		// rather than from this test.
		assertTrue(rows.get(6).startsWith("支付时间："));

		ui.findViewById(R.id.tv_printer).performClick();
		StationRule.waitFor(() -> "打印凭条成功！".equals(StationRule.appToast()));
		String receipt = printer.printedText();
		int at = 0;
		for (String line : new String[] { "支付小票", "订 单 号: 202600000006", "车 牌 号: 粤B12345",
				"手 机 号: 13900000001", "支付方式: 微信", "订单状态: 支付成功", "退款时间: \n", "谢谢惠顾",
				"油品: 92号", "单价: 7.50", "2号   \t250.00元" }) {
			// Each search starts where the previous line was found, so the lines must appear in
			// this order. The refund-time line has an empty value followed directly by a newline,
			// and the grade, price and gun lines follow the template.
			at = receipt.indexOf(line, at);
			assertTrue(line + " next in\n" + receipt, at >= 0);
		}
		// The deleted line must be absent from the whole receipt, not just missing from its old
		// position.
		assertFalse(receipt, receipt.contains("优惠金额"));
	}

	@Test
	public void withoutPaperSaysSoAndPrintsNothing() {
		printer.setPaper(false);
		OrderDetailsUI ui = open("202600000006");
		rows(ui);
		ui.findViewById(R.id.tv_printer).performClick();
		// The toast is read without waiting, so the paper check and its warning both happen during
		// the click itself.
		assertEquals("打印机缺纸！", StationRule.appToast());
		assertEquals("", printer.printedText());
	}

	@Test
	public void printTappedBeforeTheOrderArrivesIsIgnored() {
		OrderDetailsUI ui;
		// Holding the server data's monitor keeps the order from loading while the screen opens,
		// so this tap lands before the order has arrived.
		synchronized (station.server.data) { // the order is still on its way
			ui = open("202600000006");
			ui.findViewById(R.id.tv_printer).performClick();
		}
		rows(ui);
		// Once the order has loaded, nothing has been printed, so the early tap was dropped rather
		// than queued. The next tap still prints normally.
		assertEquals("", printer.printedText());
		ui.findViewById(R.id.tv_printer).performClick();
		StationRule.waitFor(() -> "打印凭条成功！".equals(StationRule.appToast()));
	}

	@Test
	public void showsOrdersWhoseDriverOrGradeLackParts() {
		// Order 6 loses user.created_at, and its oil_num gets only name and money. Order 7's
		// oil_num is set to null. Both orders must still render, and order 7 must still print.
		Map<String, Object> sixth = station.server.data.find("orders", "order_sn", "202600000006");
		((Map<?, ?>) sixth.get("user")).remove("created_at");
		Map<String, Object> oilNum = new LinkedHashMap<String, Object>();
		oilNum.put("name", "92号");
		oilNum.put("money", "7.50");
		sixth.put("oil_num", oilNum); // no created_at
		station.server.data.find("orders", "order_sn", "202600000007").put("oil_num", null);
		assertEquals("订单号：202600000006", rows(open("202600000006")).get(0));
		OrderDetailsUI withoutOil = open("202600000007");
		assertEquals("订单号：202600000007", rows(withoutOil).get(0));
		withoutOil.findViewById(R.id.tv_printer).performClick();
		StationRule.waitFor(() -> "打印凭条成功！".equals(StationRule.appToast()));
	}

	private OrderDetailsUI open(String orderSn) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsUI.class);
		intent.putExtra("order_sn", orderSn);
		// setup() takes the activity through create, start and resume, so the load request is
		// already sent when this returns.
		return Robolectric.buildActivity(OrderDetailsUI.class, intent).setup().get();
	}

	/** The detail rows once the order has loaded. */
	private static List<String> rows(OrderDetailsUI ui) {
		ListView list = (ListView) ui.findViewById(R.id.lv_orderdetails);
		// A non-null adapter is the sign that the order has loaded. Each row is built with a null
		// convertView and cast to TextView, so every detail row must be a single TextView.
		StationRule.waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

}
