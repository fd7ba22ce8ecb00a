/*
 * Turns the JSON text of an order-list response into a RequestReturnBean. The static getOrderList
 * first copies code and message. Only when code equals HttpUtil.SUCCESS does it build one
 * OrderData per entry of result.data, wrapping the nested user and oil_num objects each in a
 * one-element list. Any JSONException is printed and the partly filled bean is returned, so
 * callers must check the code and whether a list was set.
 */
package currentorder.unavailable_1.code;

import bean.CountBean;
import bean.OrderData;
import bean.RequestReturnBean;

import com.tormetro.http.HttpUtil;
import com.tormetro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Waitting_OrderListJson {

    @SuppressWarnings({"rawtypes"})
    public static RequestReturnBean getOrderList(String result) {
        LogUtils.i("orderlistwaiting", result);
        RequestReturnBean returnBean = new RequestReturnBean();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when code or message is missing, which ends parsing before any list
            // is built.
            String code = jsonObject.getString("code");
            returnBean.setCode(code);
            returnBean.setMessage(jsonObject.getString("message"));
            if (HttpUtil.SUCCESS.equals(code)) {

                JSONObject resultJson = jsonObject.getJSONObject("result");

                // get and getJSONArray throw JSONException when count, is_gun or data is absent,
                // so a success response lacking any of them returns without a list.
                Object count = resultJson.get("count");
                Object is_gun = resultJson.get("is_gun");
                JSONArray jsonArray = resultJson.getJSONArray("data");
                LogUtils.e(count.toString());

                List<OrderData> listOrderBean = new ArrayList<OrderData>();
                CountBean countBean = new CountBean();
                countBean.setCount(count.toString());
                countBean.setIs_gun(is_gun.toString());
                // Entries keep the array order, and an empty data array yields an empty list that
                // is still set on the bean.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    OrderData orderData = new OrderData();

                    // Each scalar field is copied only when its key exists; otherwise that setter
                    // is never called.
                    if (object.has("order_sn")) {
                        orderData.setOrder_sn(object.getString("order_sn"));
                    }

                    if (object.has("add_time")) {
                        orderData.setAdd_time(object.getString("add_time"));
                    }

                    if (object.has("subject")) {
                        orderData.setSubject(object.getString("subject"));
                    }
                    if (object.has("buyer_pay_amount")) {
                        orderData.setBuyer_pay_amount(object.getString("buyer_pay_amount"));
                    }

                    if (object.has("hold_oil_name")) {
                        orderData.setHold_oil_name(object.getString("hold_oil_name"));
                    }


                    if (object.has("user")) {
                        JSONObject chilid = object.getJSONObject("user");

                        List<OrderData.UserBean> listUser = new ArrayList<OrderData.UserBean>();
                        // UserBean is an inner class, so a throwaway OrderData serves as its
                        // enclosing instance. The user list always holds exactly one entry.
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

                    // Without an oil_num key no oil list is set at all, unlike the "null" case
                    // below, which still stores an entry.
                    if (object.has("oil_num")) {

                        // A value whose string form is "null" takes the else branch. That branch
                        // stores one OilNum with all four fields as empty strings, so the list
                        // still has one entry.
                        if (!object.getString("oil_num").equals("null")) {
                            JSONObject chilidoilnum = object.getJSONObject("oil_num");

                            List<OrderData.OilNum> listOilNum = new ArrayList<OrderData.OilNum>();
                            OrderData.OilNum oilNumBean = new OrderData().new OilNum();
                            if (chilidoilnum.has("name")) {
                                oilNumBean.setName(chilidoilnum.getString("name"));
                            }
                            if (chilidoilnum.has("money")) {
                                oilNumBean.setMoney(chilidoilnum.getString("money"));
                            }
                            if (chilidoilnum.has("updated_at")) {
                                oilNumBean.setUpdated_at(chilidoilnum.getString("updated_at"));
                            }
                            if (chilidoilnum.has("created_at")) {
                                oilNumBean.setCreated_at(chilidoilnum.getString("created_at"));
                            }
                            listOilNum.add(oilNumBean);
                            orderData.setOilnum(listOilNum);
                        } else {
                            List<OrderData.OilNum> listOilNum = new ArrayList<OrderData.OilNum>();
                            OrderData.OilNum oilNumBean = new OrderData().new OilNum();
                            oilNumBean.setName("");
                            oilNumBean.setMoney("");
                            oilNumBean.setUpdated_at("");
                            oilNumBean.setCreated_at("");
                            listOilNum.add(oilNumBean);
                            orderData.setOilnum(listOilNum);
                        }

                    }
                    // Every array element yields an OrderData, even one that has none of the
                    // expected keys.
                    listOrderBean.add(orderData);
                }
                returnBean.setListObject(listOrderBean);
                return returnBean;
            }


        } catch (JSONException e) {
            // Only JSONException is caught; the bean is returned with what was set before the
            // failure.
            e.printStackTrace();
        }
        return returnBean;
    }
}
