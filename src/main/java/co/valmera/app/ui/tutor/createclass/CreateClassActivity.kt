/*
 * Collects the weekdays, per-day start and end times, subject and faculty for a new class in a
 * batch, then asks the presenter to save the timings. onCreate reads the batch from the launch
 * extras and finishes at once when the batch code, batch id or course id is missing; otherwise it
 * hands them to the presenter and builds an empty DaysAdapter. Taps on the day circles, plus an
 * optional preselected day from the intent, add or remove DayV2 entries in the adapter, whose rows
 * call back into showTimePicker. The subject and faculty pickers run SelectActivity and write the
 * result into the presenter. Done validates the days, timings and selections, saves through the
 * presenter, and onClassCreated returns the days as PARAM_DAYS with RESULT_OK.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.analytics.events.EventTracker
import co.valmera.app.ui.base.ActivityComponent
import module.app.base.ui.common.components.dialogs.TimePickerFragment
import app.shared.core.ui.tutor.createclass.CreateClassView
import app.shared.core.ui.tutor.createclass.DaysAdapter
import app.shared.core.ui.tutor.createclass.Presenter
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DateUtils2
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import javax.inject.Inject

class CreateClassActivity : BaseActivity(), CreateClassView, DaysAdapter.DayTimeListener {

    /**
     * Being lateinit, it must not be read before initPresenter has injected it.
     */
    @Inject
    lateinit var presenter: Presenter<CreateClassView>
    /**
     * Assigned only after the extras check in onCreate passes; the faculty picker and the
     * analytics code read it later.
     */
    private lateinit var batchCode: String
    /**
     * Each of these ids uses -1 to mean the extra was absent. After onCreate, courseId and batchId
     * are never -1, but the owner fields may still be -1 or empty.
     */
    private var courseId = -1
    private var batchId = -1
    private var batchOwnerId = -1
    private var batchOwnerUid = -1
    private var batchOwnerName = ""
    /**
     * Stays null until setupDaysAdapter runs, so the safe calls elsewhere do nothing before then.
     * Its list is what validation, saving and the returned result all read.
     */
    private var daysAdapter: DaysAdapter? = null

    companion object {}

    /**
     * Seeds the picker with the chosen timing's current start or end time. On confirm it writes
     * the new value into that same Timing object in place, then tells the adapter which row
     * changed. For hour 9 and minute 5, the stored text is padTime("9") + ":" + padTime("5") +
     * ":00".
     */
    override fun showTimePicker(dayObj: DayV2, timingPosition: Int, dayPosition: Int, isStartTime: Boolean) {
        val timingObj: DayV2.Timing = dayObj.timingList[timingPosition]

        val defaultStartTime = if (isStartTime) timingObj.dayStartTime else timingObj.dayEndTime
        val timePicker = TimePickerFragment()
        timePicker.setInitialTime(Day.getHour(defaultStartTime), Day.getMinute(defaultStartTime), false)
        timePicker.setOnTimeSetListener { hour, minute ->
            val time: String = DateUtils2.padTime(hour.toString()) + ":" + DateUtils2.padTime(minute.toString()) + ":00"
            if (isStartTime) {
                dayObj.timingList[timingPosition].dayStartTime = time
            } else {
                dayObj.timingList[timingPosition].dayEndTime = time
            }
            // dayObj was already changed in place above. This call only tells the adapter to
            // redraw row dayPosition.
            daysAdapter?.notifyDayChanged(dayObj, dayPosition)
        }
        timePicker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * onCreate calls this before checking the extras. So even a launch that is rejected attaches
     * the presenter, and onDestroy later detaches it.
     */
    fun initPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_class)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        initPresenter()

        // Only the batch code, batch id and course id are required; the owner extras below are
        // optional and fall back to -1 or an empty string.
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null
                || intent.getIntExtra("PARAM_BATCH_ID", -1) == -1
                || intent.getIntExtra("PARAM_COURSE_ID", -1) == -1) {
            showMessage(getString(R.string.error_in_displaying_batch))
            finish()
            return
        }

        // The non-null assertion holds because the guard above has already returned when this
        // extra is null.
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")!!
        batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
        batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME") ?: ""
        batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)

        // Both presenter calls start before the adapter exists. Their results arrive through view
        // callbacks such as updateSubjectText and updateFacultyText.
        presenter.fetchBatch(batchId)
        presenter.loadBatchDetails(batchCode, batchOwnerUid, batchOwnerName)
        // Must run after the batch fields are set, because the listeners it wires read batchId,
        // courseId and batchCode.
        setupDaysAdapter()
    }

    private fun setupDaysAdapter() {
        // Starts empty; days enter the list only through toggleDaySelection.
        daysAdapter = DaysAdapter(arrayListOf(), this)
        findViewById<RecyclerView>(R.id.rv_days).adapter = daysAdapter
        // Runs after the adapter is attached because the preselected day, applied at the end of
        // setupClickListeners, is added into daysAdapter.
        setupClickListeners()
    }

    override fun onDestroy() {
        // Detaches the presenter before the activity tears down so that later callbacks are not
        // sent to this view.
        presenter.onDetach()
        super.onDestroy()
    }

    private fun setupClickListeners() {
        // Day numbers 0 to 6 run Sunday first and must match the view lookup in
        // toggleDaySelection.
        findViewById<View>(R.id.sunText).setOnClickListener {
            toggleDaySelection(0, AppConstants.DAY_TEXT.SUNDAY.getDayString())
        }
        findViewById<View>(R.id.monText).setOnClickListener {
            toggleDaySelection(1, AppConstants.DAY_TEXT.MONDAY.getDayString())
        }
        findViewById<View>(R.id.tueText).setOnClickListener {
            toggleDaySelection(2, AppConstants.DAY_TEXT.TUESDAY.getDayString())
        }
        findViewById<View>(R.id.wedText).setOnClickListener {
            toggleDaySelection(3, AppConstants.DAY_TEXT.WEDNESDAY.getDayString())
        }
        findViewById<View>(R.id.thusText).setOnClickListener {
            toggleDaySelection(4, AppConstants.DAY_TEXT.THURSDAY.getDayString())
        }
        findViewById<View>(R.id.friText).setOnClickListener {
            toggleDaySelection(5, AppConstants.DAY_TEXT.FRIDAY.getDayString())
        }
        findViewById<View>(R.id.satText).setOnClickListener {
            toggleDaySelection(6, AppConstants.DAY_TEXT.SATURDAY.getDayString())
        }
        findViewById<View>(R.id.ll_select_subject).setOnClickListener {
            val intent = Intent(this@CreateClassActivity, SelectActivity::class.java)
            // The subject and faculty pickers both use request code 1234. onActivityResult
            // therefore tells them apart by the param_add_option_type echoed back in the result
            // data.
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.getSubjects())
            intent.putExtra("param_selected_item", presenter.getSelectedSubject())
            intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Subject)
            intent.putExtra("param_add_option_id", batchId)
            intent.putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
            intent.putExtra("PARAM_COURSE_KEY", courseId)
            startActivityForResult(intent, 1234)
        }
        findViewById<View>(R.id.ll_select_faculty).setOnClickListener {
            val intent = Intent(this@CreateClassActivity, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.getFacultyList())
            intent.putExtra("param_selected_item", presenter.getSelectedFaculty())
            intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Faculty)
            // The faculty picker gets batchCode as its option id, while the subject picker gets
            // batchId together with the course id.
            intent.putExtra("param_add_option_id", batchCode)
            startActivityForResult(intent, 1234)
        }
        findViewById<View>(R.id.b_done).setOnClickListener {
            // Tracked before validation, so every tap is logged, including taps that fail the
            // checks.
            EventTracker.track("Timetable_add class done click", buildAnalyticsParams(), this)
            onDoneClicked()
        }

        // Applies an optional preselected day. It is used only when both extras exist, the number
        // is not -1 and the text is non-empty.
        if (intent.hasExtra("PARAM_DAY_SELECTED")
                && intent.hasExtra("PARAM_DAY_SELECTED_STR")) {
            val dayInt = intent.getIntExtra("PARAM_DAY_SELECTED", -1)
            val dayStr = intent.getStringExtra("PARAM_DAY_SELECTED_STR")
                    ?: ""
            if (dayInt != -1 && !TextUtils.isEmpty(dayStr)) {
                toggleDaySelection(dayInt, dayStr)
            }
        }
    }

    /**
     * A null dayText is ignored, so no toggle happens.
     */
    override fun onDayTextSelected(dayNumber: Int, dayText: String?) {
        dayText?.let {
            toggleDaySelection(dayNumber, dayText)
        }
    }

    /**
     *  Removes the day from the adapter's list if it is already there, adds it as selected otherwise,
     *  restyles the day's circle to match and hands the resulting list to [daysAdapter].
     */
    private fun toggleDaySelection(dayNumber: Int, dayText: String?) {

        val daysT = daysAdapter?.getDays()

        // Keying by dayNumber keeps each day at most once; if the adapter held duplicates, the
        // last one wins.
        val map = HashMap<Int, DayV2>()

        var selectedDayView: TextView? = null

        // A number outside 0 to 6 leaves selectedDayView null. The map is then left unchanged but
        // is still handed back to the adapter.
        when (dayNumber) {
            0 -> {
                selectedDayView = findViewById(R.id.sunText)
            }
            1 -> {
                selectedDayView = findViewById(R.id.monText)
            }
            2 -> {
                selectedDayView = findViewById(R.id.tueText)
            }
            3 -> {
                selectedDayView = findViewById(R.id.wedText)
            }
            4 -> {
                selectedDayView = findViewById(R.id.thusText)
            }
            5 -> {
                selectedDayView = findViewById(R.id.friText)
            }
            6 -> {
                selectedDayView = findViewById(R.id.satText)
            }
        }

        daysT?.let {
            daysT.forEach {
                map[it.dayNumber] = it
            }
        }

        // Example: if Monday (1) is already in the map, its entry and any edited timings are
        // dropped and its circle returns to white with dark text. Tapping it again inserts a new
        // DayV2 marked selected, with a white-on-blue circle.
        selectedDayView?.let { dayTv ->
            CrashLogger.loadDrawable(R.drawable.shape_circle_filled_white, this)
            if (map.containsKey(dayNumber)) {
                map.remove(dayNumber)
                dayTv.setTextColor(ContextCompat.getColor(this, R.color.color_DE000000))
                dayTv.setBackgroundDrawable(CrashLogger.loadDrawable(R.drawable.shape_circle_filled_white, this))
            } else {
                map[dayNumber] = DayV2(dayText, dayNumber, true)
                dayTv.setTextColor(ContextCompat.getColor(this, R.color.white))
                dayTv.setBackgroundDrawable(CrashLogger.loadDrawable(R.drawable.shape_circle_filled_white_blue, this))
            }
        }

        daysAdapter?.updateDays(map.values)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Changes the label only when the presenter holds a faculty, and then sets its color to the
     * dark text color.
     */
    override fun updateFacultyText() {
        presenter.getSelectedFaculty()?.let {
            findViewById<TextView>(R.id.tv_select_faculty).text = presenter.getSelectedFaculty()?.name
            findViewById<TextView>(R.id.tv_select_faculty).setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    override fun updateSubjectText() {
        presenter.getSelectedSubject()?.let {
            findViewById<TextView>(R.id.tv_select_subject).text = presenter.getSelectedSubject()?.name
            findViewById<TextView>(R.id.tv_select_subject).setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    override fun onDataLoaded2() {
    }

    /**
     * The checks run in a fixed order: at least one day, then valid timings, then subject and
     * faculty. The first failure shows its message and stops.
     */
    private fun validateInputs(): Boolean {

        val daysList = daysAdapter?.getDays() ?: arrayListOf()

        if (daysList.size < 1) {
            showMessage(getString(R.string.select_atleast_one_day_for_class))
            return false
        }

        if (!isTimingValid(daysList)) {
            showMessage(getString(R.string.batch_time_invalid))
            return false
        }

        // A selection counts only when it is non-null with an id above -1. Example: with subject
        // id 3 and no faculty, this test fails and the next one shows select_faculty.
        if ((presenter.getSelectedSubject() != null &&
                        presenter.getSelectedSubject()!!.id > -1) &&
                (presenter.getSelectedFaculty() != null &&
                        presenter.getSelectedFaculty()!!.id > -1)) {
            return true
        }

        if (presenter.getSelectedSubject() != null && presenter.getSelectedSubject()!!.id > -1) {
            showMessageRes(R.string.select_faculty)
            return false
        }

        if (presenter.getSelectedFaculty() != null && presenter.getSelectedFaculty()!!.id > -1) {
            showMessageRes(R.string.select_subject)
            return false
        }
        showMessage(getString(R.string.please_select_subject_faculty))
        return false
    }

    /**
     * Returns false for a null or empty list. Unselected days are skipped, and every timing of a
     * selected day must end strictly after it starts. For example, 10:00:00 to 10:00:00 fails, and
     * so does 10:00:00 to 09:30:00.
     */
    private fun isTimingValid(batchDays: ArrayList<DayV2>?): Boolean {
        batchDays?.let {
            if (batchDays.size > 0) {
                for (day in batchDays) {
                    for (timing in day.timingList) {
                        if (day.isSelected) {
                            if ((timing.dayStartTime == timing.dayEndTime) || DateUtils2.parseTime(timing.dayEndTime).before(DateUtils2.parseTime(timing.dayStartTime))) {
                                return false
                            }
                        }
                    }
                }
                return true
            }
            return false
        } ?: return false
    }

    /**
     * The analytics calls are wrapped so that an exception is only logged and the result is still
     * returned. tutorId is added after the AnalyticsTracker call and before the EventTracker call.
     */
    override fun onClassCreated() {
        try {
            val props = HashMap<String, Any>()
            props["ACTION"] = "Batch timing saved"
            props["batchId"] = batchId
            props["batchCode"] = batchCode

            AnalyticsTracker.track(props, this)

            props["tutorId"] = presenter.getDataManager().getUserId()

            EventTracker.track("BatchDetails_Batch timing saved", props, this)

        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
        Toast.makeText(this, getString(R.string.class_created_successfully), Toast.LENGTH_SHORT).show()
        val resultIntent = Intent()

        // The caller gets the adapter's current day list, including the edited timings, under
        // PARAM_DAYS.
        resultIntent.putExtra("PARAM_DAYS", daysAdapter?.getDays())

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun onDoneClicked() {
        if (validateInputs()) {
            daysAdapter?.getDays()?.let { batchDays -> presenter.saveClassTimings(batchDays, batchId) }
        }
    }

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    /**
     * Adds BatchId and BatchCode when batchId is set, or CourseId otherwise. tutorId is added only
     * when the presenter reports a tutor.
     */
    private fun buildAnalyticsParams(): HashMap<String, Any> {
        val props = HashMap<String, Any>()

        if (batchId != -1) {
            props["BatchId"] = batchId
            props["BatchCode"] = batchCode
        } else {
            props["CourseId"] = courseId
        }
        if (presenter.isTutor()) {
            props["tutorId"] = presenter.getDataManager().getUserId()
        }
        return props
    }

    override fun onRefreshDone() {
    }

    /**
     * On RESULT_OK, the returned list and selected item are stored in the presenter and the
     * matching label is updated. On RESULT_CANCELED, only the returned list is stored and the
     * current selection is kept.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            val selectedType = data?.getSerializableExtra("param_add_option_type") as AppConstants.ADD_OPTION_TYPE
            when (resultCode) {
                Activity.RESULT_OK -> when (selectedType) {
                    AppConstants.ADD_OPTION_TYPE.Subject -> {
                        presenter.setSubjects(data.getParcelableArrayListExtra("param_selectable_list")
                                ?: arrayListOf())
                        presenter.setSelectedSubject(data.getParcelableExtra<NameId>("param_selected_item"))
                        findViewById<TextView>(R.id.tv_select_subject).text = presenter.getSelectedSubject()?.name
                        findViewById<TextView>(R.id.tv_select_subject).setTextColor(resources.getColor(R.color.color_DE000000))
                    }
                    AppConstants.ADD_OPTION_TYPE.Faculty -> {
                        presenter.setFaculties(data.getParcelableArrayListExtra("param_selectable_list")
                                ?: arrayListOf())
                        presenter.setSelectedFaculty(data.getParcelableExtra<NameId>("param_selected_item"))
                        findViewById<TextView>(R.id.tv_select_faculty).text = presenter.getSelectedFaculty()?.name
                        findViewById<TextView>(R.id.tv_select_faculty).setTextColor(resources.getColor(R.color.color_DE000000))
                    }
                }
                Activity.RESULT_CANCELED -> when (selectedType) {
                    AppConstants.ADD_OPTION_TYPE.Subject -> {
                        presenter.setSubjects(data?.getParcelableArrayListExtra("param_selectable_list")
                                ?: arrayListOf())
                    }
                    AppConstants.ADD_OPTION_TYPE.Faculty -> {
                        presenter.setFaculties(data?.getParcelableArrayListExtra("param_selectable_list")
                                ?: arrayListOf())
                    }
                }
            }
        }
    }
}
