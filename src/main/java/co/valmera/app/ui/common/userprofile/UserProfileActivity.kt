/*
 * Shows one user's profile screen: a collapsing header with name and picture, a tab pager whose
 * fragments are built from the tabs response, a floating button for the batches tab, and contact,
 * status and removal actions. onCreate works out userId, tabName and batchCode from the intent
 * extras or from an ACTION_VIEW link path, injects and attaches the presenter, creates
 * pagerAdapter, then asks the presenter for the tabs. The presenter answers through the
 * ProfileView callbacks; showTabs fills metaData and the role flags, which later drive the options
 * menu, the bottom sheet and the picture editing. pagerAdapter must exist before showTabs runs,
 * because its adapter calls are null-safe and would silently add no tabs. A picture change goes
 * picker, then onActivityResult, then handleSelectedPhoto, then uploadProfilePicture, then
 * presenter.updateProfilePicture.
 */
package co.valmera.app.ui.common.userprofile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import com.app.core.analytics.events.EventTracker2
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.optionsheet.BottomSheetListener
import co.valmera.app.ui.common.optionsheet.BottomSheetManager
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import com.app.core.ui.common.helpers.upload.UploadCallback
import com.app.core.ui.common.profile.ProfilePresenter
import com.app.core.ui.common.profile.ProfileView
import com.app.core.ui.common.profile.assignments.AssignmentsFragment
import shared.app.core.ui.common.profile.batches.BatchesFragment
import com.app.core.ui.common.profile.courses.CoursesFragment
import shared.app.core.ui.common.profile.info.InfoFragment
import com.app.core.ui.common.profile.payments.PaymentsFragment
import com.app.core.ui.common.profile.performance.PerformanceFragment
import co.valmera.app.utils.AttachmentUploader
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.models.sort.SortingTypes
import kotlinx.android.synthetic.main.activity_student_profile.*
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

/**
 * Implements ProfileView for presenter callbacks and BottomSheetListener for option picks; the
 * fragment callback interfaces let child tabs report back, such as setFabVisibility.
 */
