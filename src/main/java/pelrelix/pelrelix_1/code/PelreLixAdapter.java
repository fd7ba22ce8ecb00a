/*
 * Fills one shift row per oil from a list of string maps. A ViewHolder kept in each row's tag lets
 * a recycled row skip the findViewById lookups. setData replaces the list and redraws, and a null
 * list gives no rows. Each field gets its unit appended after text() turns a missing value into an
 * empty string.
 */
package pelrelix.pelrelix_1.code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

import java.util.List;
import java.util.Map;

/**
 * Per-oil rows of the open shift (the "oil_order" list of /hand/getClassKnotInfo): oil name, number of
 * orders, litres and money, read from the keys oil_name, order_count, total_weight, total_money.
 */
public class PelreLixAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> listMap;

    public PelreLixAdapter(Context context, List<Map<String, String>> listMap) {
        this.context = context;
        this.listMap = listMap;
    }

    public void setData(List<Map<String, String>> listMap) {
        this.listMap = listMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listMap == null ? 0 : listMap.size();
    }

    @Override
    public Object getItem(int position) {
        return listMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // First use of this row view: the four TextViews are looked up once and kept in the
            // tag.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_shift, null);
            holder.tv_item_oilnum_shift = (TextView) convertView.findViewById(R.id.tv_item_oilnum_shift);
            holder.tv_item_count_shift = (TextView) convertView.findViewById(R.id.tv_item_count_shift);
            holder.tv_item_amount_shift = (TextView) convertView.findViewById(R.id.tv_item_amount_shift);
            holder.tv_item_money_shift = (TextView) convertView.findViewById(R.id.tv_item_money_shift);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set in the branch above.
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = listMap.get(position);
        holder.tv_item_oilnum_shift.setText(text(map.get("oil_name")));
        // "12" becomes "12笔"; a missing order_count shows just "笔".
        holder.tv_item_count_shift.setText(text(map.get("order_count")) + "笔");
        holder.tv_item_amount_shift.setText(text(map.get("total_weight")) + "升");
        holder.tv_item_money_shift.setText(text(map.get("total_money")) + "元");
        return convertView;
    }

    /**
     * Turns null into "", so string concatenation never produces "null" followed by the unit.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    private class ViewHolder {
        TextView tv_item_oilnum_shift;
        TextView tv_item_count_shift;
        TextView tv_item_amount_shift;
        TextView tv_item_money_shift;
    }
}
