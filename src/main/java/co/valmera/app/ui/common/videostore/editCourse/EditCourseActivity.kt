/*
 * Lets a user edit an existing course and send the changes to the server. The editable parts are
 * details, cover image, categories, pricing, validity, sharing, offline shipment, video
 * restrictions, sampling and offline access. onCreate injects the presenter and runs setupUi,
 * which wires listeners and spinners before asking the presenter for the course overview.
 * onOverviewFetched then fills every section and snapshots the duration and shipment state.
 * Tapping Done runs a chain of checks (course details, then pricing, then video restrictions) that
 * ends in saveCourse, which builds one JsonObject request and uploads any newly picked image
 * first. When the update succeeds, onCourseUpdated closes the screen with RESULT_OK.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.analytics.AppTracker
import co.valmera.app.data.analytics.events.ActionAnalytics
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.MetaData
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.callbacks.UploadListener
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment as DatePickerFragment
import co.valmera.app.ui.common.utils.dialogs.DurationPickerFragment
import co.valmera.app.ui.common.utils.isGreaterThan
import co.valmera.app.ui.common.utils.isTrue
import co.valmera.app.ui.common.utils.toIntFlag
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity
import co.valmera.app.utils.AttachmentUploader
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageUtils
import co.valmera.vs.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

import java.io.File
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_edit_course.*

import rebus.permissionutils.PermissionEnum

class EditCourseActivity : BaseActivity(), EditCourseView {

    /**
     * Drives the category and subcategory rows; its selected categories feed both
     * validateCourseDetails and the categoryMap built in saveCourse.
     */
    private var categoryAdapter: EditCourseCategoryAdapter? = null

    /**
     * Built once in setupImageOptionsDialog and reused, while categoryDialog is rebuilt on every
     * category tap.
     */
    private var imageOptionsDialog: BottomSheetDialog? = null
    private var categoryDialog: BottomSheetDialog? = null
    /**
     * Which validity radio is active: -1 none yet, 0 validity period, 1 fixed expiry date, 2
     * lifetime. It is set only through setDurationType from the radio listeners.
     * validateCourseDetails and saveCourse both stop when it is still -1.
     */
    private var selectedDurationType: Int = -1

    /**
     * Cleared by updateShareBreakup when the discounted reseller price falls below the reseller
     * minimum; validatePricingAndSave will not continue while it is false.
     */
    private var isResalePriceValid: Boolean = true
    /**
     * Filled in setupSpinners with year, month and day entries whose ids are matched against the
     * loaded expiryDateType.
     */
    private var dateType: ArrayList<NameId> = ArrayList()
    /**
     * Shipping window options whose ids are the day counts sent as tentativeDeliveryDays;
     * selectedTentativeDays starts at id -1 until the spinner reports a selection.
     */
    private var tentativeDaysType: ArrayList<NameId> = ArrayList()
    private var selectedTentativeDays: NameId = NameId("", -1)
    /**
     * categories holds the rows shown for this course, while allCategories is the full list
     * offered in the category picker.
     */
    private var categories: ArrayList<CategoryResponse> = ArrayList()
    private var allCategories: ArrayList<CategoryResponse> = ArrayList()
    /**
     * Resale permission switches, edited in the permissions screen and written key by key into
     * sharedPermissions on save; the entry labelled price also gates the minimum-price check.
     */
    private var resellPermissions: ArrayList<ResellPermissionModel> = ArrayList()
    /**
     * imageUrl is the current remote thumbnail and imagePath a newly picked local file; a
     * non-empty imagePath makes saving upload it first, otherwise imageUrl is sent as it stands.
     */
    private var imageUrl: String = ""
    private var imagePath: String = ""
    /**
     * Maximum watch duration in milliseconds, with -1 meaning nothing has been picked.
     */
    private var maxDuration: Long = -1
    /**
     * Price after discount, plus the handling charge when the tutor does not absorb it; recomputed
     * by updateEffectivePrice and read by validateCourseDetails and validatePricingAndSave.
     */
    private var effectivePrice: Float = 0f
    /**
     * Keeps the last picked expiry date so the date picker reopens on it.
     */
    private var calendar: Calendar? = null
    private var selectedDateType: NameId = NameId("", -1)
    /**
     * Read from the launching intent, with -1 when the extra is missing.
     */
    private var courseId: Int? = -1
    /**
     * isOwnCourse and isResellingCourse are 1/0 flags copied from overview metadata and stay -1
     * until it arrives; they decide which sections show and whether the share breakup is computed.
     */
    private var isOwnCourse: Int? = -1
    private var isResellingCourse: Int? = -1
    /**
     * Percentage added for internet handling, loaded from priceDetails.handlingFactor; stays 1
     * when the server sends none.
     */
    private var internetHandlingFactor: Float = 1f
    /**
     * Resale share as a fraction: the loaded percentage times 0.01, so 30 becomes 0.3.
     */
    private var priceShare: Float = 0f
    private var overviewModel: OverViewModel? = null
    /**
     * Created in onCreate and used to post upload failure handling back to that thread; its
     * callbacks are dropped in onDestroy.
     */
    private var handler: Handler? = null
    /**
     * Snapshot taken by saveInitialState once the overview is applied. The radio listeners,
     * onOfflineShipmentChanged and saveCourse compare live controls against it to spot duration or
     * shipment changes while installments are active.
     */
    private var initialDateValue: String? = null
    private var initialDateType: String? = null
    private var initialExpiryDate: String? = null
    private var initialValidityChecked: Boolean = false
    private var initialExpiryChecked: Boolean = false
    private var initialLifetimeChecked: Boolean = false
    private var initialOfflineShipmentEnabled: Boolean = false

    /**
     * Injected in injectDependencies; activityComponent may be null, leaving it uninitialised,
     * which is why setupUi and saveCourse test isInitialized.
     */
    @Inject
    lateinit var presenter: EditCoursePresenter<EditCourseView>

    companion object {
        // The id is read back in onCreate under the same key.
        fun newIntent(context: Context, courseId: Int): Intent {
            val intent = Intent(context, EditCourseActivity::class.java)
            intent.putExtra("PARAM_COURSE_ID", courseId)
            return intent
        }
    }

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    /**
     * Order matters here: injection must come before setupUi, because setupUi ends by asking the
     * presenter for the overview.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_course)
        calendar = Calendar.getInstance()
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        // A missing id, read as the -1 default, triggers onBackPressed.
        if (courseId == -1)
            onBackPressed()
        injectDependencies()
        setupUi()
        // Created while onCreate runs on the main thread, so posts through it land there.
        handler = Handler()
    }

    /**
     * Opens the picker only when both storage and camera permissions are already held; otherwise
     * it asks for both under request code 346 and does not open the picker here.
     */
    private fun onUploadImageClicked(view: View) {
        imageOptionsDialog?.dismiss()
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && isPermissionGranted(Manifest.permission.CAMERA)) {
            openImagePicker()
        } else {
            val permissionArray: Array<PermissionEnum> = presenter.getPermissionEnums(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissions(346, *permissionArray)
        }
    }

    private fun openImagePicker() {
        // Allows one photo only; onActivityResult handles the picked photo under request code 233.
        FilePickerBuilder.instance.setMaxCount(1).setActivityTheme(R.style.FilePickerTheme).enableCameraSupport(false)
            .sortDocumentsBy(SortingTypes.NAME).pickPhoto(this)
    }

    /**
     * Delete is offered only when a remote image URL exists; a picked but not yet uploaded file
     * alone does not make it appear.
     */
    private fun onImageOptionsShown(delete: TextView, dialog: DialogInterface) {
        if (imageUrl.isEmpty())
            delete.visibility = View.GONE
        else
            delete.visibility = View.VISIBLE
    }

    /**
     * Clearing both fields means saveCourse sends an empty imageUrl without uploading anything,
     * and the hint returns to the neutral recommendation.
     */
    private fun onDeleteImageClicked(delete: TextView, view: View) {
        imageOptionsDialog?.dismiss()
        imagePath = ""
        imageUrl = ""
        iv_course_cover.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.course_placeholder))
        showMessage(delete.context.getString(R.string.image_removed_successfully))
        val infoString = getString(R.string.recommended_image_edit_course_msg)
        showCourseImageInfo(infoString, R.color.color_666666, R.drawable.ic_info, R.color.color_666666)
    }

    private fun onCancelOptionClicked(view: View) {
        imageOptionsDialog?.dismiss()
    }

    private fun onEditCoverClicked(view: View) {
        imageOptionsDialog?.show()
    }

    /**
     * tv_max_views displays the max duration; the duration picker opens only while both the
     * restriction switch and the max duration box are on.
     */
    private fun onMaxDurationValueClicked(view: View) {
        val videoRestrictionEnabled = sw_video_restriction.isChecked
        val maxDurationChecked = cb_max_duration.isChecked
        if (videoRestrictionEnabled && maxDurationChecked) {
            showDurationPicker()
        }
    }

    /**
     * Opens the permissions screen only when permissions were loaded, passing the list, type 1,
     * course id and name; the edited list returns under request code 12323.
     */
    private fun onEditPermissionsClicked(view: View) {
        if (resellPermissions.isNotEmpty()) {
            startActivityForResult(
                Intent(this, CourseResellPermissionsActivity::class.java).
                    putParcelableArrayListExtra(
                        "PARAM_PERMISSIONS_LIST",
                        resellPermissions).
                    putExtra("PARAM_TYPE", 1).
                    putExtra("PARAM_COURSE_ID", courseId).
                    putExtra("PARAM_COURSE_NAME",
                        overviewModel?.overViewCourseModel?.details?.name),
                12323)
        }
    }

    /**
     * A tap on the text opens the date-type spinner's dropdown.
     */
    private fun onDateTypeClicked(view: View) {
        spinner_type_date.performClick()
    }

    /**
     * The switch decides whether the handling charge is added to the effective price, so toggling
     * it recomputes the price and labels.
     */
    private fun onInternetChargesChanged(b: CompoundButton, isChecked: Boolean) {
        updateEffectivePrice()
    }

    /**
     * The three validity radios are kept mutually exclusive by hand. With installments enabled and
     * active, the warning shows when this radio differs from its loaded state. It hides only when
     * all three radios are back at their loaded states. Turning this one on sets duration type 0
     * and unchecks the other two, whose own listeners then hide their panels.
     */
    private fun onValidityCheckChanged(b: CompoundButton, isChecked: Boolean) {
        val isCurrentPurchasesHas = overviewModel?.overViewCourseModel?.installments?.isInstallmentEnabled
        if (isCurrentPurchasesHas.isTrue() && overviewModel?.overViewCourseModel?.installments?.isInstallmentActive
                .isTrue() && initialValidityChecked != isChecked) {
            installment_error_msg.visibility = View.VISIBLE
        } else if (initialValidityChecked == isChecked && initialExpiryChecked == rb_expiry.isChecked && initialLifetimeChecked == rb_lifetime.isChecked) {
            installment_error_msg.visibility = View.GONE
        }
        if (isChecked) {
            setDurationType(0)
            rb_expiry.isChecked = false
            rb_lifetime.isChecked = false
            ll_validity.visibility = View.VISIBLE
        } else {
            ll_validity.visibility = View.GONE
        }
    }

    /**
     * Same installment warning logic as onValidityCheckChanged, applied to the fixed expiry radio;
     * turning it on sets duration type 1 and shows the expiry date row.
     */
    private fun onExpiryCheckChanged(b: CompoundButton, isChecked: Boolean) {
        val isCurrentPurchasesHas = overviewModel?.overViewCourseModel?.installments?.isInstallmentEnabled
        if (isCurrentPurchasesHas.isTrue() && overviewModel?.overViewCourseModel?.installments?.isInstallmentActive
                .isTrue() && initialExpiryChecked != isChecked) {
            installment_error_msg.visibility = View.VISIBLE
        } else if (initialValidityChecked == rb_validity.isChecked && initialLifetimeChecked == rb_lifetime.isChecked && initialExpiryChecked == isChecked) {
            installment_error_msg.visibility = View.GONE
        }
        if (isChecked) {
            setDurationType(1)
            rb_validity.isChecked = false
            rb_lifetime.isChecked = false
            ll_expiry.visibility = View.VISIBLE
        } else {
            ll_expiry.visibility = View.GONE
        }

    }

    /**
     * Lifetime sets duration type 2 and clears the other two radios; it has no panel, so
     * unchecking it only affects the warning.
     */
    private fun onLifetimeCheckChanged(b: CompoundButton, isChecked: Boolean) {
        val isCurrentPurchasesHas = overviewModel?.overViewCourseModel?.installments?.isInstallmentEnabled
        if (isCurrentPurchasesHas.isTrue() && overviewModel?.overViewCourseModel?.installments?.isInstallmentActive
                .isTrue() && initialLifetimeChecked != isChecked) {
            installment_error_msg.visibility = View.VISIBLE
        } else if (initialValidityChecked == rb_validity.isChecked && initialExpiryChecked == rb_expiry.isChecked && initialLifetimeChecked == isChecked) {
            installment_error_msg.visibility = View.GONE
        }
        if (isChecked) {
            setDurationType(2)
            rb_validity.isChecked = false
            rb_expiry.isChecked = false
        }
    }

    /**
     * Global sharing and offline shipment cannot both be on: sharing disables and unchecks the
     * shipment switch. Turning sharing off clears the minimum price and share fields; saveCourse
     * sends 0 for both whenever sharing is off.
     */
    private fun onGlobalSharingChanged(b: CompoundButton, isChecked: Boolean) {
        ll_course_global_value.visibility = isChecked.toVisibility()
        sw_offline_shipment.isEnabled = !isChecked
        if (!isChecked) {
            et_min_course_price.setText("")
            et_share_percent.setText("")
        } else {
            sw_offline_shipment.isChecked = false
        }
    }

    /**
     * Turning restrictions off clears the shown duration and view count; maxDuration keeps its
     * value, but saveCourse sends -1 for both limits while the switch is off.
     */
    private fun onVideoRestrictionChanged(b: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            ll_video_restriction.visibility = View.VISIBLE
        } else {
            ll_video_restriction.visibility = View.GONE
            tv_max_views.text = ""
            et_no_of_views.setText("")
        }
    }

    /**
     * The view count field is editable only while its box is checked, and unchecking it also
     * clears the field.
     */
    private fun onMaxViewsCheckChanged(b: CompoundButton, isChecked: Boolean) {
        if (isChecked)
            et_no_of_views.isEnabled = true
        else {
            et_no_of_views.isEnabled = false
            et_no_of_views.setText("")
        }
    }

    /**
     * Only the displayed text is cleared; maxDuration keeps its value but is sent as -1 while this
     * box is unchecked.
     */
    private fun onMaxDurationCheckChanged(b: CompoundButton, isChecked: Boolean) {
        if (!isChecked)
            tv_max_views.text = ""
    }

    private fun onExpiryDateClicked(v: View) {
        onSelectDateClicked()
    }

    private fun onRestrictionHeaderEditClicked(v: View) {
    }

    /**
     * Analytics fire on every tap, before validation decides whether anything is saved.
     */
    private fun onDoneClicked(v: View) {
        val attributes = HashMap<String, Any>()
        attributes["ACTION"] = "Edit course done"
        attributes["courseId"] = courseId.toString()
        attributes["courseName"] = overviewModel?.overViewCourseModel?.details?.name.toString()
        AppTracker.sendEvents(this, attributes)
        ActionAnalytics.trackEvent("Course Screen_Edit course done", attributes, this)
        validateCourseDetails()
    }

    /**
     * The shipment installment warning shows when installments are enabled and active and the
     * switch differs from its loaded state. The tentative delivery box and day spinner appear only
     * while shipping is on, the info text only while it is off.
     */
    private fun onOfflineShipmentChanged(b: CompoundButton, isChecked: Boolean) {
        val enableInstallment = overviewModel?.overViewCourseModel?.installments?.isInstallmentEnabled
        val editableInstallment = overviewModel?.overViewCourseModel?.installments?.isInstallmentActive
        physical_shipment_installment_error_msg.visibility =
            (enableInstallment.isTrue() && editableInstallment.isTrue() && initialOfflineShipmentEnabled != isChecked).toVisibility()
        cb_tentative_delivery.visibility = isChecked.toVisibility()
        ll_spinner_offline_shipment.visibility = isChecked.toVisibility()
        tv_offline_info.visibility = (!isChecked).toVisibility()
    }

    /**
     * The day spinner is usable only with tentative delivery checked; saveCourse sends 0 days
     * otherwise.
     */
    private fun onTentativeDeliveryChanged(b: CompoundButton, isChecked: Boolean) {
        spinner_offline_shipment.isEnabled = isChecked
    }

    /**
     * Reuses a generic two-option sheet, turning option 1 into Upload and option 2 into Delete;
     * setupUi builds it before onEditCoverClicked can show it.
     */
    fun setupImageOptionsDialog() {
        imageOptionsDialog = BottomSheetDialog(this)
        val contentView = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val tvUploadImage = contentView.findViewById<TextView>(R.id.tv_option_1)
        val tvDeleteImage = contentView.findViewById<TextView>(R.id.tv_option_2)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        tvUploadImage.text = getText(R.string.label_upload_image)
        tvUploadImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload_gray, 0, 0, 0)
        tvUploadImage.visibility = View.VISIBLE
        tvUploadImage.setOnClickListener(this::onUploadImageClicked)
        tvDeleteImage.text = getText(R.string.label_delete_image)
        tvDeleteImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0)
        tvDeleteImage.visibility = View.VISIBLE
        tvDeleteImage.setOnClickListener {
            onDeleteImageClicked(tvDeleteImage, it)
        }
        tvCancel.setOnClickListener(this::onCancelOptionClicked)

        // Delete visibility is rechecked every time the sheet opens, since imageUrl changes after
        // a delete.
        imageOptionsDialog?.setOnShowListener {
            onImageOptionsShown(tvDeleteImage, it)
        }
        imageOptionsDialog?.setContentView(contentView)
    }

    /**
     * pos is the adapter row being edited. The tapped item's id string is matched against
     * allCategories, and each match replaces the category at that row; an empty or null id changes
     * nothing.
     */
    private fun showCategoryDialog(arrCategories: ArrayList<CategoryResponse>, pos: Int) {
        categoryDialog = BottomSheetDialog(this)

        val contentView = layoutInflater.inflate(R.layout.layout_categories_bottom_sheet_list, null)
        val rvCategories = contentView.findViewById<RecyclerView>(R.id.rv_categories)
        val ivClose = contentView.findViewById<ImageView>(R.id.close)
        val selectCategoryAdapter = SelectSingleItemAdapterNew(this, arrCategories, false,
            object : SelectSingleItemAdapterNew.ItemClickListener {
                override fun onItemClicked(itemId: String?) {
                    categoryDialog?.dismiss()
                    for (category in allCategories) {
                        if (itemId.isNullOrEmpty().not() && category.id == itemId?.toInt()) {
                            categoryAdapter?.replaceCategory(pos, category)
                        }
                    }
                }
            })

        rvCategories.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCategories.adapter = selectCategoryAdapter

        ivClose.setOnClickListener {
            categoryDialog?.dismiss()
        }
        categoryDialog?.setContentView(contentView)
        categoryDialog?.show()
    }

    /**
     * Injection has to finish before onAttach so presenter is set.
     */
    private fun injectDependencies() {
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Applies only to courses the user does not own. Each field stays enabled unless metadata
     * exists and its flag is exactly 0, and the price flag governs both price and discount.
     */
    fun updateEditableFields(metaData: MetaData?) {
        if (isOwnCourse != 1) {
            et_course_name.isEnabled = !(metaData != null && metaData.isNameEditable == 0)
            et_course_description.isEnabled = !(metaData != null && metaData.isDescriptionEditable == 0)
            if (metaData != null && metaData.isImageEditable == 0) {
                iv_edit_course_cover.visibility = View.GONE
            } else {
                iv_edit_course_cover.visibility = View.VISIBLE
            }
            et_price.isEnabled = !(metaData != null && metaData.isPriceEditable == 0)
            et_discount.isEnabled = !(metaData != null && metaData.isPriceEditable == 0)
        }
    }

    /**
     * Sections are numbered 1 to 6 here; onOverviewFetched renumbers the restriction, sampling and
     * PDF headers when the sharing section is hidden.
     */
    private fun setupSectionHeaders() {
        ll_header_course_details.findViewById<TextView>(R.id.tv_section_no).text = "1"
        ll_header_course_details.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_details)

        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_no).text = "2"
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_sharing)
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).setText(R.string.edit_permissions)
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = View.VISIBLE

        ll_header_course_offline_shipment.findViewById<TextView>(R.id.tv_section_no).text = "3"
        ll_header_course_offline_shipment.findViewById<TextView>(R.id.tv_new_label).visibility = View.VISIBLE
        ll_header_course_offline_shipment.findViewById<TextView>(R.id.tv_section_name).text = getString(R.string.course_offline_material)

        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_no).text = "4"
        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_video_restriction)

        ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_no).text = "5"
        ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_name).setText(R.string.preview_course)

        ll_header_course_pdf_download.findViewById<TextView>(R.id.tv_section_no).text = "6"
        ll_header_course_pdf_download.findViewById<TextView>(R.id.tv_section_name).setText(R.string.offline_access_permission)
    }

    /**
     * The price and discount watchers recompute the effective price on every edit, including the
     * setText calls made while the overview loads.
     */
    private fun setupListeners() {
        iv_edit_course_cover.setOnClickListener(this::onEditCoverClicked)
        tv_max_views.setOnClickListener(this::onMaxDurationValueClicked)
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).setOnClickListener(this::onEditPermissionsClicked)
        tv_select_date_type.setOnClickListener(this::onDateTypeClicked)
        sw_internet_charges.setOnCheckedChangeListener(this::onInternetChargesChanged)
        rb_validity.setOnCheckedChangeListener(this::onValidityCheckChanged)
        rb_expiry.setOnCheckedChangeListener(this::onExpiryCheckChanged)
        rb_lifetime.setOnCheckedChangeListener(this::onLifetimeCheckChanged)
        cb_global.setOnCheckedChangeListener(this::onGlobalSharingChanged)
        sw_video_restriction.setOnCheckedChangeListener { b: CompoundButton, isChecked: Boolean ->
            onVideoRestrictionChanged(b, isChecked)
        }

        cb_max_no_view.setOnCheckedChangeListener { b: CompoundButton, isChecked: Boolean ->
            onMaxViewsCheckChanged(b, isChecked)
        }

        cb_max_duration.setOnCheckedChangeListener { b: CompoundButton, isChecked: Boolean ->
            onMaxDurationCheckChanged(b, isChecked)
        }
        et_price.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                updateEffectivePrice()
            }
        })

        et_discount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                updateEffectivePrice()
            }
        })

        tv_date_expiry.setOnClickListener(this::onExpiryDateClicked)
        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_edit_permission).setOnClickListener(this::onRestrictionHeaderEditClicked)
        b_done.setOnClickListener(this::onDoneClicked)
        sw_offline_shipment.setOnCheckedChangeListener(this::onOfflineShipmentChanged)
        cb_tentative_delivery.setOnCheckedChangeListener(this::onTentativeDeliveryChanged)
    }

    fun setupToolbar() {
        setSupportActionBar(toolbar_edit)
        supportActionBar?.setTitle(R.string.label_course_edit)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Replaces the picker's full category list, leaving it empty when null arrives.
     */
    override fun onCategoriesFetched(arrCategories: ArrayList<CategoryResponse>?) {
        allCategories.clear()
        if (arrCategories != null)
            allCategories.addAll(arrCategories)
    }

    /**
     * Opens the multi-select screen with nothing preselected; an empty or null list opens nothing.
     * The result returns under request code 1235.
     */
    override fun onSubCategoriesFetched(arrSubCategories: ArrayList<CategoryResponse>?) {
        if (!arrSubCategories.isNullOrEmpty()) {
            startActivityForResult(Intent(this, MultiItemSelectActivity::class.java).
                putParcelableArrayListExtra("param_selectable_list", arrSubCategories).
                putParcelableArrayListExtra("param_selected_items", arrayListOf<CategoryResponse>()).
                putExtra("PARAM_TYPE", 1).
                putExtra("PARAM_TITLE", "Select Sub Categories"),
                1235)
        }
    }

    /**
     * Returns RESULT_OK to the launching screen and closes this one.
     */
    override fun onCourseUpdated(message: String?) {
        showSnackbar(message)
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onUpdateError(message: String?) {
        showSnackbar(message)
    }

    /**
     * Applies the overview to every section in an order that matters. Flags and priceShare come
     * first, then the fields whose setText or setChecked calls fire listeners. Last,
     * updateEffectivePrice and saveInitialState run, so the price uses the loaded handling factor
     * and the snapshot holds the loaded state.
     */
    override fun onOverviewFetched(overViewModal: OverViewModel?) {
        overviewModel = overViewModal
        isOwnCourse = overViewModal?.overViewCourseModel?.metadata?.isOwn
        isResellingCourse = overViewModal?.overViewCourseModel?.metadata?.isReselling
        priceShare = overViewModal?.overViewCourseModel?.priceDetails?.resalePricing?.priceShare?.toFloat() ?: 0f
        // A loaded share of 25 becomes 0.25, used as a multiplier in updateShareBreakup.
        priceShare = priceShare.times(0.01f)
        updateEditableFields(overViewModal?.overViewCourseModel?.metadata)
        if (isResellingCourse == 1) {
            tv_video_restriction_info.visibility = View.GONE
        } else {
            tv_video_restriction_info.visibility = View.VISIBLE
        }

        // The thumbnail is loaded as a bitmap so its width and height can drive the aspect ratio
        // hint; the placeholder covers both loading and errors.
        overViewModal?.overViewCourseModel?.details?.let {
            imageUrl = it.thumbnail.toString()
            val req = RequestOptions().placeholder(ContextCompat.getDrawable(this, R.drawable.course_placeholder)).
                error(ContextCompat.getDrawable(this, R.drawable.course_placeholder))
            Glide.with(this).asBitmap().apply(req).load(imageUrl).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    iv_course_cover.setImageBitmap(resource)
                    val aspectRatio = (resource.width.toFloat()) / resource.height.toFloat()
                    updateImageRatioInfo(aspectRatio)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
            et_course_name.setText(it.name)
            et_course_description.setText(it.description)
        }
        // These setText calls trigger the price watchers before the handling factor below is
        // loaded, which is why updateEffectivePrice runs again at the end.
        overViewModal?.overViewCourseModel?.metadata?.let {
            et_price.setText(it.price.toString())
            et_discount.setText(it.discount.toString())

            // Tentative delivery counts as set when tentativeDeliveryDays passes isGreaterThan(1).
            sw_offline_shipment.isChecked = it.isPhysicalDeliveryEnabled.isTrue()
            cb_tentative_delivery.isChecked = it.tentativeDeliveryDays.isGreaterThan(1)
            spinner_offline_shipment.isEnabled = it.tentativeDeliveryDays.isGreaterThan(1)
            // Day counts map to spinner positions built in setupSpinners, so 10 selects index 3;
            // unlisted values leave the spinner where it was.
            when (it.tentativeDeliveryDays) {
                3 -> spinner_offline_shipment.setSelection(0)
                5 -> spinner_offline_shipment.setSelection(1)
                7 -> spinner_offline_shipment.setSelection(2)
                10 -> spinner_offline_shipment.setSelection(3)
                12 -> spinner_offline_shipment.setSelection(4)
                15 -> spinner_offline_shipment.setSelection(5)
            }
        }

        overViewModal?.overViewCourseModel?.priceDetails?.let {
            // Without a handling factor the default of 1 stays.
            it.handlingFactor?.let {
                internetHandlingFactor = it.toFloat()
            }
            val ifFeeHandledByTutor = it.ifFeeHandledByTutor
            // The switch is only ever turned on here; a missing or non-1 flag leaves it as it was.
            if (ifFeeHandledByTutor != null && ifFeeHandledByTutor == 1)
                sw_internet_charges.isChecked = true
        }

        // Lifetime takes precedence over fixed expiry, and anything else is a validity period.
        // Checking a radio fires its listener while the snapshot is still unset, which can show
        // the installment warning, so each branch hides it again.
        overViewModal?.overViewCourseModel?.duration?.let {
            if (it.isLifetime == 1) {
                rb_lifetime.isChecked = true
                installment_error_msg.visibility = View.GONE
            } else if (it.isExpiryFixed == 1) {
                rb_expiry.isChecked = true
                tv_date_expiry.text = it.fixedExpiryDate
                installment_error_msg.visibility = View.GONE
            } else {
                rb_validity.isChecked = true
                installment_error_msg.visibility = View.GONE
                et_value.setText(it.expiryDateValue.toString())
                // Finds the date type whose id equals the loaded expiryDateType, so 2 selects
                // Month(s) at index 1; this relies on setupSpinners having filled dateType first.
                for ((i, type) in dateType.withIndex()) {
                    if (type.id == it.expiryDateType) {
                        selectedDateType = type
                        tv_select_date_type.text = type.name
                        spinner_type_date.setSelection(i)
                        break
                    }
                }
            }
        }

        overViewModal?.overViewCourseModel?.taxDetails?.let {
            if (it.ifInclude == 1)
                sw_tax_details.isChecked = true
        }

        // -1 marks an unset count or duration, and only set limits check their boxes.
        overViewModal?.overViewCourseModel?.videoRestrictionModel?.let {
            if (it.isWebVideoAllowed == 1)
                sw_enable_web.isChecked = true
            if (it.isVideoRestricted == 1) {
                sw_video_restriction.isChecked = true
                val videoMaxCount = it.videoMaxCount
                if (videoMaxCount != -1) {
                    cb_max_no_view.isChecked = true
                    et_no_of_views.setText(videoMaxCount.toString())
                }
                val videoMaxDuration = it.videoMaxDuration
                if (videoMaxDuration != -1L) {
                    cb_max_duration.isChecked = true
                    maxDuration = videoMaxDuration
                    tv_max_views.text = DateUtils.formatDuration(videoMaxDuration)
                }
            }
        }
        /**
         * Course Sampling
         */
        overViewModal?.overViewCourseModel?.samplingData?.let {
            // Header, switch text and hints come from the sampling data; without it the whole
            // sampling block is hidden.
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_name).text = it.headerText
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_new_label).visibility = it.showNewIcon.isTrue().toVisibility()
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).text = it.text
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).isChecked = it.isEnabled.isTrue()
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).isEnabled = it.isEditable.isTrue()
            ll_sampling_info.findViewById<ImageView>(R.id.iv_info).visibility = it.showHint.isTrue().toVisibility()
            ll_sampling_info.findViewById<TextView>(R.id.tv_course_sampling_info).visibility = it.showHint.isTrue().toVisibility()
            ll_sampling_info.findViewById<TextView>(R.id.tv_course_sampling_info).text = it.hintText
        } ?: run {
            ll_sampling_info.visibility = View.GONE
        }

        // For courses the user does not own, sharing and restriction controls are locked and the
        // restriction, sampling and PDF headers become 2 to 4. Resellers also get the share
        // breakup. It is built from the course price when price is editable, otherwise from the
        // reseller minimum price.
        if (isOwnCourse != 1) {
            if (isResellingCourse == 1) {
                ll_tax_details.visibility = View.GONE
                overViewModal?.overViewCourseModel?.priceDetails?.let { priceDetails ->
                    if (overViewModal?.overViewCourseModel?.metadata?.isPriceEditable == 1) {
                        updateShareBreakup(priceDetails.coursePrice?.toFloat() ?: 0f,
                            priceDetails.discount?.toFloat() ?: 0f)
                    } else {
                        priceDetails.resalePricing?.resellerMinimumPrice?.let {
                            val minimumPrice = it.toFloat()
                            try {
                                updateShareBreakup(minimumPrice, priceDetails.discount?.toFloat() ?: 0f)
                            } catch (e: Exception) {
                                CrashLogger.logException(e)
                            }
                        }
                    }
                }
                ll_pricing_breakup.visibility = View.VISIBLE
            }
            ll_course_sharing.visibility = View.GONE
            sw_enable_web.isEnabled = false
            sw_video_restriction.isEnabled = false
            sw_enable_pdf_download.isEnabled = false
            cb_max_no_view.isEnabled = false
            et_no_of_views.isEnabled = false
            cb_max_duration.isEnabled = false
            cb_update_existing.visibility = View.GONE
            ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_no).text = "2"
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_no).text = "3"
            ll_header_course_pdf_download.findViewById<TextView>(R.id.tv_section_no).text = "4"
        } else {
            // Owners of a shareable course see sharing checked with its minimum price and share,
            // and offline shipment is disabled, matching onGlobalSharingChanged.
            val isShareable = overViewModal?.overViewCourseModel?.metadata?.isShareable
            if (isShareable == 1) {
                cb_global.isChecked = true
                overViewModal?.overViewCourseModel?.priceDetails?.resalePricing?.let {
                    it.minPrice?.let { et_min_course_price.setText(it) }
                    it.priceShare?.let {
                        et_share_percent.setText(it)
                    }
                }
            }
            sw_offline_shipment.isEnabled = !isShareable.isTrue()
            ll_pricing_breakup.visibility = View.GONE
        }

        overViewModal?.overViewCourseModel?.categories?.let {
            this.categories.clear()
            this.categories.addAll(it)
            categoryAdapter?.updateCategories(this.categories)
            categoryAdapter?.setResellingCourse(isResellingCourse == 1)
        }
        // With no categories, one placeholder row with id -1 is shown; saveCourse refuses to save
        // while any row still carries that id.
        if (categories.isEmpty()) {
            val emptyCategory = CategoryResponse()
            emptyCategory.subCat = ArrayList()
            emptyCategory.name = (getString(R.string.new_empty_category))
            emptyCategory.id = -1
            this.categories.add(emptyCategory)
            categoryAdapter?.updateCategories(this.categories)
        }
        // Permissions come from the creator's shared permissions and replace any earlier list.
        resellPermissions.clear()
        overViewModal?.overViewCourseModel?.createdBy?.sharedPermissions?.let {
            resellPermissions.addAll(it)
        }

        // The edit link made visible in setupSectionHeaders is hidden unless editing is allowed
        // and there is at least one permission.
        val canEdit = (overViewModal?.overViewCourseModel?.metadata?.canEditPermissions == 1)
        if (canEdit && resellPermissions.size > 0) {
            ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = View.VISIBLE
        } else {
            ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = View.GONE
        }

        sw_enable_pdf_download.isChecked = overViewModal?.overViewCourseModel?.metadata?.isDocDownloadable.isTrue()
        updateEffectivePrice()
        saveInitialState()
    }

    /**
     * The picked time becomes milliseconds: 1 hour 30 minutes gives (1*60+30)*60*1000 = 5,400,000.
     * setMaxDurationText then shows it or resets maxDuration.
     */
    fun showDurationPicker() {
        val datePickerTimeline = DurationPickerFragment()
        calendar?.let {
            datePickerTimeline.setInitialValues(0, 1, true)
            datePickerTimeline.setOnDurationSetListener { hours, minutes ->
                maxDuration = ((hours * 60 + minutes) * 60 * 1000).toLong()
                setMaxDurationText("$hours Hr :$minutes Min")
            }
            datePickerTimeline.show(supportFragmentManager, DurationPickerFragment.TAG)
        }
    }

    /**
     * Opens on the last picked date and forbids earlier days than today. The chosen date is stored
     * in calendar and shown in tv_date_expiry using the course edit date format. That text is what
     * saveCourse sends as fixedExpiryDate.
     */
    fun onSelectDateClicked() {
        val datePickerFragment = DatePickerFragment()
        calendar?.let {
            datePickerFragment.setDate(it.get(Calendar.YEAR),
                it.get(Calendar.MONTH),
                it.get(Calendar.DAY_OF_MONTH))
            datePickerFragment.setMinDate(Calendar.getInstance().timeInMillis)
            datePickerFragment.setOnDateSetListener { year, month, date ->
                it.set(Calendar.YEAR, year)
                it.set(Calendar.MONTH, month)
                it.set(Calendar.DAY_OF_MONTH, date)
                tv_date_expiry.text = DateUtils.formatDate(calendar?.time, resources.getString(R.string.date_format_course_edit))
            }
        }
        datePickerFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /** Remembers the loaded duration and shipment state to detect changes that affect installments. */
    fun saveInitialState() {
        initialDateValue = et_value.text.toString()
        initialDateType = tv_select_date_type.text.toString()
        initialExpiryDate = tv_date_expiry.text.toString()
        initialValidityChecked = rb_validity.isChecked
        initialExpiryChecked = rb_expiry.isChecked
        initialLifetimeChecked = rb_lifetime.isChecked
        initialOfflineShipmentEnabled = sw_offline_shipment.isChecked
    }

    /**
     * Date types are Year(s) id 3, Month(s) id 2 and Day(s) id 1. Picking one caps the value's
     * length at 2 digits for years, 3 for months and 5 for days.
     */
    fun setupSpinners() {
        dateType.add(NameId("Year(s)", 3))
        dateType.add(NameId("Month(s)", 2))
        dateType.add(NameId("Day(s)", 1))

        val dateTypeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, dateType)
        spinner_type_date.adapter = dateTypeAdapter
        spinner_type_date.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                selectedDateType = dateType[i]
                tv_select_date_type.text = selectedDateType.itemName
                // An InputFilter affects only new input, so text already longer than the new cap
                // is replaced: switching to years with 120 in the field gives 99, and to months
                // with 1000 gives 999.
                when (i) {
                    0 -> {
                        et_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2))
                        if (et_value.text.toString().trim().length.isGreaterThan(2)) {
                            et_value.setText("99")
                        }
                    }
                    1 -> {
                        et_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
                        if (et_value.text.toString().trim().length.isGreaterThan(3)) {
                            et_value.setText("999")
                        }
                    }
                    2 -> et_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        tv_select_date_type.text = selectedDateType.itemName

        // Positions 0 to 5 hold 3, 5, 7, 10, 12 and 15 days; onOverviewFetched maps loaded day
        // counts to these positions, so both lists must keep the same order.
        tentativeDaysType.add(NameId(getString(R.string.within) + " 3 " + getString(R.string.days).lowercase(Locale.ROOT), 3))
        tentativeDaysType.add(NameId(getString(R.string.within) + " 5 " + getString(R.string.days).lowercase(Locale.ROOT), 5))
        tentativeDaysType.add(NameId(getString(R.string.within) + " 7 " + getString(R.string.days).lowercase(Locale.ROOT), 7))
        tentativeDaysType.add(NameId(getString(R.string.within) + " 10 " + getString(R.string.days).lowercase(Locale.ROOT), 10))
        tentativeDaysType.add(NameId(getString(R.string.within) + " 12 " + getString(R.string.days).lowercase(Locale.ROOT), 12))
        tentativeDaysType.add(NameId(getString(R.string.within) + " 15 " + getString(R.string.days).lowercase(Locale.ROOT), 15))

        val shipmentAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, tentativeDaysType)
        spinner_offline_shipment.adapter = shipmentAdapter
        spinner_offline_shipment.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                selectedTentativeDays = tentativeDaysType[i]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }
    }

    fun setupUi() {
        setupImageOptionsDialog()
        tv_select_date_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_gray, 0)

        // A category tap opens the picker over allCategories. A subcategory tap opens the
        // multi-select screen with the row's category id and position, which return with the
        // result under request code 1235.
        categoryAdapter = EditCourseCategoryAdapter(arrayListOf(), object : EditCourseCategoryAdapter.Listener {
            override fun onCategoryClicked(position: Int) {
                showCategoryDialog(allCategories, position)
            }

            override fun onSubCategoryClicked(categoryId: Int, position: Int, subCat: ArrayList<NameId>) {
                startActivityForResult(MultiItemSelectActivity.newIntent(this@EditCourseActivity,
                    subCat, arrayListOf(), 1,
                    categoryId, position, "Select Sub Categories"),
                    1235)
            }

            override fun onCategoryAlreadySelected(name: String) {
                categoryDialog?.dismiss()
                showMessage(String.format(getString(R.string.name_already_selected_category), name))
            }
        })

        rv_cat_sub.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_cat_sub.adapter = categoryAdapter
        rv_cat_sub.isNestedScrollingEnabled = false

        setupSectionHeaders()

        setupListeners()

        setupSpinners()

        setupToolbar()

        // The fetch comes last: onOverviewFetched fills the category adapter and relies on the
        // listeners and spinners set up above. activityComponent may be null, in which case the
        // presenter is never injected and no fetch happens.
        if (::presenter.isInitialized) {
            courseId?.let {
                presenter.fetchCourseOverview(it, false)
            }
        }
    }

    /**
     * Request codes: 233 for the picked photo, 1235 for subcategory selection, 12323 for edited
     * resale permissions.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            233 -> {
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                    val documentPath = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    if (!documentPath.isNullOrEmpty()) {
                        // The picker allows one photo, so the loop leaves imagePath at that file's
                        // path.
                        for (uri in documentPath) {
                            imagePath = FileUtils.getFilePathFromUri(this, uri.toString())
                        }
                        ImageUtils.loadImage(iv_course_cover, imagePath)
                        // inJustDecodeBounds reads only the image dimensions, without loading
                        // pixels, to work out the aspect ratio for the hint.
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(File(imagePath).absolutePath, options)
                        val height = options.outHeight
                        val width = options.outWidth
                        val aspectRatio = width.toFloat() / height.toFloat()
                        updateImageRatioInfo(aspectRatio)
                    }
                }
            }
            1235 -> {
                if (resultCode == RESULT_OK && data != null && data.getParcelableArrayListExtra<Parcelable>("param_selected_items") != null) {
                    val arrCategories: ArrayList<NameId>? = data.getParcelableArrayListExtra("param_selected_items")
                    val selectedCategoryId = data.getIntExtra("PARAM_CAT_ID", -1)
                    val position = data.getIntExtra("PARAM_POS", -1)
                    // Subcategories are applied only when both the category id and row position
                    // came back; otherwise the result is ignored.
                    if (selectedCategoryId != -1 && position != -1)
                        categoryAdapter?.setSubCategories(position, arrCategories!!)
                }
            }
            12323 -> {
                if (resultCode == RESULT_OK && data != null) {
                    // An empty or missing list keeps the current permissions.
                    if (data.getParcelableArrayListExtra<Parcelable>("PARAM_PERMISSIONS_LIST").isNullOrEmpty().not()) {
                        resellPermissions.clear()
                        resellPermissions.addAll(data.getParcelableArrayListExtra("PARAM_PERMISSIONS_LIST") ?: listOf())
                    }
                }
            }

        }
    }

    /**
     * Recomputes effectivePrice from price, discount and the handling switch, then updates the
     * labels. With price 1000, discount 200 and handlingFactor 2.5, the total is 800 and the
     * charge 20. With the switch on the price stays 800; off, it becomes 820. An empty price gives
     * 0, while a price of zero or less only sets an error and keeps effectivePrice.
     */
    fun updateEffectivePrice() {
        if (et_price.text.isNullOrEmpty()) {
            effectivePrice = 0f
            tv_effective_selling_price.text = ""
            tv_title_internet_charges_info.text = getString(R.string.label_internet_charges_info)
            return
        }
        val priceAmount = et_price.text.toString().toFloat()
        if (priceAmount <= 0) {
            et_price.setError(getString(R.string.course_price_cant_be_zero), CrashLogger.getDrawable(R.drawable.ic_error_red, this))
            tv_title_internet_charges_info.text = getString(R.string.label_internet_charges_info)
            return
        }
        val discountAmount = if (et_discount.text.toString().isNotEmpty()) {
            et_discount.text.toString().toFloat()
        } else {
            0F
        }
        val isInternetChargesEnabled = sw_internet_charges.isChecked
        val totalAmount = priceAmount - discountAmount
        // A discount equal to or above the price flags the discount field and zeroes
        // effectivePrice, which then fails validateCourseDetails.
        if (totalAmount <= 0) {
            et_discount.setError(getString(R.string.discount_must_less_than_original_price), CrashLogger.getDrawable(R.drawable.ic_error_red, this))
            effectivePrice = 0f
            tv_effective_selling_price.text = ""
            tv_title_internet_charges_info.text = getString(R.string.label_internet_charges_info)
            return
        }
        effectivePrice = if (isInternetChargesEnabled) {
            totalAmount
        } else {
            totalAmount + (totalAmount * internetHandlingFactor / 100)
        }
        tv_effective_selling_price.text = String.format("%s%.2f", getString(R.string.rupee_symbol), effectivePrice)
        val totalChargeValue = totalAmount * internetHandlingFactor / 100
        tv_title_internet_charges_info.text = String.format(getString(R.string.label_internet_charges_info) + " (%s%.2f)", getString(R.string.rupee_symbol), totalChargeValue)

        // For resellers the share breakup follows the typed price and discount.
        if (isResellingCourse == 1) {
            updateShareBreakup(priceAmount, discountAmount)
        }
    }

    /**
     * The creator gets the larger of the share fraction of the discounted price and the minimum
     * price, and the reseller gets the rest, shown as 0 when negative. For example, 1000 less 200
     * is 800, and with priceShare 0.3 and minPrice 300 the creator gets max(240, 300) = 300 and
     * the reseller 500. If 800 is below resellerMinimumPrice, isResalePriceValid turns false and a
     * snackbar names the minimum.
     */
    fun updateShareBreakup(originalAmount: Float, discount: Float) {

        val resalePrice = overviewModel?.overViewCourseModel?.priceDetails?.resalePricing?.resellerMinimumPrice?.toFloat()
                ?: 0f
        val actualCp = overviewModel?.overViewCourseModel?.priceDetails?.resalePricing?.minPrice?.toFloat() ?: 0f
        val effectiveAcp = originalAmount - discount
        val cp = if (effectiveAcp * priceShare > actualCp) {
            effectiveAcp * priceShare
        } else actualCp
        tv_content_creator_share.text = String.format("%s%.2f /-", getString(R.string.rupee_symbol), cp)
        val share = effectiveAcp - cp
        if (share < 0) {
            tv_your_share.text = String.format("%s%.2f /-", getString(R.string.rupee_symbol), 0f)
        } else {
            tv_your_share.text = String.format("%s%.2f /-", getString(R.string.rupee_symbol), share)

        }
        isResalePriceValid = if (effectiveAcp < resalePrice) {
            showSnackbar(getString(R.string.reseller_selling_price_should_be_greater_than) + " " +
                    getString(R.string.rupee_symbol) + resalePrice + "/-")
            false
        } else {
            true
        }
    }

    /**
     * With restrictions on, at least one limit is required. A checked view count must be a
     * positive number, and a checked duration must have been picked. Passing leads to saveCourse.
     */
    fun validateRestrictionsAndSave() {
        if (sw_video_restriction.isChecked) {
            var restrictionCount = 0
            if (cb_max_no_view.isChecked) {
                restrictionCount += 1
                if (et_no_of_views.text.isEmpty()) {
                    showSnackbar(getString(R.string.max_no_of_view_cant_empty))
                    return
                }
                if (et_no_of_views.text.toString().toInt() <= 0) {
                    showSnackbar(getString(R.string.max_no_of_view_cant_zero))
                    return
                }

            }
            if (cb_max_duration.isChecked) {
                if (maxDuration == -1L) {
                    showSnackbar(getString(R.string.max_duration_cant_empty))
                    return
                } else {
                    restrictionCount += 1
                }
            }

            if (restrictionCount == 0) {
                showSnackbar(getString(R.string.please_input_atleast_one_restriction))
                return
            }
            /* Saving data */
            saveCourse()
        } else {
            /* Saving data */
            saveCourse()
        }
    }

    /**
     * Recomputes the price first so isResalePriceValid is current. Owners sharing globally must
     * give a minimum price above 0 and a share from 1 to 100. When the price permission status is
     * 0, that minimum also must not exceed effectivePrice, so 900 against 820 is refused. An
     * invalid resale price only moves focus to the price field for resellers.
     */
    fun validatePricingAndSave() {
        updateEffectivePrice()
        if (isResalePriceValid) {
            if (isOwnCourse == 1 && cb_global.isChecked) {
                if (et_min_course_price.text.toString().isNotEmpty()) {
                    val minCourseAmount = et_min_course_price.text.toString().toInt()
                    if (et_share_percent.text.toString().isNotEmpty()) {
                        val sharePercent = et_share_percent.text.toString().toInt()
                        var priceStatus = 0
                        for (resellPermissionModel in this.resellPermissions) {
                            // Takes the status of the first permission labelled price, ignoring
                            // case; it stays 0 if there is none.
                            if (resellPermissionModel.label?.lowercase(Locale.getDefault()) == "price") {
                                priceStatus = resellPermissionModel.status
                                break
                            }
                        }
                        if (1 <= sharePercent && sharePercent <= 100) {
                            if (minCourseAmount > 0) {
                                if (priceStatus == 0) {
                                    if (minCourseAmount > effectivePrice) {
                                        showSnackbar(getString(R.string.min_course_price_cant_greater_than_original_effective_price))
                                    } else {
                                        validateRestrictionsAndSave()
                                    }
                                } else {
                                    validateRestrictionsAndSave()
                                }
                            } else {
                                showSnackbar(getString(R.string.min_course_price_cant_zero))
                            }
                        } else {
                            showSnackbar(getString(R.string.share_percent_should_be_bw_1_to_100))
                        }

                    } else {
                        showSnackbar(getString(R.string.min_course_share_cant_empty))
                    }
                } else {
                    showSnackbar(getString(R.string.min_course_price_cant_empty))
                }
            } else {
                validateRestrictionsAndSave()
            }
        } else {
            if (isResellingCourse == 1) {
                et_price.requestFocus()
            }
        }
    }

    /**
     * First step after Done. It requires a name over 3 characters, a description over 1, at least
     * one category and a positive effective price. It then checks the input for the chosen
     * duration. Duration type -1 stops without a message, and lifetime needs no input.
     */
    fun validateCourseDetails() {
        val name = et_course_name.text.toString()
        val description = et_course_description.text.toString()
        if (name.length > 3) {
            if (description.length > 1) {
                val selectedCatCount = categoryAdapter?.getSelectedCategories()
                if (selectedCatCount?.isNotEmpty() == true) {
                    if (effectivePrice > 0 && et_price.text.toString().isNotEmpty()) {
                        when (selectedDurationType) {
                            -1 -> {
                            }
                            0 -> {
                                if (et_value.text.toString().isEmpty()) {
                                    showSnackbar(getString(R.string.please_input_date_value))
                                } else if (et_value.text.toString().toInt() <= 0) {
                                    showSnackbar(getString(R.string.please_select_correct_date))
                                } else {
                                    validatePricingAndSave()
                                }
                            }
                            1 -> {
                                if (tv_date_expiry.text.toString().isEmpty()) {
                                    showSnackbar(getString(R.string.please_select_expiry_date))
                                } else {
                                    validatePricingAndSave()
                                }
                            }
                            else -> {
                                validatePricingAndSave()
                            }
                        }
                    } else {
                        // Clears the shown price so the label matches the rejection.
                        effectivePrice = 0f
                        tv_effective_selling_price.text = ""
                        showSnackbar(getString(R.string.please_input_correct_price))
                    }
                } else {
                    showSnackbar(getString(R.string.please_select_atleast_one_category))
                }
            } else {
                showSnackbar(getString(R.string.desc_cant_empty))
            }
        } else {
            showSnackbar(getString(R.string.name_cant_less_than_4_char))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * Shown by saveCourse when installments are active and duration or shipment changed;
     * confirming continues the same upload or update path saveCourse would have taken.
     */
    fun showInstallmentsRemovedDialog(add: JsonObject) {
        ConfirmDialog(this, 3, R.drawable.ic_close_cross_red_circle,
            getString(R.string.instalments_will_be_removed),
            getString(R.string.due_to_change_installments_will_be_removed),
            getString(R.string.yes_save_changes),
            {
                // Same branch as the end of saveCourse, reached only after the user confirms.
                if (imagePath.isNotEmpty()) {
                    uploadImageAndSave(imagePath, add)
                } else {
                    add.addProperty("imageUrl", imageUrl)
                    presenter.updateCourse(add, courseId, null)
                }
            }, false).show()
    }

    /**
     * Builds the update request, with top-level flags as 1/0. The duration block depends on
     * selectedDurationType, and nothing is sent when it is unset or the validity value is empty or
     * not positive. Nested objects carry video limits, resale settings and the category map.
     */
    fun saveCourse() {
        val params = JsonObject()
        val sharedPermissions = JsonObject()
        val videoRestrictions = JsonObject()
        val categoryMap = JsonObject()
        params.addProperty("courseId", courseId)
        params.addProperty("isWebVideoAllowed", if (sw_enable_web.isChecked) 1 else 0)
        params.addProperty("isShareable", if (cb_global.isChecked) 1 else 0)
        params.addProperty("isVideoRestricted", if (sw_video_restriction.isChecked) 1 else 0)
        params.addProperty("isTaxEnabled", if (sw_tax_details.isChecked) 1 else 0)
        params.addProperty("ifFeeHandledByTutor", if (sw_internet_charges.isChecked) 1 else 0)
        params.addProperty("name", et_course_name.text.toString().trim())
        params.addProperty("description", et_course_description.text.toString().trim())
        params.addProperty("isSamplingEnabled", if (sw_enable_sampling.isChecked) 1 else 0)
        params.addProperty("isDocDownloadable", if (sw_enable_pdf_download.isChecked) 1 else 0)
        params.addProperty("isPhysicalDeliveryEnabled", sw_offline_shipment.isChecked.toIntFlag())
        // The day count is the spinner's id only when tentative delivery is checked, otherwise 0.
        params.addProperty("tentativeDeliveryDays", if (cb_tentative_delivery.isChecked) selectedTentativeDays.id else 0)
        when (selectedDurationType) {
            0 -> {
                if (et_value.text.toString().isEmpty() || et_value.text.toString().toInt() <= 0) {
                    return
                }
                params.addProperty("dateValue", et_value.text.toString().toInt())
                // The type id comes from the spinner's selected NameId, so it is 3, 2 or 1.
                params.addProperty("dateType", (spinner_type_date.selectedItem as NameId).id)
                params.addProperty("isExpiryFixed", 0)
                params.addProperty("fixedExpiryDate", "")
                params.addProperty("lifetime", 0)
            }
            1 -> {
                params.addProperty("isExpiryFixed", 1)
                params.addProperty("fixedExpiryDate", tv_date_expiry.text.toString())
                params.addProperty("dateValue", 0)
                params.addProperty("dateType ", 0)
                params.addProperty("lifetime", 0)
            }
            2 -> {
                params.addProperty("lifetime", 1)
                params.addProperty("dateValue", 0)
                params.addProperty("dateType ", 0)
                params.addProperty("isExpiryFixed", 0)
                params.addProperty("fixedExpiryDate", "")
            }
            else -> return
        }
        var discount = 0f
        val price = et_price.text.toString().toFloat()
        if (et_discount.text.toString().isNotEmpty()) {
            discount = et_discount.text.toString().toFloat()
        }
        if (et_price.text.toString().isEmpty()) {
            showSnackbar(getString(R.string.price_cant_empty))
            return
        }
        params.addProperty("price", price)
        params.addProperty("discount", discount)
        if (overviewModel?.overViewCourseModel?.metadata?.isReselling == 1) {
            params.addProperty("isResellerUpdated", 1)
        }
        videoRestrictions.addProperty("updateExistingVideo", if (cb_update_existing.isChecked) 1 else 0)
        // Each limit is -1 unless both the restriction switch and its own box are on.
        val maxCount = if (cb_max_no_view.isChecked && sw_video_restriction.isChecked
            && et_no_of_views.text.toString().isNotEmpty()) {
            et_no_of_views.text.toString().toInt()
        } else {
            -1
        }
        videoRestrictions.addProperty("maxCount", maxCount)
        videoRestrictions.addProperty("maxDuration",
            if (cb_max_duration.isChecked && sw_video_restriction.isChecked) maxDuration else -1L)
        // Minimum price and share are 0 unless global sharing is on; every permission then adds
        // its key with its status beside them.
        val minPrice = if (cb_global.isChecked && et_min_course_price.text.toString().isNotEmpty()) {
            et_min_course_price.text.toString().toInt()
        } else {
            0
        }
        sharedPermissions.addProperty("minPrice", minPrice)
        val priceSharePercent = if (cb_global.isChecked && et_share_percent.text.toString().isNotEmpty()) {
            et_share_percent.text.toString().toInt()
        } else {
            0
        }
        sharedPermissions.addProperty("priceShare", priceSharePercent)
        for (permission in resellPermissions) {
            sharedPermissions.addProperty(permission.key, permission.status)
        }
        val selectedCategories = categoryAdapter?.getSelectedCategories()
        if (selectedCategories.isNullOrEmpty()) {
            showSnackbar(getString(R.string.atleast_one_category_required))
            return
        }
        // categoryCount is the 1-based row number named in the error for a row still at id -1.
        var categoryCount = 0
        for (category in selectedCategories) {
            categoryCount++
            // A placeholder category without a selection still has id -1
            if (category.itemId.toInt() == -1) {
                showSnackbar(getString(R.string.please_select_category_count, categoryCount))
                return
            }
            // Rows without a subcategory list are left out of categoryMap; the others map the
            // category id to an array of subcategory ids, such as {"12":[4,7]}.
            val subCat = category.subCat ?: continue
            val subCategoryIds = ArrayList<Int>()
            for (subCategory in subCat) {
                subCategoryIds.add(subCategory.id)
            }
            // Gson turns the id list into a JsonArray so it can nest inside the request.
            val subCategoryArray = Gson().toJsonTree(subCategoryIds, object : TypeToken<ArrayList<Int>>() {}.type).asJsonArray
            categoryMap.add(category.itemId, subCategoryArray)
        }
        params.add("categoryMap", categoryMap)
        params.add("sharedPermissions", sharedPermissions)
        params.add("videoRestrictions", videoRestrictions)
        // Changing duration or shipment of a course with active installments needs confirmation
        if (overviewModel?.overViewCourseModel?.installments?.isInstallmentEnabled.isTrue()) {
                if (overviewModel?.overViewCourseModel?.installments?.isInstallmentActive.isTrue()
                    && (initialValidityChecked != rb_validity.isChecked || initialExpiryChecked != rb_expiry.isChecked
                            || initialLifetimeChecked != rb_lifetime.isChecked || initialDateValue != et_value.text.toString()
                            || initialDateType != tv_select_date_type.text.toString()
                            || initialExpiryDate != tv_date_expiry.text.toString()
                            || initialOfflineShipmentEnabled != sw_offline_shipment.isChecked)) {
                    showInstallmentsRemovedDialog(params)
                    return
                }
        }
        // A picked file is uploaded first and the update is sent from the upload callback;
        // otherwise the existing or cleared imageUrl is sent.
        if (imagePath.isNotEmpty()) {
            uploadImageAndSave(imagePath, params)
        } else {
            params.addProperty("imageUrl", imageUrl)
            if (::presenter.isInitialized) {
                presenter.updateCourse(params, courseId, null)
            }
        }
    }

    /**
     * On success the uploaded URL goes into the request and the update is sent. On failure
     * progress is hidden and an error shown, and nothing is saved.
     */
    fun uploadCourseImage(file: File, add: JsonObject) {
        val uploader = AttachmentUploader(file, presenter.getDataManager())
        uploader.setListener(object : UploadListener {
            override fun onProgress(progress: Long?) {
            }

            override fun onSuccess(attachment: Attachment) {
                hideProgress()
                add.addProperty("imageUrl", attachment.url)
                presenter.updateCourse(add, courseId, null)
            }

            override fun onFailure(exception: Exception) {
                // Posting through handler runs these UI calls on the main thread that created it.
                handler?.post {
                    hideProgress()
                    showMessage(getString(R.string.error_uploading_picture))
                }
            }

        })
        uploader.execute()
    }

    /**
     * Progress shows before the size check. A file failing FileUtils.isValidImageSize hides it
     * again and shows a message without saving.
     */
    fun uploadImageAndSave(picPath: String, add: JsonObject) {
        val imagePicked = File(picPath)
        showProgress()
        if (!FileUtils.isValidImageSize(imagePicked)) {
            hideProgress()
            showMessage(getString(R.string.profile_pic_should_be_1_10mb))
        } else {
            uploadCourseImage(imagePicked, add)
        }
    }

    /**
     * Detaches the presenter and drops any pending upload failure callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Keeps a picked duration only while both controls are still on; otherwise maxDuration returns
     * to -1.
     */
    fun setMaxDurationText(time: String) {
        if (sw_video_restriction.isChecked && cb_max_duration.isChecked) {
            tv_max_views.text = time
        } else {
            maxDuration = -1
        }
    }

    /**
     * Compares the ratio, rounded to two decimals, with 1.33, which is 4:3. A 1200×900 image gives
     * 1.33 and the success hint, while 1920×1080 gives 1.78 and the warning.
     */
    fun updateImageRatioInfo(aspectRatio: Float) {
        val aspectRatioInString = String.format("%.2f", aspectRatio)
        if (aspectRatioInString == "1.33") {
            val infoString = getString(R.string.image_fits_perfectly_course_msg)
            showCourseImageInfo(infoString, R.color.green_text, R.drawable.ic_check_circle, R.color.green_approved)
        } else {
            val infoString = getString(R.string.image_not_good_course_msg)
            showCourseImageInfo(infoString, R.color.yellow_warning_text, R.drawable.ic_alert_dialog, R.color.yellow_warning)
        }
    }

    fun setDurationType(selectedType: Int) {
        selectedDurationType = selectedType
    }

    /**
     * Sets the hint text and colour, then the icon with its tint blended by PorterDuff MULTIPLY.
     */
    fun showCourseImageInfo(message: String, textColor: Int, infoIcon: Int, tintColor: Int) {
        tv_course_info.text = message
        tv_course_info.setTextColor(ContextCompat.getColor(this, textColor))
        iv_course_info.setImageResource(infoIcon)
        iv_course_info.setColorFilter(ContextCompat.getColor(this, tintColor), PorterDuff.Mode.MULTIPLY)
    }
}
