// Stand-in station server: the order history endpoints.
package stationserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HistoryEndpoints {

	static void register(final StationServer server) {
		final StationData data = server.data;

		// finished orders of the station, newest first, narrowed by the filters given, a page of num rows.
		// start_time / end_time are Unix seconds of the first and the last day's start: the last day counts whole.
		server.on("/hand/getHistoryOrderList", params -> {
			data.userByToken(params.get("access_token"));
			long from = seconds(params.get("start_time"), Long.MIN_VALUE);
			long end = seconds(params.get("end_time"), Long.MIN_VALUE);
			long until = end == Long.MIN_VALUE ? Long.MAX_VALUE : end + 86400;
			String phone = params.get("phone");
			String plate = params.get("car_brand");
			String oilName = params.get("oil_name");
			String gunId = params.get("gun_id");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> order : OrderEndpoints.ordersOf(data, params.get("station_id"),
					OrderEndpoints.FINISHED)) {
				long added = seconds(StationData.str(order, "add_time"), 0);
				if (added < from || added >= until) {
					continue;
				}
				Map<String, Object> user = user(order);
				if (given(phone) && !phone.equals(StationData.str(user, "phone"))) {
					continue;
				}
				if (given(plate) && !"0".equals(plate) && !StationData.str(user, "car_brand").contains(plate)) {
					continue;
				}
				if (given(oilName) && !oilName.equals(oilName(data, order))) {
					continue;
				}
				if (given(gunId) && !gunId.equals(StationData.str(order, "gun_record_id"))) {
					continue;
				}
				found.add(order);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("count", String.valueOf(found.size()));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> order : OrderEndpoints.page(found, params)) {
				rows.add(OrderEndpoints.orderRow(data, order));
			}
			result.put("data", rows);
			return result;
		});
	}

	/** The grade the order was poured with (its oil record), else the grade it was held for. */
	private static String oilName(StationData data, Map<String, Object> order) {
		Map<String, Object> oil = data.find("oils", "id", StationData.str(order, "oil_id"));
		return oil != null ? StationData.str(oil, "name") : StationData.str(order, "hold_oil_name");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> user(Map<String, Object> order) {
		Object user = order.get("user");
		return user instanceof Map ? (Map<String, Object>) user : new LinkedHashMap<String, Object>();
	}

	private static boolean given(String value) {
		return value != null && !value.isEmpty();
	}

	private static long seconds(String text, long fallback) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
