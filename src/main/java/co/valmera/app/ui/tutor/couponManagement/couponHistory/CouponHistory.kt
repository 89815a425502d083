package co.valmera.app.ui.tutor.couponManagement.couponHistory

import androidx.appcompat.app.AppCompatActivity

/**
 * The change history of coupon PARAM_COUPON_CODE.
 * Only its place in the navigation is in this build: the coupon details screen opens it by class.
 */
class CouponHistory : AppCompatActivity()
