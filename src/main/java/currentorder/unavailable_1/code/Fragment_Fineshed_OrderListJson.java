/*
 * Turns the JSON text of an order-list response into a RequestReturnBean whose list holds one
 * OrderData per entry of result.data. The top-level code and message are read first, and the order
 * list is built only when the code equals HttpUtil.SUCCESS. Each order takes its flat string
 * fields when present, and its nested user, oil_num and oil_gun objects each become a one-element
 * list on the order. A JSONException ends parsing and returns the bean as filled so far, which
 * Fragment_Finished then checks through its code.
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

public class Fragment_Fineshed_OrderListJson {

    /**
     * Static and stateless, so it can be called from any response callback; the raw input is
     * logged in full before parsing.
     */
    public static RequestReturnBean getOrderList(String result) {
        LogUtils.i("orderlistwaiting", result);
        RequestReturnBean returnBean = new RequestReturnBean();
        try {
            JSONObject object = new JSONObject(result);

            // getString throws when code or message is absent, so such a response yields a bean
            // with no code set, or only the code, and no list.
            String code = object.getString("code");
            returnBean.setCode(code);
            returnBean.setMessage(object.getString("message"));
            if (HttpUtil.SUCCESS.equals(code)) {
                JSONObject resultJson = object.getJSONObject("result");

                JSONArray jsonArray = resultJson.getJSONArray("data");
                // count is read once as a string and copied onto every order below, so each row
                // carries the same value.
                String count = resultJson.getString("count");

                List<OrderData> listOrderBean = new ArrayList<OrderData>();
                // A JSONException inside this loop skips setListObject, so one malformed entry
                // discards the whole page, while code and message stay set. Example: 15 entries
                // where entry 4 has user as a string; getJSONObject throws and the bean returns
                // with no list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject child = jsonArray.getJSONObject(i);
                    OrderData order = new OrderData();

                    if (child.has("order_sn")) {
                        order.setOrder_sn(child.getString("order_sn"));
                    }
                    if (child.has("add_time")) {
                        order.setAdd_time(child.getString("add_time"));
                    }
                    if (child.has("subject")) {
                        order.setSubject(child.getString("subject"));
                    }
                    if (child.has("buyer_pay_amount")) {
                        order.setBuyer_pay_amount(child.getString("buyer_pay_amount"));
                    }
                    if (child.has("gun_id_name")) {
                        order.setGun_id_name(child.getString("gun_id_name"));
                    }

                    if (child.has("user")) {
                        // With has plus isNull, a missing or JSON-null user sets no user list on
                        // the order; only an object is read.
                        if (!child.isNull("user")) {
                            JSONObject chilid = child.getJSONObject("user");
                            List<OrderData.UserBean> listUser = new
                                    ArrayList<OrderData.UserBean>();
                            // UserBean is an inner class of OrderData, so a throwaway OrderData
                            // instance is needed to construct it; the same pattern recurs for
                            // OilNum and OilGun.
                            OrderData ordertemp = new OrderData();
                            OrderData.UserBean userChilid = ordertemp.new UserBean();
                            if (chilid.has("user_id")) {
                                userChilid.setUser_id(chilid.getString("user_id"));
                            }
                            if (chilid.has("car_color")) {
                                userChilid.setCar_color(chilid.getString("car_color"));
                            }
                            if (chilid.has("car_name")) {
                                userChilid.setCar_name(chilid.getString("car_name"));
                            }
                            if (chilid.has("car_brand")) {
                                userChilid.setCar_brand(chilid.getString("car_brand"));
                            }

                            listUser.add(userChilid);
                            order.setListUser(listUser);
                        }

                    }

                    // A missing or null oil_num leaves the oil list empty.
                    if (!child.isNull("oil_num")) {

                        // isNull is also true for a missing key, so reaching here means oil_num
                        // holds a value; if that value is not an object, getJSONObject throws and
                        // the page is lost as described above.
                        JSONObject chilidoilnum = child.getJSONObject("oil_num");
                        List<OrderData.OilNum> listOilNum = new ArrayList<OrderData.OilNum>();
                        OrderData temp = new OrderData();
                        OrderData.OilNum oilnumchilid = temp.new OilNum();
                        if (chilidoilnum.has("name")) {
                            oilnumchilid.setName(chilidoilnum.getString("name"));
                        }
                        if (chilidoilnum.has("money")) {
                            oilnumchilid.setMoney(chilidoilnum.getString("money"));
                        }
                        if (chilidoilnum.has("updated_at")) {
                            oilnumchilid.setUpdated_at(chilidoilnum.getString("updated_at"));
                        }
                        if (chilidoilnum.has("created_at")) {
                            oilnumchilid.setCreated_at(chilidoilnum.getString("created_at"));
                        }
                        // optString yields an empty string instead of throwing when created_at is
                        // absent, so this log call cannot abort parsing.
                        LogUtils.e(chilidoilnum.optString("created_at"));

                        listOilNum.add(oilnumchilid);
                        order.setOilnum(listOilNum);

                    }

                    // Three cases: no oil_gun key leaves oilGun unset, a JSON null gets the marker
                    // entry built below, and an object is copied into a one-element list.
                    if (child.has("oil_gun")) {

                        if (!child.isNull("oil_gun")) {
                            JSONObject chilidoilgun = child.getJSONObject("oil_gun");
                            List<OrderData.OilGun> listOilGun = new ArrayList<OrderData.OilGun>();
                            OrderData tempgun = new OrderData();
                            OrderData.OilGun oilgunchilid = tempgun.new OilGun();

                            if (chilidoilgun.has("oil_num")) {
                                oilgunchilid.setOil_num(chilidoilgun.getString("oil_num"));
                            }
                            if (chilidoilgun.has("gun_id")) {
                                oilgunchilid.setGun_id(chilidoilgun.getString("gun_id"));
                            }
                            if (chilidoilgun.has("station_id")) {
                                oilgunchilid.setStation_id(chilidoilgun.getString("station_id"));
                            }
                            if (chilidoilgun.has("created_at")) {
                                oilgunchilid.setCreated_at(chilidoilgun.getString("created_at"));
                            }

                            if (chilidoilgun.has("gun_id")) {

                                oilgunchilid.setGun_id(chilidoilgun.getString("gun_id"));
                            }

                            listOilGun.add(oilgunchilid);
                            order.setOilGun(listOilGun);
                        } else {

                            // "-2" marks an order without an oil gun
                            List<OrderData.OilGun> listOilGun = new ArrayList<OrderData.OilGun>();
                            OrderData tempgun = new OrderData();
                            OrderData.OilGun oilgunchilid = tempgun.new OilGun();
                            oilgunchilid.setGun_id("-2");
                            listOilGun.add(oilgunchilid);
                            order.setOilGun(listOilGun);
                        }
                    }

                    // Every order gets the page-level count, not a value of its own.
                    order.setCount(count);
                    listOrderBean.add(order);
                }
                // Reached only after the whole loop succeeds; for a non-success code the bean
                // carries code and message with no list.
                returnBean.setListObject(listOrderBean);

            }


        } catch (JSONException e) {
            // The exception is only printed; callers get no error flag and must rely on the code
            // and list they receive.
            e.printStackTrace();
        }

        return returnBean;
    }
}
