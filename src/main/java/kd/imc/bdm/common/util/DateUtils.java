/*
 * Date text and day arithmetic. Dates are written and read in the default time zone.
 */
package kd.imc.bdm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateUtils {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /** The patterns handleDate tries, longest first. */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmss",
            "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd"};

    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    /** The date in the pattern, or null for no date. */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String text) {
        return stringToDate(text, YYYY_MM_DD);
    }

    /** The text read in the pattern; blank or unreadable text gives null. */
    public static Date stringToDate(String text, String pattern) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The text read in the first pattern that takes it whole; null when none does. */
    public static Date handleDate(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        for (String pattern : PATTERNS) {
            if (pattern.length() == text.trim().length()) {
                Date date = stringToDate(text, pattern);
                if (date != null) {
                    return date;
                }
            }
        }
        return null;
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** Midnight of the date's day. */
    public static Date trunc(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
