/*
 * Turns the JSON text of an order-detail response into a RequestReturnBean whose list holds a
 * single OrderDetail. The static getOrderList copies code and message, and reads the result object
 * only when code equals HttpUtil.SUCCESS. Scalar fields are copied when their keys exist, and the
 * user, oil_num and oil_gun objects each become a one-element list of the matching inner bean. A
 * JSONException is printed and the partly filled bean is returned, so callers should check the
 * code before reading the list.
 */
package currentorder.unavailable_1.code;

import bean.OrderDetail;
import bean.RequestReturnBean;

import com.tormetro.http.HttpUtil;
import com.tormetro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsJson {

    @SuppressWarnings({"rawtypes"})
    public static RequestReturnBean getOrderList(String result) {
        LogUtils.i("orderlistwaiting", result);
        RequestReturnBean returnBean = new RequestReturnBean();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing code or message throws here, leaving the bean without a list.
            String code = jsonObject.getString("code");
            returnBean.setCode(code);
            returnBean.setMessage(jsonObject.getString("message"));
            if (HttpUtil.SUCCESS.equals(code)) {

                // getJSONObject throws if result is absent or not an object, which skips
                // everything below.
                JSONObject orderJson = jsonObject.getJSONObject("result");

                // The single detail is wrapped in a list because the bean carries results through
                // setListObject.
                List<OrderDetail> listOrderBean = new ArrayList<OrderDetail>();


                OrderDetail orderData = new OrderDetail();

                if (orderJson.has("order_sn")) {
                    orderData.setOrder_sn(orderJson.getString("order_sn"));
                }

                if (orderJson.has("add_time")) {
                    orderData.setAdd_time(orderJson.getString("add_time"));
                }

                if (orderJson.has("pay_time")) {
                    orderData.setPay_time(orderJson.getString("pay_time"));
                }
                if (orderJson.has("pay_type")) {
                    orderData.setPay_type(orderJson.getString("pay_type"));
                }

                if (orderJson.has("status")) {
                    orderData.setStatus(orderJson.getString("status"));
                }


                if (orderJson.has("subject")) {
                    orderData.setSubject(orderJson.getString("subject"));
                }


                if (orderJson.has("buyer_pay_amount")) {
                    orderData.setBuyer_pay_amount(orderJson.getString("buyer_pay_amount"));
                }

                if (orderJson.has("total_amount")) {
                    orderData.setTotal_amount(orderJson.getString("total_amount"));
                }

                if (orderJson.has("discount_amount")) {
                    orderData.setDiscount_amount(orderJson.getString("discount_amount"));
                }

                if (orderJson.has("refund_time")) {
                    orderData.setRefund_time(orderJson.getString("refund_time"));
                }


                // UserBean needs an enclosing instance, so a new OrderDetail is created just for
                // that. Besides the car fields, phone is also read here.
                if (orderJson.has("user")) {
                    JSONObject chilid = orderJson.getJSONObject("user");

                    List<OrderDetail.UserBean> listUser = new ArrayList<OrderDetail.UserBean>();
                    OrderDetail.UserBean userBean = new OrderDetail().new UserBean();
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
                    if (chilid.has("phone")) {
                        userBean.setPhone(chilid.getString("phone"));
                    }
                    // optString yields an empty string for a missing key, so this log line cannot
                    // throw and cut parsing short.
                    LogUtils.e(chilid.optString("created_at"));
                    listUser.add(userBean);
                    orderData.setListUser(listUser);
                }


                // isNull is true both for an absent key and for a JSON null, so one check covers
                // both. Unlike the null oil_gun branch below, no placeholder entry is stored.
                if (!orderJson.isNull("oil_num")) {
                    // A missing or null oil_num leaves the oil list empty.
                    JSONObject chilidoilnum = orderJson.getJSONObject("oil_num");

                    List<OrderDetail.OilNum> listOilNum = new ArrayList<OrderDetail.OilNum>();
                    OrderDetail.OilNum oilNumBean = new OrderDetail().new OilNum();
                    if (chilidoilnum.has("name")) {
                        oilNumBean.setName(chilidoilnum.getString("name"));
                    }
                    if (chilidoilnum.has("money")) {
                        oilNumBean.setMoney(chilidoilnum.getString("money"));
                    }


                    // Both phone and updated_at write the updated_at field. When both keys exist,
                    // the later updated_at read replaces the phone value.
                    if (chilidoilnum.has("phone")) {
                        oilNumBean.setUpdated_at(chilidoilnum.getString("phone"));
                    }


                    if (chilidoilnum.has("updated_at")) {
                        oilNumBean.setUpdated_at(chilidoilnum.getString("updated_at"));
                    }
                    if (chilidoilnum.has("created_at")) {
                        oilNumBean.setCreated_at(chilidoilnum.getString("created_at"));
                    }
                    // As above, optString keeps this log from throwing when created_at is absent.
                    LogUtils.e(chilidoilnum.optString("created_at"));
                    listOilNum.add(oilNumBean);
                    orderData.setOilnum(listOilNum);

                }


                // An absent oil_gun key sets no gun list, while a key holding JSON null reaches
                // the marker branch below.
                if (orderJson.has("oil_gun")) {


                    if (!orderJson.isNull("oil_gun")) {
                        JSONObject chilidoilgun = orderJson.getJSONObject("oil_gun");

                        List<OrderDetail.OilGun> listOilGun = new ArrayList<OrderDetail.OilGun>();
                        OrderDetail.OilGun oilGunBean = new OrderDetail().new OilGun();
                        if (chilidoilgun.has("oil_num")) {
                            oilGunBean.setOil_num(chilidoilgun.getString("oil_num"));
                        }
                        if (chilidoilgun.has("gun_id")) {
                            oilGunBean.setGun_id(chilidoilgun.getString("gun_id"));
                        }
                        if (chilidoilgun.has("station_id")) {
                            oilGunBean.setStation_id(chilidoilgun.getString("station_id"));
                        }

                        listOilGun.add(oilGunBean);
                        orderData.setOilgun(listOilGun);
                    } else {
                        // a null oil_gun is marked with gun id "-2"
                        List<OrderDetail.OilGun> listOilGun = new ArrayList<OrderDetail.OilGun>();
                        OrderDetail.OilGun oilGunBean = new OrderDetail().new OilGun();

                        // The marker sets gun_id alone; the other OilGun fields are left
                        // untouched.
                        oilGunBean.setGun_id("-2");

                        listOilGun.add(oilGunBean);
                        orderData.setOilgun(listOilGun);
                    }

                }

                // Exactly one OrderDetail is added, so a successful parse always yields a
                // one-element list.
                listOrderBean.add(orderData);

                returnBean.setListObject(listOrderBean);
                return returnBean;
            }


        } catch (JSONException e) {
            // Only JSONException is caught: the trace is printed and the method falls through with
            // the fields already set.
            e.printStackTrace();
        }
        return returnBean;
    }
}
