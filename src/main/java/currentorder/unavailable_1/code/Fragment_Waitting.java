/*
 * Shows the station's type-1 order list, fetched fifteen at a time from /hand/getOrderList, with
 * pull-to-refresh and load-more. Page state lives in currentPage and isRef: the refresh paths go
 * back to page 1 and replace the list, while onLoad moves to the next page and appends.
 * getOrderList is reached from prepareData, the pull callbacks, a local broadcast on
 * Constants.ACTION_MSG, and pollRunnable, which reposts itself every 55 seconds. isget marks a
 * pending request, and the pull and poll paths skip fetching while it is set. Each successful
 * response also broadcasts its count on the same action and hands the list and the result's is_gun
 * flag to adapter.
 */
package currentorder.unavailable_1.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bean.OrderData;
import bean.RequestReturnBean;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseFragmentUI;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.Constants;
import com.tormetro.utils.MyConfig;
import com.tormetro.view.MyListView;
import com.tormetro.view.refresh.PullRefreshUtil;
import com.tormetro.view.refresh.PullRefreshView;
import com.tormetro.yjjy_pos_android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *待我加油
 */
public class Fragment_Waitting extends BaseFragmentUI implements PullRefreshView.OnPullListener{

	private MyListView lv_waitting;
	private PullRefreshView refresh_view;
	private Fragment_Waitting_Adapter adapter;
	private LinearLayout ll_empty;
	
	/**
	 * The page number sent as "page" starts at 1; only onLoad advances it, and every other path
	 * sets it back to 1.
	 */
	private int currentPage = 1;//默认请求第一页数据
	/**
	 * True when the next response replaces listBean, false when the response is appended to it.
	 */
	private boolean isRef ;
	private List<OrderData> listBean;
	private String token;
	private String  station_id;
	/**
	 * Cleared by both response callbacks; onRefresh, onLoad and the poll fetch only while it is
	 * false.
	 */
	private Boolean isget;
	
	private Handler handler;
	private Runnable runnable;
	
