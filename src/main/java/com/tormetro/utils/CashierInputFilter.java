/*
 * Restricts typed text to a non-negative decimal amount with at most one digit after the point and
 * a value no greater than Integer.MAX_VALUE. Rejected input returns an empty string, or the
 * replaced span, which leaves the field unchanged.
 */
package com.tormetro.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @className: CashierInputFilter
 * @description: EditText只能输入数字
 */
public class CashierInputFilter implements InputFilter {
    private static final int MAX_VALUE = Integer.MAX_VALUE;
    private static final int POINTER_LENGTH = 1;
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    Pattern mPattern = null;

    public CashierInputFilter() {
        mPattern = Pattern.compile("([0-9]|\\" + POINTER + ")*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }

        Matcher matcher = mPattern.matcher(source);
        // Once the field holds a point, no further point may be added.
        if (destText.contains(POINTER)) {
            if (!matcher.matches())
               return "";
            else {
               if (sourceText.contains(POINTER))
                   return "";
                else {
                    int pointerIndex = destText.indexOf(POINTER);
                    // Blocks edits more than one place past the point. For example, with dest
                    // "12.5" the point is at 2, and typing at the end gives dend 4; since 4-2=2>1,
                    // the edit is refused.
                    if (dend - pointerIndex > POINTER_LENGTH)
                        return dest.subSequence(dstart, dend);
                }
            }
        }else {
            // Without a point in the field, input may contain at most one point, and a lone "." or
            // "0" cannot start an empty field.
            if (!matcher.matches() || sourceText.indexOf(POINTER) != sourceText.lastIndexOf(POINTER))
                return "";
            else if ((POINTER.equals(sourceText) || ZERO.equals(sourceText))
                    && TextUtils.isEmpty(destText))
                return "";
        }

        // The check appends the source to the end of the old text, whatever the actual cursor
        // position.
        double sumText = Double.parseDouble(destText + sourceText);
        if (sumText > MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }

        return sourceText;
    }
}
