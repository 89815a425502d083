package app.core.main.ui.common.videostore.batchdetail

import app.core.common.ui.mvp.MvpView
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel

interface ContentView : MvpView {

    fun onCouponLoaded(couponData: CourseCouponsModel?)

    /** selectedState: the buyer's saved state, with an empty name when none is saved. */
    fun onOverviewLoaded(overViewModel: GetOverviewModel.OverViewModel?, selectedState: GetOverviewModel.States)

    fun onPaymentSuccess()

    fun onAnalyticsEvent(eventName: String, deliveryMechanism: Boolean)

    /** The server's order for the purchase, to pay next. */
    fun onOrderIdReceived(orderId: String?)
}
