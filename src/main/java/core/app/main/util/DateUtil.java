package core.app.main.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import co.valmera.app.utils.DateUtils;

/**
 * Dates of the attendance screen: reading, re-formatting, GMT to local time, and class times.
 * Null or unreadable input gives null.
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static Date parse(String date, String format) {
        if (date == null || format == null) return null;
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A GMT date in fromFormat, as local time in toFormat. */
    public static String convertFromGmt(String date, String fromFormat, String toFormat) {
        if (date == null) return null;
        SimpleDateFormat parser = new SimpleDateFormat(fromFormat, Locale.ENGLISH);
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return new SimpleDateFormat(toFormat, Locale.ENGLISH).format(parser.parse(date));
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertFormat(String date, String fromFormat, String toFormat) {
        Date parsed = parse(date, fromFormat);
        return parsed == null ? null : new SimpleDateFormat(toFormat, Locale.ENGLISH).format(parsed);
    }

    /** "14:30:00" as "02:30 PM". */
    public static String formatTime(String time) {
        return DateUtils.formatTime(time);
    }
}
