/*
 * Builds and sends a tutor's notification. Batch and course choices are kept in one Selection per
 * type. Each is handed to the recipients screen when it opens and replaced by what that screen
 * returns, after which both labels are redrawn. The schedule check box starts a date-then-time
 * picker chain that sets scheduledAt. send() checks the message, recipients and time, then posts
 * one JSON body and closes the screen on success.
 */
package co.valmera.app.ui.common.notifications.create

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity
import co.valmera.vs.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.text.DateFormat
import java.util.Calendar

/**
 * A tutor writes a notification, picks the batches and courses it goes to on the recipients
 * screen, and sends it now or at a chosen time.
 */
class CreateNotificationsActivity : BaseActivity() {

    /** What the recipients screen returned for one type, handed back to it when reopened. */
    private class Selection {
        var selected = ArrayList<RecipientModel>()
        var unselected = ArrayList<RecipientModel>()
        /**
         * 1 means every item of the type was chosen; any other value means only the selected list
         * counts.
         */
        var allSelected = 0
    }

    private val disposables = CompositeDisposable()
    /**
     * Only the two type keys exist; getValue is used with those constants, and a returned unknown
     * type is dropped in onActivityResult.
     */
    private val selections = hashMapOf(TYPE_BATCH to Selection(), TYPE_COURSE to Selection())
    /**
     * null means the notification is sent immediately.
     */
    private var scheduledAt: Calendar? = null

