// Stand-in for the station server's database: tables of rows kept in memory, seeded from seed.json.
package stationserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tables: stations, users, oils, guns, tubes, orders, shifts, versions. A row is a map of strings
 * (nested maps for objects). Seed values "now" / "now-600" become Unix seconds at load time, and
 * users' passwords are kept as their MD5, as the app sends them.
 */
public class StationData {

	public static final Path SEED = Paths.get("stubs", "stationserver", "seed.json");

	public final Map<String, List<Map<String, Object>>> tables;

	StationData(Map<String, List<Map<String, Object>>> tables) {
		this.tables = tables;
	}

	public static StationData load(Path seed) throws IOException {
		String json = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
		Map<String, List<Map<String, Object>>> tables = new Gson().fromJson(json,
				new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() {
				}.getType());
		long now = System.currentTimeMillis() / 1000;
		for (List<Map<String, Object>> rows : tables.values()) {
			for (Map<String, Object> row : rows) {
				resolveTimes(row, now);
			}
		}
		for (Map<String, Object> user : tables.get("users")) {
			for (String key : new String[] { "password", "action_password", "refund_password" }) {
				user.put(key, md5((String) user.get(key)));
			}
		}
		return new StationData(tables);
	}

	@SuppressWarnings("unchecked")
	private static void resolveTimes(Map<String, Object> row, long now) {
		for (Map.Entry<String, Object> e : row.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Map) {
				resolveTimes((Map<String, Object>) v, now);
			} else if (v instanceof String && ((String) v).startsWith("now")) {
				String offset = ((String) v).substring(3);
				e.setValue(String.valueOf(now + (offset.isEmpty() ? 0 : Long.parseLong(offset))));
			}
		}
	}

	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Rows of a table whose string field equals the value. */
	public List<Map<String, Object>> where(String table, String field, String value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.equals(row.get(field))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row whose field equals the value, or null. */
	public Map<String, Object> find(String table, String field, String value) {
		List<Map<String, Object>> found = where(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The attendant that holds this access token; refuses an unknown token. */
	public Map<String, Object> userByToken(String token) throws StationServer.Reply {
		Map<String, Object> user = find("users", "access_token", token);
		if (user == null) {
			throw new StationServer.Reply("1001", "登录已失效，请重新登录");
		}
		return user;
	}

	public static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Lowercase hex MD5 of UTF-8 text, as the app's MD5Util sends passwords. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String str(Map<String, Object> row, String field) {
		Object v = row.get(field);
		return v == null ? "" : v.toString();
	}
}
