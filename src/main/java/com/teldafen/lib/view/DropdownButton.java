/*
 * Header button of a dropdown column, built from the dropdown_button layout. The constructor reads
 * colours, icons and the line flag from XML attributes, with defaults. setChecked then switches
 * the text colour, trailing icon and bottom line between the open and closed look.
 * DropdownColumnView sets its text and checked state and gives it its click listener.
 */
package com.teldafen.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

/**
 * Header button of a dropdown column: shows the picked row's text, and its open/closed state by text
 * colour, icon and (with isLine) a bottom line.
 */
public class DropdownButton extends RelativeLayout {
    private final TextView textView;
    private final View bottomLine;
    private final boolean isLine;
    private final int selectedTextColor;
    private final int notSelectedTextColor;
    private final Drawable selectedIcon;
    private final Drawable notSelectedIcon;

    public DropdownButton(Context context) {
        this(context, null);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.dropdown_button, this, true);
        textView = (TextView) findViewById(R.id.textView);
        bottomLine = findViewById(R.id.bottomLine);
        // Attributes absent from the XML fall back to the defaults here. The line colour is
        // applied only once, because later only the line's visibility changes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropdownButton);
        isLine = a.getBoolean(R.styleable.DropdownButton_isLine, false);
        selectedTextColor = a.getColor(R.styleable.DropdownButton_selectedTextColor, 0xFFE53935);
        notSelectedTextColor = a.getColor(R.styleable.DropdownButton_notSelectedTextColor, 0xFF333333);
        bottomLine.setBackgroundColor(a.getColor(R.styleable.DropdownButton_lineColor, 0xFFE53935));
        selectedIcon = icon(a, R.styleable.DropdownButton_selectedIcon, R.drawable.drop_down_selected_icon);
        notSelectedIcon = icon(a, R.styleable.DropdownButton_notSelectedIcon, R.drawable.drop_down_unselected_icon);
        a.recycle();
        // A new button starts with the closed look, showing the not-selected colour and icon.
        setChecked(false);
    }

    /**
     * Returns the attribute's drawable or the fallback resource, with bounds set to its intrinsic
     * size. The bounds are needed because setCompoundDrawables draws only drawables whose bounds
     * are already set.
     */
    private Drawable icon(TypedArray a, int index, int fallback) {
        Drawable d = a.getDrawable(index);
        if (d == null) {
            d = getResources().getDrawable(fallback, getContext().getTheme());
        }
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** Open (checked) or closed look. */
    public void setChecked(boolean checked) {
        textView.setTextColor(checked ? selectedTextColor : notSelectedTextColor);
        textView.setCompoundDrawables(null, null, checked ? selectedIcon : notSelectedIcon, null);
        bottomLine.setVisibility(isLine && checked ? View.VISIBLE : View.GONE);
    }
}
