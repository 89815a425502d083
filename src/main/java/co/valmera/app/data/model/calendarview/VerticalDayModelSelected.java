package co.valmera.app.data.model.calendarview;

/** One day of the date strip: its date (date_format, yyyy-MM-dd) and the labels shown for it. */
public class VerticalDayModelSelected {

    private final String date;
    private final String dayOfWeek;
    private final String dayOfMonth;

    public VerticalDayModelSelected(String date, String dayOfWeek, String dayOfMonth) {
        this.date = date;
        this.dayOfWeek = dayOfWeek;
        this.dayOfMonth = dayOfMonth;
    }

    public String getDate() {
        return date;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }
}
