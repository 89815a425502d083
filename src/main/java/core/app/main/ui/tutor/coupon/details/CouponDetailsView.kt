package core.app.main.ui.tutor.coupon.details

import co.valmera.app.ui.base.BaseView
import core.app.main.ui.tutor.coupon.models.CouponDetailsResponse
import core.app.main.ui.tutor.coupon.models.CouponUpdateResponse

/** The coupon details screen as its presenter drives it. */
interface CouponDetailsView : BaseView {

    fun onCouponDetailsFetched(response: CouponDetailsResponse?)

    /** updateType: 0 minimum order value, 1 overall usage limit, 2 usage per student. */
    fun onCouponUpdated(response: CouponUpdateResponse?, updateType: Int)

    /** status true: the answer to a delete; otherwise to an (de)activation, isActivated telling which. */
    fun onCouponStatusUpdated(response: CouponUpdateResponse?, status: Boolean?, isActivated: Boolean)
}
