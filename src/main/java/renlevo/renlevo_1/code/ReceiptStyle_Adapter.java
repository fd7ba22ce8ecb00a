/*
 * Lists the template lines on ReceiptStyleUI. Each row has its text, an add/delete button and a
 * title area. The button records the row in tappedRow and opens a tip dialog. The adapter is that
 * dialog's callback and applies the choice to the recorded row. Tapping the title area opens
 * ReceiptEdit with the row index. Changes are made in place on the list passed to setData and are
 * written to "StyleListTemp" at once.
 */
package renlevo.renlevo_1.code;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetro.utils.DialogUtil;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.ScreenUtils;
import com.tormetro.yjjy_pos_android.R;

import java.util.List;

/**
 * @类描述：小票样式一键设置
 */


public class ReceiptStyle_Adapter extends BaseAdapter implements DialogUtil.DialogClickCallBack {
    private Context mContext;
    /**
     * One dialog is shared by all rows; the adapter registers itself as its callback in the
     * constructor.
     */
    private DialogUtil dialogUtil =new DialogUtil();
    /**
     * Set when a row's add/delete button is tapped and read in callBack to find the row the open
     * dialog acts on.
     */
    private int tappedRow;
    private List<String> listTitle;
    public ReceiptStyle_Adapter(Context context){
        dialogUtil.setCallBack(this);
        mContext=context;
    }

    public void setData(List<String> list) {
        listTitle = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listTitle == null ? 0 : listTitle.size();
    }

    @Override
    public Object getItem(int position) {
        return listTitle.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_listview_receipt_style, null);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        viewholder.tv_title_name.setText(listTitle.get(position));
        viewholder.tv_add_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tappedRow = position;
                // Width is set again before each show, from the current screen width.
                dialogUtil.setDialogWidth(ScreenUtils.getScreenWidth(mContext), false);
                dialogUtil.showTipDialog_none(mContext,"请选增加或删除");
            }
        });
        viewholder.ll_title_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(mContext,ReceiptEdit.class);
                // Sent as an int extra; ReceiptEdit parses it from its text form and replaces the
                // line at this index.
                intent.putExtra("position",position);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public void callBack(View v) {
        // The dialog's cancel button deletes the row. Its OK button inserts an empty line below
        // the row, so in a five-line list with tappedRow 2 the new line is at index 3. Both change
        // the list passed to setData and write it to StyleListTemp immediately.
        switch (v.getId()) {
            case R.id.tv_dialog_tip_cancel:
                listTitle.remove(tappedRow);
                MyConfig.saveReceiptStyle(mContext,listTitle,"StyleListTemp");
                notifyDataSetChanged();
                dialogUtil.dismissDialog();
                break;
            case R.id.tv_dialog_tip_ok:
                // For the last row the index equals the list size, so the empty line is appended:
                // in a five-line list, tappedRow 4 inserts at index 5.
                listTitle.add(tappedRow+1,"");
                MyConfig.saveReceiptStyle(mContext,listTitle,"StyleListTemp");
                notifyDataSetChanged();
                dialogUtil.dismissDialog();
                break;
        }
    }
    /**
     * 优化listview 将布局中的组建缓存在viewholder中
     */
    static class ViewHolder {
        TextView tv_title_name;
        TextView tv_add_del;
        LinearLayout ll_title_name;
       public ViewHolder(View view) {
           ll_title_name = (LinearLayout) view.findViewById(R.id.ll_title_name);
            tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);
            tv_add_del = (TextView) view.findViewById(R.id.tv_add_del);

        }
    }
}
