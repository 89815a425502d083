/*
 * Lists and manages one level of a study-material tree: folders, uploaded attachments and, at a
 * batch's root, a single external link. It runs either for free resources or for one batch.
 * Arguments read in onAttach choose the mode and folder, and onViewCreated hands them to
 * StudyMaterialViewModel before building the adapter and the search, sort and filter controls.
 * Every user action ends in fetchFolderList, which sends the current tags, search text and sort
 * type to the view model. Results come back through the LiveData observers in observeViewModel:
 * folder pages go to showFolderContents, while create, delete, rename, link and upload results
 * mostly trigger a first-page reload. Child screens answer through onActivityResult by request
 * code, and a local broadcast also forces a reload.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse
import co.valmera.app.data.model.freeresources.StudyMaterialModel
import co.valmera.app.data.model.freeresources.TagsListModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.resources.ResourceRenameModel
import co.valmera.app.databinding.HeaderBinding
import co.valmera.app.databinding.SearchBinding
import co.valmera.app.databinding.SectionBinding
import co.valmera.app.databinding.StudyMaterialBinding
import co.valmera.app.ui.base.ApiException
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.attachment.AttachmentUploadDialog
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.valmera.app.ui.common.optionsheet.BottomSheetListener
import co.valmera.app.ui.common.optionsheet.BottomSheetManager
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener
import co.valmera.app.ui.common.utils.listeners.InputDialogListener
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.events.BatchCodeEvent
import co.valmera.vs.R
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.models.sort.SortingTypes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Serves as its own adapter and bottom-sheet listener, except that guests get the adapter listener
 * from createFolderListener instead.
 */
class StudyMaterialFragment : BaseFragment(), StudyMaterialAdapter.AdapterListener, BottomSheetListener {

    /**
     * Assigned in onCreateView before setupViewModel runs. The three bindings below are parts of
     * it, so none of them may be touched before onCreateView.
     */
    lateinit var viewBinding: StudyMaterialBinding
    lateinit var sectionBinding: SectionBinding
    lateinit var searchBinding: SearchBinding
    lateinit var headerBinding: HeaderBinding
    private lateinit var viewModel: StudyMaterialViewModel

    /**
     * Filled from picker results in onActivityResult and replaced by the upload results in
     * uploadAttachments. It is cleared on cancel or dismiss. A retry recomputes the upload paths
     * from whatever it holds at that moment.
     */
    private val selectedAttachments = ArrayList<Attachment>()
    /**
     * Holds the whole tag list with per-tag selection flags, not only the chosen tags.
     * mergeSelectedTags and the tag picker result replace it, and getSelectedTagsString serialises
     * it for every fetch.
     */
    private var selectedTags: ArrayList<NameId> = ArrayList()

    /**
     * Registered in onViewCreated for the local action API_CREATE_FREE_RES_FOLDER and unregistered
     * in onDestroy. Any such broadcast reloads the first page.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            fetchFolderList(true)
        }
    }

    /**
     * Holds the rxBus subscription made in subscribeBatchCodeEvents. onDestroy disposes it if it
     * is still active.
     */
    private var batchCodeSubscription: Disposable? = null
    /**
     * Created in setupSearch to hold the debounced search subscription, and disposed in onDestroy.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Created in onViewCreated. showAddOptions uses it, and onBottomSheetItemSelected receives its
     * choices.
     */
    private var bottomSheet: BottomSheetManager? = null

    /**
     * Null until setupSortMenu runs, so showSortMenu does nothing before onViewCreated.
     */
    private var sortMenu: PopupMenu? = null

    /**
     * Set in onAttach and cleared in onDestroy. Most user actions check canInteract on it first,
     * and getSelectedTagsString returns null while it is null.
     */
    private var listener: OnFragmentInteractionListener? = null

    /**
     * 0 means the top level. The external-link option and link card appear only at that level in
     * batch mode.
     */
    private var folderId = 0

    /**
     * Defaults to true when the argument is missing. It chooses the permission rule, the name sort
     * key, the filter button visibility and the fetch parameters.
     */
    private var isFreeResource = true

    private var searchSubject: PublishSubject<String>? = null

    /**
     * Latest debounced query, null until the first search. It goes both to the fetch and to the
     * adapter's addFolders/addAttachments, and a non-empty value turns the empty state into a
     * no-results message.
     */
    private var searchQuery: String? = null

    private var adapter: StudyMaterialAdapter? = null

    /**
     * Set to CREATED_AT in onViewCreated and switched by onSortItemSelected. Each fetch sends its
     * current value.
     */
    private var sortType: String? = null

    /**
     * Null in free-resource mode, since newInstance puts no batch in the arguments.
     * onBatchCodeChanged edits its batch code in place.
     */
    private var batch: BatchList? = null

    private var coownerSettings: BatchCoownerSettings? = null

    /**
     * External-link data from the last folder response. It decides whether the link card is shown,
     * whether the add-link option is offered, and what the edit option pre-fills.
     */
    private var studyMaterialModel: StudyMaterialModel? = null

    /**
     * Recomputed only when the tag picker returns. It drives the filter dot icon and keeps the
     * search bar visible in the empty state.
     */
    private var hasSelectedTags: Boolean = false

    /**
     * The host activity must implement this, or onAttach throws. canInteract gates the options
     * menu, the add sheet, opening, editing and deleting folders. onRefreshRequested is called
     * once from onViewCreated.
     */
    interface OnFragmentInteractionListener {
        fun canInteract(): Boolean
        fun onRefreshRequested()
    }

