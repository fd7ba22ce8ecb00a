/*
 * Turns a JSON order-history response into a RequestReturnBean. Code and message are copied first,
 * and only when the code equals HttpUtil.SUCCESS is result.data walked into a list of OrderData.
 * Each order gets its flat string fields plus up to three nested lists (user, oil_num and
 * oil_gun), each holding at most one item built from a nested object. A JSONException stops
 * parsing, and the bean is returned with whatever was set before the failure, so callers should
 * check the code rather than rely on a list being present.
 */
package history.history_1.code;

import bean.OrderData;
import bean.RequestReturnBean;

import com.tormetro.http.HttpUtil;
import com.tormetro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 消费记录
 *
 */

public class History_OrderListJson {

    /**
     * Takes the raw response body. A missing code or message, or a success response without
     * result.data, throws inside the try and is swallowed, leaving the list unset.
     */
    public static RequestReturnBean getOrderList(String result) {
        LogUtils.i("orderlisthistory", result);
        RequestReturnBean returnBean = new RequestReturnBean();
        try {
            JSONObject jsonobj = new JSONObject(result);
            String code = jsonobj.getString("code");
            returnBean.setCode(code);
            returnBean.setMessage(jsonobj.getString("message"));
            // On any other code no list is set at all; only code and message are filled.
            if (HttpUtil.SUCCESS.equals(code)) {
                JSONObject jsonobj1 = jsonobj.getJSONObject("result");
                JSONArray jsonarr = jsonobj1.getJSONArray("data");
                JSONObject jsonobj2;
                List<OrderData> orderList = new ArrayList<OrderData>();
                for (int j = 0; j < jsonarr.length(); j++) {
                    jsonobj2 = jsonarr.getJSONObject(j);
                    OrderData orderData = new OrderData();
                    // Each scalar field is copied only when its key is present, so an absent key
                    // leaves that setter uncalled.
                    if (jsonobj2.has("order_sn"))
                        orderData.setOrder_sn(jsonobj2.getString("order_sn"));
                    if (jsonobj2.has("add_time"))
                        orderData.setAdd_time(jsonobj2.getString("add_time"));
                    if (jsonobj2.has("subject"))
                        orderData.setSubject(jsonobj2.getString("subject"));
                    if (jsonobj2.has("buyer_pay_amount"))
                        orderData.setBuyer_pay_amount(jsonobj2.getString("buyer_pay_amount"));
                    if (jsonobj2.has("gun_id_name"))
                        orderData.setGun_id_name(jsonobj2.getString("gun_id_name"));

                    LogUtils.e(jsonobj2.optString("user"));
                    // has() alone is not enough here, because a key holding JSON null is still
                    // present and getJSONObject would throw on it, aborting the whole parse.
                    if (jsonobj2.has("user") && !jsonobj2.isNull("user")) {
                        JSONObject userJson = jsonobj2.getJSONObject("user");
                        List<OrderData.UserBean> listUser = new ArrayList<>();
                        OrderData orderData1 = new OrderData();
                        // UserBean is an inner class of OrderData, so it needs an enclosing
                        // instance. A separate throwaway OrderData supplies it instead of the
                        // order being filled.
                        OrderData.UserBean beanItem = orderData1.new UserBean();
                        if (userJson.has("user_id"))
                            beanItem.setUser_id(userJson.getString("user_id"));
                        if (userJson.has("car_color"))
                            beanItem.setCar_color(userJson.getString("car_color"));
                        if (userJson.has("car_name"))
                            beanItem.setCar_name(userJson.getString("car_name"));
                        if (userJson.has("car_brand"))
                            beanItem.setCar_brand(userJson.getString("car_brand"));

                        listUser.add(beanItem);
                        // The list always has exactly one element. An order without a user key, or
                        // with user null, never gets setListUser called.
                        orderData.setListUser(listUser);
                    }


                    if (jsonobj2.has("oil_num") && !jsonobj2.isNull("oil_num")) {
                        JSONObject oilNumJson = jsonobj2.getJSONObject("oil_num");
                        List<OrderData.OilNum> listOilNum = new ArrayList<>();
                        OrderData orderData2 = new OrderData();
                        OrderData.OilNum beanItem1 = orderData2.new OilNum();
                        if (oilNumJson.has("name"))
                            beanItem1.setName(oilNumJson.getString("name"));
                        if (oilNumJson.has("money"))
                            beanItem1.setMoney(oilNumJson.getString("money"));
                        if (oilNumJson.has("updated_at"))
                            beanItem1.setUpdated_at(oilNumJson.getString("updated_at"));

                        if (oilNumJson.has("created_at"))
                            beanItem1.setCreated_at(oilNumJson.getString("created_at"));
                        LogUtils.e(oilNumJson.optString("created_at"));
                        listOilNum.add(beanItem1);
                        // Same one-item list shape as the user block, stored through setOilnum.
                        orderData.setOilnum(listOilNum);
                    }

                    // An absent "oil_gun" leaves the list empty. An explicit null yields one
                    // OilGun with gun_id "-2", so readers can tell the two cases apart.
                    if (jsonobj2.has("oil_gun")) {
                        if (jsonobj2.isNull("oil_gun")) {
                            List<OrderData.OilGun> listOilGun = new ArrayList<>();
                            OrderData orderData3 = new OrderData();
                            OrderData.OilGun beanItem2 = orderData3.new OilGun();
                            beanItem2.setGun_id("-2");
                            listOilGun.add(beanItem2);
                            orderData.setOilGun(listOilGun);
                        } else {
                            // Reached only for a non-null value, so this throws only if oil_gun
                            // holds something other than an object.
                            JSONObject oilGunJson = jsonobj2.getJSONObject("oil_gun");
                            List<OrderData.OilGun> listOilGun = new ArrayList<>();
                            OrderData orderData3 = new OrderData();
                            OrderData.OilGun beanItem2 = orderData3.new OilGun();
                            if (oilGunJson.has("oil_num"))
                                beanItem2.setOil_num(oilGunJson.getString("oil_num"));
                            if (oilGunJson.has("gun_id"))
                                beanItem2.setGun_id(oilGunJson.getString("gun_id"));
                            if (oilGunJson.has("station_id"))
                                beanItem2.setStation_id(oilGunJson.getString("station_id"));
                            if (oilGunJson.has("created_at"))
                                beanItem2.setCreated_at(oilGunJson.getString("created_at"));

                            listOilGun.add(beanItem2);
                            orderData.setOilGun(listOilGun);
                        }
                    }

                    // Orders are appended in array order, so the list mirrors the order of the
                    // response's data array.
                    orderList.add(orderData);
                }
                returnBean.setListObject(orderList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnBean;
    }
}
