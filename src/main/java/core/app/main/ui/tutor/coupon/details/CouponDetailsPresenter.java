/*
 * Loads one coupon and sends the tutor's changes to it. Each public call first checks for a coupon
 * code and shows progress. It then runs one DataManager request on the io scheduler, delivers the
 * answer on the ui scheduler and adds the subscription to the shared CompositeDisposable. Limit
 * changes go through update, which sends a one-field JSON body and tags the answer with an UPDATE_
 * constant. Deletion and activation go through subscribeStatus, which carries two flags that tell
 * them apart. Every failure ends in onError, and both paths do nothing once the view is detached.
 */
package core.app.main.ui.tutor.coupon.details;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import core.app.main.ui.tutor.coupon.models.CouponUpdateResponse;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads one coupon by its code and sends the tutor's changes to it: the three limits (-1 means
 * no limit), activation and deletion.
 */
public class CouponDetailsPresenter<V extends CouponDetailsView> extends BasePresenter<V> {

    /**
     * These numbers pass unchanged through update to onCouponUpdated, so they must stay in step
     * with how the view reads updateType.
     */
    static final int UPDATE_MIN_ORDER = 0;
    static final int UPDATE_OVERALL_USAGE = 1;
    static final int UPDATE_USAGE_PER_STUDENT = 2;

    @Inject
    public CouponDetailsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void getCouponDetails(String couponCode) {
        if (couponCode == null) return;
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchCouponDetails(couponCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The answer comes back later on the ui thread, and the screen may have closed
                    // by then, so nothing is shown once it is detached.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onCouponDetailsFetched(response);
                }, this::onError));
    }

    public void updateMinOrderValue(String couponCode, float minOrderValue) {
        JsonObject body = new JsonObject();
        // The body holds only the one changed property, so the server's other limits are left as
        // they are.
        body.addProperty("minOrderValue", minOrderValue);
        update(couponCode, body, UPDATE_MIN_ORDER);
    }

    public void updateCouponUsage(String couponCode, int usageLimit) {
        JsonObject body = new JsonObject();
        body.addProperty("usageLimit", usageLimit);
        update(couponCode, body, UPDATE_OVERALL_USAGE);
    }

    public void updateUsagePerStudent(String couponCode, int usagePerStudent) {
        JsonObject body = new JsonObject();
        body.addProperty("usagePerStudent", usagePerStudent);
        update(couponCode, body, UPDATE_USAGE_PER_STUDENT);
    }

    public void deleteCoupon(String couponCode) {
        if (couponCode == null) return;
        // isDelete is true and isActivated is fixed at false, since a delete has no activation
        // state to report.
        subscribeStatus(getDataManager().deleteCoupon(couponCode), true, false);
    }

    public void makeCouponActiveInactive(String couponCode, boolean makeActive) {
        if (couponCode == null) return;
        JsonObject body = new JsonObject();
        body.addProperty("active", makeActive);
        // isDelete is false, so the view reads isActivated as the state that was asked for:
        // makeActive false gives (response, false, false).
        subscribeStatus(getDataManager().updateCouponStatus(couponCode, body), false, makeActive);
    }

    /**
     * A null code returns before showProgress, so no spinner is left up without a request to hide
     * it.
     */
    private void update(String couponCode, JsonObject body, int updateType) {
        if (couponCode == null) return;
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().updateCoupon(couponCode, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onCouponUpdated(response, updateType);
                }, this::onError));
    }

    /**
     * The caller builds the request; the two flags do not change it and are only handed on to the
     * view with the answer.
     */
    private void subscribeStatus(Single<CouponUpdateResponse> request, boolean isDelete, boolean isActivated) {
        getView().showProgress();
        getCompositeDisposable().add(request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onCouponStatusUpdated(response, isDelete, isActivated);
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // An error that is not a RetrofitException reaches the base class as null, and the same
        // tag is given either way.
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_COUPON");
    }
}
