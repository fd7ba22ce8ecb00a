// Stand-in station server: taking a waiting order (assign oil/gun, link a tank record).
package stationserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TakeEndpoints {

	static void register(final StationServer server) {
		final StationData data = server.data;

		// the attendant confirms grade, gun (record id, "" = none) and amount: the order starts pouring
		server.on("/hand/updateOrder", params -> {
			Map<String, Object> user = data.userByToken(params.get("access_token"));
			Map<String, Object> order = waitingOrder(data, user, params.get("order_sn"));
			String stationId = StationData.str(user, "station_id");
			Map<String, Object> oil = data.find("oils", "id", params.get("oil_id"));
			if (oil == null || !stationId.equals(oil.get("station_id"))) {
				throw new StationServer.Reply("1006", "请选择油品");
			}
			String gunId = params.get("gun_id") == null ? "" : params.get("gun_id");
			if (!gunId.isEmpty()) {
				Map<String, Object> gun = data.find("guns", "id", gunId);
				if (gun == null || !stationId.equals(gun.get("station_id")) || !oil.get("id").equals(gun.get("oil_num"))) {
					throw new StationServer.Reply("1007", "油枪与油品不符");
				}
			}
			String money = amount(params.get("money"));
			pour(order, user, (String) oil.get("id"), gunId, money);
			return OrderEndpoints.orderRow(data, order);
		});

		// links one unlinked tank record of the station to a waiting order: the order starts pouring
		// with the record's grade, gun and money
		server.on("/hand/setOrderTube", params -> {
			Map<String, Object> user = data.userByToken(params.get("access_token"));
			Map<String, Object> order = waitingOrder(data, user, params.get("order_sn"));
			Map<String, Object> tube = data.find("tubes", "tube_id", params.get("tube_id"));
			if (tube == null || !StationData.str(user, "station_id").equals(tube.get("station_id"))) {
				throw new StationServer.Reply("1009", "加油记录不存在");
			}
			if (!StationData.str(tube, "order_sn").isEmpty()) {
				throw new StationServer.Reply("1010", "该加油记录已关联订单");
			}
			tube.put("order_sn", order.get("order_sn"));
			pour(order, user, StationData.str(tube, "oil_num"), StationData.str(tube, "gun"), StationData.str(tube, "money"));
			return OrderEndpoints.orderRow(data, order);
		});

		// the station's tank records not yet linked to an order, newest first, a page of num rows;
		// oil_num (grade id) and oil_gun (gun record id) filter when given
		server.on("/hand/getTubeList", params -> {
			Map<String, Object> user = data.userByToken(params.get("access_token"));
			String oilNum = params.get("oil_num");
			String oilGun = params.get("oil_gun");
			List<Map<String, Object>> tubes = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> tube : data.where("tubes", "station_id", StationData.str(user, "station_id"))) {
				if (StationData.str(tube, "order_sn").isEmpty()
						&& (oilNum == null || oilNum.isEmpty() || oilNum.equals(tube.get("oil_num")))
						&& (oilGun == null || oilGun.isEmpty() || oilGun.equals(tube.get("gun")))) {
					tubes.add(tube);
				}
			}
			Collections.sort(tubes, (a, b) -> Long.compare(Long.parseLong(StationData.str(b, "add_time")),
					Long.parseLong(StationData.str(a, "add_time"))));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> tube : tubes) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("tube_id", tube.get("tube_id"));
				row.put("money", tube.get("money"));
				row.put("rise", tube.get("rise"));
				row.put("add_time", format.format(new Date(Long.parseLong(StationData.str(tube, "add_time")) * 1000)));
				Map<String, Object> oil = data.find("oils", "id", StationData.str(tube, "oil_num"));
				Map<String, Object> oilNumRow = new LinkedHashMap<String, Object>();
				oilNumRow.put("oil_num_id", tube.get("oil_num"));
				oilNumRow.put("name", oil == null ? "" : oil.get("name"));
				row.put("oil_num", oilNumRow);
				Map<String, Object> gun = data.find("guns", "id", StationData.str(tube, "gun"));
				Map<String, Object> gunRow = null;
				if (gun != null) {
					gunRow = new LinkedHashMap<String, Object>();
					gunRow.put("gun_id", gun.get("gun_id"));
					gunRow.put("id", gun.get("id"));
				}
				row.put("gun", gunRow);
				rows.add(row);
			}
			return OrderEndpoints.page(rows, params);
		});
	}

	/** The customer pays an order (what the payment side does before the type "4" push). */
	public static void markPaid(StationData data, String orderSn) {
		synchronized (data) {
			Map<String, Object> order = data.find("orders", "order_sn", orderSn);
			String now = String.valueOf(System.currentTimeMillis() / 1000);
			order.put("status", "SUCCESS");
			order.put("pay_time", now);
			order.put("updated_at", now);
			order.put("state", OrderEndpoints.FINISHED);
		}
	}

	/** The order of the attendant's station; 2020 when it is no longer waiting. */
	private static Map<String, Object> waitingOrder(StationData data, Map<String, Object> user, String orderSn)
			throws StationServer.Reply {
		Map<String, Object> order = data.find("orders", "order_sn", orderSn);
		if (order == null || !StationData.str(user, "station_id").equals(order.get("station_id"))) {
			throw new StationServer.Reply("1005", "订单不存在");
		}
		if (!OrderEndpoints.WAITING.equals(order.get("state"))) {
			throw new StationServer.Reply("2020", "订单已被其他加油员确认");
		}
		return order;
	}

	/** A positive amount of at most 4 integer digits and 2 decimals, as the keypad allows. */
	private static String amount(String money) throws StationServer.Reply {
		if (money == null || !money.matches("\\d{1,4}(\\.\\d{0,2})?") || Double.parseDouble(money) == 0) {
			throw new StationServer.Reply("1008", "请输入正确加油金额");
		}
		return money;
	}

	private static void pour(Map<String, Object> order, Map<String, Object> user, String oilId, String gunId, String money) {
		order.put("oil_id", oilId);
		order.put("gun_record_id", gunId);
		order.put("buyer_pay_amount", money);
		order.put("total_amount", money);
		order.put("attendant_id", user.get("user_id"));
		order.put("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
		order.put("state", OrderEndpoints.POURING);
	}
}
