/*
 * Lets the user edit one profile section and returns the edited section to the caller. onCreate
 * reads an InfoAdapterModel from the launching intent and shows its subSections list through
 * InfoAdapter. Adapter callbacks and picked-file results write straight back into that same list,
 * so the list is the state shared by every method here. On save, the editable items are validated.
 * The list is then handed to UpdateSectionsTask with the presenter, and onDetailsUpdated finishes
 * with the edited model as the activity result.
 */
package co.valmera.app.ui.common.edituserprofile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.webkit.URLUtil
import android.widget.Toast
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.decoration.SpacingItemDecoration
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import co.valmera.app.utils.AppConstants.STATUS
import co.valmera.app.utils.AppConstants.USER_INFO
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.FileStorageHelper
import co.valmera.app.utils.FileUtils
import co.valmera.vs.R
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import kotlinx.android.synthetic.main.activity_edit_user_profile.*
import java.io.File
import javax.inject.Inject

/**
 * Serves as the EditUserProfileView for the presenter and as the callback target passed to
 * InfoAdapter.
 */
class EditUserProfile : BaseActivity(), EditUserProfileView {

    @Inject
    lateinit var presenter: Presenter<EditUserProfileView>
    /**
     * Stays null if the intent carries no bundle. In that case the null-safe calls below make the
     * list, validation and upload do nothing.
     */
    private var infoAdapterModel: InfoAdapterModel? = null

    /**
     * Used with matches(), so the whole value must fit: five capital letters, four digits, one
     * capital letter. For example, "ABCDE1234F" passes, while "abcde1234f" fails because the check
     * is case-sensitive.
     */
    val panRegex = "[A-Z]{5}[0-9]{4}[A-Z]".toRegex()

