/*
 * Edits one line of the receipt template held under "StyleListTemp". The line index arrives as the
 * "position" extra. A grid offers ten preset "label:[placeholder]" lines, and tapping one copies
 * it into the edit box. The save button replaces the line at that index with the box text, stores
 * the list and closes. Back closes without saving.
 */
package renlevo.renlevo_1.code;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bean.Printer;

import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.utils.MyConfig;
import com.tormetro.view.MyGridView;
import com.tormetro.yjjy_pos_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：编辑单个的Item
 */


public class ReceiptEdit extends BaseUI {
    private ArrayList<String> title;
    private ArrayList<String> defaultStyle;
    private List<Printer> list;
    private MyGridView gv_receipt_edit;
    private EditText et_receipt_edit;
    private Integer editedLine;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.receipt_edit);
    }

    @Override
    protected void findView_AddListener() {
        gv_receipt_edit=(MyGridView)findViewById(R.id.gv_receipt_edit);
        gv_receipt_edit.setSelector(new ColorDrawable(Color.TRANSPARENT));
        et_receipt_edit=(EditText)findViewById(R.id.et_receipt_edit);
    }

    @Override
    protected void prepareData() {
        Bundle extras = getIntent().getExtras();
        // The extra is read as an Object and turned into text before parsing, so an int or a
        // numeric string both work; ReceiptStyle_Adapter sends an int.
        editedLine=Integer.valueOf(extras.get("position").toString());
        setRightButton("保存");
        ReceiptEdit_Adapter mAdapter=new ReceiptEdit_Adapter(this);
        // The grid shows only the part after the colon of each entry, but a tap copies the whole
        // entry.
        title= new ArrayList<String>();
        title.add("订单号:[订单号]");
        title.add("实付金额:[实付金额]");
        title.add("订单状态:[订单状态]");
        title.add("订单总金额:[订单总金额]");
        title.add("优惠金额:[优惠金额]");
        title.add("支付方式:[支付方式]");
        title.add("支付时间:[支付时间]");
        title.add("退款时间:[退款时间]");
        title.add("车牌号:[车牌号]");
        title.add("手机号:[手机号]");
        mAdapter.setData(title);
        gv_receipt_edit.setAdapter(mAdapter);
        mAdapter.setmItemOnClickListener(new ReceiptEdit_Adapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View view, int position) {
                TextView view1=(TextView)view;

                // For the first cell the box receives "订单号:[订单号]", while the grid shows only
                // "[订单号]".
                et_receipt_edit.setText(title.get(position));
            }
        });
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()){
            case R.id.z_right:
                // The list is read from storage at save time, so it includes rows added or deleted
                // on the list screen before this one opened.
                defaultStyle = MyConfig.getDefaultStyle(this,"StyleListTemp");
                String text = et_receipt_edit.getText().toString();
                // The line is replaced at editedLine. With [a,b,c] and editedLine 1, add gives
                // [a,X,b,c] and remove(2) leaves [a,X,c]. editedLine + 1 is an int, so remove works
                // by index, not by value.
                defaultStyle.add(editedLine,text);
                defaultStyle.remove(editedLine+1);

                // The list is written back under the same key; ReceiptStyleUI reloads that key
                // when it restarts, so the edited line shows on return.
                MyConfig.saveReceiptStyle(ReceiptEdit.this,defaultStyle,"StyleListTemp");
                MyApplication.getInstance().showToast("保存完成");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void back() {
        finish();
    }

}
