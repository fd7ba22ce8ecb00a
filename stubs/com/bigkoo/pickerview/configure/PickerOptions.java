// Stand-in for Android-PickerView's PickerOptions: the settings a builder collects for its picker view.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;

    /** Custom layout in place of the default one (0 = default) and the listener that wires its buttons. */
    public int layoutRes;
    public CustomListener customListener;

    // Time picker
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** Suffix shown after each wheel value (year, month, day, hours, minutes, seconds); null = default labels. */
    public String[] labels;

    // Options picker
    public boolean cyclic1, cyclic2;
    public int option1, option2;

    // Shared
    public String textContentConfirm;
    public String textContentCancel;
    public String textContentTitle;
    public int textColorConfirm;
    public int textColorCancel;
    public int textSizeSubmitCancel;
    public int textSizeTitle;
    public int textSizeContent;
    public boolean cancelable = true;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
