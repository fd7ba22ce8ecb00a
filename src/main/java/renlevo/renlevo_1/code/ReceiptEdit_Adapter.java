/*
 * Supplies the grid cells in ReceiptEdit from a list of template lines. Each cell shows only the
 * text after the first colon. Taps are passed back to the caller through ItemOnClickListener, with
 * the tapped TextView and the row position. setData keeps the given list and redraws.
 */
package renlevo.renlevo_1.code;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

import java.util.List;

/**
 * @类描述：编辑单个的Item
 */


public class ReceiptEdit_Adapter extends BaseAdapter {
    private Context mContext;

    /**
     * Must be set through setmItemOnClickListener before any cell is tapped, because onClick calls
     * it without a null check.
     */
    private ItemOnClickListener mItemOnClickListener;//设置条目被点击的监听器
    private int positions;
    private List<String> listTitle;
    public ReceiptEdit_Adapter(Context context){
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
            convertView = View.inflate(mContext, R.layout.item_gridview_receipt_edit, null);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        String item = listTitle.get(position);
        // With "实付金额:[实付金额]" the colon is at index 4, so the cell shows "[实付金额]".
        if(item.indexOf(":") != -1){
            String name = item.substring(0, item.indexOf(":"));
            String contents = item.substring(item.indexOf(":")+1,item.length());
            viewholder.tv_title_receipt_edit.setText(contents);
        }else{
            // Here indexOf returns -1, so the substring starts at 0 and the whole item is shown
            // unchanged.
            String contents = item.substring(item.indexOf(":")+1,item.length());
            viewholder.tv_title_receipt_edit.setText(contents);
        }

        //条目的点击事件
        viewholder.tv_title_receipt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the view is bound, so a recycled cell reports the
                // row it currently shows. The view passed on is the TextView, which ReceiptEdit
                // casts.
                mItemOnClickListener.itemOnClickListener(v,position);
            }
        });


        return convertView;
    }
    //暴露的设置监听器的方法
    public void setmItemOnClickListener(ItemOnClickListener mListener){
        mItemOnClickListener=mListener;
    }
    //定义接口
    /*接口的作用：让使用该控件的调用者传递点击事件
 可以回调方法*/
    public interface ItemOnClickListener{
        //定义接口的方法
        /*定义一个设置点击事件的方法，两个参数分别是被点击的控件和条目位置*/
        public void itemOnClickListener(View v, int Position);
    }

    /**
     * 优化listview 将布局中的组建缓存在viewholder中
     */
    static class ViewHolder {
        TextView tv_title_receipt_edit;

        public ViewHolder(View view) {
            tv_title_receipt_edit = (TextView) view.findViewById(R.id.tv_title_receipt_edit);
        }
    }
}
