/*
 * Feeds a list of past shifts to a list view, one row per ShiftBean showing its number, user nick
 * and formatted start and end times. setData swaps in the whole list and triggers a redraw.
 * getView reuses row views through a ViewHolder kept in each view's tag, so lookups by id happen
 * only when a row is first inflated.
 */
package pelrelix.shiftingofdutyhistory_1.code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.ShiftBean;

import com.tormetro.utils.TimeUtil;
import com.tormetro.utils.Utils;
import com.tormetro.yjjy_pos_android.R;

import java.util.List;

public class ShiftHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<ShiftBean> listBean;

    public ShiftHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ShiftBean> listBean) {
        this.listBean = listBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData is ever
        // called.
        return listBean == null ? 0 : listBean.size();
    }

    @Override
    public Object getItem(int position) {
        return listBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its child views are cached in a new holder. A recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_shifthistory, null);

            holder.z_item_all = (LinearLayout) convertView.findViewById(R.id.z_item_all);
            holder.tv_item_num = (TextView) convertView.findViewById(R.id.tv_item_num);
            holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.tv_item_time_start = (TextView) convertView.findViewById(R.id.tv_item_time_start);
            holder.tv_item_time_end = (TextView) convertView.findViewById(R.id.tv_item_time_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShiftBean bean = listBean.get(position);
        // Fields are set only when non-empty. Start and end values go through TimeUtil.getData
        // with a full date-time pattern.
        if (!Utils.isEmity(bean.getNum())) {
            holder.tv_item_num.setText(bean.getNum());
        }
        if (!Utils.isEmity(bean.getUser_nick())) {
            holder.tv_item_name.setText(bean.getUser_nick());
        }
        if (!Utils.isEmity(bean.getStart_time())) {
            holder.tv_item_time_start.setText(TimeUtil.getData("yyyy-MM-dd HH:mm:ss", bean.getStart_time()));
        }
        if (!Utils.isEmity(bean.getEnd_time())) {
            holder.tv_item_time_end.setText(TimeUtil.getData("yyyy-MM-dd HH:mm:ss", bean.getEnd_time()));
        }


        holder.z_item_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    private class ViewHolder {
        LinearLayout z_item_all;
        TextView tv_item_num;
        TextView tv_item_name;
        TextView tv_item_time_start;
        TextView tv_item_time_end;
    }
}
