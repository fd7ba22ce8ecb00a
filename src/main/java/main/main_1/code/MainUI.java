package main.main_1.code;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.tormetro.BaseUI;
import com.tormetro.yjjy_pos_android.R;

/**
 * Main screen with two tabs: Home (HomeFragment) and Settings (SettingsFragment).
 */
public class MainUI extends BaseUI implements RadioGroup.OnCheckedChangeListener {

	private static final String TAG_HOME = "home";
	private static final String TAG_SETTINGS = "settings";

	private RadioGroup rg_main;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.main_1);
	}

	@Override
	protected void findView_AddListener() {
		rg_main = (RadioGroup) findViewById(R.id.rg_main);
		rg_main.setOnCheckedChangeListener(this);
	}

	@Override
	protected void prepareData() {
		if (rg_main.getCheckedRadioButtonId() == R.id.rb_home) {
			showTab(TAG_HOME);
		} else {
			rg_main.check(R.id.rb_home);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_home) {
			showTab(TAG_HOME);
		} else if (checkedId == R.id.rb_settings) {
			showTab(TAG_SETTINGS);
		}
	}

	/** Shows the tab's fragment (created the first time) and hides the other one. */
	private void showTab(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		String[] tags = {TAG_HOME, TAG_SETTINGS};
		for (String t : tags) {
			Fragment f = fm.findFragmentByTag(t);
			if (t.equals(tag)) {
				if (f == null) {
					f = TAG_HOME.equals(t) ? new HomeFragment() : new SettingsFragment();
					ft.add(R.id.fl_content, f, t);
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
		}
		// Now, so a second call for the same tab (RadioGroup.check reports twice) finds the fragment.
		ft.commitNowAllowingStateLoss();
	}

	@Override
	protected void onMyClick(View v) {
	}
}
