package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import androidx.appcompat.app.AppCompatActivity

/**
 * The selected courses of coupon PARAM_COUPON_CODE.
 * Only its place in the navigation is in this build: the coupon details screen opens it by class.
 */
class CouponSelectedCourses : AppCompatActivity()
