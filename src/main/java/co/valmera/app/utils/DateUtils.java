package co.valmera.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of day as the class timings carry them ("HH:mm:ss") and as the screens show them
 * ("10:30 AM").
 */
public final class DateUtils {

    private DateUtils() {
    }

    // region class timings

    /** An "HH:mm[:ss]" time on the epoch day, for comparing two times; the epoch when it is not one. */
    public static Date parseTime(String time) {
        return DateUtils2.parseTime(time);
    }

    /** "14:30:00" as "02:30 PM"; the text itself when it is not a time, "" for null. */
    public static String formatTime(String time) {
        if (time == null) return "";
        for (String pattern : new String[]{"HH:mm:ss", "HH:mm"}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.ENGLISH);
                parser.setLenient(false);
                return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(parser.parse(time.trim()));
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return time;
    }

    /** A time unit with a leading zero: "5" becomes "05". */
    public static String padZero(String unit) {
        return DateUtils2.padTime(unit);
    }

    // endregion

    // region fee records and payments

    /** Re-writes a date from one pattern to another; null when it does not match fromFormat. */
    public static String convertDate(String date, String fromFormat, String toFormat) {
        return DateUtils2.formatDate(date, fromFormat, toFormat);
    }

    public static String formatDate(Date date, String format) {
        return DateUtils2.formatDate(date, format);
    }

    // endregion

    // region course edit

    /** Milliseconds as the course edit screen shows a duration: "1 Hr :30 Min". */
    public static String formatDuration(long millis) {
        long minutes = millis / 60000;
        return (minutes / 60) + " Hr :" + (minutes % 60) + " Min";
    }

    // endregion
}
