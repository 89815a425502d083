/*
 * Lets the user buy one course together with recommended courses as a bundle, and pays for it
 * through CommonOnlinePayActivity. onCreate reads the course, order, coupon and state extras and a
 * JSON overview model from the intent. It then injects and attaches the presenter, binds the views
 * and asks the presenter for the overview and the bundles. Presenter callbacks feed the course and
 * price lists. A buy click requests the bundle price, onBundlePriceFetched starts payment, and the
 * payment result is handed back to the presenter. The payment fields below are mutable state
 * shared by all these callbacks, so their order of updates matters.
 */
package co.valmera.app.ui.common.recommendcourse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.recommendcourse.adapter.RecommendPriceAdapter
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.vs.R

import com.github.siyamed.shapeimageview.RoundedImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import co.valmera.app.data.analytics.AppTracker
import co.valmera.app.ui.base.ActivityComponent
import shared.app.core.ui.common.bundle.RecommendBundleCourseView
import shared.app.core.ui.common.bundle.RecommendBundleCoursePresenter
import shared.app.core.ui.common.bundle.adapter.CourseAdapter
import shared.app.core.ui.common.store.course.state.StatePickerAdapter
import co.valmera.app.utils.ImageUtils

import javax.inject.Inject

/**
 * A screen to buy the selected course together with recommended courses as a bundle.
 */