    companion object Factory {
        /**
         * Puts an empty bundle in the arguments, so onAttach falls back to free-resource mode,
         * folder 0 and a null batch.
         */
        fun newInstance(): StudyMaterialFragment {
            val args = Bundle()
            val fragment = StudyMaterialFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * These keys must match the ones read back in onAttach. A folderId of 0 opens the top
         * level.
         */
        fun newBatchInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?, isFreeResource: Boolean, folderId: Int): StudyMaterialFragment {
            val args = Bundle()
            args.putParcelable("param_batch_details", batch)
            args.putParcelable("param_coowner_settings", coownerSettings)
            args.putBoolean("PARAM_IS_FREE_RESOURCE", isFreeResource)
            args.putInt("PARAM_FOLDER_ID", folderId)
            val fragment = StudyMaterialFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only stores the value. Permission-dependent views pick it up the next time
     * showFolderContents evaluates canManageBatch.
     */
    fun setCoownerSettings(coownerSettings: BatchCoownerSettings?) {
        this.coownerSettings = coownerSettings
    }

    /**
     * Replaces the tag list without fetching; the next fetchFolderList sends the new selection.
     */
    fun updateSelectedTags(tagsList: ArrayList<NameId>) {
        selectedTags = tagsList
    }

    /**
     * Injection runs before the ViewModelProvider call, which reads vmFactory, and setUp receives
     * the root view as a ViewGroup.
     */
    private fun setupViewModel(view: View) {
        activityComponent.inject(this)
        setUp(view as ViewGroup)
        viewModel = ViewModelProvider(this, vmFactory)[StudyMaterialViewModel::class.java]
    }

    /**
     * All observers use the fragment as lifecycle owner. Each shows and hides its own indicator
     * and routes errors through handleError.
     */
    private fun observeViewModel() {
        viewModel.foldersLiveData.observe(this, Observer { y ->
            when (y.status) {
                Status.LOADING -> showRefreshing()
                Status.SUCCESS -> {
                    hideRefreshing()
                    // The second value true clears the adapter before the page is added, so a
                    // refresh replaces the list while a later page is appended to it.
                    val pair = y.data as Pair<MultilevelFolderResponse.MultilevelFolder?, Boolean?>?
                    if (pair?.second == true) adapter?.clearItems()
                    showFolderContents(pair?.first)
                }
                Status.ERROR -> {
                    hideRefreshing()
                    handleError(y.error)
                }
                else -> {}
            }
        })

        viewModel.externalLinkLiveData.observe(this, Observer { y ->
            when (y.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    // The first value is the saved link and the second is the edit flag. An empty
                    // link can only come from the delete path, which sends "", so it shows the
                    // deleted toast.
                    val pair = y.data as Pair<String?, Boolean?>?
                    if (ViewUtils.isNotEmpty(pair?.first)) {
                        if (pair?.second == true) {
                            showToast(R.string.external_link_edited_successfully)
                        }
                        else {
                            showToast(R.string.external_link_added_successfully)
                        }
                    }
                    else {
                        showToast(R.string.external_link_deleted)
                    }

                    fetchFolderList(true)
                    reloadData()
                }
                Status.ERROR -> {
                    hideLoading()
                    handleError(y.error)
                }
                else -> {}
            }
        })

        viewModel.addAttachmentsLiveData.observe(this, Observer { y ->
            when (y.status) {
                // No LOADING branch exists here. Every non-success, non-error status also
                // dismisses the progress dialog, and only success reloads.
                Status.SUCCESS -> {
                    dismissProgress()
                    fetchFolderList(true)
                }
                Status.ERROR -> {
                    dismissProgress()
                    handleError(y.error)
                }
                else -> dismissProgress()
            }
        })

        viewModel.deleteAttachmentLiveData.observe(this, Observer { y ->
            when (y.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    fetchFolderList(true)
                }
                Status.ERROR -> {
                    hideLoading()
                    handleError(y.error)
                }
                else -> {}
            }
        })

        viewModel.deleteFolderLiveData.observe(this, Observer { y ->
            when (y.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    reloadData()
                }
                Status.ERROR -> {
                    hideLoading()
                    handleError(y.error)
                }
                else -> {}
            }
        })

