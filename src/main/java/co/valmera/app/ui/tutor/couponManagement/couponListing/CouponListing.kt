package co.valmera.app.ui.tutor.couponManagement.couponListing

import androidx.appcompat.app.AppCompatActivity

/**
 * The tutor's coupons.
 * Only its place in the navigation is in this build: the coupon details screen opens it by class.
 */
class CouponListing : AppCompatActivity()
