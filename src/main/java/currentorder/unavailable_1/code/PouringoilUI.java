/*
 * Runs the live order screen: a three-page ViewPager kept in step with a three-button RadioGroup,
 * plus two count badges. onCreate registers a local broadcast receiver, builds the views and asks
 * the server for type "2" orders, and the result count goes on the pouring badge. Broadcasts set
 * the waiting badge from their count1 extra, and for a refresh message or types 4 to 8 they repeat
 * that same request. Tapping a radio moves the pager, a settled swipe checks and bolds the
 * matching radio, and onDestroy unregisters the receiver.
 */
package currentorder.unavailable_1.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.RequestReturnBean;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.Constants;
import com.tormetro.utils.LogUtils;
import com.tormetro.utils.MyConfig;
import com.tormetro.view.badgeview.Badge;
import com.tormetro.view.badgeview.QBadgeView;
import com.tormetro.yjjy_pos_android.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加油界面(ViewPage,三个fragment)
 */
public class PouringoilUI extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {
	private RadioGroup rg_main_pouring; 
	private ViewPagerAdapter mAdapter; 
	private ViewPager vpager;

	/**
	 * Pager indices in the same order as the radios that onCheckedChanged maps to them:
	 * rb_waitting, rb_pouring, rb_fineshed.
	 */
	public static final int PAGE_ONE = 0;
	public static final int PAGE_TWO = 1;
	public static final int PAGE_THREE = 2;
	private TextView tv_title;
	private RadioButton rb_waitting, rb_fineshed;

	/**
	 * badge_waitting follows the count1 extra of broadcasts, and badge_pouring follows the count
	 * from getOrderList. Both stay null until initView binds them.
	 */
	private Badge badge_waitting;
	private Badge badge_pouring;

	private RelativeLayout z_back;

	private View view_waitting;

	private View view_pouring;

	LocalBroadcastManager broadcastManager;

	private RadioButton rb_pouring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 实例化适配器
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		// Registered before the views exist, and unregistered only in onDestroy.
		registerMessageReceiver();

