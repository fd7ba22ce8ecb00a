/*
 * Receipt style settings screen whose single row opens ReceiptStyleUI, the template list editor;
 * back just closes it.
 */
package renlevo.renlevo_1.code;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormetro.BaseUI;
import com.tormetro.yjjy_pos_android.R;

/**
 * @类描述：小票样式设置
 */


public class ReceiptStyleSetUI extends BaseUI{
    private RelativeLayout z_onekey;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.receipt_style_settings);
    }

    @Override
    protected void findView_AddListener() {
        z_onekey=(RelativeLayout)findViewById(R.id.z_onekey);
        z_onekey.setOnClickListener(ReceiptStyleSetUI.this);
    }

    @Override
    protected void prepareData() {
    setTitle("小票样式设置");

    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()){
            // ReceiptStyleUI starts by copying the saved template into the working copy, so edits
            // always start from the saved state.
            case R.id.z_onekey:
                Intent intent= new Intent(ReceiptStyleSetUI.this,ReceiptStyleUI.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void back() {
        finish();
    }


}
