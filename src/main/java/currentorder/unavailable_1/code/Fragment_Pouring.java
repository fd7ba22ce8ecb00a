/*
 * Shows a paged, pull-to-refresh list of orders fetched with type 2 from /hand/getOrderList for
 * the user's station, and lets a long press revoke one order after a confirm dialog and a password
 * dialog. getOrderList posts the page request. Its handler parses the reply through
 * Fragment_Pouring_OrderListJson, then replaces or extends listBean depending on isRef, and passes
 * the list and the reply's is_gun value to Fragment_Pouring_Adapter. currentPage and isRef are
 * shared state, set by prepareData, onRefresh, onLoad and the broadcast receiver just before each
 * request. A revoke runs from the long press, through callBack twice, to revocationOrderList,
 * whose success removes the row, broadcasts a refresh and reloads.
 */
package currentorder.unavailable_1.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import bean.JsonUtil;
import bean.OrderBean;
import bean.OrderData;
import bean.RequestReturnBean;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseFragmentUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.Constants;
import com.tormetro.utils.DialogUtil;
import com.tormetro.utils.MD5Util;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.ScreenUtils;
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

public class Fragment_Pouring extends BaseFragmentUI implements PullRefreshView.OnPullListener,
        DialogUtil.DialogClickCallBack {

    private PullRefreshView refresh_view;

    /**
     * The list the adapter shows: a refresh reply replaces it with the new page, a load-more reply
     * appends to it.
     */
    private List<OrderData> listBean;// 数据
    /**
     * Holds only the page parsed from the latest reply; on a refresh listBean becomes this same
     * list object.
     */
    private List<OrderData> listTemp;
    private List<OrderBean> listBean1;// 数据
    private Fragment_Pouring_Adapter adapter;
    /**
     * 1-based page number sent as "page": reset to 1 by every refresh path and raised by one in
     * onLoad.
     */
    private int currentPage = 1;// 当前页
    /**
     * True when the next successful reply should replace listBean rather than be appended to it.
     */
    private boolean isRef;
    private LocalBroadcastManager broadcastManager;
    private LinearLayout ll_empty;
    private MyListView lv_pouring;
    private String order_sn;
    private DialogUtil dialogUtil;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Paired with the unregister in onDetach, so refresh broadcasts reload the list while the
        // fragment is attached.
        registerReceiver();
        super.onActivityCreated(savedInstanceState);
    }

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_MSG);
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        broadcastManager.unregisterReceiver(mRefreshReceiver);
        super.onDetach();
    }

    /**
     * Reloads from page 1 when a Constants.ACTION_MSG broadcast carries type "4" or data
     * "refresh". revocationOrderList sends the latter, so after a successful revoke this reload
     * runs in addition to the direct getOrderList call made there.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            String type = intent.getStringExtra("type");
            // Example: type "4" with no data reloads, and so does data "refresh" with any type;
            // any other combination is ignored.
            if ("4".equals(type) || "refresh".equals(data)) {
                currentPage = 1;
                isRef = true;
                getOrderList();
            }
        }
    };

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_pouring, null);
    }

    @Override
    protected void findView_AddListener() {
        /**
         * 当点击弹窗的按钮时,会回调回来
         **/
        dialogUtil = new DialogUtil();
        // callBack below receives the OK clicks from both the tip dialog and the password dialog.
        dialogUtil.setCallBack(this);
        dialogUtil.setDialogWidth(ScreenUtils.getScreenWidth(getActivity()),
                false);
        lv_pouring = (MyListView) view.findViewById(R.id.lv_pouring);
        refresh_view = (PullRefreshView) view.findViewById(R.id.refresh_view);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        // Kept hidden until the first successful reply decides whether the list is empty.
        ll_empty.setVisibility(View.INVISIBLE);

        refresh_view.setOnPullListener(this);
        // Starts in the same state the reply handler sets for a short page; a full page of 15 rows
        // switches the third flag to true.
        PullRefreshUtil.setRefresh(refresh_view, true, false);

        lv_pouring.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // order_sn and longPressedPosition are kept for callBack and the revoke response,
                // which run after the dialogs close.
                order_sn = listBean.get(position).getOrder_sn();
                listBean.get(position).getListUser().get(0)
                        .getCar_brand();
                dialogUtil.showTipDialog(getActivity(), "撤销操作", "确认撤销操作？");
                longPressedPosition = position;
                // The adapter's row long-click returns this value, so false leaves the long press
                // unconsumed.
                return false;
            }

        });

    }

    /**
     * Index into listBean of the last long-pressed row, read only when a revoke succeeds.
     */
    private int longPressedPosition;

    @Override
    protected void prepareData() {
        // Starts from page 1 in replace mode with an empty list. lv_pouring must already have been
        // found in findView_AddListener.
        currentPage = 1;
        isRef = true;
        listBean = new ArrayList<OrderData>();
        // Until setData is called the adapter's list is null, so it reports zero rows.
        adapter = new Fragment_Pouring_Adapter(getActivity());
        lv_pouring.setAdapter(adapter);

        getOrderList();
    }

    /**
     * Requests page currentPage with 15 rows of type 2 for the user's station. The list and empty
     * view change only when HttpUtil.isSuccess accepts the reply code, while refreshFinish runs
     * after every reply, success or failure.
     */
    private void getOrderList() {
        String url = HttpUtil.getUrl("/hand/getOrderList");
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", MyConfig.getToken(this.getActivity()));
        map.put("station_id", MyConfig.getUserInfo(this.getActivity())
                .get("station_id"));
        map.put("type", 2 + "");
        map.put("page", currentPage + "");
        // The 15 must match the full-page check in onSuccess: exactly 15 rows is taken to mean
        // another page may follow.
        map.put("num", "15");

        HttpUtil.post(getActivity(), url, map,
                new JsonHttpResponseHandler() {
                    // A field of this one handler, so it starts null for each request and stays
                    // null if "result" or "is_gun" cannot be read.
                    private String is_gun;

                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        RequestReturnBean returnBean = Fragment_Pouring_OrderListJson
                                .getOrderList(response.toString());
                        if (HttpUtil.isSuccess(getActivity(),
                                returnBean.getCode())) {
                            try {
                                // The raw reply is parsed a second time here only to read is_gun,
                                // which the list parser does not keep.
                                JSONObject result = new JSONObject(response.toString())
                                        .getJSONObject("result");
                                is_gun = result.get("is_gun").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listTemp = returnBean.getListObject();
                            // Example: 15 rows turn on the third flag for load-more; 7 rows, 0
                            // rows or a null list turn it off.
                            if (listTemp != null && listTemp.size() == 15) {
                                PullRefreshUtil.setRefresh(refresh_view, true,
                                        true);
                            } else {
                                PullRefreshUtil.setRefresh(refresh_view, true,
                                        false);
                            }
                            // On a refresh listBean becomes the page's list object, even a null
                            // one; on load-more a null page adds nothing.
                            if (isRef) {
                                listBean = listTemp;
                            } else if (listTemp != null) {
                                listBean.addAll(listTemp);
                            }

                            // The empty view follows the combined list, so an empty later page
                            // keeps the rows already shown.
                            if (listBean != null && listBean.size() > 0) {
                                ll_empty.setVisibility(View.INVISIBLE);
                            } else {
                                ll_empty.setVisibility(View.VISIBLE);

                            }

                            // The adapter keeps this same list object, so the later removal in
                            // revocationOrderList shows after notifyDataSetChanged.
                            adapter.setData(listBean, is_gun);
                        }

                        // Runs whether or not the code passed isSuccess, so the pull indicator
                        // stops after every successful HTTP reply.
                        if (refresh_view != null) {
                            refresh_view.refreshFinish();
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        if (refresh_view != null) {
                            refresh_view.refreshFinish();
                        }
                    }

                });
    }

    /**
     * 撤销订单
     */
    private void revocationOrderList(String order_sn,String password) {
        // Posts the order number and the MD5 of the entered password to /hand/originalOrder; the
        // reply is checked with JsonUtil, not with the order-list parser.
        String url = HttpUtil.getUrl("/hand/originalOrder");
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", MyConfig.getToken(this.getActivity()));
        map.put("order_sn", order_sn);
        // If hashing throws, the request is still sent, only without a password field.
        try {
            map.put("password", new MD5Util().createMD5(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.post(getActivity(), url, map,
                new JsonHttpResponseHandler() {

                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        RequestReturnBean returnBean = JsonUtil
                                .getJson(response.toString());
                        if (HttpUtil.isSuccess(getActivity(),
                                returnBean.getCode())) {
                            MyApplication.getInstance().showToast("撤销成功");
                            Intent intent = new Intent(
                                    Constants.ACTION_MSG);
                            intent.putExtra("data", "refresh");
                            // Other listeners for Constants.ACTION_MSG, including this fragment's
                            // own receiver, reload on data "refresh".
                            LocalBroadcastManager.getInstance(getActivity())
                                    .sendBroadcast(intent);
                            // longPressedPosition is the row last long-pressed. The row is dropped
                            // at once, before the reload below returns.
                            listBean.remove(longPressedPosition);
                            adapter.notifyDataSetChanged();
                            // The reload uses currentPage and isRef as they were left by the last
                            // refresh or load.
                            getOrderList();
                        }
                    }

                    // Only stops the pull indicator; the password dialog was already dismissed in
                    // callBack.
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        if (refresh_view != null) {
                            refresh_view.refreshFinish();
                        }
                    }

                });
    }

    @Override
    protected void onMyClick(View v) {

    }

    @Override
    public void onRefresh() {
        // A pull-down restarts from page 1 and replaces the whole list with the reply.
        currentPage = 1;
        isRef = true;
        getOrderList();
    }

    @Override
    public void onLoad() {
        // Moves to the next page in append mode, so the reply's rows go after the current ones.
        currentPage++;
        isRef = false;
        getOrderList();
    }

    @Override
    public void callBack(View v) {
        // Two-step revoke flow: OK on the tip dialog swaps it for the password dialog; OK on the
        // password dialog sends the revoke for the order_sn saved at the long press.
        switch (v.getId()) {
            case R.id.tv_dialog_tip_ok:// 点击torast提示框确定按钮
                dialogUtil.dismissDialog();
                dialogUtil.showPasswordDialog(getActivity());
                break;
            case R.id.tv_dialog_tip_ok_1:// 点击torast提示框确定按钮，验证密码
                // An empty field shows a prompt and keeps the dialog open; any non-empty text,
                // even spaces, is sent.
                if (dialogUtil.getEditText().getText().toString().length() != 0) {
                    String password = dialogUtil.getEditText().getText()
                            .toString();

                    revocationOrderList(order_sn, password);
                    // Dismissed once the request is queued; the result arrives later through
                    // revocationOrderList's handler.
                    dialogUtil.dismissDialog();

                } else {
                    MyApplication.getInstance().showToast("请输入密码");
                }
                break;
            default:
                break;
        }

    }
}
