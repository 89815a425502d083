/*
 * Drives a bundle purchase. fetchCourseOverview and fetchBundles load the buyer's saved state and
 * the recommendations. fetchBundlePrice posts the chosen course ids and coupon, and gets back a
 * price and possibly an order id. onPaymentSuccess then posts the payment for that order. Each
 * request subscribes on io, is observed on ui and is added to the shared composite disposable,
 * which start clears. Every error goes to onFailure.
 */
package shared.app.core.ui.common.bundle

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Buying a course with recommended ones: the recommendations, the bundle's price and order, then
 * verifying the payment made for that order.
 */
class RecommendBundleCoursePresenter<V : RecommendBundleCourseView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /** Drops any request of an earlier start. */
    fun start() {
        // clear, unlike dispose, keeps the composite usable for the requests added afterwards.
        getCompositeDisposable().clear()
    }

    /** Reads the buyer's saved state from the course overview. */
    fun fetchCourseOverview(courseId: String) {
        // An id that is not a number, such as "12a", returns with no request and no callback.
        val id = courseId.toIntOrNull() ?: return
        // A missing overview or state is replaced by an empty States, so onStateFetched never
        // receives null.
        getCompositeDisposable().add(getDataManager().fetchCourseOverview(id)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (isViewAttached()) getView().onStateFetched(response.overViewModel?.selectedState ?: GetOverviewModel.States())
            }, { onFailure(it) }))
    }

    /** selected: the recommended courses chosen so far (null: none yet). */
    fun fetchBundles(courseId: String, selected: HashSet<Int>?) {
        // Non-numeric ids are skipped the same way; selected is passed on as given, null included.
        val id = courseId.toIntOrNull() ?: return
        getCompositeDisposable().add(getDataManager().fetchBundleRecommendations(id, selected)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (isViewAttached()) getView().onBundlesFetched(response)
            }, { onFailure(it) }))
    }

    /** The server prices the courses (the first the main one) and makes the bundle's order. */
    fun fetchBundlePrice(courseIds: HashSet<Int?>, orderId: String?, redemptionId: String?, amount: Long?,
                         couponCode: String?, couponApplied: Int) {
        val body = JsonObject().apply {
            // Null ids are dropped before the array is built; the other fields are sent even when
            // null, as JSON null.
            add("courseIds", JsonArray().also { list -> courseIds.filterNotNull().forEach { list.add(it) } })
            addProperty("orderId", orderId)
            addProperty("redemptionId", redemptionId)
            addProperty("amount", amount)
            addProperty("couponCode", couponCode)
            addProperty("couponApplied", couponApplied)
        }
        getView()?.showProgress()
        getCompositeDisposable().add(getDataManager().fetchBundlePrice(body)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                // The response goes to onCouponsFetched first, whether or not it carries an order.
                getView().onCouponsFetched(response)
                val newOrder = response.data?.orderId
                // An order id in the response means a new order, which is handed over with the
                // whole response as Gson JSON; without one, only the price was refreshed.
                if (newOrder != null) getView().onOrderCreated(newOrder, Gson().toJson(response)) else getView().onBundlePriceFetched()
            }, { onFailure(it) }))
    }

    /** Has the server check the payment for the bundle's order and give the user its courses; setDefault saves the state as theirs. */
    fun onPaymentSuccess(orderId: String, razorPayID: String, amount: Long, state: String?, couponApplied: Int,
                         redemptionId: String?, couponCode: String?, setDefault: Boolean = false) {
        val body = JsonObject().apply {
            addProperty("paymentId", razorPayID)
            addProperty("amount", amount)
            addProperty("state", state)
            // False unless the caller passes true, so by default the state is not saved as the
            // user's own.
            addProperty("setDefault", setDefault)
            addProperty("couponApplied", couponApplied)
            addProperty("redemptionId", redemptionId)
            addProperty("couponCode", couponCode)
        }
        getView()?.showProgress()
        getCompositeDisposable().add(getDataManager().verifyCoursePayment(orderId, body)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                getView().onPurchaseCompleted()
            }, { onFailure(it) }))
    }

    private fun onFailure(throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideProgress()
        // Throwables that are not a RetrofitException are converted with RetrofitException.from
        // before reaching handleApiError.
        handleApiError(throwable as? RetrofitException ?: RetrofitException.from(throwable), null, null)
    }
}
