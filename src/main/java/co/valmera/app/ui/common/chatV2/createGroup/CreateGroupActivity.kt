/*
 * Assembles a new group chat from a participant map handed in by the caller, or lists and manages
 * the participants of an existing conversation, with the mode chosen by an integer UI type read
 * from the intent. onCreate injects the presenter, reads the extras, builds the adapter and the
 * options bottom sheet, then asks the presenter for participants. The presenter answers through
 * the ChatView callbacks such as onParticipantsLoaded, onGroupNameUpdated and
 * onConversationCreated. Search text passes through a debounced PublishSubject to reload from the
 * first page, and scrolling to the end asks for more pages. Results go back to the caller through
 * setResult on back, after creation or after a rename.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.core.navigation.Navigator
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ActivityComponent as ViewModelComponent
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog.ConfirmDialogListener
import co.valmera.app.ui.common.utils.setClickAction
import co.valmera.app.utils.AppConstants.ROLE_TYPE
import co.valmera.app.utils.AppConstants.STATUS
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.events.ConversationCreatedEvent
import co.valmera.vs.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_create_group.*
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CreateGroupActivity : BaseActivity(), ParticipantsAdapter.Listener, ChatView {
    @Inject
    lateinit var presenter: ChatPresenter<ChatView>
    private var optionsDialog: BottomSheetDialog? = null
    private var participantsAdapter: ParticipantsAdapter? = null
    /**
     * Permission flags are kept as STATUS int values and fall back to NO when the caller leaves
     * the extra out.
     */
    private var isAdmin: Int = STATUS.NO.value
    private var canAddMembers: Int = STATUS.NO.value
    private var canDeleteMembers: Int = STATUS.NO.value
    /**
     * Stays -1 when no UI type extra is present, and -1 matches no branch of the mode switch in
     * initViews.
     */
    private var uiType: Int = -1
    private var title: String = ""
    /**
     * Nearly every presenter call is wrapped in a let on this id, so a null id turns those calls
     * into no-ops instead of failures.
     */
    private var conversationId: String? = null
    /**
     * Set by onParticipantClick just before the sheet opens, then read by the sheet's show
     * listener and by its option handlers.
     */
    private var selectedUser: ChatUser? = null
    private var groupNameUpdated = false
    private var conversation: Conversation? = null
    /**
     * Only EDIT and SAVE react to the tv_edit button; SHOW and the -1 used for new groups make a
     * tap do nothing.
     */
    private var editState: Int = 0
    /**
     * Filled only in new group mode; its keys become the id list passed to createGroup, and the
     * whole map is handed back to the caller on back.
     */
    private var selectedParticipantsMap: HashMap<Int, ChatUser> = hashMapOf()

    /**
     * The same list instance is handed to the adapter, so filling it and calling
     * notifyDataSetChanged shows the new rows.
     */
    private val selectedParticipants: ArrayList<ChatUser> = arrayListOf()
    private var searchEditText: EditText? = null
    private var searchDisposable: Disposable? = null
    /**
     * Created after the TextWatcher is attached, so the watcher's null check drops any text change
     * made before the subject exists.
     */
    private var searchSubject: PublishSubject<String>? = null


    companion object {
        const val PARAM_UI_TYPE = "PARAM_UI_TYPE"
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val PARAM_IS_ADMIN = "PARAM_IS_ADMIN"
        const val PARAM_CAN_ADD_MEMBERS = "PARAM_CAN_ADD_MEMBERS"
        const val PARAM_CAN_DELETE_MEMBERS = "PARAM_CAN_DELETE_MEMBERS"
        const val PARAM_CONVERSATION = "PARAM_CONVERSATION"
        const val PARAM_GROUP_NAME = "PARAM_GROUP_NAME"
        const val PARAM_PARTICIPANT_LIST = "PARAM_PARTICIPANT_LIST"

        private const val UI_TYPE_NEW_COURSE_GROUP = 1
        private const val UI_TYPE_FRIENDS_GROUP = 2
        private const val UI_TYPE_COURSE_GROUP = 3
        private const val UI_TYPE_UPDATE_COURSE_GROUP = 5
        private const val UI_TYPE_PARTICIPANT_LIST = 8

        private const val EDIT_STATE_EDIT = 0
        private const val EDIT_STATE_SAVE = 1
        private const val EDIT_STATE_SHOW = 2

        /**
         * Tags SelectRecipientActivity launches so that onActivityResult reloads the participants
         * only for those results.
         */
        private const val CHAT_INTENT_REQUEST_CODE = 102
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        // Must run before initViews, which calls presenter.loadParticipants straight away; the
        // lateinit presenter would throw if it were still unset.
        injectDependencies()
        initViews()
        setupToolbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Completing the subject ends the debounce chain, and disposing stops a pending search
        // from calling the presenter after the screen is gone.
        searchSubject?.onComplete()
        searchDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    private fun injectDependencies() {
        // Throws if the base activity has no component, and the presenter is attached before any
        // view callback can arrive.
        activityComponent!!.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Builds the sheet once; its option labels and click handlers are rebuilt in the show listener
     * each time it opens, so they match whichever user is in selectedUser at that moment.
     */
    private fun setupOptionsDialog() {
        val bottomSheetDialog = BottomSheetDialog(this)
        optionsDialog = bottomSheetDialog
        val view = layoutInflater.inflate(
            R.layout.layout_bottomsheet_chats_new, null
        )

        val tvRemoveOption = view.findViewById<TextView>(R.id.tv_option_1)
        val tvRemoveFacultyOption = view.findViewById<TextView>(R.id.tv_option_2)
        val tvCancelOption = view.findViewById<TextView>(R.id.tv_cancel)

        tvCancelOption.setOnClickListener { onOptionsDismissClick(it) }
        optionsDialog?.setOnShowListener {
            if (selectedUser != null) {
                // Picks the second option: an update-course group with delete permission and a
                // selected userType of 3 gets the remove-faculty action, other modes outside the
                // two course types get the generic remove action, and the rest hide it. For
                // example, uiType 5 with canDeleteMembers NO fails the first test, is excluded by
                // the second, and the option is hidden.
                if ((uiType == UI_TYPE_UPDATE_COURSE_GROUP && canDeleteMembers == STATUS.YES.value) && selectedUser?.userType == 3) {
                    tvRemoveFacultyOption.visibility = View.VISIBLE
                    tvRemoveFacultyOption.text = tvRemoveFacultyOption.context.getString(R.string.remove_faculty)
                    tvRemoveFacultyOption.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_close_cross_seconday, 0, 0, 0
                    )

                    // Assigned again on every show, replacing the handler from the previous
                    // opening.
                    tvRemoveFacultyOption.setOnClickListener {
                        val title = tvRemoveFacultyOption.context.getString(R.string.remove_confirmation)
                        val description = tvRemoveFacultyOption.context.getString(R.string.are_you_sure_wanna_remove_faculty_from_gp)
                        val buttonText = tvRemoveFacultyOption.context.getString(R.string.delete_caps)

                        val confirmDialog = ConfirmDialog(
                            this,
                            3,
                            R.drawable.ic_delete_dialog,
                            title,
                            description,
                            buttonText,
                            object : ConfirmDialogListener {
                                override fun onConfirm(from: Int) {

                                    // Nothing is sent when either the user id or the conversation
                                    // id is null.
                                    selectedUser?.userId?.let { userId ->
                                        conversationId?.let {
                                            presenter.removeParticipant(it, userId)
                                        }
                                    }

                                }

                                override fun onCancel(from: Int) {

                                }
                            },
                            false,
                            ""
                        )
                        confirmDialog.show()
                        // The sheet closes as soon as the confirm dialog appears, whatever the
                        // user then picks.
                        optionsDialog?.dismiss()
                    }
                } else if (uiType != UI_TYPE_COURSE_GROUP &&
                    uiType != UI_TYPE_UPDATE_COURSE_GROUP
                ) {
                    tvRemoveFacultyOption.visibility = View.VISIBLE
                    tvRemoveFacultyOption.text = tvRemoveFacultyOption.context.getString(R.string.label_remove_participants)
                    tvRemoveFacultyOption.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_close_cross_seconday, 0, 0, 0
                    )

                    tvRemoveFacultyOption.setOnClickListener {
                        val title = tvRemoveFacultyOption.context.getString(R.string.remove_confirmation)
                        val description = tvRemoveFacultyOption.context.getString(R.string.are_you_sure_wanna_remove_participant_from_gp)
                        val buttonText = "DELETE"

                        val confirmDialog = ConfirmDialog(
                            this,
                            3,
                            R.drawable.ic_delete_dialog,
                            title,
                            description,
                            buttonText,
                            object : ConfirmDialogListener {
                                override fun onConfirm(from: Int) {

                                    // Since && binds tighter than ||, this reads as uiType 2 or
                                    // (admin and uiType 8), which are the FRIENDS_GROUP and
                                    // PARTICIPANT_LIST values; in any other mode confirming does
                                    // nothing.
                                    if (uiType == 2 || (isAdmin == STATUS.YES.value) && uiType == 8) {

                                        var show = false

                                        conversation?.let {
                                            // The check reads the permissions of the parcelled
                                            // conversation rather than the canDeleteMembers extra;
                                            // a missing conversation or permissions object leaves
                                            // show false and leads to the snackbar.
                                            show = (it.permissions != null) && it.permissions?.canDeleteMembers == STATUS.YES.value
                                        }

                                        if (show) {
                                            selectedUser?.userId?.let { userId ->
                                                conversationId?.let {
                                                    presenter.removeParticipant(it, userId)
                                                }
                                            }
                                        } else {
                                            showSnackbar(tvRemoveFacultyOption.context.getString(R.string.you_dont_have_required_permission))
                                        }
                                    }

                                }

                                override fun onCancel(from: Int) {

                                }
                            },
                            false,
                            ""
                        )
                        confirmDialog.show()
                        optionsDialog?.dismiss()
                    }
                } else {
                    tvRemoveFacultyOption.visibility = View.GONE
                }
                // The reply toggle is visible for every selected user, even when its label is not
                // refreshed.
                tvRemoveOption.visibility = View.VISIBLE

                // A reply permission of -1 leaves the option text as it is
                if (selectedUser?.permissions?.canReply != -1) {
                    // A value of 1 offers turning replies off, and any other value that is not -1,
                    // including null, offers turning them on.
                    if (selectedUser?.permissions?.canReply == 1) {
                        tvRemoveOption.text = tvRemoveOption.context.getString(R.string.label_turn_off_reply)
                        tvRemoveOption.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_chat_turn_off_replies, 0, 0, 0
                        )
                    } else {
                        tvRemoveOption.text = tvRemoveOption.context.getString(R.string.label_turn_on_reply)
                        tvRemoveOption.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_chat_turn_on_replies, 0, 0, 0
                        )
                    }
                }
                tvRemoveOption.setOnClickListener { onReplyToggleClick(it) }
            } else {
                // A sheet opened with no selected user closes again at once.
                optionsDialog?.dismiss()
            }
        }
        optionsDialog?.setContentView(view)
        // Replaces the cancel listener set at the start of this method; both only dismiss the
        // sheet.
        tvCancelOption.setOnClickListener { onOptionsCancelClick(it) }
    }

    private fun initViews() {
        // Without a UI type, finish() only schedules closing: the rest of initViews still runs
        // with uiType -1, and the options dialog is never built, so later optionsDialog?.show()
        // calls do nothing.
        if (intent.hasExtra(PARAM_UI_TYPE)) {
            uiType = intent.getIntExtra(PARAM_UI_TYPE, -1)
            conversationId = intent.getStringExtra(PARAM_CONVERSATION_ID)
            isAdmin = intent.getIntExtra(PARAM_IS_ADMIN, STATUS.NO.value)
            canAddMembers = intent.getIntExtra(PARAM_CAN_ADD_MEMBERS, STATUS.NO.value)
            canDeleteMembers = intent.getIntExtra(PARAM_CAN_DELETE_MEMBERS, STATUS.NO.value)
            if (intent.hasExtra(PARAM_CONVERSATION)) {
                conversation = intent.getParcelableExtra(PARAM_CONVERSATION)
            }
            // A null or empty conversation name gives an empty title; new group mode overwrites it
            // with its own label below.
            val conversationName = conversation?.conversationName.takeIf { it.isNullOrEmpty().not() }
            title = conversationName ?.let{ it } ?: ""
            setupOptionsDialog()
        } else finish()
        rv_participants.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        participantsAdapter = ParticipantsAdapter(this, selectedParticipants, this, uiType, isAdmin == STATUS.YES.value)
        rv_participants.adapter = participantsAdapter

        when (uiType) {
            UI_TYPE_NEW_COURSE_GROUP -> {
                ll_name.visibility = View.VISIBLE
                ll_participants_group.visibility = View.VISIBLE
                // Neither edit branch matches -1, so the hidden edit button can never toggle the
                // name field in this mode.
                editState = -1
                et_grp_name.isEnabled = true
                ll_btn_done.visibility = View.VISIBLE
                if (intent.hasExtra(PARAM_GROUP_NAME)) {
                    et_grp_name.setText(intent.getStringExtra(PARAM_GROUP_NAME))
                }
                tv_edit.visibility = View.GONE
                title = appContext.getString(R.string.label_new_group_chat)

                // The caller must supply this extra as a HashMap; when it is missing, casting null
                // to the non-null type throws.
                selectedParticipantsMap = intent.getSerializableExtra(PARAM_PARTICIPANT_LIST) as HashMap<Int, ChatUser>
                selectedParticipants.addAll(selectedParticipantsMap.values)
                participantsAdapter?.notifyDataSetChanged()
                // The count is the number of map entries, so a map holding 4 users formats the
                // string with 4.
                tv_participants_group.text = getString(R.string.selected_participants, selectedParticipants.size)
            }
            UI_TYPE_FRIENDS_GROUP -> {
                // Existing-conversation modes need a conversation id; without one the screen
                // finishes.
                conversationId?.let {
                    ll_name.visibility = View.VISIBLE
                    et_grp_name.setText(title)
                    et_grp_name.isEnabled = false
                    ll_participants_group.visibility = View.VISIBLE
                    ll_search.visibility = View.VISIBLE
                    tv_edit.visibility = View.VISIBLE
                    editState = EDIT_STATE_EDIT
                    conversationId?.let {
                        // The first argument is true here and in other fresh loads, while the
                        // scroll listener passes false to fetch the next page; the empty string
                        // means no search filter.
                        presenter.loadParticipants(true, it, "")
                    }
                } ?: run {
                    finish()
                }
            }
            UI_TYPE_COURSE_GROUP -> {
                // Plain course groups never offer adding participants.
                llAddParticipants.visibility = View.GONE
                conversationId?.let {
                    ll_participants_group.visibility = View.VISIBLE
                    ll_name.visibility = View.GONE
                    ll_search.visibility = View.VISIBLE
                    editState = EDIT_STATE_SHOW
                    conversationId?.let {
                        presenter.loadParticipants(true, it, "")
                    }
                } ?: run {
                    finish()
                }
            }
            UI_TYPE_UPDATE_COURSE_GROUP -> {
                // Update-course groups offer adding only when the caller passed canAddMembers as
                // YES.
                if (canAddMembers == STATUS.YES.value) {
                    llAddParticipants.visibility = View.VISIBLE
                    tv_description.text = getString(R.string.add_faculties)
                } else {
                    llAddParticipants.visibility = View.GONE
                }
                conversationId?.let {
                    ll_participants_group.visibility = View.VISIBLE
                    ll_name.visibility = View.GONE
                    ll_search.visibility = View.VISIBLE
                    editState = EDIT_STATE_SHOW
                    conversationId?.let {
                        presenter.loadParticipants(true, it, "")
                    }
                } ?: run {
                    finish()
                }
            }
            UI_TYPE_PARTICIPANT_LIST -> {
                conversationId?.let {
                    ll_name.visibility = View.VISIBLE
                    et_grp_name.setText(title)
                    et_grp_name.isEnabled = false
                    ll_search.visibility = View.VISIBLE
                    ll_participants_group.visibility = View.VISIBLE
                    // Only admins get the rename button; non-admins also lose the add-participants
                    // row.
                    if (isAdmin == STATUS.YES.value) {
                        tv_edit.visibility = View.VISIBLE
                    } else {
                        tv_edit.visibility = View.GONE
                        llAddParticipants.visibility = View.GONE
                    }
                    editState = EDIT_STATE_EDIT
                    conversationId?.let {
                        presenter.loadParticipants(true, it, "")
                    }
                } ?: run {
                    finish()
                }
            }
        }

        tv_title_name.text = title

        iv_user_image.setImageDrawable(CrashLogger.getDrawable(R.drawable.ic_group_chat_black, this@CreateGroupActivity))

        // The first tap enables the field and relabels the button Save. The second tap sends the
        // typed name and locks the field straight away, without waiting for a reply;
        // onGroupNameUpdated later writes the confirmed name back.
        tv_edit.setOnClickListener {
            when (editState) {
                EDIT_STATE_EDIT -> {
                    editState = EDIT_STATE_SAVE
                    tv_edit.text = getString(R.string.save)
                    et_grp_name.isEnabled = true
                }
                EDIT_STATE_SAVE -> {
                    editState = EDIT_STATE_EDIT
                    conversationId?.let {
                        presenter.updateGroupName(it, et_grp_name.text.toString())
                    }
                    tv_edit.text = getString(R.string.edit)
                    et_grp_name.isEnabled = false
                }
                else -> {
                }
            }
        }

        searchEditText = findViewById(R.id.et_search)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The text is trimmed, so "  ab " and "ab" produce the same query.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchSubject?.let {
                    it.onNext(s.toString().trim())
                }
            }
        })

        searchSubject = PublishSubject.create<String>()
        // Debounce emits only after 750 ms without new text, so typing "abc" quickly triggers one
        // reload with "abc". Results are observed on the main thread, so the presenter is called
        // there. An error is only printed, and it ends the stream, so later typing stops
        // searching.
        searchDisposable = searchSubject?.debounce(750L, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ input ->
                conversationId?.let {
                    presenter.loadParticipants(true, it, input)
                }
            }) { error ->
                error.printStackTrace()
            }

        rv_participants.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Adding 1 turns the zero-based position into a count: with 20 rows and row 19
                // visible, 20 equals itemCount and the next page is requested. An empty list gives
                // -1 + 1 = 0, which also equals itemCount.
                val lastVisible: Int =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1
                if (recyclerView.adapter != null && lastVisible == recyclerView.adapter?.itemCount) {
                    // The loading flag blocks duplicate requests while a page is in flight;
                    // onParticipantsLoaded clears it again.
                    if (!presenter.isLoading() && presenter.hasMoreItems()) {
                        // The new-group list comes entirely from the intent, so it has no further
                        // pages to load.
                        if (uiType != UI_TYPE_NEW_COURSE_GROUP) {
                            conversationId?.let {
                                // Passing the current search text keeps later pages under the same
                                // filter as the first.
                                presenter.loadParticipants(false, it, searchEditText?.text.toString())
                            }
                        }
                    }
                }
            }
        })

        // In new group mode this hands the selection and typed name back to the caller, the same
        // result as pressing back. The other modes open recipient selection for this conversation;
        // only update-course groups add the course-chat flag, and participant lists require admin.
        llAddParticipants.setOnClickListener {
            if (uiType == UI_TYPE_NEW_COURSE_GROUP) {
                val intent = Intent()
                intent.putExtra("extra_selected_items", selectedParticipantsMap)
                intent.putExtra(PARAM_GROUP_NAME, et_grp_name?.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else if (uiType == UI_TYPE_UPDATE_COURSE_GROUP) {
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra(PARAM_CONVERSATION_ID, conversationId)
                intent.putExtra("extra_title", title)
                intent.putExtra("extra_is_course_chat", true)
                intent.putExtra("extra_type", "update_group_chat")
                startActivityForResult(intent, CHAT_INTENT_REQUEST_CODE)
            } else if (uiType == UI_TYPE_FRIENDS_GROUP) {
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra(PARAM_CONVERSATION_ID, conversationId)
                intent.putExtra("extra_title", title)
                intent.putExtra("extra_type", "update_group_chat")
                startActivityForResult(intent, CHAT_INTENT_REQUEST_CODE)
            } else if (uiType == UI_TYPE_PARTICIPANT_LIST && isAdmin == STATUS.YES.value) {
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra(PARAM_CONVERSATION_ID, conversationId)
                intent.putExtra("extra_title", title)
                intent.putExtra("extra_type", "update_group_chat")
                startActivityForResult(intent, CHAT_INTENT_REQUEST_CODE)
            }
        }

        // An empty name only shows a toast; otherwise the map keys are sent as the member list,
        // and success arrives in onConversationCreated.
        btn_done.setClickAction {
            if (!TextUtils.isEmpty(et_grp_name.text.toString())) {
                presenter.createGroup(
                    2, et_grp_name.text.toString(), ArrayList(selectedParticipantsMap.keys)
                )
            } else {
                Toast.makeText(this, getString(R.string.gp_name_required), Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Reloads from the first page and keeps the text that is in the search box.
     */
    override fun onSearchRefresh() {
        conversationId?.let {
            presenter.loadParticipants(true, it, searchEditText?.text.toString())
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Routes the toolbar arrow through onBackPressed, so it returns the same results as
            // the back key.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Taps are ignored in new group mode and on admins. A user with null permissions makes the
     * inner test false, so its negation is true and the sheet opens.
     */
    override fun onParticipantClick(user: ChatUser) {
        if (uiType != UI_TYPE_NEW_COURSE_GROUP) {
            if ((user.permissions != null && user.permissions?.isAdmin() == STATUS.YES.value).not()) {
                selectedUser = user
                optionsDialog?.show()
            }
        }
    }

    override fun onUserUpdated(chatUser: ChatUser) {
        // With admin access, only the current user's own row opens a profile; with tutor access,
        // any row whose userType is 1 does.
        if (presenter.hasAdminAccess() && chatUser.userId == presenter.getUserProfile().id) {
            openUserProfile(chatUser.userId)
        }
        if (presenter.hasTutorAccess() && chatUser.userType == 1) {
            openUserProfile(chatUser.userId)
        }
    }

    fun openUserProfile(userId: Int) {
        val intent = Intent(this, UserProfileActivity::class.java)
        // The id is passed as a string extra.
        intent.putExtra("EXTRA_USER_ID", userId.toString())
        startActivity(intent)
    }

    override fun onParticipantsLoaded(
        data: ParticipantsResponseModel, isReset: Boolean, filteredParticipantsList: ArrayList<ChatUser>
    ) {
        // Clearing the flag first lets the scroll listener request the next page once this one is
        // shown.
        presenter.setLoading(false)

        data.participantsResponse?.let { response ->
            response.participantList?.let {
                ll_data.visibility = View.VISIBLE
                ll_no_data.visibility = View.GONE
                // The adapter receives the presenter's filtered list instead of the raw response
                // list, and isReset is passed on unchanged.
                participantsAdapter?.updateList(filteredParticipantsList, isReset)

                val tvRequestsText = StringBuilder()
                if ((response.totalCount == -1 && response.totalCount == 0)) {
                    tvRequestsText.append(applicationContext.getString(R.string.label_participants))
                } else {
                    // The header is the label followed by the total in brackets, so a totalCount
                    // of 12 appends " (12)".
                    tvRequestsText.append(applicationContext.getString(R.string.label_participants)).append(" (").append(response.totalCount)
                        .append(")")
                }

                // Only the friends, course and participant-list modes (2, 3 and 8) update the
                // header; update-course groups keep the text they already had.
                if (uiType == 2 || uiType == 3 || uiType == 8) {
                    tv_participants_group?.text = tvRequestsText
                }
            }
        }

        // Uses the adapter's count after the update, so the empty view also appears when the
        // response carried no list and the adapter holds no rows.
        participantsAdapter?.itemCount?.let { itemCount ->
            if (itemCount <= 0) ll_no_data.visibility =
                View.VISIBLE else ll_no_data.visibility = View.GONE
        }

    }

    /**
     * Runs once the presenter confirms the rename; groupNameUpdated later makes back tell the
     * caller to refresh the conversation.
     */
    override fun onGroupNameUpdated(name: String) {
        et_grp_name.setText(name)
        tv_title_name.text = name
        editState = EDIT_STATE_EDIT
        et_grp_name.isEnabled = false
        groupNameUpdated = true
        showMessage(getString(R.string.gp_name_updated_successfully))
    }

    override fun onConversationCreated(conversationId: String) {
        (application as ValmeraApplication).socketEventBus.send(ConversationCreatedEvent(conversationId))
        // The chat route is picked from the profile type: tutors get the tutor route and every
        // other type gets the student route.
        if (presenter.getUserProfile().type == ROLE_TYPE.TUTOR.value) {
            Navigator.openChat(this, Navigator.tutorRoute(), null, conversationId)
        } else {
            Navigator.openChat(this, Navigator.studentRoute(), null, conversationId)
        }
        val intent = Intent()
        // Returns OK with a marker extra of 1 and closes this screen, leaving the newly opened
        // chat on top.
        intent.putExtra("extra_result_intent", 1)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getViewModel(): ViewModelComponent? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data from recipient selection reloads the list, from the first
        // page with no filter.
        if (requestCode == CHAT_INTENT_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            conversationId?.let {
                presenter.loadParticipants(true, it, "")
            }
            showMessage(getString(R.string.information_updated))
        }
    }

    private fun onOptionsDismissClick(it: View) {
        optionsDialog?.dismiss()
    }

    /**
     * The permission comes from the parcelled conversation, and without it a toast is shown. The
     * new value flips the selected user's state: canReply 1 sends 0, and any other value sends 1.
     * The sheet closes either way.
     */
    private fun onReplyToggleClick(it: View) {
        var canTurnOffReply = false
        if (conversation != null && conversation?.permissions?.canTurnOffReply == STATUS.YES.value) {
            canTurnOffReply = true
        }
        if (canTurnOffReply) {
            selectedUser?.userId?.let { userId ->
                conversationId?.let { conversationId ->
                    presenter.updateReplyPermission(
                        conversationId, userId, if (selectedUser?.permissions?.canReply == 1) 0 else 1
                    )
                }
            }
        } else {
            showToast(R.string.you_dont_have_required_permission)
        }
        optionsDialog?.dismiss()
    }

    private fun onOptionsCancelClick(it: View) {
        optionsDialog?.dismiss()
    }

    override fun onBackPressed() {
        // The value 1 is UI_TYPE_NEW_COURSE_GROUP: back returns the current selection and typed
        // name with OK, so the caller can restore them.
        if (uiType == 1) {
            val intent = Intent()
            intent.putExtra("extra_selected_items", selectedParticipantsMap)
            intent.putExtra(PARAM_GROUP_NAME, et_grp_name?.text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (groupNameUpdated) {
            val intent = Intent()
            intent.putExtra("EXT_TO_UPDATE_CONVERSTAION", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else super.onBackPressed()
    }
}
