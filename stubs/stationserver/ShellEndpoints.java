// Stand-in station server: the attendant account endpoints (login, password change, app version).
package stationserver;

import java.nio.file.Path;
import java.nio.file.Paths;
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

		// type "1" action password, "2" refund password; old_pass and new_pass as MD5
		server.on("/hand/updatePass", params -> {
			Map<String, Object> user = data.userByToken(params.get("access_token"));
			String type = params.get("type");
			String field = "1".equals(type) ? "action_password" : "2".equals(type) ? "refund_password" : null;
			if (field == null) {
				throw new StationServer.Reply("1002", "密码类型错误");
			}
			String oldPass = params.get("old_pass");
			String newPass = params.get("new_pass");
			if (oldPass == null || oldPass.isEmpty() || newPass == null || newPass.isEmpty()) {
				throw new StationServer.Reply("1002", "请输入密码");
			}
			if (!StationData.str(user, field).equals(oldPass)) {
				throw new StationServer.Reply("1005", "原密码错误");
			}
			user.put(field, newPass);
			return new LinkedHashMap<String, Object>();
		});

		// the newest version row; its file's address when it is newer than the app's version_number
		server.on("/hand/toUpdateVersion", params -> {
			data.userByToken(params.get("access_token"));
			int current;
			try {
				current = Integer.parseInt(params.get("version_number"));
			} catch (NumberFormatException e) {
				throw new StationServer.Reply("1002", "版本号错误");
			}
			Map<String, Object> newest = null;
			for (Map<String, Object> row : data.table("versions")) {
				if (newest == null || number(row) > number(newest)) {
					newest = row;
				}
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("version_number", newest == null ? String.valueOf(current) : StationData.str(newest, "version_number"));
			result.put("update_address", "");
			result.put("to_update", newest == null ? "2" : StationData.str(newest, "to_update"));
			String file = newest == null ? "" : StationData.str(newest, "file");
			if (number(newest) > current && !file.isEmpty()) {
				Path path = Paths.get(file);
				result.put("update_address", server.serveFile("/download/" + path.getFileName(), path));
			}
			return result;
		});
	}

	private static int number(Map<String, Object> version) {
		return version == null ? 0 : Integer.parseInt(StationData.str(version, "version_number"));
	}
}
