/*
 * Runs the order screen where the attendant picks a fuel grade and enters an amount for one order,
 * then posts both to the server. prepareData reads the order from the launching Intent, loads the
 * station's grade list into a grid panel and registers a local receiver that closes the screen
 * when this order's status changes. The amount field is fed only by an on-screen keypad, preset
 * buttons and a zero key. A TextWatcher cleans up the typed amount and swaps between the two
 * confirm buttons. On a successful update the screen opens PayMessageUI, broadcasts a refresh and
 * finishes.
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
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.JsonUtil;
import bean.OilNumBean;
import bean.RequestReturnBean;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.Constants;
import com.tormetro.utils.MyConfig;
import com.tormetro.widget.VirtualKeyboardView;
import com.tormetro.yjjy_pos_android.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import fennenia.fennenia_1.code.PayMessageUI;

public class OilNumSelecte extends BaseUI{
	private TextView tv_money;
	private Double max=10000.0;
	private EditText et_money;
	private TextView tv_confirm;
	private TextView tv_100;
	private TextView tv_200;
	private TextView tv_300;
	private TextView tv_400;
	private RelativeLayout rlConfirm1;
	private RelativeLayout rlConfirm;
	private TextView tv_oilnum;
	private GridView gv_oilgunno;
	private OilNum_NoGun_Adapter oilNumAdapter;
	private RelativeLayout rl_keyboard_oilgunsel;
	private TextView tv_dot;
	private TextView tv_zero;
	private LinearLayout ll_keyboard_money;
	private LinearLayout ll_keyboard_oilnum; 
	/**
	 * Order number, plate and timer come from the launching Intent and are passed on unchanged to
	 * PayMessageUI after submission.
	 */
	private String order_sn,car_brand,timer;
	private String money, oil_name,oilnum_name;
	private String oilgun_name;
	private TextView tv_close;
	private TextView tv_car_brand;
	private LinearLayout ll_oilgunno;
	/**
	 * True while the grade panel counts as open; it starts true, so the money keypad cannot be
	 * opened until a grade is picked or the panel is closed.
	 */
	private Boolean oilnoisShow;
	/**
	 * Grade beans from the server; mListType holds their names at the same indexes, so a grid
	 * position maps straight to a bean here.
	 */
	private List<OilNumBean> listTemp_oilNum;
	private LinearLayout ll_oilnum;
	private String oilnum,money_pay,isgun,carinfo;
	private List<String> mListType = new ArrayList<String>();
	int selectorPosition = 0;
	LocalBroadcastManager broadcastManager;

	private GridView gridView;
	private ArrayList<Map<String, String>> valueList;
	private VirtualKeyboardView virtualKeyboardView;
	private TextWatcher mTextWatcher;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.oilnumselect);
		initAnim();
	}
	// 注册广播接收者
		private void registerReceiver() {
			// 创建本地广播管理者对象
			broadcastManager = LocalBroadcastManager.getInstance(this);
			IntentFilter intentFilter = new IntentFilter();
			// submitList sends this same action with only "data" set, so type is null for it and
			// this screen does not close on that broadcast.
			intentFilter.addAction(Constants.ACTION_MSG);
			broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);	
		}
		private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Only types 4, 5, 6 and 7 whose cid equals this screen's order_sn close it; other
				// types, or another order's id, leave it open.
				String type = intent.getStringExtra("type"); // 接收消息类型
				// 接收发送广播方法时，传过来的第二个参数，表示订单编号
				String cid = intent.getStringExtra("cid");
				//当前订单状态发生变化时关闭本界面
				if(("5".equals(type)||"6".equals(type)||"4".equals(type)||"7".equals(type))&&cid.equals(order_sn)){
					finish();
				}
			}
		};
	@Override
	protected void findView_AddListener() {
		// Grade panel is treated as shown at start, which blocks the amount keypad in onMyClick
		// until the panel is dismissed.
		oilnoisShow=true;
		isShow=false;
		virtualKeyboardView= (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
				
		et_money=(EditText) findViewById(R.id.et_money);
		et_money.setOnClickListener(this);
		rl_keyboard_oilgunsel=(RelativeLayout) findViewById(R.id.rl_keyboard_oilgunsel);
		gv_oilgunno=(GridView) findViewById(R.id.gv_oilgunno);
		gv_oilgunno.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ll_keyboard_money=(LinearLayout) findViewById(R.id.ll_keyboard_money);
		ll_keyboard_oilnum=(LinearLayout) findViewById(R.id.ll_keyboard_oilnum);
		tv_oilnum=(TextView) findViewById(R.id.tv_oilnum);
		ll_oilgunno=(LinearLayout) findViewById(R.id.ll_oilgunno);
		tv_oilnum.setOnClickListener(this);
		ll_oilnum=(LinearLayout) findViewById(R.id.ll_oilnum);
		ll_oilnum.setOnClickListener(this);
		tv_close=(TextView) findViewById(R.id.tv_close);
		tv_car_brand=(TextView) findViewById(R.id.tv_car_brand);
		tv_close.setOnClickListener(this);
		// valueList and gridView belong to the keyboard view; the grid's item positions index
		// valueList, which onItemClickListener reads for the key text.
		valueList =virtualKeyboardView.getValueList();
		gridView = virtualKeyboardView.getGridView();
		gridView.setOnItemClickListener(onItemClickListener);
		tv_confirm=virtualKeyboardView.getLayoutCofirm();
		rlConfirm1=virtualKeyboardView.getRlConfirm1();
		rlConfirm=virtualKeyboardView.getRlConfirm();
		tv_money = virtualKeyboardView. getLayoutMoney();
		tv_zero=virtualKeyboardView.getLayoutZero();
		tv_dot=virtualKeyboardView.getLayoutDot();
		tv_100=(TextView) findViewById(R.id.tv_100);
		tv_200=(TextView) findViewById(R.id.tv_200);
		tv_300=(TextView) findViewById(R.id.tv_300);
		tv_400=(TextView) findViewById(R.id.tv_400);
		tv_100.setOnClickListener(this);
		tv_200.setOnClickListener(this);
		tv_300.setOnClickListener(this);
		tv_400.setOnClickListener(this);
		tv_dot.setOnClickListener(this);
	}
	@Override
	protected void prepareData() {
		setTitle("油品选择");
		getOilNumList();
		registerReceiver();
		// The grade request was started before these extras are read; its response handler
		// compares grade names with oil_name, so oil_name must be set by the time that response is
		// handled.
		order_sn=getIntent().getStringExtra("order_sn");// 订单号
		car_brand=getIntent().getStringExtra("car_brand");//车牌号
		oil_name=getIntent().getStringExtra("oil_name");//司机选中的油品
		money=getIntent().getStringExtra("money");//金额
		timer=getIntent().getStringExtra("timer");
		isgun=getIntent().getStringExtra("isgun");
		carinfo=getIntent().getStringExtra("carinfo");
		tv_car_brand.setText(car_brand);
		oilnum_name=oil_name;
		et_money.setFocusableInTouchMode(true);
        et_money.setFocusable(true);
        // A money value of "0" marks a fill-up order: the field stays empty with a hint, and only
        // the disabled-looking confirm is shown, whose click just asks for an amount.
        if("0".equals(money)){
        	money="加满(请挂枪后输入金额)";
        	et_money.setHint(money);
        	tv_money.setText("加满");
        	rlConfirm1.setVisibility(View.VISIBLE);
        	rlConfirm.setVisibility(View.GONE);
        	rlConfirm1.setEnabled(false);
        }else{
        	et_money.setText(money);
        	tv_money.setText("￥"+money);
        }
      
		// Shows the driver's grade with 号 replaced by #, for example 92号 becomes 92#; the server
		// list may overwrite this later.
		tv_oilnum.setText(oil_name.replace("号", "#"));
    
		 // On API 10 and lower the field gets no input type so the system keyboard never opens; on
		 // newer versions the keyboard is hidden and setShowSoftInputOnFocus(false) is called by
		 // reflection so the field keeps focus and cursor without it; a failure is only printed.
		 if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	            et_money.setInputType(InputType.TYPE_NULL);
	        } else {
	            this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	            try {
					Class<EditText> cls = EditText.class;
					Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
	                setShowSoftInputOnFocus.setAccessible(true);
	                setShowSoftInputOnFocus.invoke(et_money, false);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
		 // Picking a grade marks it in the adapter, hides the panel, clears oilnoisShow so the
		 // amount keypad can open, and stores the grade's id and name for submission.
		 gv_oilgunno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					oilNumAdapter.changeState(position);
					selectorPosition=position;
					rl_keyboard_oilgunsel.startAnimation(exitAnim);
					rl_keyboard_oilgunsel.setVisibility(View.GONE);
					oilnoisShow=false;
					oilnum=listTemp_oilNum.get(position).getId();
					oilnum_name=listTemp_oilNum.get(position).getName();
					tv_oilnum.setText(listTemp_oilNum.get(position).getName().replace("号", "#"));

				}

			
			});


		rlConfirm.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				String money=et_money.getText().toString();
				// Rejects an empty field, the fill-up text, or any value that parses to zero, so
				// "0.00" is refused while "12." parses to 12 and is sent.
				if("".equals(money)||"加满".equals(money)||Double.parseDouble(money)==0){
					MyApplication.getInstance().showToast("请输入正确加油金额！");
				}else{
					submitList(oilnum, money);
				}
			}
		});
		// This button is shown whenever the field is empty, so tapping confirm with no amount only
		// shows a toast.
		rlConfirm1.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				MyApplication.getInstance().showToast("请输入加油金额");
			}
		});
		tv_zero.setOnClickListener(new View.OnClickListener() {

	        /**
	         * 输入0
	         */
	        @Override
	        public void onClick(View v) {

	        	// The watcher is attached on the first key press rather than at setup, so text set
	        	// earlier, such as the amount in prepareData, is not run through judge.
	        	et_money .addTextChangedListener(mTextWatcher);
	    		Editable amount=et_money.getEditableText();
	    		// Inserts at the cursor when it is inside the text, otherwise appends; the cursor
	    		// is then moved to the end.
	    		int index = et_money.getSelectionStart();
	    		if (index >= 0 && index < amount.length()){
	    			amount.insert(index, "0");
	    		}else{
	    			amount.append("0");	
	    		}
	    		// Setting the same Editable back fires the watcher, which trims and normalizes the
	    		// result.
	    		et_money.setText(amount);
	    		et_money.setSelection(et_money.getText().length());				
	        }
		   });

		virtualKeyboardView.getLayoutDel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_money .addTextChangedListener(mTextWatcher);
				if(tv_100.isSelected()||tv_200.isSelected()||tv_300.isSelected()||tv_400.isSelected()){

					//点击之后全为未选中状态
					tv_200.setSelected(false);
					tv_300.setSelected(false);
					tv_100.setSelected(false);
					tv_400.setSelected(false);
				}
				Editable amount=et_money.getEditableText();
				int index = et_money.getSelectionStart();
				// With the cursor at the start there is nothing to its left, so the text is left
				// as is.
				if (index == 0){
					et_money.setSelection(index);

				}else{
					if (amount .length() > 0){
						amount.delete(index -1, index );
						et_money.setText(amount);
						if(index > 0){
							et_money.setSelection(index -1);
						}else{
							et_money.setSelection(index);
						}
					}
				}
			}
		});
		// setOnClickListener keeps one listener per view, so this handler, set after the one
		// above, is the delete key's handler; it removes the character left of the cursor and
		// leaves the cursor where that character was.
		virtualKeyboardView.getLayoutDel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_money .addTextChangedListener(mTextWatcher);
				//判断是否选中了系统的金额
				if(tv_100.isSelected()||tv_200.isSelected()||tv_300.isSelected()||tv_400.isSelected()){
					//点击之后全为未选中状态
					tv_200.setSelected(false);
					tv_300.setSelected(false);
					tv_100.setSelected(false);
					tv_400.setSelected(false);
				}
				Editable amount=et_money.getEditableText();
				int index = et_money.getSelectionStart();
				if (index == 0){
					et_money.setSelection(index);
				}else{
					if (amount .length() > 0){
						amount.delete(index -1, index );
						et_money.setText(amount);
						et_money.setSelection(index -1);
					}
				}
			}
		});
		// onTextChanged updates the display, beforeTextChanged and afterTextChanged toggle which
		// confirm is visible, and afterTextChanged first runs judge, which may edit the text
		// again.
		mTextWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tv_money.setText("￥"+s);
		    	// A lone "." cannot be parsed, so it is treated like an empty field and shows the
		    	// inactive confirm.
		    	if(et_money.getText().toString().length()!=0 && !".".equals(et_money.getText().toString())){
					// Both branches show the active confirm; above 10000 only a toast is added.
					if(Double.parseDouble(et_money.getText().toString())>10000){
						MyApplication.getInstance().showToast("金额不能大于10000");
						rlConfirm1.setVisibility(View.INVISIBLE);
						rlConfirm.setVisibility(View.VISIBLE);
					}else{
						rlConfirm1.setVisibility(View.INVISIBLE);
						rlConfirm.setVisibility(View.VISIBLE);
					}
				 }else{
					rlConfirm1.setVisibility(View.VISIBLE);
					rlConfirm.setVisibility(View.INVISIBLE);
				 }	
			}
			

			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
                if(et_money.getText().toString().length()==0){
                	rlConfirm1.setVisibility(View.VISIBLE);
					rlConfirm.setVisibility(View.INVISIBLE);
                }else{
                	rlConfirm1.setVisibility(View.INVISIBLE);
					rlConfirm.setVisibility(View.VISIBLE);
                }
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// judge edits the Editable in place, and each edit fires the watcher again, so its
				// rules repeat until the text is stable.
				judge(s);
				//判断金额框是否输入金额且左侧title有无变化
				if(et_money.getText().toString().length()==0){
					rlConfirm1.setVisibility(View.VISIBLE);
					rlConfirm.setVisibility(View.INVISIBLE);
					tv_money.setText("￥");
				}else{
					rlConfirm1.setVisibility(View.INVISIBLE);
					rlConfirm.setVisibility(View.VISIBLE);
				}
				
			}
			// Applies one rule per pass: add a leading 0 before a dot, collapse "00", drop a
			// redundant leading 0, or trim an over-long integer or fraction part.
			private void judge(Editable editable){
				int beforeDecimal=4;
                int afterDecimal=2;
				String temp=editable.toString();
				//确保第一个字符 如果是.则在前面加0
				int posDot = temp.indexOf(".");
				// For example ".5" becomes "0.5", after which the next pass leaves it alone.
				if(posDot==0){
					editable.insert(0, "0");
					return;
				}
				//确保不会出现00
				if(temp.equals("00")){
					// "00" becomes "0" by removing the second character.
					editable.delete(1, 2);
					return;
				}
			 
				//且在小数点前面只有0时去掉其中一个
				if(temp.startsWith("0")){
					// "05" has no dot, so its leading 0 is dropped to give "5"; "0.5" has the dot
					// at index 1 and is kept.
					if(temp.length()>1){
						if(posDot==-1||posDot>1){
							editable.delete(0, 1);
							return;
						}
					}
				}
				
              // beforeDecimal is fixed at 4, so this test always passes.
              if(posDot>=0||beforeDecimal!=-1){
            	  // At most four digits go before the dot, with a dot or without; then at most two
            	  // go after it.
            	  if((posDot<0||posDot>beforeDecimal)&&beforeDecimal!=-1){
            		  //小数点之前的长度限制
            		  if(temp.length()>beforeDecimal){
            			  // With no dot, "12345" loses the character at index 4 and becomes
            			  // "1234".
            			  editable.delete(beforeDecimal, beforeDecimal+1);
            		  }
            	  }else if(temp.length()-posDot-1>afterDecimal&&afterDecimal!=-1){
            		  //小数点之后的长度限制
            		  editable.delete(posDot+afterDecimal+1, posDot+afterDecimal+2);
            	  }
              }

			}
		};
	}
	/**
	 * Handles the keypad grid: positions 0 to 10 except 9 insert that key's text, 9 adds a dot if
	 * none exists, and 11 hides the keypad.
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			
			// Any keypad press clears the preset-amount highlight, since the amount no longer
			// matches a preset.
			if(tv_100.isSelected()||tv_200.isSelected()||tv_300.isSelected()||tv_400.isSelected()){
				//点击之后全为未选中状态
				tv_200.setSelected(false);
				tv_300.setSelected(false);
				tv_100.setSelected(false);
				tv_400.setSelected(false);
			}
			et_money .addTextChangedListener(mTextWatcher);
			if (position < 11 && position != 9){
				Editable amount=et_money.getEditableText();
				int index = et_money.getSelectionStart();
				// The cursor is kept at the end after each insert, so an index of 8 means the text
				// already holds 8 characters and the key is ignored.
				if(index==8){
					et_money.setSelection(index);
				}else{
					String name = valueList.get(position).get("name");
					if (index >= 0 && index < amount.length()){
						amount.insert(index, name);
						}else{
							amount.append(name);	
						}
					et_money.setText(amount);
					et_money.setSelection(et_money.getText().length());
				}
				
			}else{
				if (position == 9){
					String amount = et_money.getText().toString().trim();
				// The dot key is ignored when the text already has a dot, so at most one dot can
				// be typed from the keypad.
				if(!amount.contains(".")){
					amount += valueList.get(position).get("name");
					et_money.setText(amount);
					et_money.setSelection(et_money.getText().length());
				}
				
				}
				// Position 11 closes the keypad with the exit animation and clears isShow so a
				// later tap on the field can open it again.
				if (position == 11){
					ll_keyboard_money.startAnimation(exitAnim);
					ll_keyboard_money.setVisibility(View.GONE);
					isShow=false;
				}
			}
		}
	};
	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.z_back:// 返回
			back();
			break;
		case R.id.tv_dot:
			dot();//点击.号
			break;
		// Each preset writes its amount, sets the cursor after its three digits, shows the active
		// confirm and highlights only its own button.
		case R.id.tv_100:
			et_money.setText("100");
			virtualKeyboardView.setFocusable(true);
			tv_money.setText("￥100");
			et_money.setSelection(3);
			rlConfirm1.setVisibility(View.INVISIBLE);
			rlConfirm.setVisibility(View.VISIBLE);
		    tv_100.setSelected(true);
			tv_300.setSelected(false);
			tv_200.setSelected(false);
			tv_400.setSelected(false);
			break;
		case R.id.tv_200:
			et_money.setText("200");
			tv_money.setText("￥200");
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
			tv_money.setText("￥300");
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
			tv_money.setText("￥400");
			virtualKeyboardView.setFocusable(true);
			rlConfirm1.setVisibility(View.INVISIBLE);
			rlConfirm.setVisibility(View.VISIBLE);
			et_money.setSelection(3);
			tv_400.setSelected(true);
			tv_300.setSelected(false);
			tv_200.setSelected(false);
			tv_100.setSelected(false);
			break;
	
		// Opens the keypad only when it is hidden and the grade panel is closed, so both panels
		// are never shown together.
		case R.id.et_money:
			if(!isShow&&!oilnoisShow){//金额键盘未显示并且油品选择gridview为关闭状态
				virtualKeyboardView.setFocusable(true);
				ll_keyboard_money.startAnimation(enterAnim);
				ll_keyboard_money.setVisibility(View.VISIBLE);
				isShow=true;
			}
			break;
		// Closing without a pick keeps the current grade and allows the amount keypad to open.
		case R.id.tv_close:
			rl_keyboard_oilgunsel.setVisibility(View.GONE);
			rl_keyboard_oilgunsel.startAnimation(exitAnim);
			oilnoisShow=false;
			break;
		// Reopens the grade panel only if it is hidden, so repeated taps don't replay the enter
		// animation.
		case R.id.ll_oilnum:
			if(oilnoisShow==false){//油品选择gridview为隐藏状态
				
					rl_keyboard_oilgunsel.startAnimation(enterAnim);
					rl_keyboard_oilgunsel.setVisibility(View.VISIBLE);		
					oilnoisShow=true;
			}
			
			break;
		default:
			
			break;
		}
	}

	/**
	 * 返回
	 */
	@Override
	protected void back() {
		finish();
	}
	  /**
	   * 获取油品列表
	   */
	private void getOilNumList() {
				// Posts the token and the station id from the stored user info; the response fills
				// the grade grid.
				String url = HttpUtil.getUrl("/hand/getOilNumList");
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", MyConfig.getToken(this));
				map.put("station_id", MyConfig.getUserInfo(this).get("station_id"));
				HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
						if (HttpUtil.isSuccess(OilNumSelecte.this,returnBean.getCode())) {
							// The response object is parsed as an array of OilNumBean; an empty
							// list leaves the grid without an adapter and oilnum null.
							listTemp_oilNum=JSON.parseArray(returnBean.getObject().toString(), OilNumBean.class);
							if(!listTemp_oilNum.isEmpty()){
								for(int i=0;i<listTemp_oilNum.size();i++){
									mListType.add(listTemp_oilNum.get(i).getName());
								}
								// The adapter shows names from mListType, so grid positions line
								// up with listTemp_oilNum.
								oilNumAdapter=new OilNum_NoGun_Adapter(OilNumSelecte.this);
								oilNumAdapter.setData(mListType);
								if(mListType.size()!=0){
									// The first grade is the default; the loop below then selects
									// the grade whose name equals the driver's choice.
									tv_oilnum.setText(mListType.get(0).replace("号", "#"));//设置默认油品
									oilnum=listTemp_oilNum.get(0).getId();//默认油品ID
									oilnum_name=listTemp_oilNum.get(0).getName();//默认油品名称
									// Names are compared exactly, for example "92号" against
									// oil_name; if several entries match, the last one sets
									// oilnum.
									for(int j=0;j<mListType.size();j++){
										if(mListType.get(j).equals(oil_name)){//选中司机选择的油品
											oilNumAdapter.changeState(j);
											oilNumAdapter.notifyDataSetChanged();
											oilnum=listTemp_oilNum.get(j).getId();//默认油品ID
											tv_oilnum.setText(oil_name.replace("号", "#"));//设置默认油品
											oilnum_name=oil_name;
							             }
										
									}
								}
								gv_oilgunno.setAdapter(oilNumAdapter);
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
	 /**
	   * 提交加油信息参数
	 * @param oil_id 油号ID
	 * @param money 金额
	   * 调用接口
	   */
		  private void submitList(String oil_id,String money) {
				// Posts the order number, grade id, an empty gun id and the amount; the amount is
				// kept in money_pay for the success handler.
				String url = HttpUtil.getUrl("/hand/updateOrder");
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", MyConfig.getToken(this));
				map.put("order_sn", order_sn);
				map.put("oil_id", oil_id);
				map.put("gun_id", "");
				map.put("money", money);
				money_pay=money;
				HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
						// Only a success code opens the payment screen; on any other result the
						// screen stays open for another try.
						if (HttpUtil.isSuccess(OilNumSelecte.this,returnBean.getCode())) {
							Intent intent=new Intent(OilNumSelecte.this,PayMessageUI.class);
							intent.putExtra("order_sn", order_sn);
							intent.putExtra("car_brand",car_brand);
							intent.putExtra("oilnum_name",oilnum_name.replace("号", "#"));
							// A null, empty or literal "null" gun name becomes the 未选择油枪 label;
							// any other name gets 号枪 appended.
							if("null".equals(oilgun_name)||"".equals(oilgun_name)||oilgun_name ==null){
								intent.putExtra("oilgun_name","未选择油枪");
							}else{
								intent.putExtra("oilgun_name",oilgun_name+"号枪");
							}	
							intent.putExtra("money",money_pay);
							intent.putExtra("timer",timer);
							intent.putExtra("carinfo", carinfo);
							intent.putExtra("isgun", isgun);
							startActivity(intent);
							//发送广播通知进入加油确认等待界面关闭
							Intent intent11 = new Intent(Constants.ACTION_MSG);
                            // Sent both locally and system-wide with only "data"; this screen's
                            // own receiver also gets the local copy.
                            intent11.putExtra("data", "refresh");
                            LocalBroadcastManager.getInstance(OilNumSelecte.this).
                                                       sendBroadcast(intent11);
        					// 发送广播
        					sendBroadcast(intent11);
							// Finishing here keeps this screen off the back stack once the order
							// is updated.
							finish();
                        }
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
			}
  /**
	 * 初始化动画
	 */
	private Animation enterAnim;
	private Animation exitAnim;
	
	/**
	 * Both animations must exist before any panel is shown or hidden, since the click handlers use
	 * them without checks.
	 */
	private void initAnim() {
	    enterAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
	    exitAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
	}
	/**
	 * 点‘.’号
	 */
	private void dot() {
		   	Editable amount=et_money.getEditableText();
		   	// Attaching the watcher here lets the inserted dot pass through judge, so a leading
		   	// dot gains a 0.
		   	et_money .addTextChangedListener(mTextWatcher);
		   	//已有小数点时不再追加
		   	if(amount.toString().contains(".")){
		   		return;
		   	}
			// Inserts the dot at the cursor if it is inside the text, otherwise appends it, then
			// moves the cursor to the end.
			int index = et_money.getSelectionStart();
			if (index >= 0 && index < amount.length()){
				amount.insert(index, ".");
			}else{
				amount.append(".");	
			}
			et_money.setText(amount);
			et_money.setSelection(et_money.getText().length());
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in prepareData so the local broadcast manager no longer
		// holds this finished screen.
		broadcastManager.unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}
	
}
