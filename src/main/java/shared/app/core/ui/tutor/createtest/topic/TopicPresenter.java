/*
 * loadTopics shows progress, fetches on the io scheduler and delivers on the ui scheduler. Any
 * reply is split into two lists, the tutor's topics and all topics, before it reaches the view.
 * Errors go through handleApiError instead. Results that arrive after the view detaches are
 * dropped.
 */
package shared.app.core.ui.tutor.createtest.topic;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Loads a chapter's topics: the tutor's own and all of them. */
public class TopicPresenter<V extends TopicView> extends BasePresenter<V> {

    @Inject
    public TopicPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void detachView() {
        onDetach();
    }

    /** Events are tracked for tutors only. */
    public boolean shouldTrackEvents() {
        // Decided by role alone: true only for the tutor role, whatever the topics.
        return isTutorRole();
    }

    public void loadTopics(int chapterId, int batchId) {
        getView().showProgress();
        compositeDisposable.add(getDataManager().fetchTopics(chapterId, batchId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Both lists start empty, so a missing data field or a missing list reaches
                    // the view as empty rather than null. The two null checks are independent, so
                    // one list can be filled while the other stays empty.
                    ArrayList<co.valmera.app.data.model.tests.Topic> mine = new ArrayList<>();
                    ArrayList<co.valmera.app.data.model.tests.Topic> all = new ArrayList<>();
                    if (response.getData() != null) {
                        if (response.getData().getTutorTopics() != null) mine = response.getData().getTutorTopics();
                        if (response.getData().getAllTopics() != null) all = response.getData().getAllTopics();
                    }
                    // The tutor's own topics come first and all topics second.
                    getView().onTopicsLoaded(mine, all);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // The error is tagged "API_TOPICS" so it can be told apart from the chapter
                    // request's "API_CHAPTERS".
                    handleApiError(RetrofitException.from(throwable), null, "API_TOPICS");
                }));
    }
}
