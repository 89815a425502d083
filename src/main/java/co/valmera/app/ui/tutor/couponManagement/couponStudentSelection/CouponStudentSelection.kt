package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import androidx.appcompat.app.AppCompatActivity

/**
 * Student selection for a public coupon.
 * Only its place in the navigation is in this build: the coupon details screen opens it by class.
 */
class CouponStudentSelection : AppCompatActivity()
