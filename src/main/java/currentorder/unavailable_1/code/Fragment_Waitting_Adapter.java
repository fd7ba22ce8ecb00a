/*
 * Binds the orders from Fragment_Waitting into list rows and sends a tapped row to one of three
 * activities. setData replaces the list and the is_gun flag; getView reads both on each bind, and
 * each click listener reads them again at tap time, so a tap uses the latest list and flag. Every
 * row takes its vehicle fields from the first entry of the order's user list and shows placeholder
 * text when the colour or name is missing. A recycled row keeps its ViewHolder in the view tag,
 * and each bind sets every shown field and the click listener again, so no text from an earlier
 * order stays behind.
 */
package currentorder.unavailable_1.code;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderData;

import com.tormetro.MyApplication;
import com.tormetro.utils.MarqueeTextView;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.NetworkUtils;
import com.tormetro.utils.ScrollTextView;
import com.tormetro.utils.TimeUtil;
import com.tormetro.yjjy_pos_android.R;

import java.util.List;

import zalvorio.zalvorio_1.code.ZalvoRio;
import zalvorio.zalvorio_1.code.OilNumSelecte;

import fennenia.fennenia_1.code.FenneNiaUI;

public class Fragment_Waitting_Adapter extends BaseAdapter {

	private Context mContext;
	private List<OrderData> listOrder;
	/**
	 * car_color and car_name are scratch values shared by all getView calls; each bind rewrites
	 * them before use.
	 */
	private String car_color;
	private String car_name;
	/**
	 * The is_gun string from the latest response, shared by all rows and passed on as the "isgun"
	 * extra; it stays null until setData runs.
	 */
	private String isgun;

	public Fragment_Waitting_Adapter(Context context, List<OrderData> listOrder)
	{
		this.mContext = context;
		this.listOrder = listOrder;
	}

	/**
	 * 设置数据
	 * @param listOrder
	 */
	public void setData(List<OrderData> listOrder,String is_gun){
		this.listOrder = listOrder;
		this.isgun = is_gun;
		// This already notifies the list, so the fragment's following notifyDataSetChanged asks
		// for a second redraw.
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		// A null list, as before the first response, counts as zero rows.
		return listOrder == null ? 0 : listOrder.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listOrder.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewholder;
		// A new row is inflated and stores its holder in the tag; a recycled row gets its holder
		// back from the tag.
		if(convertView == null)
		{
			//布局加载
			convertView = View.inflate(mContext, R.layout.item_listview_waitting1, null);
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);
		}
		else
		{
			viewholder = (ViewHolder)convertView.getTag();
		}
		
		// The amount is compared as text, so only exactly "0" shows the fill-up label; for
		// example, "200" shows "200元", and "0.00" would not match.
		if (listOrder.get(position).getBuyer_pay_amount().toString().equals("0")) {
			viewholder.tv_paymoney.setText("加满");
		}else{
			viewholder.tv_paymoney.setText(listOrder.get(position).getBuyer_pay_amount().toString()+"元");
		}
		
		
		// Only the first user entry is read; a null colour becomes a single space.
		if (listOrder.get(position).getListUser().get(0).getCar_color() == null) {
			car_color=" ";
		}
		else {
			car_color=listOrder.get(position).getListUser().get(0).getCar_color();
		}
		// The name falls back to the not-set label when it is null, empty or the literal "(null)
		// (null)".
		if (listOrder.get(position).getListUser().get(0).getCar_name()==null||listOrder.get(position).getListUser().get(0).getCar_name().equals("(null) (null)")||"".equals(listOrder.get(position).getListUser().get(0).getCar_name())) {
			car_name="未设置车辆信息";
		}else {
			car_name=listOrder.get(position).getListUser().get(0).getCar_name();
		}
		viewholder.tv_car_color.setText(car_color);
		viewholder.tv_car_model.setText(car_name);
		String timer = "";
		String times = "";
		String add_time = listOrder.get(position).getAdd_time();
		// The row shows getStandardDate's form of add_time.
		timer = TimeUtil.getStandardDate(add_time);
		times = TimeUtil.getData("yyyy-MM-dd HH:mm:ss", add_time);
		viewholder.tv_submit_time.setText(timer);
		

