/*
 * Base fragment with a fixed setup order: onCreateView calls loadViewLayout, which must assign
 * view, then findView_AddListener, and returns view. prepareData runs later in onActivityCreated,
 * once the views exist. Every click this fragment receives goes to onMyClick.
 */
package com.tormetro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: onCreateView runs loadViewLayout (which sets view) and
 * findView_AddListener; onActivityCreated runs prepareData. Clicks go to onMyClick.
 */
public abstract class BaseFragmentUI extends Fragment implements View.OnClickListener {

	protected View view;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// If view is left null here, onCreateView returns null and the fragment shows nothing.
		loadViewLayout(inflater, container);
		findView_AddListener();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prepareData();
	}

	@Override
	public void onClick(View v) {
		onMyClick(v);
	}

	protected abstract void loadViewLayout(LayoutInflater inflater, ViewGroup container);

	protected abstract void findView_AddListener();

	protected abstract void prepareData();

	protected abstract void onMyClick(View v);
}
