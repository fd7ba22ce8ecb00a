/*
 * Builds a money keypad view. The constructor inflates the keypad layout into this RelativeLayout,
 * looks up its keys, confirm buttons, amount line and delete area, fills valueList with twelve key
 * labels and hands the list to a KeyAdapter that draws the grid. The view handles no input itself:
 * screens reach the grid and views through the getters and attach their own listeners. valueList
 * is shared by the adapter and getValueList, so a grid position maps to the same map in both, e.g.
 * position 10 to the "0" key.
 */
package com.tormetro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Money keypad: a 3-column grid of 12 keys (positions 0-8 = "1".."9", 9 = ".", 10 = "0",
 * 11 = hide the keypad), a delete key, the amount line and two confirm buttons (active and
 * disabled-looking). The screens set the listeners and handle the keys.
 */
public class VirtualKeyboardView extends RelativeLayout {

	private final ArrayList<Map<String, String>> valueList = new ArrayList<Map<String, String>>();
	private final GridView gridView;
	private final TextView tvConfirm;
	private final RelativeLayout rlConfirm;
	private final RelativeLayout rlConfirm1;
	private final TextView tvMoney;
	private final TextView tvZero;
	private final TextView tvDot;
	private final View layoutDel;

	public VirtualKeyboardView(Context context) {
		this(context, null);
	}

	public VirtualKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.layout_virtual_keyboard, null);
		// The layout is inflated without a parent, so its size comes from these params: full
		// width, and the height of its content.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		gridView = (GridView) view.findViewById(R.id.gv_keybord);
		tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
		rlConfirm = (RelativeLayout) view.findViewById(R.id.rl_confirm);
		rlConfirm1 = (RelativeLayout) view.findViewById(R.id.rl_confirm1);
		tvMoney = (TextView) view.findViewById(R.id.tv_money);
		tvZero = (TextView) view.findViewById(R.id.tv_zero);
		tvDot = (TextView) view.findViewById(R.id.tv_dot);
		layoutDel = view.findViewById(R.id.rl_del);

		// i runs from 1 to 12 while the list index is i - 1, so i = 10 lands at position 9 (".")
		// and i = 11 at position 10 ("0"). The twelfth map gets an empty name because its label
		// comes from getView.
		for (int i = 1; i <= 12; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 10) {
				map.put("name", ".");
			} else if (i == 11) {
				map.put("name", "0");
			} else {
				map.put("name", "");
			}
			valueList.add(map);
		}
		gridView.setAdapter(new KeyAdapter());
	}

	/**
	 * Returns the field itself, so changes made through it are seen by the adapter.
	 */
	public ArrayList<Map<String, String>> getValueList() {
		return valueList;
	}

	public GridView getGridView() {
		return gridView;
	}

	public TextView getLayoutCofirm() {
		return tvConfirm;
	}

	public RelativeLayout getRlConfirm() {
		return rlConfirm;
	}

	public RelativeLayout getRlConfirm1() {
		return rlConfirm1;
	}

	public TextView getLayoutMoney() {
		return tvMoney;
	}

	public TextView getLayoutZero() {
		return tvZero;
	}

	public TextView getLayoutDot() {
		return tvDot;
	}

	public View getLayoutDel() {
		return layoutDel;
	}

	private class KeyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return valueList.size();
		}

		@Override
		public Object getItem(int position) {
			return valueList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.grid_item_virtual_keyboard, null);
			}
			TextView key = (TextView) convertView.findViewById(R.id.btn_keys);
			// Position 11 shows "收起" in place of its empty stored name; every other cell shows its
			// map's "name".
			key.setText(position == 11 ? "收起" : valueList.get(position).get("name"));
			return convertView;
		}
	}
}
