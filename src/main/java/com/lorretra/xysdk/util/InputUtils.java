/*
 * Builds InputFilters that test the whole text as it would be after an edit, and reject the edit
 * by returning an empty string or accept it by returning null.
 */
package com.lorretra.xysdk.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框过滤器
 */
public class InputUtils {

    /**
     * 手机号：只能输入数字，最多11位
     */
    public static InputFilter getTelFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuilds the text as it would look after the edit: the text before the change,
                // the inserted part, then the text after the replaced range.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                // The empty text matches, so the user can always delete everything; typing a
                // twelfth digit or any non-digit is dropped.
                return result.matches("\\d{0,11}") ? null : "";
            }
        };
    }

    /**
     * 数字：不超过max，小数最多decimals位（0为只能输入整数）
     */
    public static InputFilter getMaxNumFilter(final double max, final int decimals) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                // The empty text is accepted so that the field can be cleared.
                if (result.isEmpty()) {
                    return null;
                }
                // A trailing dot is allowed, so "12." passes while the user is typing. With
                // decimals 2, "9.5" passes and "9.555" is refused; with decimals 0, any dot is
                // refused.
                String pattern = decimals > 0 ? "\\d+(\\.\\d{0," + decimals + "})?" : "\\d+";
                if (!result.matches(pattern)) {
                    return "";
                }
                // Checked only after the pattern matches, so parseDouble never sees text that is
                // not a number. With max 100, "99.5" is kept and "100.5" is refused.
                return Double.parseDouble(result) > max ? "" : null;
            }
        };
    }
}
