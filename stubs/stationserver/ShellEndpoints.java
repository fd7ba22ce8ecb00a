// Stand-in station server: the attendant account endpoints (login).
package stationserver;

import java.util.LinkedHashMap;
import java.util.Map;

class ShellEndpoints {

	static void register(final StationServer server) {
		final StationData data = server.data;

		// phone + MD5 of the password; answers the token and the attendant's station
		server.on("/hand/handLogin", params -> {
			String phone = params.get("phone");
			if (phone == null || phone.isEmpty()) {
				throw new StationServer.Reply("1002", "请输入手机号");
			}
			Map<String, Object> user = data.find("users", "phone", phone);
			if (user == null) {
				throw new StationServer.Reply("1003", "账号不存在");
			}
			if (!StationData.str(user, "password").equals(params.get("pass"))) {
				throw new StationServer.Reply("1004", "密码错误");
			}
			String token = StationData.newToken();
			user.put("access_token", token);
			Map<String, Object> station = data.find("stations", "station_id", StationData.str(user, "station_id"));
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("access_token", token);
			result.put("user_id", user.get("user_id"));
			result.put("station_id", user.get("station_id"));
			result.put("station_name", station.get("station_name"));
			result.put("login_name", user.get("login_name"));
			result.put("merchant_name", station.get("merchant_name"));
			result.put("is_gun", station.get("is_gun"));
			result.put("is_tube", station.get("is_tube"));
			return result;
		});
	}
}
