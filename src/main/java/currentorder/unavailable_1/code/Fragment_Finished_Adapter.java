/*
 * Binds finished-order rows to item_listview_history views, one row per OrderData given through
 * setData. Each row shows the amount, the first user's car colour, model and plate, the first oil
 * name, the formatted add time, and the gun name unless the order carries the "-2" gun marker.
 * Views are recycled through a ViewHolder kept in the view tag, so each text field is set on every
 * bind to avoid showing a previous row's text.
 */
package currentorder.unavailable_1.code;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderData;

import com.tormetro.utils.MarqueeTextView;
import com.tormetro.utils.ScrollTextView;
import com.tormetro.utils.TimeUtil;
import com.tormetro.yjjy_pos_android.R;

import java.util.List;

public class Fragment_Finished_Adapter extends BaseAdapter {
    private Context mContext;
    private List<OrderData> listOrder;
    private String car_color;
    private String car_name;
    private String oilno;
    private String oilgunno;
    private String isgun;
    public Fragment_Finished_Adapter(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Stores the caller's list itself along with is_gun, then redraws; changes the caller later
     * makes to that list appear after the next notifyDataSetChanged.
     */
    public void setData(List<OrderData> listOrder,String is_gun) {
        this.listOrder = listOrder;
        this.isgun = is_gun;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as after a refresh that returned no rows, shows nothing.
        return listOrder == null ? 0 : listOrder.size();
    }

    @Override
    public Object getItem(int i) {
        return listOrder.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder viewholder;
        // Inflates and looks up children only for a new row; recycled rows reuse the cached
        // holder.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_listview_history, null);
            viewholder = new ViewHolder(view);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }

        // Example: an amount of "25.00" shows as "25.00元".
        viewholder.tv_paymoney.setText(listOrder.get(i).getBuyer_pay_amount().toString()+"元");
        if (!listOrder.get(i).getListUser().isEmpty()) {
            // The colour falls back to the placeholder when car_name is null or "(null) (null)";
            // car_name also falls back when empty, so car_name "" with a colour shows the colour
            // beside a placeholder model.
            if (listOrder.get(i).getListUser().get(0).getCar_name() == null ||
                    listOrder.get(i).getListUser().get(0).getCar_name().equals("(null) (null)")) {
                car_color = "未设置车辆信息";
            } else {
                car_color = listOrder.get(i).getListUser().get(0).getCar_color();
            }

            if (listOrder.get(i).getListUser().get(0).getCar_name() == null
                    ||listOrder.get(i).getListUser().get(0).getCar_name().equals("(null) (null)")
                    ||"".equals(listOrder.get(i).getListUser().get(0).getCar_name())) {
                car_name = "未设置车辆信息";
            } else {
                car_name = listOrder.get(i).getListUser().get(0).getCar_name();
            }

            viewholder.tv_car_color.setText(car_color);
            viewholder.tv_car_model.setText(car_name);
            // For example, "92号" becomes "92#". An order without oil shows none.
            String oilnum = listOrder.get(i).getOilnum().isEmpty() ? ""
                    : listOrder.get(i).getOilnum().get(0).getName().replace("号","#");
            viewholder.tv_oilnum.setText(oilnum);
            viewholder.tv_license_plate_number.setText(listOrder.get(i).getListUser().get(0).getCar_brand());
        } else {
            viewholder.tv_car_color.setText("");
            viewholder.tv_car_model.setText("");
            viewholder.tv_oilnum.setText("");
            viewholder.tv_license_plate_number.setText("");
        }
        String add_time = listOrder.get(i).getAdd_time();
        // The raw add_time is formatted by TimeUtil.getData with this pattern before display.
        String time = TimeUtil.getData("yyyy-MM-dd HH:mm:ss",add_time);
        viewholder.tv_submit_time.setText(time);
        // "-2" is the marker set by the parser for orders without an oil gun
        if (listOrder.get(i).getOilGun().get(0).getGun_id() != "-2") {
            viewholder.tv_oilgunnum.setVisibility(View.VISIBLE);
            // Example: gun_id_name "3" shows as "3号枪".
            viewholder.tv_oilgunnum.setText(listOrder.get(i).getGun_id_name()+"号枪");
        } else if (listOrder.get(i).getOilGun().get(0).getGun_id() != "0") {
            viewholder.tv_oilgunnum.setVisibility(View.GONE);
        }
        return view;
    }

    static class ViewHolder {
        MarqueeTextView tv_oilnum;
        MarqueeTextView tv_license_plate_number;
        ScrollTextView tv_car_color;
        ScrollTextView tv_car_model;
        TextView tv_submit_time;
        MarqueeTextView tv_paymoney;
        LinearLayout ll_root;
        MarqueeTextView tv_oilgunnum;

        /**
         * Runs once per inflated row, so the lookups are not repeated on each bind.
         */
        public ViewHolder(View view) {
            tv_license_plate_number = view.findViewById(R.id.tv_license_plate_number);
            tv_oilnum = view.findViewById(R.id.tv_oilnum);
            tv_car_color = view.findViewById(R.id.tv_car_color);
            tv_car_model = view.findViewById(R.id.tv_car_model);
            tv_submit_time = view.findViewById(R.id.tv_submit_time);
            tv_paymoney = view.findViewById(R.id.tv_paymoney);
            ll_root = view.findViewById(R.id.ll_root);
            tv_oilgunnum = view.findViewById(R.id.tv_oilgunnum);
        }

    }
}
