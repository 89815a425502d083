package co.valmera.app.data.model.days;

import java.util.ArrayList;

import co.valmera.app.data.model.batch.overview.Timing;

/**
 * A weekday of a batch's schedule (0 Sunday .. 6 Saturday) with its class timings, and the
 * reading of the "HH:mm[:ss]" times they hold.
 */
public class Day {

    private int dayNumber;
    private String dayName;
    private ArrayList<Timing> timings = new ArrayList<>();

    public Day() {
    }

    public Day(int dayNumber, String dayName) {
        this.dayNumber = dayNumber;
        this.dayName = dayName;
    }

    /** The hour of an "HH:mm[:ss]" time; 0 when there is none. */
    public static int getHour(String time) {
        return part(time, 0);
    }

    /** The minute of an "HH:mm[:ss]" time; 0 when there is none. */
    public static int getMinute(String time) {
        return part(time, 1);
    }

    private static int part(String time, int index) {
        if (time == null) return 0;
        String[] parts = time.trim().split(":");
        if (parts.length <= index) return 0;
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public ArrayList<Timing> getTimings() {
        return timings;
    }

    public void setTimings(ArrayList<Timing> timings) {
        this.timings = timings;
    }
}
