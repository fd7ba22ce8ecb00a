/*
 * Runs the screen where an attendant picks an oil grade and a gun for an order and enters an
 * amount, then sends all three to /hand/updateOrder. Grades and guns come from the "oil_num" and
 * "oil_gun" cache entries when both decode to non-empty lists; otherwise getOilNumList fetches the
 * grades and getOilGunList fetches the guns of the chosen grade. The amount is typed on a custom
 * keypad into et_money, and mTextWatcher trims its format and swaps the two confirm buttons. A
 * successful submit opens PayMessageUI with the selection, broadcasts a refresh and closes the
 * screen. A local broadcast of type 4 to 7 for the same order also closes it.
 */
package zalvorio.zalvorio_1.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.JsonUtil;
import bean.OilGunNoBean;
import bean.OilNumBean;
import bean.RequestReturnBean;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.ACache;
import com.tormetro.utils.Constants;
import com.tormetro.utils.DialogUtil;
import com.tormetro.utils.LoadingDialog;
import com.tormetro.utils.LogUtils;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.ScreenUtils;
import com.tormetro.view.refresh.PullRefreshView;
import com.tormetro.widget.VirtualKeyboardView;
import com.tormetro.yjjy_pos_android.R;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import fennenia.fennenia_1.code.PayMessageUI;

/**
 * Selection state is held as id strings: oilnum for the grade and oilgun for the gun, both sent by
 * submitList, with "" meaning nothing chosen. Each name list is index-aligned with an id list
 * (mListType_oilNum with mListType_oilNum_id1, mListType_oilGun with oilGunIdList), so every add
 * or remove must touch both lists of a pair.
 */
public class ZalvoRio extends BaseUI implements View.OnClickListener, PullRefreshView.OnPullListener, DialogUtil.DialogClickCallBack {
    private DialogUtil dialogUtil;
    /**
     * Filled only by getOilNumList, so it stays null on the cached path. The fallback branch of
     * the grade list reads it by row position, which works because the server path never prunes
     * the names.
     */
    private List<OilNumBean> listTemp_oilNum;

    /**
     * Reset to 1 by onRefresh and incremented by onLoad; no request in this class reads it.
     */
    private int currentPage;

    private EditText et_money;
    private VirtualKeyboardView virtualKeyboardView;
    private TextView tv_dot, tv_200, tv_300, tv_400, tv_100, tv_close, tv_zero, tv_money, tv_confirm, tv_car_brand;

    private LinearLayout ll_keyboard_money, ll_oilgunno, ll_keyboard_oilnum;
    private Animation enterAnim;
    private Animation exitAnim;
    private RelativeLayout rl_keyboard_oilgunsel, rlConfirm, rlConfirm1;
    /**
     * The amount passed in by the caller. The value "0" means a fill-up and is replaced by a hint
     * text in prepareData.
     */
    private String money;
    /**
     * 油枪选择键盘是否显示
     */
    private Boolean oilnoisShow;
    private GridView gridView;
    private GridView gv_oilgunno;
    private boolean isRef;
    /**
     * Keypad labels supplied by VirtualKeyboardView, indexed by grid position and read through the
     * "name" key in onItemClickListener.
     */
    private ArrayList<Map<String, String>> valueList;
    private OilGunAdapter mAdapter;
    private OilNumAdapter oilNumAdapter;
    private List<OilGunNoBean> listBean;
    private List<OilGunNoBean> listGunBean;
    private List<OilGunNoBean> listOilGunBean;
    private List<OilNumBean> listOilNum;
    private LoadingDialog loadingDialog;

    private RelativeLayout z_back;
    int selectorPosition = 0;
    int selectorPosition1 = 0;
    private RadioButton rb_92, rb_95, rb_97, rb_98, rb_diesel;
    private ListView lv_left;
    private Gson gson;
    private String order_sn;
    private String car_brand;
    /**
     * Display names of the grades shown in lv_left. On the cached path, grades without any gun are
     * removed from this list.
     */
    private List<String> mListType_oilNum = new ArrayList<>();
    /**
     * Every cached grade id, never pruned; initCache iterates over it while removing entries from
     * the pruned pair.
     */
    private List<String> mListType_oilNum_id = new ArrayList<>();
    /**
     * Grade ids pruned in step with mListType_oilNum, so a row position in lv_left indexes both
     * lists.
     */
    private List<String> mListType_oilNum_id1 = new ArrayList<>();
    /**
     * Gun numbers of the current grade, rebuilt on every grade change and shown as "N号枪".
     */
    private List<String> mListType_oilGun = new ArrayList<>();
    /**
     * Gun record ids matching mListType_oilGun by index; the chosen entry becomes oilgun.
     */
    private List<String> oilGunIdList = new ArrayList<>();
    /**
     * oilnum and oilgun are ids that go to the server. oilnum_name and oilgun_name only feed the
     * labels and the extras passed to PayMessageUI.
     */
    private String oilnum, oilnum_name, oilgun, oilgun_name;
    private String oil_name;
    /*车牌*/
    private String carinfo;
    /*是否是移动加油员*/
    private String isgun;
    /**
     * Passed through untouched to PayMessageUI, like isgun and carinfo.
     */
    private String is_tube;
    private TextView tv_oilgun, tv_oilnum;
    private RadioGroup rg_main;
    private String money2;
    private Double max = 10000.0;
    private Boolean first = true;

