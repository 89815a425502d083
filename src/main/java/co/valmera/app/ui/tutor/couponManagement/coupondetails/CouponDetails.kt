/*
 * Shows one coupon's details to a tutor and lets them change its limits, make it active or
 * inactive, delete it, share it, or open related screens. onCreate reads the coupon code and
 * editable flag from the intent and asks the presenter for details. onCouponDetailsFetched then
 * fills the screen and sets the status flags and the course and coupon type strings that later
 * click handlers branch on. Edits go through bottom sheets that read current values from the
 * on-screen counts, check them against each other and call the presenter. onCouponUpdated and
 * onCouponStatusUpdated report each result and refetch the details, so the screen and the next
 * check see fresh values.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails
import co.valmera.app.utils.Utility
import co.valmera.vs.R

import com.google.android.material.bottomsheet.BottomSheetDialog

import co.valmera.app.data.analytics.AppTracker
import co.valmera.app.data.remote.config.AppConfig
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import core.app.main.ui.tutor.coupon.models.CouponDetailsResponse
import core.app.main.ui.tutor.coupon.models.CouponUpdateResponse
import core.app.main.ui.tutor.coupon.details.CouponDetailsPresenter
import core.app.main.ui.tutor.coupon.details.CouponDetailsView
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.ImageUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

import javax.inject.Inject

/**
 * Serves as the presenter's view. The presenter is attached in injectDependencies and calls back
 * into onCouponDetailsFetched, onCouponUpdated and onCouponStatusUpdated. The fields below hold
 * state taken from the last fetched response, plus the bottom sheets most recently built.
 */
class CouponDetails : BaseActivity(), CouponDetailsView {
    /**
     * The status flags stay null until the first details response arrives. After that, each holds
     * a non-null Boolean from a label comparison, which is why onDeleteLayoutClicked ignores taps
     * while active is still null.
     */
    var active: Boolean? = null
    var expired: Boolean? = null
    var comingSoon: Boolean? = null

    /**
     * Display text of the coupon amount from the last response. It is shown in each edit sheet and
     * passed to the share helper.
     */
    var amountLabel: String? = null
    private var couponCode: String? = null
    var inactive: Boolean? = null
    private var minimumCartValue: String? = null
    /**
     * Either "All" or "Few", chosen from the assigned-courses count; it decides which course
     * screen onCoursesClicked opens.
     */
    var courseSelection: String? = null
    /**
     * Either "Public" or "Private"; it decides which student screen onStudentsClicked opens.
     */
    var couponType: String? = null
    /**
     * Read from the launching intent. It gates the edit menu item, the edit sheets, and the delete
     * and activate controls.
     */
    private var editable = false
    /**
     * Each sheet is rebuilt on every edit tap, and its field keeps the latest one so
     * onCouponUpdated can dismiss it after a successful save.
     */
    var minOrderValueSheet: BottomSheetDialog? = null
    var usagePerStudentSheet: BottomSheetDialog? = null
    var overallUsageSheet: BottomSheetDialog? = null
    private var ownerName: String = ""
    private var discountValue: Float = 0f

