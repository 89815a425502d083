/*
 * Models one weekday row for new class timings, with its nested Timing pairs, and both implement
 * Serializable so Java serialization can write them. The constructor always seeds timingList with
 * a single 09:00:00 to 10:00:00 pair, so a fresh day is never empty. getTimingList returns the
 * live list, so callers add or remove timings on it directly. After construction only isSelected
 * and the times inside each Timing can change.
 */
package co.valmera.app.data.model.days;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A weekday picked for new class timings (0 Sunday .. 6 Saturday) with the start and end times
 * ("HH:mm:ss") set for it. A new day starts with one timing, 09:00 to 10:00.
 */
public class DayV2 implements Serializable {

    /**
     * Fixed, so a serialized DayV2 still reads back after compatible field changes; Timing keeps
     * its own value.
     */
    private static final long serialVersionUID = 1L;

    private String dayText;
    private int dayNumber;
    private boolean isSelected;
    private ArrayList<Timing> timingList = new ArrayList<>();

    public DayV2(String dayText, int dayNumber, boolean isSelected) {
        this.dayText = dayText;
        this.dayNumber = dayNumber;
        this.isSelected = isSelected;
        timingList.add(new Timing("09:00:00", "10:00:00"));
    }

    public String getDayText() {
        return dayText;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public ArrayList<Timing> getTimingList() {
        return timingList;
    }

    /** One start-end pair of the day. */
    public static class Timing implements Serializable {

        private static final long serialVersionUID = 1L;

        private String dayStartTime;
        private String dayEndTime;

        public Timing(String dayStartTime, String dayEndTime) {
            this.dayStartTime = dayStartTime;
            this.dayEndTime = dayEndTime;
        }

        public String getDayStartTime() {
            return dayStartTime;
        }

        public void setDayStartTime(String dayStartTime) {
            this.dayStartTime = dayStartTime;
        }

        public String getDayEndTime() {
            return dayEndTime;
        }

        public void setDayEndTime(String dayEndTime) {
            this.dayEndTime = dayEndTime;
        }
    }
}
