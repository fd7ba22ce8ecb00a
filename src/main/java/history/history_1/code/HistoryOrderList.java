/*
 * Lists a station's past orders from /hand/getHistoryOrderList, 15 per page, with pull-to-refresh,
 * load-more and two drop-down filters, one by oil and one by gun. prepareData builds the filter
 * menus from the cached oil and gun lists, or from /hand/getOilNumList and /hand/getOilGunList
 * when either is missing, and then loads today's orders. The filter screen opened from the right
 * button returns dates, car number and phone through onActivityResult. Two query methods share
 * listBean, the order adapter and the isRef replace-or-append flag; each success sets type, so
 * onRefresh and onLoad repeat the same kind of query. One popup list shows either menu: menuIndex
 * tells its click handler which, and the adapters highlight the rows in selectedOilRow and
 * selectedGunRow.
 */
package history.history_1.code;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import bean.JsonUtil;
import bean.OilGunNoBean;
import bean.OilNumBean;
import bean.OrderData;
import bean.RequestReturnBean;

import com.alibaba.fastjson.JSON;
import com.teldafen.lib.view.DropdownButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.ACache;
import com.tormetro.utils.LogUtils;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.TimeUtil;
import com.tormetro.view.MyListView;
import com.tormetro.view.refresh.PullRefreshUtil;
import com.tormetro.view.refresh.PullRefreshView;
import com.tormetro.yjjy_pos_android.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史订单
 */
public class HistoryOrderList extends BaseUI implements PullRefreshView.OnPullListener {
	private MyListView lv_historyorder;
	private HistoryOrderList_Adapter mAdapter;
	/**
	 * When true, the next successful reply replaces listBean; when false, the reply's rows are
	 * appended, as onLoad sets for the next page.
	 */
	private boolean isRef;
	private PullRefreshView refresh_view;
	/**
	 * Orders shown by mAdapter; a refresh swaps in the reply's own list, and later pages are added
	 * to that list.
	 */
	private List<OrderData> listBean;
	/**
	 * currentPage pages the filtered query and todayPage pages the today query. Both start at
	 * 1.
	 */
	private int currentPage=1,todayPage=1;
	private ListView listView;
	private TextView sortby_oilnum_tv, sortby_oilgun_tv, tv_empty, tv_message;
	private PopupWindow popMenu;
	private LinearLayout ll_sortby_oilnum, ll_sortby_oilgun, ll_root;
	private ListView popListView;
	private SimpleAdapter menuAdapter1, menuAdapter2;
	private String[] ages;
	private List<Map<String, String>> menuData1;
	private List<Map<String, String>> menuData2;
	/**
	 * startDate and endDate start as today's range from prepareData; carNo and phones stay null
	 * until the filter screen returns.
	 */
	private String startDate, endDate, carNo, phones,phone;
	/**
	 * Inflated once from listview_foot; the today query adds it under a short page and the
	 * filtered query removes it.
	 */
	private View footer;
	private DropdownButton btnType1;
	private String[] mheaders = { "按油品筛选", "按油枪筛选" };
	private String[] citys;
	private int[] types = new int[] { 1, 2 };
	/**
	 * Oil names behind the oil menu rows; index 0 is "不限", and the other names are sent unchanged
	 * as oil_name.
	 */
	private List<String> oilNameList;
	private List<String> gunRecordIdList = new ArrayList<String>();

	private List<String> oilGunIdList = new ArrayList<String>();
	/**
	 * Oil ids index-aligned with oilNameList, with "" at index 0 for the no-limit row.
	 */
	private List<String> oilNumIdList = new ArrayList<String>();
	private Gson gson;

	private List<OilNumBean> listOilNum;
	private List<OilNumBean> listTemp_oilNum;
	/**
	 * Every gun, cached or fetched; the oil menu filters it by getOil_num to rebuild the gun menu.
	 */
	private List<OilGunNoBean> listGunBean;
	private String currentProduct;
	private String currentSort;
	/**
	 * 0 while the popup shows the oil menu and 1 for the gun menu; set in onMyClick and read by
	 * the item click handler.
	 */
	private int menuIndex = 0;
	private ImageView iv_oilgun, iv_oilnum;
	/**
	 * Current gun filter: a gun record id, or "" for no limit.
	 */
	private String oilgun;
	/**
	 * Current oil filter: the oil name, or "" for no limit; null until an oil is picked.
	 */
	private String oilnum;
	/**
	 * Row indexes highlighted in the oil and gun menus.
	 */
	private int selectedOilRow,selectedGunRow;
	private List<OilGunNoBean> listOilGunBean;
	/**
	 * 0 after a successful today query and 1 after a successful filtered query; a failed request
	 * leaves it unchanged.
	 */
	private int type = 0;

