package co.valmera.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.valmera.app.data.model.base.NameId;
import co.valmera.vs.R;

/**
 * Text, date and number helpers shared by the screens. Dates are formatted and parsed with
 * SimpleDateFormat patterns (the date_format_* strings); a pattern ending in 'Z' or "'Z'" is read
 * in GMT, every other one in the device's zone. Nothing here throws on bad input: a date that
 * does not parse gives null (or, for parseDate, today).
 */
public final class DateUtils2 {

    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|shorts/|live/|v/))([A-Za-z0-9_-]{11})");

    private DateUtils2() {
    }

    // region text

    public static boolean isTextNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return isTextNotEmpty(text);
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A number from 0 to 100. */
    public static boolean isValidPercentage(String value) {
        if (value == null) return false;
        try {
            double percentage = Double.parseDouble(value.trim());
            return percentage >= 0 && percentage <= 100;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The selected tags' ids joined by commas, as the server takes a tag filter: "3,7". */
    public static String tagsToString(List<NameId> tags) {
        StringBuilder builder = new StringBuilder();
        if (tags != null) {
            for (NameId tag : tags) {
                if (!tag.isSelected()) continue;
                if (builder.length() > 0) builder.append(',');
                builder.append(tag.getId());
            }
        }
        return builder.toString();
    }

    /** The tags' names for display: "Maths, Physics". */
    public static String joinNames(List<NameId> tags) {
        StringBuilder builder = new StringBuilder();
        if (tags != null) {
            for (NameId tag : tags) {
                if (builder.length() > 0) builder.append(", ");
                builder.append(tag.getName());
            }
        }
        return builder.toString();
    }

    /** "How many are selected" text for a selection bar. */
    public static String getSelectedCountText(Context context, int count) {
        return context.getString(R.string.label_selected_count, count);
    }

    /** The video id of a YouTube watch, short, embed or live link; null for any other text. */
    public static String getYoutubeVideoIdFromUrl(String url) {
        if (url == null) return null;
        Matcher matcher = YOUTUBE_ID.matcher(url.trim());
        return matcher.find() ? matcher.group(1) : null;
    }

    // endregion

    // region dates

    public static String formatDate(Date date, String format) {
        if (date == null || format == null) return null;
        return formatter(format).format(date);
    }

    public static String formatDate(Long millis, String format) {
        return millis == null ? null : formatDate(new Date(millis), format);
    }

    public static String getFormattedDate(long millis, String format) {
        return formatDate(new Date(millis), format);
    }

    /** Re-writes a date from one pattern to another; null when it does not match fromFormat. */
    public static String formatDate(String date, String fromFormat, String toFormat) {
        Date parsed = parse(date, fromFormat);
        return parsed == null ? null : formatDate(parsed, toFormat);
    }

    public static String convertDateFormat(String date, String fromFormat, String toFormat) {
        return formatDate(date, fromFormat, toFormat);
    }

    /** The date as a Calendar; null when it does not match the pattern. */
    public static Calendar parseCalendar(String date, String format) {
        Date parsed = parse(date, format);
        if (parsed == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }

    /**
     * A CMS test's server time, read 5 h 30 min (19800000 ms) early: the inverse of the timings
     * step, which adds that offset when it writes the time back.
     */
    public static Calendar parseTestTime(String date, String format) {
        Calendar calendar = parseCalendar(date, format);
        if (calendar != null) calendar.setTimeInMillis(calendar.getTimeInMillis() - 19800000L);
        return calendar;
    }

    public static Calendar parseToCalendar(String date, String format) {
        return parseCalendar(date, format);
    }

    /** The date as a Calendar; today when it does not match the pattern. */
    public static Calendar parseDate(String date, String format) {
        Calendar calendar = parseCalendar(date, format);
        return calendar != null ? calendar : Calendar.getInstance();
    }

    /** A "HH:mm[:ss]" time of day on the epoch day, for comparing two times. */
    public static Date parseTime(String time) {
        Date parsed = parse(time, "HH:mm:ss");
        if (parsed == null) parsed = parse(time, "HH:mm");
        return parsed != null ? parsed : new Date(0);
    }

    /** A time unit with a leading zero: "5" becomes "05". */
    public static String padTime(String unit) {
        if (unit == null) return "00";
        return unit.length() < 2 ? "0" + unit : unit;
    }

    /** Now, moved the given number of days into the future (true) or the past (false). */
    public static long getDateMillis(int days, boolean future) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, future ? days : -days);
        return calendar.getTimeInMillis();
    }

    /** A duration given in seconds as "1h 5m 20s", "5m 20s" or "20s"; the text itself when it is not a number. */
    public static String formatDuration(String seconds, Context context) {
        if (seconds == null) return null;
        long total;
        try {
            total = Math.round(Double.parseDouble(seconds.trim()));
        } catch (NumberFormatException e) {
            return seconds;
        }
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long secs = total % 60;
        if (hours > 0) return context.getString(R.string.duration_hours_minutes_seconds, hours, minutes, secs);
        if (minutes > 0) return context.getString(R.string.duration_minutes_seconds, minutes, secs);
        return context.getString(R.string.duration_seconds, secs);
    }

    private static SimpleDateFormat formatter(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        if (format.endsWith("Z") || format.endsWith("'Z'")) formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter;
    }

    private static Date parse(String date, String format) {
        if (date == null || format == null) return null;
        SimpleDateFormat formatter = formatter(format);
        formatter.setLenient(false);
        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    // endregion

    // region numbers

    /** The amount a payer owes: fees excluding tax get the tax rate (percent) added; other kinds are paid as they are. */
    public static double getAmountWithTax(double amount, int taxType, double taxRate) {
        if (taxType == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX.getValue()) {
            return amount + amount * taxRate / 100d;
        }
        return amount;
    }

    // endregion

    // region device

    /** The calling code ("91") of the SIM's or the network's country; the first entry of country_codes when neither is known. */
    public static String getCountryZipCode(Context context) {
        String iso = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            iso = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) iso = telephony.getNetworkCountryIso();
        }
        String[] codes = context.getResources().getStringArray(R.array.country_codes);
        for (String entry : codes) {
            String[] parts = entry.split(",");
            if (parts.length == 2 && parts[1].trim().equalsIgnoreCase(iso)) return parts[0].trim();
        }
        return codes[0].split(",")[0].trim();
    }

    /** The installed app's version code, as text. */
    @SuppressWarnings("deprecation")
    public static String getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
            return String.valueOf(code);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    // endregion
}
