package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import androidx.appcompat.app.AppCompatActivity

/**
 * Who used coupon PARAM_COUPON_CODE, and when.
 * Only its place in the navigation is in this build: the coupon details screen opens it by class.
 */
class CouponUsageDetails : AppCompatActivity()
