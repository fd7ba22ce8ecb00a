/*
 * Tests the receipt-settings screens: which screen each button starts, and the template screen's
 * list of lines. The template is kept through MyConfig under two names: "StyleList" for the saved
 * lines and "StyleListTemp" for the copy the screen works on. The tests seed these names and
 * change the list with the reset, add/delete and edit actions. They then check what the screen
 * shows and what is stored after a save, a back press, or a return from ReceiptEdit.
 */
package renlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetro.utils.MyConfig;
import com.tormetro.yjjy_pos_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renlevo.renlevo_1.code.ReceiptEdit;
import renlevo.renlevo_1.code.ReceiptNumUI;
import renlevo.renlevo_1.code.ReceiptStyleSetUI;
import renlevo.renlevo_1.code.ReceiptStyleUI;
import testutil.StationRule;
import renlevo.renlevo_1.code.RenleVoUI;

import static org.robolectric.Shadows.shadowOf;

/** Receipt settings: the screens' paths, editing the template, saving or discarding it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptStyleTest {

	/**
	 * The seven lines the reset button restores; each is a label followed by a bracketed
	 * placeholder of the same name.
	 */
	static final List<String> DEFAULT = Arrays.asList("订单号:[订单号]", "实付金额:[实付金额]", "订单状态:[订单状态]",
			"订单总金额:[订单总金额]", "优惠金额:[优惠金额]", "支付方式:[支付方式]", "支付时间:[支付时间]");

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns null when nothing was started; each call consumes the intent it returns, so
	 * successive clicks are checked one at a time.
	 */
	private static Class<?> started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : classOf(intent);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A class that cannot be found fails the test as an assertion instead of a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/** The lines the template screen shows. */
	private static List<String> shown(ReceiptStyleUI ui) {
		ListView list = (ListView) ui.findViewById(R.id.lv_receipt_style);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			lines.add(((TextView) row(list, i).findViewById(R.id.tv_title_name)).getText().toString());
		}
		return lines;
	}

	private static View row(ListView list, int position) {
		// A null convert view makes the adapter inflate and bind a new row, so its buttons can be
		// clicked without the list being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a line's add/delete button and answers the dialog (OK = add below, cancel = delete). */
	private static void addOrDelete(ReceiptStyleUI ui, int position, int answer) {
		row((ListView) ui.findViewById(R.id.lv_receipt_style), position).findViewById(R.id.tv_add_del).performClick();
		// answer is the id of the dialog button to tap.
		ShadowDialog.getLatestDialog().findViewById(answer).performClick();
	}

	private List<String> stored(String name) {
		return MyConfig.getDefaultStyle(context, name);
	}

	@Test
	public void settingsScreensOpenEachOther() {
		RenleVoUI settings = Robolectric.buildActivity(RenleVoUI.class).setup().get();
		settings.findViewById(R.id.z_receipt_num).performClick();
		assertEquals(ReceiptNumUI.class, started(settings));
		settings.findViewById(R.id.z_receipt_style).performClick();
		assertEquals(ReceiptStyleSetUI.class, started(settings));
		ReceiptStyleSetUI style = Robolectric.buildActivity(ReceiptStyleSetUI.class).setup().get();
		style.findViewById(R.id.z_onekey).performClick();
		assertEquals(ReceiptStyleUI.class, started(style));
	}

	@Test
	public void defaultThenSaveKeepsTheDefaultLines() {
		// a template saved before; leaving the screen last time left its working copy equal to it
		List<String> saved = Arrays.asList("加油站:城东", "订单号:[订单号]");
		// Both names hold the same lines, and the screen shows them when it opens.
		MyConfig.saveReceiptStyle(context, saved, "StyleList");
		MyConfig.saveReceiptStyle(context, saved, "StyleListTemp");
		ReceiptStyleUI ui = Robolectric.buildActivity(ReceiptStyleUI.class).setup().get();
		assertEquals(saved, shown(ui));

		// tv_right1 replaces the shown list with DEFAULT; z_right then stores the shown list as
		// the template and finishes the screen.
		ui.findViewById(R.id.tv_right1).performClick();
		assertEquals(DEFAULT, shown(ui));
		ui.findViewById(R.id.z_right).performClick();
		assertEquals(DEFAULT, stored("StyleList"));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void addedLineIsSavedAndDeletedLineComesBackOnBack() {
		MyConfig.saveReceiptStyle(context, DEFAULT, "StyleList");
		ReceiptStyleUI ui = Robolectric.buildActivity(ReceiptStyleUI.class).setup().get();
		// OK on row 0 inserts an empty line at position 1, making eight lines; saving stores
		// exactly the shown list.
		addOrDelete(ui, 0, R.id.tv_dialog_tip_ok);
		assertEquals("", shown(ui).get(1));
		assertEquals(8, shown(ui).size());
		ui.findViewById(R.id.z_right).performClick();
		assertEquals(shown(ui), stored("StyleList"));

		// A second screen over the saved eight lines; deleting row 2 leaves seven on screen, but
		// back discards that, so the stored template keeps eight and the working copy is made
		// equal to it again.
		ActivityController<ReceiptStyleUI> again = Robolectric.buildActivity(ReceiptStyleUI.class).setup();
		addOrDelete(again.get(), 2, R.id.tv_dialog_tip_cancel);
		assertEquals(7, shown(again.get()).size());
		again.get().onBackPressed();
		assertEquals(8, stored("StyleList").size());
		assertEquals(stored("StyleList"), stored("StyleListTemp"));
	}

	@Test
	public void editPutsAPlaceholderIntoALineOfTheTemplate() {
		// first use: nothing stored yet; the user resets to the default lines, then edits line 2
		ActivityController<ReceiptStyleUI> styles = Robolectric.buildActivity(ReceiptStyleUI.class).setup();
		ReceiptStyleUI ui = styles.get();
		ui.findViewById(R.id.tv_right1).performClick();
		// Tapping a line's title starts ReceiptEdit for it; the template screen is then paused and
		// stopped, as it would be behind the editor.
		row((ListView) ui.findViewById(R.id.lv_receipt_style), 2).findViewById(R.id.ll_title_name).performClick();
		Intent intent = shadowOf(ui).getNextStartedActivity();
		assertEquals(ReceiptEdit.class, classOf(intent));
		styles.pause().stop();

		ReceiptEdit edit = Robolectric.buildActivity(ReceiptEdit.class, intent).setup().get();
		GridView grid = (GridView) edit.findViewById(R.id.gv_receipt_edit);
		// Cell 8 of the editor's grid holds the plate-number placeholder; tapping it fills the
		// edit box with that label and placeholder.
		TextView cell = (TextView) grid.getAdapter().getView(8, null, grid).findViewById(R.id.tv_title_receipt_edit);
		assertEquals("[车牌号]", cell.getText().toString());
		cell.performClick();
		assertEquals("车牌号:[车牌号]", ((EditText) edit.findViewById(R.id.et_receipt_edit)).getText().toString());
		// Saving shows "保存完成" and finishes the editor.
		edit.findViewById(R.id.z_right).performClick();
		assertEquals("保存完成", StationRule.appToast());
		assertTrue(edit.isFinishing());

		styles.restart().resume();
		assertEquals("车牌号:[车牌号]", shown(ui).get(2));
		ui.findViewById(R.id.z_right).performClick();
		List<String> expected = new ArrayList<String>(DEFAULT);
		expected.set(2, "车牌号:[车牌号]");
		assertEquals(expected, stored("StyleList"));
	}
}
