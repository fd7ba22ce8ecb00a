// Stand-in for Android-PickerView's OptionsPickerView: two linked option wheels (NumberPickers) in a dialog.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;
import com.tormetro.yjjy_pos_android.R;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<List<T>> options2Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        View root = LayoutInflater.from(pickerOptions.context).inflate(R.layout.pickerview_options, contentContainer, false);
        contentContainer.addView(root);
        initTopBar(root, new Runnable() {
            @Override
            public void run() {
                returnData();
            }
        });
        wheel1 = (NumberPicker) root.findViewById(R.id.options1);
        wheel2 = (NumberPicker) root.findViewById(R.id.options2);
        applyTextSize(wheel1);
        applyTextSize(wheel2);
        // The second wheel shows the level-2 list of the row picked on the first.
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond(wheel2.getValue());
            }
        });
    }

    /** Sets the level-1 rows and, per level-1 row, its level-2 rows; selects the builder's preset rows. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options2Items = options2Items;
        fill(wheel1, options1Items, mPickerOptions.option1, mPickerOptions.cyclic1);
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        fillSecond(mPickerOptions.option2);
    }

    private void fillSecond(int index) {
        if (options2Items == null) return;
        int o1 = wheel1.getValue();
        fill(wheel2, o1 < options2Items.size() ? options2Items.get(o1) : null, index, mPickerOptions.cyclic2);
    }

    /** Shows the rows' texts on one wheel (one blank row when there are none) and selects index (clamped). */
    private void fill(NumberPicker wheel, List<T> items, int index, boolean cyclic) {
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(index, texts.length - 1)));
        wheel.setWrapSelectorWheel(cyclic);
    }

    /**
     * Hands the selected rows to the OnOptionsSelectListener (level 2 is 0 when unset; there is no level 3),
     * level 2 first brought in line with the level-1 row.
     */
    public void returnData() {
        if (mPickerOptions.optionsSelectListener == null) return;
        fillSecond(wheel2.getValue());
        mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(),
                options2Items == null ? 0 : wheel2.getValue(), 0, clickView);
    }
}
