// Stand-in for Android-PickerView's TimePickerView: year/month/day/hour/minute/second wheels (NumberPickers) in a dialog.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.tormetro.yjjy_pos_android.R;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private static final int[] WHEEL_IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
    private static final int[] LABEL_RES = {R.string.pickerview_year, R.string.pickerview_month,
            R.string.pickerview_day, R.string.pickerview_hours, R.string.pickerview_minutes, R.string.pickerview_seconds};

    private static final int[] BASE_MIN = {0, 1, 1, 0, 0, 0};
    private static final int[] BASE_MAX = {0, 12, 31, 23, 59, 59};

    private final NumberPicker[] wheels = new NumberPicker[6];
    private final int[] start;
    private final int[] end;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        LayoutInflater inflater = LayoutInflater.from(pickerOptions.context);
        View root;
        if (pickerOptions.layoutRes != 0) {
            // Custom layout: its own buttons call returnData()/dismiss() through the CustomListener.
            root = inflater.inflate(pickerOptions.layoutRes, contentContainer, false);
            contentContainer.addView(root);
            if (pickerOptions.customListener != null) {
                pickerOptions.customListener.customLayout(root);
            }
        } else {
            root = inflater.inflate(R.layout.pickerview_time, contentContainer, false);
            contentContainer.addView(root);
            initTopBar(root, new Runnable() {
                @Override
                public void run() {
                    returnData();
                }
            });
        }
        start = fields(pickerOptions.startDate, new int[]{1900, 1, 1, 0, 0, 0});
        end = fields(pickerOptions.endDate, new int[]{2100, 12, 31, 23, 59, 59});
        initWheels(root);
        int[] now = fields(pickerOptions.date == null ? Calendar.getInstance() : pickerOptions.date, null);
        for (int i = 0; i < 6; i++) {
            wheels[i].setValue(now[i]);
        }
        updateRanges();
    }

    /**
     * Finds the wheels (NumberPickers with ids year, month, day, hour, min, second) inside the view with
     * id timepicker; wheels a custom layout leaves out are added to that view (created at the end of the
     * layout when it has none).
     */
    private void initWheels(View root) {
        ViewGroup box = (ViewGroup) root.findViewById(R.id.timepicker);
        if (box == null) {
            LinearLayout line = new LinearLayout(root.getContext());
            line.setId(R.id.timepicker);
            line.setOrientation(LinearLayout.HORIZONTAL);
            ((ViewGroup) root).addView(line, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            box = line;
        }
        String[] labels = mPickerOptions.labels;
        for (int i = 0; i < 6; i++) {
            // The wheels here are platform NumberPickers, where the library's own layout uses its
            // WheelView widget, and a custom layout that lacks one of the six ids gets a new
            // NumberPicker added to the timepicker container.
            NumberPicker wheel = (NumberPicker) root.findViewById(WHEEL_IDS[i]);
            if (wheel == null) {
                wheel = new NumberPicker(root.getContext());
                wheel.setId(WHEEL_IDS[i]);
                box.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            final String label = labels != null && labels[i] != null ? labels[i]
                    : root.getContext().getString(LABEL_RES[i]);
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + label;
                }
            });
            wheel.setMinValue(i == 0 ? start[0] : BASE_MIN[i]);
            wheel.setMaxValue(i == 0 ? end[0] : BASE_MAX[i]);
            wheel.setVisibility(mPickerOptions.type[i] ? View.VISIBLE : View.GONE);
            applyTextSize(wheel);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateRanges();
                }
            });
            wheels[i] = wheel;
        }
    }

    /** Narrows each wheel to the values that keep the picked time inside [start, end] and valid for the month. */
    private void updateRanges() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int min = i == 0 ? start[0] : BASE_MIN[i];
            int max = i == 0 ? end[0] : i == 2 ? daysInMonth(wheels[0].getValue(), wheels[1].getValue()) : BASE_MAX[i];
            if (atStart) min = Math.max(min, start[i]);
            if (atEnd) max = Math.min(max, end[i]);
            NumberPicker wheel = wheels[i];
            int value = Math.max(min, Math.min(max, wheel.getValue()));
            if (wheel.getMinValue() != min) wheel.setMinValue(min);
            if (wheel.getMaxValue() != max) wheel.setMaxValue(max);
            wheel.setValue(value);
            atStart = atStart && value == start[i];
            atEnd = atEnd && value == end[i];
        }
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int[] fields(Calendar c, int[] fallback) {
        if (c == null) return fallback;
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    /** Hands the date the wheels show (kept inside the range and the month) to the OnTimeSelectListener. */
    public void returnData() {
        if (mPickerOptions.timeSelectListener == null) return;
        updateRanges();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        Date date = c.getTime();
        mPickerOptions.timeSelectListener.onTimeSelect(date, clickView);
    }
}
