/*
 * Shows a paid order's car brand, car info, oil grade, gun, amount and time from intent extras,
 * speaks the paid amount once the server returns it, and lets staff revoke the order with a
 * password. The BaseUI hooks share the activity's fields. loadViewLayout registers a local
 * receiver, findView_AddListener binds the views and the dialog, and prepareData reads the extras,
 * fills the views and requests the order details, so it needs the views bound first. Revocation
 * goes from the right button to the tip dialog, then the password dialog, then revocationOrder. On
 * success that method sends a refresh broadcast and reopens the matching earlier step with the
 * same extras. A local broadcast of type "4" opens PaySuccessful instead.
 */
package fennenia.fennenia_1.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import bean.JsonUtil;
import bean.OrderBean;
import bean.OrderDetail;
import bean.RequestReturnBean;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.Constants;
import com.tormetro.utils.DialogUtil;
import com.tormetro.utils.MD5Util;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.ScreenUtils;
import com.tormetro.utils.TTSUtils;
import com.tormetro.utils.Utils;
import com.tormetro.yjjy_pos_android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalvorio.zalvorio_1.code.ZalvoRio;
import zalvorio.zalvorio_1.code.OilNumSelecte;
import zalvorio.zalvorio_1.code.PaySuccessful;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayMessageUI extends BaseUI implements DialogUtil.DialogClickCallBack {

    /**
     * Serves both the confirmation dialog and the password dialog; their button clicks come back
     * through callBack.
     */
    private DialogUtil dialogUtil;
    private TextView tv_carnum;
    private TextView tv_car_brand;
    private TextView tv_car_info;
    private TextView tv_oilnum;
    private TextView tv_oilgun;
    private TextView tv_pay;
    private TextView tv_paytime;
    /**
     * order_sn through timer, together with carinfo, are filled from intent extras in prepareData.
     * After a revocation they are forwarded to the next screen, money in its padded form and
     * oilnum_name under the key "oil_name".
     */
    private String order_sn;
    private String car_brand;
    private String oilnum_name;
    private String oilgun_name;
    private String isgun;
    private String is_tube;
    private String carinfo;
    private String money;
    private String timer;
    private List<OrderBean> listBean;
    /**
     * Set from the order-details response; only its buyer_pay_amount is read, to build the spoken
     * text.
     */
    private OrderDetail orderDetail;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.pay_message);
        setRightButton("撤销操作");
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in loadViewLayout, the only place broadcastManager is
        // assigned.
        broadcastManager.unregisterReceiver(mRefreshReceiver);
        super.onDestroy();
    }

    LocalBroadcastManager broadcastManager;
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_MSG);
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    /**
     * Acts only when the "type" extra is "4"; any other value, or none, is ignored. The refresh
     * broadcast this screen sends after a revocation carries "data" and no "type", so it reaches
     * this receiver and does nothing.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("4".equals(type)) {
                // car_brand is the only value handed on to PaySuccessful.
                Intent intent_pay = new Intent(PayMessageUI.this, PaySuccessful.class);
                intent_pay.putExtra("car_brand", car_brand);
                PayMessageUI.this.startActivity(intent_pay);
                PayMessageUI.this.finish();
            }
        }

    };


    /**
     * Posts the order number and, on a success code, maps the response's object into an
     * OrderDetail. Nothing on screen changes; the result is only spoken, and a failure does
     * nothing beyond the handler's default.
     */
    private void getOrderDetails(String order_sn) {
        String url = HttpUtil.getUrl("/hand/getOrderInfo");
        Map<String, String> params = new HashMap<>();
        params.put("order_sn", order_sn);
        HttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
                if (HttpUtil.isSuccess(PayMessageUI.this, returnBean.getCode())) {
                    orderDetail = JSON.parseObject(returnBean.getObject().toString(), OrderDetail.class);
                    if (orderDetail != null) {
                        if (!Utils.isEmity(orderDetail.getBuyer_pay_amount())) {
                            // For example, a buyer_pay_amount of "88.00" is spoken as "已收款88.00元";
                            // an empty amount is skipped.
                            String paid = "已收款" + orderDetail.getBuyer_pay_amount() + "元";
                            TTSUtils.getInstance().speak(paid);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }


    @Override
    protected void findView_AddListener() {
        tv_carnum = (TextView) findViewById(R.id.tv_carnum);
        tv_car_brand = (TextView) findViewById(R.id.tv_car_brand);
        tv_car_info = (TextView) findViewById(R.id.tv_car_info);
        tv_oilnum = (TextView) findViewById(R.id.tv_oilnum);
        tv_oilgun = (TextView) findViewById(R.id.tv_oilgun);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_paytime = (TextView) findViewById(R.id.tv_paytime);

        dialogUtil = new DialogUtil();
        dialogUtil.setCallBack(this);
        // Sizes the dialogs from the current screen width.
        dialogUtil.setDialogWidth(ScreenUtils.getScreenWidth(PayMessageUI.this), false);
    }

    @Override
    protected void prepareData() {
        Intent intent = getIntent();
        order_sn = intent.getStringExtra("order_sn");
        car_brand = intent.getStringExtra("car_brand");
        oilnum_name = intent.getStringExtra("oilnum_name");
        oilgun_name = intent.getStringExtra("oilgun_name");
        isgun = intent.getStringExtra("isgun");
        is_tube = intent.getStringExtra("is_tube");
        money = intent.getStringExtra("money");

        timer = intent.getStringExtra("timer");
        carinfo = intent.getStringExtra("carinfo");
        // The title changes only when the stored station name is non-empty; otherwise the title
        // BaseUI set stays.
        String station_name = MyConfig.getUserInfo(this).get("station_name");
        if (!Utils.isEmity(station_name)) {
            this.setTitle(station_name);
        }
        tv_car_brand.setText(car_brand);
        tv_car_info.setText(carinfo);
        tv_oilnum.setText(oilnum_name);
        tv_oilgun.setText(oilgun_name);
        // Pads amounts that end in a bare point or a single zero to two decimals. "50." becomes
        // "50.00" and then fails the second test, and "50.0" becomes "50.00". "50", "50.5" and
        // "50.55" stay as they are.
        if (money.endsWith(".")) {
            money += "00";
        }
        if (money.endsWith(".0")) {
            money += "0";
        }
        tv_pay.setText(money + "元");
        tv_paytime.setText(timer);
        // The views already show the extras; the details response only triggers speech and leaves
        // them unchanged.
        getOrderDetails(order_sn);
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.z_right:
                // The tip dialog is titled with the car brand text, and its OK button arrives in
                // callBack as tv_dialog_tip_ok.
                dialogUtil.showTipDialog(PayMessageUI.this, tv_car_brand.getText()
                        .toString(), "确认撤销操作？");
                break;

            default:
                break;
        }
    }

    @Override
    protected void back() {
        PayMessageUI.this.finish();
    }

    /**
     * Sends the access token, the order number and the MD5 of the entered password. If MD5Util
     * throws, the exception is printed and the request still goes out without a password field.
     */
    private void revocationOrder(String password) {
        String url = HttpUtil.getUrl("/hand/originalOrder");
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", MyConfig.getToken(this));
        params.put("order_sn", order_sn);
        try {
            params.put("password", new MD5Util().createMD5(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
                if (HttpUtil.isSuccess(PayMessageUI.this, returnBean.getCode())) {
                    MyApplication.getInstance().showToast("撤销成功");
                    // The same refresh intent is sent through LocalBroadcastManager and also as a
                    // normal context broadcast, so receivers registered either way for this action
                    // can get it.
                    Intent intent_back = new Intent(Constants.ACTION_MSG);
                    intent_back.putExtra("data", "refresh");
                    LocalBroadcastManager.getInstance(PayMessageUI.this).sendBroadcast(intent_back);
                    sendBroadcast(intent_back);
                    // Returns to the step that matches the order. Tube orders go to FenneNiaUI,
                    // orders with isgun "0" go to oil-grade selection, and everything else,
                    // including a missing isgun, goes to gun selection.
                    if ("1".equals(is_tube)) {
                        Intent jump_refule_ui = new Intent(PayMessageUI.this, FenneNiaUI.class);
                        jump_refule_ui.putExtra("order_sn", order_sn);
                        jump_refule_ui.putExtra("car_brand", car_brand);
                        // Turns "#" back into "号", so "92#" is passed on as "92号".
                        jump_refule_ui.putExtra("oil_name", oilnum_name.replace("#", "号"));
                        jump_refule_ui.putExtra("money", money);
                        jump_refule_ui.putExtra("timer", timer);
                        jump_refule_ui.putExtra("carinfo", carinfo);
                        jump_refule_ui.putExtra("isgun", isgun);
                        jump_refule_ui.putExtra("is_tube", is_tube);
                        PayMessageUI.this.startActivity(jump_refule_ui);
                        PayMessageUI.this.finish();
                    } else {
                        if ("0".equals(isgun)) {
                            Intent intent_gun = new Intent(PayMessageUI.this, OilNumSelecte.class);
                            intent_gun.putExtra("order_sn", order_sn);
                            intent_gun.putExtra("car_brand", car_brand);
                            intent_gun.putExtra("oil_name", oilnum_name.replace("#", "号"));
                            intent_gun.putExtra("money", money);
                            intent_gun.putExtra("timer", timer);
                            intent_gun.putExtra("carinfo", carinfo);
                            intent_gun.putExtra("isgun", isgun);
                            intent_gun.putExtra("is_tube", is_tube);
                            PayMessageUI.this.startActivity(intent_gun);
                            PayMessageUI.this.finish();
                        } else {
                            Intent intent_gun = new Intent(PayMessageUI.this, ZalvoRio.class);
                            intent_gun.putExtra("order_sn", order_sn);
                            intent_gun.putExtra("car_brand", car_brand);
                            intent_gun.putExtra("oil_name", oilnum_name.replace("#", "号"));
                            intent_gun.putExtra("money", money);
                            intent_gun.putExtra("timer", timer);
                            intent_gun.putExtra("carinfo", carinfo);
                            intent_gun.putExtra("isgun", isgun);
                            intent_gun.putExtra("is_tube", is_tube);
                            PayMessageUI.this.startActivity(intent_gun);
                            PayMessageUI.this.finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void callBack(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_tip_ok:
                dialogUtil.dismissDialog();
                dialogUtil.showPasswordDialog(this);
                break;
            case R.id.tv_dialog_tip_ok_1:
                if (dialogUtil.getEditText().getText().toString().length() != 0) {
                    String password = dialogUtil.getEditText().getText().toString();
                    revocationOrder(password);
                    dialogUtil.dismissDialog();
                } else {
                    MyApplication.getInstance().showToast("请输入密码");
                }
                break;
        }
    }
}
