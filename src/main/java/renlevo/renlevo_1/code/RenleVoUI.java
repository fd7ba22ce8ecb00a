/*
 * Top-level receipt settings screen with two rows: one opens ReceiptNumUI for copy-count settings,
 * the other ReceiptStyleSetUI for style settings. Both rows use this activity as their click
 * listener, and onMyClick chooses the screen from the clicked view's id. Back closes the screen.
 */
package renlevo.renlevo_1.code;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormetro.BaseUI;
import com.tormetro.yjjy_pos_android.R;

/**
 * @类描述：小票设置
 */


public class RenleVoUI extends BaseUI{
    private RelativeLayout z_receipt_num;
    private RelativeLayout z_receipt_style;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.receipt_settings);
    }

    @Override
    protected void findView_AddListener() {
        z_receipt_num=(RelativeLayout)findViewById(R.id.z_receipt_num);
        z_receipt_num.setOnClickListener(this);
        z_receipt_style=(RelativeLayout)findViewById(R.id.z_receipt_style);
        z_receipt_style.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        setTitle("小票设置");
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()){
            case R.id.z_receipt_num:
                Intent intent= new Intent(RenleVoUI.this,ReceiptNumUI.class);
                startActivity(intent);
                break;
            // Style settings lead on to the template list editor, ReceiptStyleUI.
            case R.id.z_receipt_style:
                Intent intent1= new Intent(RenleVoUI.this,ReceiptStyleSetUI.class);
                startActivity(intent1);
                break;

        }
    }

    @Override
    protected void back() {
        finish();
    }

}
