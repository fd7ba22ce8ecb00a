/*
 * Adapter for a list of oil grade labels with one highlighted row. setData swaps the list and
 * changeState moves the highlight, and both trigger a repaint. In that repaint getView shows each
 * label with "号" turned into "#", colours the selected row red with white text and the rest white
 * with black text. The highlight starts on row 0 because selectorPosition defaults to 0.
 */
package zalvorio.zalvorio_1.code;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.OilNumBean;

import com.tormetro.yjjy_pos_android.R;

import java.util.List;

public class OilNumAdapter extends BaseAdapter {
	private Context mContext;
	private List<OilNumBean> listOilNum;
	private List<String> OilNum;

	public OilNumAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<String> OilNum) {
		this.OilNum = OilNum;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0, so the adapter may be attached before
		// setData.
		if (OilNum == null || OilNum.size()==0) {
			return 0;
		}else {
			return OilNum.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return OilNum.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;
		// Recycled rows bring their ViewHolder in the tag, so each row looks up its label view
		// only once.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_listview_oilselect_left, null);
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		// The change is for display only: "95号" shows as "95#", while getItem still returns "95号".
		String oil_num = OilNum.get(position).replace("号", "#");
		viewholder.tv_oilnum_oilsel.setText(oil_num);

		if (selectorPosition == position) {
			viewholder.tv_oilnum_oilsel.setBackgroundResource(R.color.color_ee161f);
			viewholder.tv_oilnum_oilsel.setTextColor(Color.WHITE);
		} else {
			viewholder.tv_oilnum_oilsel.setBackgroundResource(R.color.color_ffffff);
			viewholder.tv_oilnum_oilsel.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	public void changeState(int pos) {
		// A position outside the list, such as -1, leaves every row unhighlighted.
		selectorPosition = pos;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public TextView tv_oilnum_oilsel;

		public ViewHolder(View view) {
			tv_oilnum_oilsel = (TextView) view
					.findViewById(R.id.tv_oilnum_oilsel);
		}
	}

	private int selectorPosition;
	
}
