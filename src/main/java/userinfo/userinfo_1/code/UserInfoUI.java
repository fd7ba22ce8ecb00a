/*
 * Shows the station, login and merchant names read from the stored user info map. The views are
 * looked up in findView_AddListener and filled in prepareData, so prepareData needs that lookup
 * done first or the fields are still null.
 */
package userinfo.userinfo_1.code;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetro.BaseUI;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.Utils;
import com.tormetro.yjjy_pos_android.R;

public class UserInfoUI extends BaseUI {

	private TextView tv_user_name;
	private TextView tv_group_name, tv_station_name;
	
	private LinearLayout ll_group;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.userinfo);
	}

	@Override
	protected void findView_AddListener() {
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_station_name = (TextView) findViewById(R.id.tv_station_name);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
	}

	@Override
	protected void prepareData() {
		setTitle("用户信息");
		// getUserInfo is called again for each key; when a value is empty per Utils.isEmity, its
		// text view keeps whatever the layout set.
		String station_name = MyConfig
				.getUserInfo(UserInfoUI.this).get("station_name");
		String login_name = MyConfig.getUserInfo(UserInfoUI.this).get(
				"login_name");
		String merchant_name = MyConfig
				.getUserInfo(UserInfoUI.this).get("merchant_name");
		if(!Utils.isEmity(station_name)){
			tv_station_name.setText(station_name);
		}
		if(!Utils.isEmity(login_name)){
			tv_user_name.setText(login_name);
		}
		// The group row is only shown when a merchant name is present
		if(!Utils.isEmity(merchant_name)){
			ll_group.setVisibility(View.VISIBLE);
			tv_group_name.setText(merchant_name);
		}else{
			// GONE rather than INVISIBLE, so the hidden group row takes no space in the layout.
			ll_group.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onMyClick(View v) {
		
	}

	@Override
	protected void back() {
		finish();
	}

}
