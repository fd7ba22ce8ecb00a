/*
 * Binds each order in the list it is given to a row view, reusing rows through a ViewHolder kept
 * in the view's tag. Fragment_Pouring calls setData with its order list and an is_gun value.
 * getView then reads the first user, first oil entry and first gun entry of each order to fill the
 * row's texts. Touches tint the row background: a long press greys it and forwards to the
 * ListView's item long-click listener, while a click or lifting the finger turns it white again.
 */
package currentorder.unavailable_1.code;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderData;

import com.tormetro.utils.MarqueeTextView;
import com.tormetro.utils.ScrollTextView;
import com.tormetro.utils.TimeUtil;
import com.tormetro.yjjy_pos_android.R;

import java.util.List;

public class Fragment_Pouring_Adapter extends  BaseAdapter {

    private Context mContext;
    private List<OrderData> listOrder;
    /**
     * Scratch values, overwritten for each row in getView before they are put on the row.
     */
    private String car_color;
    private String car_name;
    private String isgun;
    private String oilgunno;
    private String oilno;

    public Fragment_Pouring_Adapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list object itself, so later changes by Fragment_Pouring appear on the
     * next notifyDataSetChanged.
     */
    public void setData(List<OrderData> listOrder, String is_gun) {
        this.listOrder = listOrder;
        isgun = is_gun;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as before the first setData, shows no rows.
        return listOrder == null ? 0 : listOrder.size();
    }

    @Override
    public Object getItem(int position) {
        return listOrder.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the long-press forwarding below passes it as both.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // A new row is inflated and its widgets are looked up once; a reused row gets them back
        // from its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.item_listview_pouring1, null);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // 支付金额为0时显示加满，否则加一个元字
        if (listOrder.get(position).getBuyer_pay_amount().toString().equals("0")) {
            viewholder.tv_paymoney.setText("加满");
        } else {
            viewholder.tv_paymoney.setText((listOrder.get(position)
                    .getBuyer_pay_amount().toString() + "元"));
        }
        // 如果车台号为空
        if (listOrder.get(position).getListUser().get(0).getCar_color() == null) {
            car_color = " ";
        } else {
            car_color = listOrder.get(position).getListUser().get(0)
                    .getCar_color().toString();
        }
        // car_name为空就显示未设置车辆信息
        if (listOrder.get(position).getListUser().get(0).getCar_name() == null
                || listOrder.get(position).getListUser().get(0).getCar_name()
                .equals("(null) (null)")
                || "".equals(listOrder.get(position).getListUser().get(0)
                .getCar_name())) {
            car_name = "未设置车辆信息";

        } else {
            car_name = listOrder.get(position).getListUser().get(0)
                    .getCar_name().toString();
        }

        viewholder.tv_car_color.setText(car_color);
        viewholder.tv_car_model.setText(car_name);
        viewholder.tv_license_plate_number
                .setText(listOrder.get(position).getListUser().get(0)
                        .getCar_brand());
        // Time is only formatted when an oil entry exists, so an order without one shows both
        // placeholders even if add_time is set.
        if (!listOrder.get(position).getOilnum().isEmpty()) {
            String oilnum = listOrder.get(position).getOilnum().get(0).getName()
                    .replace("号", "#");
            viewholder.tv_oilnum.setText(oilnum);

            String add_time = listOrder.get(position).getAdd_time();
            String time = TimeUtil.getData("yyyy-MM-dd HH:mm:ss", add_time);

            viewholder.tv_submit_time.setText(time);
        } else {
            viewholder.tv_oilnum.setText("未获取到油品");
            viewholder.tv_submit_time.setText("未获取到时间");
        }
        // The parser stores "-2" as gun_id when the reply's oil_gun is null; a shown gun reads as
        // its gun_id followed by "号枪".
        if(listOrder.get(position).getOilGun().get(0).getGun_id()!="-2"){
            viewholder.tv_oilgunnum.setVisibility(View.VISIBLE);
            viewholder.tv_oilgunnum.setText(listOrder.get(position).getOilGun()
                    .get(0).getGun_id() + "号枪");
        }else if(listOrder.get(position).getOilGun().get(0).getGun_id()!="0"){
            viewholder.tv_oilgunnum.setVisibility(View.GONE);
        }

        //点击变色
        final ViewHolder holder = viewholder;
        // A plain click clears the grey left by a long press.
        viewholder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ll_root.setBackgroundColor(Color.parseColor("#ffffff"));

            }
        });
        viewholder.ll_root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Grey marks the row while the long press leads to the list's revoke dialog.
                holder.ll_root.setBackgroundColor(Color.parseColor("#f2f2f2"));

                // parent is the ListView passed to getView, so the long press reaches
                // Fragment_Pouring's OnItemLongClickListener with this row's position.
                AdapterView<?> list = (AdapterView<?>) parent;
                return list.getOnItemLongClickListener().onItemLongClick(list, v, position, position);
            }
        });
        // Returning false lets the click and long-click listeners still get the event; only
        // ACTION_UP resets the color, so a grey row turns white when the finger lifts.
        viewholder.ll_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    holder.ll_root.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Holds every row widget, looked up once per inflated view and reused while the view is
     * recycled.
     */
    static class ViewHolder {
        MarqueeTextView tv_license_plate_number;// 车牌号
        MarqueeTextView tv_paymoney;// 支付金额
        MarqueeTextView tv_oilnum;// 油品
        TextView tv_car_color;// 车辆台号
        ScrollTextView tv_car_model;// 车型
        TextView tv_submit_time;// 提交时间
        MarqueeTextView tv_oilgunnum;// 枪数
        LinearLayout ll_root;
        LinearLayout ll_root1;

        public ViewHolder(View view) {
            tv_license_plate_number = (MarqueeTextView) view
                    .findViewById(R.id.tv_license_plate_number);
            tv_paymoney = (MarqueeTextView) view.findViewById(R.id.tv_paymoney);
            tv_oilnum = (MarqueeTextView) view.findViewById(R.id.tv_oilnum);
            tv_car_color = (TextView) view.findViewById(R.id.tv_car_color);
            tv_car_model = (ScrollTextView) view.findViewById(R.id.tv_car_model);
            tv_submit_time = (TextView) view.findViewById(R.id.tv_submit_time);
            tv_oilgunnum = (MarqueeTextView) view.findViewById(R.id.tv_oilgunnum);
            ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            ll_root1=(LinearLayout)view.findViewById(R.id.ll_root1);
        }
    }

}
