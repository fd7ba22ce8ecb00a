// Stand-in for the haibin CalendarView library's CalendarView: a month grid of days (weeks start on Sunday) with a year/month chooser.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

/**
 * Days of the previous and next month stay blank in this grid, and months change only through the
 * calls below, with no swiping, unlike the library, whose month view by default fills those cells
 * with the neighbouring months' days and pages between months by swipe.
 */
public class CalendarView extends FrameLayout {

    /**
     * No code here ever calls onCalendarOutOfRange, since this stub keeps no date range; the
     * library calls it when a day outside its set range is picked.
     */
    public interface OnCalendarSelectListener {
        /** A day outside the allowed range was picked. */
        void onCalendarOutOfRange(Calendar calendar);

        /** A day was selected: by a tap (isClick true) or by moving to another month or date. */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final int curYear, curMonth, curDay;
    private int showYear, showMonth;
    private int selYear, selMonth, selDay;
    /** Year shown by the year/month chooser. */
    private int chooserYear;
    /** When shrunk by CalendarLayout, only the week of the selected day shows. */
    private boolean weekMode;

    private final int monthTextColor, dayTextColor, themeColor, selectedTextColor;
    private final LinearLayout monthLayout;
    private final TextView[][] cells = new TextView[6][7];
    private final LinearLayout[] rows = new LinearLayout[6];
    private final LinearLayout yearLayout;
    private final TextView chooserTitle;

    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        monthTextColor = a.getColor(R.styleable.CalendarView_current_month_text_color, 0xFF333333);
        dayTextColor = a.getColor(R.styleable.CalendarView_current_day_text_color, 0xFFE53935);
        themeColor = a.getColor(R.styleable.CalendarView_selected_theme_color, 0xFF046CEA);
        selectedTextColor = a.getColor(R.styleable.CalendarView_selected_text_color, 0xFFFFFFFF);
        a.recycle();

        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        showYear = selYear = curYear;
        showMonth = selMonth = curMonth;
        selDay = curDay;

        monthLayout = new LinearLayout(context);
        monthLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout weekBar = row(context);
        for (String w : WEEK) {
            TextView tv = cell(context);
            tv.setText(w);
            tv.setTextColor(0xFF666666);
            weekBar.addView(tv, cellParams());
        }
        monthLayout.addView(weekBar);
        for (int r = 0; r < 6; r++) {
            rows[r] = row(context);
            for (int c = 0; c < 7; c++) {
                TextView tv = cell(context);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer day = (Integer) v.getTag();
                        if (day != null) select(showYear, showMonth, day, true);
                    }
                });
                cells[r][c] = tv;
                rows[r].addView(tv, cellParams());
            }
            monthLayout.addView(rows[r]);
        }
        addView(monthLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Year/month chooser: "<" year ">" over the twelve months of that year.
        yearLayout = new LinearLayout(context);
        yearLayout.setOrientation(LinearLayout.VERTICAL);
        yearLayout.setVisibility(GONE);
        LinearLayout head = row(context);
        TextView prev = cell(context);
        prev.setText("<");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChooserYear(chooserYear - 1);
            }
        });
        chooserTitle = cell(context);
        TextView next = cell(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChooserYear(chooserYear + 1);
            }
        });
        head.addView(prev, cellParams());
        head.addView(chooserTitle, cellParams());
        head.addView(next, cellParams());
        yearLayout.addView(head);
        for (int r = 0; r < 4; r++) {
            LinearLayout line = row(context);
            for (int c = 0; c < 3; c++) {
                final int month = r * 3 + c + 1;
                TextView tv = cell(context);
                tv.setText(month + "月");
                tv.setTextColor(monthTextColor);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yearLayout.setVisibility(GONE);
                        monthLayout.setVisibility(VISIBLE);
                        scrollToMonth(chooserYear, month);
                    }
                });
                line.addView(tv, cellParams());
            }
            yearLayout.addView(line);
        }
        addView(yearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private TextView cell(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setMinHeight((int) (44 * context.getResources().getDisplayMetrics().density));
        return tv;
    }

    private static LinearLayout.LayoutParams cellParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    /** Today's year. */
    public int getCurYear() {
        return curYear;
    }

    /** Today's month (1-12). */
    public int getCurMonth() {
        return curMonth;
    }

    /** Today's day of the month. */
    public int getCurDay() {
        return curDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    /** Shows the month of the given date and selects that day (the month's last day if it has fewer). */
    public void scrollToCalendar(int year, int month, int day) {
        select(year, month, Math.min(day, daysInMonth(year, month)), false);
    }

    /** Shows the previous month, selecting its first day (today in the current month). */
    public void scrollToPre() {
        scrollToMonth(showMonth == 1 ? showYear - 1 : showYear, showMonth == 1 ? 12 : showMonth - 1);
    }

    /** Shows the next month, selecting its first day (today in the current month). */
    public void scrollToNext() {
        scrollToMonth(showMonth == 12 ? showYear + 1 : showYear, showMonth == 12 ? 1 : showMonth + 1);
    }

    /** Shows the current month and selects today. */
    public void scrollToCurrent() {
        select(curYear, curMonth, curDay, false);
    }

    /** Opens the year/month chooser on the given year; picking a month there shows that month. */
    public void showYearSelectLayout(int year) {
        monthLayout.setVisibility(GONE);
        yearLayout.setVisibility(VISIBLE);
        setChooserYear(year);
    }

    void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        refresh();
    }

    private void setChooserYear(int year) {
        chooserYear = year;
        chooserTitle.setText(year + "年");
        if (yearChangeListener != null) yearChangeListener.onYearChange(year);
    }

    private void scrollToMonth(int year, int month) {
        boolean current = year == curYear && month == curMonth;
        select(year, month, current ? curDay : 1, false);
    }

    private void select(int year, int month, int day, boolean isClick) {
        showYear = selYear = year;
        showMonth = selMonth = month;
        selDay = day;
        refresh();
        if (selectListener != null) {
            Calendar calendar = new Calendar();
            calendar.setYear(year);
            calendar.setMonth(month);
            calendar.setDay(day);
            selectListener.onCalendarSelect(calendar, isClick);
        }
    }

    private static int daysInMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Lays the shown month out on the grid: day numbers in their weekday columns, blanks outside the month. */
    private void refresh() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        int offset = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = daysInMonth(showYear, showMonth);
        boolean selectedHere = selYear == showYear && selMonth == showMonth;
        int selectedRow = selectedHere ? (offset + selDay - 1) / 7 : 0;
        for (int r = 0; r < 6; r++) {
            boolean rowUsed = r * 7 < offset + days;
            rows[r].setVisibility(rowUsed && (!weekMode || r == selectedRow) ? VISIBLE : GONE);
            for (int col = 0; col < 7; col++) {
                TextView tv = cells[r][col];
                int day = r * 7 + col - offset + 1;
                if (day < 1 || day > days) {
                    tv.setText("");
                    tv.setTag(null);
                    tv.setBackgroundColor(0);
                    continue;
                }
                tv.setText(String.valueOf(day));
                tv.setTag(day);
                boolean selected = selectedHere && day == selDay;
                boolean today = showYear == curYear && showMonth == curMonth && day == curDay;
                tv.setBackgroundColor(selected ? themeColor : 0);
                tv.setTextColor(selected ? selectedTextColor : today ? dayTextColor : monthTextColor);
            }
        }
    }
}