	@Override
	protected void loadViewLayout() {
		// 加载布局
		setContentView(R.layout.historyorderlist);
	}

	@Override
	protected void findView_AddListener() {
		ll_sortby_oilnum = (LinearLayout) findViewById(R.id.ll_sortby_oilnum);
		sortby_oilnum_tv = (TextView) findViewById(R.id.sortby_oilnum_tv);
		ll_sortby_oilgun = (LinearLayout) findViewById(R.id.ll_sortby_oilgun);
		sortby_oilgun_tv = (TextView) findViewById(R.id.sortby_oilgun_tv);
		ll_sortby_oilnum.setOnClickListener(this);
		ll_sortby_oilgun.setOnClickListener(this);
		lv_historyorder = (MyListView) findViewById(R.id.lv_historyorder);
		// Color 0 is transparent, so tapped order rows show no selector highlight.
		lv_historyorder.setSelector(new ColorDrawable(0));
		refresh_view = (PullRefreshView) findViewById(R.id.refresh_view);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_message = (TextView) findViewById(R.id.tv_message);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		iv_oilnum = (ImageView) findViewById(R.id.iv_oilnum);
		iv_oilgun = (ImageView) findViewById(R.id.iv_oilgun);
		footer = LayoutInflater.from(HistoryOrderList.this).inflate(
				R.layout.listview_foot, null);

		// Starts with the third flag false; the replies set it true only after a full page of 15.
		PullRefreshUtil.setRefresh(refresh_view, true, false);
		refresh_view.setOnPullListener(this);
		// Both empty-state views show until a reply with rows hides them.
		tv_empty.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.VISIBLE);

	}

	@Override
	protected void prepareData() {
		setTitle("历史订单");
		setRightButton("筛选条件");
		// listBean must exist before any reply, since an empty first page calls clear on it.
		listBean = new ArrayList<OrderData>();
		currentPage = 1;
		isRef = true;
		// The adapter is attached to the list only when a reply brings rows.
		mAdapter = new HistoryOrderList_Adapter(this);

		// gson and the menu lists must exist before initCache, which fills them.
		gson = new Gson();
		oilNameList = new ArrayList<String>();
		menuData1 = new ArrayList<Map<String, String>>();
		menuData2 = new ArrayList<Map<String, String>>();

		initCache();
		
		// 当天零点到当天结束
		long timeOne = ((System.currentTimeMillis()+TimeZone.getDefault().getRawOffset())/86400000)*86400000-TimeZone.getDefault().getRawOffset();
		// timeOne is the start of the local day (from the zone's raw offset, which leaves out
		// daylight saving), and timeTwo adds one day less one millisecond.
		long timeTwo = 86400000-1+timeOne;
		// Worked example with a +8 h raw offset (28,800,000 ms) and a current time of 100,000,000
		// ms: 128,800,000 / 86,400,000 is 1, so timeOne is 86,400,000 − 28,800,000 = 57,600,000
		// and timeTwo is 143,999,999.
		String st = TimeUtil.getData("yyyy-MM-dd,HH:mm:ss", String.valueOf(timeOne));
		String et = TimeUtil.getData("yyyy-MM-dd,HH:mm:ss", String.valueOf(timeTwo));
		// Until the filter screen returns, the drop-downs narrow today's orders.
		startDate = st;
		endDate = et;
		
        // Sends car number "0" and empty phone, oil and gun; its reply sets type to 0, so refresh
        // and load-more stay on today's orders.
        getHistoryOrder_Today(st, et, "0", "", "", "");

	}
	

	/**
	 * Reads the JSON lists that ACache stores under oil_num and oil_gun and turns them into typed
	 * lists with Gson.
	 */
	private void initCache() {
		Type oilNumListType = new TypeToken<List<OilNumBean>>() {
		}.getType();
		// A missing cache entry makes fromJson return null, which selects the network branch
		// below.
		listOilNum = gson.fromJson(
				ACache.get(HistoryOrderList.this).getAsString("oil_num"),
				oilNumListType);

		Type oilGunListType = new TypeToken<List<OilGunNoBean>>() {
		}.getType();

		listGunBean = gson.fromJson(
				ACache.get(HistoryOrderList.this).getAsString("oil_gun"),
				oilGunListType);

		// The filter menus are built from the cache only when both the oil and gun lists are
		// cached. If either is missing, both are fetched from the server: the popup starts with
		// empty menus that the replies fill, and until the gun list arrives an oil picked fetches
		// its guns.
		if (listGunBean == null || listOilNum == null) {
			// An empty list makes the oil click handler's size check find 0 and fetch guns, until
			// getOilGunList replaces it.
			listGunBean = new ArrayList<OilGunNoBean>();
			// Building now lets onMyClick open the popup before any reply; the adapters wrap
			// menuData1 and menuData2, so rows the replies add show up in them.
			initPopMenu();
			getOilNumList();
		} else {
			// 下面筛选用
			oilNameList.add("不限");
			oilNumIdList.add("");
			for (int i = 0; i < listOilNum.size(); i++) {

				oilNameList.add(listOilNum.get(i).getName());
				oilNumIdList.add(listOilNum.get(i).getId());
			}
			// gunRecordIdList holds gun record ids and oilGunIdList holds gun numbers, index-aligned
			// with menuData2. Index 0 is the no-limit entry.
			gunRecordIdList.add("");
			oilGunIdList.add("不限");
			for (int i = 0; i < listGunBean.size(); i++) {
				gunRecordIdList.add(listGunBean.get(i).getId());
				oilGunIdList.add(listGunBean.get(i).getGun_id());
			}

			for (int i = 0; i < oilNameList.size(); i++) {
				Map<String, String> map3 = new HashMap<String, String>();
				// "号" becomes "#" only in the menu label; oilNameList keeps the cached name, and
				// that name is what is sent as oil_name.
				map3.put("name", oilNameList.get(i).replace("号","#"));
				menuData1.add(map3);
			}

			// Each gun row shows its number plus "号枪", so gun_id "3" reads "3号枪"; only the
			// no-limit row at index 0 is left bare.
			for (int i = 0; i < gunRecordIdList.size(); i++) {
				Map<String, String> map2 = new HashMap<String, String>();
				if (i == 0) {
					map2.put("name", oilGunIdList.get(i));
				} else {
					map2.put("name", oilGunIdList.get(i) + "号枪");
				}
				menuData2.add(map2);
			}

			// The popup and its adapters are created after the menu lists are filled.
			initPopMenu();
		}

	}

	/**
	 * 获取所有油品
	 */
	private void getOilNumList() {

		// Sends the saved access token and the user's station_id.
		String url = HttpUtil.getUrl("/hand/getOilNumList");

		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", MyConfig.getToken(HistoryOrderList.this));
		map.put("station_id",
				MyConfig.getUserInfo(HistoryOrderList.this).get(
						"station_id"));

		HttpUtil.post(HistoryOrderList.this, url, map,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);

						RequestReturnBean returnBean = JsonUtil.getJson(response
								.toString());
						if (HttpUtil.isSuccess(HistoryOrderList.this,
								returnBean.getCode())) {

							// fastjson parses the reply's object field into OilNumBean items.
							listTemp_oilNum = JSON.parseArray(returnBean
									.getObject().toString(), OilNumBean.class);

							// An empty oil list adds no menu rows and skips the gun fetch.
							if (!listTemp_oilNum.isEmpty()) {

								// Runs size + 1 passes: pass 0 adds the no-limit entry and pass i
								// copies item i − 1, so 3 oils give 4 entries.
								for (int i = 0; i < listTemp_oilNum.size() + 1; i++) {

									if (i == 0) {
										oilNameList.add("不限");
										oilNumIdList.add("");
									} else {
										oilNameList.add(listTemp_oilNum.get(i - 1)
												.getName());
										oilNumIdList.add(listTemp_oilNum.get(
												i - 1).getId());
									}
								}
								// Only map1 reaches menuData1; labels show "号" as "#", as in
								// initCache.
								for (int i = 0; i < oilNameList.size(); i++) {
									Map<String, String> map1 = new HashMap<String, String>();
									Map<String, String> map5 = new HashMap<String, String>();
									if (i == 0) {
										map1.put("name", "不限");
										map5.put("id", "");
									} else {
										map1.put("name", oilNameList.get(i).replace("号","#"));
										map5.put("id", oilNumIdList.get(i));
									}
									menuData1.add(map1);
								}
								// Index 0 holds "", so the gun fetch lists every gun.
								getOilGunList(oilNumIdList.get(0));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * 获取油枪列表
	 */
	private void getOilGunList(final String id) {

		// The request asks for all the station's guns; the id argument is not sent and only
		// filters the reply on the device.
		String url = HttpUtil.getUrl("/hand/getOilGunList");
		Map<String, String> map = new HashMap<String, String>();

		map.put("access_token", MyConfig.getToken(HistoryOrderList.this));
		map.put("station_id",
				MyConfig.getUserInfo(HistoryOrderList.this).get(
						"station_id"));

		HttpUtil.post(HistoryOrderList.this, url, map,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);

						RequestReturnBean returnBean = JsonUtil.getJson(response
								.toString());
						if (HttpUtil.isSuccess(HistoryOrderList.this,
								returnBean.getCode())) {
							
							listOilGunBean = JSON.parseArray(returnBean
									.getObject().toString(),
									OilGunNoBean.class);
							// Kept for the oil menu, which narrows the gun menu from it.
							listGunBean = listOilGunBean;
							// An empty gun list leaves the gun lists and menu as they were; the
							// popup is built either way.
							if (!listOilGunBean.isEmpty()) {
								// Both lists are rebuilt from scratch with the no-limit entry
								// first, keeping them index-aligned with menuData2.
								gunRecordIdList.clear();
								oilGunIdList.clear();
								gunRecordIdList.add("");
								oilGunIdList.add("不限");
								for (int i = 0; i < listOilGunBean.size(); i++) {
									// Only guns whose getOil_num equals the given id (all guns for an
									// empty id) are listed after the no-limit entry.
									if(id.isEmpty() || id.equals(listOilGunBean.get(i).getOil_num())){
										gunRecordIdList.add(listOilGunBean.get(i).getId());
										oilGunIdList.add(listOilGunBean.get(i).getGun_id());
									}
									
								}
								ages = new String[oilGunIdList.size()];
								// menuData2 is cleared in place rather than replaced, so an
								// adapter holding it sees the new rows.
								menuData2.clear();
								for (int i = 0; i < oilGunIdList.size(); i++) {
									Map<String, String> map2 = new HashMap<String, String>();
									if(i==0){
										map2.put("name", "不限");
									}else{
										map2.put("name", oilGunIdList.get(i)+"号枪");
									}
									
									menuData2.add(map2);
								}
								
							}
							// A new popup and adapters are built over the refilled lists, and the
							// next onMyClick attaches them.
							initPopMenu();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 按条件查询历史订单
	 */
	private void getHistoryOrder(String startTime, String endTime,
			String carNo, String userPhone, String oilNum, String oilGun) {

		// Filtered query, paged by currentPage, sending the dates, car number, phone, oil name and
		// gun record id the caller passes.
		String url = HttpUtil.getUrl("/hand/getHistoryOrderList");
		Map<String, String> map = new HashMap<String, String>();

		map.put("access_token", MyConfig.getToken(HistoryOrderList.this));
		// The page is read from currentPage when sending, so callers set or bump it first.
		map.put("page", String.valueOf(currentPage));

		map.put("station_id",
				MyConfig.getUserInfo(HistoryOrderList.this).get(
						"station_id"));
		map.put("start_time",
				String.valueOf(TimeUtil.getDataUnix("yyyy-MM-dd", startTime)));
		map.put("end_time",
				String.valueOf(TimeUtil.getDataUnix("yyyy-MM-dd", endTime)));
		map.put("phone", userPhone);
		map.put("car_brand", carNo);
		// num fixes the page size at 15, the count the reply compares against to decide whether
		// more pages may follow.
		map.put("num", "15");
		map.put("oil_name", oilNum);
		map.put("gun_id", oilGun);

		HttpUtil.post(HistoryOrderList.this, url, map,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);

						RequestReturnBean returnBean = History_OrderListJson
								.getOrderList(response.toString());
						if (HttpUtil.isSuccess(HistoryOrderList.this,
								returnBean.getCode())) {
							List<OrderData> listTemp = returnBean
									.getListObject();
							// A page of exactly 15 rows passes true as the third flag and a
							// shorter page passes false; both branches mark filtered mode and drop
							// the today footer.
							if (null != listTemp && listTemp.size() == 15) {
								PullRefreshUtil.setRefresh(refresh_view, true,
										true);
								type = 1;
								lv_historyorder.removeFooterView(footer);
							} else {
								PullRefreshUtil.setRefresh(refresh_view, true,
										false);
								type = 1;
								lv_historyorder.removeFooterView(footer);
							}
							if (listTemp != null && listTemp.size() > 0) {
								tv_empty.setVisibility(View.INVISIBLE);
								tv_message.setVisibility(View.INVISIBLE);
								// On refresh the old list is cleared and the reply's list takes
								// its place; otherwise the page is appended.
								if (isRef) {
									if (listBean != null) {
										listBean.clear();
									}
									listBean = listTemp;
								} else {
									listBean.addAll(listTemp);
								}
								lv_historyorder.removeFooterView(footer);
								// The adapter is set on every reply with rows, since nothing
								// attaches it earlier.
								lv_historyorder.setAdapter(mAdapter);
								mAdapter.setData(listBean);
								mAdapter.notifyDataSetChanged();
								// The empty views go from INVISIBLE above to GONE, so they take no
								// space under the list.
								tv_empty.setVisibility(View.GONE);
								tv_message.setVisibility(View.GONE);

							} else {
								// An empty first page clears the list and asks for filter
								// conditions; an empty later page leaves the shown rows and
								// message as they are.
								if (currentPage == 1) {
									listBean.clear();
									mAdapter.notifyDataSetChanged();
									tv_empty.setVisibility(View.VISIBLE);
									tv_message.setText("暂无记录，请选择条件查询");
									tv_message.setVisibility(View.VISIBLE);
								}
								
							}
						}

						// Runs whatever the reply code, so the pull animation ends even when
						// isSuccess fails.
						if (refresh_view != null) {
							refresh_view.refreshFinish();
						}
					}

					@Override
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
	 * 当天历史订单
	 */
	private void getHistoryOrder_Today(String startTime, String endTime,
			String carNo, String userPhone, String oilNum, String oilGun) {

		// Same request as getHistoryOrder but paged by todayPage, so the two modes keep separate
		// page counters.
		String url = HttpUtil.getUrl("/hand/getHistoryOrderList");
		Map<String, String> map = new HashMap<String, String>();

		map.put("access_token", MyConfig.getToken(HistoryOrderList.this));
		map.put("page", String.valueOf(todayPage));

		map.put("station_id",
				MyConfig.getUserInfo(HistoryOrderList.this).get(
						"station_id"));
		map.put("start_time",
				String.valueOf(TimeUtil.getDataUnix("yyyy-MM-dd", startTime)));
		map.put("end_time",
				String.valueOf(TimeUtil.getDataUnix("yyyy-MM-dd", endTime)));
		map.put("phone", userPhone);
		map.put("car_brand", carNo);
		map.put("num", "15");
		map.put("oil_name", oilNum);
		map.put("gun_id", oilGun);

		HttpUtil.post(HistoryOrderList.this, url, map,
				new JsonHttpResponseHandler() {
					private int counts;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);

						RequestReturnBean returnBean = History_OrderListJson
								.getOrderList(response.toString());
						// result.count is read into counts before the success check; a
						// JSONException there is printed and the reply is still handled.
						try {
							final JSONObject jsonObject2 = new JSONObject(response.toString())
							.getJSONObject("result").getJSONObject("count");
						    String count = jsonObject2.toString();
						     counts = Integer.parseInt(count);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (HttpUtil.isSuccess(HistoryOrderList.this,
								returnBean.getCode())) {

							List<OrderData> listTemp = returnBean
									.getListObject();
							// A full page keeps the third flag true; a shorter page sets it false
							// and puts the footer under the list.
							if (null != listTemp && listTemp.size() == 15) {
								type = 0;
								PullRefreshUtil.setRefresh(refresh_view, true,
										true);
							} else {
								type = 0;
								PullRefreshUtil.setRefresh(refresh_view, true,
										false);
								// The count check keeps repeated short pages from adding the same
								// footer twice.
								if(lv_historyorder.getFooterViewsCount()==0){
									lv_historyorder.addFooterView(footer);
								}
								
								
							}
							if (listTemp != null && listTemp.size() >0) {
								tv_empty.setVisibility(View.INVISIBLE);
								tv_message.setVisibility(View.INVISIBLE);
								if (isRef) {
									if (listBean != null) {
									
										listBean.clear();
									}
									listBean = listTemp;
								} else {
									listBean.addAll(listTemp);
								}
								
								// The footer added above stays in place; only the filtered query
								// removes it.
								lv_historyorder.setAdapter(mAdapter);
								mAdapter.setData(listBean);
								mAdapter.notifyDataSetChanged();
								tv_empty.setVisibility(View.GONE);
								tv_message.setVisibility(View.GONE);

							} else {
								// An empty first today page explains that only today's orders are
								// shown.
								if (todayPage == 1) {
									listBean.clear();
									mAdapter.notifyDataSetChanged();
									tv_empty.setVisibility(View.VISIBLE);
									tv_message.setText("仅显示当天订单，更多请按条件筛选！");
									tv_message.setVisibility(View.VISIBLE);
								}
								
							}
						}

						if (refresh_view != null) {
							refresh_view.refreshFinish();
						}
					}

					@Override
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
		// z_right opens the filter screen with request code 1, and its reply arrives in
		// onActivityResult.
		switch (v.getId()) {
		case R.id.z_right:

			Intent intent = new Intent(HistoryOrderList.this,
					HistoryOrderSelect.class);

			startActivityForResult(intent, 1);

			break;

		case R.id.ll_sortby_oilnum:
			iv_oilnum.setImageResource(R.drawable.heb_iocn);
			// Both menus share popListView, so the matching adapter is set before showing, and
			// menuIndex records which one is up.
			popListView.setAdapter(menuAdapter1);
			// Drops the popup 2 px below the tapped header.
			popMenu.showAsDropDown(ll_sortby_oilnum, 0, 2);
			menuIndex = 0;
			break;
		case R.id.ll_sortby_oilgun:
			iv_oilgun.setImageResource(R.drawable.heb_iocn);
			popListView.setAdapter(menuAdapter2);
			popMenu.showAsDropDown(ll_sortby_oilgun, 0, 2);
			menuIndex = 1;
			break;
		default:
			break;
		}
	}

	@Override
	protected void back() {

		finish();

	}

	@Override
	public void onRefresh() {
		// Resets both page counters and repeats the query of the last successful mode from page 1.
		isRef = true;
		currentPage = 1;
		todayPage = 1;
		if(type == 0){
			// Recomputes the range from the current time, so a refresh on a later day covers that
			// day.
			long timeOne = ((System.currentTimeMillis()+TimeZone.getDefault().getRawOffset())/86400000)*86400000-TimeZone.getDefault().getRawOffset();
			long timeTwo = 86400000-1+timeOne;
			String st = TimeUtil.getData("yyyy-MM-dd,HH:mm:ss", String.valueOf(timeOne));
			String et = TimeUtil.getData("yyyy-MM-dd,HH:mm:ss", String.valueOf(timeTwo));
			
            getHistoryOrder_Today(st, et, "0", "", "", "");
		}else{
			// Reuses the stored dates, car number, phone and oil and gun filters.
			getHistoryOrder(startDate, endDate, carNo, phones, oilnum, oilgun);
		}
		
	}

	@Override
	public void onLoad() {
		// Load-more appends; each branch bumps its own counter before the request reads it.
		isRef = false;
		if(type == 0){
			todayPage++;
            // Passes the stored startDate and endDate rather than a freshly computed range.
            getHistoryOrder_Today(startDate, endDate, "0", "", "", "");
		}else{
			currentPage++;
			getHistoryOrder(startDate, endDate, carNo, phones, oilnum, oilgun);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is handled; the extras startdate, enddate, carno and phone replace the
		// stored filters before any check.
		if (resultCode == RESULT_OK) {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date dt1 = null, dt2 = null;
			startDate = data.getExtras().getString("startdate");
			carNo = data.getExtras().getString("carno");
			endDate = data.getExtras().getString("enddate");

			LogUtils.e(data.getExtras().getString("phone"));
			phones = data.getExtras().getString("phone");

			// The value "京1" is sent as car_brand "0", the same value the today query sends.
			if (carNo.equals("京1")) {
				carNo = "0";
			}

			LogUtils.e(phones);

			// Both dates must be present; they are parsed with yyyy-MM-dd only to compare them.
			if (startDate != null & endDate != null) {
				try {
					dt1 = df.parse(startDate);
					dt2 = df.parse(endDate);
				} catch (ParseException e) {

					e.printStackTrace();
				}

				// A start after the end shows a toast and sends nothing; equal dates pass.
				if (dt1.getTime() > dt2.getTime()) {
					MyApplication.getInstance().showToast("开始日期不能大于结束日期");
				}else {
					// The oil and gun filters picked in the drop-downs are kept in the new query.
					isRef = true;
					currentPage = 1;
					getHistoryOrder(startDate, endDate, carNo, phones, oilnum, oilgun);
				}
			
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call builds a new popup, adapters and click listener over the current menu lists,
	 * replacing popMenu, popListView and both menu adapters.
	 */
	private void initPopMenu() {
		View contentView = View.inflate(this,
				R.layout.popwin_supplier_list, null);
		// The popup fills the screen, and its bottom area closes it when tapped.
		popMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置popwindown外触摸消失
		popMenu.setOutsideTouchable(true);
		// 后退键
		popMenu.setBackgroundDrawable(new BitmapDrawable());
		// Being focusable lets the popup take key events, so back closes it.
		popMenu.setFocusable(true);

		popMenu.setAnimationStyle(R.style.popwin_anim_style);
		
		// On dismiss both labels return to #353535 and both arrows to zhankai_icon, undoing the
		// heb_iocn icon set when a menu opened.
		popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				sortby_oilgun_tv.setTextColor(Color
						.parseColor("#353535"));
				iv_oilnum
						.setImageResource(R.drawable.zhankai_icon);
				sortby_oilnum_tv.setTextColor(Color
						.parseColor("#353535"));
				iv_oilgun
						.setImageResource(R.drawable.zhankai_icon);
			}
		});
		
		popListView = (ListView) contentView
				.findViewById(R.id.popwin_supplier_list_lv);

		// 可点击空白区域
		contentView.findViewById(R.id.popwin_supplier_list_bottom)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popMenu.dismiss();

					}
				});

		// Each adapter takes a menuData list itself, so later in-place edits to that list change
		// what it shows.
		menuAdapter1 = new OilMenuAdapter(HistoryOrderList.this, menuData1,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });

		menuAdapter2 = new GunMenuAdapter(HistoryOrderList.this, menuData2,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Every pick closes the popup and restarts the filtered query at page 1.
				popMenu.dismiss();
				isRef = true;
				currentPage = 1;
				if (menuIndex == 0) {
					// The gun menu goes back to "不限" below, so the gun filter is dropped too.
					oilgun = "";

					// currentProduct keeps the raw name, and the label swaps "号" for "#" like the
					// menu row.
					currentProduct = oilNameList.get(pos);
					sortby_oilnum_tv.setText(currentProduct.replace("号","#"));

					// Both branches send the same call: oilnum is "" for the no-limit row or the
					// oil's name, and the gun filter is "".
					if (pos == 0) {
						oilnum = "";
						getHistoryOrder(startDate, endDate, carNo, phones,
								oilnum, "");
					} else {

						oilnum = oilNameList.get(pos);
						getHistoryOrder(startDate, endDate, carNo, phones,
								oilnum, "");
					}

					// oilNumIdList is index-aligned with oilNameList, so pos gives the id of the
					// chosen oil.
					String id = oilNumIdList.get(pos);

					// The no-limit oil rebuilds the gun menu from every gun in listGunBean.
					if (pos == 0) {
						gunRecordIdList.clear();
						oilGunIdList.clear();

						menuData2.clear();
							gunRecordIdList.add("");
							oilGunIdList.add("不限");
						for (int i = 0; i < listGunBean.size(); i++) {
								gunRecordIdList.add(listGunBean.get(i).getId());
								oilGunIdList.add(listGunBean.get(i).getGun_id());
						}

						for (int i = 0; i < oilGunIdList.size(); i++) {
							Map<String, String> map2 = new HashMap<String, String>();
							if(i==0){
								map2.put("name","不限");	
							}else{
								map2.put("name", oilGunIdList.get(i) + "号枪");
							}
								menuData2.add(map2);
						}
						// pos is 0 here, so this reads the no-limit label.
						currentSort = menuData2.get(pos).get("name");
						sortby_oilgun_tv.setText(currentSort);
						selectedGunRow = 0;
						// Notifies the order adapter; the gun menu reads the refilled menuData2
						// when onMyClick next sets menuAdapter2.
						mAdapter.notifyDataSetChanged();

					} else {
						// With guns known, keeps only those whose getOil_num equals the chosen oil
						// id, so id "5" keeps guns with oil_num "5"; with none yet, getOilGunList
						// fetches and filters by the same id.
						if(listGunBean.size()>0){
							gunRecordIdList.clear();
							oilGunIdList.clear();
							gunRecordIdList.add("不限");
							oilGunIdList.add("");
							
							for (int i = 0; i < listGunBean.size(); i++) {
								if(id.equals(listGunBean.get(i).getOil_num())){
									gunRecordIdList.add(listGunBean.get(i).getId());
									oilGunIdList.add(listGunBean.get(i).getGun_id());
								}
							}
							menuData2.clear();

							for (int i = 0; i < oilGunIdList.size(); i++) {
								Map<String, String> map2 = new HashMap<String, String>();
								if(i==0){
									map2.put("name", "不限");
								}else{
									map2.put("name", oilGunIdList.get(i) + "号枪");	
								}
									menuData2.add(map2);

							}
							currentSort = menuData2.get(0).get("name");
							sortby_oilgun_tv.setText(currentSort);
							selectedGunRow = 0;
							mAdapter.notifyDataSetChanged();	
						}else{
							getOilGunList(id);
						}					
					}
					// selectedOilRow drives the row highlight in the oil menu adapter.
					selectedOilRow = pos;
				} else if (menuIndex == 1) {
					// pos indexes menuData2, gunRecordIdList and oilGunIdList alike, since all
					// three are filled in the same order.
					currentSort = menuData2.get(pos).get("name");
					if (pos == 0) {
						oilgun = "";
					} else {
						// The query takes the gun record id from gunRecordIdList, while the label shows
						// the gun number from oilGunIdList.
						oilgun = gunRecordIdList.get(pos);
					}
					sortby_oilgun_tv.setText(currentSort);
					// selectedGunRow drives the row highlight in the gun menu adapter.
					selectedGunRow = pos;
					// The current oil filter is sent together with the chosen gun.
					getHistoryOrder(startDate, endDate, carNo, phones, oilnum,
							oilgun);

				}

			}
		});
	}

	/**
	 * Oil menu adapter; the row at selectedOilRow is drawn selected.
	 */
	public class OilMenuAdapter extends SimpleAdapter {

		/**
		 * The same list as menuData1, read directly in getView.
		 */
		private List<? extends Map<String, ?>> listitem;
		private Context mContext;

		public OilMenuAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {

			super(context, data, resource, from, to);
			this.mContext = context;
			this.listitem = data;

		}

		/**
		 * Inflates item_listview_popwin and sets the name text itself, so SimpleAdapter's from/to
		 * binding is not used; the ViewHolder in the tag spares findViewById on recycled rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_listview_popwin, null);
				viewholder = new ViewHolder(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			viewholder.tv_oilgunnum.setText(listitem.get(position).get("name").toString());
			
			

			// The row at selectedOilRow gets #DDDDDD and its tv_select mark; every other row is
			// reset to #F2F2F2 without the mark, since recycled rows keep their old state.
			if (selectedOilRow == position) {
				viewholder.ll_root_history.setBackgroundColor(Color.parseColor("#DDDDDD"));
				viewholder.tv_select.setVisibility(View.VISIBLE);
		
			} else {
				viewholder.ll_root_history.setBackgroundColor(Color.parseColor("#F2F2F2"));
				viewholder.tv_select.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Holds the name text, selection mark and root layout, found once per inflated row.
		 */
		public class ViewHolder {
			TextView tv_oilgunnum, tv_select;
			LinearLayout ll_root_history;
			

			public ViewHolder(View view) {
				tv_oilgunnum = (TextView) view.findViewById(R.id.listview_popwind_tv);
				tv_select = (TextView) view.findViewById(R.id.tv_select);
				ll_root_history = (LinearLayout) view
						.findViewById(R.id.ll_root_history);
			}
		}
	}

	/**
	 * Gun menu adapter; the row at selectedGunRow is drawn selected.
	 */
	public class GunMenuAdapter extends SimpleAdapter {

		/**
		 * The same list as menuData2, which the click handlers refill in place.
		 */
		private List<? extends Map<String, ?>> listitem;
		private Context mContext;

		public GunMenuAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {

			super(context, data, resource, from, to);
			this.mContext = context;
			this.listitem = data;
		}

		/**
		 * Works like OilMenuAdapter.getView, with selectedGunRow choosing the highlighted row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_listview_popwin, null);
				viewholder = new ViewHolder(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

	
                viewholder.tv_oilgunnum.setText(listitem.get(position).get("name").toString());
			
			
			if (selectedGunRow == position) {
				viewholder.ll_root_history.setBackgroundColor(Color.parseColor("#DDDDDD"));
				viewholder.tv_select.setVisibility(View.VISIBLE);
		
			} else {
				viewholder.ll_root_history.setBackgroundColor(Color.parseColor("#F2F2F2"));
				viewholder.tv_select.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		public class ViewHolder {
			TextView tv_oilgunnum, tv_select;
			LinearLayout ll_root_history;

			public ViewHolder(View view) {
				tv_oilgunnum = (TextView) view.findViewById(R.id.listview_popwind_tv);
				tv_select = (TextView) view.findViewById(R.id.tv_select);
				ll_root_history = (LinearLayout) view
						.findViewById(R.id.ll_root_history);
			}
		}
	}

}
