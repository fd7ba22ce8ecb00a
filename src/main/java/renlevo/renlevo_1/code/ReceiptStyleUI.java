/*
 * Shows and edits the receipt template as a list of lines kept in two stored copies. "StyleList"
 * is the saved template and "StyleListTemp" the working copy that ReceiptStyle_Adapter and
 * ReceiptEdit change. On opening, getDefault copies StyleList into StyleListTemp. Save copies the
 * working copy back and closes. Back overwrites the working copy with StyleList, so unsaved edits
 * are lost. The "默认" button resets both copies to seven default lines. onRestart reloads the
 * working copy, so lines edited in ReceiptEdit appear on return.
 */
package renlevo.renlevo_1.code;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetro.BaseUI;
import com.tormetro.utils.MyConfig;
import com.tormetro.yjjy_pos_android.R;

import java.util.ArrayList;

/**
 * @类描述：小票样式一键设置
 */


public class ReceiptStyleUI extends BaseUI {
    private ListView lv_receipt_style;
    private ReceiptStyle_Adapter mAdapter;
    private TextView tv_right1;
    private int positions;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.receipt_style);
    }

    @Override
    protected void findView_AddListener() {
        lv_receipt_style = (ListView) findViewById(R.id.lv_receipt_style);
        lv_receipt_style.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除点击条目颜色
        tv_right1 = (TextView) findViewById(R.id.tv_right1);
        tv_right1.setVisibility(View.VISIBLE);
        tv_right1.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        mAdapter = new ReceiptStyle_Adapter(this);
        setTitle("小票样式");
        tv_right1.setText("默认");
        setRightButton("保存");
        getDefault();

    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.z_right:
                saveStyle();
                finish();
                break;
            case R.id.tv_right1:
                setDefault();
                break;


        }
    }
/**
 * @方法描述：保存模板
 */


    private void saveStyle() {
        ArrayList<String> StyleTemp = MyConfig.getDefaultStyle(this, "StyleListTemp");
        // An empty working copy is not saved, so saving after deleting every line keeps the
        // previous template.
        if(StyleTemp.size()>0){
                 MyConfig.saveReceiptStyle(this,StyleTemp,"StyleList");
             }
        }
/**
 * @方法描述：快速获取到模板
 */
    private void getDefault() {
        ArrayList<String> list = MyConfig.getDefaultStyle(this,"StyleList");
        // Each time the screen is created, the working copy restarts from the saved template.
        MyConfig.saveReceiptStyle(this,list,"StyleListTemp");
        mAdapter.setData(list);
        lv_receipt_style.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
/**
 * @方法描述：从StyleListTemp获取到数据
 */
    private void getTemp(){
        ArrayList<String> list = MyConfig.getDefaultStyle(this,"StyleListTemp");
        mAdapter.setData(list);
        lv_receipt_style.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }
/**
 * @方法描述：默认模板数据的获取并保存
 */
    private void setDefault() {
        // Seven default lines, fewer than the ten presets ReceiptEdit offers: refund time, plate
        // and phone lines are left out.
        ArrayList<String> title = new ArrayList<String>();
        title.add("订单号:[订单号]");
        title.add("实付金额:[实付金额]");
        title.add("订单状态:[订单状态]");
        title.add("订单总金额:[订单总金额]");
        title.add("优惠金额:[优惠金额]");
        title.add("支付方式:[支付方式]");
        title.add("支付时间:[支付时间]");
        // StyleList is written here directly as "listNums" plus "item_0" to "item_6". The file is
        // cleared first, so entries from a longer earlier template do not remain.
        SharedPreferences sp = getSharedPreferences("StyleList", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();//获取编辑器
        edit.clear();//先清空
        edit.commit();
        for (int i = 0; i < title.size(); i++) {
            edit.putInt("listNums", title.size());
            edit.putString("item_" + i, title.get(i));
            edit.commit();
        }
        // The working copy is set as well, so the list shown and a later save both use the
        // defaults.
        MyConfig.saveReceiptStyle(this,title,"StyleListTemp");
        mAdapter.setData(title);
        lv_receipt_style.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    @Override
    protected void back() {
        finish();
        // Restores the working copy from the saved template, undoing adds, deletes and line edits
        // that were not saved.
        ArrayList<String> StyleTemp = MyConfig.getDefaultStyle(this, "StyleList");
        MyConfig.saveReceiptStyle(this,StyleTemp,"StyleListTemp");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onRestart() {
        // Runs when returning from ReceiptEdit, which has written its change to StyleListTemp.
        getTemp();
        super.onRestart();
    }

}
