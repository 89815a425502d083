package shared.app.core.ui.common.bundle

import app.core.common.ui.mvp.MvpView
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel

interface RecommendBundleCourseView : MvpView {

    fun onBundlesFetched(bundleDataModel: BaseBundleModel)

    /** The price breakup and the amount to pay (label.submitButton). */
    fun onCouponsFetched(model: CourseCouponsModel?)

    fun onPurchaseCompleted()

    /** The price is known and no new order was made for it. */
    fun onBundlePriceFetched()

    /** response: the price answer as JSON. */
    fun onOrderCreated(orderId: String, response: String)

    /** The buyer's saved state, or one with an empty name. */
    fun onStateFetched(states: GetOverviewModel.States?)
}
