/*
 * Parses the JSON text of an order-list reply into a RequestReturnBean: code and message, and when
 * the code equals HttpUtil.SUCCESS, a list of OrderData built from result.data. Each order gets
 * its optional fields, plus at most one user, one oil entry and one gun entry, each wrapped in a
 * one-element list; the count from result is copied onto every order. A JSONException is printed
 * and the bean is returned with whatever was set before it, so an error after the code is read
 * leaves the list null.
 */
package currentorder.unavailable_1.code;

import bean.OrderData;
import bean.RequestReturnBean;

import com.tormetro.http.HttpUtil;
import com.tormetro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Pouring_OrderListJson {
	
	public static RequestReturnBean getOrderList(String result){
		LogUtils.i("orderlistwaiting", result);
		RequestReturnBean returnBean = new RequestReturnBean<>();
		try {
			JSONObject jsonObject = new JSONObject(result);

			String code = jsonObject.getString("code");
			returnBean.setCode(code);
			returnBean.setMessage(jsonObject.getString("message"));
			// Any other code returns with only code and message set and no list.
			if (HttpUtil.SUCCESS.equals(code)) {//请求数据成功
				JSONObject resultJson = jsonObject.getJSONObject("result");
				JSONArray jsonArray = resultJson.getJSONArray("data");
				// count is required here: a missing count throws and drops the whole page.
				String count = resultJson.getString("count");
				List<OrderData> listOrderBean = new ArrayList<OrderData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject orderJson = jsonArray.getJSONObject(i);
					
					
					OrderData orderData = new OrderData();
					// Each optional key is copied only when present; an absent key leaves that
					// OrderData field as it was constructed.
					if (orderJson.has("order_sn")) {
						orderData.setOrder_sn(orderJson.getString("order_sn"));
					}
					if (orderJson.has("add_time")) {
						orderData.setAdd_time(orderJson.getString("add_time"));
					}
					if (orderJson.has("subject")) {
						orderData.setSubject(orderJson.getString("subject"));
					}
					if (orderJson.has("buyer_pay_amount")) {
						orderData.setBuyer_pay_amount(orderJson
								.getString("buyer_pay_amount"));
					}
					if(orderJson.has("hold_oil_name")){
						orderData.setHold_oil_name(orderJson.getString("hold_oil_name"));
					}

					// Without "user" the order gets no user list, yet the adapter and the
					// long-press handler both read its element 0.
					if (orderJson.has("user")) {
						JSONObject chilid = orderJson.getJSONObject("user");

						List<OrderData.UserBean> listUser = new ArrayList<OrderData.UserBean>();
						// Creating an inner-class UserBean needs an outer OrderData instance, so a
						// throwaway one is built here.
						OrderData.UserBean userBean = new OrderData().new UserBean();
						if (chilid.has("user_id")) {
							userBean.setUser_id(chilid.getString("user_id"));
						}
						if (chilid.has("car_color")) {
							userBean.setCar_color(chilid.getString("car_color"));
						}
						if (chilid.has("car_name")) {
							userBean.setCar_name(chilid.getString("car_name"));
						}
						if (chilid.has("car_brand")) {
							userBean.setCar_brand(chilid.getString("car_brand"));

						}
						listUser.add(userBean);
						orderData.setListUser(listUser);

					}
					// A missing or null "oil_num" leaves the oil list empty. Any other non-object
					// throws; the catch below then ends parsing of the whole reply.
					if (!orderJson.isNull("oil_num")) {
						if (orderJson.has("oil_num")) {
							JSONObject chilidoilnum = orderJson
									.getJSONObject("oil_num");

							List<OrderData.OilNum> listOilNum = new ArrayList<OrderData.OilNum>();
							OrderData.OilNum oilNumBean = new OrderData().new OilNum();
							if (chilidoilnum.has("name")) {
								oilNumBean.setName(chilidoilnum
										.getString("name"));
							}
							if (chilidoilnum.has("money")) {
								oilNumBean.setMoney(chilidoilnum
										.getString("money"));
							}
							if (chilidoilnum.has("station_id")) {
								oilNumBean.setStation_id(chilidoilnum
										.getString("station_id"));
							}
							if (chilidoilnum.has("created_at")) {
								oilNumBean.setCreated_at(chilidoilnum
										.getString("created_at"));
							}
							if (chilidoilnum.has("gun_id")) {
								oilNumBean.setCreated_at(chilidoilnum
										.getString("gun_id"));
							}
							listOilNum.add(oilNumBean);
							orderData.setOilnum(listOilNum);
						}
					}
					
						// A present but null oil_gun becomes a one-element list whose gun_id is
						// "-2"; an absent key leaves the order with no gun list at all.
						if (orderJson.has("oil_gun")) {
							if (!orderJson.isNull("oil_gun")) {
								
								JSONObject chilidoilgun = orderJson.getJSONObject("oil_gun");
								
								List<OrderData.OilGun> listOilgun = new ArrayList<OrderData.OilGun>();
								OrderData.OilGun oilGunBean = new OrderData().new OilGun();
							
								if (chilidoilgun.has("oil_num")) {
									
									oilGunBean.setOil_num(chilidoilgun
											.getString("oil_num"));
								}
								if (chilidoilgun.has("gun_id")) {
									oilGunBean.setGun_id(chilidoilgun
											.getString("gun_id"));
								}
								if (chilidoilgun.has("station_id")) {
									oilGunBean.setStation_id(chilidoilgun
											.getString("station_id"));
								}
								if (chilidoilgun.has("created_at")) {
									oilGunBean.setCreated_at(chilidoilgun
											.getString("created_at"));
								}
								if (chilidoilgun.has("gun_id")) {
									oilGunBean.setGun_id(chilidoilgun
											.getString("gun_id"));
								}
								listOilgun.add(oilGunBean);
								orderData.setOilGun(listOilgun);
							}else{
								// 没有油枪时用-2标记
								List<OrderData.OilGun> listOilgun = new ArrayList<OrderData.OilGun>();
								OrderData.OilGun oilGunBean = new OrderData().new OilGun();
								oilGunBean.setGun_id("-2");
								listOilgun.add(oilGunBean);
								orderData.setOilGun(listOilgun);
							}
						}
						// Every order carries the same total count taken from result.
						orderData.setCount(count);
					listOrderBean.add(orderData);
				}
				returnBean.setListObject(listOrderBean);
			}
		} catch (JSONException e) {
			// The partly filled bean is still returned, and callers decide from its code.
			e.printStackTrace();
		}
		
		return returnBean;
		
	}

}
