/*
 * Lists refuel records for an order's station, filterable by oil number and oil gun, and links the
 * records the user ticks to the order passed in the intent. prepareData reads the intent extras
 * and builds the two-level picker from the cached oil-number and oil-gun lists. If either cached
 * list is missing or empty, it fetches oil numbers, then oil guns, caches both, and calls
 * initCache again. getTubeList loads records fifteen at a time. The fields currentPage and isRef
 * decide whether a page replaces the list or is appended to it. submitData posts one link request
 * per ticked record, opens PayMessageUI on success and broadcasts a refresh.
 */
package fennenia.fennenia_1.code;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.JsonUtil;
import bean.OilGunNoBean;
import bean.OilNumBean;
import bean.Oil_Num;
import bean.RequestReturnBean;
import bean.TubeBean;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.ACache;
import com.tormetro.utils.Constants;
import com.tormetro.utils.LogUtils;
import com.tormetro.utils.MyConfig;
import com.tormetro.view.MyListView;
import com.tormetro.view.customspinner.SpinerAdapter;
import com.tormetro.view.customspinner.SpinerPopWindow;
import com.tormetro.view.refresh.PullRefreshUtil;
import com.tormetro.view.refresh.PullRefreshView;
import com.tormetro.yjjy_pos_android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FenneNiaUI extends BaseUI implements SpinerAdapter.IOnItemSelectListener,
        PullRefreshView.OnPullListener {

    /**
     * Order number from the intent; it is sent with every link request in submitData.
     */
    private String order_sn;
    private MyListView lv_relevance_refuel;
    private TextView tv_confirm;
    private PullRefreshView refresh_view;
    private LinearLayout ll_confirm;
    /**
     * Records shown in the list; submitData indexes into it by the adapter's checkbox ids, so its
     * order must match the adapter's.
     */
    private List<TubeBean> listBean;
    /**
     * Page sent to /hand/getTubeList; reset to 1 for a new filter or pull-down, and incremented by
     * onLoad.
     */
    private int currentPage = 1;
    private FenneNia_Adapter adapter;
    private LinearLayout ll_null;
    private String oilnum;
    private LinearLayout ll_oil_num;
    private RelativeLayout rl_oil_gun;
    private String gunNo;
    private String oilgun;
    private String car_brand;
    private TextView tv_car_brand;
    private TextView tv_oilnum;
    private TextView tv_oilgun;
    private String oil_name;
    private String timer;
    private String money;
    private String isgun;
    private String carinfo;
    private String oilnumname;
    private String oil_id;
    private String gun_id;
    private ArrayList<String> gunName;
    private ArrayList<String> gunId;
    private Gson gson;

    private RelativeLayout relativeLayout;

    private RelativeLayout relativeLayout_1;
    private SpinerPopWindow mSpinerPopWindow;
    private SpinerAdapter mAdapter;
    private SpinerPopWindow mSpinerPopWindow_1;
    private SpinerAdapter mAdapter1;

    private RelativeLayout rl_retry;

    private TextView tv_retry;
    private TextView tv_value;
    private TextView tv_value_1;
    private String money_pay;

    //得到油枪信息列表
    private List<OilGunNoBean> listGunBean;

    //得到油号信息列表
    private List<OilNumBean> listOilNum;

    private String guns_id;
    private String oilgunname;
    private List<OilGunNoBean> listoilgun;
    private List<OilNumBean> listoilnum;


    private List<String> mListType = new ArrayList<String>();
    private List<String> mListType1 = new ArrayList<String>();
    /**
     * Second picker level: one gun-name list per entry of options1Items, each starting with "不限".
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    /**
     * Gun ids in the same shape as options2Items, so [options1][options2] gives the id of the
     * chosen name.
     */
    private ArrayList<ArrayList<String>> options2Items_Id = new ArrayList<ArrayList<String>>();


    /**
     * True means the next getTubeList result replaces listBean; false means it is appended. Only
     * onLoad sets it false.
     */
    private boolean isRef = true;

    /**
     * First picker level: "不限" followed by each oil number that has at least one gun; kept
     * index-aligned with mListType_oilNum_id1 and options2Items.
     */
    private ArrayList<Oil_Num> options1Items = new ArrayList<Oil_Num>();
    private String oilnumname2;

    private List<String> mListType_oilNum = new ArrayList<String>();
    /**
     * All oil-number ids in the original order, never shortened, so initCache's outer loop visits
     * every oil number.
     */
    private List<String> mListType_oilNum_id = new ArrayList<String>();
    /**
     * Same ids as mListType_oilNum_id, but entries are removed alongside options1Items;
     * showPickerView reads the selected id from here.
     */
    private List<String> mListType_oilNum_id1 = new ArrayList<String>();
    private List<String> mListType_oilGun = new ArrayList<String>();
    private List<String> oilGunIdList = new ArrayList<String>();

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.relevance_refuel_history);

    }

    @Override
    protected void findView_AddListener() {
        // Binds the views; the click listeners route to onMyClick, and the pull listener routes to
        // onRefresh and onLoad.
        lv_relevance_refuel = (MyListView) findViewById(R.id.lv_relevance_refuel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        ll_oil_num = (LinearLayout) findViewById(R.id.ll_oil_num);
        rl_oil_gun = (RelativeLayout) findViewById(R.id.rl_oil_gun);
        ll_null = (LinearLayout) findViewById(R.id.ll_null);
        tv_oilnum = (TextView) findViewById(R.id.tv_oilnum);
        tv_oilgun = (TextView) findViewById(R.id.tv_oilgun);
        rl_retry = (RelativeLayout) findViewById(R.id.rl_retry);
        tv_retry = (TextView) findViewById(R.id.tv_retry);
        tv_car_brand = (TextView) findViewById(R.id.tv_car_brand);

        tv_retry.setOnClickListener(this);
        rl_retry.setOnClickListener(this);
        rl_oil_gun.setOnClickListener(this);
        ll_oil_num.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);


        //下拉或上啦
        refresh_view = (PullRefreshView) findViewById(R.id.refresh_view);
        refresh_view.setOnPullListener(this);
        // Until the first page arrives, the confirm bar is hidden and the empty view is shown.
        ll_confirm.setVisibility(View.INVISIBLE);
        ll_null.setVisibility(View.VISIBLE);
        // Pull-down refresh is enabled and pull-up loading is off; getTubeList turns loading on
        // once a full page comes back.
        PullRefreshUtil.setRefresh(refresh_view, true, false);

    }

    @Override
    protected void prepareData() {
        setTitle("关联加油记录");
        gson = new Gson();
        //初始化
        adapter = new FenneNia_Adapter(this);
        // Intent extras kept so they can be forwarded to PayMessageUI after a successful link.
        order_sn = getIntent().getStringExtra("order_sn");
        car_brand = getIntent().getStringExtra("car_brand");
        oil_name = getIntent().getStringExtra("oil_name");
        timer = getIntent().getStringExtra("timer");
        isgun = getIntent().getStringExtra("isgun");
        carinfo = getIntent().getStringExtra("carinfo");
        money_pay = getIntent().getStringExtra("money");
        // Requires the oil_name extra, since a null would throw here; e.g. "95号" is displayed as
        // "95#".
        tv_oilnum.setText(oil_name.replace("号", "#"));
        tv_car_brand.setText(car_brand);

        initCache();

        // First load has no filter; the null oil number and gun are put into the request map as
        // they are.
        getTubeList(null, null);

    }

    /**
     * 从缓存中取到油号，油枪列表
     */
    private void initCache() {
        //取到新的油号列表
        Type oilNumListType = new TypeToken<List<OilNumBean>>() {
        }.getType();
        // Both lists come from the ACache strings that getOilNumList and getOilGunList write; a
        // missing entry deserializes to null.
        listOilNum = gson.fromJson(ACache.get(this).getAsString("oil_num"), oilNumListType);


        //取到新的油枪列表
        Type oilGunListType = new TypeToken<List<OilGunNoBean>>() {
        }.getType();
        listGunBean = gson.fromJson(ACache.get(this).getAsString("oil_gun"), oilGunListType);
        //如果缓存为空，从远程获得
        if (listGunBean == null || listOilNum == null || listGunBean.size() == 0 || listOilNum.size() == 0) {

            // Starts the fetch chain getOilNumList, then getOilGunList, then initCache. The picker
            // stays empty until that chain finishes.
            getOilNumList();
        } else {

            //初始化选择器数据，第一个是"不限"，id为空
            options1Items.add(new Oil_Num((0), "不限", "", ""));
            mListType_oilNum.add("不限");
            mListType_oilNum_id.add("");
            mListType_oilNum_id1.add("");
            for (int i = 0; i < listOilNum.size(); i++) {
                options1Items.add(new Oil_Num((i), listOilNum.get(i).getName(), "", ""));
                mListType_oilNum.add(listOilNum.get(i).getName());
                mListType_oilNum_id.add(listOilNum.get(i).getId());
                mListType_oilNum_id1.add(listOilNum.get(i).getId());

            }


            // Builds one gun list per oil number. For example, with oil ids 1 and 2 and one gun
            // tied to 1, options1Items starts as [不限, A, B]. Entries 0 and 1 each get [不限, 1号枪],
            // and B is then removed, leaving two first-level entries with two gun lists.
            for (int j = 0; j < mListType_oilNum_id.size(); j++) {
                //每次循环将油枪的集合清空
                oilnum = mListType_oilNum_id.get(j);
                oilnumname = mListType_oilNum.get(j);
                gunName = new ArrayList<>();
                gunId = new ArrayList<>();
                gunName.clear();
                gunId.clear();

                //每次循环都把不限放进去
                gunName.add("不限");
                gunId.add("");

                // The "不限" oil number lists every gun, each shown as its gun number plus "号枪".
                if ("不限".equals(oilnumname)) {
                    //油号为不限时，加入全部油枪
                    for (int i = 0; i < listGunBean.size(); i++) {
                        //保存油枪的id
                        guns_id = listGunBean.get(i).getId();
                        //保存新的油枪集合，显示的是名称，加个号字后缀
                        gunName.add(listGunBean.get(i).getGun_id() + "号枪");
                        gunId.add(guns_id);
                    }
                }

                // Adds the guns whose oil number equals the current oil id.
                for (int i = 0; i < listGunBean.size(); i++) {
                    //如果oilnum油号与油枪对应的集合中的油号相同，得到该条目的id
                    if (oilnum.equals(listGunBean.get(i).getOil_num())) {
                        //保存油枪的id
                        guns_id = listGunBean.get(i).getId();
                        //保存新的油枪集合，显示的是名称，加个号字后缀
                        gunName.add(listGunBean.get(i).getGun_id() + "号枪");
                        gunId.add(guns_id);
                    }
                }

                // A size of 1 means only the "不限" placeholder was added, so no gun matched this
                // oil number.
                boolean noGunMatched = gunName.size() == 1 & gunId.size() == 1;
                if (noGunMatched && !"不限".equals(oilnumname)) {
                    //没有油枪的油号从选择器中移除
                    for (int i = 0; i < mListType_oilNum_id1.size(); i++) {


                        if (oilnum.equals(mListType_oilNum_id1.get(i))) {
                            options1Items.remove(i);


                            mListType_oilNum_id1.remove(i);
                        }
                    }
                } else {
                    //循环完成之后,拿到的油号集合,把油枪放到他的同一级目录下
                    options2Items.add(gunName);
                    options2Items_Id.add(gunId);
                }
            }

            //清空油枪的集合
            mListType_oilGun.clear();
            oilGunIdList.clear();
            //取到最后一个油号对应的油枪
            for (int i = 0; i < listGunBean.size(); i++) {
                //如果oilnum油号与油枪对应的集合中的油号相同，得到该条目的id
                if (oilnum.equals(listGunBean.get(i).getOil_num())) {
                    //保存油枪编号
                    mListType_oilGun.add(listGunBean.get(i).getGun_id());
                    //保存油枪的id
                    oilGunIdList.add(listGunBean.get(i).getId());
                }
            }


        }
    }

    /**
     * /hand/getTubeList
     */
    private void getTubeList(String oilnum, String oilgun) {
        // Posts the filter and page. The response is parsed into a RequestReturnBean whose list
        // object is read as TubeBean records.
        String url = HttpUtil.getUrl("/hand/getTubeList");
        final Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", MyConfig.getToken(this));
        map.put("oil_num", oilnum);
        map.put("oil_gun", oilgun);
        map.put("page", String.valueOf(currentPage));

        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean temp;
                temp = OrderListJson.getOrderList(response.toString());
                if (HttpUtil.isSuccess(FenneNiaUI.this, temp.getCode())) {
                    List<TubeBean> listTempBean = (List<TubeBean>) temp.getListObject();
                    // A full page of 15 turns on pull-up loading; a shorter or null page marks the
                    // last page and turns it off.
                    int pageSize = 15;
                    if (listTempBean != null && listTempBean.size() == pageSize) {
                        PullRefreshUtil.setRefresh(refresh_view, true, true);
                    } else {
                        PullRefreshUtil.setRefresh(refresh_view, true, false);
                    }

                    // A first page, or a list not yet created, replaces listBean; a later page is
                    // appended, and a null page leaves it unchanged.
                    if (isRef || listBean == null) {
                        listBean = listTempBean;
                    } else if (listTempBean != null) {
                        listBean.addAll(listTempBean);
                    }


                    // Visibility follows the page just received, not the accumulated list.
                    if (listTempBean != null && listTempBean.size() > 0) {
                        ll_confirm.setVisibility(View.VISIBLE);
                        ll_null.setVisibility(View.GONE);
                    } else {
                        ll_null.setVisibility(View.VISIBLE);
                        ll_confirm.setVisibility(View.INVISIBLE);

                    }
                    // The adapter is given the list and re-attached on every successful response.
                    adapter.setData(listBean);
                    lv_relevance_refuel.setAdapter(adapter);

                    adapter.notifyDataSetChanged();

                }
                // Ends the pull animation whether or not the server reported success.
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


    /**
     * Fetches the station's oil guns; it is only called from getOilNumList after listoilnum has
     * been set, which the emptiness check below relies on.
     */
    private void getOilGunList() {
        String url = HttpUtil.getUrl("/hand/getOilGunList");
        final Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", MyConfig.getToken(this));
        map.put("station_id", MyConfig.getUserInfo(this).get("station_id"));

        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean temp;
                temp = JsonUtil.getJson(response.toString());
                if (HttpUtil.isSuccess(FenneNiaUI.this, temp.getCode())) {
                    // Parsed with fastjson, then re-serialized with Gson into the "oil_gun" cache
                    // entry that initCache reads back with Gson.
                    listoilgun = JSON.parseArray(temp.getObject().toString(), OilGunNoBean.class);
                    String jsonStr = gson.toJson(listoilgun);

                    ACache.get(FenneNiaUI.this).put("oil_gun", jsonStr);
                    // An empty list would send initCache to the server again, round and round.
                    if (!listoilgun.isEmpty() && !listoilnum.isEmpty()) {
                        initCache();
                    }
                    // Fills a dropdown of gun numbers; picking an entry shows that number in
                    // tv_value_1.
                    for (int i = 0; i < listoilgun.size(); i++) {
                        mListType1.add(listoilgun.get(i).getGun_id());
                    }
                    mAdapter1 = new SpinerAdapter(FenneNiaUI.this, mListType1);
                    mAdapter1.refreshData(mListType1, 0);
                    //初始化自定义的下拉框
                    mSpinerPopWindow_1 = new SpinerPopWindow(FenneNiaUI.this);
                    mSpinerPopWindow_1.setAdatper(mAdapter1);
                    mSpinerPopWindow_1.setItemListener(new SpinerAdapter.IOnItemSelectListener() {

                        @Override
                        public void onItemClick(int pos) {
                            String value = mListType1.get(pos);
                            tv_value_1.setText(value.toString());
                        }
                    });

                    LogUtils.e(temp.getObject().toString());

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


    /**
     * Fetches the station's oil numbers, caches them under "oil_num", then chains to
     * getOilGunList.
     */
    private void getOilNumList() {
        String url = HttpUtil.getUrl("/hand/getOilNumList");
        final Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", MyConfig.getToken(this));
        map.put("station_id", MyConfig.getUserInfo(this).get("station_id"));

        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean temp;
                temp = JsonUtil.getJson(response.toString());
                if (HttpUtil.isSuccess(FenneNiaUI.this, temp.getCode())) {
                    listoilnum = JSON.parseArray(temp.getObject().toString(), OilNumBean.class);
                    String jsonStr = gson.toJson(listoilnum);

                    ACache.get(FenneNiaUI.this).put("oil_num", jsonStr);
                    // Called only after listoilnum is assigned, because getOilGunList reads it
                    // once its own response arrives.
                    getOilGunList();
                    // mListType feeds onItemClick, which maps a dropdown position back to an
                    // oil-number name.
                    for (int i = 0; i < listoilnum.size(); i++) {
                        mListType.add(listoilnum.get(i).getName());
                    }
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

    /**
     * Shows the two-level oil-number and gun picker built by initCache; confirming reloads the
     * first page with the chosen ids.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                //1级表
                if (options1Items.size() > 0) {
                    //说明选择的油号
                    tv_oilnum.setText(options1Items.get(options1).getPickerViewText());

                    // Read from mListType_oilNum_id1 because it is the id list kept aligned with
                    // options1Items after removals.
                    oil_id = mListType_oilNum_id1.get(options1);
                }

                //2级表
                if (options2Items.size() > 0 && options1Items.size() > 0) {
                    //说明选择的是油枪
                    gunNo = options2Items.get(options1).get(options2);
                    tv_oilgun.setText(options2Items.get(options1).get(options2));
                    gun_id = options2Items_Id.get(options1).get(options2);
                }

                // A new filter lists its first page afresh.
                currentPage = 1;
                isRef = true;
                getTubeList(oil_id, gun_id);
            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("")//标题
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(20)//标题文字大小
                .setContentTextSize(18)//滚轮文字大小
                .setSubmitColor(Color.RED)//确定按钮文字颜色
                .setCancelColor(Color.GRAY)//取消按钮文字颜色
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0, 1)  //设置默认选中项
                .setOutSideCancelable(false)//点击外面不消失
                .build();

        // The first level takes Oil_Num items and the second takes the string lists, index-aligned
        // as initCache built them.
        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }


    @Override
    protected void onMyClick(View view) {
        switch (view.getId()) {
            // Both the oil-number row and the gun row open the same picker; the retry text reloads
            // with the current filter, page and isRef.
            case R.id.tv_confirm:
                submitData();
                break;
            case R.id.ll_oil_num:
                showPickerView();
                break;
            case R.id.rl_oil_gun:
                showPickerView();
                break;
            case R.id.tv_retry:
                getTubeList(oil_id, gun_id);
                break;
            default:
                break;
        }
    }

    /**
     * 提交数据
     */
    private void submitData() {
        //遍历选中的订单
        for (int i = 0; i < adapter.getCheckBoxIDList().size(); i++) {
            //取到金额
            final String money = adapter.getMoneyList().get(i);
            //取到油号
            final String oilnumname2 = adapter.getOilnameList().get(i);
            //取到油枪
            final String oilgunname = adapter.getOilgunList().get(i);

            // Each checkbox id is a string that is parsed as an index into listBean to find the
            // record's tube_id.
            LogUtils.e(listBean.get(Integer.valueOf(adapter.getCheckBoxIDList().get(i))).getTube_id());

            String url = HttpUtil.getUrl("/hand/setOrderTube");
            final Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", MyConfig.getToken(this));
            //order_sn,tube_id,access_token
            map.put("tube_id", listBean.get(Integer.valueOf(adapter.getCheckBoxIDList().get(i))).getTube_id());
            map.put("order_sn", order_sn);

            HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    RequestReturnBean temp;
                    temp = JsonUtil.getJson(response.toString());

                    // A code of "2020" closes the screen; the success check below still runs on
                    // the same response.
                    if (temp.getCode().equals("2020")) {
                        finish();
                    }
                    if (HttpUtil.isSuccess(FenneNiaUI.this, temp.getCode())) {
                        MyApplication.getInstance().showToast("提交成功");
                        Intent intent = new Intent(FenneNiaUI.this, PayMessageUI.class);
                        intent.putExtra("order_sn", order_sn);
                        intent.putExtra("car_brand", car_brand);
                        intent.putExtra("oilnum_name", oilnumname2);
                        // A gun name of null, "" or the text "null" is forwarded as "没有选择油枪"
                        // instead.
                        if ("null".equals(oilgunname) || "".equals(oilgunname) || oilgunname == null) {
                            intent.putExtra("oilgun_name", "没有选择油枪");
                        } else {
                            intent.putExtra("oilgun_name", oilgunname);
                        }

                        intent.putExtra("money", money);
                        intent.putExtra("timer", timer);
                        intent.putExtra("isgun", isgun);
                        intent.putExtra("carinfo", carinfo);
                        intent.putExtra("is_tube", getIntent().getStringExtra("is_tube"));
                        startActivity(intent);
                        // The same refresh intent is sent both through LocalBroadcastManager and
                        // as a global broadcast, reaching receivers registered either way.
                        Intent broadcastIntent = new Intent(Constants.ACTION_MSG);
                        broadcastIntent.putExtra("data", "refresh");
                        LocalBroadcastManager.getInstance(FenneNiaUI.this).sendBroadcast(broadcastIntent);
                        sendBroadcast(broadcastIntent);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });

        }

    }

    @Override
    protected void back() {
        finish();
    }


    @Override
    public void onItemClick(int pos) {
        String value = mListType.get(pos);
        tv_value.setText(value.toString());
    }


    @Override
    public void onRefresh() {
        // Pull-down: with isRef true, getTubeList replaces listBean, with the picker's filter.
        currentPage = 1;
        isRef = true;
        getTubeList(oil_id, gun_id);
    }

    @Override
    public void onLoad() {
        // Requests the next page; with isRef false, getTubeList appends it to listBean.
        currentPage++;
        isRef = false;
        getTubeList(oil_id, gun_id);
    }


}
