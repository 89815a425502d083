package co.valmera.app.ui.common.video.player;

import com.google.gson.JsonObject;


import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.jwplayer.SubscriberData;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The online player's server side: the playable URL of hosted content, the org's blocked
 * (screen-recorder) packages, and the reports of views and watch progress. Reports are sent and
 * forgotten; a failed one is only logged.
 */
public class VideoPresenter<V extends OnlineVideoView> extends BasePresenter<V> {

    @Inject
    public VideoPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** count: 1 to count a view, else -1; type: 1 view count, 2 watch report on exit. */
    public void sendVideoProgress(String contentId, long duration, int count, long position, int type) {
        JsonObject body = new JsonObject();
        body.addProperty("duration", duration);
        body.addProperty("count", count);
        body.addProperty("position", position);
        body.addProperty("type", type);
        getCompositeDisposable().add(getDataManager().sendVideoProgress(contentId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> { }, CrashLogger::logException));
    }

    public void sendSubscriberData(SubscriberData subscriberData) {
        getCompositeDisposable().add(getDataManager().sendSubscriberData(subscriberData)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> { }, CrashLogger::logException));
    }

    public void fetchBlockedPackages() {
        getCompositeDisposable().add(getDataManager().fetchBlockedPackages()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (isViewAttached() && response.getData() != null) {
                        getView().onBlockedPackagesFetched(response.getData());
                    }
                }, CrashLogger::logException));
    }

    /** A failure answers null, on which the screen gives up. */
    public void fetchVideoUrl(String hostedUrl) {
        getCompositeDisposable().add(getDataManager().fetchVideoUrl(hostedUrl)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (isViewAttached()) getView().onVideoUrlFetched(response.getData() == null ? null : response.getData().getUrl());
                }, throwable -> {
                    CrashLogger.logException(throwable);
                    if (isViewAttached()) getView().onVideoUrlFetched(null);
                }));
    }
}
