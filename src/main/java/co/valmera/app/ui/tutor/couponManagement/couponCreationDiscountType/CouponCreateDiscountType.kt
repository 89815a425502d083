package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import androidx.appcompat.app.AppCompatActivity

/**
 * Coupon creation, first step (discount type); with PARAM_EDIT_COUPON it edits PARAM_COUPON_CODE.
 * Only its place in the navigation is in this build: the coupon details screen opens it by class.
 */
class CouponCreateDiscountType : AppCompatActivity()
