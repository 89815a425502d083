package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import androidx.appcompat.app.AppCompatActivity

/**
 * The students of private coupon PARAM_COUPON_CODE.
 * Only its place in the navigation is in this build: the coupon details screen opens it by class.
 */
class CouponStudentDetails : AppCompatActivity()
