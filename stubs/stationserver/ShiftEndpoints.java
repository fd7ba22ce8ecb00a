// Stand-in station server: the shift close (class knot) endpoints.
package stationserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Table "shifts": rows {num, station_id, user_nick, start_time, end_time} (Unix seconds; end_time "" while
 * the shift is open). A station has one open shift; its totals are the station's finished orders (state
 * "3") paid (pay_time, else add_time) since the shift started.
 */
class ShiftEndpoints {

	static void register(final StationServer server) {
		final StationData data = server.data;

		// the open shift of the station with its totals and a row per oil grade
		server.on("/hand/getClassKnotInfo", params -> {
			data.userByToken(params.get("access_token"));
			String stationId = params.get("station_id");
			Map<String, Object> shift = openShift(data, stationId);
			if (shift == null) {
				throw new StationServer.Reply("1002", "没有进行中的班次");
			}
			long start = Long.parseLong(StationData.str(shift, "start_time"));
			double total = 0, sale = 0, discount = 0, litres = 0;
			Map<String, double[]> perOil = new LinkedHashMap<String, double[]>();
			for (Map<String, Object> order : data.where("orders", "station_id", stationId)) {
				if (!OrderEndpoints.FINISHED.equals(order.get("state")) || time(order) < start) {
					continue;
				}
				double money = amount(order, "total_amount");
				total += money;
				sale += amount(order, "buyer_pay_amount");
				discount += amount(order, "discount_amount");
				Map<String, Object> oil = data.find("oils", "id", StationData.str(order, "oil_id"));
				if (oil == null) {
					continue;
				}
				double price = amount(oil, "price");
				double orderLitres = price > 0 ? money / price : 0;
				litres += orderLitres;
				String oilId = StationData.str(oil, "id");
				double[] sums = perOil.get(oilId);
				if (sums == null) {
					sums = new double[3];
					perOil.put(oilId, sums);
				}
				sums[0]++;
				sums[1] += orderLitres;
				sums[2] += money;
			}
			List<Map<String, String>> oilOrder = new ArrayList<Map<String, String>>();
			for (Map.Entry<String, double[]> e : perOil.entrySet()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("oil_id", e.getKey());
				row.put("oil_name", StationData.str(data.find("oils", "id", e.getKey()), "name"));
				row.put("order_count", String.valueOf((int) e.getValue()[0]));
				row.put("total_weight", money(e.getValue()[1]));
				row.put("total_money", money(e.getValue()[2]));
				oilOrder.add(row);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("num", shift.get("num"));
			result.put("total_money", money(total));
			result.put("sale_money", money(sale));
			result.put("discount_money", money(discount));
			result.put("class_knot_start_time", StationData.str(shift, "start_time"));
			result.put("total_weight", money(litres));
			result.put("oil_order", oilOrder);
			return result;
		});

		// closes the open shift "num" of the attendant's station and opens the next one
		server.on("/hand/classKnot", params -> {
			Map<String, Object> user = data.userByToken(params.get("access_token"));
			String stationId = StationData.str(user, "station_id");
			Map<String, Object> shift = openShift(data, stationId);
			if (shift == null || !StationData.str(shift, "num").equals(params.get("num"))) {
				throw new StationServer.Reply("1003", "该班次已班结");
			}
			long now = System.currentTimeMillis() / 1000;
			shift.put("end_time", String.valueOf(now));
			Map<String, Object> next = new LinkedHashMap<String, Object>();
			next.put("num", nextNum(data, stationId, now));
			next.put("station_id", stationId);
			next.put("user_nick", StationData.str(user, "login_name"));
			next.put("start_time", String.valueOf(now));
			next.put("end_time", "");
			data.table("shifts").add(next);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("num", next.get("num"));
			return result;
		});

		// the station's closed shifts that ended on the day starting at "time" (Unix seconds), newest first
		server.on("/hand/getClassKnotRecord", params -> {
			data.userByToken(params.get("access_token"));
			long day;
			try {
				day = Long.parseLong(params.get("time"));
			} catch (NumberFormatException e) {
				throw new StationServer.Reply("1004", "日期有误");
			}
			List<Map<String, Object>> closed = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> shift : data.where("shifts", "station_id", params.get("station_id"))) {
				String end = StationData.str(shift, "end_time");
				if (!end.isEmpty() && Long.parseLong(end) >= day && Long.parseLong(end) < day + 86400) {
					closed.add(shift);
				}
			}
			Collections.sort(closed, (a, b) -> Long.compare(Long.parseLong(StationData.str(b, "end_time")),
					Long.parseLong(StationData.str(a, "end_time"))));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, Object> shift : OrderEndpoints.page(closed, params)) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String key : new String[] { "num", "user_nick", "start_time", "end_time" }) {
					row.put(key, StationData.str(shift, key));
				}
				rows.add(row);
			}
			return rows;
		});
	}

	static Map<String, Object> openShift(StationData data, String stationId) {
		for (Map<String, Object> shift : data.where("shifts", "station_id", stationId)) {
			if (StationData.str(shift, "end_time").isEmpty()) {
				return shift;
			}
		}
		return null;
	}

	/** yyyyMMdd, the station's digit (station id - 1), then a two-digit count of its shifts that day. */
	private static String nextNum(StationData data, String stationId, long now) {
		String prefix = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now * 1000))
				+ (OrderEndpoints.parse(stationId, 1) - 1);
		int seq = 1;
		for (Map<String, Object> shift : data.where("shifts", "station_id", stationId)) {
			if (StationData.str(shift, "num").startsWith(prefix)) {
				seq++;
			}
		}
		return prefix + String.format("%02d", seq);
	}

	/** When the order was paid (pay_time, else add_time), in Unix seconds. */
	private static long time(Map<String, Object> order) {
		String paid = StationData.str(order, "pay_time");
		return Long.parseLong(paid.isEmpty() ? StationData.str(order, "add_time") : paid);
	}

	private static double amount(Map<String, Object> row, String field) {
		try {
			return Double.parseDouble(StationData.str(row, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}
}
