/*
 * Grid adapter that shows a list of gun labels with one highlighted cell. setData replaces the
 * list and changeState moves the highlight, and each calls notifyDataSetChanged so getView
 * repaints every visible cell: the selected one on the red drawable in white, the rest on the
 * plain drawable in black. selectorPosition starts at 0, so the first label is highlighted until
 * changeState is called.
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

public class OilGunAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> listOilGun;

	public OilGunAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<String> listOilGun) {
		this.listOilGun = listOilGun;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the adapter can be attached before setData.
		return listOilGun == null ? 0 : listOilGun.size();
	}

	@Override
	public Object getItem(int position) {
		return listOilGun.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;
		// New cells keep their ViewHolder in the view tag, and recycled cells reuse it instead of
		// looking up the label again.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_gridview_oilgunselect, null);
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.tv_oilgunnum.setText(listOilGun.get(position));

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
	 * A position outside the list, such as -1, leaves every cell unhighlighted.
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