    private lateinit var messageInput: EditText
    private lateinit var batchesText: TextView
    private lateinit var coursesText: TextView
    private lateinit var scheduleCheck: CheckBox
    private lateinit var scheduleText: TextView

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_notifications)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setTitle(R.string.create_notification)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        messageInput = findViewById(R.id.et_notification_message)
        batchesText = findViewById(R.id.tv_select_batches)
        coursesText = findViewById(R.id.tv_select_courses)
        scheduleCheck = findViewById(R.id.cb_schedule)
        scheduleText = findViewById(R.id.tv_schedule_time)

        batchesText.setOnClickListener { openRecipients(TYPE_BATCH) }
        coursesText.setOnClickListener { openRecipients(TYPE_COURSE) }
        // Unchecking clears the time; checking opens the pickers, whose cancel unchecks the box
        // and so also clears it.
        scheduleCheck.setOnCheckedChangeListener { _, checked -> if (checked) pickScheduleTime() else setScheduledAt(null) }
        findViewById<Button>(R.id.btn_send_notification).setOnClickListener { send() }
        // With empty selections, both labels start as the "select" prompts.
        showSelections()
    }

    private fun openRecipients(type: String) {
        val selection = selections.getValue(type)
        startActivityForResult(Intent(this, RecipientDetailsActivity::class.java)
            .putExtra("PARAM_RECIPIENT_TYPE", type)
            .putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", selection.selected)
            .putParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY", selection.unselected)
            .putExtra("PARAM_ALL_SELECTED", selection.allSelected), REQUEST_RECIPIENTS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The recipients screen answers with result code 143.
        if (requestCode != REQUEST_RECIPIENTS || resultCode != RESULT_RECIPIENTS || data == null) return
        // A missing or unknown type extra gives no Selection, and the result is ignored.
        val selection = selections[data.getStringExtra("PARAM_RECIPIENT_TYPE")] ?: return
        // A missing list becomes empty rather than null, so label() and send() can read it
        // directly.
        selection.selected = data.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY") ?: arrayListOf()
        selection.unselected = data.getParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY") ?: arrayListOf()
        selection.allSelected = data.getIntExtra("PARAM_ALL_SELECTED", 0)
        showSelections()
    }

    private fun showSelections() {
        batchesText.text = label(TYPE_BATCH, R.string.select_batches, R.string.all_batches, R.string.batches_selected)
        coursesText.text = label(TYPE_COURSE, R.string.select_courses, R.string.all_courses, R.string.courses_selected)
    }

    private fun label(type: String, none: Int, all: Int, some: Int): String {
        val selection = selections.getValue(type)
        return when {
            // The all flag wins over the list; otherwise e.g. three selected items give the "some"
            // string formatted with 3.
            selection.allSelected == 1 -> getString(all)
            selection.selected.isEmpty() -> getString(none)
            else -> getString(some, selection.selected.size)
        }
    }

    /** A date, then a time; cancelling either leaves the notification unscheduled. */
    private fun pickScheduleTime() {
        val now = Calendar.getInstance()
        // The time picker opens only after a date is set and starts at the current hour and
        // minute.
        val date = DatePickerDialog(this, { _, year, month, day ->
            TimePickerDialog(this, { _, hour, minute ->
                setScheduledAt(Calendar.getInstance().apply { set(year, month, day, hour, minute, 0) })
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).apply {
                // Cancelling the second dialog also unchecks the box, so a picked date alone never
                // schedules anything.
                setOnCancelListener { scheduleCheck.isChecked = false }
            }.show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        // Setting the minimum a second before now keeps today selectable while blocking earlier
        // days; past times on today are only caught by send().
        date.datePicker.minDate = now.timeInMillis - 1000
        date.setOnCancelListener { scheduleCheck.isChecked = false }
        date.show()
    }

    private fun setScheduledAt(time: Calendar?) {
        scheduledAt = time
        // The time is formatted for the device locale, with a medium date and a short time;
        // clearing it blanks the text.
        scheduleText.text = time?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(it.time) } ?: ""
    }

    private fun send() {
        val message = messageInput.text.toString().trim()
        val batches = selections.getValue(TYPE_BATCH)
        val courses = selections.getValue(TYPE_COURSE)
        when {
            message.isEmpty() -> showMessageRes(R.string.enter_notification_message)
            // Recipients are required unless either type has its all flag set.
            batches.selected.isEmpty() && courses.selected.isEmpty() && batches.allSelected != 1 && courses.allSelected != 1 ->
                showMessageRes(R.string.select_notification_recipients)
            // The time is checked again here because a slot chosen earlier can pass before
            // sending; e.g. a 10:00 slot sent at 10:05 is refused.
            scheduledAt != null && scheduledAt!!.timeInMillis <= System.currentTimeMillis() ->
                showMessageRes(R.string.schedule_time_passed)
            else -> {
                val body = JsonObject().apply {
                    addProperty("message", message)
                    // Only selected items' values are sent; the unselected lists are kept only to
                    // hand back to the recipients screen.
                    add("batchIds", ids(batches))
                    add("courseIds", ids(courses))
                    // The all flags go out as booleans next to the id arrays, which are still
                    // filled from the selected lists.
                    addProperty("allBatches", batches.allSelected == 1)
                    addProperty("allCourses", courses.allSelected == 1)
                    scheduledAt?.let { addProperty("scheduledAt", it.timeInMillis) }
                }
                showProgress()
                disposables.add(userRepository.createNotification(body)
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({
                        hideProgress()
                        // scheduledAt is read when the response arrives, choosing between the
                        // "scheduled" and "sent" messages.
                        showMessageRes(if (scheduledAt != null) R.string.notification_scheduled else R.string.notification_sent)
                        finish()
                    }, { throwable ->
                        hideProgress()
                        // Only a RetrofitException supplies error text; any other throwable passes
                        // null to onError.
                        onError((throwable as? RetrofitException)?.error)
                    }))
            }
        }
    }

    private fun ids(selection: Selection) = JsonArray().apply { selection.selected.forEach { add(it.value) } }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up goes through onBackPressed, so it closes the screen just as the back key does.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        private const val TYPE_BATCH = "batch"
        private const val TYPE_COURSE = "course"
        private const val REQUEST_RECIPIENTS = 7143
        private const val RESULT_RECIPIENTS = 143
    }
}