class UserProfileActivity : BaseActivity(), ProfileView, View.OnClickListener, BottomSheetListener,
    InfoFragment.Callback, BatchesFragment.Callback {

    /**
     * Requested start tab, from EXTRA_TAB_NAME or the fourth link path segment; showTabs maps
     * short names such as "batch" to tab titles.
     */
    private var tabName: String? = null
    /**
     * Stays -1 until onCreate sets it; sent with every tracked event and compared with the current
     * user's id to tell an own profile from someone else's.
     */
    private var userId = -1
    /**
     * Created in onCreate; upload errors are posted through it, and onDestroy clears anything
     * still queued.
     */
    private var handler: Handler? = null
    /**
     * Set once the picture has been replaced or removed, so onBackPressed returns RESULT_OK with
     * the new url.
     */
    private var profileImageChanged = false
    /**
     * Last collapse fraction applied to the header; applyHeaderScale does no layout work when
     * called again with the same value.
     */
    private var headerScale = 1f
    /**
     * Last value reported through setFabVisibility; updateFab reads it when the page changes.
     */
    private var isFabVisible = false
    /**
     * True only while the selected page is a BatchesFragment and the user has batch or admin
     * rights.
     */
    private var fabShownForTab = false
    private var pagerAdapter: BatchDetailPagerAdapter? = null
    /**
     * Comes from the tabs response and is changed in place by the picture and status callbacks;
     * chat, call, SMS, email and removal all read it.
     */
    private var metaData: MetaData? = null
    private var bottomSheet: BottomSheetManager? = null
    /**
     * Set in updateRoleFlags: admins with access enabled, or the user viewing their own profile.
     */
    private var canEditPicture = false
    /**
     * Set in updateRoleFlags: admins with access enabled who are viewing someone else.
     */
    private var showMenuOptions = false
    /**
     * Set at the end of showTabs; picks which call entry the "more" sheet offers.
     */
    private var profileUserRoleType: AppConstants.ROLE_TYPE? = null

    @Inject
    lateinit var presenter: ProfilePresenter<ProfileView>

    /**
     * Passed only to a freshly created BatchesFragment.
     */
    private var batchCode: String? = null

    override fun getViewModel(): ActivityComponent? = null

    /**
     * Stores the status so that a later option 22 sends the current value to updateStudentStatus.
     */
    override fun setStudentActive(active: Int) {
        metaData?.isActive = active
    }

    override fun showUserName(name: String) {
        userName.text = name
    }

    /**
     * Runs when the presenter delivers the tabs: it fills the header, builds one fragment per tab
     * into pagerAdapter, wires the pager and tab strip, and loads the first visible page.
     */
    override fun showTabs(tabsResponse: TabsResponseModel.TabsResponse?) {

        //pass user type flag
        updateRoleFlags(tabsResponse?.metaData?.type ?: -1)

        tabsResponse?.let {

            metaData = it.metaData

            supportActionBar?.setDisplayShowTitleEnabled(false)

            userName.text = tabsResponse.metaData.name
            ImageUtils.loadProfileImage(profilePicture, tabsResponse.metaData.imageUrl, metaData?.name)
            for (tab in tabsResponse.tabs) {
                // Each known tab first asks the adapter for the slot of its lowercase title and
                // looks for a fragment already held by the fragment manager under the pager's id,
                // so the instance restored after recreation is reused; the safe cast falls back to
                // newInstance when none is found.
                val fragment = when (tab.tabName) {
                    AppConstants.STUDENT_PROFILE_TABS.ASSIGNMENTS.value -> pagerAdapter?.let { adapter ->
                        BatchDetailPagerAdapter.findFragment(
                            supportFragmentManager,
                            viewPagerProfileTabs.id,
                            adapter.getFragment(tab.tabName?.toLowerCase(Locale.getDefault()))
                        )
                    } as? AssignmentsFragment ?: AssignmentsFragment.newInstance(
                        tabsResponse.metaData,
                        tab
                    )
                    AppConstants.STUDENT_PROFILE_TABS.INFO.value -> pagerAdapter?.let { adapter ->
                        BatchDetailPagerAdapter.findFragment(
                            supportFragmentManager,
                            viewPagerProfileTabs.id,
                            adapter.getFragment(tab.tabName?.toLowerCase(Locale.getDefault()))
                        )
                    } as? InfoFragment ?: InfoFragment.newInstance(
                        tabsResponse.metaData,
                        tab
                    )
                    // Only this branch passes batchCode, so a batch opened from an intent reaches
                    // the batches tab.
                    AppConstants.STUDENT_PROFILE_TABS.BATCHES.value -> pagerAdapter?.let { adapter ->
                        BatchDetailPagerAdapter.findFragment(
                            supportFragmentManager,
                            viewPagerProfileTabs.id,
                            adapter.getFragment(tab.tabName?.toLowerCase(Locale.getDefault()))
                        )
                    } as? BatchesFragment ?: BatchesFragment.newInstance(
                        tabsResponse.metaData,
                        tab,
                        batchCode
                    )
                    AppConstants.STUDENT_PROFILE_TABS.COURSES.value -> pagerAdapter?.let { adapter ->
                        BatchDetailPagerAdapter.findFragment(
                            supportFragmentManager,
                            viewPagerProfileTabs.id,
                            adapter.getFragment(tab.tabName?.toLowerCase(Locale.getDefault()))
                        )
                    } as? CoursesFragment ?: CoursesFragment.newInstance(
                        tabsResponse.metaData,
                        tab
                    )
                    AppConstants.STUDENT_PROFILE_TABS.PERFORMANCE.value -> pagerAdapter?.let { adapter ->
                        BatchDetailPagerAdapter.findFragment(
                            supportFragmentManager,
                            viewPagerProfileTabs.id,
                            adapter.getFragment(tab.tabName?.toLowerCase(Locale.getDefault()))
                        )
                    } as? PerformanceFragment ?: PerformanceFragment.newInstance(
                        tabsResponse.metaData,
                        tab
                    )
                    AppConstants.STUDENT_PROFILE_TABS.PAYMENTS.value -> pagerAdapter?.let { adapter ->
                        BatchDetailPagerAdapter.findFragment(
                            supportFragmentManager,
                            viewPagerProfileTabs.id,
                            adapter.getFragment(tab.tabName?.toLowerCase(Locale.getDefault()))
                        )
                    } as? PaymentsFragment ?: PaymentsFragment.newInstance(
                        tabsResponse.metaData,
                        tab
                    )
                    else -> {
                        // An unrecognised tab name still gets a page, a BatchesFragment created
                        // without batchCode.
                        BatchesFragment.newInstance(tabsResponse.metaData, tab)
                    }
                }
                // Titles are stored in lowercase so the lookup by the normalised tabName further
                // down can match them.
                pagerAdapter?.addTab(fragment, tab.tabName?.toLowerCase(Locale.getDefault()))
            }
        }

        val viewPager = findViewById<ViewPager>(R.id.viewPagerProfileTabs)
        viewPager.adapter = pagerAdapter
        // Keeps every tab alive off screen, so once loaded a tab is not torn down; falls back to 1
        // when there is no adapter.
        viewPager.offscreenPageLimit = pagerAdapter?.count ?: 1
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Each page switch logs an event, re-evaluates the floating button and loads the
            // page's data the first time it is shown.
            override fun onPageSelected(position: Int) {

                val fragment = pagerAdapter?.getItem(position) as? BaseFragment

                val params = HashMap<String, Any>()
                params["ACTION"] = "Profile Tab Clicked"
                // The tab title goes into the event only when the adapter has a non-empty one.
                if (pagerAdapter?.getPageTitle(position).isNullOrEmpty().not()) {
                    params["tabName"] = pagerAdapter?.getPageTitle(position).toString()
                }
                EventTracker2.trackEvent(this@UserProfileActivity, params, userId)

                updateFab(fragment)

                if (fragment != null) {
                    if (fragment.isDataLoaded().not())
                        fragment.loadData()
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })


        // Deep links and callers may use singular names; mapping turns, for example, "batch" into
        // "batches" so it matches the stored title, and any other value passes through unchanged.
        if (!tabName.isNullOrEmpty()) {     //we got a tab name intent from somewhere

            when (tabName) {
                "course" -> tabName = "courses"
                "batch" -> tabName = "batches"
                "payment" -> tabName = "payments"
                "assignment" -> tabName = "assignments"
            }

            // A result of -1 is taken as "no such tab", and the pager then stays on its first
            // page.
            if (pagerAdapter?.getFragment(tabName?.toLowerCase(Locale.getDefault())) != -1)
                viewPager.currentItem = pagerAdapter?.getFragment(tabName?.toLowerCase(Locale.getDefault())) ?: 0
        }

        val tabLayout = findViewById<TabLayout>(R.id.profileTabs)
        tabLayout.setupWithViewPager(viewPager)

        // The initial page may not get onPageSelected, so its data is loaded here; the
        // isDataLoaded check stops a second load if changing currentItem above already fired the
        // listener.
        if (pagerAdapter != null && (pagerAdapter?.count ?: 0) > 0) {

            //check if first tab is base fragment, then set on scren visible
            val fragment = pagerAdapter?.getItem(viewPager.currentItem) as? BaseFragment

            if (fragment != null) {
                if (fragment.isDataLoaded().not())
                    fragment.loadData()
            }

        }

        // Does nothing until metaData has arrived; a missing name or image becomes an empty
        // string.
        iv_chat.setOnClickListener {
            metaData?.let { data ->
                val fName = data.name ?: ""
                val fId = data.userId
                val fImage = data.imageUrl ?: ""
                openChat(fName, fId, fImage)
            }
        }


        //set role var
        metaData?.apply {
            // Maps the numeric type to a role; any unknown value becomes GUEST, which adds no call
            // entry to the "more" sheet.
            profileUserRoleType = when (type) {
                AppConstants.ROLE_TYPE.STUDENT.value -> AppConstants.ROLE_TYPE.STUDENT
                AppConstants.ROLE_TYPE.PARENT.value -> AppConstants.ROLE_TYPE.PARENT
                AppConstants.ROLE_TYPE.TUTOR.value -> AppConstants.ROLE_TYPE.TUTOR
                else -> AppConstants.ROLE_TYPE.GUEST
            }
        }

    }

    /**
     * The chat screen gets the other user as a DbParticipant parcel under "Participant_Parcel".
     */
    private fun openChat(name: String, userId: Int, imageUrl: String) {
        val intent = Intent(this, ChatWindowActivity::class.java)
        val model = DbParticipant()
        model.name = name
        model.userId = userId
        model.imageUrl = imageUrl
        intent.putExtra("Participant_Parcel", model)
        startActivity(intent)
    }

    /**
     * Does nothing when the layout has no fabUserProfile. The button applies only to the batches
     * tab with batch or admin rights: it is hidden if the fragment last reported visible=true,
     * otherwise shown, and its click goes to that fragment's onFabClicked.
     */
    private fun updateFab(fragment: Fragment?) {
        if (findViewById<View>(R.id.fabUserProfile) != null) {
            if (fragment is BatchesFragment && (presenter.canManageBatches() || canPerformActions())) {
                fabShownForTab = true
                if (isFabVisible)
                    fabUserProfile.hide()
                else
                    fabUserProfile.show()

                fabUserProfile.setOnClickListener {
                    fragment.onFabClicked()
                }
            } else {
                fabShownForTab = false
                fabUserProfile.hide() //gone
            }
        }
    }

    /**
     * canEditPicture: an admin, or the user viewing their own profile. showMenuOptions: an admin
     * viewing another user. invalidateOptionsMenu makes onCreateOptionsMenu run again with the new
     * flag.
     */
    private fun updateRoleFlags(type: Int) {
        if (type == -1) return

        canEditPicture = canPerformActions() || presenter.getCurrentUser().id == userId

        showMenuOptions = canPerformActions() && presenter.getCurrentUser().id != userId

        ediProfilePicture.visibility = if (canEditPicture) View.VISIBLE else View.GONE

        invalidateOptionsMenu()
    }

    /**
     * The button shows only when the current tab qualifies (fabShownForTab) and the fragment
     * passes false; in every other case it is hidden.
     */
    override fun setFabVisibility(visible: Boolean) {
        if (findViewById<View>(R.id.fabUserProfile) != null) {
            isFabVisible = visible

            if (fabShownForTab && !visible)
                fabUserProfile.show()
            else
                fabUserProfile.hide()
        }
    }

    /**
     * scale is the app bar's collapse fraction, 0 when expanded and 1 when fully collapsed. Each
     * size is max - min * scale. For example, with M_DP at 200px and MIN_DP at 150px, a scale of
     * 0.5 gives a 125px square picture.
     */
    private fun applyHeaderScale(scale: Float) {
        if (headerScale != scale) {
            val M_DP = resources.getDimension(R.dimen.aya_72dp)
            val MIN_DP = resources.getDimension(R.dimen.aya_48dp)

            var dim = (M_DP - MIN_DP * scale).toInt()
            profilePictureHolder.layoutParams = LinearLayout.LayoutParams(dim, dim)

            // The edit pencil is hidden once the picture side drops to 120px or less, and it never
            // shows without edit rights.
            ediProfilePicture.visibility =
                if (dim > 120 && canEditPicture) View.VISIBLE else View.GONE


            val PICTURE_TOP_MARGIN = resources.getDimension(R.dimen.aya_72dp)
            val PICTURE_TOP_MARGIN_MIN = resources.getDimension(R.dimen.aya_56dp)

            // Top padding shrinks from PICTURE_TOP_MARGIN as the bar collapses, while the left
            // padding below grows from 0 to TEXT_LEFT_MARGIN.
            var topMargin = (PICTURE_TOP_MARGIN - PICTURE_TOP_MARGIN_MIN * scale).toInt()

            val TEXT_LEFT_MARGIN = resources.getDimension(R.dimen.aya_40dp)
            var leftMargin = (TEXT_LEFT_MARGIN * scale).toInt()

            infoHolder.setPadding(leftMargin, topMargin, 0, 0)

            val NAME_HOLDER_LEFT_MARGIN = resources.getDimension(R.dimen.aya_24dp)
            val NAME_HOLDER_LEFT_MARGIN_MIN = resources.getDimension(R.dimen.ayp_8dp)

            val nameLeftMargin = (NAME_HOLDER_LEFT_MARGIN - NAME_HOLDER_LEFT_MARGIN_MIN * scale).toInt()

            nameHolder.setPadding(nameLeftMargin, 0, 0, 0)

            // The name goes from 20 at scale 0 to 16 at scale 1, so scale 0.5 gives 18.
            val textSize = 20 - 4 * scale

            userName.setTextSize(textSize)

            // The status line stays visible while the text size is above 16.7, that is while scale
            // is below about 0.825, since (20 - 16.7) / 4 = 0.825.
            userStatus.visibility = if (textSize > 16.7) View.VISIBLE else View.GONE
        }

        // Saved even when unchanged, so the next call can skip identical scales.
        headerScale = scale
    }

    /**
     * Admin rights alone are not enough; access must also be enabled.
     */
    private fun canPerformActions(): Boolean {
        return presenter.hasAdminRights() && presenter.isAccessEnabled()
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * A grant retries the picker straight away; a denial only shows a snackbar.
     */
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        if (!isGranted) showSnackbarRes(R.string.camera_storage_permission_alert) else onClickChangeDp()
    }

    /**
     * The header already shows the picked file from onActivityResult, so only the url and the
     * result flag are updated here.
     */
    override fun onProfileImageUpdated(url: String) {
        profileImageChanged = true
        showMessage(getString(R.string.profile_image_updated))
        metaData?.imageUrl = url
    }

    /**
     * Ids 10 and 11 come from the photo sheet built in onClick; 20, 21 and 24 come from the "more"
     * sheet in onOptionsItemSelected.
     */
    override fun onBottomSheetItemSelected(itemData: MyBottomSheetDTO, tag: String?) {
        val params = HashMap<String, Any>()
        when (itemData.id) {
            10 -> {
                params["ACTION"] = "Upload Profile Picture Click"
                EventTracker2.trackEvent(this, params, userId)
                onClickChangeDp()
            }
            11 -> {
                params["ACTION"] = "Delete Profile Picture Clicked"
                EventTracker2.trackEvent(this, params, userId)
                //hit api
                metaData?.let {
                    // Deleting sends an empty url for the profile's user through the same update
                    // call used for uploads.
                    presenter.updateProfilePicture("", it.userId)
                }
            }
            24 -> {
                params["ACTION"] = "Profile Call Clicked"
                EventTracker2.trackEvent(this, params, userId)
                // Shares id 24 with the call menu item, which tracks the same action.
                CrashLogger.makeCall(this, metaData?.mobile)
            }
            20 -> {
                params["ACTION"] = "Profile Sms Clicked"
                EventTracker2.trackEvent(this, params, userId)
                CrashLogger.sendSms(this, metaData?.mobile)
            }
            21 -> {
                params["ACTION"] = "Profile Email Clicked"
                EventTracker2.trackEvent(this, params, userId)
                CrashLogger.sendEmail(this, metaData?.email)
            }
            22 -> {
                params["ACTION"] = "Student Make Inactive"
                EventTracker2.trackEvent(this, params, userId)
                // Sends the status stored by setStudentActive, with -1 for both arguments when
                // metaData is missing.
                presenter.updateStudentStatus(metaData?.studentId ?: -1, metaData?.isActive ?: -1)
            }
            23 -> {
                // The sheet is dismissed first so the dialog is not stacked on top of it; removal
                // runs only from the positive button.
                bottomSheet?.dismiss()
                ConfirmDialog(
                    this, 1,
                    R.drawable.ic_delete_dialog,
                    getString(R.string.delete_confirmation),
                    getString(R.string.you_are_about_to_remove_name, metaData?.name ?: ""),
                    getString(R.string.remove_caps),
                    object : ConfirmDialog.ConfirmDialogListener {
                        override fun positiveBtnClicked(id: Int) {
                            //call api
                            presenter.removeUser(metaData?.userId ?: -1)
                        }

                        override fun negativeBtnClicked(id: Int) {

                        }
                    }).show()
            }
        }
    }

    override fun onProfileImageRemoved() {
        profileImageChanged = true
        showMessage(getString(R.string.profile_image_removed))
        metaData?.imageUrl = ""
        ImageUtils.loadProfileImage(profilePicture, "", metaData?.name)
    }

    /**
     * Injection must happen before any presenter use, which is why onCreate calls this right after
     * setContentView.
     */
    private fun setupDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Handles only an OK photo-picker result that carries data. The first selected Uri is turned
     * into a file path, previewed at once, and uploaded only when the path is non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            val photoPath = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)
            if (photoPath?.size ?: 0 > 0) {
                val selectedPhotos = data.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA)
                val path = FileUtils.getPath(this, selectedPhotos!![0].toString())
                ImageUtils.loadImageFromPath(profilePicture, path)
                path?.run { handleSelectedPhoto(this) }
            }
        }
    }

    /**
     * After a picture change the caller receives "img_url" with RESULT_OK instead of the default
     * back handling.
     */
    override fun onBackPressed() {

        if (profileImageChanged) {
            val intent = Intent()
            intent.putExtra("img_url", metaData?.imageUrl)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The full-screen viewer opens only when there is an image url, with a shared-element
            // transition named "user_image".
            R.id.profilePicture -> {
                if (!metaData?.imageUrl.isNullOrEmpty()) {
                    val transitionActivityOptions = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(
                            this,
                            profilePicture, "user_image"
                        )
                    val intent = Intent(this, ProfilePictureViewingActivity::class.java)
                    intent.putExtra("USER_NAME", metaData?.name)
                    intent.putExtra("USER_PROFILE_IMAGE", metaData?.imageUrl)
                    startActivity(intent, transitionActivityOptions.toBundle())
                }
            }
            R.id.ediProfilePicture -> {
                val params = HashMap<String, Any>()
                params["ACTION"] = "Edit Profile Picture"
                EventTracker2.trackEvent(this, params, userId)
                val list = ArrayList<MyBottomSheetDTO>()
                list.add(MyBottomSheetDTO("Upload Photo", R.drawable.ic_upload_gray, 10))
                // Delete is offered only when a url is present; upload is always offered.
                if (DateUtils2.isTextNotEmpty(metaData?.imageUrl)) //show delete option if photo added
                    list.add(MyBottomSheetDTO("Delete Photo", R.drawable.ic_chat_delete_new, 11))

                bottomSheet?.showOptions(list, "CHANGE_PHOTO_TAG")
            }
        }
    }

    /**
     * Both storage and camera permissions are required. The picker allows one photo, with camera
     * support, and answers in onActivityResult; otherwise request code 1 leads to
     * onPermissionResult.
     */
    fun onClickChangeDp() {
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && isPermissionGranted(Manifest.permission.CAMERA)
        ) {
            hideKeyboard()

            FilePickerBuilder.instance.apply {
                setMaxCount(1)
                setActivityTheme(R.style.FilePickerTheme)
                enableCameraSupport(true)
                sortDocumentsBy(SortingTypes.NAME)
                pickPhoto(this@UserProfileActivity)
            }

        } else requestPermissions(1, *presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
    }

    /**
     * Order matters: the layout and injection come first, then the intent is parsed, then the
     * listeners are set up and pagerAdapter is created, and only then are the tabs fetched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_profile)
        setupDependencies()

        if (presenter.isUserLoggedIn()) {
            if (intent.action == null || intent.action != Intent.ACTION_VIEW) {
                // The id extra is a string; if it is absent or not numeric, such as "abc", the
                // viewer's own profile opens.
                userId = intent.getStringExtra("EXTRA_USER_ID")?.toIntOrNull() ?: presenter.getCurrentUser().id
                if (intent.hasExtra("EXTRA_TAB_NAME"))
                    tabName = intent.getStringExtra("EXTRA_TAB_NAME")
                if (intent.hasExtra("EXTRA_OPENED_BATCH_CODE"))
                    batchCode = intent.getStringExtra("EXTRA_OPENED_BATCH_CODE")
            } else {
                // For a link path /a/b/42/batch the segments are [a, b, 42, batch], giving userId
                // 42 and tabName "batch". A short path or a non-numeric id throws, is logged,
                // shows an error and finishes.
                try {
                    val path = intent?.data?.pathSegments
                    path?.let {
                        userId = it[2].toInt()
                        if (it.size > 3) {
                            // The segment is written into the intent and read back, so both launch
                            // paths leave tabName the same way.
                            intent.putExtra("EXTRA_TAB_NAME", it[3])
                            if (intent.hasExtra("EXTRA_TAB_NAME"))
                                tabName = intent.getStringExtra("EXTRA_TAB_NAME")
                        }
                    }
                } catch (e: Exception) {
                    CrashLogger.logException(e)
                    showMessageRes(R.string.error_loading)
                    finish()
                    return
                }
            }
        } else onBackPressed()

        val params = HashMap<String, Any>()
        params["ACTION"] = "Profile Click"
        EventTracker2.trackEvent(this, params, userId)

        // verticalOffset runs from 0 to -totalScrollRange, so an offset of -150 with a range of
        // 300 gives 0.5.
        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            applyHeaderScale(Math.abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange))
        })

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        profilePicture.setOnClickListener(this)
        ediProfilePicture.setOnClickListener(this)
        pagerAdapter = BatchDetailPagerAdapter(supportFragmentManager)

        // Guards the fetch on injection having set the presenter.
        if (::presenter.isInitialized) {
            presenter.fetchProfileTabs(userId)
        }

        // Passing this makes option picks arrive in onBottomSheetItemSelected.
        bottomSheet = BottomSheetManager(supportFragmentManager, this)
        handler = Handler()

    }

    /**
     * Runs again after invalidateOptionsMenu; the chat icon follows the same flag as the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (showMenuOptions)
            menuInflater.inflate(R.menu.menu_user_profile, menu)

        iv_chat.visibility = ViewUtils.getVisibility(showMenuOptions)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any upload-error message still queued after the screen is gone.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val params = HashMap<String, Any>()
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.item_call -> {
                params["ACTION"] = "Profile Call Clicked"
                EventTracker2.trackEvent(this, params, userId)
                CrashLogger.makeCall(this, metaData?.mobile)
            }
            R.id.item_more -> {
                val list = ArrayList<MyBottomSheetDTO>()
                list.add(MyBottomSheetDTO(getString(R.string.send_sms), R.drawable.ic_send_sms_new, 20))
                list.add(MyBottomSheetDTO(getString(R.string.send_email), R.drawable.ic_mail_new, 21))

                // The call entry's label depends on the role; tutors and guests get no call entry.
                when (profileUserRoleType) {
                    AppConstants.ROLE_TYPE.STUDENT -> {
                        list.add(MyBottomSheetDTO(getString(R.string.call_student), R.drawable.ic_phone_call, 24))
                    }
                    AppConstants.ROLE_TYPE.PARENT -> {
                        list.add(MyBottomSheetDTO(getString(R.string.call_parent), R.drawable.ic_phone_call, 24))
                    }
                    else -> {}
                }

                bottomSheet?.showOptions(list, "PROFILE_MORE_OPTIONS")
            }
            else -> {
                // Unhandled items return the superclass result; handled ones fall through to true.
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    companion object {
        /**
         * The id is passed as a string because onCreate parses the extra with toIntOrNull.
         */
        fun createIntent(context: Context, userID: String): Intent {
            return Intent(context, UserProfileActivity::class.java).putExtra("EXTRA_USER_ID", userID)
        }
    }

    /**
     * Success hides the progress and asks the presenter to store the new url for the profile's
     * user; errors are posted through handler before touching the UI.
     */
    private fun uploadProfilePicture(file: File) {
        val attachmentUploader = AttachmentUploader(file, presenter.getDataManager())
        attachmentUploader.setCallback(object : UploadCallback {

            override fun onProgress(bytesUploaded: Long) {

            }

            override fun onSuccess(attachment: Attachment) {
                val params = HashMap<String, Any>()
                params["ACTION"] = "Uploaded Profile Picture"
                EventTracker2.trackEvent(this@UserProfileActivity, params, userId)
                hideProgress()
                metaData?.run {
                    presenter.updateProfilePicture(attachment.url, this.userId)
                }
            }

            override fun onError(exception: Exception) {
                handler?.post({
                    hideProgress()
                    exception.printStackTrace()
                    showMessage(getString(R.string.error_uploading_profile_pic))
                })
            }
        })
        attachmentUploader.execute()
    }

    /**
     * Progress is shown before the size check, so the invalid-size branch must hide it again.
     */
    private fun handleSelectedPhoto(path: String) {
        val file = File(path)
        showProgress()
        if (!FileUtils.isFileSizeValid(file)) {
            hideProgress()
            showMessage(getString(R.string.profile_pic_should_be_1_10mb))
        } else {
            uploadProfilePicture(file)
        }
    }

}
