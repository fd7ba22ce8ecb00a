// Stand-in for the haibin CalendarView library's CalendarLayout: holds a CalendarView shown as a whole month (expanded) or as the selected week (shrunk).
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tormetro.yjjy_pos_android.R;

public class CalendarLayout extends LinearLayout {
    private static final int STATUS_SHRINK = 1;

    private boolean expanded;
    private CalendarView mCalendarView;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarLayout);
        // app:default_status="shrink" starts with only the selected week showing.
        expanded = a.getInt(R.styleable.CalendarLayout_default_status, 0) != STATUS_SHRINK;
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) {
                mCalendarView = (CalendarView) child;
                mCalendarView.setWeekMode(!expanded);
            }
        }
    }

    public boolean isExpand() {
        return expanded;
    }

    /** Shows the whole month. */
    public boolean expand() {
        expanded = true;
        if (mCalendarView != null) mCalendarView.setWeekMode(false);
        return true;
    }
}
