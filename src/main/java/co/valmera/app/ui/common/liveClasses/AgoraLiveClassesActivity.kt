/*
 * Drives the screen where a user sets up a live class: go live now, schedule it for later, or edit
 * or delete an existing session. onCreate reads the launch extras and picks one of three modes: a
 * new session for an entity, a rescheduled multi-course session, or a plain edit of a session. It
 * then calls setupViews, which injects the presenter and wires the form. The presenter answers
 * through the LiveClassesView callbacks: live-data, fetched-schedule and existing-session results
 * fill the form, and create or delete results post LiveClassUpdatedEvent or open the live screen,
 * then finish. Form state sits in private fields that the click handler reads when Go Live is
 * pressed.
 */
package co.valmera.app.ui.common.liveClasses

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.content.ContextCompat

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.antmedia.createSessionRM.CreateData
import co.valmera.app.data.model.antmedia.getExistingSession.ExistingData
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.CreditsExhaustedMessage
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel
import co.valmera.app.data.model.liveClasses.LiveSessionResponse
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity
import co.valmera.app.ui.live.GoLiveActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.app.utils.AppConstants.ENTITY_TYPE
import co.valmera.vs.R

import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_agora_live_classes.*

import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.analytics.events.EventTracker
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.utils.isGreaterThan
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment
import module.app.base.ui.common.components.dialogs.TimePickerFragment
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener
import module.app.base.ui.common.live.LiveClassesPresenter
import module.app.base.ui.common.live.LiveClassesView
import module.app.base.ui.tutor.credits.formatWarningMessage
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ImageUtils
import module.app.base.utils.events.LiveClassUpdatedEvent

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import javax.inject.Inject

class AgoraLiveClassesActivity : BaseActivity(), LiveClassesView {

    /**
     * Injected in initPresenter, which only setupViews calls, so no presenter call may run before
     * setupViews.
     */
    @Inject
    lateinit var presenter: LiveClassesPresenter<LiveClassesView>

    /**
     * Set to true only when the title is non-empty, or when a fetched session is being
     * rescheduled. The Go Live click does nothing while this is false.
     */
    private var canGoLive = false
    /**
     * Index of the selected spinner row, used for both durationLabels and durationSeconds.
     */
    private var streamPosition = 0
    /**
     * 1 means schedule for later and 0 means go live now. It is sent to the presenter and decides
     * whether a create result finishes the screen or opens the live screen.
     */
    private var scheduleMode = 0
    /**
     * Stays -1 until it is read from the intent or from a fetched session. Compared with
     * ENTITY_TYPE.MULTIPLE_COURSE to switch on the course-selection behaviour.
     */
    private var entityType = -1
    /**
     * Stays -1 for a new session. That is the value passed as the session id when isEdit is false.
     */
    private var sessionId = -1
    /**
     * -1 when the intent or the fetched session has no entity id.
     */
    private var entityId = -1
    /**
     * Shown in the "go live with n students" text. It comes from maxStudents, the session's
     * expected students, or the subscriber total of the selected courses, whichever arrived last.
     */
    private var studentCount = 0
    /**
     * Epoch milliseconds of the scheduled start. The Go Live click overwrites it with
     * scheduleCalendar's time before sending.
     */
    private var scheduleTime: Long? = null
    /**
     * True when an existing session is loaded by id. Creation then asks for confirmation and
     * passes sessionId.
     */
    private var isEdit = false
    /**
     * True only in the multi-course reschedule mode. Times then go to tv_update_schedule_time, and
     * the delete action is a row on screen, not a menu item.
     */
    private var isUpdateSchedule = false
    private lateinit var whoCalledMe: String
    /**
     * Built as "now" in setupViews, then changed by the date and time pickers and by loaded
     * sessions. Code before setupViews must not use it.
     */
    private var scheduleCalendar: Calendar? = null
    /**
     * Parallel to durationSeconds and in the same order, so one spinner index picks both a label
     * and its seconds.
     */
    private val durationLabels = arrayListOf(
        "15 Mins", "30 Mins", "45 Mins", "1 Hour", "1 Hour 15 Mins", "1 Hour 30 Mins", "1 Hour 45 Mins",
        "2 Hours", "2 Hour 15 Mins", "2 Hour 30 Mins", "2 Hour 45 Mins", "3 Hours", "3 Hour 15 Mins",
        "3 Hour 30 Mins", "3 Hour 45 Mins", "4 Hours"
    )
    /**
     * Entry i is (i + 1) × 900 seconds. For example, position 3 gives 3600, which matches the
     * label "1 Hour".
     */
    private val durationSeconds = arrayListOf(
        900L, 1800L, 2700L, 3600L, 4500L, 5400L, 6300L,
        7200L, 8100L, 9000L, 9900L, 10800L, 11700L, 12600L, 13500L, 14400L
    )

