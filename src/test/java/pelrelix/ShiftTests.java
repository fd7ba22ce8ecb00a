package pelrelix;

import android.content.Context;
import android.widget.TextView;

import com.tormetro.utils.MyConfig;
import com.tormetro.yjjy_pos_android.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stationserver.StationData;
import testutil.StationRule;

/** Test steps shared by the shift and receipt tests. */
public class ShiftTests {

	/** Leaves the app as a login of this attendant does: its token and user info stored. */
	public static void signIn(StationRule station, String phone) {
		Map<String, Object> user = station.server.data.find("users", "phone", phone);
		String token = "token-" + phone;
		user.put("access_token", token);
		Context context = RuntimeEnvironment.getApplication();
		MyConfig.saveToken(context, token);
		Map<String, String> info = new HashMap<String, String>();
		for (String key : new String[] { "user_id", "station_id", "login_name" }) {
			info.put(key, StationData.str(user, key));
		}
		MyConfig.saveUserInfo(context, info);
	}

	/** The text of the last toast shown (the app's toasts are custom views), or null. */
	public static String lastToast() {
		if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message_toast)).getText()
				.toString();
	}
}