		initView();
		rb_waitting.setChecked(true);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When an intent carrying FLAG_ACTIVITY_CLEAR_TOP is re-delivered here, the screen
		// finishes itself. Any other new intent is ignored.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			finish(); //finish掉该Activity
		}

	}

	public void registerMessageReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_MSG);
		broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
	}

	/**
	 * Listens for Constants.ACTION_MSG on the local bus and reads all extras as strings. For
	 * example, type "6" with no count1 leaves the waiting badge unchanged and sends one new
	 * pouring-count request.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			intent.getStringExtra("cid");
			String msg = intent.getStringExtra("data");
			String count = intent.getStringExtra("count1");
			if (count != null) {
				badge_waitting.setBadgeNumber(Integer.valueOf(count));

			}
			LogUtils.e(count);
			
			if ("refresh".equals(msg) || "4".equals(type) || "5".equals(type)
					|| "6".equals(type) || "7".equals(type)||"8".equals(type)) {
				getOrderList("2");
			}

		}
	};

	/**
	 * Creates every view and badge that the receiver and getOrderList touch, and ends with the
	 * first request for the pouring count.
	 */
	private void initView() {
		setContentView(R.layout.pouringoil_1);
		rg_main_pouring = (RadioGroup) findViewById(R.id.rg_main_pouring);
		rb_waitting = (RadioButton) findViewById(R.id.rb_waitting);
		view_waitting= findViewById(R.id.view_waitting);
		view_pouring= findViewById(R.id.view_pouring);
		rb_pouring = (RadioButton) findViewById(R.id.rb_pouring);
		rb_fineshed = (RadioButton) findViewById(R.id.rb_fineshed);
		tv_title = (TextView) findViewById(R.id.tv_title);
		z_back = (RelativeLayout) findViewById(R.id.z_back);
	

		z_back.setOnClickListener(this);
		rg_main_pouring.setOnCheckedChangeListener(this);
		rg_main_pouring.setOnClickListener(this);
		vpager = (ViewPager) findViewById(R.id.vpager);
		vpager.setAdapter(mAdapter);
		vpager.addOnPageChangeListener(this);
		vpager.setCurrentItem(PAGE_ONE);
		// A limit of 3 is more than the two neighbours any page can have, so all three fragments
		// stay alive while the user swipes.
		vpager.setOffscreenPageLimit(3);
		rb_waitting.getPaint().setFakeBoldText(true);

		tv_title.setText("实时订单");
		badge_waitting = new QBadgeView(this).bindTarget(view_waitting);
		badge_pouring = new QBadgeView(this).bindTarget(view_pouring);
		getOrderList("2");


	}

	/**
	 * Asks only for page 1 with 15 rows. Only result.count is used from the reply, not the list
	 * itself. Any type except "1" updates the pouring badge.
	 */
	private void getOrderList(String type) {
		String url = HttpUtil.getUrl("/hand/getOrderList");
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", MyConfig.getToken(this));
		String station_id = MyConfig.getUserInfo(this).get(
				"station_id");
		map.put("station_id", station_id);
		map.put("type", type);
		map.put("page", String.valueOf(1));
		map.put("num", "15");

		HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
			private String counts;

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				RequestReturnBean returnBean = Fragment_Waitting_OrderListJson
						.getOrderList(response.toString());

				// The badge changes only when HttpUtil.isSuccess accepts the code. On any other
				// code, and in onFailure, it keeps its last value.
				if (HttpUtil.isSuccess(PouringoilUI.this,
						returnBean.getCode())) {
					returnBean.getListObject();
					
					try {
						// The reply is parsed again as raw JSON to read count from the result
						// object, so {"result":{"count":3}} puts 3 on the badge.
						JSONObject jo = new JSONObject(response.toString());
						JSONObject result = jo.getJSONObject("result");
						counts = result.get("count").toString();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!"1".equals(type)) {
						badge_pouring.setBadgeNumber(Integer.valueOf(counts));
					} 
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only moves the pager. The bold tab text is updated later, when that scroll settles in
		// onPageScrollStateChanged.
		switch (checkedId) {
		case R.id.rb_waitting:
			vpager.setCurrentItem(PAGE_ONE);
			break;
		case R.id.rb_pouring:
			vpager.setCurrentItem(PAGE_TWO);
			break;
		case R.id.rb_fineshed:
			vpager.setCurrentItem(PAGE_THREE);
			break;

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Tabs are synced once per swipe, when it settles, not on every offset.
		// Bold text is toggled by hand because the radio check state does not change it.
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			switch (vpager.getCurrentItem()) {
			case PAGE_ONE:
				rb_waitting.setChecked(true);
				rb_waitting.getPaint().setFakeBoldText(true);
				rb_pouring.setChecked(false);
				rb_pouring.getPaint().setFakeBoldText(false);
				rb_fineshed.setChecked(false);
				rb_fineshed.getPaint().setFakeBoldText(false);
				break;
			case PAGE_TWO:
				rb_pouring.setChecked(true);
				rb_pouring.getPaint().setFakeBoldText(true);
				rb_waitting.setChecked(false);
				rb_waitting.getPaint().setFakeBoldText(false);
				rb_fineshed.setChecked(false);
				rb_fineshed.getPaint().setFakeBoldText(false);
				break;
			case PAGE_THREE:
				rb_fineshed.setChecked(true);
				rb_fineshed.getPaint().setFakeBoldText(true);
				rb_waitting.setChecked(false);
				rb_waitting.getPaint().setFakeBoldText(false);
				rb_pouring.setChecked(false);
				rb_pouring.getPaint().setFakeBoldText(false);
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		// rg_main_pouring also sends its clicks here, but only the back area has a case.
		case R.id.z_back:
			finish();
			break;


		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver so the local bus no longer holds this finished
		// activity.
		broadcastManager.unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}

}
