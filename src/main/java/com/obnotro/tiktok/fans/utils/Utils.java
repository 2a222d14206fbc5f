/*
 * Turns a count into short display text, with one decimal and a K or M suffix from a thousand or a
 * million up.
 */
package com.obnotro.tiktok.fans.utils;

import java.util.Locale;

public class Utils {

    /** Short count text: 999 -> "999", 1234 -> "1.2K", 2500000 -> "2.5M". */
    public static String convert(long count) {
        if (count >= 1_000_000) {
            return String.format(Locale.US, "%.1fM", count / 1_000_000.0);
        }
        if (count >= 1_000) {
            return String.format(Locale.US, "%.1fK", count / 1_000.0);
        }
        return String.valueOf(count);
    }
}