        viewModel.tagsLiveData.observe(this, Observer { y ->
            when (y.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    // A null tag list becomes an empty one, so the tag picker still opens.
                    var list = (y.data as TagsListModel.TagsList?)?.list
                    if (list == null) list = arrayListOf()
                    onTagsSelected(list)
                }
                Status.ERROR -> {
                    hideLoading()
                    handleError(y.error)
                }
                else -> {}
            }
        })

        viewModel.renameLiveData.observe(this, Observer { y ->
            when (y.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    // Renames update the single row at the stored position instead of reloading. A
                    // null payload ends the callback without a toast.
                    val renameModel = y.data as ResourceRenameModel?
                    if (renameModel == null) return@Observer
                    adapter?.updateItemName(renameModel.updatedName, renameModel.renamedItemPosition)
                    showToast(renameModel.responseMessage)
                }
                Status.ERROR -> {
                    hideLoading()
                    handleError(y.error)
                }
                else -> {}
            }
        })
    }

    /**
     * refresh true asks for the first page. false, used only by onListScrolled, asks for the next
     * one. Tags, query and sort are read fresh on every call.
     */
    fun fetchFolderList(refresh: Boolean) {
        viewModel.fetchFolders(refresh, getSelectedTagsString(), searchQuery, sortType)
    }

    /**
     * Inflates with the fragment's own layoutInflater, without attaching to the container. The
     * sub-bindings are taken before setupViewModel so later setup code can use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = StudyMaterialBinding.inflate(layoutInflater)

        sectionBinding = viewBinding.layoutSection
        searchBinding = viewBinding.llCommonSearchView
        headerBinding = viewBinding.layoutHeader
        val view = viewBinding.root
        setupViewModel(view)
        return view
    }

    /**
     * The view model setters run before anything can fetch. The batch id is sent only in batch
     * mode, falling back to 0 for a null batch, and the batch-resource flag is 0 for free
     * resources and 1 for a batch.
     */
    override fun onViewCreated(view: View) {
        setupClickListeners()
        observeViewModel()

        if (!isFreeResource) viewModel.setBatchId(batch?.batchId ?: 0)
        viewModel.setBatchResource(if (isFreeResource) 0 else 1)
        viewModel.setFolderId(folderId)
        bottomSheet = BottomSheetManager(childFragmentManager, this, false)

        setupSortMenu()
        setupSearch()

        var isHeaderVisible: Boolean

        // In free mode, managers are tutors allowed to manage free resources. In batch mode, the
        // check is canManageBatch with the batch and its co-owner settings. The adapter's manage
        // flag below uses the same rule.
        if (isFreeResource) {
            isHeaderVisible = viewModel.isTutor() && viewModel.canManageFreeResources()
        } else {
            isHeaderVisible = viewModel.canManageBatch(batch, coownerSettings)
        }

        if (isHeaderVisible) {
            headerBinding.root.visibility = View.VISIBLE
            viewBinding.addContainer.visibility = View.VISIBLE
            viewBinding.optionsButton.visibility = View.VISIBLE
        } else {
            // For a parent, the empty state is shown with a child-account message. The add
            // controls stay hidden.
            if (viewModel.isParent()) {
                viewBinding.emptyState.visibility = View.VISIBLE
                viewBinding.emptyText.setText(R.string.this_will_only_accessible_by_your_childs_account)
            }
            headerBinding.root.visibility = View.GONE
            viewBinding.addContainer.visibility = View.GONE
            viewBinding.optionsButton.visibility = View.GONE
        }

        if (!isFreeResource) headerBinding.subtitle.setText(R.string.file_will_be_visible_all_students_in_batch)

        // Guests get a listener that sends every action to login
        val adapterListener: StudyMaterialAdapter.AdapterListener = if (viewModel.isGuest()) createFolderListener() else this

        // Starts empty; rows arrive only through showFolderContents.
        adapter = StudyMaterialAdapter(arrayListOf(), arrayListOf(), adapterListener)
        adapter?.setFreeResource(isFreeResource)
        viewBinding.recyclerView.adapter = adapter

        adapter?.setManageEnabled(
            if (isFreeResource) viewModel.isTutor() && viewModel.canManageFreeResources()
            else viewModel.canManageBatch(batch, coownerSettings)
        )
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Paging hangs on the outer scroll view because nested scrolling is turned off on the
        // RecyclerView, so the list never scrolls by itself.
        viewBinding.scrollView.viewTreeObserver.addOnScrollChangedListener { onListScrolled() }
        ViewCompat.setNestedScrollingEnabled(viewBinding.recyclerView, false)
        viewBinding.swipeRefresh.setOnRefreshListener { onSwipeRefresh() }
        // Default value
        sortType = AppConstants.SORT_TYPE.CREATED_AT.value
        sectionBinding.title.setText(R.string.folder)
        ViewUtils.show(sectionBinding.llSortType)
        // The tag filter is offered only in batch mode.
        if (isFreeResource) ViewUtils.hide(sectionBinding.llFilter)
        else ViewUtils.show(sectionBinding.llFilter)
        // onViewCreated itself issues no fetch. fetchFolderList is public and is otherwise reached
        // from swipe, search, sort, scroll, broadcasts and activity results.
        listener?.onRefreshRequested()

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, IntentFilter("API_CREATE_FREE_RES_FOLDER"))

        viewBinding.optionsButton.setOnClickListener { onOptionsClicked(it) }
        viewBinding.viewLink.setOnClickListener { onViewLinkClicked(it) }
        subscribeBatchCodeEvents()
    }

    /**
     * Opens the batch link in the in-app web view only when a link is present.
     */
    private fun onViewLinkClicked(view: View) {
        if (studyMaterialModel != null && !TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl)) {
            val intent = Intent(requireActivity(), CommonWebViewActivity::class.java)
            intent.putExtra("PARAM_URL", studyMaterialModel?.batchStudyMaterialUrl)
            startActivity(intent)
        }
    }

    private fun onOptionsClicked(view: View) {
        showOptionsMenu()
    }

    /**
     * Uses the platform PopupMenu, while the sort menu uses the appcompat one. The options button
     * is visible only to managers.
     */
    private fun showOptionsMenu() {
        if (listener?.canInteract() != true) return
        val popupMenu = android.widget.PopupMenu(requireContext(), viewBinding.optionsButton)
        popupMenu.menuInflater.inflate(R.menu.menu_two_options, popupMenu.menu)
        popupMenu.menu.findItem(R.id.option_1).setTitle(R.string.edit)
        popupMenu.menu.findItem(R.id.option_2).setTitle(R.string.delete)
        popupMenu.setOnMenuItemClickListener {
            onExternalLinkMenuItemClicked(it)
        }
        popupMenu.show()
    }

    /**
     * Edit re-opens the link dialog pre-filled with the current link and isEdit true. Delete asks
     * for confirmation, then saves an empty link, which the link observer reports as deleted. Any
     * item returns true.
     */
    private fun onExternalLinkMenuItemClicked(item: MenuItem): Boolean {
        if (item.itemId == R.id.option_1) {
            showLinkDialog(studyMaterialModel?.batchStudyMaterialUrl ?: "", true)
        }
        else if (item.itemId == R.id.option_2) {
            ConfirmDialog(
                requireContext(),
                3,
                R.drawable.ic_delete_dialog,
                getString(R.string.remove_confirmation),
                getString(R.string.are_you_sure_wanna_remove_external_link),
                getString(R.string.yes_remove),
                object : ConfirmDialog.ConfirmDialogListener {
                    override fun onPositiveClicked(which: Int) {
                        viewModel.updateExternalLink(batch?.batchCode, "", false)
                    }

                    override fun onNegativeClicked(which: Int) {
                    }
                },
                true,
                getString(R.string.cancel_caps),
                true
            ).show()
        }
        return true
    }

    /**
     * Keeps a per-name open counter in dataManager. For example, a file opened twice moves from 0
     * to 2, and getAttachmentIndex below reads the same counter back.
     */
    override fun onAttachmentOpened(attachmentName: String) {
        viewModel.dataManager.setAttachmentCount(attachmentName, viewModel.dataManager.getAttachmentCount(attachmentName) + 1)
    }

    override fun getAttachmentIndex(attachmentName: String): Int {
        return viewModel.dataManager.getAttachmentCount(attachmentName)
    }

    /**
     * Splits at the last dot so the user edits only the base name, and RenameCallback appends the
     * extension again. "notes.v2.pdf" gives base "notes.v2" and extension ".pdf". A name without a
     * dot keeps the whole name and an empty extension.
     */
    private fun showRenameDialog(attachment: Attachment, position: Int) {
        var fileName = ""
        val pieces = if (attachment.fileName.contains(".")) {
            fileName = attachment.fileName.substring(attachment.fileName.lastIndexOf("."))
            attachment.fileName.substring(0, attachment.fileName.lastIndexOf("."))
        } else attachment.fileName

        val dialog = EditAnnouncementDialog.newInstance(getString(R.string.enter_file_name), getString(R.string.cancel), getString(R.string.rename), getString(R.string.please_enter_name_here), false, pieces)
        dialog.setListener(RenameCallback(dialog, this, attachment, fileName, position))
        dialog.show(childFragmentManager, EditAnnouncementDialog.TAG)
    }

    override fun onUploadStarted() {}

    /**
     * In free mode there is no batch, so this fixed label is sent instead, for analytics events.
     */
    override fun getBatchCode(): String {
        return batch?.batchCode ?: "Free Study Material "
    }

    /**
     * Normal users get false. The guest listener returns true after opening the login screen.
     */
    override fun isEditable(): Boolean {
        return false
    }

    /**
     * The swipe spinner is stopped at once. showRefreshing turns it back on when the fetch reports
     * LOADING.
     */
    private fun onSwipeRefresh() {
        viewBinding.swipeRefresh.setRefreshing(false)
        reloadData()
    }

    private fun setupClickListeners() {
        headerBinding.addButton.setOnClickListener { onAddClicked(it) }
        searchBinding.searchButton.setOnClickListener { onSearchButtonClicked(it) }
        sectionBinding.llSortType.setOnClickListener { onSortButtonClicked(it) }
        sectionBinding.llFilter.setOnClickListener { onFolderFilterClicked(it) }
    }

    private fun onAddClicked(view: View) {
        showAddOptions()
    }

    /**
     * The ids 1 to 4 and the sheet identifier must match onBottomSheetItemSelected. The link
     * option appears only in batch mode, at the top level, and when no link exists yet.
     */
    private fun showAddOptions() {
        if (listener?.canInteract() != true) return
        val items: ArrayList<MyBottomSheetDTO> = arrayListOf()

        if (!isFreeResource && folderId == 0
                && TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl)) {
            items.add(MyBottomSheetDTO(getString(R.string.label_study_material_add_external_link), R.drawable.ic_link, 4))
        }
        items.add(MyBottomSheetDTO(getString(R.string.label_study_material_add_new_folder), R.drawable.ic_folder_plus, 1))
        items.add(MyBottomSheetDTO(getString(R.string.label_upload_image), R.drawable.ic_upload_image, 2))
        items.add(MyBottomSheetDTO(getString(R.string.label_study_material_upload_document), R.drawable.ic_upload_documents, 3))
        bottomSheet?.showOptions(items, "ADD_STUDY_MATERIAL_SHEET")
    }

    private fun onSearchButtonClicked(view: View) {
        onSearchClicked()
    }

    private fun onSortButtonClicked(view: View) {
        showSortMenu()
    }

    /**
     * Each upload path needs both camera and storage permission. The request codes 2346 and 2345
     * let onPermissionResult continue to pickImages or pickDocuments once granted.
     */
    override fun onBottomSheetItemSelected(data: MyBottomSheetDTO, sheetIdentifier: String?) {
        if (sheetIdentifier == "ADD_STUDY_MATERIAL_SHEET") {
            bottomSheet?.dismiss()
            when (data.id) {
                1 -> {
                    // Create new folder
                    if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) openNewFolderScreen(1, null)
                    else askPermissions(1, *viewModel.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                }

                2 -> {
                    // Images upload
                    if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) pickImages()
                    else askPermissions(2346, *viewModel.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                }

                3 -> {
                    // Document upload
                    if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) pickDocuments()
                    else askPermissions(2345, *viewModel.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                }

                4 -> {
                    // Add external link
                    showLinkDialog("", false)
                }
            }
        }
    }

    /**
     * The same dialog serves add and edit. LinkCallback carries the original link and the edit
     * flag to the save call.
     */
    private fun showLinkDialog(link: String, isEdit: Boolean) {
        val dialog = EditAnnouncementDialog.newInstance(getString(R.string.enter_study_material_link), getString(R.string.cancel), getString(R.string.save), getString(R.string.please_url_here), false, link)
        dialog.setListener(LinkCallback(dialog, this, link, isEdit))
        dialog.show(childFragmentManager, EditAnnouncementDialog.TAG)
    }

    /**
     * Acts only while the search view is collapsed. It hides the placeholder layout and expands
     * the search field.
     */
    fun onSearchClicked() {
        if (searchBinding.searchView.isIconified) {
            searchBinding.searchLayout.visibility = View.GONE
            searchBinding.searchView.isIconified = false
        }
    }

    private fun reloadData() {
        fetchFolderList(true)
    }

    /**
     * Called for each page of results, so it appends rows rather than replacing them, and a
     * refresh relies on the observer having cleared the adapter first. It then recomputes the
     * empty state, counts, header and link card.
     */
    private fun showFolderContents(response: MultilevelFolderResponse.MultilevelFolder?) {
        adapter?.setStoragePermissionGranted(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        var isHeaderVisible: Boolean

        adapter?.setManageEnabled(
            if (isFreeResource) viewModel.isTutor() && viewModel.canManageFreeResources()
            else viewModel.canManageBatch(batch, coownerSettings)
        )
        adapter?.addFolders(response?.folders, searchQuery)
        adapter?.addAttachments(response?.attachments, searchQuery)
        studyMaterialModel = response?.studyMaterialUrl

        // The empty state needs both no rows and no external link. A batch with only a link still
        // shows the list area.
        if ((adapter?.itemCount ?: 0) < 1 && TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl)) {
            searchBinding.root.visibility = View.GONE
            viewBinding.emptyState.visibility = View.VISIBLE
            sectionBinding.root.visibility = View.GONE

            // Here a batch manager must also be a tutor, which is stricter than the check in
            // onViewCreated.
            if (isFreeResource) {
                isHeaderVisible = viewModel.isTutor() && viewModel.canManageFreeResources()
            } else {
                isHeaderVisible = viewModel.isTutor() && viewModel.canManageBatch(batch, coownerSettings)
            }

            if (isHeaderVisible) {
                viewBinding.addContainer.visibility = View.VISIBLE
                headerBinding.root.visibility = View.VISIBLE
            }
            else {
                viewBinding.emptyText.setText(R.string.not_study_material)
                viewBinding.addContainer.visibility = View.GONE
                headerBinding.root.visibility = View.GONE
            }

            // With tags selected, the search bar stays visible even when the filtered result is
            // empty.
            if (hasSelectedTags) {
                searchBinding.root.visibility = View.VISIBLE
                if (response != null) {
                    sectionBinding.title.text = getString(R.string.total_x, response.foldersCount + response.attachmentsCount)
                    sectionBinding.title.text = String.format(Locale.ENGLISH, getString(R.string.total_folder_count), response.foldersCount + response.attachmentsCount)
                }
            }

            // A non-empty query shows a no-results message instead of the no-material text.
            if (ViewUtils.isNotEmpty(searchQuery)) {
                viewBinding.emptyText.setText(R.string.no_results_found)
                searchBinding.root.visibility = View.VISIBLE
            }
            else viewBinding.emptyText.setText(R.string.not_study_material)
        }
        else {
            searchBinding.root.visibility = View.VISIBLE
            if (response != null) {
                // The link card counts as one extra item. For example, at a batch's top level with
                // a link, 3 folders and 2 attachments give a total of 6.
                val folderCountExtra = if (!isFreeResource && folderId == 0 && studyMaterialModel != null
                        && !TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl)) 1 else 0
                sectionBinding.title.text = getString(R.string.total_x, folderCountExtra + response.foldersCount + response.attachmentsCount)
            }
            viewBinding.emptyState.visibility = View.GONE
            sectionBinding.root.visibility = View.VISIBLE

            if (isFreeResource) {
                isHeaderVisible = viewModel.isTutor() && viewModel.canManageFreeResources()
            } else {
                isHeaderVisible = viewModel.isTutor() && viewModel.canManageBatch(batch, coownerSettings)
            }

            if (isHeaderVisible) headerBinding.root.visibility = View.VISIBLE
            else headerBinding.root.visibility = View.GONE
        }

        // The link card appears only at a batch's top level with a non-empty link. The early
        // return leaves it visible, and in every other case it is hidden below.
        if (!isFreeResource && folderId == 0 && studyMaterialModel != null
                && !TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl)) {
            viewBinding.viewLink.visibility = View.VISIBLE
            viewBinding.linkText.text = studyMaterialModel?.batchStudyMaterialUrl
            viewBinding.linkTitle.text = studyMaterialModel?.name
            viewBinding.linkCreatedBy.text = getString(R.string.by_created_name, studyMaterialModel?.createdByName)
            viewBinding.emptyState.visibility = View.GONE
            searchBinding.root.visibility = View.VISIBLE
            return
        }
        viewBinding.viewLink.visibility = View.GONE
    }

    /**
     * Opens the subfolder in a new StudyMaterialActivity with request code 456. A RESULT_OK from
     * it reloads this level. Without camera and storage permission, it asks for them under request
     * code 1 instead.
     */
    override fun onFolderClicked(folderModel: FolderModel) {
        if (listener?.canInteract() != true) return
        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startActivityForResult(Intent(requireContext(), StudyMaterialActivity::class.java)
                    .putExtra("PARAM_FOLDER_NAME", folderModel.name)
                    .putExtra("PARAM_ID", folderModel.id)
                    .putExtra("param_batch_details", batch)
                    .putExtra("param_coowner_settings", coownerSettings)
                    .putExtra("PARAM_IS_FREE_RESOURCE", isFreeResource), 456)
            requireActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left)
        } else {
            askPermissions(1, *viewModel.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
        }
    }

    override fun onDeleteAttachment(attachment: Attachment) {
        showDeleteAttachmentDialog(attachment)
    }

    /**
     * Unlike attachment deletion, folder deletion is gated by canInteract.
     */
    override fun onDeleteFolder(folder: FolderModel) {
        if (listener?.canInteract() == true) showDeleteFolderDialog(folder)
    }

    override fun onFolderEditRequested(folderModel: FolderModel) {
        if (listener?.canInteract() != true) return
        openNewFolderScreen(4, folderModel)
    }

    override fun onEditAttachment(attachment: Attachment, position: Int) {
        showRenameDialog(attachment, position)
    }

    /**
     * Reloads the first page and marks the data as loaded in BaseFragment.
     */
    override fun onDataChanged() {
        fetchFolderList(true)
        setDataLoaded(true)
    }

    override fun onPermissionRequired() {
        checkStoragePermission()
    }

    /**
     * Throws unless the host implements OnFragmentInteractionListener. requireArguments throws
     * when the arguments are missing, which both factories prevent. Missing keys fall back to
     * free-resource mode and folder 0.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) this.listener = context
        else throw RuntimeException("$context must implement OnFragmentInteractionListener")
        this.batch = requireArguments().getParcelable("param_batch_details")
        this.coownerSettings = requireArguments().getParcelable("param_coowner_settings")
        this.isFreeResource = requireArguments().getBoolean("PARAM_IS_FREE_RESOURCE", true)
        this.folderId = requireArguments().getInt("PARAM_FOLDER_ID", 0)
    }

    private fun setupSearch() {
        searchBinding.searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))

        // Each keystroke goes into the subject. debounce lets a value through only after 750 ms
        // without another one, so typing "math" quickly causes a single fetch.
        searchSubject = PublishSubject.create()
        compositeDisposable = CompositeDisposable()

        // The subscription lives in compositeDisposable and ends in onDestroy. Errors are only
        // printed, and after an error the subject delivers no more queries.
        searchSubject?.debounce(750L, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer { onSearchQuerySubmitted(it) }, Consumer { logError(it) })?.let { compositeDisposable?.add(it) }

        searchBinding.searchView.setOnCloseListener { onSearchViewClosed() }
        searchBinding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves the submit to the SearchView's default handling. Submit
            // starts no extra fetch; only text changes do.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the field also emits "", which after the delay sets searchQuery to ""
                // and reloads the full list.
                searchSubject?.onNext(newText)
                return true
            }
        })
        searchBinding.searchView.setOnSearchClickListener { onSearchIconClicked(it) }
        searchBinding.searchView.setOnQueryTextFocusChangeListener { v, hasFocus -> onSearchFocusChanged(v, hasFocus) }
    }

    private fun logError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Returning false lets the SearchView also run its default close behaviour after the
     * placeholder is shown again.
     */
    private fun onSearchViewClosed(): Boolean {
        searchBinding.searchLayout.visibility = View.VISIBLE
        return false
    }

    private fun onSearchQuerySubmitted(query: String?) {
        searchQuery = query
        fetchFolderList(true)
    }

    /**
     * Collapses the field only when focus is lost with an empty query, so a typed search stays
     * open.
     */
    private fun onSearchFocusChanged(v: View?, hasFocus: Boolean) {
        if (!hasFocus && !ViewUtils.isNotEmpty(searchBinding.searchView.query.toString())) {
            searchBinding.searchView.onActionViewCollapsed()
            searchBinding.searchLayout.visibility = View.VISIBLE
        }
    }

    private fun onSearchIconClicked(v: View) {
        searchBinding.searchLayout.visibility = View.GONE
    }

    /**
     * The distance is rv_study_material's bottom minus the scrolled bottom edge. For example,
     * bottom 2400, height 800 and scrollY 1600 give 0, so the next page is requested. Any other
     * value does nothing.
     */
    private fun onListScrolled() {
        val visibleHeight = viewBinding.scrollView.findViewById<View>(R.id.rv_study_material).bottom - (viewBinding.scrollView.height + viewBinding.scrollView.scrollY)

        if (visibleHeight == 0) {
            // Load the next page once the list end is reached
            if (viewModel.isLoading()) return
            val hasMore = viewModel.hasMoreItems()
            if (hasMore) fetchFolderList(false)
        }
    }

    private fun hideRefreshing() {
        viewBinding.swipeRefresh.setRefreshing(false)
    }

    private fun showRefreshing() {
        viewBinding.swipeRefresh.setRefreshing(true)
    }

    private fun dismissProgress() {
        CrashLogger.dismissProgressDialog()
    }

    /**
     * Shows the server's message when an ApiException carries a non-empty one. Otherwise it passes
     * null, leaving the text to onError.
     */
    private fun handleError(error: Error?) {
        if (error is ApiException) {
            val errorModel = error.errorModel
            if (errorModel != null && ViewUtils.isNotEmpty(errorModel.message)) {
                onError(errorModel.message)
                return
            }
        }
        onError(null)
    }

    private fun onFolderFilterClicked(view: View?) {
        openFolderFilter()
    }

    /**
     * The picker does not open directly: tags are fetched first, and tagsLiveData success calls
     * onTagsSelected. Free mode sends "" instead of the batch code.
     */
    private fun openFolderFilter() {
        viewModel.fetchTags(if (isFreeResource) "" else getBatchCode())
    }

    private fun onTagsSelected(tags: ArrayList<NameId>) {
        mergeSelectedTags(tags)
        openTagSelection()
    }

    /**
     * The server list decides which tags exist. A previous selection carries over only when its id
     * is still present, and other old selections are dropped. SparseArray orders values by
     * ascending id, and a repeated id keeps the last one. Example: server ids [5, 2] and old
     * selections 2 and 9 give [2 (selected), 5].
     */
    private fun mergeSelectedTags(newTags: ArrayList<NameId>) {
        val oldSelectedTags = SparseArray<NameId>()
        for (tag in newTags) {
            oldSelectedTags.put(tag.id, tag)
        }
        for (tag in selectedTags) {
            if (tag.isSelected) {
                // The selection flag is set on the server's own tag object, so the new list
                // carries it.
                val sparseTag = oldSelectedTags.get(tag.id, null) ?: continue
                sparseTag.setIsSelected(true)
            }
        }
        val newSelectedTags = ArrayList<NameId>()
        var index = 0
        val size = oldSelectedTags.size()
        if (size > 0) {
            // Copies every value in key order; the size check above keeps an empty array from
            // reaching valueAt.
            while (true) {
                val copyIndex = index + 1
                newSelectedTags.add(oldSelectedTags.valueAt(index))
                if (copyIndex >= size) break
                index = copyIndex
            }
        }
        selectedTags = newSelectedTags
    }

    /**
     * Sends the full tag list with its flags. Request code 1234 brings the edited list back to
     * onActivityResult, and the add option is turned off.
     */
    private fun openTagSelection() {
        val intent = Intent(requireContext(), SelectTagsActivity::class.java)
                .putParcelableArrayListExtra("param_selectable_list", selectedTags)
                .putExtra("PARAM_SHOW_ADD_OPTION", false)
        startActivityForResult(intent, 1234)
    }

    /**
     * Type 1 creates a folder inside the current one. Type 4 edits the given folder, and its
     * parent is sent as -1. Free mode sends -1 as the batch resource id. Any other type does
     * nothing. Both use request code 123.
     */
    private fun openNewFolderScreen(type: Int, folderModel: FolderModel?) {
        when (type) {
            1 -> {
                val batchResourceId: Serializable? = if (batch != null) batch?.batchId else -1
                val intent = Intent(requireActivity(), NewFolderActivity::class.java)
                        .putExtra("PARAM_TYPE", 1)
                        .putExtra("PARAM_BATCH_RESOURCE_ID", batchResourceId)
                        .putExtra("PARAM_PARENT_FOLDER", folderId)
                startActivityForResult(intent, 123)
            }

            4 -> {
                val batchResourceId: Serializable? = if (batch != null) batch?.batchId else -1
                val intent = Intent(requireActivity(), NewFolderActivity::class.java)
                        .putExtra("PARAM_TYPE", 4)
                        .putExtra("PARAM_BATCH_RESOURCE_ID", batchResourceId)
                        .putExtra("PARAM_PARENT_FOLDER", -1)
                        .putExtra("PARAM_ID", folderModel?.id)
                        .putExtra("PARAM_NAME", folderModel?.name)
                        .putParcelableArrayListExtra("PARAM_TAGS", folderModel?.tags)

                startActivityForResult(intent, 123)
            }
        }
    }

    /**
     * Request codes 456 (subfolder) and 123 (new or edited folder) just reload on RESULT_OK. The
     * picker codes build attachments and upload them, and 1234 applies the tag picker result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 456 && resultCode == Activity.RESULT_OK) fetchFolderList(true)
        else if (requestCode == 123 && resultCode == Activity.RESULT_OK) fetchFolderList(true)
        else if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) {
            // Needs RESULT_OK and a non-empty selection. Picker results are turned into Attachment
            // objects from their URIs, replacing the previous selection before upload. Tutors also
            // log an analytics event.
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null && data.getStringArrayListExtra("SELECTED_PHOTOS")?.size ?: 0 > 0) {
                if (viewModel.isTutor()) {
                    trackEvent("Batch study material added", getBatchCode(), "Photo", "", -1)
                }
                val list = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                selectedAttachments.clear()
                if (list != null) {
                    for (uri in list) {
                        val attachment = FileUtils.getAttachment(uri.toString(), requireContext())
                        selectedAttachments.add(attachment)
                    }
                    uploadAttachments()
                }
            }
        }
        else if (requestCode == FilePickerConst.REQUEST_CODE_DOC) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_DOCS") != null && data.getStringArrayListExtra("SELECTED_DOCS")?.size ?: 0 > 0) {
                if (viewModel.isTutor()) {
                    trackEvent("Batch study material added", getBatchCode(), "Document", "", -1)
                }
                val list = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                selectedAttachments.clear()
                if (list != null) {
                    for (uri in list) {
                        val attachment = FileUtils.getAttachment(uri.toString(), requireContext())
                        selectedAttachments.add(attachment)
                    }
                    uploadAttachments()
                }
            }
        }
        else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            // A missing list becomes empty. The reload runs before hasSelectedTags is recomputed,
            // and the loop then checks the flags to choose the filter dot icon.
            val items: ArrayList<NameId> = data?.getParcelableArrayListExtra("PARAM_ITEMS") ?: ArrayList()
            selectedTags = items
            updateSelectedTags(items)
            reloadData()
            hasSelectedTags = false
            for (item in selectedTags) {
                if (item.isSelected) {
                    hasSelectedTags = true
                    break
                }
            }

            if (hasSelectedTags) sectionBinding.filterDot.setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke)
            else sectionBinding.filterDot.setBackgroundResource(R.drawable.ic_filter_outline)
        }
    }

    /**
     * Allows up to 20 files with no preselection. The result returns under
     * FilePickerConst.REQUEST_CODE_DOC; pickImages below returns under REQUEST_CODE_PHOTO.
     */
    private fun pickDocuments() {
        FilePickerBuilder.instance.setMaxCount(20).setSelectedFiles(ArrayList<Uri>()).enableCameraSupport(true).sortDocumentsBy(SortingTypes.NAME).setActivityTheme(R.style.FilePickerTheme).pickFile(this)
    }

    private fun pickImages() {
        FilePickerBuilder.instance.setMaxCount(20).setSelectedFiles(ArrayList<Uri>()).enableCameraSupport(true).sortDocumentsBy(SortingTypes.NAME).setActivityTheme(R.style.FilePickerTheme).pickPhoto(this)
    }

    /**
     * Returns null while the fragment has no host listener, so a fetch then sends no tag string.
     */
    private fun getSelectedTagsString(): String? {
        return if (listener == null) null else DateUtils2.tagsToString(selectedTags)
    }

    /**
     * Tells the adapter the current storage permission state. Asking under 2345 means that a grant
     * leads to pickDocuments in onPermissionResult.
     */
    private fun checkStoragePermission() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) adapter?.setStoragePermissionGranted(true)
        else {
            adapter?.setStoragePermissionGranted(false)
            askPermissions(2345, *viewModel.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    /**
     * A denial shows the same toast for every request code. A grant continues only for 2345 and
     * 2346, and other codes stop here.
     */
    override fun onPermissionResult(requestCode: Int, result: Boolean) {
        if (!result) showToast(getString(R.string.camera_and_storage_permission_required_for_viewing_resources))
        else when (requestCode) {
            2345 -> pickDocuments()
            2346 -> pickImages()
        }
    }

    /**
     * Opens the login/registration screen through a deeplink with the guest role.
     */
    private fun openLoginScreen() {
        val model = DeeplinkModel()
        model.screen = "UTIL_LOGIN_REGISTRATION"
        model.paramOne = "level_0"
        DeeplinkNavigator.navigate(requireContext(), model, AppConstants.ROLE_TYPE.GUEST.value)
    }

    /**
     * Only attachments whose url is blank after trimming whitespace and control characters are
     * sent. For example, three selections where one already has a url give two local paths.
     */
    private fun getLocalPathsToUpload(attachments: ArrayList<Attachment>): ArrayList<String> {
        val paths = ArrayList<String>()
        for (attachment in attachments) {
            if (TextUtils.isEmpty(attachment.url.trim { it <= ' ' })) {
                paths.add(attachment.localPath)
            }
        }
        return paths
    }

    /**
     * count is taken before the dialog opens, so the result can be compared with it. If all
     * uploads succeed, the uploaded list is saved through addAttachments. An empty path list shows
     * nothing.
     */
    private fun uploadAttachments() {
        val paths = getLocalPathsToUpload(selectedAttachments)
        val count = paths.size
        if (count > 0) {
            AttachmentUploadDialog(requireContext(), paths, viewModel.dataManager, object : AttachmentUploadDialog.UploadListener {
                override fun onUploadCancelled() {
                    selectedAttachments.clear()
                    showToast(getString(R.string.attachment_upload_cancelled))
                }

                override fun onUploadCompleted(attachmentsArray: ArrayList<Attachment>) {
                    selectedAttachments.clear()
                    selectedAttachments.addAll(attachmentsArray)
                    val failedCount = countUploaded(attachmentsArray)
                    // For example, 5 paths with 5 failures show the all-failed message, while 5
                    // paths with 2 failures show "2" plus the partial-failure text.
                    if (failedCount > 0) {
                        if (failedCount == count) showUploadFailedDialog(failedCount, true)
                        else showUploadFailedDialog(failedCount, false)
                    } else {
                        viewModel.addAttachments(selectedAttachments)
                    }
                }
            }).show()
        }
    }

    /**
     * Try again calls uploadAttachments, which now reads the upload results held in
     * selectedAttachments. Dismiss clears the selection.
     */
    private fun showUploadFailedDialog(failedCount: Int, allFailed: Boolean) {
        val message = if (allFailed) {
            getString(R.string.selected_files_failed_to_upload)
        } else {
            failedCount.toString() + getString(R.string.x_files_failed_to_upload)
        }
        ConfirmDialog(
            requireContext(),
            3,
            R.drawable.ic_error,
            getString(R.string.failed_to_upload),
            message,
            getString(R.string.try_again_caps),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onNegativeClicked(which: Int) {
                    selectedAttachments.clear()
                }

                override fun onPositiveClicked(which: Int) {
                    uploadAttachments()
                }
            },
            true,
            getString(R.string.dismiss),
            true
        ).show()
    }

    // Counts the attachments whose upload status is 2 (failed)
    private fun countUploaded(attachments: ArrayList<Attachment>): Int {
        // uploadAttachments compares this number with the number of paths it sent.
        var count = 0
        for (attachment in attachments) {
            if (attachment.isUploaded == 2) count++
        }
        return count
    }

    /**
     * Unregisters the broadcast, drops the host and disposes both subscriptions before calling
     * super.onDestroy.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
        listener = null
        if (batchCodeSubscription != null && !batchCodeSubscription?.isDisposed()!!) {
            batchCodeSubscription?.dispose()
        }
        if (compositeDisposable != null && !compositeDisposable?.isDisposed!!) {
            compositeDisposable?.dispose()
        }
        super.onDestroy()
    }

    private fun showSortMenu() {
        sortMenu?.show()
    }

    /**
     * Anchored to the sort button in the section header; its choices go to onSortItemSelected.
     */
    private fun setupSortMenu() {
        sortMenu = PopupMenu(requireContext(), sectionBinding.llSortType)
        sortMenu?.inflate(R.menu.menu_sort)
        sortMenu?.setOnMenuItemClickListener { onSortItemSelected(it) }
    }

    /**
     * The name sort sends NAME for free resources and TITLE for batches. Each handled choice
     * reloads the first page, and unknown items return false.
     */
    private fun onSortItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sort_option_recently_added -> {
                sortType = AppConstants.SORT_TYPE.CREATED_AT.value
                fetchFolderList(true)
                return true
            }
            R.id.sort_option_name -> {
                sortType = if (isFreeResource) {
                    AppConstants.SORT_TYPE.NAME.value
                } else {
                    AppConstants.SORT_TYPE.TITLE.value
                }
                fetchFolderList(true)
                return true
            }
            else -> return false
        }
    }

    // Attachment deletion handler
    private fun showDeleteAttachmentDialog(attachment: Attachment) {
        // Shown with the child fragment manager, while the folder dialog below uses the activity's
        // support fragment manager.
        val dialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.delete), getString(R.string.delete_the_attachment), null)
        dialog.setListener(DeleteAttachmentCallback(dialog, this, attachment))
        dialog.show(childFragmentManager, ConfirmDeleteDialog.TAG)
    }

    // Folder deletion handler
    private fun showDeleteFolderDialog(folder: FolderModel) {
        val dialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.delete), getString(R.string.delete_folder), null)
        dialog.setListener(DeleteFolderCallback(dialog, this, folder))
        dialog.show(requireActivity().supportFragmentManager, ConfirmDeleteDialog.TAG)
    }

    /**
     * Holds the fragment so it can reach its private viewModel. The result arrives through
     * deleteAttachmentLiveData, which reloads.
     */
    private class DeleteAttachmentCallback(private val dialog: ConfirmDeleteDialog, private val fragment: StudyMaterialFragment, private val attachment: Attachment) : ConfirmDialogListener {
        override fun onPositiveClick() {
            fragment.viewModel.deleteAttachment(attachment)
            dialog.dismiss()
        }

        override fun onNegativeClick() {
            dialog.dismiss()
        }
    }

    /**
     * The deletion result arrives through deleteFolderLiveData, whose success calls reloadData.
     */
    private class DeleteFolderCallback(private val dialog: ConfirmDeleteDialog, private val fragment: StudyMaterialFragment, private val folder: FolderModel) : ConfirmDialogListener {
        override fun onPositiveClick() {
            fragment.viewModel.deleteFolder(folder.id)
            dialog.dismiss()
        }

        override fun onNegativeClick() {
            dialog.dismiss()
        }
    }

    /**
     * fileExt is the part split off in showRenameDialog. Submitting "report" with ".pdf" sends
     * "report.pdf", and the row at position is updated when renameLiveData succeeds.
     */
    private class RenameCallback(
        private val dialog: EditAnnouncementDialog,
        private val fragment: StudyMaterialFragment,
        private val attachment: Attachment,
        private val fileExt: String,
        private val position: Int
    ) : InputDialogListener {

        override fun onCancel(text: String) {
            dialog.setInputText("")
            dialog.dismiss()
        }

        /**
         * The text is sent as typed, with no emptiness check here, unlike LinkCallback.
         */
        override fun onSubmit(updatedFileName: String) {
            fragment.viewModel.renameAttachment(attachment.id, updatedFileName + fileExt, position)
            dialog.dismiss()
        }
    }

    private class LinkCallback(
        private val dialog: EditAnnouncementDialog,
        private val fragment: StudyMaterialFragment,
        private val link: String,
        private val isEdit: Boolean
    ) : InputDialogListener {

        override fun onCancel(text: String) {
            dialog.setInputText("")
            dialog.dismiss()
        }

        /**
         * Empty text is ignored and the dialog stays open. Tutors log an event carrying the
         * original link, which is "" when adding. isEdit later picks the edited or added toast.
         */
        override fun onSubmit(text: String) {
            if (ViewUtils.isNotEmpty(text)) {
                if (fragment.viewModel.isTutor()) {
                    fragment.trackEvent("Batch study material added", fragment.getBatchCode(), "link", link, -1)
                }
                fragment.viewModel.updateExternalLink(fragment.batch?.batchCode, text, isEdit)
                dialog.setInputText("")
                dialog.dismiss()
            }
        }
    }

    /**
     * materialType and link are added only when non-empty, and the count only when
     * ViewUtils.isValid accepts it. Any exception while building or sending the event is logged
     * and not rethrown.
     */
    private fun trackEvent(EventKey: String, batchCode: String, materialType: String, link: String, totalFreeStudyCount: Int) {
        try {
            val hashMap = HashMap<String, Any>()
            hashMap["ACTION"] = EventKey
            hashMap["batchCode"] = batchCode
            if (ViewUtils.isNotEmpty(materialType)) {
                hashMap["materialType"] = materialType
            }
            if (link.length > 0) {
                hashMap["link"] = link
            }
            if (ViewUtils.isValid(totalFreeStudyCount)) {
                hashMap["totalFreeStudyMaterialCount"] = totalFreeStudyCount
            }
            AnalyticsTracker.track(hashMap, requireContext())
        } catch (e1: Exception) {
            CrashLogger.logException(e1)
        }
    }

    private fun subscribeBatchCodeEvents() {
        batchCodeSubscription = CompositeDisposable()
        // Subscribes to every rxBus event; onBatchCodeChanged filters out everything but
        // BatchCodeEvent.
        batchCodeSubscription = (requireActivity().applicationContext as ValmeraApplication).rxBus.toObservable().subscribe { onBatchCodeChanged(it) }
    }

    /**
     * Changes the code on the shared batch object in place, so later getBatchCode, link saves and
     * tag fetches use the new code. Free mode ignores the event.
     */
    private fun onBatchCodeChanged(event: Any?) {
        if (event is BatchCodeEvent && !this.isFreeResource) {
            val batchList = this.batch
            if (batchList != null) {
                batchList.batchCode = event.batchCode
            }
        }
    }

    /**
     * Guest adapter listener. Folder taps, permission requests and isEditable open the login
     * screen, getBatchCode delegates to the fragment, getAttachmentIndex returns 0, and the
     * remaining callbacks do nothing.
     */
    private fun createFolderListener(): StudyMaterialAdapter.AdapterListener {
        return object : StudyMaterialAdapter.AdapterListener {
            override fun onPermissionRequired() {
                openLoginScreen()
            }

            override fun getBatchCode(): String {
                return this@StudyMaterialFragment.getBatchCode()
            }

            override fun onFolderClicked(folderModel: FolderModel) {
                openLoginScreen()
            }

            override fun isEditable(): Boolean {
                openLoginScreen()
                return true
            }

            override fun onAttachmentOpened(attachmentName: String) {
            }

            override fun onDeleteAttachment(attachment: Attachment) {
            }

            override fun onUploadStarted() {
            }

            override fun onDeleteFolder(folder: FolderModel) {
            }

            override fun onFolderEditRequested(folderModel: FolderModel) {
            }

            override fun getAttachmentIndex(attachmentName: String): Int {
                return 0
            }

            override fun onEditAttachment(attachment: Attachment, position: Int) {
            }
        }
    }
}
