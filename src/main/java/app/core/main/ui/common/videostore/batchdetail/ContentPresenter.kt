/*
 * Backs a store course screen. It fetches the course overview and, for preview courses, its
 * coupon, and reports whether bundle recommendations exist. It asks the server for an order id,
 * then has the server verify the payment made against that order. Each request runs on the io
 * scheduler, returns on the ui scheduler and joins the presenter's composite disposable. Success
 * handlers and onFailure check isViewAttached before touching the view, so a response arriving
 * after the screen detaches is dropped. The expected order is purchaseCourse, whose
 * onOrderIdReceived gives the view the order to pay, then verifyPayment with that order id and the
 * payment's id.
 */
package app.core.main.ui.common.videostore.batchdetail

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A store course's overview and coupon, and buying it: the server's order (the whole course, or
 * the next instalment), then verifying the payment made for that order.
 */
class ContentPresenter<V : ContentView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /** showProgress: show the progress dialog while it loads. */
    fun loadCourseOverview(courseId: Int, showProgress: Boolean) {
        // The view may not be attached yet, hence the safe call; the matching hideProgress runs
        // only when showProgress was true.
        if (showProgress) getView()?.showProgress()
        getCompositeDisposable().add(getDataManager().fetchCourseOverview(courseId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                if (showProgress) getView().hideProgress()
                val overview = response.overViewModel
                // When the overview or its selectedState is null the view gets a fresh States()
                // instead, so it never receives a null state.
                getView().onOverviewLoaded(overview, overview?.selectedState ?: GetOverviewModel.States())
                // A null anywhere in this chain makes the comparison false, so no coupon request
                // is made.
                if (overview?.overViewCourseModel?.priceDetails?.isPreview == 1) loadCoupon(courseId)
            }, { onFailure(it) }))
    }

    private fun loadCoupon(courseId: Int) {
        // Shows no progress of its own, yet a failure still goes through onFailure, which calls
        // hideProgress.
        getCompositeDisposable().add(getDataManager().fetchCourseCoupons(courseId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (isViewAttached()) getView().onCouponLoaded(response)
            }, { onFailure(it) }))
    }

    /** Bundles are offered to the students who buy courses. */
    fun isRecommendationEnabled(): Boolean = isStudentRole()

    /** Reports whether any recommended course is left to buy with this one. */
    fun fetchRecommendedCourse(courseId: Int) {
        // The view gets true only when the response's course list is present and non-empty.
        getCompositeDisposable().add(getDataManager().fetchBundleRecommendations(courseId, null)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (isViewAttached()) getView().onAnalyticsEvent(EVENT_RECOMMENDATIONS, !response.data?.courses.isNullOrEmpty())
            }, { onFailure(it) }))
    }

    /**
     * An existing orderId is paid as it is; otherwise the server makes the order for the amount
     * (paise): the course in full, or with installmentId its next instalment.
     */
    @JvmOverloads
    fun purchaseCourse(courseId: Int, redemptionId: String?, amount: Long, couponCode: String?, couponApplied: Int,
                       orderId: String?, installmentId: Int? = null) {
        // A known order id skips the server call and the progress dialog: the view receives it
        // straight away.
        if (!orderId.isNullOrEmpty()) {
            getView()?.onOrderIdReceived(orderId)
            return
        }
        val body = JsonObject().apply {
            addProperty("courseId", courseId)
            addProperty("amount", amount)
            // Gson's addProperty stores a null string as JSON null, so a missing coupon code or
            // redemption id is sent as null rather than left out.
            addProperty("couponCode", couponCode)
            addProperty("redemptionId", redemptionId)
            addProperty("couponApplied", couponApplied)
            // Left out entirely when null, as in the six-argument overload @JvmOverloads gives
            // Java callers; with 3 the body gets installmentId: 3.
            installmentId?.let { addProperty("installmentId", it) }
        }
        getView()?.showProgress()
        getCompositeDisposable().add(getDataManager().createCourseOrder(body)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                // If the response has no data, the view receives a null order id.
                getView().onOrderIdReceived(response.data?.orderId)
            }, { onFailure(it) }))
    }

    /** Has the server check the payment made for the order and give the user the course. */
    fun verifyPayment(orderId: String, razorpayId: String, amount: Long, setDefault: Boolean, stateName: String,
                      stateKey: String, couponApplied: Int, redemptionId: String?, couponCode: String?,
                      installmentNumbers: ArrayList<Int>?, installmentId: Int?) {
        val body = JsonObject().apply {
            addProperty("paymentId", razorpayId)
            addProperty("amount", amount)
            addProperty("setDefault", setDefault)
            addProperty("state", stateName)
            addProperty("stateKey", stateKey)
            addProperty("couponApplied", couponApplied)
            addProperty("redemptionId", redemptionId)
            addProperty("couponCode", couponCode)
            installmentId?.let { addProperty("installmentId", it) }
            // The numbers are copied into a JSON array, so [2, 3] is sent as installmentNumbers:
            // [2,3]; an empty list sends [] and null leaves the key out.
            installmentNumbers?.let { numbers -> add("installmentNumbers", JsonArray().also { list -> numbers.forEach { list.add(it) } }) }
        }
        getView()?.showProgress()
        getCompositeDisposable().add(getDataManager().verifyCoursePayment(orderId, body)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                // The response is not read; any success is reported as a completed payment.
                getView().onPaymentSuccess()
            }, { onFailure(it) }))
    }

    private fun onFailure(throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideProgress()
        // Errors that are not already a RetrofitException are wrapped, so handleApiError always
        // receives one.
        handleApiError(throwable as? RetrofitException ?: RetrofitException.from(throwable), null, null)
    }

    companion object {
        const val EVENT_RECOMMENDATIONS = "Course bundle recommendations"
    }
}
