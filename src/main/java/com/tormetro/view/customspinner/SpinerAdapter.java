package com.tormetro.view.customspinner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Text rows of the drop-down list; the selected row is highlighted.
 */
public class SpinerAdapter extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private final LayoutInflater inflater;
	private List<String> items = new ArrayList<String>();
	private int selected = -1;

	public SpinerAdapter(Context context, List<String> items) {
		inflater = LayoutInflater.from(context);
		refreshData(items, 0);
	}

	public void refreshData(List<String> items, int selected) {
		this.items = items != null ? items : new ArrayList<String>();
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.spiner_item_layout, parent, false));
		tv.setText(items.get(position));
		tv.setBackgroundColor(position == selected ? Color.rgb(0xdd, 0xdd, 0xdd) : Color.WHITE);
		return tv;
	}
}
