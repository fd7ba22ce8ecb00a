// Stand-in station server: orders, oil grades and guns of a station.
package stationserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderEndpoints {

	static final String WAITING = "1", POURING = "2", FINISHED = "3";

	static void register(final StationServer server) {
		final StationData data = server.data;

		// orders of the attendant's station in one state (type), newest first, a page of num rows
		server.on("/hand/getOrderList", params -> {
			data.userByToken(params.get("access_token"));
			String stationId = params.get("station_id");
			List<Map<String, Object>> orders = ordersOf(data, stationId, params.get("type"));
			Map<String, Object> station = data.find("stations", "station_id", stationId);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("count", String.valueOf(orders.size()));
			result.put("sumcount", String.valueOf(orders.size()));
			result.put("is_gun", station == null ? "0" : station.get("is_gun"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> order : page(orders, params)) {
				rows.add(orderRow(data, order));
			}
			result.put("data", rows);
			return result;
		});

		// an attendant takes back his confirmation of a pouring order: checked against his action
		// password (MD5, as the app sends it); the order goes back to waiting without oil, gun or tank
		server.on("/hand/originalOrder", params -> {
			Map<String, Object> user = data.userByToken(params.get("access_token"));
			Map<String, Object> order = data.find("orders", "order_sn", params.get("order_sn"));
			if (order == null || !StationData.str(order, "station_id").equals(StationData.str(user, "station_id"))) {
				throw new StationServer.Reply("1006", "订单不存在");
			}
			if (!StationData.str(user, "action_password").equals(params.get("password"))) {
				throw new StationServer.Reply("1005", "操作密码错误");
			}
			if (!POURING.equals(order.get("state")) || "SUCCESS".equals(order.get("status"))) {
				throw new StationServer.Reply("1007", "订单当前状态不能撤销");
			}
			order.put("state", WAITING);
			order.put("oil_id", "");
			order.put("gun_record_id", "");
			order.put("attendant_id", "");
			order.put("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
			for (Map<String, Object> tube : data.where("tubes", "order_sn", StationData.str(order, "order_sn"))) {
				tube.put("order_sn", "");
			}
			return null;
		});

		// one order with its driver, grade (its own oil_num as it is, else the chosen grade, else the driver's;
		// money = unit price) and gun
		server.on("/hand/getOrderInfo", params -> {
			Map<String, Object> order = data.find("orders", "order_sn", params.get("order_sn"));
			if (order == null) {
				throw new StationServer.Reply("1006", "订单不存在");
			}
			Map<String, Object> result = orderRow(data, order);
			result.put("refund_time", StationData.str(order, "refund_time"));
			if (order.containsKey("oil_num")) {
				return result;
			}
			Map<String, Object> oil = data.find("oils", "id", StationData.str(order, "oil_id"));
			if (oil == null) {
				for (Map<String, Object> o : data.where("oils", "station_id", StationData.str(order, "station_id"))) {
					if (o.get("name").equals(order.get("hold_oil_name"))) {
						oil = o;
					}
				}
			}
			result.remove("oil_num");
			if (oil != null) {
				Map<String, Object> oilNum = new LinkedHashMap<String, Object>();
				oilNum.put("name", oil.get("name"));
				oilNum.put("money", oil.get("price"));
				oilNum.put("updated_at", StationData.str(order, "updated_at"));
				oilNum.put("created_at", StationData.str(order, "add_time"));
				result.put("oil_num", oilNum);
			}
			return result;
		});

		server.on("/hand/getOilNumList", params -> {
			data.userByToken(params.get("access_token"));
			List<Map<String, Object>> oils = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> oil : data.where("oils", "station_id", params.get("station_id"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", oil.get("id"));
				row.put("name", oil.get("name"));
				oils.add(row);
			}
			return oils;
		});

		server.on("/hand/getOilGunList", params -> {
			data.userByToken(params.get("access_token"));
			List<Map<String, Object>> guns = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> gun : data.where("guns", "station_id", params.get("station_id"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", gun.get("id"));
				row.put("gun_id", gun.get("gun_id"));
				row.put("oil_num", gun.get("oil_num"));
				guns.add(row);
			}
			return guns;
		});
	}

	/** The station's orders in the given state, newest first. */
	static List<Map<String, Object>> ordersOf(StationData data, String stationId, String state) {
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : data.where("orders", "station_id", stationId)) {
			if (state == null || state.equals(order.get("state"))) {
				orders.add(order);
			}
		}
		Collections.sort(orders, (a, b) -> Long.compare(Long.parseLong(StationData.str(b, "add_time")),
				Long.parseLong(StationData.str(a, "add_time"))));
		return orders;
	}

	/** Rows of page "page" (from 1) of "num" rows. */
	static <T> List<T> page(List<T> rows, Map<String, String> params) {
		int num = parse(params.get("num"), 15);
		int page = Math.max(1, parse(params.get("page"), 1));
		int from = Math.min(rows.size(), (page - 1) * num);
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + num)));
	}

	static int parse(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * An order as the list screens read it: user, oil_num and oil_gun as objects (null when not set);
	 * an order that holds its own oil_num is sent with it as it is.
	 */
	static Map<String, Object> orderRow(StationData data, Map<String, Object> order) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "order_sn", "add_time", "subject", "buyer_pay_amount", "total_amount",
				"discount_amount", "hold_oil_name", "pay_type", "pay_time", "status" }) {
			row.put(key, StationData.str(order, key));
		}
		row.put("user", order.get("user"));
		Map<String, Object> oil = data.find("oils", "id", StationData.str(order, "oil_id"));
		Map<String, Object> gun = data.find("guns", "id", StationData.str(order, "gun_record_id"));
		Map<String, Object> oilNum = null;
		if (oil != null) {
			oilNum = new LinkedHashMap<String, Object>();
			oilNum.put("name", oil.get("name"));
			oilNum.put("money", StationData.str(order, "buyer_pay_amount"));
			oilNum.put("created_at", StationData.str(order, "add_time"));
			oilNum.put("updated_at", StationData.str(order, "updated_at"));
			oilNum.put("station_id", order.get("station_id"));
			oilNum.put("gun_id", gun == null ? "" : gun.get("gun_id"));
		}
		row.put("oil_num", order.containsKey("oil_num") ? order.get("oil_num") : oilNum);
		Map<String, Object> oilGun = null;
		if (gun != null) {
			oilGun = new LinkedHashMap<String, Object>();
			oilGun.put("oil_num", gun.get("oil_num"));
			oilGun.put("gun_id", gun.get("gun_id"));
			oilGun.put("station_id", gun.get("station_id"));
			oilGun.put("created_at", StationData.str(order, "updated_at"));
		}
		row.put("oil_gun", oilGun);
		row.put("gun_id_name", gun == null ? "" : gun.get("gun_id"));
		return row;
	}
}
