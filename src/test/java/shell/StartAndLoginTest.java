/*
 * Robolectric tests of the start screen and the login screen. The start screen routes to login
 * without a stored token and to main with one. Empty fields and a wrong password are refused with
 * toasts. A right password stores the token and user info. Ticking "remember" refills the fields
 * on the next start. Back on login goes to the launcher. Each test drives real activities through
 * typeLogin and reads the screens they start through startedClass.
 */
package shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tormetro.utils.MyConfig;
import com.tormetro.yjjy_pos_android.R;

import login.login_1.code.LoginUI;
import main.main_1.code.MainUI;
import welcome.welcome_1.code.WelcomeUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import testutil.StationRule;

/** Start routing, login, remembered password, back from login. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Rule
	public StationRule station = new StationRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** The next screen of this app started (the permission request is skipped). */
	private static String startedClass(android.app.Activity activity) {
		// Started intents are drained in order. Intents without a component, such as the
		// permission request, are skipped. The first explicit target's class name is returned, or
		// null once the queue is empty. The intents read here are consumed, so a second call sees
		// only later ones.
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				return next.getComponent().getClassName();
			}
		}
		return null;
	}

	/**
	 * Each call builds a fresh LoginUI, fills phone, password and the remember box, then taps
	 * login. The activity is returned so callers can wait on its toast or finishing.
	 */
	private LoginUI typeLogin(String phone, String pass, boolean remember) {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pass)).setText(pass);
		((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(remember);
		login.findViewById(R.id.tv_login).performClick();
		return login;
	}

	@Test
	public void startOpensLoginWithoutTokenAndMainWithToken() {
		WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
		// No token has been saved yet, so the start screen must open login and finish itself.
		assertEquals(LoginUI.class.getName(), startedClass(welcome));
		assertTrue(welcome.isFinishing());

		// With a saved token, a second start screen must route to main instead.
		MyConfig.saveToken(app, "stored-token");
		welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
		assertEquals(MainUI.class.getName(), startedClass(welcome));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefusedWithAMessage() throws Exception {
		LoginUI login = typeLogin("", "123456", false);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

		// The app drops a second toast within 1 s of the last one.
		Thread.sleep(1100);
		login = typeLogin("13800000001", "", false);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		Thread.sleep(1100);
		login = typeLogin("13800000001", "wrong", false);
		// The wrong-password toast follows the server's answer, so it is polled for, not asserted
		// at once.
		StationRule.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login starts no screen and leaves the stored token as the empty string.
		assertNull(startedClass(login));
		assertEquals("", MyConfig.getToken(app));
	}

	@Test
	public void rightPasswordStoresTokenAndUserAndOpensMain() {
		LoginUI login = typeLogin("13800000001", "123456", false);
		// Login finishes only after the server accepts, so the test waits for that before reading
		// the stored results.
		StationRule.waitFor(login::isFinishing);

		assertEquals(MainUI.class.getName(), startedClass(login));
		Map<String, Object> user = station.server.data.find("users", "phone", "13800000001");
		// The stored token must equal the access_token of that phone's user record in the server
		// data.
		assertEquals(user.get("access_token"), MyConfig.getToken(app));
		Map<String, String> info = MyConfig.getUserInfo(app);
		assertEquals("11", info.get("user_id"));
		assertEquals("1", info.get("station_id"));
		assertEquals("城东加油站", info.get("station_name"));
		assertEquals("张伟", info.get("login_name"));
		// The "islogin" flag in the "login" store reads "1" after a login; its default here is
		// "0".
		assertEquals("1", MyConfig.getLogin(app, "login", "islogin", "0"));
	}

	@Test
	public void rememberedPasswordIsFilledInOnTheNextStart() {
		typeLogin("13800000001", "123456", true);
		LoginUI next = Robolectric.buildActivity(LoginUI.class).setup().get();
		assertEquals("13800000001", ((EditText) next.findViewById(R.id.et_phone)).getText().toString());
		assertEquals("123456", ((EditText) next.findViewById(R.id.et_pass)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.cb_remember)).isChecked());
		// The password entered is refilled, but the raw "pass" value in the "userinfo" preferences
		// must not contain it as typed.
		assertFalse(app.getSharedPreferences("userinfo", 0).getString("pass", "").contains("123456"));

		// Logging in again with remember unticked makes the next login screen open with both
		// fields empty.
		typeLogin("13800000001", "123456", false);
		next = Robolectric.buildActivity(LoginUI.class).setup().get();
		assertEquals("", ((EditText) next.findViewById(R.id.et_phone)).getText().toString());
		assertEquals("", ((EditText) next.findViewById(R.id.et_pass)).getText().toString());
	}

	@Test
	public void backOnLoginGoesToTheHomeScreen() {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		// Back on login starts an ACTION_MAIN intent with CATEGORY_HOME, which leaves for the
		// launcher.
		login.onBackPressed();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
	}
}