class RecommendBundleCourseActivity : BaseActivity(), RecommendBundleCourseView,
    CourseAdapter.CourseSelectionListener {

    /**
     * Payment related variables
     */
    private var courseId: Int? = null
    /**
     * Starts as the intent's ORDER_ID and is replaced by onOrderCreated; a successful payment
     * result force-unwraps it, so it must be non-null by then.
     */
    private var orderId: String? = null
    private var amount: Long? = null
    /**
     * Integer flag copied from the intent (0 when absent) and passed unchanged to payment and to
     * the presenter.
     */
    private var couponApplied: Int = 0
    private var redemptionId: String? = null
    private var couponCode: String? = null
    /**
     * State name passed in by the caller, "" when absent; when not blank it wins over
     * selectedState in onActivityResult.
     */
    private var stateName: String = ""
    /**
     * Starts as a fresh States instance rather than null, because setupStatePicker force-unwraps
     * it; onStateFetched may later set it to null.
     */
    var selectedState: GetOverviewModel.States? = GetOverviewModel.States()

    private var stateDialog: BottomSheetDialog? = null
    /**
     * Mirrors the "set as default" checkbox and is forwarded to the presenter on payment success.
     */
    private var setAsDefault: Boolean = false

    /**
     * Deserialized from the intent's JSON extra in readIntentExtras and only assigned there.
     */
    var overviewModel: GetOverviewModel.OverViewCourseModel? = null
        private set

    var courseDetails: GetOverviewModel.OverviewCourseDetailModel? = null
        private set

    private var courseAdapter: CourseAdapter? = null
    private var priceAdapter: RecommendPriceAdapter? = null
    @Inject
    lateinit var presenter: RecommendBundleCoursePresenter<RecommendBundleCourseView>

    /**
     * Extras must be read before initViews and setupStatePicker, which both use overviewModel, and
     * the presenter must be injected before start().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitvity_recommend_bundle_course)
        readIntentExtras()
        attachPresenter()
        initViews()
        presenter.start()
        setupStatePicker()
        setupBuyButton()
        // getIntExtra defaults to 0, so courseId is never null here; a missing extra sends "0".
        presenter.fetchCourseOverview(courseId.toString())
        presenter.fetchBundles(courseId = courseId.toString(), null)
    }

    override fun onBundlesFetched(bundleDataModel: BaseBundleModel) {
        updateBundleAdapter(model = bundleDataModel)
    }

    /**
     * Only the first coupon's price details are shown. The submit button value both labels the buy
     * button and becomes the amount sent to payment.
     */
    override fun onCouponsFetched(model: CourseCouponsModel?) {
        model?.data?.couponsList?.getOrNull(0)?.priceDetails?.let {
            priceAdapter?.updatePriceDetails(it)
        }
        model?.data?.label?.submitButton?.let {
            findViewById<Button>(R.id.btn_bottom).text = it.text
            amount = it.value
        }
    }

    override fun onPurchaseCompleted() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setupBuyButton() {
        findViewById<Button>(R.id.btn_bottom).setOnClickListener {
            onBuyButtonClick(it)
        }
    }

    /**
     * The click only asks for a bundle price; payment begins when the presenter answers through
     * onBundlePriceFetched.
     */
    private fun onBuyButtonClick(view: View) {
        fetchBundlePrice()
    }

    /**
     * Refreshes the course list for the new price before launching payment.
     */
    override fun onBundlePriceFetched() {
        courseAdapter?.refresh()
        startPayment()
    }

    /**
     * A newly created order id is stored and payment is launched straight away.
     */
    override fun onOrderCreated(orderId: String, response: String) {
        this.orderId = orderId
        startPayment()
    }

    override fun onStateFetched(states: GetOverviewModel.States?) {
        this.selectedState = states
    }

    private fun startPayment() {
        // A state has to be picked before paying when none is selected or passed in
        if (selectedState?.name == "" && stateName.trim().isNullOrBlank()) {
            showStateDialog()
            return
        }
        // Any exception from tracking is caught and ignored, so payment launch still proceeds.
        try {
            AppTracker.trackEvent(
                this, hashMapOf<String, Any>().apply {
                    this["ACTION"] = "Bundling buy click"
                    this["couponCode"] = couponCode.toString()
                }
            )
        } catch (e: Exception) {
        }
        // Request code 6009 is what onActivityResult matches; the amount falls back to 0 if no
        // submit button value has arrived. PARAM_STATE carries selectedState's name, not
        // stateName.
        startActivityForResult(
            Intent(this, CommonOnlinePayActivity::class.java).putExtra(
                "PARAM_AMOUNT",
                amount ?: 0L
            ).putExtra("PARAM_ID", orderId)
                .putExtra("PARAM_ID_LABEL", "orderId")
                .putExtra(
                    "PARAM_IS_COUPON_APPLIED",
                    couponApplied
                ).putExtra("PARAM_COUPON_CODE", couponCode)
                .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                .putExtra("PARAM_COURSE_ID", courseId.toString())
                .putExtra("PARAM_COURSE_NAME", overviewModel?.details?.name)
                .putExtra("PARAM_STATE", selectedState?.name),
            6009
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // getLongExtra returns a Long whenever data is non-null, so this test really checks that a
        // result Intent came back; without one the screen closes.
        if (data?.getLongExtra("PARAM_AMOUNT", 0L) != null) {
            // For example, a stateName of "  " is blank, so the picked state's name is used
            // instead.
            val finalState: String? =
                if (stateName.isNotBlank()) stateName else selectedState?.name
            when {
                // Only success with request code 6009 is forwarded. The order id and the Razorpay
                // id are force-unwrapped, so a missing one throws here.
                requestCode == 6009 && resultCode == Activity.RESULT_OK -> {
                    presenter.onPaymentSuccess(
                        orderId = orderId!!, razorPayID = data?.getStringExtra(
                            CommonOnlinePayActivity.PARAM_RAZORPAY_ID
                        )!!, amount = data.getLongExtra("PARAM_AMOUNT", 0L),
                        finalState,
                        couponApplied, redemptionId, couponCode = couponCode, setDefault = setAsDefault
                    )
                    // The screen stays open after a success; onPurchaseCompleted is what sets
                    // RESULT_OK and finishes.
                    return
                }
                else -> {
                    finish()
                }
            }
        } else {
            finish()
        }
    }

    /**
     * The HashSet merges the main course with the adapter's selections and drops duplicates. For
     * example, courseId 12 with selections {12, 30} sends {12, 30}.
     */
    private fun fetchBundlePrice(){
        val selectedCourses = HashSet<Int?>()
        selectedCourses.add(courseId)
        courseAdapter?.getSelectedCourses()?.let {
            selectedCourses.addAll(it)
        }
        presenter.fetchBundlePrice(
            courseIds = selectedCourses,
            orderId = orderId,
            redemptionId = redemptionId,
            amount = amount,
            couponCode = couponCode,
            couponApplied = couponApplied
        )
    }

    /**
     * Runs once in onCreate and builds the dialog only when the intent's overview has states;
     * otherwise stateDialog stays null and the dialog can never be shown.
     */
    private fun setupStatePicker() {
        if (overviewModel != null && overviewModel?.states != null) {
            val statesList = overviewModel?.states
            val adapter = layoutInflater.inflate(
                R.layout.layout_bottom_sheet_state_picker, null
            )
            stateDialog = BottomSheetDialog(this)
            val recycler = adapter.findViewById<RecyclerView>(R.id.rv_country)
            val iconClose = adapter.findViewById<ImageView>(R.id.iv_close)
            val primaryButton = adapter.findViewById<Button>(R.id.btn_bottom)
            val defaultStateCheckBox: CheckBox = adapter.findViewById(R.id.cb_set_def)
            // The same list is passed as both the working list and the original list.
            val statePickerAdapter = StatePickerAdapter(
                countryAndStateList = statesList!!, originalCountryList = statesList,
                selectedState = selectedState!!, listener = object : StatePickerAdapter.StatePickerListener {
                    // A pick is written to selectedState right away, so it persists even if the
                    // dialog is closed without confirming.
                    override fun onStateSelected(countryResponse: GetOverviewModel.States) {
                        selectedState = countryResponse
                    }
                })
            defaultStateCheckBox.setOnCheckedChangeListener { compoundButton, b ->
                onSetDefaultChecked(compoundButton, b)
            }
            primaryButton.setOnClickListener {
                onStateConfirmClick(defaultStateCheckBox, it)
            }
            recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            recycler.adapter = statePickerAdapter
            iconClose.setOnClickListener {
                onStateDialogCloseClick(it)
            }
            stateDialog?.setContentView(adapter)
        }
    }

    private fun onStateDialogCloseClick(view: View) {
        stateDialog?.dismiss()
    }

    /**
     * A confirmed state records the default flag and re-requests the bundle price, which leads
     * back into startPayment via onBundlePriceFetched. Both branches dismiss the dialog.
     */
    private fun onStateConfirmClick(defaultStateCheckBox: android.widget.CheckBox, it: View?) {
        // A null selectedState also passes this check, because null differs from "".
        if (selectedState?.name != "") {
            setAsDefault = defaultStateCheckBox.isChecked
            fetchBundlePrice()
            stateDialog?.dismiss()
        } else {
            showMessage(getString(R.string.select_your_state))
            stateDialog?.dismiss()
        }
    }

    fun showStateDialog() {
        stateDialog?.show()
    }

    private fun onSetDefaultChecked(compoundButton: CompoundButton, checked: Boolean) {
        setAsDefault = checked
    }

    /**
     * No view model component is supplied for this screen.
     */
    override fun getViewModel(): ActivityComponent? {
        return null
    }

    /**
     * Missing extras leave courseId and couponApplied at 0 and stateName at "". Gson returns null
     * for a null JSON string, so overviewModel and courseDetails are then null.
     */
    private fun readIntentExtras() {
        courseId = intent.getIntExtra(COURSE_ID, 0)
        orderId = intent.getStringExtra(ORDER_ID)
        couponApplied = intent.getIntExtra("PARAM_IS_COUPON_APPLIED", 0)
        redemptionId = intent.getStringExtra("PARAM_REDEMPTION_ID")
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        stateName = intent.getStringExtra("PARAM_STATE") ?: ""
        val type = object : TypeToken<GetOverviewModel.OverViewCourseModel>() {}.type
        overviewModel =
            Gson().fromJson(intent.getStringExtra(COURSE_OVERVIEW_MODEL), type)
        courseDetails = overviewModel?.details
    }


    /**
     * Injection has to come first, since presenter is lateinit and any earlier access throws.
     */
    private fun attachPresenter() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    private fun initViews() {
        setupToolbar()
        bindSelectedCourse()

        findViewById<RecyclerView>(R.id.rv_courseList).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter gets this activity, which implements CourseSelectionListener, along with the
        // overview model.
        courseAdapter = CourseAdapter(this, overviewModel)
        findViewById<RecyclerView>(R.id.rv_courseList).adapter = courseAdapter

        findViewById<RecyclerView>(R.id.rv_priceList).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        priceAdapter = RecommendPriceAdapter()
        findViewById<RecyclerView>(R.id.rv_priceList).adapter = priceAdapter
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.purchase_course)
    }

    /**
     * Fills the static "selected course" card from courseDetails and the overview's price details.
     */
    private fun bindSelectedCourse() {
        findViewById<LinearLayout>(R.id.ll_subheading).visibility = View.GONE
        findViewById<View>(R.id.sectionItem)?.findViewById<TextView>(R.id.textView)?.text =
            getString(R.string.selected_course_caps)
        findViewById<View>(R.id.sectionItem)?.findViewById<TextView>(R.id.tvEmblem)?.visibility =
            View.GONE
        findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.heading)?.text =
            courseDetails?.name
        findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.tv_subheading)?.text =
            courseDetails?.description
        findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.tv_emblem_text)?.text =
            courseDetails?.label?.text
        findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.tv_price_text)?.text =
            "${getString(R.string.rupee_symbol)} ${overviewModel?.priceDetails?.coursePrice}/-"
        // A totalAmount of -1 hides the struck-through price; any other value, including null, is
        // written as text.
        if (overviewModel?.priceDetails?.totalAmount?.compareTo(-1) == 0) {
            findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.tv_striked_price_text)
                ?.visibility = View.GONE
        } else {
            findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.tv_striked_price_text)
                ?.text = overviewModel?.priceDetails?.totalAmount.toString()
        }
        // Only a discount of exactly 0.0 hides the percentage view.
        if (courseDetails?.discount == 0.0f) {
            findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.tv_off_percent_text)
                .visibility = View.GONE
        } else {
            findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.tv_off_percent_text)
                ?.text = courseDetails?.discount.toString()
        }
        if (courseDetails?.tag != null) {
            findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.tv_left_label)
                ?.text = courseDetails?.tag?.text
        }
        // INVISIBLE rather than GONE keeps the triangle's space in the layout when there is no
        // tag.
        if (courseDetails?.tag == null) {
            findViewById<View>(R.id.selectedCourse).findViewById<ImageView>(R.id.iv_left_label_triangle).visibility =
                View.INVISIBLE
        }
        findViewById<View>(R.id.selectedCourse).findViewById<TextView>(R.id.tv_course_cart_status).visibility =
            View.GONE
        findViewById<View>(R.id.selectedCourse).findViewById<ImageView>(R.id.iv_course_cart_status).visibility =
            View.GONE

        ImageUtils.loadImage(
            findViewById<View>(R.id.selectedCourse).findViewById<RoundedImageView>(R.id.img_Thumbnail),
            courseDetails?.thumbnail,
            R.drawable.course_placeholder
        )
        ImageUtils.loadImage(
            findViewById<View>(R.id.selectedCourse)?.findViewById<ImageView>(R.id.img_subheading_icon),
            courseDetails?.label?.iconUrl,
            R.drawable.course_placeholder
        )

    }

    /**
     * Listeners
     */
    override fun onSelectedCoursesChanged(selectedCourses: HashSet<Int>) {
        // Every selection change re-fetches bundles for the main course with the full current
        // selection set.
        presenter.fetchBundles(courseId = courseId.toString(), selectedCourses)
    }

    private fun updateBundleAdapter(model: BaseBundleModel) {
        courseAdapter?.setBundleData(model)
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Intent extra keys for callers; the payment extras are written as string literals elsewhere
     * in this class.
     */
    companion object {
        const val COURSE_ID = "COURSE_ID"
        const val ORDER_ID = "ORDER_ID"
        const val COURSE_OVERVIEW_MODEL = "COURSE_OVERVIEW_MODEL"
    }
}
