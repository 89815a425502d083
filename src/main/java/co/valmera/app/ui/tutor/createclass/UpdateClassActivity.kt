/*
 * Lets a user edit one existing class timing in a batch: change its subject, faculty, start time
 * and end time, then save. The injected presenter holds the editing state (selected subject and
 * faculty, subject and faculty lists, start and end times). The activity writes that state from
 * the launching intent's timing, from `SelectActivity` results and from time pickers, then reads
 * it back to fill the labels. Saving validates the times and selections and calls
 * `presenter.updateClass`. When the presenter reports success through `onClassUpdated`, the
 * activity logs an event, returns `RESULT_OK` and finishes.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.days.Day
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import kotlinx.android.synthetic.main.activity_update_class.*
import co.valmera.app.analytics.events.EventTracker
import module.app.base.ui.common.components.dialogs.TimePickerFragment
import co.valmera.app.ui.base.ActivityComponent
import lib.app.core.ui.tutor.createclass.CreateClassView
import lib.app.core.ui.tutor.createclass.Presenter
import co.valmera.app.utils.DateUtils
import javax.inject.Inject

class UpdateClassActivity : BaseActivity(), CreateClassView {

    /**
     * Set by `injectDependencies` in `onCreate`, before any other use; detached again in
     * `onDestroy`.
     */
    @Inject
    lateinit var presenter: Presenter<CreateClassView>

    private var daysAdapter: DaysAdapter? = null
    private val days = arrayListOf<Day>()
    private lateinit var batchCode: String
    /**
     * -1 stands for "not supplied" for the ids and owner fields below; `onCreate` finishes the
     * screen if the batch or course id stays -1.
     */
    private var batchId = -1
    private var batchOwnerId = -1
    private var batchOwnerName = ""
    private var batchOwnerUid = -1
    private var courseId = -1

    private lateinit var timing: Timing

    /**
     * Rebuilt on every read from the current fields. With `batchId` 12 and code "B1", the map
     * holds `BatchId`=12 and `BatchCode`="B1" and no `CourseId`; `CourseId` is added only when
     * `batchId` is -1. `batchCode` is read only in the branch where `batchId` was set, so the
     * lateinit is initialised by then.
     */
    private val updateParams: HashMap<String, Any>
        get() {
            val updateParams = hashMapOf<String, Any>()

            if (batchId != -1) {
                updateParams["BatchId"] = batchId
                updateParams["BatchCode"] = batchCode
            } else updateParams["CourseId"] = courseId

            // `tutorId` is added only when the presenter reports the current user as a tutor.
            if (presenter.isTutor()) updateParams["tutorId"] = presenter.getDataManager().getTutorId()

            return updateParams
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update_class)
        setSupportActionBar(toolbar)
        // The presenter must be injected and attached here because the intent branch below calls
        // it straight away.
        injectDependencies()

        // The batch code, timing, batch id and course id extras are all required; if any is
        // absent, or either id is -1, the screen shows an error and closes. The owner extras are
        // optional and fall back to -1 or "".
        if (intent != null && intent.getStringExtra("PARAM_BATCH_CODE") != null && intent.getParcelableExtra<Parcelable>("PARAM_TIMING") != null &&
                intent.getIntExtra("PARAM_BATCH_ID", -1) != -1 && intent.getIntExtra("PARAM_COURSE_ID", -1) != -1) {

            // The condition above has already checked that both extras are non-null, so these `!!`
            // reads do not throw.
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")!!
            batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            timing = intent.getParcelableExtra("PARAM_TIMING")!!
            batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
            batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)
            batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME") ?: ""

            // Batch details go to the presenter before `populateTiming` and before any click can
            // start a picker or a save.
            presenter.apply {
                setBatchId(batchId)
                setBatchDetails(batchCode, batchOwnerUid, batchOwnerName)
            }

            setupClickListeners()

            populateTiming()
            // Returning here keeps the error message and `finish` below for the failure path only.
            return
        }

        showMessageRes(R.string.error_while_updating_batch)
        finish()
    }

    override fun onDestroy() {
        // Detaching before `super.onDestroy()` stops the presenter from calling back into a view
        // that is being torn down.
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        // The component must inject `presenter` before `onAttach` runs, or the lateinit access
        // throws.
        presenter.onAttach(this)
    }

    private fun setupClickListeners() {
        ll_select_subject.setOnClickListener(::onSubjectClick)
        ll_select_faculty.setOnClickListener(::onFacultyClick)
        b_done.setOnClickListener(::onDoneClick)
        ll_start_date.setOnClickListener { onStartDateClick() }
        ll_end_date.setOnClickListener { onEndDateClick() }
    }

    private fun onStartDateClick() {
        showStartTimePicker()
    }

    private fun onEndDateClick() {
        showEndTimePicker()
    }

    /**
     * Opens `SelectActivity` with the current subject list and selection. Both pickers share
     * request code 1234, so `onActivityResult` tells them apart by the `param_add_option_type`
     * extra read back from the result. The subject picker receives `batchId` and `courseId`; the
     * faculty picker receives `batchCode`.
     */
    private fun onSubjectClick(view: View) {
        val intent = Intent(this, SelectActivity::class.java)

        intent.apply {
            putParcelableArrayListExtra("param_selectable_list", presenter.getSubjects())
            putExtra("param_selected_item", presenter.getSelectedSubject())
            putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Subject)
            putExtra("param_add_option_id", batchId)
            putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
            putExtra("PARAM_COURSE_KEY", courseId)
        }

        startActivityForResult(intent, 1234)
    }

    private fun onFacultyClick(view: View) {
        val intent = Intent(this, SelectActivity::class.java)

        intent.apply {
            putParcelableArrayListExtra("param_selectable_list", presenter.getFaculties())
            putExtra("param_selected_item", presenter.getSelectedFaculty())
            putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Faculty)
            putExtra("param_add_option_id", batchCode)
        }

        startActivityForResult(intent, 1234)
    }

    private fun onDoneClick(view: View) {
        onDoneClicked()
    }

    private fun onDoneClicked() {
        if (validateInputs()) {
            // The update uses `timing.id` and `timing.batchId` from the timing extra, not the
            // `batchId` field. The changed values are already held in the presenter.
            presenter.updateClass(timing.id, timing.batchId)
        }
    }

    /**
     * Checks run in order: times, then subject, then faculty. Only the first failing check shows
     * its message. An id of -1 or lower counts as "nothing chosen"; for example, id 0 passes.
     */
    private fun validateInputs(): Boolean {
        if (!isValidTiming(daysAdapter?.getDays())) {
            showMessage(getString(R.string.batch_time_invalid))
            return false
        }

        if (presenter.getSelectedSubject() == null || presenter.getSelectedSubject()!!.id <= -1) {
            showMessageRes(R.string.select_subject)
            return false
        }

        if (presenter.getSelectedFaculty() == null || presenter.getSelectedFaculty()!!.id <= -1) {
            showMessageRes(R.string.select_faculty)
            return false
        }

        return true
    }

    // The end time must differ from and not precede the start time.
    private fun isValidTiming(days: ArrayList<Day>?): Boolean {
        // The result depends only on the presenter's start and end strings. Start "09:00:00" with
        // end "09:00:00" fails the inequality check. End "08:30:00" with start "09:00:00" parses
        // as earlier, so it also fails.
        return presenter.getStartTime() != presenter.getEndTime() && !(DateUtils.parseTime(presenter.getEndTime()).before(DateUtils.parseTime(presenter.getStartTime())))
    }

    /**
     * Copies the passed timing into the presenter. A missing subject or faculty name becomes
     * "TEMP", and the ids are copied unchanged, so `validateInputs` accepts them as long as the
     * timing's ids are above -1.
     */
    private fun populateTiming() {
        presenter.apply {
            setSelectedSubject(NameId().apply {
                name = timing.subjectName ?: "TEMP"
                id = timing.subjectId
            })
            setSelectedFaculty(NameId().apply {
                name = timing.facultyName ?: "TEMP"
                id = timing.facultyId
            })
            setStartTime(timing.start)
            setEndTime(timing.end)
        }

        tv_select_subject.apply {
            text = presenter.getSelectedSubject()?.name
            setTextColor(resources.getColor(R.color.color_DE000000))
        }

        tv_select_faculty.apply {
            text = presenter.getSelectedFaculty()?.name
            setTextColor(resources.getColor(R.color.color_DE000000))
        }

        // A time label is set only when the timing has a non-empty value; otherwise the layout's
        // own text stays.
        if (!TextUtils.isEmpty(timing.start)) tv_start_date.text = DateUtils.formatTime(presenter.getStartTime())
        if (!TextUtils.isEmpty(timing.end)) tv_end_date.text = DateUtils.formatTime(presenter.getEndTime())
    }

    override fun onFacultyLoaded() {

    }

    /**
     * On `RESULT_OK` both the returned list and the returned selection are stored, and the label
     * is refreshed. On `RESULT_CANCELED` only the returned list is stored, so the earlier
     * selection and label stay as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1234) {
            val optionType = data?.getSerializableExtra("param_add_option_type") as AppConstants.ADD_OPTION_TYPE

            if (resultCode == Activity.RESULT_OK) {
                if (optionType == AppConstants.ADD_OPTION_TYPE.Subject) {
                    val selectableItems = data?.getParcelableArrayListExtra<NameId>("param_selectable_list")
                    // An absent list becomes an empty list rather than null.
                    presenter.setSubjects(selectableItems ?: arrayListOf())

                    val selectedItem = data?.getParcelableExtra<NameId>("param_selected_item")
                    // The returned selection is stored even when it is null; `validateInputs` then
                    // rejects it with the "select subject" message.
                    presenter.setSelectedSubject(selectedItem)

                    tv_select_subject.apply {
                        text = presenter.getSelectedSubject()?.name
                        setTextColor(resources.getColor(R.color.color_DE000000))
                    }
                } else if (optionType == AppConstants.ADD_OPTION_TYPE.Faculty) {
                    val selectableItems = data?.getParcelableArrayListExtra<NameId>("param_selectable_list")
                    presenter.setFaculties(selectableItems ?: arrayListOf())

                    val selectedItem = data?.getParcelableExtra<NameId>("param_selected_item")
                    presenter.setSelectedFaculty(selectedItem)

                    tv_select_faculty.apply {
                        text = presenter.getSelectedFaculty()?.name
                        setTextColor(resources.getColor(R.color.color_DE000000))
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (optionType == AppConstants.ADD_OPTION_TYPE.Subject) {
                    val selectableItems = data?.getParcelableArrayListExtra<NameId>("param_selectable_list")
                    presenter.setSubjects(selectableItems ?: arrayListOf())
                } else if (optionType == AppConstants.ADD_OPTION_TYPE.Faculty) {
                    val selectableItems = data?.getParcelableArrayListExtra<NameId>("param_selectable_list")
                    presenter.setFaculties(selectableItems ?: arrayListOf())
                }
            }
        }
    }

    private fun showStartTimePicker() {
        hideKeyboard()
        val timePicker = TimePickerFragment()
        // The picker opens at the hour and minute of the time currently held by the presenter, so
        // a second opening starts from the last pick.
        timePicker.setInitialTime(Day.getHour(presenter.getStartTime()),
                Day.getMinute(presenter.getStartTime()), false)
        timePicker.setOnTimeSetListener { hourOfDay, minute ->
            onStartTimeSelected(hourOfDay, minute)
        }
        timePicker.show(supportFragmentManager, TimePickerFragment.TAG)

    }

    private fun showEndTimePicker() {
        hideKeyboard()
        val timePicker = TimePickerFragment()
        timePicker.setInitialTime(Day.getHour(presenter.getEndTime()),
                Day.getMinute(presenter.getEndTime()), false)
        timePicker.setOnTimeSetListener { hourOfDay, minute ->
            onEndTimeSelected(hourOfDay, minute)
        }
        timePicker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    private fun onStartTimeSelected(hourOfDay: Int, minute: Int) {
        // Seconds are always "00". This string is what `isValidTiming` later compares and parses,
        // and what `populateTiming`-style labels show after `formatTime`.
        val time = DateUtils.padZero(hourOfDay.toString()) + ":" + DateUtils.padZero(minute.toString()) + ":00"

        presenter.setStartTime(time)

        val formattedTime = DateUtils.formatTime(time)
        tv_start_date.text = formattedTime
    }

    private fun onEndTimeSelected(hourOfDay: Int, minute: Int) {
        // Built the same way as the start time, so the two strings compare consistently in
        // `isValidTiming`.
        val time = DateUtils.padZero(hourOfDay.toString()) + ":" + DateUtils.padZero(minute.toString()) + ":00"

        presenter.setEndTime(time)

        val formattedTime = DateUtils.formatTime(time)
        tv_end_date.text = formattedTime
    }

    override fun getViewModel(): ActivityComponent? {
        // Always returns null.
        return null
    }

    override fun onTimingUpdated() {

    }

    override fun onClassUpdated() {
        // Logs the save event with `updateParams`, then returns `RESULT_OK` with an empty intent
        // so the caller can react to the change.
        EventTracker.trackEvent("Timetable_edit class save click", updateParams, this)
        showMessageRes(R.string.class_uploaded_successfully)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onBatchLoaded() {

    }

    companion object {}

    override fun onSubjectLoaded() {

    }

}
