/*
 * Formats the current time with the caller's SimpleDateFormat pattern, for example "yyyy-MM-dd
 * HH:mm", using Chinese locale symbols.
 */
package com.galverex.unicorn.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getCurrentTime(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        return simpleDateFormat.format(new Date());
    }

}
