package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import androidx.appcompat.app.AppCompatActivity

/**
 * The courses a coupon applies to (every course, with the minimum cart value).
 * Only its place in the navigation is in this build: the coupon details screen opens it by class.
 */
class CouponCourseDetails : AppCompatActivity()
