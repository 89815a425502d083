/*
 * loadChapters shows progress, fetches on the io scheduler and delivers on the ui scheduler. It
 * then hides progress and either hands the chapters to the view or passes the error to
 * handleApiError.
 */
package shared.app.core.ui.tutor.createtest.chapter;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Loads the chapters of a batch subject from the server's question bank. */
public class ChapterPresenter<V extends ChapterView> extends BasePresenter<V> {

    @Inject
    public ChapterPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void detachView() {
        onDetach();
    }

    public void loadChapters(int subjectId, int batchId) {
        // Called on an attached view. The progress shown here is hidden on both paths, as long as
        // the view is still attached when the result arrives.
        getView().showProgress();
        compositeDisposable.add(getDataManager().fetchChapters(subjectId, batchId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // A view detached before the reply gets nothing, not even a hidden progress
                    // indicator.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // A null data field arrives as an empty list, so the view never receives null.
                    getView().onChaptersLoaded(response.getData() == null ? new ArrayList<>() : response.getData());
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Failures are reported under the "API_CHAPTERS" label.
                    handleApiError(RetrofitException.from(throwable), null, "API_CHAPTERS");
                }));
    }
}
