package renlevo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.calsadex.sdk.device.server.DeviceStandIns;
import com.calsadex.sdk.device.server.PrinterStandIn;
import com.tormetro.MyApplication;
import com.tormetro.yjjy_pos_android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import currentorder.unavailable_1.code.OrderDetailsUI;
import renlevo.renlevo_1.code.ReceiptStyleUI;
import testutil.DeviceServiceInstaller;
import testutil.StationRule;

/** The template saved on the receipt style screen is what an order's receipt prints. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReceiptPrintTest {

	@Rule
	public StationRule station = new StationRule();

	@Test
	public void orderReceiptFollowsTheSavedTemplate() {
		DeviceServiceInstaller.install();
		PrinterStandIn printer = DeviceStandIns.printer();
		RuntimeEnvironment.getApplication(); // the app starts on a terminal with its device service
		StationRule.waitFor(() -> MyApplication.getInstance().isDeviceManagerConnetcted());
		station.login("13800000001");

		// reset to the default lines, delete "优惠金额:[优惠金额]" (line 4), save
		ReceiptStyleUI style = Robolectric.buildActivity(ReceiptStyleUI.class).setup().get();
		style.findViewById(R.id.tv_right1).performClick();
		ListView lines = (ListView) style.findViewById(R.id.lv_receipt_style);
		lines.getAdapter().getView(4, null, lines).findViewById(R.id.tv_add_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip_cancel).performClick();
		style.findViewById(R.id.z_right).performClick();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsUI.class);
		intent.putExtra("order_sn", "202600000006");
		OrderDetailsUI details = Robolectric.buildActivity(OrderDetailsUI.class, intent).setup().get();
		ListView rows = (ListView) details.findViewById(R.id.lv_orderdetails);
		StationRule.waitFor(() -> rows.getAdapter() != null);
		details.findViewById(R.id.tv_printer).performClick();
		StationRule.waitFor(() -> "打印凭条成功！".equals(StationRule.appToast()));

		String receipt = printer.printedText();
		assertTrue(receipt, receipt.contains("订 单 号: 202600000006\n"));
		assertTrue(receipt, receipt.indexOf("实付金额: 250.00") < receipt.indexOf("订单总金额: 250.00"));
		assertFalse(receipt, receipt.contains("优惠金额"));
	}
}
