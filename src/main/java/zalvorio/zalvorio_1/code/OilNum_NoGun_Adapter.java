/*
 * Works like the gun grid adapter, but over oil grade names. setData and changeState each store
 * their value and call notifyDataSetChanged. getView then repaints every visible cell, the
 * selected one on the red drawable with white text and the others on the plain drawable with black
 * text. Cells use their own layout but the same tv_oilgunnum label id.
 */
package zalvorio.zalvorio_1.code;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

import java.util.List;

/**
 * Grid adapter for oil grades, picked without a gun. Each label is shown with "号" replaced by "#",
 * so "92号" becomes "92#". Selection starts at position 0.
 */
public class OilNum_NoGun_Adapter extends BaseAdapter {
	private Context mContext;
	private List<String> listOilNum;


	public OilNum_NoGun_Adapter(Context context) {
		mContext = context;
	}

	public void setData(List<String> listOilNum) {
		this.listOilNum = listOilNum;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null list reports zero cells, so nothing is drawn before setData.
		return listOilNum == null ? 0 : listOilNum.size();
	}

	@Override
	public Object getItem(int position) {
		return listOilNum.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;
		// New cells store their ViewHolder in the tag, and recycled cells read it back instead of
		// looking up the label again.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_gridview_oilgunselect_nonum, null);
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Only the shown text is converted; getItem returns the stored name unchanged.
		String oil_num = listOilNum.get(position).replace("号", "#");
		viewholder.tv_oilgunnum.setText(oil_num);

		if (selectorPosition == position) {
			viewholder.tv_oilgunnum
					.setBackgroundResource(R.drawable.radios_red);
			viewholder.tv_oilgunnum.setTextColor(Color.WHITE);
		} else {
			viewholder.tv_oilgunnum.setBackgroundResource(R.drawable.radios);
			viewholder.tv_oilgunnum.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	/**
	 * Any int is accepted; a value outside the list, such as -1, leaves every cell unhighlighted.
	 */
	public void changeState(int pos) {
		selectorPosition = pos;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public TextView tv_oilgunnum;

		public ViewHolder(View view) {
			tv_oilgunnum = (TextView) view.findViewById(R.id.tv_oilgunnum);
		}
	}

	private int selectorPosition;
	
}