	/*注册广播管理者*/
	LocalBroadcastManager broadcastManager;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		registerReceiver();
		token = MyConfig.getToken(getActivity());
		station_id = MyConfig.getUserInfo(getActivity()).get("station_id");
		super.onActivityCreated(savedInstanceState);
	}
	
	/*
	 * 注册广播 接收通知
	 */
	private void registerReceiver(){
		
		/*注册广播接收者，并添加action*/
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_MSG);
		// Matched by the unregister in onDestroy.
		broadcastManager.registerReceiver(mRefreshReceiver,intentFilter);
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(!isVisibleToUser){
			if(runnable != null){
				handler.removeCallbacks(runnable);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Zeroing time makes the next pollRunnable run return without reposting, which ends the
		// 55-second chain.
		time=0;
		broadcastManager.unregisterReceiver(mRefreshReceiver);
		if(runnable != null){
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		time=0;
		if(runnable != null){
			handler.removeCallbacks(runnable);
		}
		super.onDetach();
	}
	
	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_waitting, null);
	}

	@Override
	protected void findView_AddListener() {
		refresh_view = (PullRefreshView) view.findViewById(R.id.refresh_view);
		refresh_view.setOnPullListener(this);
		PullRefreshUtil.setRefresh(refresh_view, true, false);

		lv_waitting = (MyListView) view.findViewById(R.id.lv_waitting);
		
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		ll_empty.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void prepareData() {
		
		// prepareData starts on page 1 in replace mode; listBean may still be null here, and the
		// adapter counts null as zero rows.
		currentPage = 1;
		isRef = true;
		adapter = new Fragment_Waitting_Adapter(getActivity(), listBean);
		lv_waitting.setAdapter(adapter);
		getOrderList();
		// Set after the call because getOrderList does not set isget itself; the async callback
		// clears it later.
		isget = true;
		handler = new Handler();
		// If the first response has not arrived when this runs, isget is still true, so that run
		// only schedules the next one 55 seconds later.
		handler.post(pollRunnable);
	}

	private void getOrderList() {
		String url = HttpUtil.getUrl("/hand/getOrderList");
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", MyConfig.getToken(getActivity()));
		map.put("station_id", MyConfig.getUserInfo(getActivity()).get("station_id"));
		map.put("type", "1");
		map.put("page", String.valueOf(currentPage));
		// This page size must match the 15 in onSuccess that decides whether load-more stays
		// enabled.
		map.put("num", "15");
		HttpUtil.post(getActivity(), url, map, new JsonHttpResponseHandler() {
			private String counts;
			private String is_gun;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				RequestReturnBean returnBean = Fragment_Waitting_OrderListJson.getOrderList(response.toString());
				
				if (HttpUtil.isSuccess(getActivity(), returnBean.getCode())) {

					
					
					
					
					try {
						// The count is broadcast as "count1" on ACTION_MSG; this fragment's own
						// receiver also hears it, but with no "type" or "data" extra it does not
						// refetch, so no loop forms.
						counts = new JSONObject(response.toString()).getJSONObject("result").get("count").toString();
						
						/*发送广播信息*/
						Intent intent = new Intent(Constants.ACTION_MSG);
						intent.putExtra("count1", counts);
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					
					try {
						is_gun = new JSONObject(response.toString()).getJSONObject("result").get("is_gun").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					List<OrderData> listTemp = returnBean.getListObject();
					// A full page keeps load-more on, since more rows may follow; for example, 7
					// rows or a null list turns it off.
					if (listTemp != null && listTemp.size() == 15) {
						PullRefreshUtil.setRefresh(refresh_view, true, true);
					} else {
						PullRefreshUtil.setRefresh(refresh_view, true, false);
					}
					// On refresh, a null listTemp leaves listBean null, and the empty view is then
					// shown.
					if (isRef) {
						listBean=listTemp;
					} else if (listTemp != null) {
						listBean.addAll(listTemp);
					}
					
					
					
					if(listBean != null && listBean.size()>0){
						ll_empty.setVisibility(View.INVISIBLE);
					}else{
						ll_empty.setVisibility(View.VISIBLE);
					}

					adapter.setData(listBean, is_gun);
					adapter.notifyDataSetChanged();
				}

				// Runs whatever the server code, so every response resets the pull indicator and
				// isget.
				if (refresh_view != null) {
					refresh_view.refreshFinish();
				}
				isget = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (refresh_view != null) {
					refresh_view.refreshFinish();
				}
				isget = false;
			}
		});
	}

	@Override
	protected void onMyClick(View v) {
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden){
			// Refreshes when the fragment becomes hidden, not when it is shown.
			onRefresh();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onRefresh() {
		
		if(runnable != null){
			handler.removeCallbacks(runnable);
		}
		// A pull during a pending request does no fetch; the pending response finishes the
		// indicator.
		if ( !isget) {
			currentPage = 1;
			isRef = true;
			getOrderList();
		}
	}

	@Override
	public void onLoad() {
		if(runnable != null){
			handler.removeCallbacks(runnable);
		}
		if (!isget) {
			// The page moves forward before the request; from page 1 this asks for page=2, and the
			// rows are appended.
			currentPage++;
			isRef = false;
			getOrderList();
		}
	}
	

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			String data = intent.getStringExtra("data");
			// Refetches page 1 for type "1", "5" or "6", or for data "refresh"; unlike the pull
			// and poll paths, it does not check isget.
			if("1".equals(type) || "refresh".equals(data) || "5".equals(type) || "6".equals(type)){
				currentPage = 1;
				isRef = true;
				getOrderList();
			}
		}
	}; 
	/**
	 * Stays positive while polling may go on; it starts at 5, and only onDestroy and onDetach
	 * change it, to 0.
	 */
	private int time=5;
	private Runnable pollRunnable = new Runnable() {

		@Override
		public void run() {

			String login = MyConfig.getLogin(getContext(), "login", "islogin", "1");
			// Returning without reposting stops polling for good; this happens once onDestroy or
			// onDetach has zeroed time, or when the stored login flag is not "1".
			if (time <= 0 || !login.equals("1")) {
				return;
			}
			// Reposted before the isget check, so polling continues even when this run skips its
			// fetch.
			handler.postDelayed(this, 55*1000);
			if (!isget) {
				currentPage = 1;
				isRef = true;
				getOrderList();
				// Set here because getOrderList does not set isget itself.
				isget = true;
			}
		}
	};
}
