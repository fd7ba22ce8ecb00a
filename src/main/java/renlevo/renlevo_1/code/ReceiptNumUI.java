/*
 * Receipt copy-count settings screen. It sets its title, registers a row for clicks, and prepares
 * a DialogUtil that is as wide as the screen and reports button presses to this activity through
 * callBack.
 */
package renlevo.renlevo_1.code;

import android.view.View;
import android.widget.RelativeLayout;

import com.tormetro.BaseUI;
import com.tormetro.utils.DialogUtil;
import com.tormetro.utils.ScreenUtils;
import com.tormetro.yjjy_pos_android.R;

import java.util.HashMap;

/**
 * @类描述：小票连数设置
 */


public class ReceiptNumUI extends BaseUI implements DialogUtil.DialogClickCallBack{
    private DialogUtil dialogUtil;
    private RelativeLayout z_onkey_receipt;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.receipt_num_settings);
    }

    @Override
    protected void findView_AddListener() {
        z_onkey_receipt=(RelativeLayout)findViewById(R.id.z_onkey_receipt);
        z_onkey_receipt.setOnClickListener(ReceiptNumUI.this);
    }

    @Override
    protected void prepareData() {
        setTitle("小票联数设置");
        dialogUtil = new DialogUtil();
        dialogUtil.setCallBack(this);
        // The dialog width is taken from the current screen width in pixels.
        dialogUtil.setDialogWidth(ScreenUtils.getScreenWidth(this), false);
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    public void callBack(View v) {
        switch (v.getId()){
            // The dialog's OK button closes the dialog.
            case R.id.tv_dialog_tip_ok:
                HashMap<String, Object> data = new HashMap<>();
                data.put("print_no","0");
                dialogUtil.dismissDialog();
                break;

        }
    }
}
