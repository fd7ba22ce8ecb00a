/*
 * Shows the running totals of the current shift for the user's station and lets the operator close
 * that shift. Each time the screen resumes, getClassKnotInfo posts the token and station_id. It
 * parses the reply into shiftBean, and setValue copies the fields into the text views and hands
 * the oil order list to the adapter. Tapping submit opens a confirm dialog only once shiftBean is
 * loaded. Confirming calls classKnot, which posts the shift num and, on success, reloads the info.
 * The right title button opens ShiftHistoryUI.
 */
package pelrelix.pelrelix_1.code;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import bean.JsonUtil;
import bean.RequestReturnBean;
import bean.ShiftBean;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.DialogUtil;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.ScreenUtils;
import com.tormetro.utils.TimeUtil;
import com.tormetro.utils.Utils;
import com.tormetro.view.MyListView;
import com.tormetro.yjjy_pos_android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import pelrelix.shiftingofdutyhistory_1.code.ShiftHistoryUI;

public class PelreLixUI extends BaseUI implements DialogUtil.DialogClickCallBack {
    /**
     * Oil order rows of the loaded shift. It is null until the first reply arrives, and setValue
     * replaces it on each reload.
     */
    private List<Map<String, String>> listMap;
    private TextView tv_num;//交班次数
    private TextView tv_total_money;//总金额
    private TextView tv_sale_money;//成品油总金额
    private TextView tv_discount_money;//涵盖优惠总金额
    private TextView tv_starttime;//开始时间
    private TextView tv_endtime;//结束时间
    private TextView tv_total_weight;//总加气量
    private MyListView lv_shift;
    private PelreLixAdapter adapter;
    private DialogUtil dialogUtil;
    /**
     * Last shift info returned by the server. It is null until getClassKnotInfo succeeds, and both
     * the submit check and the num sent by classKnot read it.
     */
    private ShiftBean shiftBean;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.pelrelix);
    }

    @Override
    protected void findView_AddListener() {
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_sale_money = (TextView) findViewById(R.id.tv_sale_money);
        tv_discount_money = (TextView) findViewById(R.id.tv_discount_money);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_total_weight = (TextView) findViewById(R.id.tv_total_weight);
        lv_shift = (MyListView) findViewById(R.id.lv_shift);
        TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        // The dialog reports button taps back through callBack below, so this activity registers
        // itself. The dialog's width follows the screen width.
        dialogUtil = new DialogUtil();
        dialogUtil.setCallBack(this);
        dialogUtil.setDialogWidth(ScreenUtils.getScreenWidth(this), false);
    }

    @Override
    protected void prepareData() {
        setTitle("班结");
        setRightButton("班结记录");
        // This needs lv_shift to have been found in findView_AddListener already.
        adapter = new PelreLixAdapter(this, listMap);
        lv_shift.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the totals are fetched again when returning from
        // ShiftHistoryUI or from the background.
        getClassKnotInfo();
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.z_right:
                Intent intent = new Intent(this, ShiftHistoryUI.class);
                startActivity(intent);
                break;
            case R.id.tv_submit:
                // Before the first successful load there is no shift number to send, so the tap is
                // ignored.
                if (shiftBean != null) {
                    dialogUtil.showTipDialog(this, "确认要班结吗?");
                }
                break;
            default:
                break;
        }
    }

    //班结信息展示
    private void getClassKnotInfo() {
        String url = HttpUtil.getUrl("/hand/getClassKnotInfo");
        Map<String, String> map = new HashMap<>();
        map.put("access_token", MyConfig.getToken(this));
        map.put("station_id", MyConfig.getUserInfo(this).get("station_id"));
        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
                // Only a reply whose code HttpUtil.isSuccess accepts replaces shiftBean. Otherwise
                // the screen keeps its previous values.
                if (HttpUtil.isSuccess(PelreLixUI.this, returnBean.getCode())) {
                    shiftBean = JSON.parseObject(returnBean.getObject().toString(), ShiftBean.class);
                    setValue();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    //赋值
    private void setValue() {
        if (shiftBean != null) {
            // Each field is written only when the server value is non-empty, so an empty value
            // leaves whatever the view showed before.
            if (!Utils.isEmity(shiftBean.getNum())) {
                tv_num.setText(shiftBean.getNum());//交班次数
            }
            if (!Utils.isEmity(shiftBean.getTotal_money())) {
                tv_total_money.setText(shiftBean.getTotal_money());//总金额
            }
            if (!Utils.isEmity(shiftBean.getSale_money())) {
                tv_sale_money.setText(shiftBean.getSale_money());//成品油总金额
            }
            if (!Utils.isEmity(shiftBean.getDiscount_money())) {
                tv_discount_money.setText(shiftBean.getDiscount_money());//涵盖优惠总金额
            }
            if (!Utils.isEmity(shiftBean.getClass_knot_start_time())) {
                tv_starttime.setText(TimeUtil.getData("yyyy-MM-dd HH:mm:ss", shiftBean.getClass_knot_start_time()));//开始时间
            }
            if (!Utils.isEmity(shiftBean.getTotal_weight())) {
                tv_total_weight.setText(shiftBean.getTotal_weight());
            }

            //当前时间做为  课结结束时间
            tv_endtime.setText(TimeUtil.getData("yyyy-MM-dd HH:mm:ss", String.valueOf(System.currentTimeMillis() / 1000)));//结束时间

            //交班油订单
            listMap = shiftBean.getOil_order();
            adapter.setData(listMap);
        }
    }


    //班结
    private void classKnot() {
        String url = HttpUtil.getUrl("/hand/classKnot");
        Map<String, String> map = new HashMap<>();
        map.put("access_token", MyConfig.getToken(this));
        // Sends the shift number from the last load. This method is reached only from the dialog,
        // which opens only after the submit check has seen shiftBean non-null.
        map.put("num", shiftBean.getNum());
        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
                if (HttpUtil.isSuccess(PelreLixUI.this, returnBean.getCode())) {
                    MyApplication.getInstance().showToast("班结成功");
                    // Reloads the info so the screen reflects the server state after closing the
                    // shift.
                    getClassKnotInfo();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }


    @Override
    protected void back() {
        finish();
    }

    @Override
    public void callBack(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_tip_ok:
                classKnot();
                dialogUtil.dismissDialog();
                break;
        }
    }
}
