package com.tormetro.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

/**
 * Shared tip dialogs. The OK buttons (tv_dialog_tip_ok, tv_dialog_tip_ok_1) are reported to the
 * callback, which closes the dialog with dismissDialog() when it is done. Cancel
 * (tv_dialog_tip_cancel) closes the dialog itself and is then reported too. The single button of
 * showTipDialog_tip only closes the dialog.
 */
public class DialogUtil implements View.OnClickListener {

	public interface DialogClickCallBack {
		void callBack(View v);
	}

	private DialogClickCallBack callBack;
	private Dialog dialog;
	private EditText editText;
	private int screenWidth;
	private boolean fullWidth;

	public void setCallBack(DialogClickCallBack callBack) {
		this.callBack = callBack;
	}

	/** Dialogs take 80% of the screen width, or all of it when fullWidth is true. */
	public void setDialogWidth(int screenWidth, boolean fullWidth) {
		this.screenWidth = screenWidth;
		this.fullWidth = fullWidth;
	}

	/** Confirm dialog: content, cancel and OK. */
	public void showTipDialog(Context context, String content) {
		show(context, R.layout.dialog_tip, R.style.MyDialogStyle, null, content, true);
	}

	/** Confirm dialog with a title line (e.g. the car number) above the content. */
	public void showTipDialog(Context context, String title, String content) {
		show(context, R.layout.dialog_tip_withcarnum, R.style.MyDialogStyle, title, content, true);
	}

	/** Tip dialog; with cancelable false it has no cancel button and must be answered with OK. */
	public void showTipDialog(Context context, String content, boolean cancelable) {
		show(context, R.layout.dialog_tip, R.style.MyDialogStyle, null, content, cancelable);
	}

	/** Two-choice dialog: the callback gets tv_dialog_tip_cancel or tv_dialog_tip_ok. */
	public void showTipDialog_none(Context context, String content) {
		show(context, R.layout.dialog_tip_none, R.style.MyDialogStyle, null, content, true);
	}

	/** Information with one button (text buttonText) that only closes the dialog. */
	public void showTipDialog_tip(Context context, String content, String buttonText) {
		show(context, R.layout.dialog_tip_select, R.style.MyDialogStyle, null, content, true);
		TextView button = (TextView) dialog.findViewById(R.id.tv_dialog_tip_cancel);
		button.setText(buttonText);
	}

	/** Password entry; its confirm button is tv_dialog_tip_ok_1, the text is in getEditText(). */
	public void showPasswordDialog(Context context) {
		show(context, R.layout.dialog_tip_password, R.style.custom_dialog2, null, null, true);
		editText = (EditText) dialog.findViewById(R.id.et_pass);
	}

	public EditText getEditText() {
		return editText;
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// The screen that showed it is already gone.
			}
		}
	}

	private void show(Context context, int layout, int style, String title, String content, boolean cancelable) {
		dismissDialog();
		dialog = new Dialog(context, style);
		dialog.setContentView(layout);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_tip_carnum);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
		TextView tvContent = (TextView) dialog.findViewById(R.id.tv_dialog_tip_content);
		if (tvContent != null && content != null) {
			tvContent.setText(content);
		}
		int[] buttons = {R.id.tv_dialog_tip_ok, R.id.tv_dialog_tip_ok_1, R.id.tv_dialog_tip_cancel};
		for (int id : buttons) {
			View button = dialog.findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		View cancel = dialog.findViewById(R.id.tv_dialog_tip_cancel);
		if (!cancelable && cancel != null) {
			cancel.setVisibility(View.GONE);
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (screenWidth > 0) {
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = fullWidth ? screenWidth : screenWidth - screenWidth / 10 * 2;
			dialog.getWindow().setAttributes(attributes);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_dialog_tip_cancel) {
			boolean infoOnly = dialog != null && dialog.findViewById(R.id.tv_dialog_tip_ok) == null
					&& dialog.findViewById(R.id.tv_dialog_tip_ok_1) == null;
			dismissDialog();
			if (infoOnly) {
				return;
			}
		}
		if (callBack != null) {
			callBack.callBack(v);
		}
	}
}
