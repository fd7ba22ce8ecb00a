/*
 * Lists shift closing records for the user's station one day at a time, in pages of 15, with pull
 * to refresh and load more. The day is today on first show, or the date chosen in the picker
 * behind the right title button, and it is stored in time. getList posts time, currentPage and the
 * page size. isRef decides whether the reply replaces the list or is appended to it, and a full
 * page of 15 turns on loading more. onRefresh resets to page 1, onLoad advances the page, and both
 * go through getList.
 */
package pelrelix.shiftingofdutyhistory_1.code;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.JsonUtil;
import bean.RequestReturnBean;
import bean.ShiftBean;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseUI;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.LogUtils;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.TimeUtil;
import com.tormetro.utils.Utils;
import com.tormetro.view.MyListView;
import com.tormetro.view.refresh.PullRefreshUtil;
import com.tormetro.view.refresh.PullRefreshView;
import com.tormetro.yjjy_pos_android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShiftHistoryUI extends BaseUI implements PullRefreshView.OnPullListener {
    private TimePickerView pvTime;
    private TimePickerView pvCustomTime;

    /**
     * Picker button colors: gray for the submit text, red for cancel.
     */
    private int gray = Color.parseColor("#666666");
    private int red = Color.parseColor("#F43530");

    private PullRefreshView refresh_view;
    private MyListView lv_list;
    private LinearLayout ll_empty;

    /**
     * Page sent to the server, starting at 1. onLoad increments it, and a refresh or a new date
     * resets it.
     */
    private int currentPage = 1;
    /**
     * True when the next reply should replace the list, false when it should be appended.
     */
    private boolean isRef;
    private List<ShiftBean> listBean;
    private ShiftHistoryAdapter adapter;
    /**
     * Selected day as the string form of TimeUtil.getDataUnix, sent with every request. An empty
     * value makes onRefresh stop without loading.
     */
    private String time;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.shifthistory);
        // Built here so pvCustomTime exists before the right button can be tapped.
        initCustomTimePicker();
    }

    @Override
    protected void findView_AddListener() {
        setRightButton("时间选择");
        refresh_view = (PullRefreshView) findViewById(R.id.refresh_view);
        refresh_view.setOnPullListener(this);
        // Starts with the same flags getList sets when a page comes back with fewer than 15 rows.
        PullRefreshUtil.setRefresh(refresh_view, true, false);
        lv_list = (MyListView) findViewById(R.id.lv_list);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
    }

    @Override
    protected void prepareData() {
        setTitle("班结记录");
        currentPage = 1;
        isRef = true;
        listBean = new ArrayList<>();
        // Today's date is formatted by getTime and converted with the day-only pattern, so the
        // first load asks for today's records.
        time = String.valueOf(TimeUtil.getDataUnix("yyyy-MM-dd", getTime(new Date())));
        getList();
        adapter = new ShiftHistoryAdapter(this);
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.z_right:
                pvCustomTime.show();
                break;
        }
    }

    /**
     * Formats the date as full date-time text. Both callers then convert it with a day-only
     * pattern.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        LogUtils.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    private void initCustomTimePicker() {

        //时间选择器 ，自定义布局
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2014, 12, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 11, 31);

        //时间选择器 ，自定义布局
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // A newly picked day starts again at page 1 and replaces the current list.
                time = String.valueOf(TimeUtil.getDataUnix("yyyy-MM-dd", getTime(date)));
                currentPage = 1;
                isRef = true;
                getList();
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the wheel selection to the OnTimeSelectListener
                                // above, which starts the query. dismiss then closes the picker.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();

                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel closes the picker without changing time or reloading.
                                pvCustomTime.dismiss();

                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(0xFFDBDBDB)
                .setCancelText("取消")
                .setSubmitText("查询")
                .setSubmitColor(gray)
                .setCancelColor(red)
                .build();
    }

    //班结记录查看列表
    private void getList() {
        String url = HttpUtil.getUrl("/hand/getClassKnotRecord");
        Map<String, String> map = new HashMap<>();
        map.put("access_token", MyConfig.getToken(this));
        map.put("station_id", MyConfig.getUserInfo(this).get("station_id"));
        map.put("time", time);
        map.put("page", String.valueOf(currentPage));
        // Page size 15. The size check in the reply handler compares against the same number.
        map.put("num", "15");
        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
                if (HttpUtil.isSuccess(ShiftHistoryUI.this, returnBean.getCode())) {
                    List<ShiftBean> listTempBean = JSON.parseArray(String.valueOf(returnBean.getObject()), ShiftBean.class);
                    // A reply without a list (null, "" or "null") counts as no records.
                    if (listTempBean == null) {
                        listTempBean = new ArrayList<>();
                    }
                    // A full page means more may follow, so loading more is enabled. For example,
                    // 15 rows turns it on, 7 rows turns it off, and a later page of 0 rows turns
                    // it off again.
                    if (listTempBean != null && listTempBean.size() == 15) {
                        PullRefreshUtil.setRefresh(refresh_view, true, true);
                    } else {
                        PullRefreshUtil.setRefresh(refresh_view, true, false);
                    }

                    // A refresh or a new date replaces the rows; load more appends the reply to
                    // the rows already shown.
                    if (isRef) {
                        listBean = listTempBean;
                    } else {
                        listBean.addAll(listTempBean);
                    }

                    // The empty view is shown only when no rows are held at all, counting earlier
                    // pages.
                    if (listBean != null && listBean.size() > 0) {
                        ll_empty.setVisibility(View.INVISIBLE);
                    } else {
                        ll_empty.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(listBean);
                    lv_list.setAdapter(adapter);
                }
                // The refresh indicator is stopped whether or not the server accepted the request,
                // and the failure handler below stops it too.
                if (refresh_view != null) {
                    refresh_view.refreshFinish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (refresh_view != null) {
                    refresh_view.refreshFinish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String date = data.getExtras().getString("date");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Without a selected day there is nothing to query, so only the refresh indicator is
        // stopped.
        if (Utils.isEmity(time)) {
            if (refresh_view != null) {
                refresh_view.refreshFinish();
            }
        } else {
            currentPage = 1;
            isRef = true;
            // Old rows are cleared and the adapter is notified right away, so the list empties
            // while page 1 loads.
            listBean.clear();
            adapter.notifyDataSetChanged();
            getList();
        }
    }

    @Override
    public void onLoad() {
        // Moves to the next page, e.g. from page 1 to page 2. Setting isRef to false makes getList
        // append the reply.
        currentPage = currentPage + 1;
        isRef = false;
        getList();
    }

    @Override
    protected void back() {
        finish();
    }
}
