/*
 * Hosts a course's batch content screen, shows folder or single-content fragments, and drives the
 * purchase of locked content. onCreate reads either a VIEW deep link or intent extras, shows a
 * BatchContentFragment and asks the presenter for the course overview. The presenter answers
 * through onOverviewLoaded and onCouponLoaded, which fill the shared fields: overview model,
 * selected state, coupon values and installment flags. Fragment and presenter callbacks lead to
 * onBuyNowClicked, which opens the recommendation screen or the online payment screen, or first
 * asks for a state in the bottom-sheet picker. Results return through onActivityResult: request
 * 6009 starts payment verification and 3842 finishes the activity with RESULT_OK.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.States
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import co.valmera.app.ViewIds
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.utils.ViewUtils
import app.core.main.ui.common.videostore.batchdetail.ContentPresenter
import app.core.main.ui.common.videostore.batchdetail.ContentView
import app.core.main.ui.common.videostore.batchdetail.overview.InstallmentBottomSheet
import shared.app.core.ui.common.store.course.state.StatePickerAdapter
import app.core.main.ui.common.videostore.batchdetail.content.BatchContentFragment
import javax.inject.Inject

/**
 * Acts as the fragment's content listener, the presenter's view and the installment sheet's
 * listener, so callbacks from all three write into the same fields.
 */
