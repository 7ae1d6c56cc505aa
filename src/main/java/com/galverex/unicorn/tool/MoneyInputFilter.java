/*
 * Checks each inserted character against the text the edit would produce and drops anything that
 * is not a digit or dot, a second dot, and any digit past the second decimal.
 */
package com.galverex.unicorn.tool;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入过滤：只保留数字和一个小数点，小数点后最多两位。Characters that would break this are dropped,
 * so setText("12.345") keeps "12.34".
 */
public class MoneyInputFilter implements InputFilter {

    private static final int DECIMAL_DIGITS = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Rebuilt for every character so that ones kept earlier in the same insertion count:
            // pasting "1.2.3" into an empty field keeps "1.23".
            String current = before + kept + after;
            int dot = current.indexOf('.');
            if (c == '.') {
                // 只允许一个小数点，且其后不超过两位
                if (dot < 0 && after.length() <= DECIMAL_DIGITS) {
                    kept.append(c);
                }
            } else if (c >= '0' && c <= '9') {
                int insertAt = before.length() + kept.length();
                boolean inDecimals = dot >= 0 && dot < insertAt;
                // Digits left of the dot are never limited; to its right, "12.3" gives 4 - 2 - 1 =
                // 1 decimal, so one more digit fits.
                if (!inDecimals || current.length() - dot - 1 < DECIMAL_DIGITS) {
                    kept.append(c);
                }
            }
        }
        // null keeps the source unchanged.
        return kept.length() == end - start ? null : kept.toString();
    }
}
