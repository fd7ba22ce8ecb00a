package com.tormetro.utils;

import android.app.Dialog;
import android.content.Context;

import com.tormetro.yjjy_pos_android.R;

/**
 * Modal "loading" spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.Theme_LoadingDialog);
		setContentView(R.layout.loading_dialog);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
