// Stand-in for Android-PickerView's BasePickerView: a bottom dialog holding the picker's wheels and buttons.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.tormetro.yjjy_pos_android.R;

public class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final ViewGroup contentContainer;
    protected final Dialog mDialog;
    /** The button that confirmed the pick, handed to the select listener (null when returnData() is called directly). */
    protected View clickView;

    public BasePickerView(PickerOptions pickerOptions) {
        mPickerOptions = pickerOptions;
        // The picker is always shown in a Dialog in this stub, unlike the library, which by
        // default adds its views to the activity's decor view and uses a dialog only when asked.
        mDialog = new Dialog(pickerOptions.context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentContainer = (ViewGroup) LayoutInflater.from(pickerOptions.context)
                .inflate(R.layout.layout_basepickerview, null, false);
        mDialog.setContentView(contentContainer);
        mDialog.setCanceledOnTouchOutside(pickerOptions.cancelable);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Applies the builder's texts, colours and sizes to the default top bar and wires its buttons. */
    protected void initTopBar(View root, final Runnable onSubmit) {
        Button btnSubmit = (Button) root.findViewById(R.id.btnSubmit);
        Button btnCancel = (Button) root.findViewById(R.id.btnCancel);
        TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        PickerOptions o = mPickerOptions;
        if (o.textContentConfirm != null) btnSubmit.setText(o.textContentConfirm);
        if (o.textContentCancel != null) btnCancel.setText(o.textContentCancel);
        if (o.textContentTitle != null) tvTitle.setText(o.textContentTitle);
        if (o.textColorConfirm != 0) btnSubmit.setTextColor(o.textColorConfirm);
        if (o.textColorCancel != 0) btnCancel.setTextColor(o.textColorCancel);
        if (o.textSizeSubmitCancel > 0) {
            btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, o.textSizeSubmitCancel);
            btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, o.textSizeSubmitCancel);
        }
        if (o.textSizeTitle > 0) tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, o.textSizeTitle);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickView = v;
                onSubmit.run();
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void applyTextSize(NumberPicker wheel) {
        if (mPickerOptions.textSizeContent > 0) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    mPickerOptions.textSizeContent, wheel.getResources().getDisplayMetrics()));
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