    /**
     * Assigned only in initView, and only when subSections is non-null.
     */
    private lateinit var adapter: InfoAdapter

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_profile)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // PARAMS_DATA is used twice: as the intent extra key for the bundle and as the key of the
        // parcelable inside it. onDetailsUpdated writes the result back in the same layout.
        val bundle = intent.getBundleExtra(PARAMS_DATA)
        infoAdapterModel = bundle?.getParcelable(PARAMS_DATA)
        toolbar_title.text = String.format(getString(R.string.edit_section_name), infoAdapterModel?.sectionName)

        // The presenter is injected and attached here, so it must run before any save or download
        // action reaches the presenter.
        setUp()
        recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimension(R.dimen.ayp_16dp).toInt(), 1))
        initView()
    }

    private fun setUp() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun initView() {

        // The description view is hidden when the model or its description is empty, and shown
        // otherwise.
        tv_description.visibility = ViewUtils.getVisibility(ViewUtils.isNotEmpty(infoAdapterModel?.description))

        if (ViewUtils.isNotEmpty(infoAdapterModel?.description)) {
            tv_description.text = infoAdapterModel?.description
        }

        infoAdapterModel?.subSections?.let {
            adapter = InfoAdapter(it, this, this)
            recyclerView.adapter = adapter
            // Setting the cache size to the item count lets RecyclerView keep every off-screen row
            // instead of rebinding it.
            recyclerView.setItemViewCacheSize(it.size)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // The shared single-option menu is reused here, with its only item retitled as the save
        // action.
        menu.findItem(R.id.option_1).title = getString(R.string.save)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // Up navigation finishes without calling setResult, so the caller receives no
                // edited data.
                finish()
                return true
            }

            R.id.option_1 -> {
                // The flag is reset for each item, so only the current item's checks decide
                // whether saving stops.
                var isOptionCheckFailed: Boolean
                val subSection = infoAdapterModel?.subSections ?: listOf()

                // Items that are not editable skip validation and are uploaded unchanged.
                val listToVerify = subSection.filter { it.isValueEditable == STATUS.YES.value }

                listToVerify.forEach { item: InfoItemModel ->
                    isOptionCheckFailed = false
                    when {
                        // An empty mandatory item stops the save at once. An empty optional item
                        // matches neither branch and passes.
                        TextUtils.isEmpty(item.value) && item.isMandatory == STATUS.YES.value -> {
                            val message = String.format(getString(R.string.sub_section_name_mandatory), item.subSectionName)
                            showMessage(message)
                            return true
                        }
                        !TextUtils.isEmpty(item.value) -> {
                            when (item.type) {
                                USER_INFO.TEXT.value -> {
                                    // The key match ignores case. The digit check runs before the
                                    // length check, so only one message is shown. For example,
                                    // "12345678901" is all digits but 11 long, so it gets the
                                    // length message.
                                    if (item.key.equals("aadhar_number", true)) {
                                        when {
                                            !TextUtils.isDigitsOnly(item.value) -> {
                                                val message = String.format(getString(R.string.sub_section_name_should_contain_digit), item.subSectionName)
                                                showMessage(message)
                                                isOptionCheckFailed = true
                                            }
                                            item.value?.length != 12 -> {
                                                val message = String.format(getString(R.string.sub_section_name_should_valid_length), item.subSectionName)
                                                showMessage(message)
                                                isOptionCheckFailed = true
                                            }
                                        }
                                    }

                                    if (item.key.equals("pan_number", true)) {
                                        // The value must be exactly 10 characters long and fully
                                        // match panRegex.
                                        if (item.value?.length != 10 || !item.value.toString().matches(panRegex)) {
                                            val message = String.format(getString(R.string.sub_section_name_should_valid), item.subSectionName)
                                            showMessage(message)
                                            isOptionCheckFailed = true
                                        }
                                    }
                                }
                                USER_INFO.EMAIL.value -> {
                                    if (!DateUtils2.isValidEmail(item.value)) {
                                        val message = String.format(getString(R.string.sub_section_name_should_valid_email), item.subSectionName)
                                        showMessage(message)
                                        isOptionCheckFailed = true
                                    }
                                }
                                USER_INFO.PERCENT.value -> {
                                    if (!DateUtils2.isValidPercentage(item.value)) {
                                        val message = String.format(getString(R.string.sub_section_name_should_percentage), item.subSectionName)
                                        showMessage(message)
                                        isOptionCheckFailed = true
                                    }
                                }
                                USER_INFO.MOBILE.value -> {
                                    // Empty values never reach this branch, so this only rejects
                                    // values made entirely of whitespace.
                                    if (item.value.toString().trim().isEmpty()) {
                                        val message = String.format(getString(R.string.sub_section_name_should_valid_mobile), item.subSectionName)
                                        showMessage(message)
                                        isOptionCheckFailed = true
                                    }
                                }
                                USER_INFO.URL_LINK.value -> {
                                    // The trimmed value is checked with Android's
                                    // URLUtil.isValidUrl, which tests the string's scheme prefix.
                                    if (!URLUtil.isValidUrl(item.value.toString().trim())) {
                                        showMessage(getString(R.string.please_check_your_links_are_correct, item.subSectionName))
                                        isOptionCheckFailed = true
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                    // Validation stops at the first failing item, so at most one error message
                    // appears per save attempt.
                    if (isOptionCheckFailed) return true
                }
                when {
                    // The section name is compared ignoring case. "Bank Details" needs the user to
                    // confirm in a dialog first; every other section uploads straight away.
                    infoAdapterModel?.sectionName?.equals("Bank Details", true) == true -> onSaveClicked()
                    else -> {
                        showProgress()
                        uploadMediaFile()
                    }
                }
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes the adapter's edited item into the shared list. When notifyAdapter is false, the list
     * is updated but the row is not rebound.
     */
    override fun onItemUpdated(position: Int, item: InfoItemModel, notifyAdapter: Boolean) {
        infoAdapterModel?.subSections?.set(position, item)
        if (notifyAdapter) adapter.notifyItemChanged(position)
    }

    override fun onDownloadFileClicked(item: InfoItemModel) {

        // Downloads only when write permission is already granted. Otherwise it asks for that
        // permission under REQUEST_CODE_STORAGE and starts no download here.
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            downloadFile(item)
        else
            requestPermissions(REQUEST_CODE_STORAGE, *presenter.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    private fun downloadFile(infoItemModel: InfoItemModel) {
        // An item's value may be a local path or a remote location. An existing local file is
        // opened directly without any download.
        if (TextUtils.isEmpty(infoItemModel.value)) return

        val file = File(infoItemModel.value.toString())
        if (file.exists()) {
            FileUtils.openFile(this, file)
            return
        }

        val folder = FileStorageHelper.getDownloadFolderPath(this)
        val requiredFileName = infoItemModel.value.toString().substring(infoItemModel.value.toString().lastIndexOf("/") + 1)
        val currentFile = FileStorageHelper.getDownloadedFile(this, requiredFileName)
        // A download starts only when the target file is known but not yet on disk
        when (null == currentFile || currentFile.exists()) {
            false -> {
                showProgress()
                if (folder != null) {
                    PRDownloader.download(infoItemModel.value.toString(), folder, requiredFileName)
                            .build()
                            .start(object : OnDownloadListener {
                                override fun onDownloadComplete() {
                                    hideProgress()
                                    // The file is looked up again by name after the download, and
                                    // it is opened only if that lookup returns a file.
                                    FileStorageHelper.getDownloadedFile(this@EditUserProfile, requiredFileName)?.let {
                                        FileUtils.openFile(this@EditUserProfile, it)
                                    }
                                }

                                override fun onError(error: Error) {
                                    hideProgress()
                                    Toast.makeText(this@EditUserProfile, getString(R.string.error_while_downloading_file), Toast.LENGTH_SHORT).show()
                                }
                            })
                }
            }
            // This branch also covers a null currentFile, in which case the safe call opens
            // nothing.
            true -> {
                currentFile?.let { FileUtils.openFile(this@EditUserProfile, it) }
            }
        }
    }

    /**
     * Clears the item's value and upload flag in place, then rebinds the row so it shows no file.
     */
    override fun onFileRemoved(position: Int) {
        infoAdapterModel?.subSections?.get(position)?.let { model ->
            model.value = ""
            model.uploadFile = false
            infoAdapterModel?.subSections?.set(position, model)
            adapter.notifyItemChanged(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data leave the list unchanged.
        if (null == data || resultCode != Activity.RESULT_OK) return

        // Photo results are read first. Document results are read only when there is no photo
        // list.
        val selectedImages: ArrayList<Uri>? = data.getParcelableArrayListExtra("SELECTED_PHOTOS")
                ?: data.getParcelableArrayListExtra("SELECTED_DOCS")

        // The request code is the position of the item the file was picked for
        val currentItem: InfoItemModel? = infoAdapterModel?.subSections?.get(requestCode)

        // Only the first picked Uri is used. For example, picking three photos stores just the
        // first one's resolved path, and uploadFile is set to true for that item.
        if (null != selectedImages && selectedImages.size > 0 && null != currentItem) {
            currentItem.value = FileUtils.getFilePath(this, selectedImages[0].toString())
            currentItem.uploadFile = true
            infoAdapterModel?.subSections!!.set(requestCode, currentItem)
            adapter.notifyItemChanged(requestCode)
            showSnackbar(getString(R.string.file_selected_successfully))
        }
    }

    private fun uploadMediaFile() {
        infoAdapterModel?.subSections?.let {
            // The user id comes from the launching intent and is -1 if the extra is missing.
            UpdateSectionsTask(it, presenter, intent.getIntExtra(USER_ID, -1)).execute()
        }
    }

    override fun onDetailsUpdated(baseResponseModel: BaseResponseModel) {
        // The model returned is the same instance the screen edited, so the caller gets every
        // change made in the list.
        val bundle = Bundle().apply {
            putParcelable(PARAMS_DATA, infoAdapterModel)
        }
        intent.putExtra(PARAMS_DATA, bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The negative button does nothing, so the user stays on the screen with the edits unchanged.
     */
    fun onSaveClicked() = ConfirmDialog(activity = this,
            actionType = 3,
            drawableId = R.drawable.ic_error_new,
            title = getString(R.string.confirm_bank_account_details),
            description = getString(R.string.please_cross_check_bank_account_details_added),
            positiveButtonText = getString(R.string.confirm_caps),
            listener = object : ConfirmDialog.ConfirmDialogListener {
                override fun onNegativeClicked(actionType: Int) {}

                override fun onPositiveClicked(actionType: Int) {
                    // Progress is shown before the upload starts, which matches the non-bank path
                    // in onOptionsItemSelected.
                    showProgress()
                    uploadMediaFile()
                }

            },
            isPositiveButtonSmall = true,
            negativeButtonText = getString(R.string.cancel_caps),
            isCrossButtonVisible = true).show()

    /**
     * Always returns null.
     */
    override fun getViewModel(): ActivityComponent? = null

    companion object {
        /**
         * The two request codes share the request-code space with onActivityResult, which treats a
         * request code as a list position.
         */
        val REQUEST_CODE_STORAGE = 2345
        val REQUEST_CODE_DOCUMENT = 2346
        val USER_ID = "USER_ID"
        val PARAMS_DATA = "PARAMS_DATA"
        val PARAMS_POSITION = "PARAMS_POSITION"
    }
}
