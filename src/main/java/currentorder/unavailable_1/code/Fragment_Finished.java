/*
 * Shows a pull-to-refresh, paged list of orders fetched from /hand/getOrderList with type 3,
 * fifteen per page. Page 1 is requested from prepareData, onResume, onRefresh and a local
 * broadcast, while onLoad asks for the next page. currentPage and isRef are shared state: each
 * trigger sets them before getOrderList, and the response handler reads isRef to decide whether
 * the page replaces or extends listBean. Responses go through Fragment_Fineshed_OrderListJson, and
 * the resulting list plus the result's is_gun value are handed to Fragment_Finished_Adapter.
 */
package currentorder.unavailable_1.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderData;
import bean.OrderDetail;
import bean.RequestReturnBean;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseFragmentUI;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.ACache;
import com.tormetro.utils.Constants;
import com.tormetro.utils.MyConfig;
import com.tormetro.view.MyListView;
import com.tormetro.view.refresh.PullRefreshUtil;
import com.tormetro.view.refresh.PullRefreshView;
import com.tormetro.yjjy_pos_android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Finished extends BaseFragmentUI implements PullRefreshView.OnPullListener {
    private MyListView lv_waitting;
    /**
     * 1-based page sent as the page parameter; every refresh path resets it to 1 and only onLoad
     * increments it.
     */
    private int currentPage = 1;
    private List<OrderData> listBean;
    private Fragment_Finished_Adapter adapter;
    private PullRefreshView refresh_view;
    /**
     * True when the next response should replace listBean, false when it should be appended; it is
     * read when the response arrives, so it holds whatever the latest trigger set.
     */
    private boolean isRef;
    private TextView tv_empty;
    private LinearLayout ll_empty;
    private List<OrderData> listBeans;
    LocalBroadcastManager broadcastManager;
    private OrderDetail orderDetail;
    @Override
    protected void loadViewLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        view = layoutInflater.inflate(R.layout.fragment_finished,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver is registered here and removed in onDestroy, so broadcasts reach the
        // fragment for that whole span.
        registerReceiver();
        super.onActivityCreated(savedInstanceState);
    }

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_MSG);
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            String data = intent.getStringExtra("data");
            // Type "1" or "5", or data "refresh", reloads page 1 as a refresh; any other message
            // is ignored.
            if ("1".equals(type)||"refresh".equals(data)||"5".equals(type)) {
                currentPage = 1;
                isRef=true;
                getOrderList();
            }


        }
    };

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(mRefreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Reloads page 1 as a refresh. Together with prepareData, a new view may request the list
        // more than once.
        currentPage = 1;
        isRef = true;
        getOrderList();
        super.onResume();
    }
    @Override
    protected void findView_AddListener() {
        lv_waitting = view.findViewById(R.id.lv_waitting);
        refresh_view = view.findViewById(R.id.refresh_view);
        refresh_view.setOnPullListener(this);
        PullRefreshUtil.setRefresh(refresh_view,true,false);
        tv_empty = view.findViewById(R.id.tv_empty);
        ll_empty = view.findViewById(R.id.ll_empty);
    }

    @Override
    protected void onMyClick(View v) {

    }

    @Override
    protected void prepareData() {
        currentPage = 1;
        isRef = true;
        listBeans = JSON.parseArray(ACache.get(getActivity()).getAsString("finishedorderlist"),OrderData.class);

        listBean = new ArrayList<OrderData>();
        // The adapter starts with no data, so getCount returns 0 until the first response calls
        // setData.
        adapter = new Fragment_Finished_Adapter(getActivity());
        lv_waitting.setAdapter(adapter);
        lv_waitting.setSelector(new ColorDrawable(Color.TRANSPARENT));

        getOrderList();
    }
    private void getOrderList() {
        String url = HttpUtil.getUrl("/hand/getOrderList");
        // num 15 must match the size check in onSuccess, which treats exactly 15 rows as a full
        // page.
        Map<String, String> mapParams = new HashMap();
        mapParams.put("access_token", MyConfig.getToken(getActivity()));
        mapParams.put("station_id", MyConfig.getUserInfo(getActivity()).get("station_id"));
        mapParams.put("page", String.valueOf(currentPage));
        mapParams.put("num", "15");
        mapParams.put("type", "3");
        HttpUtil.post(getActivity(), url, mapParams, new JsonHttpResponseHandler() {
            // Each getOrderList call creates a new handler, so when result has no is_gun the
            // JSONException leaves this null and the adapter receives null.
            private String is_gun;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                RequestReturnBean returnBean = Fragment_Fineshed_OrderListJson.getOrderList(jsonObject.toString());
                // Only a code accepted by HttpUtil.isSuccess updates the list; on any other code
                // the rows and empty view stay as they were, though refreshFinish below still
                // runs.
                if (HttpUtil.isSuccess(getActivity(),returnBean.getCode())){
                    try {
                        JSONObject object = new JSONObject(jsonObject.toString());
                        JSONObject js=object.getJSONObject("result");
                        is_gun = js.get("is_gun").toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    List<OrderData> listTemp = returnBean.getListObject();
                    // a full page means more data may follow
                    if (listTemp != null && listTemp.size() == 15) {
                        PullRefreshUtil.setRefresh(refresh_view,true,true);
                        tv_empty.setVisibility(View.INVISIBLE);
                    } else {
                        PullRefreshUtil.setRefresh(refresh_view,true,false);
                    }
                    // Example: page 1 returns 15 rows and replaces listBean; onLoad then asks for
                    // page 2, which returns 7, so listBean grows to 22 and loading more is
                    // switched off. A null page on refresh makes listBean null, which shows the
                    // empty view and gives the adapter a count of 0.
                    if (isRef) {
                        listBean = listTemp;
                    } else if (listTemp != null) {
                        listBean.addAll(listTemp);
                    }
                    if (listBean!=null&&listBean.size()>0){
                        ll_empty.setVisibility(View.INVISIBLE);
                    }else {
                        ll_empty.setVisibility(View.VISIBLE);

                    }
                    // The adapter keeps this same list object, so later clear or addAll calls on
                    // listBean change what it displays.
                    adapter.setData(listBean,is_gun);
                }
                // Called on success and failure alike, so the pull indicator stops either way.
                if (refresh_view != null) {
                    refresh_view.refreshFinish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (refresh_view != null) {
                    refresh_view.refreshFinish();
                }
            }
        });
    }
    @Override
    public void onRefresh() {
        currentPage =1;
        isRef= true;
        // Clearing first empties the list the adapter shares, so stale rows vanish while the new
        // request runs.
        if (listBean != null && listBean.size()>0){
            listBean.clear();
            adapter.notifyDataSetChanged();
        }
        getOrderList();
    }

    @Override
    public void onLoad() {
        // Sets append mode, so the callback adds the next page to listBean instead of replacing
        // it.
        currentPage++;
        isRef= false;
        getOrderList();
    }
}