		// The oil list only picks the branch; the label comes from getHold_oil_name with "号"
		// turned into "#", so "92号" becomes "92#".
		if (listOrder.get(position).getOilnum().size() > 0) {
			String oilnum = listOrder.get(position).getHold_oil_name().replace("号", "#");
			viewholder.tv_oilnum.setText(oilnum);
		}
		else{
			viewholder.tv_oilnum.setText("未获取到油品");
			// Overrides the time set above, so with no oil entries both fields show placeholders.
			viewholder.tv_submit_time.setText("未获取到时间");
		}
		// The plate-number view shows car_brand.
		viewholder.tv_license_plate_number.setText(listOrder.get(position).getListUser().get(0).getCar_brand());
		// Each bind attaches a new listener, replacing the recycled row's; the listener captures
		// position, not the order, and reads listOrder when tapped.
		viewholder.ll_root.setOnClickListener(new View.OnClickListener() {
			private String car_name2;

			@Override
			public void onClick(View v) {
				// is_tube is read from stored user info on each tap, not when the row is bound.
				String is_tube = MyConfig.getUserInfo(mContext).get("is_tube");

				// With no network, a tap only shows a toast and nothing opens.
				if (!NetworkUtils.isConnected(mContext)) {
					MyApplication.getInstance().showToast("当前网络无连接");
					return;
				}
				
				// Routing: is_tube "0" with is_gun "0" opens OilNumSelecte; is_tube "0" with any
				// other is_gun, null included, opens ZalvoRio; any other is_tube opens
				// FenneNiaUI. All three receive the same extras.
				if ("0".equals(is_tube)) {

					if ("0".equals(isgun)) {
						String order_sn = listOrder.get(position).getOrder_sn();
						String car_brand = listOrder.get(position).getListUser().get(0).getCar_brand();
						String oil_name = listOrder.get(position).getHold_oil_name();
						String money = listOrder.get(position).getBuyer_pay_amount();
						String add_time = listOrder.get(position).getAdd_time();
						String car_color = listOrder.get(position).getListUser().get(0).getCar_color();
						// car_name2 repeats the row's name fallback; it is kept in the listener's
						// field only for this tap.
						if(listOrder.get(position).getListUser().get(0).getCar_name() == null||listOrder.get(position).getListUser().get(0).getCar_name().equals("(null) (null)")||"".equals(listOrder.get(position).getListUser().get(0).getCar_name())){
							car_name2="未设置车辆信息";
						}else{
							car_name2 = listOrder.get(position).getListUser().get(0).getCar_name();
						}

						// The activity gets add_time in "yyyy-MM-dd HH:mm:ss" form under "timer",
						// not the row's display form.
						String time = TimeUtil.getData("yyyy-MM-dd HH:mm:ss", add_time);
						Intent intent = new Intent(mContext, OilNumSelecte.class);
						intent.putExtra("order_sn", order_sn);
						intent.putExtra("car_brand", car_brand);
						intent.putExtra("oil_name", oil_name);
						intent.putExtra("money", money);
						intent.putExtra("timer",time);
						intent.putExtra("isgun",isgun);
						intent.putExtra("is_tube", is_tube);
						// carinfo joins colour and name with no separator; here the colour is
						// taken raw, without the row's space substitution.
						intent.putExtra("carinfo",car_color+car_name2);
						mContext.startActivity(intent);
					}else {
						String order_sn = listOrder.get(position).getOrder_sn();
						String car_brand = listOrder.get(position).getListUser().get(0).getCar_brand();
						String oil_name = listOrder.get(position).getHold_oil_name();
						String car_color = listOrder.get(position).getListUser().get(0).getCar_color();

						if(listOrder.get(position).getListUser().get(0).getCar_name() == null||listOrder.get(position).getListUser().get(0).getCar_name().equals("(null) (null)")||"".equals(listOrder.get(position).getListUser().get(0).getCar_name())){
							car_name2="未设置车辆信息";
						}else{
							car_name2 = listOrder.get(position).getListUser().get(0).getCar_name();
						}
						String money = listOrder.get(position).getBuyer_pay_amount();
						String add_time = listOrder.get(position).getAdd_time();
						String time = TimeUtil.getData("yyyy-MM-dd HH:mm:ss", add_time);
						Intent intent = new Intent(mContext, ZalvoRio.class);
						intent.putExtra("order_sn", order_sn);
						intent.putExtra("car_brand", car_brand);
						intent.putExtra("oil_name", oil_name);
						intent.putExtra("money", money);
						intent.putExtra("timer",time);
						intent.putExtra("isgun",isgun);
						intent.putExtra("is_tube", is_tube);
						intent.putExtra("carinfo",car_color+car_name2);
						mContext.startActivity(intent);
					}
				}else {
					String order_sn = listOrder.get(position).getOrder_sn();
					String car_brand = listOrder.get(position).getListUser().get(0).getCar_brand();
					String oil_name = listOrder.get(position).getHold_oil_name();
					String car_color = listOrder.get(position).getListUser().get(0).getCar_color();
					if(listOrder.get(position).getListUser().get(0).getCar_name() == null||listOrder.get(position).getListUser().get(0).getCar_name().equals("(null) (null)")||"".equals(listOrder.get(position).getListUser().get(0).getCar_name())){
						car_name2="未设置车辆信息";
					}else{
						car_name2 = listOrder.get(position).getListUser().get(0).getCar_name();
					}

					String money = listOrder.get(position).getBuyer_pay_amount();
					String add_time = listOrder.get(position).getAdd_time();

					String time = TimeUtil.getData("yyyy-MM-dd HH:mm:ss", add_time);
					Intent intent = new Intent(mContext, FenneNiaUI.class);
					intent.putExtra("order_sn", order_sn);
					intent.putExtra("car_brand", car_brand);
					intent.putExtra("oil_name", oil_name);
					intent.putExtra("money", money);
					intent.putExtra("timer",time);
					intent.putExtra("isgun",isgun);
					intent.putExtra("is_tube", is_tube);
					intent.putExtra("carinfo",car_color+car_name2);
					mContext.startActivity(intent);
				}
			}

		});
		return convertView;
	}
	/**
	 * Holds the seven views looked up once per inflated row, so a recycled row skips findViewById.
	 */
	static class ViewHolder
	{
		MarqueeTextView tv_license_plate_number;
		MarqueeTextView tv_oilnum;
		TextView tv_car_color;
		ScrollTextView tv_car_model;
		TextView tv_submit_time;
		MarqueeTextView tv_paymoney;
		LinearLayout ll_root;
		public ViewHolder(View view)
		{
			this.tv_license_plate_number = (MarqueeTextView)view.findViewById(R.id.tv_license_plate_number);
			this.tv_oilnum = (MarqueeTextView)view.findViewById(R.id.tv_oilnum);
			this.tv_car_color = (TextView)view.findViewById(R.id.tv_car_color);
			this.tv_car_model=(ScrollTextView)view.findViewById(R.id.tv_car_model);
			this.tv_submit_time = (TextView) view.findViewById(R.id.tv_submit_time);
			this.tv_paymoney = (MarqueeTextView) view.findViewById(R.id.tv_paymoney);
			this.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
			
		}
	}
	
}
