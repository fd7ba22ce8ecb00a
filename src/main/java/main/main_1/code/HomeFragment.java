/*
 * Runs the home tab: three tiles open the shift handover, current order and order history screens,
 * and a badge on the current-order image shows the order count that the server returns.
 * getOrderList refreshes that badge in three cases: when the activity is created, on every resume,
 * and when the local broadcast receiver gets a matching message. registerMessageReceiver must run
 * before onDestroy or onDetach, because both unregister through the broadcastManager field it
 * sets. On first display both onActivityCreated and onResume run, so two requests go out.
 */
package main.main_1.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bean.JsonUtil;
import bean.RequestReturnBean;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseFragmentUI;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.Constants;
import com.tormetro.utils.MyConfig;
import com.tormetro.view.MaskableImageView;
import com.tormetro.view.badgeview.Badge;
import com.tormetro.view.badgeview.QBadgeView;
import com.tormetro.yjjy_pos_android.R;

import currentorder.unavailable_1.code.PouringoilUI;

import history.history_1.code.HistoryOrderList;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import pelrelix.pelrelix_1.code.PelreLixUI;

public class HomeFragment extends BaseFragmentUI implements View.OnClickListener{

	private LinearLayout ll_shiftexchange,ll_order_now,ll_order_history;
	private MaskableImageView iv_currentorder;
	/**
	 * Set only in registerMessageReceiver; onDestroy and onDetach read it without a null check.
	 */
	LocalBroadcastManager broadcastManager;
	/**
	 * Bound to iv_currentorder in findView_AddListener and written by the getOrderList success
	 * callback, so the view must be found before a response is handled.
	 */
	private Badge badge;
	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_main, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// The receiver is registered before the first fetch, so a refresh broadcast that arrives
		// during the request still triggers another fetch.
		registerMessageReceiver();
		getOrderList();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void findView_AddListener() {
		ll_shiftexchange=(LinearLayout) view.findViewById(R.id.ll_shiftexchange);
		ll_order_now=(LinearLayout) view.findViewById(R.id.ll_order_now);
		ll_order_history=(LinearLayout) view.findViewById(R.id.ll_order_history);
		iv_currentorder=(MaskableImageView) view.findViewById(R.id.iv_currentorder);
		ll_order_history.setOnClickListener(this);
		ll_shiftexchange.setOnClickListener(this);
		ll_order_now.setOnClickListener(this);
		
		badge = new QBadgeView(getActivity()).bindTarget(iv_currentorder);
	}

	@Override
	protected void prepareData() {
	}

	@Override
	public void onDestroy() {
		broadcastManager.unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		broadcastManager.unregisterReceiver(mRefreshReceiver);
		super.onDetach();
	}

	@Override
	public void onResume() {
		getOrderList();
		super.onResume();
	}

	@Override
	protected void onMyClick(View v) {
		// Each tile starts its screen with a bare Intent and passes no extras; clicks on other ids
		// fall to default and do nothing.
		switch (v.getId()) {
		case R.id.ll_shiftexchange://交接班
			startActivity(new Intent(getActivity(), PelreLixUI.class));
			break;
		case R.id.ll_order_now:
			startActivity(new Intent(getActivity(), PouringoilUI.class));
			break;
		case R.id.ll_order_history:
			startActivity(new Intent(getActivity(), HistoryOrderList.class));
			break;
		default:
			break;
		}
	}
	/**
	 * Asks for the first page of 15 orders of type "1" for the logged-in station, using the stored
	 * token. It reads only result.sumcount and ignores the list itself; for example,
	 * {"result":{"sumcount":3}} sets the badge to 3. If HttpUtil.isSuccess rejects the response
	 * code, or the JSON lacks result or sumcount, the badge keeps its previous number.
	 */
	private void getOrderList() {
		
		String url = HttpUtil.getUrl("/hand/getOrderList");// 地址
		Map<String, String> map = new HashMap<>();
		map.put("access_token", MyConfig.getToken(getActivity()));
		map.put("station_id", MyConfig.getUserInfo(getActivity()).get("station_id"));
		map.put("type", "1");
		map.put("page", "1");
		map.put("num", "15");
		HttpUtil.post(getActivity(),url, map, new JsonHttpResponseHandler() {
			private String counts;
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				RequestReturnBean json = JsonUtil.getJson(response.toString());
				if (HttpUtil.isSuccess(getActivity(),json.getCode())) {
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						JSONObject result = jsonObject.getJSONObject("result");
						counts = result.get("sumcount").toString();
						// Integer.valueOf needs sumcount to be a plain integer string; only
						// JSONException is caught here.
						badge.setBadgeNumber(Integer.valueOf(counts));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	/**
	 * Calls for a refresh when type is "1", "4", "5", "6", "7" or "8", or when data is "refresh",
	 * and also only if the stored islogin flag reads "1". SettingsFragment.logOut writes "0" to
	 * that flag, so broadcasts after logout no longer fetch. The cid extra is read but not used.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			String cid = intent.getStringExtra("cid");
			String data = intent.getStringExtra("data");
			if (("1".equals(type) || "4".equals(type) || "5".equals(type)||"refresh".equals(data)|| "6".equals(type)|| "7".equals(type)|| "8".equals(type))&&MyConfig.getLogin(getContext(), "login", "islogin", "1").equals("1")) {
				getOrderList();
			}
		}
	};
	/**
	 * Listens only for Constants.ACTION_MSG through LocalBroadcastManager, so only broadcasts sent
	 * inside this app process reach mRefreshReceiver.
	 */
	public void registerMessageReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_MSG);
		broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);

	}
}