class ContentActivity : BaseActivity(), BatchContentFragment.ContentListener, ContentView,
    InstallmentBottomSheet.InstallmentListener {

    companion object {
    }

    /**
     * Injected in initPresenter. As a lateinit property, any use before that call throws, so
     * onCreate injects before it loads anything.
     */
    @Inject
    lateinit var presenter: ContentPresenter<ContentView>

    /**
     * Written by the picker checkbox and the confirm button, and read in onActivityResult so it
     * can be passed to verifyPayment.
     */
    private var isSetAsDefault = false

    /**
     * Set by onOrderIdReceived, sent to both payment screens and to purchaseCourse, and cleared
     * after a verified payment.
     */
    var orderId: String? = null
    var couponCode: String? = null
    var redemptionId: String? = null
    /**
     * 1 only when the coupon label has both text and a redeem id, otherwise 0. It travels as an
     * int extra and as a purchaseCourse argument.
     */
    var couponApplied: Int = 0
    /**
     * Becomes true only for preview courses with a positive payable amount. It sends Buy Now to
     * the recommendation screen and is reset after verification.
     */
    var recommendedCourseAvailable: Boolean = false
    var overViewModel: OverViewModel? = null
    /**
     * Starts from the PURCHASED_VIA_INSTALLMENT extra and is overwritten only when the overview
     * carries a value.
     */
    var purchasedViaInstallment = false
    var hasInstallmentAlert = false

    /**
     * Comes from the PARAM_AMOUNT extra, or is -1L for a deep link, and is replaced by each
     * fragment callback. It is the amount sent to payment and purchase calls.
     */
    private var amount: Long = 0L
    private var folderId: Int? = null
    private var courseId: Int? = null
    private var isFreeContent: Int? = null
    private var contentModel: ContentBaseModel? = null
    /**
     * closeActivity finishes the screen only when this is true, which happens only in the
     * detail-view launch branch.
     */
    private var isDetailView: Boolean? = false
    /**
     * Built by showStatePicker and only shown by showStateSheet. It stays null until an overview
     * with states arrives, so showStateSheet does nothing before then.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Replaced by the overview's state and then by the picker. Its name decides whether Buy Now
     * goes straight to payment.
     */
    private var selectedState: States = States()

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    /**
     * Example: a label with text but no redeem id gives couponApplied 0, and both fields are then
     * reset to empty strings, so a half-filled coupon is never sent. A null model or null data
     * leaves the fields unchanged.
     */
    override fun onCouponLoaded(couponData: CourseCouponsModel?) {
        couponData?.data?.apply {
            couponCode = label?.text
            redemptionId = label?.redeemId
            couponApplied = if (redemptionId != null  && couponCode != null) 1 else 0
            if (couponApplied == 0) {
                redemptionId = ""
                couponCode = ""
            }
        }
    }

    /**
     * Called by the presenter after loadCourseOverview. Each call rebuilds the state picker when
     * the course lists states, which discards any earlier dialog.
     */
    override fun onOverviewLoaded(overViewModel: OverViewModel?, selectedState: States) {
        this.selectedState = selectedState
        this.overViewModel = overViewModel
        overViewModel?.overViewCourseModel?.states?.let { showStatePicker(it) }

        // Example: isPreview equals YES but totalPayableAmount is 0. The block is skipped and
        // recommendedCourseAvailable keeps its previous value instead of becoming false.
        if (overViewModel != null && overViewModel.overViewCourseModel?.priceDetails?.isPreview == AppConstants.STATUS.YES.value &&
            overViewModel.overViewCourseModel!!.priceDetails!!.totalPayableAmount > 0L
        ) {
            recommendedCourseAvailable =
                overViewModel.overViewCourseModel?.metadata?.isRecommendedCourseAvailable == 1
        }
        // The flag is raised only for alert state 2 with an alert present. Nothing here lowers it
        // again.
        if (overViewModel?.overViewCourseModel?.installments?.installmentAlertState == 2){
            if (overViewModel?.overViewCourseModel?.installments?.installmentAlert != null) {
                hasInstallmentAlert = true
            }
        }
        // Only a non-null flag overrides the value read from the intent. The conversion is done by
        // ViewUtils.isInstallmentFlagSet.
        overViewModel?.overViewCourseModel?.installments?.purchasedViaInstallment?.let { purchasedValue ->
            purchasedViaInstallment = ViewUtils.isInstallmentFlagSet(purchasedValue)
        }
    }

    /**
     * Returns RESULT_OK to the launching activity before closing.
     */
    override fun onPaymentSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onAnalyticsEvent(eventName: String, deliveryMechanism: Boolean) {
        // no implementation
    }

    /**
     * Stores the order id first, so onBuyNowClicked includes it in the extras it sends.
     */
    override fun onOrderIdReceived(orderId: String?) {
        this.orderId = orderId
        onBuyNowClicked()
    }

    /**
     * The fragment's amount replaces the stored one and becomes the amount for later payments.
     * Opening the folder adds a back-stack entry.
     */
    override fun onFolderSelected(folderId: Int, amount: Long, courseId: Int, title: String) {
        supportActionBar!!.title = title
        this.amount = amount
        showFolderContent(folderId, courseId)
    }

    /**
     * contentModel must not be null here, because the non-null assertion throws otherwise.
     */
    override fun onContentOpened(
        courseId: Int, contentModel: ContentBaseModel?, amount: Long, title: String
    ) {

        supportActionBar!!.title = title
        this.amount = amount
        showContentDetails(courseId, contentModel!!)
    }

    override fun onResultEmpty() {
        // no implementation
    }

    override fun isPurchasedViaInstallment(): Boolean {
        return purchasedViaInstallment
    }

    /**
     * Takes one of three paths: recommendation screen, direct payment, or the state picker when no
     * state name is set yet.
     */
    fun onBuyNowClicked() {
        if (recommendedCourseAvailable) {
            val gson = Gson()
            val strOverViewModel: String = gson.toJson(overViewModel?.overViewCourseModel)
            // The overview is passed as a JSON string. Request code 3842 is matched in
            // onActivityResult and ends in onPaymentSuccess.
            startActivityForResult(
                Intent(
                    this,
                    RecommendBundleCourseActivity::class.java
                ).putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedState.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", strOverViewModel),
                3842
            )
        } else {
            // Payment needs a state. Without one, the picker opens, and its confirm button calls
            // presenter.purchaseCourse instead of starting payment directly.
            if (selectedState.name != "") {
                AppConstants.trackEvent(this, "Buy now click student")
                // Request code 6009 is the code onActivityResult checks before verifying the
                // payment. The course id is sent as text, and the order id goes under PARAM_ID
                // with its label.
                startActivityForResult(
                    Intent(
                        this,
                        CommonOnlinePayActivity::class.java
                    ).putExtra("PARAM_AMOUNT", amount)
                        .putExtra("PARAM_ID", orderId)
                        .putExtra("PARAM_ID_LABEL", "orderId")
                        .putExtra(
                            "PARAM_IS_COUPON_APPLIED", couponApplied
                        )
                        .putExtra("PARAM_COUPON_CODE", couponCode)
                        .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                        .putExtra("PARAM_COURSE_ID", courseId.toString())
                        .putExtra(
                            "PARAM_COURSE_NAME",
                            overViewModel?.overViewCourseModel?.details?.name
                        )
                        .putExtra("PARAM_STATE", selectedState.name),
                    6009
                )
            } else {
                showStateSheet()
            }
        }
    }

    /**
     * Purchases only when the alert state is not 3 and ViewUtils reports an installment purchase.
     * It uses the stored amount field and the installment id, with no order id.
     */
    override fun onInstallmentPayment(amount: Long) {
        if (overViewModel?.overViewCourseModel?.installments?.installmentAlertState != 3 &&
            ViewUtils.isInstallmentPurchased(
                overViewModel?.overViewCourseModel?.installments?.purchasedViaInstallment
            )
        ) {
            val installmentId = overViewModel?.overViewCourseModel?.installments?.installmentId
            courseId?.let {
                presenter.purchaseCourse(
                    it, redemptionId, this.amount, couponCode, couponApplied, null, installmentId)
            }
        }

    }

    override fun showInstallmentAlert() {
        showInstallmentAlertInternal()
    }

    /**
     * With a null overview the state compares as null, which passes both checks, but the alert
     * lookup is then null and no sheet is shown. The sheet opens only for states other than 0 and
     * 3 that carry an alert.
     */
    fun showInstallmentAlertInternal() {
        if (overViewModel?.overViewCourseModel?.installments?.installmentAlertState != 0) {
            if (overViewModel?.overViewCourseModel?.installments?.installmentAlertState != 3) {
                overViewModel?.overViewCourseModel?.installments?.installmentAlert?.let {
                    InstallmentBottomSheet.newInstance(it, this)
                        .show(supportFragmentManager, "PaymentInstallmentBottomSheet")
                }
            }
        }
    }

    /**
     * The installment branch sends the installment id and no order id. The other branch sends the
     * order id without an installment. In both, a missing course id shows a generic error instead
     * of purchasing.
     */
    override fun proceedToPayment() {
        overViewModel?.overViewCourseModel?.installments?.installmentId.let { installmentId ->
            if (ViewUtils.hasInstallmentId(installmentId) &&
                ViewUtils.isInstallmentPurchased(
                    overViewModel?.overViewCourseModel?.installments?.purchasedViaInstallment)
            ) {
                courseId?.let {
                    presenter.purchaseCourse(
                        it, redemptionId, amount, couponCode, couponApplied, null, installmentId)
                } ?: run {
                    showMessage(getString(R.string.something_went_wrong))
                }
            } else {
                courseId?.let {
                    presenter.purchaseCourse(
                        it, redemptionId, amount, couponCode, couponApplied, orderId)
                } ?: run {
                    showMessage(getString(R.string.something_went_wrong))
                }
            }
        }

    }
    fun isSetAsDefault(): Boolean {
        return isSetAsDefault
    }

    /**
     * A null or false isDetailView leaves the activity open.
     */
    override fun closeActivity() {
        isDetailView?.let {
            if (it) {
                finish()
            }
        }
    }

    fun getSelectedState(): States {
        return selectedState
    }

    /**
     * Each call replaces frame_layout and adds a back-stack entry, so a count of 1 in
     * onBackPressed means only the first fragment is showing. The default -1 is passed when no
     * free-content flag is given.
     */
    fun showFolderContent(folderId: Int, courseId: Int, isFreeContent: Int = -1) {
        supportFragmentManager.beginTransaction().setCustomAnimations(
            android.R.anim.slide_in_left, android.R.anim.slide_out_right
        ).replace(R.id.frame_layout, BatchContentFragment.newFolderInstance(folderId, courseId, isFreeContent), "ContentFragment")
            .addToBackStack("ContentFragment").commit()
    }

    /**
     * Uses the same container, tag and back-stack handling as showFolderContent, so back presses
     * undo either kind of screen the same way.
     */
    fun showContentDetails(courseId: Int, contentModel: ContentBaseModel) {
        supportFragmentManager.beginTransaction().setCustomAnimations(
            android.R.anim.slide_in_left, android.R.anim.slide_out_right
        ).replace(
                R.id.frame_layout,
                BatchContentFragment.newContentInstance(courseId, contentModel),
                "ContentFragment"
            ).addToBackStack("ContentFragment").commit()
    }

    /**
     * Injection must come before attachView, because presenter is lateinit and filled by the
     * component.
     */
    fun initPresenter() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }


    /**
     * Both getters return the stored amount, which is never null despite the nullable return type.
     */
    override fun getAmount(): Long? {
        return amount
    }

    override fun getPaymentAmount(): Long? = amount

    /**
     * Builds the dialog but does not show it. The adapter receives the list twice along with the
     * current selection.
     */
    fun showStatePicker(stateList: ArrayList<States>) {
        val contentView =
            layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
        bottomSheetDialog = BottomSheetDialog(this)
        val recPackage = contentView.findViewById<RecyclerView>(R.id.rv_country)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        val btnBottom = contentView.findViewById<Button>(R.id.btn_bottom)
        val cbSetDefault = contentView.findViewById<CheckBox>(R.id.cb_set_def)

        val statePickerAdapter = StatePickerAdapter(stateList,
            stateList,
            selectedState, object : StatePickerAdapter.StatePickerListener {
            // Each tap writes selectedState at once, so the choice persists even if the sheet is
            // closed without confirming.
            override fun onStateSelected(countryResponse: States) {
                selectedState = countryResponse
            }
        })
        // The checkbox updates the flag at once, and the confirm button re-reads isChecked, so
        // both paths agree.
        cbSetDefault.setOnCheckedChangeListener { button, b ->
            isSetAsDefault = b
        }
        // With a state, confirm purchases using the order id and no installment, then closes.
        // Without one, it shows a prompt and closes.
        btnBottom.setOnClickListener {
            if(selectedState.name != ""){
                isSetAsDefault = cbSetDefault.isChecked
                courseId?.let {
                    presenter.purchaseCourse(it, redemptionId, amount, couponCode, couponApplied, orderId)
                }?: run { showMessageRes(R.string.something_went_wrong) }
                bottomSheetDialog?.dismiss()
            } else {
                showMessage(getString(R.string.select_your_state))
                bottomSheetDialog?.dismiss()
            }
        }
        recPackage.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recPackage.adapter = statePickerAdapter
        ivClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.setContentView(contentView)
    }

    /**
     * Results other than 6009 or 3842 with RESULT_OK, including cancellations, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The PARAM_ID and PARAM_RAZORPAY_ID extras must be present, because the non-null
        // assertions throw otherwise. Nothing happens when courseId is null.
        if (requestCode == 6009 && resultCode == RESULT_OK) {
            val isSetAsDefault = isSetAsDefault()
            val selectedState = getSelectedState()
            this.courseId?.let {
                // Installment numbers and the installment id come from the overview and are null
                // for courses without installments.
                val installmentInstallmentNumbers = overViewModel?.overViewCourseModel?.installments?.paidInstallmentSummary?.installmentNumbers
                val installmentId = overViewModel?.overViewCourseModel?.installments?.installmentId
                presenter.verifyPayment(
                    data!!.getStringExtra("PARAM_ID")!!,
                    data.getStringExtra("PARAM_RAZORPAY_ID")!!,
                    data.getLongExtra("PARAM_AMOUNT", 0),
                    isSetAsDefault, selectedState.name, selectedState.key, couponApplied, redemptionId, couponCode,
                    installmentInstallmentNumbers, installmentId
                )
                // Clearing order, coupon and recommendation data after the verification call means
                // a later purchase starts without stale values.
                orderId = null
                redemptionId = null
                couponCode = null
                couponApplied = 0
                recommendedCourseAvailable = false
            }
        } else if (requestCode == 3842 && resultCode == RESULT_OK) {
            onPaymentSuccess()
        }
    }

    override fun onBackPressed() {
        // When only the first fragment remains and no activity of the task lies beneath this one,
        // the detail screen for the course is opened so back does not leave the app empty.
        // Otherwise the activity just finishes.
        if (supportFragmentManager.backStackEntryCount == 1) {
            if(isTaskRoot){
                val intent = Intent(this, OnlineBatchDetailActivity::class.java)
                intent.putExtra("PARAM_COURSE_ID", courseId)
                startActivity(intent)
                finish()
            }else{
                finish()
            }
        } else {
            // With more entries, the default behaviour pops the newest fragment.
            super.onBackPressed()
        }
    }

    /**
     * Order matters: the layout must exist before the toolbar lookup, and injection must happen
     * before any presenter call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        setupToolbar()
        initPresenter()

        // Deep link: more than 3 path segments are required, with folder id at index 2 and course
        // id at index 3. For example, segments [a, b, 12, 345] give folder 12 and course 345. A
        // non-numeric segment throws, the exception is printed, and the screen stays empty.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                val path = intent.data!!.pathSegments
                if (path.size > 3) {
                    folderId = path[2].toInt()
                    courseId = path[3].toInt()
                    // -1L marks the amount as unknown until a fragment callback supplies one.
                    amount = -1L
                    supportActionBar?.title = ""
                    showFolderContent(folderId!!, courseId!!)
                    presenter.loadCourseOverview(courseId!!, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Detail-view launch requires all four extras. The content model must deserialize to
            // non-null, or the assertion on the content screen throws.
            if (intent.hasExtra("PARAM_IS_DETAIL_VIEW") && intent.hasExtra("PARAM_COURSE_ID") && intent.hasExtra(
                    "PARAM_AMOUNT"
                ) && intent.hasExtra("PARAM_CONTENT_MODEL")
            ) {
                amount = intent.getLongExtra("PARAM_AMOUNT", 0L)
                purchasedViaInstallment = intent.getBooleanExtra("PURCHASED_VIA_INSTALLMENT", false)
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                isDetailView = intent.getBooleanExtra("PARAM_IS_DETAIL_VIEW", false)
                contentModel =
                    intent.getSerializableExtra("PARAM_CONTENT_MODEL") as ContentBaseModel?
                presenter.loadCourseOverview(courseId!!, false)
                // Recommendations are fetched only when the presenter reports them enabled.
                if (presenter.isRecommendationEnabled()) {
                    presenter.fetchRecommendedCourse(courseId!!)
                }
                showContentDetails(courseId!!, contentModel!!)
                supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")
            } else if (intent.hasExtra("PARAM_FOLDER_ID") && intent.hasExtra(
                    "PARAM_AMOUNT"
                ) && intent.hasExtra("PARAM_COURSE_ID")
            ) {
                // Folder launch needs folder, amount and course extras. A missing free-content
                // flag defaults to -1.
                amount = intent.getLongExtra("PARAM_AMOUNT", 0L)
                purchasedViaInstallment = intent.getBooleanExtra("PURCHASED_VIA_INSTALLMENT", false)
                folderId = intent.getIntExtra("PARAM_FOLDER_ID", -1)
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                isFreeContent = intent.getIntExtra("PARAM_IS_FREE_CONTENT", -1)
                showFolderContent(folderId!!, courseId!!, isFreeContent ?: -1)
                supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")
                presenter.loadCourseOverview(courseId!!, false)
                if (presenter.isRecommendationEnabled()) {
                    presenter.fetchRecommendedCourse(courseId!!)
                }
            } else {
                // Any other launch shows an error and closes.
                showMessageRes(R.string.error_loading_try_again)
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow follows the same back-stack rules as the system back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Must run after setContentView so that the ViewIds.toolbar view exists. The action bar
     * assertion relies on setSupportActionBar having just been called.
     */
    fun setupToolbar() {
        val toolbar = ViewIds.toolbar
        findViewById<Toolbar>(toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<Toolbar>(toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Reports the flag set in onOverviewLoaded for alert state 2.
     */
    override fun shouldShowInstallmentAlert(): Boolean {
        return hasInstallmentAlert
    }

    /**
     * Does nothing while bottomSheetDialog is null. The show listener is set again on each call.
     */
    fun showStateSheet(){
        // Opens the state picker fully expanded
        bottomSheetDialog?.setOnShowListener { it ->
            val d = it as BottomSheetDialog
            // The Material dialog's sheet container. If it is not found, the sheet keeps its
            // default state.
            var bottomSheet =
                d.findViewById(R.id.design_bottom_sheet) as FrameLayout?
            if (bottomSheet == null) return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        (bottomSheetDialog)?.show()
    }
}