    /**
     * Set by activityComponent.inject in injectDependencies; it must be injected and attached
     * before getCouponDetails is called in onCreate.
     */
    @Inject
    lateinit var presenter: CouponDetailsPresenter<CouponDetailsView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes first because setupToolbar and the view lookups below need it.
        setContentView(R.layout.coupon_details)
        // Injection and attach happen before any presenter call, so the fetch result has a view to
        // return to.
        injectDependencies()
        setupToolbar()
        // The code comes from the intent, not the response, so history, usage details and sharing
        // can use it even before details arrive.
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        editable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        // If a tap lands before the details result, the status flags are still null and the type
        // strings unset, so handlers that branch on them take their non-matching branches.
        presenter.getCouponDetails(couponCode)
        val tvViewHistory = findViewById<TextView>(R.id.tv_viewHistory)
        val llshareWhatsapp = findViewById<LinearLayout>(R.id.ll_shareWhatsapp)
        val ll_sharecoupon = findViewById<RelativeLayout>(R.id.ll_shareCoupon)
        val ll_makeinactive = findViewById<RelativeLayout>(R.id.ll_makeInactive)
        val ll_usageTilldate = findViewById<LinearLayout>(R.id.tv_usageTillDate)
        val ll_totalstudents = findViewById<LinearLayout>(R.id.tv_total_students)
        val ll_assignedCourses = findViewById<LinearLayout>(R.id.ll_assignedcourses)
        val ll_minimumOrderValue = findViewById<LinearLayout>(R.id.ll_minimumOrderValue)
        val ll_couponUsageLimit = findViewById<LinearLayout>(R.id.couponUsageLimit)
        val ll_usagePerStudent = findViewById<LinearLayout>(R.id.usagePerStudent)
        val ll_deleteLayout = findViewById<LinearLayout>(R.id.deleteLayout)
        // Each control is bound to a named handler. The handlers read the fields set by
        // onCouponDetailsFetched, not the views' own state.
        tvViewHistory.setOnClickListener { view: View -> onViewHistoryClicked(view) }
        ll_makeinactive.setOnClickListener { view: View -> onMakeInactiveClicked(view) }
        // The share-coupon row only shows a coming-soon message.
        ll_sharecoupon.setOnClickListener { view: View -> onComingSoonClicked(view) }
        llshareWhatsapp.setOnClickListener { view: View -> onShareClicked(view) }
        ll_usageTilldate.setOnClickListener { view: View -> onUsageDetailsClicked(view) }
        ll_totalstudents.setOnClickListener { view: View -> onStudentsClicked(view) }
        ll_assignedCourses.setOnClickListener { view: View -> onCoursesClicked(view) }
        ll_minimumOrderValue.setOnClickListener { view: View -> onEditMinOrderClicked(view) }
        ll_usagePerStudent.setOnClickListener { view: View -> onEditUsagePerStudentClicked(view) }
        ll_couponUsageLimit.setOnClickListener { view: View -> onEditOverallUsageClicked(view) }
        ll_deleteLayout.setOnClickListener { view: View -> onDeleteLayoutClicked(view) }
    }

    /**
     * Inflates a one-item menu and relabels its single item as the edit action;
     * onPrepareOptionsMenu decides whether it is visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = getString(R.string.edit)
        return true
    }

    /**
     * Reuses this instance when it is relaunched with a new intent: it replaces the coupon code
     * and editable flag, then refetches. A null intent gives a null code and editable false.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        couponCode = intent?.getStringExtra("PARAM_COUPON_CODE")
        editable = intent?.getBooleanExtra("PARAM_IS_EDITABLE", false) ?: false
        presenter.getCouponDetails(couponCode)
    }

    /**
     * The edit item is visible only when editable is true at the moment the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.option_1)
        item?.isVisible = editable
        return true
    }

    /**
     * The edit item opens the discount-type screen in edit mode with this coupon's code. The up
     * arrow goes through onBackPressed, so it also lands on the listing screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.option_1 -> {
                val intent = Intent(this, CouponCreateDiscountType::class.java)
                intent.putExtra("PARAM_EDIT_COUPON", true)
                intent.putExtra("PARAM_COUPON_CODE", couponCode)
                startActivity(intent)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Back always opens the coupon listing and finishes this screen, rather than returning to
     * whichever screen started it.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, CouponListing::class.java))
        finish()
    }

    /**
     * Returns null; this activity supplies no component here.
     */
    override fun getViewModel(): ActivityComponent? {
        return null
    }

    /**
     * Fills the whole screen from one details response; a null response leaves the screen as it
     * was. Nulls inside data pass through as null text. The counts list is read by position: 0
     * usage till date, 1 total students, 2 assigned courses, 3 minimum order value, 4 overall
     * usage limit, 5 usage per student, each with a label and a value.
     */
    override fun onCouponDetailsFetched(response: CouponDetailsResponse?) {
        if (response != null) {
            val data = response.data
            //amount Label
            amountLabel = data?.amount
            val usagePercent = data?.usageExhausted
            // The usage-exhausted banner appears only when the response carries it, using the
            // banner's own text and color; otherwise it is removed from the layout.
            if (usagePercent != null) {
                findViewById<TextView>(R.id.usageExhaustedLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.usageExhaustedLayout).text = usagePercent.text
                ImageUtils.setTextColor(findViewById<TextView>(R.id.usageExhaustedLayout), usagePercent.color, "#000000")
            } else {
                findViewById<TextView>(R.id.usageExhaustedLayout).visibility = View.GONE
            }
            if (data != null) {
                discountValue = data.discountValue
            }
            if (data != null) {
                // ownerName is replaced only by a non-null name, so an earlier value survives a
                // response without one.
                data.ownerName?.let { ownerName = it }
            }
            // Top layout which shows who created the coupon
            val couponCreatedBy = findViewById<TextView>(R.id.couponCreatedBy)
            couponCreatedBy.text = data?.createdBy

            //coupon Amount Label
            val couponAmount = findViewById<TextView>(R.id.amountLabel)
            couponAmount.text = data?.amount

            //student type text
            val studentType = findViewById<TextView>(R.id.studentType)
            studentType.text = data?.type?.label
            ImageUtils.setTextColor(studentType, data?.type?.color, "#99000000")

            //coupon status Label : active, inactive, expired
            val couponStatus = findViewById<TextView>(R.id.couponStatus)
            couponStatus.text = data?.status?.label
            // The status pill's background is tinted with the status color, or with a fixed
            // default when the response has none.
            ImageUtils.tintDrawable(
                findViewById<LinearLayout>(R.id.llLabel_couponStatus).background,
                Color.parseColor(data?.status?.color ?: "#52B062")
            )

            // Coupon Name
            val couponName = findViewById<TextView>(R.id.couponName)
            couponName.text = data?.name

            //coupon code:value
            val tvCouponCode = findViewById<TextView>(R.id.titleCouponCode)
            tvCouponCode.text = data?.code?.title + " : "
            val couponCode = findViewById<TextView>(R.id.couponCode)
            couponCode.text = data?.code?.value

            //status flags
            active = data?.status?.label == getString(R.string.active_caps)
            expired = data?.status?.label == getString(R.string.expired_caps) || data?.status?.label == getString(R.string.exhausted_caps)
            comingSoon = data?.status?.label == getString(R.string.coming_soon_caps)
            inactive = data?.status?.label == getString(R.string.inactive_caps)
            // Example: an assigned-courses value of "All" or "ALL" gives "All"; any other value,
            // such as "3", gives "Few".
            courseSelection = if (data?.counts?.get(2)?.value != "All") {
                if (data?.counts?.get(2)?.value != "ALL") "Few" else "All"
            } else {
                "All"
            }
            // The type label is compared ignoring case. "PRIVATE" gives "Private"; any other
            // label, including a null one turned into the text "null", gives "Public".
            couponType = if (!data?.type?.label.toString().equals("Private", ignoreCase = true)) {
                "Public"
            } else {
                "Private"
            }
            //expired coupon
            if (expired!!) {
                if (editable) findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE else findViewById<LinearLayout>(
                    R.id.deleteLayout
                ).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_shareCoupon).visibility = View.GONE
            }

            //coming soon
            if (comingSoon!!) {
                if (editable) findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE else findViewById<LinearLayout>(
                    R.id.deleteLayout
                ).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_shareCoupon).visibility = View.GONE
            }

            //Active coupon
            if (active!!) {
                if (editable) {
                    val drawable =
                        CrashLogger.getDrawable(R.drawable.make_inactive, this)
                    findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.VISIBLE
                    // One toggle row serves both directions, so its icon and label are set here
                    // for each status.
                    findViewById<ImageView>(R.id.iv_makeinactive).background = drawable
                    findViewById<TextView>(R.id.makeinactive_button).text = getString(R.string.make_inactive)
                    findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.VISIBLE
            }

            //Inactive Coupon
            if (inactive!!) {
                if (editable) {
                    val drawable =
                        CrashLogger.getDrawable(R.drawable.make_active, this)
                    findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_makeinactive).background = drawable
                    findViewById<TextView>(R.id.makeinactive_button).text = getString(R.string.make_active)
                    findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_shareCoupon).visibility = View.GONE
            }
            val tvStartDateTime = findViewById<TextView>(R.id.startDateTime)
            // The start date text is epoch milliseconds, formatted by formatDateString.
            tvStartDateTime.text = formatDateString(data?.startDate)

            //end Date&Time
            val tvEndDateTime = findViewById<TextView>(R.id.endDateTime)
            val endDate = data?.endDate
            // "-1" marks an end date with no limit; it is shown as the unlimited string instead of
            // being formatted.
            if (endDate == "-1") {
                tvEndDateTime.text = getString(R.string.unlimited)
            } else {
                tvEndDateTime.text = formatDateString(endDate)
            }

            //UsageTill Date
            val tvUsageTillDateText = findViewById<TextView>(R.id.usageTillDateText)
            tvUsageTillDateText.text = data?.counts?.get(0)?.label
            val tvNumberUsageTillDate = findViewById<TextView>(R.id.numberUsageTillDate)
            tvNumberUsageTillDate.text = data?.counts?.get(0)?.value

            //TotalStudent
            val tvTotalStudentText = findViewById<TextView>(R.id.totalStudentsText)
            tvTotalStudentText.text = data?.counts?.get(1)?.label
            val tvNumber_totalStudents = findViewById<TextView>(R.id.number_totalStudents)
            tvNumber_totalStudents.text = data?.counts?.get(1)?.value

            //assignedCourses
            val assignedCoursesText = findViewById<TextView>(R.id.assignedCoursesText)
            assignedCoursesText.text = data?.counts?.get(2)?.label
            val number_assignedCourses = findViewById<TextView>(R.id.number_assignedcourses)
            number_assignedCourses.text = data?.counts?.get(2)?.value

            //minimumOrderCart
            minimumCartValue = data?.counts?.get(3)?.value
            val minOrderValueText = findViewById<TextView>(R.id.minOrderValueText)
            minOrderValueText.text = data?.counts?.get(3)?.label
            val number_minimumOrderValue = findViewById<TextView>(R.id.number_minimumOrderValue)
            number_minimumOrderValue.text = data?.counts?.get(3)?.value

            //coupon usage limit
            val couponUsageLimitText = findViewById<TextView>(R.id.couponUsageLimitText)
            couponUsageLimitText.text = data?.counts?.get(4)?.label
            val number_couponUsageLimit = findViewById<TextView>(R.id.number_couponUsageLimit)
            number_couponUsageLimit.text = data?.counts?.get(4)?.value

            //usagePerStudent
            val usagePerStudentText = findViewById<TextView>(R.id.usagePerStudentText)
            usagePerStudentText.text = data?.counts?.get(5)?.label
            val number_usagePerStudent = findViewById<TextView>(R.id.number_usagePerStudent)
            number_usagePerStudent.text = data?.counts?.get(5)?.value
        }
    }


    /**
     * updateType 0, 1 and 2 match the minimum order value, overall usage limit and per-student
     * usage saves. Success means the response's data has a message. On success the matching sheet
     * is dismissed, a message shown, and details refetched, so the on-screen counts that the
     * checks read are current. Every other outcome shows the generic error.
     */
    override fun onCouponUpdated(response: CouponUpdateResponse?, updateType: Int) {
        var responseDelivered = false
        if (response != null) {
            val data = response.data
            if (data != null && data.message != null) {
                responseDelivered = true
                when (updateType) {
                    // minimum order value
                    0 -> {
                        if (minOrderValueSheet != null) minOrderValueSheet!!.dismiss()
                        showMessage(getString(R.string.min_order_value_updated))
                    }
                    // overall coupon usage limit
                    1 -> {
                        if (overallUsageSheet != null) overallUsageSheet!!.dismiss()
                        showMessage(getString(R.string.coupon_usage_limit_updated))
                    }
                    // usage per student
                    2 -> {
                        if (usagePerStudentSheet != null) usagePerStudentSheet!!.dismiss()
                        showMessage(getString(R.string.usage_per_student_updated))
                    }
                    else -> {
                    }
                }
                // The refetch also runs for an unknown updateType, as long as a message is
                // present.
                presenter.getCouponDetails(couponCode)
            }
        }
        if (!responseDelivered) {
            showMessageRes(R.string.something_went_wrong)
        }
    }

    /**
     * When status is true, this is the delete result: data.status true shows the deleted message
     * and returns to the listing, and false shows the error. Otherwise it is an activate or
     * deactivate result: a message in data picks the activated or inactivated text by isActivated,
     * then refetches. Missing data on either path shows the generic error.
     */
    override fun onCouponStatusUpdated(response: CouponUpdateResponse?, status: Boolean?, isActivated: Boolean) {
        var responseDelivered = false
        // A null status counts as false, so it follows the activate or deactivate path.
        if (status ?: false) {
            if (response != null) {
                val data = response.data
                if (data != null) {
                    val statusLabel = data.status
                    if (statusLabel != null) {
                        if (statusLabel) {
                            responseDelivered = true
                            showMessage(getString(R.string.coupon_code_deleted))
                            startActivity(Intent(this, CouponListing::class.java))
                            finish()
                        } else {
                            responseDelivered = true
                            showMessageRes(R.string.something_went_wrong)
                        }
                    }
                }
            }
            if (!responseDelivered) {
                showMessageRes(R.string.something_went_wrong)
            }
        } else {
            if (response != null) {
                val data = response.data
                if (data != null && data.message != null) {
                    responseDelivered = true
                    if (isActivated) {
                        showMessage(getString(R.string.coupon_activated))
                    } else {
                        showMessage(getString(R.string.coupon_inactivated))
                    }
                    presenter.getCouponDetails(couponCode)
                }
            }
            if (!responseDelivered) {
                showMessageRes(R.string.something_went_wrong)
            }
        }
    }

    /**
     * Injects the presenter and attaches this activity as its view; every presenter call depends
     * on both steps.
     */
    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Uses the layout's toolbar as the action bar, with a back arrow and the details title. Taps
     * on the arrow arrive as android.R.id.home in onOptionsItemSelected.
     */
    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (supportActionBar != null) supportActionBar!!.title = getString(R.string.coupon_details)
    }

    /**
     * Opens the history screen for the code taken from the intent.
     */
    fun onViewHistoryClicked(view: View) {
        val intent =
            Intent(this, CouponHistory::class.java)
        intent.putExtra("PARAM_COUPON_CODE", couponCode)
        startActivity(intent)
    }

    /**
     * An active coupon is offered the change to inactive. Any other state, including null before
     * the first fetch, is offered the change to active.
     */
    fun onMakeInactiveClicked(view: View) {
        if (active == true) showMakeActiveInactiveConfirmation(false) else showMakeActiveInactiveConfirmation(
            true
        )
    }

    fun onComingSoonClicked(view: View) {
        showMessage(getString(R.string.coming_soon))
    }

    /**
     * The share text is the app name plus a store link carrying AppConfig.orgCode. The helper also
     * gets the amount label and the coupon code.
     */
    fun onShareClicked(view: View) {
        val shareApp: String =
            getString(R.string.app_name) + " App : http://storefront.example/app/store?orgCode=" + AppConfig.orgCode
        Utility.getInstance().shareCoupon(this, shareApp, amountLabel, couponCode)
    }

    /**
     * Opens usage details for the current code.
     */
    fun onUsageDetailsClicked(view: View) {
        val intent =
            Intent(this, CouponUsageDetails::class.java)
        intent.putExtra("PARAM_COUPON_CODE", couponCode)
        startActivity(intent)
    }

    /**
     * Public coupons open the student selection screen, flagged as coming from here and given no
     * code. Private ones open student details for this code, with the editable flag.
     */
    fun onStudentsClicked(view: View) {
        if (couponType == "Public") {
            val intent = Intent(this, CouponStudentSelection::class.java)
            intent.putExtra("COUPON_DETAILS_SCREEN", true)
            startActivity(intent)
        } else {
            val intent = Intent(this, CouponStudentDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            intent.putExtra("PARAM_IS_EDITABLE", editable)
            startActivity(intent)
        }
    }

    /**
     * Coupons that apply to all courses open the course details screen with the stored minimum
     * cart value. Others open the selected-courses list for this code.
     */
    fun onCoursesClicked(view: View) {
        if (courseSelection == "All") {
            val intent = Intent(this, CouponCourseDetails::class.java)
            intent.putExtra("PARAM_COUPON_TYPE", "COUPON_DETAILS_SCREEN")
            intent.putExtra("PARAM_MINIMUM_CART_VALUE", minimumCartValue)
            startActivity(intent)
        } else {
            val intent = Intent(this, CouponSelectedCourses::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            intent.putExtra("PARAM_IS_EDITABLE", editable)
            startActivity(intent)
        }
    }

    /**
     * A non-editable coupon only shows a message. Otherwise a new sheet is built, replacing the
     * stored one, and then shown.
     */
    fun onEditMinOrderClicked(view: View) {
        if (editable) {
            showEditMinOrderSheet(amountLabel)
            if (minOrderValueSheet != null) minOrderValueSheet!!.show()
        } else {
            showMessage(getString(R.string.coupon_created_by_other_tutor))
            return
        }
    }

    fun dismissMinOrderSheet(view: View) {
        if (minOrderValueSheet != null) minOrderValueSheet!!.dismiss()
    }

    fun onSaveMinOrderValue(et_minorderValue: EditText, view: View) {
        // A blank value is refused before parsing. The same text is checked rounded up to an Int
        // and then sent as a Float.
        if (!et_minorderValue.text.toString().trim().isBlank()) {
            // Example: "0.4" rounds up to 1 and passes, then 0.4 is sent. "0" and "-0.5" both
            // round up to 0 and are refused with the not-zero message.
            if (validateMinOrderValue(ceil(et_minorderValue.text.toString().toFloat()).toInt())) {
                presenter.updateMinOrderValue(couponCode, et_minorderValue.text.toString().toFloat())
            }
        } else {
            showMessage(getString(R.string.min_order_value_not_be_empty))
        }
    }

    fun onEditUsagePerStudentClicked(view: View) {
        if (editable) {
            showEditUsagePerStudentSheet(amountLabel)
            if (usagePerStudentSheet != null) usagePerStudentSheet!!.show()
        } else {
            showMessage(getString(R.string.coupon_created_by_other_tutor))
            return
        }
    }

    fun dismissUsagePerStudentSheet(view: View) {
        if (usagePerStudentSheet != null) usagePerStudentSheet!!.dismiss()
    }

    /**
     * With unlimited unchecked, the typed whole number must be nonzero and within the overall
     * limit shown on screen. With it checked, -1 is sent as the unlimited value, but only when the
     * overall limit also reads as no limit. Otherwise the user is told per-student usage cannot
     * exceed overall usage.
     */
    fun onSaveUsagePerStudent(checkBox: CheckBox, et_usagePerStudent: EditText, view: View) {
        if (!checkBox.isChecked) {
            if (et_usagePerStudent.text.toString().trim() != "") {
                if (validatePerStudentUsage(et_usagePerStudent.text.toString().toInt())) {
                    presenter.updateUsagePerStudent(couponCode, et_usagePerStudent.text.toString().toInt())
                }
            } else {
                showMessage(getString(R.string.usage_per_student_should_not_empty))
            }
        } else {
            val usageLimit =
                findViewById<TextView>(R.id.number_couponUsageLimit).text.toString()
            // This return only ends the method; both branches yield Unit.
            return if (!usageLimit.trim().equals(getString(R.string.no_limit), ignoreCase = true)) {
                showMessage(getString(R.string.usage_per_student_should_not_be_greater_than_coupon_usage))
            } else {
                presenter.updateUsagePerStudent(couponCode, -1)
            }
        }
    }

    fun onEditOverallUsageClicked(view: View) {
        if (editable) {
            showEditOverallUsageSheet(amountLabel)
            if (overallUsageSheet != null) overallUsageSheet!!.show()
        } else {
            showMessage(getString(R.string.coupon_created_by_other_tutor))
            return
        }
    }

    fun dismissOverallUsageSheet(view: View) {
        if (overallUsageSheet != null) overallUsageSheet!!.dismiss()
    }

    /**
     * For the overall limit, a checked unlimited box sends -1 with no further checks. A typed
     * number goes through validateCouponUsage first.
     */
    fun onSaveOverallUsage(checkBox: CheckBox, et_couponUsage: EditText, view: View) {
        if (!checkBox.isChecked) {
            if (et_couponUsage.text.toString().trim() != "") {
                if (validateCouponUsage(et_couponUsage.text.toString().toInt())) {
                    presenter.updateCouponUsage(couponCode, et_couponUsage.text.toString().toInt())
                }
            } else {
                showMessage(getString(R.string.coupon_usage_minit_should_not_empty))
            }
        } else {
            presenter.updateCouponUsage(couponCode, -1)
        }
    }

    /**
     * Nothing happens until details have set active. Active coupons cannot be deleted and get an
     * information dialog; any other status gets a delete confirmation.
     */
    fun onDeleteLayoutClicked(view: View) {
        val isActive = active
        if (isActive != null) {
            if (isActive) {
                showCannotDeleteDialog()
            } else {
                showDeleteConfirmation()
            }
        }
    }

    //cannot delete dialog
    private fun showCannotDeleteDialog() {
        // An information-only dialog with a single okay button and the no-op listener. It cannot
        // be cancelled, so the user must press the button.
        val title = getString(R.string.cannot_delete_coupon)
        val message = getString(R.string.your_coupon_code_is_active_visible)
        val positiveLabel = getString(R.string.okay)
        val listner: ConfirmDialog.ConfirmDialogListener = NoOpDialogListener()
        val dialog: Dialog = ConfirmDialog(
            this, 1, R.drawable.ic_close_cross_red_circle,
            title,
            message,
            positiveLabel,
            listner,
            false,
            ""
        )
        dialog.setCancelable(false)
        if (dialog != null && !dialog.isShowing) {
            dialog.show()
        }
    }

    //Confirm delete dialog
    private fun showDeleteConfirmation() {
        // Cancel only dismisses. Delete logs an analytics event, asks the presenter to delete this
        // code, then dismisses.
        val dialog =
            AlertDialog.Builder(this).setMessage(getString(R.string.sure_to_delete_coupon, couponCode)).setCancelable(false)
                .setNegativeButton(R.string.cancel) { dialog, which -> dialog?.dismiss() }
                .setPositiveButton(R.string.delete) { dialog, which ->
                    try {
                        val map: HashMap<String, Any> = HashMap<String, Any>()
                        map.put("ACTION", "Coupon code delete")
                        map.put("couponCode", couponCode.toString())
                        AppTracker.logEvent(this, map)
                    } catch (e: Exception) {
                    }
                    presenter.deleteCoupon(couponCode)
                    dialog?.dismiss()
                }.create()
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * makeActive picks the lower-case word for the message and its upper-case form for the button
     * label. Confirming passes makeActive straight to the presenter.
     */
    private fun showMakeActiveInactiveConfirmation(makeActive: Boolean) {
        val toBeDone = if (makeActive) getString(R.string.active_small) else getString(R.string.inactive_small)
        val dialog = AlertDialog.Builder(this)
            .setMessage(
                getString(R.string.sure_to_make_coupon_active_inactive) + " " + couponCode + " " + toBeDone + "?"
            )
            .setCancelable(false)
            .setNegativeButton(
                getString(R.string.cancel)
            ) { dialog, which -> dialog?.dismiss() }
            .setPositiveButton(
                getString(R.string.make_active_inactive, toBeDone.uppercase())
            ) { dialog, which ->
                presenter.makeCouponActiveInactive(couponCode, makeActive)
                dialog?.dismiss()
            }
            .create()

        if (!dialog.isShowing) {
            dialog.show()
        }
    }


    /**
     * Builds a fresh sheet each time. The value field starts from the minimum order value
     * currently shown on screen, with the cursor at its end.
     */
    private fun showEditMinOrderSheet(amount: String?) {
        minOrderValueSheet = BottomSheetDialog(this)
        val dialogView = layoutInflater.inflate(R.layout.coupon_botomsheet_edit_minimumordervalue, null)
        minOrderValueSheet!!.setContentView(dialogView)
        // The peek height is set to the full display height, so the sheet opens at full height
        // instead of partly collapsed.
        if (minOrderValueSheet != null && minOrderValueSheet!!.getBehavior() != null) {
            val displaymetrics = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(displaymetrics)
            minOrderValueSheet!!.getBehavior().setPeekHeight(displaymetrics.heightPixels, false)
        }
        val et_minorderValue = dialogView.findViewById<EditText>(R.id.value)
        val tvAmount = dialogView.findViewById<TextView>(R.id.amount)
        val tvCouponCode = dialogView.findViewById<TextView>(R.id.couponCode)
        val btnSave = dialogView.findViewById<Button>(R.id.tvSave)
        tvAmount.text = amount
        tvCouponCode.text = couponCode
        val minOrderValue = findViewById<TextView>(R.id.number_minimumOrderValue)
        et_minorderValue.setText(minOrderValue.text.toString())
        et_minorderValue.setSelection(et_minorderValue.text.length)
        btnSave.setOnClickListener { view -> onSaveMinOrderValue(et_minorderValue, view) }
        val dismiss = dialogView.findViewById<ImageView>(R.id.tvCross)
        dismiss.setOnClickListener { view -> dismissMinOrderSheet(view) }
    }

    /**
     * Same structure as the minimum order sheet, plus an unlimited checkbox. If the screen shows
     * no limit, the field gets the unlimited text and is locked, and the box starts checked.
     */
    private fun showEditUsagePerStudentSheet(amount: String?) {
        usagePerStudentSheet = BottomSheetDialog(this)
        val dialogView = layoutInflater.inflate(R.layout.coupon_botomsheet_edit_usageperstudent, null)
        usagePerStudentSheet!!.setContentView(dialogView)
        if (usagePerStudentSheet != null && usagePerStudentSheet!!.getBehavior() != null) {
            val displaymetrics = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(displaymetrics)
            usagePerStudentSheet!!.getBehavior().setPeekHeight(displaymetrics.heightPixels, false)
        }
        val btnSave = dialogView.findViewById<Button>(R.id.tvSave)
        val et_usagePerStudent = dialogView.findViewById<EditText>(R.id.value)
        val tvAmount = dialogView.findViewById<TextView>(R.id.amount)
        val tvCouponCode = dialogView.findViewById<TextView>(R.id.couponCode)
        val checkBox = dialogView.findViewById<CheckBox>(R.id.unlimitedCheckbox)
        val tvUnlimited = dialogView.findViewById<TextView>(R.id.tvUnlimited)
        tvAmount.text = amount
        tvCouponCode.text = couponCode
        val usagePerStudent =
            findViewById<TextView>(R.id.number_usagePerStudent)
        if (usagePerStudent.text.toString().equals(getString(R.string.no_limit), ignoreCase = true)) {
            et_usagePerStudent.setText(getString(R.string.unlimited))
            disableView(et_usagePerStudent)
            checkBox.isChecked = true
        } else {
            et_usagePerStudent.setText(usagePerStudent.text.toString())
            enableView(et_usagePerStudent)
        }
        tvUnlimited.setOnClickListener { view -> toggleUnlimitedCheckbox(checkBox, view) }
        et_usagePerStudent.setSelection(et_usagePerStudent.text.length)
        // The listener is added after the box's starting state is set, so that preset does not
        // trigger it and clear the field.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onUnlimitedPerStudentChanged(
                et_usagePerStudent,
                buttonView,
                isChecked
            )
        }
        btnSave.setOnClickListener { view -> onSaveUsagePerStudent(checkBox, et_usagePerStudent, view) }
        val dismiss = dialogView.findViewById<ImageView>(R.id.tvCross)
        dismiss.setOnClickListener { view -> dismissUsagePerStudentSheet(view) }
    }

    /**
     * Tapping the unlimited label flips the box, which fires its listener and updates the field.
     */
    private fun toggleUnlimitedCheckbox(unlimitedCheckbox: CheckBox, view: View) {
        unlimitedCheckbox.isChecked = !unlimitedCheckbox.isChecked
    }

    /**
     * Mirrors the per-student sheet for the overall usage limit, seeded from the overall limit
     * shown on screen.
     */
    private fun showEditOverallUsageSheet(amount: String?) {
        overallUsageSheet = BottomSheetDialog(this)
        val dialogView = layoutInflater.inflate(R.layout.coupon_bottomsheet_editoverallusage, null)
        overallUsageSheet!!.setContentView(dialogView)
        if (overallUsageSheet != null && overallUsageSheet!!.getBehavior() != null) {
            val displaymetrics = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(displaymetrics)
            overallUsageSheet!!.getBehavior().setPeekHeight(displaymetrics.heightPixels, false)
        }
        val btnSave = dialogView.findViewById<Button>(R.id.tvSave)
        val et_couponUsage = dialogView.findViewById<EditText>(R.id.value)
        val tvAmount = dialogView.findViewById<TextView>(R.id.amount)
        val tvCouponCode = dialogView.findViewById<TextView>(R.id.couponCode)
        val checkBox = dialogView.findViewById<CheckBox>(R.id.unlimitedCheckbox)
        val tvUnlimited = dialogView.findViewById<TextView>(R.id.tvUnlimited)
        val overallUsage = findViewById<TextView>(R.id.number_couponUsageLimit)
        if (overallUsage.text.toString().equals(getString(R.string.no_limit), ignoreCase = true)) {
            et_couponUsage.setText(getString(R.string.unlimited))
            disableView(et_couponUsage)
            checkBox.isChecked = true
        } else {
            et_couponUsage.setText(overallUsage.text.toString())
            enableView(et_couponUsage)
        }
        et_couponUsage.setSelection(et_couponUsage.text.length)
        tvUnlimited.setOnClickListener { view -> toggleCheckBox(checkBox, view) }
        // Added after the starting state for the same reason as in the per-student sheet.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onUnlimitedCheckedChanged(
                et_couponUsage,
                buttonView,
                isChecked
            )
        }
        tvAmount.text = amount
        tvCouponCode.text = couponCode
        btnSave.setOnClickListener { view -> onSaveOverallUsage(checkBox, et_couponUsage, view) }
        val dismiss = dialogView.findViewById<ImageView>(R.id.tvCross)
        dismiss.setOnClickListener { view -> dismissOverallUsageSheet(view) }
    }

    private fun toggleCheckBox(unlimitedCheckbox: CheckBox, view: View) {
        unlimitedCheckbox.isChecked = !unlimitedCheckbox.isChecked
    }

    /**
     * Locks the field while it shows the unlimited text, so it cannot be edited or focused.
     */
    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Reverses disableView so the user can type a number again.
     */
    private fun enableView(view: View) {
        view.isEnabled = true
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.isClickable = true
    }

    /**
     * Only a rounded value of exactly 0 is refused here.
     */
    private fun validateMinOrderValue(minOrderValue: Int): Boolean {
        if (minOrderValue == 0) {
            showMessage(getString(R.string.min_order_value_not_0))
            return false
        }
        return true
    }

    /**
     * Checks run in order. A per-student value shown as unlimited refuses any finite overall
     * limit, 0 is refused, and an overall limit below the per-student value is refused. Example:
     * per-student 3 with overall 2 is refused; overall 3 or 5 passes.
     */
    private fun validateCouponUsage(couponUsage: Int): Boolean {
        val usagePerStudent =
            findViewById<TextView>(R.id.number_usagePerStudent).text.toString()
        if (usagePerStudent.trim().equals(getString(R.string.no_limit), ignoreCase = true)) {
            showMessage(getString(R.string.coupon_usage_limit_not_be_lesser_than_usage_per_student))
            return false
        }
        if (couponUsage == 0) {
            showMessage(getString(R.string.coupon_usage_not_be_0))
            return false
        }
        // Reaching this line means the per-student text is not the no-limit string, and it is
        // parsed as a whole number.
        if (findViewById<TextView>(R.id.number_usagePerStudent).text.toString().toInt() > couponUsage) {
            showMessageRes(R.string.coupon_usage_limit_not_be_lesser_than_usage_per_student)
            return false
        }
        return true
    }

    /**
     * Zero is refused. An unlimited overall limit then accepts any other value; otherwise a
     * per-student value above the overall limit is refused. Example: overall 10 with per-student
     * 12 is refused, and 10 passes.
     */
    private fun validatePerStudentUsage(usagePerStudent: Int): Boolean {
        if (usagePerStudent == 0) {
            showMessage(getString(R.string.usqage_should_not_0))
            return false
        }
        val couponLimit =
            findViewById<TextView>(R.id.number_couponUsageLimit).text.toString()
        if (couponLimit.trim().equals(getString(R.string.no_limit), ignoreCase = true)) {
            return true
        }
        if (findViewById<TextView>(R.id.number_couponUsageLimit).text.toString().toInt() < usagePerStudent) {
            showMessageRes(R.string.usage_per_student_should_not_be_greater_than_coupon_usage)
            return false
        }
        return true
    }

    /**
     * Checking fills and locks the field with the unlimited text. Unchecking clears and unlocks
     * it, so a number must be typed before saving.
     */
    fun onUnlimitedCheckedChanged(et_couponUsage: EditText, buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            et_couponUsage.setText(getString(R.string.unlimited))
            disableView(et_couponUsage)
        } else {
            et_couponUsage.setText("")
            enableView(et_couponUsage)
        }
    }

    /**
     * Same behaviour as onUnlimitedCheckedChanged, for the per-student field.
     */
    fun onUnlimitedPerStudentChanged(et_usagePerStudent: EditText, buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            et_usagePerStudent.setText(getString(R.string.unlimited))
            disableView(et_usagePerStudent)
        } else {
            et_usagePerStudent.setText("")
            enableView(et_usagePerStudent)
        }
    }

    /**
     * Formats epoch milliseconds in the default locale and time zone. For example, 0 in a UTC zone
     * with an English locale gives "Jan 01, 12:00 AM".
     */
    private fun formatDateTime(datetime: Long): String {
        val netDate = Date(datetime)
        val sdf = SimpleDateFormat("MMM dd, hh:mm aa", Locale.getDefault())
        return sdf.format(netDate)
    }

    /**
     * Reads the text as epoch milliseconds. Null text gives null, which leaves the target view
     * empty.
     */
    private fun formatDateString(strDateTime: String?): String? {
        val millis = strDateTime?.toLong()
        return if (millis != null) {
            formatDateTime(millis)
        } else {
            null
        }
    }

    /**
     * A listener whose callbacks do nothing, used by the information-only cannot-delete dialog.
     */
    private class NoOpDialogListener : ConfirmDialog.ConfirmDialogListener {
        override fun onPositiveClicked(requestCode: Int) {
        }

        override fun onNegativeClicked(requestCode: Int) {
        }
    }

    companion object
}
