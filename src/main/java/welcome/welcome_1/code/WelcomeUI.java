/*
 * Routes the app at start: with no stored token it opens LoginUI, otherwise it starts the JPush
 * login task and opens MainUI, then finishes itself in both cases.
 */
package welcome.welcome_1.code;

import android.content.Intent;
import android.view.View;

import com.tormetro.BaseUI;
import com.tormetro.jpush.AsyncJPushLoginLoadTask;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.Utils;
import com.tormetro.yjjy_pos_android.R;

import login.login_1.code.LoginUI;

import main.main_1.code.MainUI;

public class WelcomeUI extends BaseUI {

	@Override
	protected void loadViewLayout() {
		super.setContentView(R.layout.welcome_1);
	}

	@Override
	protected void findView_AddListener() {

	}

	@Override
	protected void prepareData() {
		// Without a stored token the user has to log in first
		String token = MyConfig.getToken(this);
		if(Utils.isEmity(token)){
			startActivity(new Intent(this, LoginUI.class));
		}else{
			// Nothing waits on this task before MainUI starts.
			new AsyncJPushLoginLoadTask(this).execute();
			startActivity(new Intent(this, MainUI.class));
		}
		// Finishing removes the welcome screen, so going back from the next screen does not return
		// here.
		back();
	}

	@Override
	protected void onMyClick(View v) {

	}

	@Override
	protected void back() {
		finish();
	}

}
