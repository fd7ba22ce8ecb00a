package com.tormetro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tormetro.utils.Constants;
import com.tormetro.yjjy_pos_android.R;

/**
 * Base of the app's screens: onCreate runs loadViewLayout, findView_AddListener and prepareData in
 * that order. Clicks on views given this listener go to onMyClick; the header's back button
 * (z_back) and the back key go to back().
 */
public abstract class BaseUI extends FragmentActivity implements View.OnClickListener {

	/** Whether the screen's money keypad is showing (kept by the screens that have one). */
	protected boolean isShow;

	private TextView tv_title;
	private View z_right;
	private TextView tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.listActivity.add(getClass().getName());
		loadViewLayout();
		initHeadBar();
		findView_AddListener();
		prepareData();
	}

	@Override
	protected void onDestroy() {
		Constants.listActivity.remove(getClass().getName());
		super.onDestroy();
	}

	/** Binds the header bar (common_headbar) when the layout includes it. */
	private void initHeadBar() {
		View z_back = findViewById(R.id.z_back);
		if (z_back != null) {
			z_back.setOnClickListener(this);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		z_right = findViewById(R.id.z_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
	}

	/** Sets the header title. */
	public void setTitle(String title) {
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}

	/** Shows the header's right button with the given text; its clicks arrive in onMyClick as z_right. */
	public void setRightButton(String text) {
		if (z_right == null) {
			// PayMessageUI calls this from loadViewLayout, before onCreate binds the header.
			initHeadBar();
		}
		if (z_right == null) {
			return;
		}
		tv_right.setText(text);
		z_right.setVisibility(View.VISIBLE);
		z_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.z_back) {
			back();
		} else {
			onMyClick(v);
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	protected abstract void loadViewLayout();

	protected abstract void findView_AddListener();

	protected abstract void prepareData();

	protected abstract void onMyClick(View v);

	protected void back() {
		finish();
	}
}
