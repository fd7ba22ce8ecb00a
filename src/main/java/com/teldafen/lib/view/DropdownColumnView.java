/*
 * A single-choice dropdown list shown under a DropdownButton. Callers set the rows, picked id,
 * listener and button, then call show(), which fills the list and makes the button toggle it.
 * Opening goes through DropdownUtils, so any other open column is closed and the mask shows;
 * closing comes back through DropdownUtils.hide() to hide(). Picking a row stores its id, redraws
 * the marks, updates the button text and notifies the listener, leaving the list open.
 */
package com.teldafen.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldafen.lib.concat.DropdownI;
import com.teldafen.lib.pojo.DropdownItemObject;
import com.teldafen.lib.utils.DropdownUtils;
import com.tormetro.yjjy_pos_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dropdown list of rows under a {@link DropdownButton}. Tapping the button opens or closes it; picking
 * a row marks it, puts its text on the button and reports it to the {@link DropdownI.SingleRow}.
 */
public class DropdownColumnView extends FrameLayout {
    private final ListView lvSingleRow;
    private final Drawable selectedIcon;
    private final RowAdapter adapter = new RowAdapter();
    /**
     * Read live by the adapter and the click handler; setSingleRowList replaces it with the
     * caller's list.
     */
    private List<DropdownItemObject> rows = new ArrayList<DropdownItemObject>();
    /**
     * Holds the picked row's id, not its list position; a value that matches no row marks nothing.
     */
    private int selectedId;
    private DropdownI.SingleRow singleRow;
    private DropdownButton button;

    public DropdownColumnView(Context context) {
        this(context, null);
    }

    public DropdownColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.dropdown_column_view, this, true);
        lvSingleRow = (ListView) findViewById(R.id.lvSingleRow);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropdownColumnView);
        Drawable icon = a.getDrawable(R.styleable.DropdownColumnView_columnSelectedIcon);
        selectedIcon = icon != null ? icon : getResources().getDrawable(R.drawable.drop_down_checked, context.getTheme());
        a.recycle();
        // Closed until its button opens it.
        setVisibility(GONE);
        lvSingleRow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DropdownItemObject row = rows.get(position);
                selectedId = row.id;
                // Redraws after storing the id, so the mark moves from the old row to this one.
                adapter.notifyDataSetChanged();
                if (button != null) {
                    button.setText(row.text);
                }
                if (singleRow != null) {
                    singleRow.onSingleChanged(row);
                }
            }
        });
    }

    public DropdownColumnView setSingleRow(DropdownI.SingleRow singleRow) {
        this.singleRow = singleRow;
        return this;
    }

    /** The rows, and the id of the row marked as picked. */
    public DropdownColumnView setSingleRowList(List<DropdownItemObject> rows, int selectedId) {
        // The list picks this up on its next redraw, since the adapter reads the field. The button
        // text is set only by show().
        this.rows = rows;
        this.selectedId = selectedId;
        return this;
    }

    public DropdownColumnView setButton(DropdownButton button) {
        this.button = button;
        return this;
    }

    /** Puts the rows in the list and the picked row's text (else the first row's) on the button, and lets the button open the list. */
    public void show() {
        // Must follow setSingleRowList and setButton: without a button the list is filled, but
        // nothing opens it.
        lvSingleRow.setAdapter(adapter);
        if (button == null) {
            return;
        }
        // The button text is the last row whose id equals selectedId, else the first row's text,
        // else empty. Example: ids 1, 2, 3 with selectedId 2 give row 2's text; selectedId 9 gives
        // row 1's text; no rows give "".
        String text = rows.isEmpty() ? "" : rows.get(0).text;
        for (DropdownItemObject row : rows) {
            if (row.id == selectedId) {
                text = row.text;
            }
        }
        button.setText(text);
        button.setChecked(false);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by current visibility. Closing goes through DropdownUtils so that the
                // mask and its record of the open column are cleared too.
                if (getVisibility() == VISIBLE) {
                    DropdownUtils.hide();
                } else {
                    open();
                }
            }
        });
    }

    private void open() {
        // Registers first, so DropdownUtils closes any other open column and shows the mask before
        // this one appears.
        DropdownUtils.show(this);
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_in));
        if (button != null) {
            button.setChecked(true);
        }
    }

    /** Closes the list (called through {@link DropdownUtils#hide()}). */
    public void hide() {
        // Animates and hides only when shown, but always resets the button, so on a closed column
        // this call only restores the closed look.
        if (getVisibility() == VISIBLE) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_out));
            setVisibility(GONE);
        }
        if (button != null) {
            button.setChecked(false);
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep the previous row's text, colour and mark, so every field is set
            // on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_single_row, parent, false);
            }
            DropdownItemObject row = rows.get(position);
            boolean picked = row.id == selectedId;
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            ImageView ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
            tvTitle.setText(row.text);
            tvTitle.setTextColor(picked ? 0xFFE53935 : 0xFF333333);
            ivSelect.setImageDrawable(selectedIcon);
            ivSelect.setVisibility(picked ? VISIBLE : INVISIBLE);
            return convertView;
        }
    }
}
