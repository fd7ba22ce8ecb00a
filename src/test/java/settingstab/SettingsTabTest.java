/*
 * Checks the Settings tab of MainUI end to end against the server held by StationRule: each test
 * logs in through LoginUI, opens the tab, taps a row and then follows the started activity or the
 * latest dialog. Password changes, version checks, downloads and logins finish asynchronously, so
 * results are awaited with StationRule.waitFor on toasts, finishing activities or started intents.
 * Server state is read and edited through station.server.data tables, which the tests also use to
 * plant versions and orders. Dialogs, toasts and started-activity queues keep earlier entries, so
 * helpers clear them wherever a later check depends on the latest one.
 */
package settingstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tormetro.utils.Constants;
import com.tormetro.utils.MyConfig;
import com.tormetro.view.badgeview.Badge;
import com.tormetro.yjjy_pos_android.R;

import login.login_1.code.LoginUI;
import main.main_1.code.HomeFragment;
import main.main_1.code.MainUI;
import main.main_1.code.SettingsFragment;
import settings.chahgepassword_1.code.ChangePassword;
import stationserver.StationData;
import update_pass.update_pass_1.code.UpdatePassUI;
import userinfo.userinfo_1.code.UserInfoUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import testutil.StationRule;

/** The Settings tab's rows (user info, passwords, version, cache, logout) and push messages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	/**
	 * Provides the server whose data tables the tests read and seed.
	 */
	@Rule
	public StationRule station = new StationRule();

	/**
	 * Holds the APK files offered as updates; cleared after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs attendant 13800000001 in on the login screen; returns the stand-in's row for them. */
	private Map<String, Object> loggedIn() {
		// Fills the login form, and login counts as done once LoginUI finishes after starting
		// MainUI.
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_pass)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		StationRule.waitFor(login::isFinishing);
		assertEquals(MainUI.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Drains every remaining started intent, so later queue checks on LoginUI start from
		// empty.
		while (shadowOf(login).getNextStartedActivity() != null) {
			// Also drop LoginUI's storage permission request.
		}
		// Clears dialogs shown during login, so getLatestDialog returns only a dialog opened by
		// the test; versionRowSaysLatestWithoutANewerVersion relies on it being null.
		ShadowDialog.reset();
		// The returned row is the live map in the server's table, so later password changes show
		// up in it without another lookup.
		return station.server.data.find("users", "phone", "13800000001");
	}

	/**
	 * Set by settingsTab() or by a test; follow() and the download checks read the activities it
	 * started.
	 */
	private MainUI main;

	/** MainUI with the Settings tab shown; returns the tab's view. */
	private View settingsTab() {
		// Each call builds a new MainUI, and main always refers to the last one built.
		main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.rb_settings).performClick();
		// Runs the tab switch now so the SettingsFragment and its view exist before the view is
		// returned.
		main.getSupportFragmentManager().executePendingTransactions();
		return StationRule.fragment(main, SettingsFragment.class).getView();
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the intent off the queue, so a second follow on the same activity needs another
		// start; the intent goes to buildActivity so extras such as type reach the new activity.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** MyApplication shows at most one toast a second. */
	private static void nextToast() throws InterruptedException {
		// Waits past the one-second limit, then clears ShadowToast so appToast reports only the
		// next toast.
		Thread.sleep(1100);
		ShadowToast.reset();
	}

	/** The stand-in offers this newer version; the version row is tapped: the update dialog. */
	private Dialog offerUpdate(String number, File file, String toUpdate) {
		// A versions row giving the offered number, the path the download reads from, and
		// to_update; the download tests show "1" hiding the dialog's cancel button and "2" showing
		// it.
		Map<String, Object> version = new LinkedHashMap<String, Object>();
		version.put("version_number", number);
		version.put("file", file.getPath());
		version.put("to_update", toUpdate);
		station.server.data.table("versions").add(version);
		// Storage, install-package and overlay permissions are granted so the tap reaches the
		// update dialog; updateWithoutInstallPermissionSaysSo withdraws install afterwards.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		ShadowSettings.setCanDrawOverlays(true);
		// The dialog appears only after the version check answers, hence waitFor.
		settingsTab().findViewById(R.id.z_version).performClick();
		StationRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void userInfoShowsTheLoggedInStation() {
		loggedIn();
		settingsTab().findViewById(R.id.z_userinfo).performClick();
		// The user info screen shows the logged-in attendant's station, user and group, with the
		// group row visible.
		UserInfoUI info = follow(main, UserInfoUI.class);
		assertEquals("城东加油站", text(info, R.id.tv_station_name));
		assertEquals("张伟", text(info, R.id.tv_user_name));
		assertEquals("华通石化", text(info, R.id.tv_group_name));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_group).getVisibility());
	}

	/**
	 * Opens the password menu, taps a row and checks the type extra it passes: "1" for the action
	 * row and "2" for the refund row, as the tests below use them.
	 */
	private UpdatePassUI passwordScreen(int row, String type) {
		settingsTab().findViewById(R.id.z_pass_manager).performClick();
		ChangePassword menu = follow(main, ChangePassword.class);
		menu.findViewById(row).performClick();
		assertEquals(type, shadowOf(menu).peekNextStartedActivity().getStringExtra("type"));
		return follow(menu, UpdatePassUI.class);
	}

	/**
	 * Fills old, new and repeated new password, then taps the title-bar button that submits.
	 */
	private void submit(UpdatePassUI screen, String old, String pass, String again) {
		((EditText) screen.findViewById(R.id.et_old_pass)).setText(old);
		((EditText) screen.findViewById(R.id.et_new_pass)).setText(pass);
		((EditText) screen.findViewById(R.id.et_new_pass_again)).setText(again);
		screen.findViewById(R.id.z_right).performClick();
	}

	@Test
	public void actionPasswordChangeChecksInputAndOldPassword() throws Exception {
		Map<String, Object> user = loggedIn();
		final UpdatePassUI screen = passwordScreen(R.id.z_pass_action, "1");

		// An empty new password and a mismatch between the two new entries are reported at once,
		// with no waiting; only the wrong-old-password case waits for a reply from the server.
		submit(screen, "111111", "", "");
		assertEquals("请输入新密码", StationRule.appToast());
		nextToast();
		submit(screen, "111111", "333333", "333334");
		assertEquals("两次输入的新密码不一致", StationRule.appToast());
		nextToast();
		submit(screen, "000000", "333333", "333333");
		StationRule.waitFor(() -> StationRule.appToast() != null);
		assertEquals("原密码错误", StationRule.appToast());
		// A wrong old password leaves the screen open; only a successful change finishes it.
		assertFalse(screen.isFinishing());
		nextToast();
		submit(screen, "111111", "333333", "333333");
		StationRule.waitFor(screen::isFinishing);
		// Passwords are stored as MD5 of their text; changing the action password leaves the
		// refund one unchanged.
		assertEquals(StationData.md5("333333"), user.get("action_password"));
		assertEquals(StationData.md5("222222"), user.get("refund_password"));
	}

	@Test
	public void refundPasswordRowChangesTheRefundPassword() {
		Map<String, Object> user = loggedIn();
		final UpdatePassUI screen = passwordScreen(R.id.z_pass_refund, "2");
		submit(screen, "222222", "555555", "555555");
		StationRule.waitFor(screen::isFinishing);
		// The refund row changes only refund_password; the action password keeps its original
		// hash.
		assertEquals(StationData.md5("555555"), user.get("refund_password"));
		assertEquals(StationData.md5("111111"), user.get("action_password"));
	}

	@Test
	public void versionRowSaysLatestWithoutANewerVersion() {
		loggedIn();
		// With no newer row in versions, the tap gives a toast and no dialog.
		settingsTab().findViewById(R.id.z_version).performClick();
		StationRule.waitFor(() -> StationRule.appToast() != null);
		assertEquals("当前为最新版本", StationRule.appToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void forcedUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		loggedIn();
		// 300 KB of seeded random bytes: the progress text ends at 300.0KB/300.0KB (307200 / 1024
		// = 300.0), and the saved copy can be compared byte for byte.
		byte[] apk = new byte[300 * 1024];
		new Random(7).nextBytes(apk);
		File file = tmp.newFile("pos-2.apk");
		Files.write(file.toPath(), apk);
		Dialog update = offerUpdate("2", file, "1");
		// to_update "1": no cancel button, so the update cannot be declined.
		assertEquals(View.GONE, update.findViewById(R.id.tv_update_version_dialog_cancel).getVisibility());
		update.findViewById(R.id.tv_update_version_dialog_ok).performClick();
		// Tapping OK brings up the download progress dialog, which is now the latest one.
		final Dialog progress = ShadowDialog.getLatestDialog();
		final TextView tvProgress = (TextView) progress.findViewById(R.id.tv_down_load_apk_dialog);

		// The install intent shows that the download finished; by then the progress dialog is
		// closed.
		StationRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("300.0KB/300.0KB", tvProgress.getText().toString());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file is found from the last path segment of the intent's data, inside the
		// app's folder under Constants.path.
		File saved = new File(Constants.path + "/com.tormetro.yjjy_pos_android/video", install.getData().getLastPathSegment());
		assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void failedDownloadSaysSoAndClosesTheProgress() throws Exception {
		loggedIn();
		// A version whose file does not exist makes the download fail; to_update "2" shows the
		// cancel button.
		Dialog update = offerUpdate("3", new File(tmp.getRoot(), "missing.apk"), "2");
		assertEquals(View.VISIBLE, update.findViewById(R.id.tv_update_version_dialog_cancel).getVisibility());
		update.findViewById(R.id.tv_update_version_dialog_ok).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		StationRule.waitFor(() -> "下载失败，请稍后尝试".equals(StationRule.appToast()));
		assertFalse(progress.isShowing());
		// No installer is started after a failed download.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void updateWithoutInstallPermissionSaysSo() {
		loggedIn();
		Dialog update = offerUpdate("2", new File(tmp.getRoot(), "missing.apk"), "2");
		// Install permission is withdrawn after the dialog is up, so the refusal comes from the
		// tap on OK, not from the version check.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
		update.findViewById(R.id.tv_update_version_dialog_ok).performClick();
		StationRule.waitFor(() -> "未获取到权限，无法下载安装".equals(StationRule.appToast()));
	}

	@Test
	public void clearCacheEmptiesTheCacheAndStaysLoggedIn() throws Exception {
		String token = (String) loggedIn().get("access_token");
		// 200 KB in the cache dir shows as "0.2MB": 204800 / 1048576 ≈ 0.195, rounded to one
		// decimal.
		Files.write(new File(app.getCacheDir(), "tile.png").toPath(), new byte[200 * 1024]);
		View tab = settingsTab();
		assertEquals("0.2MB", ((TextView) tab.findViewById(R.id.tv_clear)).getText().toString());

		tab.findViewById(R.id.z_clear_cache).performClick();
		// Clearing happens at once: the files and the size label are gone right after the click,
		// and the token is kept, so the user stays logged in.
		assertEquals(0, app.getCacheDir().list().length);
		assertEquals("0.0MB", ((TextView) tab.findViewById(R.id.tv_clear)).getText().toString());
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("缓存清除成功", ((TextView) tip.findViewById(R.id.tv_dialog_tip_content)).getText().toString());
		tip.findViewById(R.id.tv_dialog_tip_cancel).performClick();
		assertFalse(tip.isShowing());
		assertEquals(token, MyConfig.getToken(app));
		assertFalse(main.isFinishing());
	}

	@Test
	public void logoutClearsTheSessionAndLoginWorksAgain() {
		loggedIn();
		settingsTab().findViewById(R.id.z_logout).performClick();
		// Confirming the logout dialog finishes MainUI, empties the token and station id, sets
		// islogin to "0" and stops push.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip_ok).performClick();
		assertTrue(main.isFinishing());
		assertEquals("", MyConfig.getToken(app));
		assertEquals("", MyConfig.getUserInfo(app).get("station_id"));
		assertEquals("0", MyConfig.getLogin(app, "login", "islogin", "1"));
		assertTrue(JPushInterface.isPushStopped(app));
		// With push stopped, a new-order push posts no notification.
		pushNewOrder("PUSH0002");
		assertTrue(notifications().isEmpty());

		// Logging in again restores the token and station id; push resumes asynchronously, hence
		// the final waitFor.
		LoginUI login = follow(main, LoginUI.class);
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_pass)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		StationRule.waitFor(login::isFinishing);
		assertEquals(MainUI.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MyConfig.getToken(app).isEmpty());
		assertEquals("1", MyConfig.getUserInfo(app).get("station_id"));
		StationRule.waitFor(() -> !JPushInterface.isPushStopped(app));
	}

	/** What the push service sends for a custom message about a new order. */
	private void pushNewOrder(String orderSn) {
		// Broadcast shaped like the push library's custom-message intent: its category is the app
		// package, and EXTRA carries JSON with type "1" and the order number in cid.
		// idleMainLooper runs the receiver before this returns.
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		push.addCategory(app.getPackageName());
		push.putExtra("cn.jpush.android.MESSAGE", "new order");
		push.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"1\",\"cid\":\"" + orderSn + "\"}");
		app.sendBroadcast(push);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * All notifications posted through the shadowed NotificationManager.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void newOrderPushNotifiesAndRefreshesTheHomeBadge() throws Exception {
		loggedIn();
		main = Robolectric.buildActivity(MainUI.class).setup().get();
		// badge is a private field of HomeFragment, read by reflection to follow its count.
		Field badgeField = HomeFragment.class.getDeclaredField("badge");
		badgeField.setAccessible(true);
		final Badge badge = (Badge) badgeField.get(StationRule.fragment(main, HomeFragment.class));
		// The home tab loads waiting orders asynchronously, so the base count is taken only once
		// it is above zero.
		StationRule.waitFor(() -> badge.getBadgeNumber() > 0);
		final int waiting = badge.getBadgeNumber();

		// A copy of an existing station-1 order, renamed PUSH0001 with state "1", is added before
		// the push so the refresh it triggers counts one more order.
		Map<String, Object> order = new LinkedHashMap<String, Object>(station.server.data.where("orders", "station_id", "1").get(0));
		order.put("order_sn", "PUSH0001");
		order.put("state", "1");
		station.server.data.table("orders").add(order);
		pushNewOrder("PUSH0001");

		// The push raises the badge by one and posts one notification whose tap opens
		// PouringoilUI.
		StationRule.waitFor(() -> badge.getBadgeNumber() == waiting + 1);
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("提示加油员有新的订单", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("currentorder.unavailable_1.code.PouringoilUI", open.getComponent().getClassName());
	}
}
