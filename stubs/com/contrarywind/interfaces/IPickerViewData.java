// Stand-in for Android-PickerView's IPickerViewData: a picker row that supplies its own text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
