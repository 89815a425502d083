package e.a.a.x.h.o.l1.b;

import java.util.ArrayList;
import java.util.HashSet;

import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.timetable.TimetableEvent;

/** What the timetable list asks of its presenter. */
public interface MvpPresenter<V extends TimeTableView> {

    void attachView(V view);

    void detachView();

    /**
     * Fetches a page of the date's timetable (yyyy-MM-dd). isRefreshed true starts again from the
     * first page; false asks for the page after the last one shown. filters: 1 classes, 2 events,
     * 3 tests (empty for all); filterMode 1 shows only the user's own classes.
     */
    void fetchTimetable(String date, String query, HashSet<Integer> filters, int filterMode, Boolean isRefreshed);

    void deleteEvent(int eventId);

    /** Opens a test row's test through the view. */
    void openTest(TimetableEvent event);

    /** A yyyy-MM-dd date as the list's title shows it. */
    String formatDisplayDate(String date);

    /** "HH:mm" as the rows show it ("9:30 AM"); the text itself when it is not a time. */
    String formatTime(String time);

    ArrayList<HelpVideoData> getHelpVideos();

    /** Whether the user may create, edit and delete events (and see the my/all classes choice). */
    boolean isEditAllowed();

    boolean isLoading();

    boolean hasMoreData();

    /** Whether the last fetch was filtered. */
    boolean isFilterActive();

    boolean hasFilterPermission();
}
