package e.a.a.y;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;

/** Helpers of the timetable's date strip. */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * The days from daysAround before the given day to daysAround after it (2 * daysAround + 1
     * days; the given day is at index daysAround), each with its yyyy-MM-dd date.
     */
    public static ArrayList<VerticalDayModelSelected> generateDays(Calendar around, int daysAround) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.ENGLISH);
        SimpleDateFormat dayOfMonth = new SimpleDateFormat("d", Locale.ENGLISH);
        Calendar day = (Calendar) around.clone();
        day.add(Calendar.DAY_OF_YEAR, -daysAround);
        ArrayList<VerticalDayModelSelected> days = new ArrayList<>();
        for (int i = 0; i <= 2 * daysAround; i++) {
            days.add(new VerticalDayModelSelected(date.format(day.getTime()), weekday.format(day.getTime()),
                    dayOfMonth.format(day.getTime())));
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return days;
    }

    public static Drawable getDrawable(int drawableRes, Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
