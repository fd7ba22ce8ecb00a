/*
 * Shows a list of ready-made text lines, one per row. setData swaps in the list and refreshes the
 * view, and getView writes the line at that position into the row's single TextView, reusing a
 * recycled row when one is given.
 */
package currentorder.unavailable_1.code;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

import java.util.List;

/**
 * Rows of the order details: one text line each, e.g. "订单号：…".
 */
public class OrderDetals_Adapter extends BaseAdapter {

	private Context mContext;
	private List<String> listInfo;

	public OrderDetals_Adapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<String> listInfo) {
		this.listInfo = listInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setData is first called the list is null and the adapter shows no rows.
		return listInfo == null ? 0 : listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_listview_orderdetails, null);
		}
		TextView tv_orderinfo = (TextView) convertView.findViewById(R.id.tv_orderinfo);
		tv_orderinfo.setText(listInfo.get(position));
		return convertView;
	}
}
