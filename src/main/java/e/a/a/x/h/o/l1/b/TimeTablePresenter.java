/*
 * Each fetch stamps itself with a new requestId, records its filters and mode, and runs the data
 * call on the io scheduler with results on the ui scheduler. The two callbacks drop any answer
 * whose id is no longer the latest. Otherwise they clear the loading flag, and on success they set
 * the page and more-data state that the next load-more call reads. Deleting, opening a test and
 * formatting dates and times go straight to the data manager, the view or the date helper. The
 * filter state shown as active comes from the most recent fetch.
 */
package e.a.a.x.h.o.l1.b;

import java.util.ArrayList;
import java.util.HashSet;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.data.model.timetable.TimetableResponse;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the timetable page by page for a date, with the search text and filters of the request,
 * and deletes events. Only the answer to the latest request is shown, so switching dates quickly
 * never shows an older date's rows.
 */
public class TimeTablePresenter<V extends TimeTableView> extends BasePresenter<V> implements MvpPresenter<V> {

    /**
     * Rows asked for in each page; sent with every fetch.
     */
    static final int PAGE_SIZE = 20;
    private static final String API_DATE_FORMAT = "yyyy-MM-dd";
    private static final String DISPLAY_DATE_FORMAT = "EEE, dd MMM yyyy";

    /**
     * Last page that loaded; 0 before any load, so the first load-more asks for page 1.
     */
    private int page = 0;
    private boolean loading;
    /**
     * Starts true so the first load-more is not blocked; afterwards it comes from the response's
     * more-data flag.
     */
    private boolean hasMore = true;
    /**
     * Increased by each fetch; each callback compares the id it captured against this value.
     */
    private int requestId;
    /**
     * The filter ids of the latest fetch, read back by isFilterActive.
     */
    private final HashSet<Integer> lastFilters = new HashSet<>();
    /**
     * Mode 1 is sent to the data manager as true and counts as an active filter.
     */
    private int lastFilterMode;

    @Inject
    public TimeTablePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void attachView(V view) {
        onAttach(view);
    }

    @Override
    public void detachView() {
        onDetach();
    }

    @Override
    public void fetchTimetable(String date, String query, HashSet<Integer> filters, int filterMode, Boolean isRefreshed) {
        // A null flag counts as a refresh, as does true.
        boolean refresh = isRefreshed == null || isRefreshed;
        // A load-more is ignored while a load runs or after the last page. A refresh always runs,
        // even mid-load, and its new id makes the older answer stale.
        if (!refresh && (loading || !hasMore)) return;
        // A refresh restarts at page 1; otherwise, with page 3 loaded, this asks for page 4.
        int nextPage = refresh ? 1 : page + 1;
        int request = ++requestId;
        loading = true;
        lastFilters.clear();
        if (filters != null) lastFilters.addAll(filters);
        lastFilterMode = filterMode;
        // Only a refresh shows progress; a load-more shows none here.
        if (refresh && isViewAttached()) getView().showProgress();
        getCompositeDisposable().add(getDataManager()
                .fetchTimetable(date, query, lastFilters, filterMode == 1, nextPage, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onTimetableLoaded(request, date, nextPage, refresh, response),
                        throwable -> onTimetableFailed(request, throwable)));
    }

    private void onTimetableLoaded(int request, String date, int loadedPage, boolean refresh, TimetableResponse response) {
        // A stale answer leaves loading alone, because the newer request still owns it.
        if (request != requestId) return;
        loading = false;
        // Loading is cleared before the view check, so a detached view cannot leave paging stuck.
        if (!isViewAttached()) return;
        getView().hideProgress();
        ArrayList<TimetableEvent> events = new ArrayList<>();
        TimetableResponse.Data data = response.getData();
        if (data != null && data.getEvents() != null) {
            // Empty event objects come back as null (TimetableEventDeserializer) and are skipped.
            for (TimetableEvent event : data.getEvents()) {
                if (event != null) events.add(event);
            }
        }
        // The page advances only on success, so after a failed load-more the next call asks for
        // the same page again.
        page = loadedPage;
        // Missing data ends paging.
        hasMore = data != null && data.isHasMore();
        getView().showEvents(events, date, refresh);
    }

    private void onTimetableFailed(int request, Throwable throwable) {
        // Same staleness check as on success.
        if (request != requestId) return;
        loading = false;
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Page and hasMore are left as they were, so a later load-more retries.
        handleApiError(RetrofitException.from(throwable), null, "API_TIMETABLE");
    }

    @Override
    public void deleteEvent(int eventId) {
        // A delete does not take part in the request-id scheme; the view decides what to do after
        // onEventDeleteSuccess.
        if (isViewAttached()) getView().showProgress();
        getCompositeDisposable().add(getDataManager().deleteTimetableEvent(eventId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onEventDeleteSuccess();
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    handleApiError(RetrofitException.from(throwable), null, "API_DELETE_EVENT");
                }));
    }

    @Override
    public void openTest(TimetableEvent event) {
        // Nothing opens without a test link. A missing test model is replaced by a new one that
        // carries only the event's name.
        if (!isViewAttached() || event == null || event.getTestLink() == null) return;
        TestBaseModel test = event.getTest();
        if (test == null) {
            test = new TestBaseModel();
            test.setTestName(event.getName());
        }
        getView().openTest(event.getTestLink(), test);
    }

    @Override
    public String formatDisplayDate(String date) {
        String formatted = DateUtils2.formatDate(date, API_DATE_FORMAT, DISPLAY_DATE_FORMAT);
        // When formatDate gives null, the raw yyyy-MM-dd string is shown as it is.
        return formatted != null ? formatted : date;
    }

    @Override
    public String formatTime(String time) {
        // Converts 24-hour to 12-hour time, e.g. 14:05 becomes 2:05 with its AM/PM marker; when
        // formatDate gives null, the input is returned.
        String formatted = DateUtils2.formatDate(time, "HH:mm", "h:mm a");
        return formatted != null ? formatted : time;
    }

    @Override
    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    @Override
    public boolean isEditAllowed() {
        // Tutors may edit, except on a faculty account.
        return isTutorRole() && !isFacultyAccount();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public boolean isFilterActive() {
        // Active when any filter id was sent or mode 1 was chosen, even with no ids.
        return !lastFilters.isEmpty() || lastFilterMode == 1;
    }

    @Override
    public boolean hasFilterPermission() {
        return isTutorRole();
    }
}