    /**
     * Courses chosen for a multi-course class. The list goes to CourseListLiveActivity and is
     * replaced by its result. Only entries with isSelected == 1 become course ids.
     */
    val selectedCourses = ArrayList<LiveCourseModel>()

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agora_live_classes)

        // The branches are checked in order. An entity id with a type wins over a session id. The
        // multi-course session branch must come before the plain session branch, because that one
        // matches any session id.
        when {
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_ENTITY_ID")) && !TextUtils.isEmpty(intent.getStringExtra("PARAM_TYPE")) -> {
                // Both extras are parsed with toInt, so they must hold numeric text.
                entityId = intent.getStringExtra("PARAM_ENTITY_ID")!!.toInt()
                entityType = intent.getStringExtra("PARAM_TYPE")!!.toInt()
                isEdit = false
                setupViews()

                if (entityType == ENTITY_TYPE.MULTIPLE_COURSE.value) {
                    tv_selected_course.text = intent.getStringExtra("PARAM_COURSE_NAME")
                    // Seeds the list with the launching course, marked selected, so the Add More
                    // screen starts with it.
                    if (selectedCourses.isEmpty()) {
                        val liveCourseModel = LiveCourseModel()
                        liveCourseModel.courseId = entityId
                        liveCourseModel.name = intent.getStringExtra("PARAM_COURSE_NAME")
                        liveCourseModel.isSelected = 1
                        liveCourseModel.subscribers = studentCount
                        selectedCourses.add(liveCourseModel)
                    }
                    showCourseSelectionLayout()
                }

                if (presenter.isTutor()) {
                    try {
                        val map = HashMap<String, Any>()
                        map.put("ACTION", "Batch tab go live click")
                        map.put("batchId", entityId)
                        AnalyticsTracker.track(map, this)
                    } catch (e: Exception) {
                        CrashLogger.logException(e)
                    }

                }
            }

            !TextUtils.isEmpty(intent.getStringExtra("PARAM_SESSION_ID")) && intent.hasExtra("PARAM_TYPE") && intent.getStringExtra(
                "PARAM_TYPE"
            ) == ENTITY_TYPE.MULTIPLE_COURSE.value.toString() -> {
                // The session id arrives as a string, but the entity id is read as an Int extra
                // and falls back to -1.
                sessionId = intent.getStringExtra("PARAM_SESSION_ID")!!.toInt()
                entityId = intent.getIntExtra("PARAM_ENTITY_ID", -1)
                isEdit = true
                isUpdateSchedule = true
                setupViews()
                showCourseSelectionLayout()

                ll_delete_course_live.visibility = View.VISIBLE
                ll_update_schedule.visibility = View.VISIBLE
                tv_update_schedule.visibility = View.VISIBLE
                llToggleScheduleLater.visibility = View.GONE

                ll_delete_course_live.setOnClickListener {
                    showDeleteDialog()
                }

                ll_update_schedule.setOnClickListener {
                    onSelectDateTimeClicked()
                }

            }

            // A plain edit. setupViews skips fetchLiveData here; it runs later from the loaded
            // session's entity id and type.
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_SESSION_ID")) -> {
                sessionId = intent.getStringExtra("PARAM_SESSION_ID")!!.toInt()
                isEdit = true
                setupViews()
            }

            else -> showMessage(getString(R.string.error_loading))
        }

        // Request code 101 is matched in onActivityResult to replace the selected courses.
        ll_add_more_course.setOnClickListener {
            val intent = Intent(this, CourseListLiveActivity::class.java)
            intent.putExtra("PARAM_ENTITY_ID", entityId)
            intent.putParcelableArrayListExtra("PARAM_COURSE_LIST", selectedCourses)
            startActivityForResult(intent, 101)
        }

        ll_drop_down.setOnClickListener {
            toggleAdvancedOptions()
        }
    }

    /**
     * Every back press asks for confirmation. LiveBackDialogListener finishes the activity only
     * when the user confirms.
     */
    override fun onBackPressed() {
        val confirmDeleteDialog: ConfirmDeleteDialog =
            ConfirmDeleteDialog.newInstance(
                getString(R.string.cancel), getString(R.string.exit),
                getString(R.string.are_you_sure_want_to_exit_msg), null
            )
        confirmDeleteDialog.setListener(LiveBackDialogListener(confirmDeleteDialog, this))
        confirmDeleteDialog.show(supportFragmentManager, getString(R.string.exit))
    }

    /**
     * Swaps the single-entity student and streaming rows for the course picker and student count.
     * Used for new multi-course classes and for reschedules.
     */
    fun showCourseSelectionLayout() {
        ll_select_course.visibility = View.VISIBLE
        select_courses_text.visibility = View.VISIBLE
        totalStudentsText.visibility = View.GONE
        iv_student_asterik.visibility = View.GONE
        liveStreamingText.visibility = View.GONE
        llLiveStreaming.visibility = View.GONE
        llLiveClasses.visibility = View.GONE
        ll_no_of_student.visibility = View.VISIBLE
        tv_no_of_student.text = String.format(getString(R.string.go_live_with_n_students), studentCount.toString())
    }

    /**
     * The title sent by the server wins. If there is none, the batch name extra is joined with the
     * current time in the "dd MMMM , hh:mm aa" US-locale pattern. If neither exists, the field is
     * left alone and the clear button is hidden.
     */
    fun prefillTitle(title: String?) {
        val sdf = SimpleDateFormat("dd MMMM , hh:mm aa", Locale.US)
        if (title != null) {
            tvClearTitle.visibility = View.VISIBLE
            et_title.setText(title)
        } else if (intent.hasExtra("PARAM_BATCH_NAME")) {
            tvClearTitle.visibility = View.VISIBLE
            et_title.setText(
                String.format(
                    "%s %s",
                    intent.getStringExtra("PARAM_BATCH_NAME"),
                    sdf.format(Date())
                )
            )
        } else
            tvClearTitle.visibility = View.INVISIBLE
    }

    fun updateStudentCountText() {
        tv_no_of_student.text = String.format(getString(R.string.go_live_with_n_students), studentCount.toString())
    }

    /**
     * Injection must come before onAttach, because onAttach runs on the injected presenter.
     */
    fun initPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("Go Live")
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Runs once per launch from whichever onCreate branch applies. It injects the presenter, reads
     * the agora flag and caller, resets the schedule calendar and registers every form listener.
     * The load of the session or live data comes last, so its callbacks find the views already
     * wired.
     */
    fun setupViews() {
        initPresenter()
        // A new session fetches credits and limits right away. Edit modes fetch the session first,
        // and the callbacks then call fetchLiveData.
        if (!isEdit)
            presenter.fetchLiveData(entityId, entityType)

        presenter.setIsAgora(intent.getBooleanExtra("PARAM_IS_AGORA", false))
        whoCalledMe = intent.getStringExtra("PARAM_WHO_CALLED_ME") ?: ""
        // setting default date for scheduling purposes
        scheduleCalendar = Calendar.getInstance()
        setupToolbar()
        val sAdapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, durationLabels)
        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerLiveStreaming.adapter = sAdapter
        spinnerLiveStreaming.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                streamPosition = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        // The button starts grey and locked until the title watcher or a loaded reschedule enables
        // it.
        canGoLive = false
        goLive.setBackgroundColor(ContextCompat.getColor(this, R.color.grayE5))
        et_title.addTextChangedListener(object : TextWatcher {
            // Resets to the locked grey state on every change, then re-enables only when the
            // title's own editable is non-empty.
            override fun afterTextChanged(p0: Editable?) {
                goLive.setBackgroundColor(ContextCompat.getColor(this@AgoraLiveClassesActivity, R.color.grayE5))
                canGoLive = false
                if (p0 === et_title.editableText) {
                    if (p0.toString().length > 0) {
                        goLive.background = ContextCompat.getDrawable(this@AgoraLiveClassesActivity, R.drawable.bg_button_click_color_primary)
                        canGoLive = true
                    } else if (entityType == ENTITY_TYPE.MULTIPLE_COURSE.value && p0.toString().length > 0) {
                        goLive.background = ContextCompat.getDrawable(this@AgoraLiveClassesActivity, R.drawable.bg_button_click_color_primary)
                        canGoLive = true
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The clear button shows only while the title has at least one character.
                tvClearTitle.visibility = (p0?.length).isGreaterThan(0).toVisibility()
            }

        })

        tvClearTitle.setOnClickListener {
            et_title.setText("")
        }

        llTimeSelector.setOnClickListener {
            onSelectDateTimeClicked()
        }
        tvTimeDisplay.text = DateUtils2.formatDate(
            Calendar.getInstance().time, resources.getString(
                R.string.date_format_hour_minute_month_name
            )
        )

        // Turning the switch on shows the schedule row and relabels the button as Schedule.
        // Turning it off clears scheduleTime and returns to go-live-now mode.
        switchToggleSchedule.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                scheduleMode = 1
                scheduleTime = Calendar.getInstance().timeInMillis
                llScheduleLater.visibility = View.VISIBLE
                goLive.text = getString(R.string.schedule)

            } else {
                scheduleMode = 0
                scheduleTime = null
                llScheduleLater.visibility = View.GONE
                goLive.text = getString(R.string.go_live_now)
            }
        }


        // Ignored while canGoLive is false. The schedule time is always taken from
        // scheduleCalendar. A past time blocks sending only in schedule mode; go-live-now mode
        // sends whatever time the calendar holds.
        goLive.setOnClickListener {
            if (canGoLive) {
                val canPlayOnWeb = if (switchToggleView.isChecked) 1 else 0
                scheduleCalendar?.let {
                    scheduleTime = it.timeInMillis
                    if (it.time.before(Calendar.getInstance().time) && scheduleMode == 1) {
                        showDismissableSnackbar(getString(R.string.class_time_should_be_after_current_time), true)
                        return@setOnClickListener
                    }
                }

                if (presenter.isTutor()) {
                    try {
                        val map = HashMap<String, Any>()
                        map.put("ACTION", "Batch go live done")
                        map.put("batchId", entityId)
                        map.put("scheduleLive", entityId)
                        map.put("webAllowedLive", canPlayOnWeb)
                        map.put("recordingWebLive", if (switchToggleView_web.isChecked) 1 else 0)
                        // streamPosition indexes the same list used for the request, so the
                        // analytics duration matches what is sent.
                        val streamDurationInSeconds = durationSeconds[streamPosition]
                        map.put("streamDurationInSeconds", streamDurationInSeconds)
                        map.put("isEdit", if (isEdit) 1 else 0)
                        AnalyticsTracker.track(map, this)
                        map.put("tutorId", presenter.getDataManager().getTutorId())
                        EventTracker.logEvent("BatchDetails_Batch go live now", map, this)
                    } catch (e: Exception) {
                        CrashLogger.logException(e)
                    }
                }
                // Course ids are sent only for multi-course classes. Other entity types send null.
                val courseIds: IntArray? = if (entityType == ENTITY_TYPE.MULTIPLE_COURSE.value) getSelectedCourseIds() else null
                // A new session is created directly with session id -1. An edit first shows a
                // reschedule confirmation and sends sessionId only if the user confirms.
                if (!isEdit)
                    presenter.createLiveSession(
                        courseIds, entityId, entityType, et_title.text.toString(), scheduleTime, scheduleMode,
                        canPlayOnWeb, isEdit, -1, cb_send_sms.isChecked, switchToggleView_web.isChecked,
                        durationSeconds[streamPosition]
                    )
                else {
                    val confirmDialog =
                        ConfirmDialog(
                            this, 3, R.drawable
                                .ic_publish_dialog,
                            getString(R.string.reschedule_confirmation),
                            getString(
                                R.string.reschedule_confirmation_msg
                            ), getString(R.string.yes_reschedule), object : ConfirmDialog.DialogCallback {
                                override fun onNoClicked(noId: Int) {

                                }

                                override fun onYesClicked(yesId: Int) {
                                    presenter.createLiveSession(
                                        courseIds,
                                        entityId,
                                        entityType,
                                        et_title.text.toString(),
                                        scheduleTime,
                                        scheduleMode,
                                        canPlayOnWeb,
                                        isEdit,
                                        sessionId,
                                        cb_send_sms.isChecked,
                                        switchToggleView_web.isChecked,
                                        durationSeconds[streamPosition]
                                    )
                                }

                            })
                    confirmDialog.show()
                }
            }
        }


        // Loads the session being edited. The result arrives in onScheduleFetched or
        // onExistingSessionLoaded, depending on the presenter.
        if (isEdit) {
            presenter.fetchLiveSession(sessionId)
        }

        // The default of 1 means only an explicit 0 turns scheduling on. Setting the switch here
        // fires the listener above, so scheduleMode and the button label follow.
        if (intent.hasExtra("PARAM_IS_SCHEDULED") && intent.getIntExtra("PARAM_IS_SCHEDULED", 1) == 0) {
            switchToggleSchedule.isChecked = true
        }
    }

    /**
     * Clears the title's focus before hiding the keyboard, so the pickers open without the title
     * field holding focus.
     */
    fun hideKeyboard2() {
        et_title.clearFocus()
        hideKeyboard()
    }

    /**
     * The second step of the date-then-time flow. It opens with the calendar's current hour and
     * minute.
     */
    fun showTimePicker() {
        val datePicker = TimePickerFragment()
        datePicker.setTime(scheduleCalendar!!.get(Calendar.HOUR_OF_DAY), scheduleCalendar!!.get(Calendar.MINUTE), false)
        datePicker.setOnTimeSetListener { hour, minute ->
            scheduleCalendar?.set(Calendar.HOUR_OF_DAY, hour)
            scheduleCalendar?.set(Calendar.MINUTE, minute)

            // In reschedule mode the chosen time goes to the update-schedule label, not the main
            // time display.
            if (isUpdateSchedule)
                tv_update_schedule_time.text = DateUtils2.formatDate(
                    scheduleCalendar?.time,
                    resources.getString(R.string.date_format_hour_minute_month_name)
                )
            else
                tvTimeDisplay.text = DateUtils2.formatDate(
                    scheduleCalendar?.time, resources.getString(
                        R.string.date_format_hour_minute_month_name
                    )
                )

            // A past time only shows a warning here. Sending is blocked later by the Go Live
            // click.
            if (scheduleCalendar?.time?.before(Calendar.getInstance().time) == true)
                showDismissableSnackbar(getString(R.string.class_time_should_be_after_current_time), true)
        }
        datePicker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * Eligibility counts as granted when the flag is null or non-zero. Without eligibility, the
     * recharge action is offered only when showRechargeButton is exactly 1. Otherwise the plain
     * message is shown.
     */
    override fun onSessionCreated(data: CreateData) {
        if (data.session.isLiveClassEliglible == null || data.session.isLiveClassEliglible != 0) {
            // A scheduled class posts LiveClassUpdatedEvent and closes. A class going live now
            // opens LiveSessionActivity with the new session id and the caller tag.
            if (scheduleMode == 1) {
                showMessage(getString(R.string.live_class_is_scheduled))
                (application as ValmeraApplication).getEventBus().post(LiveClassUpdatedEvent())
                finish()
            } else {
                val isTutor = presenter.isTutor()
                startActivity(
                    LiveSessionActivity.createIntent(
                        this, isTutor, data.session.liveSessionId.toString(),
                        false, "0", whoCalledMe
                    )
                )
                finish()
            }
        } else if (data.session.showRechargeButton == null || data.session.showRechargeButton != 1) {
            showSnackbar(data.message)
        } else {
            showRechargeSnackbar(data.message)
        }
    }


    /**
     * Flips the advanced section between GONE and VISIBLE and sets the arrow to match the new
     * state.
     */
    fun toggleAdvancedOptions() {
        ll_advance_inner_layout.visibility = if (ll_advance_inner_layout.visibility == View.GONE) View.VISIBLE else View.GONE
        if (ll_advance_inner_layout.visibility == View.GONE)
            iv_drop_down.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp)
        else
            iv_drop_down.setImageResource(R.drawable.ic_arrow_up)
    }

    /**
     * Fills the credit labels, the title, the progress bar, the student limit, an optional promo
     * banner and an optional credits warning from the intent.
     */
    override fun onLiveDataFetched(liveDataResponse: LiveDataResponseModel) {
        totalCredits.text = liveDataResponse.data?.durationAlloted
        timeLeft.text = liveDataResponse.data?.durationLeft
        prefillTitle(liveDataResponse.data?.prefilledTitle)
        // The percentage goes through text and Double before Int, so "72.6" becomes 72. A missing
        // or unparsable value becomes 0.
        val progressVal = liveDataResponse.data?.let { data ->
            (data.percentage?.toString()?.toDoubleOrNull()?.toInt() ?: 0).also {

                if (entityType == ENTITY_TYPE.MULTIPLE_COURSE.value)
                    // For multi-course classes, a non-empty recharge message also shows the
                    // recharge snackbar.
                    if (data.rechargeMessage.isNotEmpty() == true)
                        showRechargeSnackbar(data.rechargeMessage)
            }
        } ?: 0

        // Values outside 0 to 100 show as 0. For example, 130 gives an empty bar.
        liveProgress.setProgress(if (progressVal in 0..100) progressVal else 0, true)
        // The server's student limit replaces studentCount and refreshes the label.
        liveDataResponse?.data?.maxStudents?.let {
            studentCount = it.toInt()
            updateStudentCountText()
        }

        // The banner colour falls back to "#FFF9ED" when bgColor cannot be used. The icon falls
        // back to the no-connection drawable.
        liveDataResponse?.data?.liveCardPromo?.let {
            card_trial_banner.visibility = View.VISIBLE
            ImageUtils.setBackgroundColor(ll_trial_banner, it.bgColor, "#FFF9ED")
            tv_trial_text.text = it.text
            ImageUtils.loadImage(iv_trial_icon, it.icon, ContextCompat.getDrawable(this, R.drawable.ic_no_connection))

            // When the promo carries a deeplink, navigation runs as soon as the data arrives, with
            // no tap needed.
            it.deeplink?.let { deeplink ->
                DeeplinkNavigator.navigate(this, deeplink, presenter.getUser().type)
            }

        }
        intent.getParcelableExtra<CreditsExhaustedMessage>("PARAM_CREDIT_EXHAUST_MESSAGE")?.let {
            tvCreditsWarning.formatWarningMessage(it, this)
        }
    }

    /**
     * The snackbar stays until dismissed. Its action opens SmsRechargeActivity with request code
     * 9098, and a successful return reloads the live data.
     */
    fun showRechargeSnackbar(message: String) {
        val snackbar = Snackbar.make(findViewById(R.id.llLayout), message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setTextColor(ContextCompat.getColor(this, R.color.black))
        snackbar.setBackgroundTint(ContextCompat.getColor(this, R.color.color_CEE7F5))
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        snackbar.setAction(getString(R.string.recharge_now)) {
            startActivityForResult(Intent(this, SmsRechargeActivity::class.java).putExtra("live", true), 9098)
        }
        snackbar.show()
    }

    /**
     * The session is deleted only after the user confirms. The presenter replies through
     * onLiveClassDeleted.
     */
    fun showDeleteDialog() {
        val confirmDialog = ConfirmDialog(this, 3, R.drawable
            .ic_delete_dialog, getString(R.string.remove_confirmation), getString(R
            .string.cancel_this_live_session_msg), getString(R.string.yes_remove), object : ConfirmDialog.DialogCallback {
            override fun onNoClicked(noId: Int) {

            }

            override fun onYesClicked(yesId: Int) {
                presenter.deleteLiveSession(sessionId)
            }

        })
        confirmDialog.show()
    }

    /**
     * Only an eligibility value of exactly 0 blocks the class, so a null flag counts as eligible
     * here too.
     */
    override fun onLiveSessionCreated(data: CreateLiveSessionResponseModel) {

        if (data.data?.isLiveClassEliglible == 0) {
            if (data.data?.showRechargeButton == 1) {
                showRechargeSnackbar(data.message)
            } else
                showSnackbar(data.message)
        } else {
            if (scheduleMode == 1) {
                showMessage(getString(R.string.live_class_is_scheduled))
                (application as ValmeraApplication).getEventBus().post(LiveClassUpdatedEvent())
                finish()
            } else {
                // Passes the channel, app id, tokens, session details and display options from the
                // response to GoLiveActivity, then closes this screen.
                val goLive = Intent(this@AgoraLiveClassesActivity, GoLiveActivity::class.java)
                goLive.putExtra("EXTRA_USER_ID", data.data?.uid)
                goLive.putExtra("EXTRA_CHANNEL_NAME", data.data?.channelName)
                goLive.putExtra("EXTRA_APP_ID", data.data?.appId)
                goLive.putExtra("EXTRA_RTC_TOKEN", data.data?.agoraId)
                goLive.putExtra("EXTRA_RTM_TOKEN", data.data?.chatId)
                goLive.putExtra("EXTRA_LIVE_SESSION_ID", data.data?.liveSessionId)
                goLive.putExtra("EXTRA_TITLE", data.data?.title)
                goLive.putExtra("EXTRA_NAME", data.data?.tutorName)
                goLive.putExtra("EXTRA_DURATION", data.data?.expectedDuration)
                goLive.putExtra("EXTRA_IS_TUTOR", presenter.isTutor())
                goLive.putExtra("EXTRA_ENTITY_TYPE", data.data?.entityType)
                goLive.putExtra("EXTRA_ENTITY_ID", data.data?.entityId)
                goLive.putExtra("EXTRA_BATCH_CODE", data.data?.batchCode)
                goLive.putExtra("EXTRA_IS_LIVE_PRO", data.data?.showVideo)
                goLive.putExtra("EXTRA_SHOW_ASPECT_RATIO", data.data?.showAspectRatio)
                goLive.putExtra("EXTRA_SHOW_FACE_DETECTION", data.data?.showFaceDetection)
                goLive.putExtra("EXTRA_ORIENTATION_MODE", data.data?.orientationMode)
                goLive.putExtra("EXTRA_LOW_QUALITY", data.data?.lowQuality)
                goLive.putExtra("EXTRA_CAMERA_PROFILE_MOBILE", data.data?.cameraProfileMobile)
                startActivity(goLive)
                finish()
            }
        }
    }


    /**
     * Keeps only courses with isSelected == 1 and drops those without an id. For example, selected
     * courses with ids 4, null and 9 give [4, 9].
     */
    fun getSelectedCourseIds(): IntArray = selectedCourses.filter {
        it.isSelected == 1
    }.mapNotNull { it.courseId?.toInt() }.toIntArray()

    /**
     * Restores a fetched session into the form. In reschedule mode it locks in schedule mode,
     * restores courses and enables the button labelled as an update. Otherwise it restores the
     * switches and duration, then loads live data for the session's entity.
     */
    override fun onScheduleFetched(response: LiveSessionResponse) {
        et_title.setText(response.title)

        if (isEdit && isUpdateSchedule) {
            studentCount = response.expectedStudents ?: 0
            updateStudentCountText()
            scheduleMode = 1
            scheduleTime = response.scheduleTime
            // Builds a Date set to scheduleTime and copies it into the calendar. A null time
            // becomes 0, which is the epoch.
            scheduleCalendar?.time = Calendar.getInstance().time.apply { time = scheduleTime ?: 0L }
            tv_update_schedule_time.text = DateUtils2.formatDate(
                scheduleCalendar?.time,
                resources.getString(R.string.date_format_hour_minute_month_name)
            )
            entityType = response.type ?: -1

            // Fetched courses are appended to selectedCourses as selected entries.
            // updateSelectedCourses then recomputes the student count from their subscribers.
            response.courses?.forEach {
                val courseModel = LiveCourseModel()
                courseModel.name = it.name
                courseModel.courseId = it.id
                courseModel.subscribers = it.subscribers
                courseModel.isSelected = 1
                selectedCourses.add(courseModel)
            }

            updateSelectedCourses(selectedCourses, false)

            goLive.text = getString(R.string.update_schedule)
            goLive.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
            switchToggleView.isChecked = response.isWeb == 1
            switchToggleView_web.isChecked = response.showVideoOnWeb == 1
            canGoLive = true
        } else {
            switchToggleSchedule.isChecked = response.isSchedule == 1

            if (switchToggleSchedule.isChecked) {
                scheduleTime = response.scheduleTime
                scheduleCalendar?.time = Calendar.getInstance().time.apply { time = scheduleTime ?: 0L }
                tvTimeDisplay.text = DateUtils2.formatDate(
                    scheduleCalendar?.time, resources.getString(R.string
                        .date_format_hour_minute_month_name)
                )
            }

            switchToggleView.isChecked = response.isWeb == 1
            switchToggleView_web.isChecked = response.showVideoOnWeb == 1

            entityId = response.entityId ?: -1
            entityType = response.type ?: -1
            // Selects the spinner row whose seconds equal the session's expected duration. A value
            // not in the list leaves the selection unchanged.
            durationSeconds.forEachIndexed { index, l ->
                if (l == response.expectedDuration)
                    spinnerLiveStreaming.setSelection(index)
            }
            // This is how edit mode gets its credit and limit data, because setupViews skipped the
            // fetch when isEdit was true.
            presenter.fetchLiveData(entityId, entityType)
        }
    }

    /**
     * RESULT_OK is set only in reschedule mode. Every delete posts LiveClassUpdatedEvent and
     * closes the screen.
     */
    override fun onLiveClassDeleted() {
        if (isUpdateSchedule)
            setResult(RESULT_OK)
        showMessage(getString(R.string.live_class_is_deleted))
        (application as ValmeraApplication).getEventBus().post(LiveClassUpdatedEvent())
        finish()
    }

    /**
     * Mirrors onScheduleFetched for an ExistingData result and fills the same fields in the same
     * order.
     */
    override fun onExistingSessionLoaded(existingData: ExistingData) {
        et_title.setText(existingData.title)

        if (isEdit && isUpdateSchedule) {
            studentCount = existingData.expectedStudents
            updateStudentCountText()
            scheduleMode = 1
            scheduleTime = existingData.scheduleTime
            // As above, a null schedule time becomes 0 before it is copied into the calendar.
            scheduleCalendar?.time = Calendar.getInstance().time.apply { time = scheduleTime ?: 0L }
            tv_update_schedule_time.text = DateUtils2.formatDate(
                scheduleCalendar?.time,
                resources.getString(R.string.date_format_hour_minute_month_name)
            )
            entityType = existingData.type

            existingData.courses?.forEach {
                val courseModel = LiveCourseModel()
                courseModel.name = it.name
                courseModel.courseId = it.id
                courseModel.subscribers = it.subscribers
                courseModel.isSelected = 1
                selectedCourses.add(courseModel)
            }

            updateSelectedCourses(selectedCourses, false)

            goLive.text = getString(R.string.update_schedule)
            goLive.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
            switchToggleView.isChecked = existingData.isWeb == 1
            switchToggleView_web.isChecked = existingData.showVideoOnWeb == 1
            canGoLive = true
        } else {
            switchToggleSchedule.isChecked = existingData.isSchedule == 1

            if (switchToggleSchedule.isChecked) {
                scheduleTime = existingData.scheduleTime
                scheduleCalendar?.time = Calendar.getInstance().time.apply { time = scheduleTime ?: 0L }
                tvTimeDisplay.text = DateUtils2.formatDate(
                    scheduleCalendar?.time, resources.getString(R.string
                        .date_format_hour_minute_month_name)
                )
            }

            switchToggleView.isChecked = existingData.isWeb == 1
            switchToggleView_web.isChecked = existingData.showVideoOnWeb == 1

            // The entity id and type come from the session, so the fetchLiveData call below uses
            // the session's own entity.
            entityId = existingData.entityId
            entityType = existingData.type
            durationSeconds.forEachIndexed { index, l ->
                if (l == existingData.expectedDuration)
                    spinnerLiveStreaming.setSelection(index)
            }
            presenter.fetchLiveData(entityId, entityType)
        }
    }

    /**
     * 9098 is the recharge screen, and a success reloads the credit data. 101 is the course list,
     * and its result replaces selectedCourses and refreshes the labels with a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 9098 && resultCode == Activity.RESULT_OK -> presenter.fetchLiveData(entityId, entityType)
            requestCode == 101 && resultCode == Activity.RESULT_OK -> {
                data?.getParcelableArrayListExtra<LiveCourseModel>("PARAM_COURSE_LIST")?.let {
                    selectedCourses.clear()
                    selectedCourses.addAll(it)
                    updateSelectedCourses(it, true)
                }
            }
        }
    }

    /**
     * Shows at most three course names, joined by ", ". Any extra courses are counted in the Add
     * More label instead. For example, five courses show three names and "+2" followed by
     * space_more, and the add icon is hidden. The student count is the sum of all subscribers,
     * with nulls counted as 0.
     */
    fun updateSelectedCourses(selectedCourses: ArrayList<LiveCourseModel>, showToast: Boolean) {
        var builderString = StringBuilder()
        var totalStudentCount = 0
        selectedCourses.forEachIndexed { index, liveCourseModel ->
            if (index == 0)
                builderString.append(selectedCourses[index].name)
            else if (index < 3)
                builderString.append(", ").append(selectedCourses[index].name)

            totalStudentCount += liveCourseModel.subscribers?.toInt() ?: 0
        }
        studentCount = totalStudentCount
        updateStudentCountText()
        tv_selected_course.text = builderString.toString().trim()

        if (selectedCourses.size > 3) {
            tv_add_more_course.text = "+" + (selectedCourses.size - 3) + getString(R.string.space_more)
        } else {
            tv_add_more_course.text = getString(R.string.add_more_courses)
        }
        iv_add_more_course.visibility = (selectedCourses.size <= 3).toVisibility()

        // The toast counts every course except the first. For example, three courses report 2.
        if (selectedCourses.size > 1 && showToast)
            Toast.makeText(this, getString(R.string.more_course_added, selectedCourses.size - 1), Toast.LENGTH_SHORT).show()
    }

    /**
     * The delete menu item appears only in plain edit mode. Reschedule mode deletes through
     * ll_delete_course_live.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        if (isEdit && !isUpdateSchedule) {
            menuInflater.inflate(R.menu.menu_single_option, menu)
            menu.findItem(R.id.option_1).setIcon(R.drawable.ic_chat_delete_new_white)
        }
        return true
    }

    /**
     * Home goes through the back confirmation. option_1 is the delete item inflated in
     * onCreateOptionsMenu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        if (item.itemId == R.id.option_1) {
            showDeleteDialog()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the date picker at the calendar's current day, with today as the earliest allowed
     * date. Picking a date writes it into the calendar and opens the time picker.
     */
    fun onSelectDateTimeClicked() {
        hideKeyboard2()
        val datePicker = DatePickerDialogFragment()
        datePicker.setDate(
            scheduleCalendar!!.get(Calendar.YEAR)
            , scheduleCalendar!!.get(Calendar.MONTH)
            , scheduleCalendar!!.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.setMinDate(Calendar.getInstance().timeInMillis)
        datePicker.setOnDateSetListener { year, month, dayOfMonth ->
            scheduleCalendar?.set(Calendar.YEAR, year)
            scheduleCalendar?.set(Calendar.MONTH, month)
            scheduleCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            showTimePicker()
        }
        datePicker.show(supportFragmentManager, DatePickerDialogFragment.TAG)
    }

    /**
     * Confirming records a back-click analytics event, then finishes the activity. A failure in
     * the analytics call is logged and does not stop the exit.
     */
    class LiveBackDialogListener(
        val dialog: ConfirmDeleteDialog,
        val activity: AgoraLiveClassesActivity
    ) : ConfirmDialogListener {
        override fun onConfirm() {
            try {
                val map = HashMap<String, Any>()
                map.put("ACTION", "Live class back button click")
                AnalyticsTracker.track(map, activity)
            } catch (e: Exception) {
                CrashLogger.logException(e)
            }
            activity.finish()
            dialog.dismiss()
        }

        override fun onCancel() {
            dialog.dismiss()
        }

    }

    companion object {
        /**
         * For a multi-course type, entityId is stored under PARAM_SESSION_ID, which sends onCreate
         * to the reschedule branch. Any other type stores it under PARAM_ENTITY_ID for the
         * new-session branch.
         */
        fun createIntent(
            context: Context,
            type: String? = "", entityId: String? = "", isAgora: Boolean,
            creditExhaustedMessage: CreditsExhaustedMessage? = null
        ) = when {
            type == ENTITY_TYPE.MULTIPLE_COURSE.value.toString() -> Intent(
                context, AgoraLiveClassesActivity
                ::class
                    .java
            ).putExtra("PARAM_SESSION_ID", entityId).putExtra("PARAM_TYPE", type).putExtra("PARAM_IS_AGORA", isAgora).putExtra(
                "PARAM_CREDIT_EXHAUST_MESSAGE", creditExhaustedMessage
            )

            else -> Intent(context, AgoraLiveClassesActivity::class.java).putExtra("PARAM_ENTITY_ID", entityId).putExtra("PARAM_TYPE", type)
                .putExtra("PARAM_IS_AGORA", isAgora).putExtra("PARAM_CREDIT_EXHAUST_MESSAGE", creditExhaustedMessage)

        }

        /**
         * Builds a new-session launch that also carries the course name, the scheduled flag and
         * the caller tag. A scheduled value of 0 turns the schedule switch on in setupViews.
         */
        fun createLiveIntent(
            context: Context, type: String?, entityId: String?, isAgora: Boolean,
            courseName: String?, isScheduledClicked: Int?, whoCalledMe: String
        ) =
            Intent(context, AgoraLiveClassesActivity::class.java).putExtra("PARAM_ENTITY_ID", entityId).putExtra("PARAM_TYPE", type)
                .putExtra("PARAM_IS_AGORA", isAgora).putExtra("PARAM_COURSE_NAME", courseName).putExtra(
                    "PARAM_IS_SCHEDULED",
                    isScheduledClicked
                ).putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)

        /**
         * Carries no type, so onCreate takes the plain session-edit branch when the session id is
         * non-empty.
         */
        fun createSessionIntent(context: Context, sessionId: String?, isAgora: Boolean, creditExhaustedMessage: CreditsExhaustedMessage?) =
            Intent(context, AgoraLiveClassesActivity::class.java)
                .putExtra("PARAM_SESSION_ID", sessionId)
                .putExtra("PARAM_IS_AGORA", isAgora)
                .putExtra("PARAM_CREDIT_EXHAUST_MESSAGE", creditExhaustedMessage)
    }
}