    /**
     * Sets the layout first so the views exist when findView_AddListener looks them up, then loads
     * the shared animations.
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.zalvorio);
        initAnim();

    }

    /*初始化加载动画*/
    private void initAnim() {
        // Both panels, the gun selector and the amount keypad, share these two Animation objects:
        // enterAnim is played when a panel is shown and exitAnim when it is hidden.
        enterAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        exitAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);

    }

    /**
     * Binds the views and attaches listeners. The confirm buttons, the zero and dot keys and the
     * amount label live inside VirtualKeyboardView and are reached through its getters.
     */
    @Override
    protected void findView_AddListener() {


        virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
        et_money = (EditText) findViewById(R.id.et_money);
        et_money.setHintTextColor(Color.parseColor("#CCCCCC"));
        // The gun panel starts out as shown. While this flag is true, a tap on et_money does not
        // open the amount keypad; the flag clears once a gun is picked or the panel is closed.
        oilnoisShow = true;

        rl_keyboard_oilgunsel = (RelativeLayout) findViewById(R.id.rl_keyboard_oilgunsel);
        ll_keyboard_money = (LinearLayout) findViewById(R.id.ll_keyboard_money);
        tv_close = (TextView) findViewById(R.id.tv_close);
        z_back = (RelativeLayout) findViewById(R.id.z_back);
        gv_oilgunno = (GridView) findViewById(R.id.gv_oilgunno);
        //去除点击阴影
        gv_oilgunno.setSelector(new ColorDrawable(Color.TRANSPARENT));
        tv_100 = (TextView) findViewById(R.id.tv_100);
        tv_200 = (TextView) findViewById(R.id.tv_200);
        tv_300 = (TextView) findViewById(R.id.tv_300);
        tv_400 = (TextView) findViewById(R.id.tv_400);
        ll_oilgunno = (LinearLayout) findViewById(R.id.ll_oilgunno);
        ll_keyboard_oilnum = (LinearLayout) findViewById(R.id.ll_keyboard_oilnum);
        tv_oilgun = (TextView) findViewById(R.id.tv_oilgun);
        tv_oilnum = (TextView) findViewById(R.id.tv_oilnum);
        tv_car_brand = (TextView) findViewById(R.id.tv_car_brand);
        lv_left = (ListView) findViewById(R.id.lv_left);

        tv_100.setOnClickListener(this);
        tv_200.setOnClickListener(this);
        tv_300.setOnClickListener(this);
        tv_400.setOnClickListener(this);
        // Marks the amount keypad as hidden, so the first tap on et_money, once the gun panel is
        // closed, animates it in.
        isShow = false;
        tv_close.setOnClickListener(this);
        et_money.setOnClickListener(this);
        et_money.setCursorVisible(true);
        ll_oilgunno.setOnClickListener(this);


        // The digit grid reads its labels from valueList by the position of the tapped cell.
        valueList = virtualKeyboardView.getValueList();
        gridView = virtualKeyboardView.getGridView();
        tv_confirm = virtualKeyboardView.getLayoutCofirm();
        rlConfirm1 = virtualKeyboardView.getRlConfirm1();
        tv_zero = virtualKeyboardView.getLayoutZero();
        tv_dot = virtualKeyboardView.getLayoutDot();
        rlConfirm = virtualKeyboardView.getRlConfirm();
        tv_money = virtualKeyboardView.getLayoutMoney();

        gridView.setOnItemClickListener(onItemClickListener);

        // The R.id.tv_dot case of onMyClick calls dot().
        tv_dot.setOnClickListener(this);

        // The dialog shows the "already confirmed" tip; its OK button reaches callBack, which
        // closes the screen. The dialog width is set to the full screen width.
        dialogUtil = new DialogUtil();
        dialogUtil.setCallBack(this);
        dialogUtil.setDialogWidth(ScreenUtils.getScreenWidth(this), false);

    }

    /**
     * When the activity is reached again by an intent that carries FLAG_ACTIVITY_CLEAR_TOP, it
     * closes itself instead of staying open with the old order.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    /**
     * Reads the extras, loads grades and guns, registers the receiver, sets up the amount, blocks
     * the system keyboard and attaches the listeners, in that order. The initial et_money.setText
     * runs before mTextWatcher exists, so the passed amount is not reformatted.
     */
    @Override
    protected void prepareData() {
        gson = new Gson();
        order_sn = getIntent().getStringExtra("order_sn");
        car_brand = getIntent().getStringExtra("car_brand");
        oil_name = getIntent().getStringExtra("oil_name");
        timer = getIntent().getStringExtra("timer");
        isgun = getIntent().getStringExtra("isgun");
        carinfo = getIntent().getStringExtra("carinfo");
        is_tube = getIntent().getStringExtra("is_tube");
        // Until the grades load, the grade name defaults to the one passed in; initCache or
        // getOilNumList overwrites it.
        oilnum_name = oil_name;
        money = getIntent().getStringExtra("money");
        // Empty ids mean nothing is selected yet; submitList sends these strings unchanged if no
        // grade or gun is set.
        oilnum = "";
        oilgun = "";

        initCache();

        setTitle("油枪选择");

        registerReceiver();
        // "0" marks a fill-up: the field shows only a hint, and the disabled rlConfirm1 stands in
        // for the hidden rlConfirm until an amount is typed. For any other value, such as "150",
        // the field shows "150", the cursor goes to its end and tv_money shows "￥150".
        if ("0".equals(money)) {
            money = "加满,请挂枪后输入金额";
            et_money.setHint(money);
            rlConfirm1.setVisibility(View.VISIBLE);
            rlConfirm.setVisibility(View.GONE);
            rlConfirm1.setEnabled(false);
        } else {
            et_money.setText(money);
            et_money.setSelection(et_money.getText().length());
            rlConfirm1.setEnabled(true);
            tv_money.setText("￥" + money);
        }
        tv_car_brand.setText(car_brand);

        // 屏蔽系统软键盘，只用自定义数字键盘
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // On API 10 and below, a TYPE_NULL input type is enough to stop the system keyboard
            // from opening.
            et_money.setInputType(InputType.TYPE_NULL);
        } else {
            // On newer versions the window starts with the soft keyboard hidden, and
            // setShowSoftInputOnFocus(false) is called by reflection so that focusing et_money
            // keeps the cursor but does not pop up the system keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(et_money, false);


            } catch (Exception e) {

                // If the reflective lookup or call fails, only the stack trace is printed; the
                // hidden-keyboard window mode still applies.
                e.printStackTrace();
            }
        }

        // Runs last, so every view and the keypad handles are already bound; it also creates
        // mTextWatcher, which the key handlers attach.
        initlistener();
    }

    /**
     * Wires the gun grid, both confirm buttons, the zero and delete keys and the grade list, and
     * builds the TextWatcher that formats the amount.
     */
    private void initlistener() {
        gv_oilgunno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mListType_oilGun and oilGunIdList, the lists mAdapter was
                // built from, so both yield the same gun. Closing the panel clears oilnoisShow,
                // which lets et_money open the amount keypad.
                mAdapter.changeState(position);
                selectorPosition = position;
                tv_oilgun.setText(mListType_oilGun.get(position) + "号枪");
                oilgun_name = mListType_oilGun.get(position);
                oilgun = oilGunIdList.get(position);
                rl_keyboard_oilgunsel.startAnimation(exitAnim);
                rl_keyboard_oilgunsel.setVisibility(View.GONE);
                oilnoisShow = false;
            }
        });

        rlConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty field, the literal "加满" and any value that parses to zero, so
                // "0.00" gives the toast. Otherwise it submits the current grade id, gun id and
                // text. The loading dialog is created after submitList returns, within the same
                // click; the response handler, which dismisses it, runs later on the main thread.
                String money = et_money.getText().toString();
                if ("".equals(money)||"加满".equals(money)||Double.parseDouble(money)==0) {
                    MyApplication.getInstance().showToast("请输入正确加油金额！");
                } else {
                    submitList(oilnum, oilgun, money);
                    loadingDialog = new LoadingDialog(ZalvoRio.this);
                    loadingDialog.show();
                }
            }
        });
        rlConfirm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check and submit as rlConfirm, but the text is kept in money2. Which of the
                // two buttons is visible is decided by mTextWatcher and the preset-amount cases of
                // onMyClick.
                money2 = et_money.getText().toString();
                if ("".equals(money2)||"加满".equals(money2)||Double.parseDouble(money2)==0) {
                    MyApplication.getInstance().showToast("请输入正确加油金额！");
                } else {
                    submitList(oilnum, oilgun, money2);
                    loadingDialog = new LoadingDialog(ZalvoRio.this);
                    loadingDialog.show();

                }

            }
        });
        tv_zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attaching the watcher here makes the zero key go through the same formatting as
                // the other keys.
                et_money.addTextChangedListener(mTextWatcher);

                // Inserts at the cursor when it is inside the text, otherwise appends. For "15"
                // with the cursor at 1, the result is "105", and the cursor then moves to the end,
                // index 3.
                Editable amount = et_money.getEditableText();
                int index = et_money.getSelectionStart();
                if (index >= 0 && index < amount.length()) {
                    amount.insert(index, "0");
                } else {
                    amount.append("0");
                }
                et_money.setText(amount);
                et_money.setSelection(et_money.getText().length());

            }
        });
        virtualKeyboardView.getLayoutDel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_money.addTextChangedListener(mTextWatcher);

                // A manual edit means the amount no longer matches a preset, so all four preset
                // highlights are cleared.
                if (tv_100.isSelected() || tv_200.isSelected() || tv_300.isSelected() || tv_400.isSelected()) {
                    tv_200.setSelected(false);
                    tv_300.setSelected(false);
                    tv_100.setSelected(false);
                    tv_400.setSelected(false);
                }
                Editable amount = et_money.getEditableText();
                // With the cursor at 0 nothing is deleted. Otherwise the character before the
                // cursor is removed: for "125" with the cursor at 3, the text becomes "12" and the
                // cursor moves to 2.
                int index = et_money.getSelectionStart();
                if (index == 0) {
                    et_money.setSelection(index);
                } else {
                    if (amount.length() > 0) {
                        amount.delete(index - 1, index);
                        et_money.setText(amount);
                        if (index > 0) {
                            et_money.setSelection(index - 1);
                        } else {
                            et_money.setSelection(index);
                        }
                    }
                }

            }
        });
        // Keeps the ￥ label in step with et_money and decides between the two confirm buttons.
        // afterTextChanged first trims the text through judge, and any change judge makes fires
        // the watcher again on the edited text.
        mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field or a lone "." shows the placeholder rlConfirm1; anything else
                // shows rlConfirm. Amounts above 10000 also raise a toast, with the same button
                // visibility as in the other branch.
                tv_money.setText("￥" + s);

                if (et_money.getText().toString().length() == 0 || ".".equals(et_money.getText().toString())) {
                    rlConfirm1.setVisibility(View.VISIBLE);
                    rlConfirm.setVisibility(View.INVISIBLE);
                } else {
                    if (Double.parseDouble(et_money.getText().toString()) > 10000.0) {
                        MyApplication.getInstance().showToast("金额不能大于" + "10000");
                        rlConfirm1.setVisibility(View.INVISIBLE);
                        rlConfirm.setVisibility(View.VISIBLE);
                    } else {
                        rlConfirm1.setVisibility(View.INVISIBLE);
                        rlConfirm.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // judge may edit s, so the field is read again afterwards. A lone "." returns
                // early because Double.parseDouble cannot parse it. An empty or zero amount
                // disables rlConfirm1; any other amount shows rlConfirm and enables rlConfirm1.
                judge(s);
                String money = et_money.getText().toString();
                if (".".equals(money)){
                    return;
                }
                if ("".equals(money)||"加满".equals(money)||Double.parseDouble(money)==0) {
                    rlConfirm1.setEnabled(false);
                    getBaseContext().getResources().getDrawable(R.color.color_f67479);
                } else {
                    rlConfirm1.setVisibility(View.INVISIBLE);
                    rlConfirm.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(et_money.getText().toString()) > 10000.0) {
                        MyApplication.getInstance().showToast("金额不能大于" + "10000");
                        rlConfirm1.setVisibility(View.INVISIBLE);
                        rlConfirm.setVisibility(View.VISIBLE);
                    }
                    rlConfirm1.setEnabled(true);

                }
            }

            /*限制金额格式：整数最多4位，小数最多2位*/
            private void judge(Editable editable) {

                // Each call makes at most one correction; the watcher runs again after each edit
                // until the text stops changing.
                int beforeDot = 4;
                int afterDot = 2;
                //获取当前值
                String temp = editable.toString();
                //判断是否包含.
                int posDot = temp.indexOf(".");
                // Worked cases: ".5" becomes "0.5", "00" becomes "0", "07" becomes "7" and "012.3"
                // becomes "12.3", while "0.5" is kept because its dot sits at index 1.
                if (posDot == 0) {
                    //如果是第一个，添加0
                    editable.insert(0, "0");
                } else if (temp.equals("00")) {
                    //如果第1个是0，删除第2个0
                    editable.delete(1, 2);
                } else if (temp.startsWith("0") && temp.length() > 1 && (posDot == -1 || posDot > 1)) {
                    //存在多余0开头时
                    editable.delete(0, 1);
                } else if (posDot >= 0 || beforeDot != -1) {
                    // A fifth digit is cut at index 4, so "12345" becomes "1234" and "12345.6"
                    // becomes "1234.6". Then a third decimal is cut: "1.234" (dot at 1, length 5)
                    // loses index 4 and becomes "1.23".
                    if ((posDot < 0 || posDot > beforeDot) && beforeDot != -1) {
                        //如果不包含小数，而且整数位数大于设置位数，则删除多出的一位
                        if (temp.length() > beforeDot) {
                            editable.delete(beforeDot, beforeDot + 1);
                        }
                    } else if (temp.length() - posDot - 1 > afterDot && afterDot != -1) {
                        //如果是包含小数而且小数后位数大于规定位数
                        editable.delete(posDot + afterDot + 1, posDot + afterDot + 2);
                    }
                }

            }
        };

        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                oilNumAdapter.changeState(position);
                selectorPosition1 = position;
                tv_oilnum.setText(mListType_oilNum.get(position).replace("号", "#"));
                // When the cached lists are present and not empty, the guns are filtered locally
                // with the pruned ids. Otherwise the grades came from the server unpruned, so
                // listTemp_oilNum shares indices with the names and the guns are requested again.
                if (listGunBean != null && listOilNum != null && !listGunBean.isEmpty() && !listOilNum.isEmpty()) {
                    // mListType_oilNum_id1 is used because lv_left shows the pruned names, which
                    // share its indices. The guns of the new grade are collected from the cached
                    // list, and the first one is preselected. For example, grade "3" with guns
                    // numbered "5" and "6" shows "5号枪", and oilgun becomes the id of gun 5.
                    mListType_oilGun.clear();
                    oilGunIdList.clear();
                    oilnum = mListType_oilNum_id1.get(position);
                    oilnum_name = mListType_oilNum.get(position);
                    for (int i = 0; i < listGunBean.size(); i++) {
                        if (oilnum.equals(listGunBean.get(i).getOil_num())) {
                            mListType_oilGun.add(listGunBean.get(i).getGun_id());
                            oilGunIdList.add(listGunBean.get(i).getId());
                        }
                    }
                    if (mListType_oilGun.size() > 0) {
                        tv_oilgun.setText(mListType_oilGun.get(0) + "号枪");
                        oilgun_name = mListType_oilGun.get(0);
                        oilgun = oilGunIdList.get(0);
                    } else {
                        // A grade without guns leaves all gun fields empty, so the submit goes out
                        // with an empty gun_id.
                        tv_oilgun.setText("");
                        oilgun_name = "";
                        oilgun = "";
                    }
                    // A new adapter over the rebuilt list redraws the grid for the chosen grade.
                    mAdapter = new OilGunAdapter(ZalvoRio.this);
                    mAdapter.setData(mListType_oilGun);
                    gv_oilgunno.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The grade id comes from the unpruned server list at the same row position.
                    // The gun grid refills only once getOilGunList answers.
                    oilnum = listTemp_oilNum.get(position).getId();
                    oilnum_name = mListType_oilNum.get(position);
                    // The gun picked for the previous grade does not belong to this one.
                    tv_oilgun.setText("");
                    // Clearing the gun here means the attendant has to pick a gun again after the
                    // server reply.
                    oilgun_name = "";
                    oilgun = "";
                    getOilGunList(oilnum);
                }

            }
        });

    }

    /**
     * Decodes the cached JSON with Gson. When either list is null or empty, everything falls back
     * to the server. Otherwise grades without any gun are removed, the default grade and gun are
     * chosen, and both lists are bound.
     */
    private void initCache() {
        Type oilNumListType = new TypeToken<List<OilNumBean>>() {
        }.getType();
        listOilNum = gson.fromJson(ACache.get(this).getAsString("oil_num"), oilNumListType);
        Type oilGunListType = new TypeToken<List<OilGunNoBean>>() {
        }.getType();
        listGunBean = gson.fromJson(ACache.get(this).getAsString("oil_gun"), oilGunListType);
        if (listGunBean == null || listOilNum == null || listGunBean.size() == 0 || listOilNum.size() == 0) {
            getOilNumList();
        } else {
            // Copies names and ids. mListType_oilNum_id keeps every id, while the name list and
            // mListType_oilNum_id1 are pruned together in the next loop.
            for (int i = 0; i < listOilNum.size(); i++) {
                mListType_oilNum.add(listOilNum.get(i).getName());
                mListType_oilNum_id.add(listOilNum.get(i).getId());

                mListType_oilNum_id1.add(listOilNum.get(i).getId());


            }
            // For each cached grade id, the gun lists are filled as scratch space. If no gun
            // carries that id, every matching entry leaves the names and mListType_oilNum_id1.
            // Example: grades with ids 1, 2 and 3 and guns only for 1 and 3 leave the names of 1
            // and 3 and the ids [1, 3], while mListType_oilNum_id keeps [1, 2, 3].
            int j;
            // 去掉没有油枪的油品
            for (int i = 0; i < mListType_oilNum_id.size();  i++) {
                oilnum = mListType_oilNum_id.get(i);
                oilGunIdList.clear();
                mListType_oilGun.clear();
                for (j = 0; j < listGunBean.size(); j++) {
                    if (oilnum.equals(listGunBean.get(j).getOil_num())) {
                        mListType_oilGun.add(listGunBean.get(j).getGun_id());
                        oilGunIdList.add(listGunBean.get(j).getId());
                    }
                }

                if (mListType_oilGun.size() == 0) {
                    for (j = 0; j < mListType_oilNum_id1.size(); j++) {
                        if(oilnum.equals(mListType_oilNum_id1.get(j))){
                            mListType_oilNum.remove(j);
                            mListType_oilNum_id1.remove(j);

                        }

                    }
                }

            }

            oilNumAdapter = new OilNumAdapter(this);
            oilNumAdapter.setData(mListType_oilNum);
            lv_left.setAdapter(oilNumAdapter);
            // The first remaining grade is the default. tv_oilnum shows the name with "号" turned
            // into "#", so "92号" reads "92#".
            oilnum = mListType_oilNum_id1.get(0);
            tv_oilnum.setText(mListType_oilNum.get(0).replace("号", "#"));
            oilnum_name = mListType_oilNum.get(0);
            for (j = 0; j < mListType_oilNum.size(); j++) {
                // A grade whose name equals the oil_name extra overrides the default; if several
                // match, the last one wins.
                if (mListType_oilNum.get(j).equals(oil_name) ){
                    selectorPosition1 = j;
                    oilNumAdapter.changeState(j);
                    oilNumAdapter.notifyDataSetChanged();
                    oilnum = mListType_oilNum_id1.get(j);
                    tv_oilnum.setText(mListType_oilNum.get(j).replace("号", "#"));
                    oilnum_name = oil_name;

                }

            }

            // The scratch contents from the pruning loop are cleared before the guns of the
            // selected grade are collected.
            mListType_oilGun.clear();
            oilGunIdList.clear();

            for (int i = 0; i < listGunBean.size(); i++) {
                if (oilnum.equals(listGunBean.get(i).getOil_num())) {
                    mListType_oilGun.add(listGunBean.get(i).getGun_id());
                    oilGunIdList.add(listGunBean.get(i).getId());
                }
            }
            // The first gun is preselected. With no guns, oilgun is "" and oilgun_name is left as
            // it was; submitList treats null, "" and "null" as no gun chosen.
            if (mListType_oilGun.size() > 0) {
                tv_oilgun.setText(mListType_oilGun.get(0) + "号枪");
                oilgun = oilGunIdList.get(0);
                oilgun_name = mListType_oilGun.get(0);
            } else {
                tv_oilgun.setText("");
                oilgun = "";
            }
            mAdapter = new OilGunAdapter(this);
            mAdapter.setData(mListType_oilGun);
            gv_oilgunno.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Amount of the last submission, forwarded to PayMessageUI once the server accepts it.
     */
    private String money_pay;
    private long begin;
    private String timer;

    /**
     * Posts the token, order number, grade id, gun id and amount. The response code is checked
     * twice, independently: "2020" opens the tip dialog, whose OK button closes the screen through
     * callBack, and a code that HttpUtil.isSuccess accepts opens PayMessageUI.
     */
    private void submitList(String oilnum, String oilgun, String moneys) {
        begin = System.currentTimeMillis();
        String url = HttpUtil.getUrl("/hand/updateOrder");
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", MyConfig.getToken(this));
        map.put("order_sn", order_sn);
        map.put("oil_id", oilnum);
        map.put("gun_id", oilgun);
        map.put("money", moneys);
        money_pay = moneys;
        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                long end = System.currentTimeMillis();
                // Logs the elapsed whole seconds since the request started; 2500 ms prints "2s".
                LogUtils.e((end - begin) / 1000 + "s");
                RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
                loadingDialog.dismiss();
                if (returnBean.getCode().equals("2020")) {
                    dialogUtil.showTipDialog(ZalvoRio.this, "订单已被其他加油员确认", false);

                }
                if (HttpUtil.isSuccess(ZalvoRio.this, returnBean.getCode())) {
                    MyApplication.getInstance().showToast("提交成功");
                    loadingDialog.dismiss();
                    Intent intent = new Intent(ZalvoRio.this, PayMessageUI.class);
                    intent.putExtra("order_sn", order_sn);
                    intent.putExtra("car_brand", car_brand);
                    // The grade label gets the same "号" to "#" conversion as tv_oilnum.
                    intent.putExtra("oilnum_name", oilnum_name.replace("号", "#"));
                    // oilgun_name may be null on the cached path when a grade has no guns, or hold
                    // the literal "null"; each of these, and "", is reported as no gun chosen.
                    if ("null".equals(oilgun_name) || "".equals(oilgun_name) || oilgun_name == null) {
                        intent.putExtra("oilgun_name", "没有选择油枪");
                    } else {
                        intent.putExtra("oilgun_name", oilgun_name + "号枪");
                    }
                    intent.putExtra("money", money_pay);
                    intent.putExtra("timer", timer);
                    intent.putExtra("isgun", isgun);
                    intent.putExtra("is_tube", is_tube);
                    intent.putExtra("carinfo", carinfo);
                    startActivity(intent);
                    // The refresh notice goes out both as a local broadcast and as a system
                    // broadcast. This screen's own receiver ignores it because it carries no
                    // "type" extra.
                    Intent intent1 = new Intent(Constants.ACTION_MSG);
                    intent1.putExtra("data", "refresh");
                    LocalBroadcastManager.getInstance(ZalvoRio.this).sendBroadcast(intent1);
                    sendBroadcast(intent1);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure only the dialog is closed, and the screen stays open for another try.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Requests every gun of the station, since the grade id is not sent, and keeps only the guns
     * whose oil number equals id. Unlike the cached path, no gun is preselected here, so oilgun
     * stays "" until a gun is tapped.
     */
    private void getOilGunList(final String id) {
        String url = HttpUtil.getUrl("/hand/getOilGunList");
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", MyConfig.getToken(this));
        map.put("station_id", MyConfig.getUserInfo(this).get("station_id"));
        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
                if (HttpUtil.isSuccess(ZalvoRio.this, returnBean.getCode())) {
                    listOilGunBean = JSON.parseArray(returnBean.getObject().toString(), OilGunNoBean.class);
                    // An empty reply leaves the gun lists and the grid as they were.
                    if (!listOilGunBean.isEmpty()) {
                        mListType_oilGun.clear();
                        oilGunIdList.clear();
                        for (int i = 0; i < listOilGunBean.size(); i++) {
                            if (id.equals(listOilGunBean.get(i).getOil_num())) {
                                mListType_oilGun.add(listOilGunBean.get(i).getGun_id());
                                oilGunIdList.add(listOilGunBean.get(i).getId());
                            }
                        }
                        mAdapter = new OilGunAdapter(ZalvoRio.this);
                        mAdapter.setData(mListType_oilGun);
                        gv_oilgunno.setAdapter(mAdapter);
                        String s = com.alibaba.fastjson.JSON.toJSONString(listBean);
                        ACache.get(ZalvoRio.this).put("oilgun", s);

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /*获取油品号*/
    private void getOilNumList() {
        // Lists the grade names only; the id lists stay empty on this path, so selection uses the
        // ids in listTemp_oilNum by position.
        String url = HttpUtil.getUrl("/hand/getOilNumList");
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", MyConfig.getToken(this));
        map.put("station_id", MyConfig.getUserInfo(this).get("station_id"));
        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
                if (HttpUtil.isSuccess(ZalvoRio.this, returnBean.getCode())) {
                    listTemp_oilNum = JSON.parseArray(returnBean.getObject().toString(), OilNumBean.class);
                    if (!listTemp_oilNum.isEmpty()) {
                        for (int i = 0; i < listTemp_oilNum.size(); i++) {
                            mListType_oilNum.add(listTemp_oilNum.get(i).getName());
                        }

                        oilNumAdapter = new OilNumAdapter(ZalvoRio.this);
                        oilNumAdapter.setData(mListType_oilNum);
                        lv_left.setAdapter(oilNumAdapter);
                        // The first grade is the default. A grade whose name equals oil_name is
                        // then selected; the chosen grade's guns are requested once.
                        if (mListType_oilNum.size() != 0) {
                            // The first grade is preselected, then a name equal to oil_name
                            // overrides it (the last match wins). Only one gun request is sent,
                            // for the grade that ends up selected.
                            tv_oilnum.setText(mListType_oilNum.get(0).replace("号", "#"));
                            oilnum = listTemp_oilNum.get(0).getId();
                            oilnum_name = listTemp_oilNum.get(0).getName();
                            for (int i = 0; i < mListType_oilNum.size(); i++) {
                                if (mListType_oilNum.get(i).equals(oil_name)) {
                                    selectorPosition1 = i;
                                    oilNumAdapter.changeState(i);
                                    oilNumAdapter.notifyDataSetChanged();
                                    oilnum = listTemp_oilNum.get(i).getId();
                                    tv_oilnum.setText(oil_name.replace("号", "#"));
                                    oilnum_name = oil_name;
                                }
                            }
                            getOilGunList(oilnum);
                        }else{
                            MyApplication.getInstance().showToast("请先添加油品");
                        }

                        String s = com.alibaba.fastjson.JSON.toJSONString(listBean);
                        ACache.get(ZalvoRio.this).put("oilgun", s);

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    private TextWatcher mTextWatcher;

    /**
     * Inserts "." at the cursor, or appends it when the cursor is at the end. With the watcher
     * attached, a dot typed into an empty field is turned into "0." by judge.
     */
    private void dot() {

        Editable amount = et_money.getEditableText();
        et_money.addTextChangedListener(mTextWatcher);
        int index = et_money.getSelectionStart();
        if (index >= 0 && index < amount.length()) {
            amount.insert(index, ".");
        } else {
            amount.append(".");
        }
        et_money.setText(amount);
        et_money.setSelection(et_money.getText().length());


    }

    /**
     * 注册广播
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Listens for Constants.ACTION_MSG on the local broadcast manager; onDestroy unregisters the
     * same receiver.
     */
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_MSG);
        /** 注册接收信息广播 **/
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    /**
     * 消息广播
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The screen closes when type is 4, 5, 6 or 7 and cid equals this order number. A
            // missing type fails the first checks, so cid is not read, which is the case for the
            // refresh notice from submitList.
            String type = intent.getStringExtra("type");
            String cid = intent.getStringExtra("cid");
            if (("5".equals(type) || "6".equals(type) || "4".equals(type) || "7".equals(type)) && cid.equals(order_sn)) {
                finish();
            }

        }

    };

    @Override
    protected void onMyClick(View v) {
        // Dispatches taps on the back bar, the dot key, the gun row, the amount field, the four
        // preset amounts and the close button of the gun panel.
        switch (v.getId()) {

            case R.id.z_back:
                back();
                break;
            case R.id.tv_dot:
                dot();
                break;
            case R.id.ll_oilgunno:
                // The gun panel is animated in only when it is hidden, so the enter animation is
                // not replayed on an open panel.
                if (!oilnoisShow) {
                    rl_keyboard_oilgunsel.startAnimation(enterAnim);
                    rl_keyboard_oilgunsel.setVisibility(View.VISIBLE);
                    oilnoisShow = true;
                }
                break;
            case R.id.et_money:
                // The amount keypad opens again only when it is hidden and the gun panel is closed.
                if (!isShow && !oilnoisShow) {
                    virtualKeyboardView.setFocusable(true);
                    ll_keyboard_money.startAnimation(enterAnim);
                    ll_keyboard_money.setVisibility(View.VISIBLE);
                    isShow = true;
                }
                break;
            // Presets write the amount directly, show rlConfirm, put the cursor after the three
            // digits and highlight only the tapped preset. If the watcher has already been
            // attached by a key press, it runs on this text as well.
            case R.id.tv_100:
                et_money.setText("100");
                virtualKeyboardView.setFocusable(true);
                rlConfirm1.setVisibility(View.INVISIBLE);
                rlConfirm.setVisibility(View.VISIBLE);
                tv_money.setText("￥" + "100");
                et_money.setSelection(3);
                tv_100.setSelected(true);
                tv_300.setSelected(false);
                tv_200.setSelected(false);
                tv_400.setSelected(false);
                break;
            case R.id.tv_200:
                et_money.setText("200");
                tv_money.setText("￥" + "200");
                virtualKeyboardView.setFocusable(true);
                rlConfirm1.setVisibility(View.INVISIBLE);
                rlConfirm.setVisibility(View.VISIBLE);
                et_money.setSelection(3);
                tv_200.setSelected(true);
                tv_300.setSelected(false);
                tv_100.setSelected(false);
                tv_400.setSelected(false);
                break;
            case R.id.tv_300:
                et_money.setText("300");
                tv_money.setText("￥" + "300");
                virtualKeyboardView.setFocusable(true);
                rlConfirm1.setVisibility(View.INVISIBLE);
                rlConfirm.setVisibility(View.VISIBLE);
                et_money.setSelection(3);
                tv_300.setSelected(true);
                tv_100.setSelected(false);
                tv_200.setSelected(false);
                tv_400.setSelected(false);
                break;
            case R.id.tv_400:
                et_money.setText("400");
                tv_money.setText("￥" + "400");
                virtualKeyboardView.setFocusable(true);
                rlConfirm1.setVisibility(View.INVISIBLE);
                rlConfirm.setVisibility(View.VISIBLE);
                et_money.setSelection(3);
                tv_400.setSelected(true);
                tv_300.setSelected(false);
                tv_200.setSelected(false);
                tv_100.setSelected(false);
                break;
            case R.id.tv_close:

                // Hides the gun panel and clears the flag, so that et_money can open the amount
                // keypad again.
                rl_keyboard_oilgunsel.setVisibility(View.GONE);
                rl_keyboard_oilgunsel.startAnimation(exitAnim);
                oilnoisShow = false;
                break;
            default:
                break;
        }
    }

    /**
     * Grid positions below 11 other than 9 insert their label. Position 9 appends its label only
     * when the text has no dot yet, and position 11 hides the keypad. For "12" with the cursor at
     * the end, pressing the key labeled "5" gives "125".
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Typing on the keypad clears any preset highlight, as the delete key does.
            if (tv_100.isSelected() || tv_200.isSelected() || tv_300.isSelected() || tv_400.isSelected()) {
                tv_200.setSelected(false);
                tv_300.setSelected(false);
                tv_100.setSelected(false);
                tv_400.setSelected(false);
            }
            et_money.addTextChangedListener(mTextWatcher);
            if (position < 11 && position != 9) { //点击0-9按钮
                Editable amount = et_money.getEditableText();
                int index = et_money.getSelectionStart();
                // A key pressed while the cursor sits at index 8 adds nothing.
                if (index == 8) {
                    et_money.setSelection(index);
                } else {
                    String num = valueList.get(position).get("name");
                    if (index >= 0 && index < amount.length()) {
                        amount.insert(index, num);
                    } else {
                        amount.append(num);
                    }
                    et_money.setText(amount);
                    et_money.setSelection(et_money.getText().length());
                }
            } else {
                if (position == 9) {
                    String num = et_money.getText().toString().trim();
                    if (!num.contains(".")) {
                        num += valueList.get(position).get("name");
                        et_money.setText(num);
                        et_money.setSelection(et_money.getText().length());
                    }
                }
                //隐藏数字键盘
                if (position == 11) {
                    // Clearing isShow lets the next tap on et_money animate the keypad back in.
                    ll_keyboard_money.startAnimation(exitAnim);
                    ll_keyboard_money.setVisibility(View.GONE);
                    isShow = false;
                }
            }
        }
    };

    @Override
    protected void back() {
        finish();
    }

    /**
     * Pull-to-refresh only resets the page counter and flag; no request is made here.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        isRef = true;
    }

    /**
     * Load-more only advances the page counter and clears the refresh flag.
     */
    @Override
    public void onLoad() {
        currentPage++;
        isRef = false;
    }

    @Override
    protected void onDestroy() {
        /** 注销接收信息广播 **/
        broadcastManager.unregisterReceiver(mRefreshReceiver);
        // The receiver registered in prepareData is removed before the superclass finishes
        // destroying the activity.
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void callBack(View v) {
        // The OK button of the "already confirmed" tip dismisses the dialog and closes the screen,
        // because the order can no longer be edited from here.
        switch (v.getId()) {
            case R.id.tv_dialog_tip_ok:
                dialogUtil.dismissDialog();
                finish();
                break;
            default:
                break;
        }
    }


}
