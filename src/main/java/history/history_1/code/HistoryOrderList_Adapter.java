/*
 * Binds a list of OrderData to history rows showing the amount paid, the first user's car details,
 * the first oil grade, a gun label and the formatted add time. setData swaps in the list and
 * refreshes the view. getView reuses inflated rows through a ViewHolder tag, so each field that
 * can be absent is reset or hidden explicitly.
 */
package history.history_1.code;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderData;

import com.tormetro.utils.LogUtils;
import com.tormetro.utils.MarqueeTextView;
import com.tormetro.utils.ScrollTextView;
import com.tormetro.utils.TimeUtil;
import com.tormetro.yjjy_pos_android.R;

import java.util.List;

/**
 * 
 * 历史支付
 * 
 */
public class HistoryOrderList_Adapter extends BaseAdapter {
	/**
	 * Holds a row's views, looked up once per inflated row, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ViewHolder(View view) {
			this.tv_license_plate_number = (MarqueeTextView) view
					.findViewById(R.id.tv_license_plate_number);
			this.tv_oilnum = (MarqueeTextView) view
					.findViewById(R.id.tv_oilnum);
			this.tv_car_color = (ScrollTextView) view
					.findViewById(R.id.tv_car_color);
			this.tv_car_model = (ScrollTextView) view
					.findViewById(R.id.tv_car_model);
			
			this.tv_submit_time= (TextView) view
					.findViewById(R.id.tv_submit_time);
			this.tv_paymoney= (MarqueeTextView) view
					.findViewById(R.id.tv_paymoney);
			this.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
			this.tv_oilgunnum = (MarqueeTextView) view
					.findViewById(R.id.tv_oilgunnum);
		}
		
		MarqueeTextView tv_paymoney;

		TextView tv_submit_time;
		ScrollTextView tv_car_color;
		ScrollTextView tv_car_model;
		MarqueeTextView tv_oilnum;
		MarqueeTextView tv_oilgunnum;
		MarqueeTextView  tv_license_plate_number;
		LinearLayout ll_root;
	}
	private List<OrderData> listOrder;
	private Context mContext;
	/**
	 * Shared scratch value that is rewritten for each row before it is shown.
	 */
	private String car_name;

	public HistoryOrderList_Adapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<OrderData> listTemp) {
		this.listOrder = listTemp;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before the first setData, shows as an empty list.
		if (listOrder == null) {
			return 0;
		}
		LogUtils.e(String.valueOf(listOrder.size()));
		return listOrder.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_listview_history, null);
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_paymoney.setText(listOrder.get(position).getBuyer_pay_amount().toString()+"元");
		if (listOrder.get(position).getListUser() != null && !listOrder.get(position).getListUser().isEmpty()) {
			// Falls back to "未设置车辆信息" when the first user's car name is null, empty or the literal
			// "(null) (null)".
			if (listOrder.get(position).getListUser().get(0).getCar_name() != null&&!listOrder.get(position).getListUser().get(0).getCar_name().equals("(null) (null)")&&!"".equals(listOrder.get(position).getListUser().get(0).getCar_name())) {
					car_name = listOrder.get(position).getListUser().get(0).getCar_name();
				}else {
					car_name = "未设置车辆信息";
				}
			viewholder.tv_car_color.setText(listOrder.get(position).getListUser().get(0).getCar_color());
			viewholder.tv_car_model.setText(car_name);
			viewholder.tv_license_plate_number.setText(listOrder.get(position)
					.getListUser().get(0).getCar_brand());

		} else {
			// No driver: a recycled row must not keep the previous order's car.
			viewholder.tv_car_color.setText("");
			viewholder.tv_car_model.setText("");
			viewholder.tv_license_plate_number.setText("");
		}
		if (listOrder.get(position).getOilnum() != null && !listOrder.get(position).getOilnum().isEmpty()) {
			// Only the first oil entry is shown, with 号 swapped for #, so "92号" becomes "92#".
			String oilnum = listOrder.get(position).getOilnum().get(0).getName()
					.replace("号", "#");
			viewholder.tv_oilnum.setText(oilnum);

		} else {
			viewholder.tv_oilnum.setText("");
		}
		
		//没有枪号时,不显示枪号
		if(!listOrder.get(position).getOilGun().isEmpty() && !"-2".equals(listOrder.get(position).getOilGun().get(0).getGun_id())){
			viewholder.tv_oilgunnum.setVisibility(View.VISIBLE);
			viewholder.tv_oilgunnum.setText(listOrder.get(position).getGun_id_name()+""+"号枪");
		}else if(listOrder.get(position).getOilGun().isEmpty() || !"0".equals(listOrder.get(position).getOilGun().get(0).getGun_id())){
			viewholder.tv_oilgunnum.setVisibility(View.GONE);
		}


		// add_time is passed to TimeUtil.getData with a full date-and-time pattern.
		viewholder.tv_submit_time.setText(TimeUtil.getData("yyyy-MM-dd HH:mm:ss", listOrder.get(position).getAdd_time()));
		return convertView;
	}

	
}
