/*
 * Shows a tutor one student's homework submission and lets the tutor change its status, edit the
 * remarks and add photos, documents or recorded voice notes before saving. After injection the
 * presenter loads the student detail into showStudentDetail. That method renders the answers and
 * fills the three attachment lists, and it also sets the baseline status and remarks that later
 * edits are compared against. Results from the file picker, the doodle editor and the recorder
 * flow back into those lists, and each change rechecks whether saving is allowed. Saving first
 * uploads every attachment that has no URL yet through AttachmentUploadDialog, then sends a JSON
 * status request through the presenter, and onStatusSaved ends the screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.model.homework.AssignmentStudentDetail
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.attachment.AttachmentUploadDialog
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkAttachmentAdapter
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentsAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.FileStorageHelper
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageUtils
import co.valmera.app.utils.VideoEditFormBinding as PermissionResult
import co.valmera.vs.R

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.xprep.library.doodling.DoodleActivity
import com.xprep.library.doodling.models.SelectedFile

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

import kotlinx.android.synthetic.main.activity_student_hw.*

import java.io.File
import java.util.Locale

import javax.inject.Inject

import kotlin.math.max

/**
 * Serves as the presenter's StudentHwView and receives selection callbacks from the answers
 * adapter.
 */
class StudentHwActivity : BaseActivity(), StudentHwView, AttachmentsAdapter.AttachmentListener {
    private var photosAdapter: HomeworkAttachmentAdapter? = null
    private var docsAdapter: HomeworkAttachmentAdapter? = null
    private var audioAdapter: HomeworkAttachmentAdapter? = null
    private var attachDialog: BottomSheetDialog? = null
    /**
     * The save button's click listener checks this flag, not the button's isEnabled, so a tap does
     * nothing while it is false even though the button can stay enabled.
     */
    private var saveButtonEnabled = false
    private var statusDialog: BottomSheetDialog? = null
    /**
     * Wall-clock start time in milliseconds of the current voice note; stopRecording subtracts it
     * to drop clips of one second or less.
     */
    private var recordingStartTime: Long = 0
    /**
     * Non-null only between a startRecording that got an output file and the next stopRecording,
     * which releases it and sets it back to null.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var isRecording = false
    /**
     * Animation view inside the recording dialog; it plays while recording and is cancelled on
     * stop.
     */
    private var recordingAnimation: LottieAnimationView? = null
    /**
     * Attachment for the clip being recorded; set once the recorder starts, cleared when the clip
     * is too short, and added to audioAttachments when recording stops.
     */
    private var pendingRecording: Attachment? = null
    /**
     * Count the pickers use to size their remaining quota. It is seeded from the adapters after
     * loading and adjusted on removals and recordings. The limit checks elsewhere sum the list
     * sizes instead.
     */
    private var attachmentCount = 0;
    @Inject
    lateinit var presenter: BasePresenter<StudentHwView>
    @Inject
    lateinit var dataManager: DataManager
    private var answersAdapter: AttachmentsAdapter? = null

    private var studentHwId: Int = 0
    private var hwId: Int = 0
    /**
     * Upper bound on photos, documents and voice notes combined; the add paths refuse once the
     * three list sizes sum to this.
     */
    private var maxAttachments: Int = 20
    /**
     * Lower-cased status as loaded; together with tutorRemarks it is the baseline that
     * updateSaveButtonState compares edits against.
     */
    private var status = ""
    /**
     * Status currently chosen on screen; it starts equal to status and changes when one of the
     * three status chips is tapped.
     */
    private var selectedStatus = ""
    /**
     * Remarks as loaded; remarksText follows the edit box so the two can be compared.
     */
    private var tutorRemarks = ""
    private var remarksText = ""
    /**
     * Backing lists for the three attachment adapters; their combined size is what the 20-item
     * limit checks use.
     */
    private var photoAttachments = ArrayList<Attachment>()
    private var docAttachments = ArrayList<Attachment>()
    private var audioAttachments = ArrayList<Attachment>()
    /**
     * Stays -1 until read from the intent; onCreate finishes early if the extra is missing.
     */
    private var batchId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_hw)
        // All three ids must be present; otherwise the activity finishes with an error toast and
        // sets up neither views nor presenter.
        if (intent.hasExtra("PARAM_STUDENT_HW_ID") && intent.hasExtra("PARAM_HW_ID") && intent.hasExtra("PARAM_BATCH_ID")) {
            studentHwId = intent.getIntExtra("PARAM_STUDENT_HW_ID", 0)
            hwId = intent.getIntExtra("PARAM_HW_ID", 0)
            batchId = intent.getIntExtra("PARAM_BATCH_ID", 0)
            // Injection must come before setupViews because setupViews calls the presenter right
            // away.
            attachViews()
            setupViews()
        } else {
            finish()
            showMessageRes(R.string.error_loading_homework_try_again)
        }
    }

    private fun attachViews() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    override fun getViewModel() = null

    private fun setupViews() {
        setupToolbar()
        // The presenter and the answers adapter both take the ids as strings.
        presenter.setBatchId(batchId.toString())
        answersAdapter = AttachmentsAdapter(this, ArrayList(), batchId.toString(), this)
        answersAdapter?.setHomeworkIds(hwId.toString(), studentHwId.toString())
        rv_answers.layoutManager = LinearLayoutManager(this)
        rv_answers.adapter = answersAdapter
        // Nested scrolling is switched off for the remarks box and every list, leaving scrolling
        // to the outer layout.
        ViewCompat.setNestedScrollingEnabled(et_remarks, false)
        ViewCompat.setNestedScrollingEnabled(rv_answers, false)
        ViewCompat.setNestedScrollingEnabled(rv_attachments_photos, false)
        ViewCompat.setNestedScrollingEnabled(rv_attachments_docs, false)
        ViewCompat.setNestedScrollingEnabled(rv_attachments_audio, false)

        // Both sheets and the attachment adapters must exist before the fetch below, because
        // showStudentDetail writes into the adapters and uses !! on them.
        setupAttachSheet()
        setupStatusSheet()
        setupAttachmentLists()

        // The loaded detail arrives in showStudentDetail.
        presenter.fetchStudentHomework(hwId, studentHwId)

        // View more and view less switch the answers adapter between showing all items and not;
        // exactly one of the two links is visible after a tap.
        tv_answers_view_more.setOnClickListener {
            tv_answers_view_more.visibility = View.GONE
            tv_answers_view_less.visibility = View.VISIBLE
            answersAdapter?.setShowAll(true)
        }

        tv_answers_view_less.setOnClickListener {
            tv_answers_view_more.visibility = View.VISIBLE
            tv_answers_view_less.visibility = View.GONE
            answersAdapter?.setShowAll(false)
        }

        // Each chip records its status and highlights itself with white text on a coloured fill.
        // It resets the other two to black text on a gray outline, then rechecks whether there is
        // anything to save.
        tv_submitted.setOnClickListener {
            selectedStatus = "submitted"
            ImageUtils.setTextColors(tv_submitted, "#FFFFFF", "#FFFFFF")
            ImageUtils.setTextColors(tv_approved, "#000000", "#000000")
            ImageUtils.setTextColors(tv_rejected, "#000000", "#000000")
            tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
            tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSaveButtonState()
        }

        tv_approved.setOnClickListener {
            selectedStatus = "approved"
            ImageUtils.setTextColors(tv_approved, "#FFFFFF", "#FFFFFF")
            ImageUtils.setTextColors(tv_submitted, "#000000", "#000000")
            ImageUtils.setTextColors(tv_rejected, "#000000", "#000000")
            tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
            tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSaveButtonState()
        }

        tv_rejected.setOnClickListener {
            selectedStatus = "rejected"
            ImageUtils.setTextColors(tv_rejected, "#FFFFFF", "#FFFFFF")
            ImageUtils.setTextColors(tv_approved, "#000000", "#000000")
            ImageUtils.setTextColors(tv_submitted, "#000000", "#000000")
            tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
            tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSaveButtonState()
        }

        // Only afterTextChanged acts: it copies the box into remarksText so that typing back to
        // the loaded remarks greys the save button again.
        et_remarks.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                remarksText = s.toString()
                updateSaveButtonState()
            }
        })

        // The label toggles the checkbox only while the box is enabled; updateSaveButtonState
        // checks and locks it when nothing has changed.
        tv_notify_students.setOnClickListener {
            if (cb_notify.isEnabled) {
                cb_notify.isChecked = !cb_notify.isChecked
            }
        }

        // A rejection needs confirmation first, while any other status saves right away; taps are
        // ignored while saveButtonEnabled is false.
        btn_save_status.setOnClickListener {
            if (saveButtonEnabled) {
                if (selectedStatus.equals("rejected", true)) {
                    showRejectConfirm()
                } else {
                    saveHomeworkStatus()
                }
            }
        }

        // Focus is cleared and the keyboard hidden before the sheet opens.
        ll_attach.setOnClickListener {
            clearRemarksFocus()
            // Example: 12 photos, 5 documents and 3 voice notes sum to 20, so the limit toast
            // shows instead of the sheet.
            if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
                showMessageRes(R.string.cant_add_more_than_20_file)
            } else {
                attachDialog?.show()
            }
        }

        // The analytics event is logged before the presenter is asked to send the reminder.
        ll_remind_submit.setOnClickListener {
            trackEvent("Assignment remind to submit", batchId, hwId, studentHwId)
            presenter.remindToSubmit(hwId, studentHwId)
        }

        iv_info.setOnClickListener {
            statusDialog?.show()
        }
    }

    private fun clearRemarksFocus() {
        et_remarks.clearFocus()
        hideKeyboard()
    }

    /**
     * Only the positive button goes on to saveHomeworkStatus; cancelling leaves the chosen status
     * in place so the tutor can pick another.
     */
    private fun showRejectConfirm() {
        ConfirmDialog(this, 1, R.drawable.ic_close_cross_red_circle, getString(R.string.reject_submission), getString(R.string.rejected_assignment_cant_be_resubmitted), getString(R.string.yes_reject), object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(dialogType: Int) {
                saveHomeworkStatus()
            }

            override fun onNegativeClick(dialogType: Int) {
            }
        }, true, getString(R.string.cancel_caps)).show()
    }

    /**
     * The dialog has a single dismiss button, and it finishes the screen with RESULT_OK.
     */
    private fun showSavedDialog() {
        ConfirmDialog(this, 1, R.drawable.ic_blue_circle_tick, getString(R.string.assignment_status_saved), getString(R.string.status_of_student_assignment_saved), getString(R.string.dismiss), object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(dialogType: Int) {
                finishWithResult()
            }

            override fun onNegativeClick(dialogType: Int) {

            }
        }, false, "", false).show()
    }

    /**
     * The three lists are built the same way. Each remove callback adjusts attachmentCount, arms
     * saving, drops the item from its backing list and redraws the whole list.
     */
    private fun setupAttachmentLists() {
        rv_attachments_photos.setHasFixedSize(true)
        rv_attachments_photos.layoutManager = LinearLayoutManager(this)
        photosAdapter = HomeworkAttachmentAdapter(this, photoAttachments, presenter, false, true)
        rv_attachments_photos.adapter = photosAdapter
        photosAdapter?.setOnRemoveListener { photo ->
            if (photo != null) {
                // Only items whose id is not -1 decrement attachmentCount; -1 is also the marker
                // buildStatusRequest uses to leave out the id field.
                if (photo.id != -1) {
                    attachmentCount--
                }
            }
            // Removing any attachment counts as a change, so saving is armed even when status and
            // remarks are unchanged.
            enableSaveButton()
            photoAttachments.remove(photo)
            photosAdapter?.notifyDataSetChanged()
        }

        rv_attachments_docs.setHasFixedSize(true)
        rv_attachments_docs.layoutManager = LinearLayoutManager(this)
        docsAdapter = HomeworkAttachmentAdapter(this, docAttachments, presenter, false, true)
        rv_attachments_docs.adapter = docsAdapter
        docsAdapter?.setOnRemoveListener { doc ->
            if (doc != null) {
                if (doc.id != -1)
                    attachmentCount--
            }
            enableSaveButton()
            docAttachments.remove(doc)
            docsAdapter?.notifyDataSetChanged()
        }

        rv_attachments_audio.setHasFixedSize(true)
        rv_attachments_audio.layoutManager = LinearLayoutManager(this)
        audioAdapter = HomeworkAttachmentAdapter(this, audioAttachments, presenter, false, true)
        rv_attachments_audio.adapter = audioAdapter
        // This callback decrements attachmentCount for every removed voice note, without the null
        // or id checks used for photos and documents.
        audioAdapter?.setOnRemoveListener { audio ->
            attachmentCount--
            enableSaveButton()
            audioAttachments.remove(audio)
            audioAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * One-way switch to the armed look, used after attachment changes, which updateSaveButtonState
     * does not consider.
     */
    private fun enableSaveButton() {
        if (!saveButtonEnabled) {
            btn_save_status.isEnabled = true
            cb_notify.isEnabled = true
            saveButtonEnabled = true
            btn_save_status.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        }
    }

    /**
     * If status and remarks both match what was loaded, saving is disarmed, the button turns grey
     * and notify is forced on and locked. Otherwise any status except pending arms saving.
     * Example: with "submitted" and remarks "ok" loaded, tapping Approved arms saving, and tapping
     * Submitted again with the same remarks disarms it. A changed remark while the status is
     * pending matches neither branch and leaves the state as it was.
     */
    private fun updateSaveButtonState() {
        if (selectedStatus.equals(status, true) && tutorRemarks == remarksText) {
            btn_save_status.isEnabled = true
            btn_save_status.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
            cb_notify.isChecked = true
            cb_notify.isEnabled = false
            saveButtonEnabled = false
        } else if (!selectedStatus.equals("pending", true)) {
            btn_save_status.isEnabled = true
            cb_notify.isEnabled = true
            saveButtonEnabled = true
            btn_save_status.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        }
    }

    /**
     * Photos, then audio, then documents; this sets the order of remarkAttachments in the request.
     */
    private fun getAllAttachments(): ArrayList<Attachment> {
        val attachments = ArrayList<Attachment>()
        attachments.addAll(photoAttachments)
        attachments.addAll(audioAttachments)
        attachments.addAll(docAttachments)
        return attachments
    }

    /**
     * Reads the checkbox and the edit box at call time. Callers build it only after uploads report
     * completion, when updateAttachmentInList has written the returned attachments back into the
     * lists. An existing item with id 7 becomes {"id":7,"attachment":url,"filename":name}, while
     * an item with id -1 gets only attachment and filename.
     */
    private fun buildStatusRequest(): JsonObject {
        val allAttachments = getAllAttachments()
        val statusJson = JsonObject()
        statusJson.addProperty(SEND_SMS, cb_notify.isChecked)
        statusJson.addProperty(REMARKS, et_remarks.text.toString())
        statusJson.addProperty(STATUS, selectedStatus)

        val remarkAttachments = JsonArray()
        for (remarkAttachment in allAttachments) {
            val attachment = JsonObject()
            if (remarkAttachment.id != -1) {
                attachment.addProperty(ID, remarkAttachment.id)
            }
            attachment.addProperty(ATTACHMENT, remarkAttachment.url)
            attachment.addProperty(FILENAME, remarkAttachment.fileName)
            remarkAttachments.add(attachment)
        }
        statusJson.add(REMARK_ATTACHMENTS, remarkAttachments)
        return statusJson
    }

    /**
     * Only attachments with an empty URL still need uploading; with none, the status request is
     * sent at once. The size check runs over those local files before the upload dialog opens.
     * totalFiles lets the callback tell an all-failed upload from a partial one, for example 3 of
     * 3 failing versus 1 of 3.
     */
    private fun saveHomeworkStatus() {
        val attachments = getAttachmentPaths()
        if (attachments.size > 0) {
            if (allFilesValid(attachments)) {
                val totalFiles = attachments.size
                AttachmentUploadDialog(this@StudentHwActivity, attachments, dataManager, object : AttachmentUploadDialog.UploadCallback {
                    override fun onUploadCancelled() {
                        showMessageRes(R.string.attachment_upload_cancelled)
                    }

                    override fun onUploadComplete(attachments: ArrayList<Attachment>) {
                        // countUploaded also writes each returned attachment back into its list,
                        // so a retry collects its paths again from the updated lists.
                        val failed = countUploaded(attachments)
                        if (failed > 0) {
                            if (failed == totalFiles) {
                                showUploadFailedDialog(failed, true)
                            } else {
                                showUploadFailedDialog(failed, false)
                            }
                        } else {
                            presenter.updateStudentHomeworkStatus(hwId, studentHwId, buildStatusRequest())
                        }
                    }
                }).show()
            } else {
                showMessageRes(R.string.file_should_be_1kb_40mb)
            }
        } else {
            presenter.updateStudentHomeworkStatus(hwId, studentHwId, buildStatusRequest())
        }
    }

    /**
     * The message is either the all-failed text or the failure count put in front of the
     * partial-failure text, such as "2 " followed by that string. Try again runs
     * uploadAttachments, and dismiss does nothing.
     */
    private fun showUploadFailedDialog(failed: Int, allSelectedFailed: Boolean) {
        ConfirmDialog(this@StudentHwActivity, 3, R.drawable.ic_error, getString(R.string.failed_to_upload), if (allSelectedFailed) getString(R.string.selected_files_failed_to_upload) else failed.toString() + " " + getString(R.string.x_files_failed_to_upload), getString(R.string.try_again_caps), object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(dialogType: Int) {
                uploadAttachments()
            }

            override fun onNegativeClick(dialogType: Int) {

            }
        }, true, getString(R.string.dismiss), true).show()

    }

    /**
     * Retry path: it matches saveHomeworkStatus without the size check and reports any failure as
     * partial.
     */
    private fun uploadAttachments() {
        val attachments = getAttachmentPaths()
        if (attachments.size > 0) {
            AttachmentUploadDialog(this@StudentHwActivity, attachments, dataManager, object : AttachmentUploadDialog.UploadCallback {
                override fun onUploadCancelled() {
                    showMessageRes(R.string.attachment_upload_cancelled)
                }

                override fun onUploadComplete(attachments: ArrayList<Attachment>) {
                    val failed = countUploaded(attachments)
                    if (failed > 0) {
                        showUploadFailedDialog(failed, false)
                    } else {
                        presenter.updateStudentHomeworkStatus(hwId, studentHwId, buildStatusRequest())
                    }
                }
            }).show()
        } else {
            presenter.updateStudentHomeworkStatus(hwId, studentHwId, buildStatusRequest())
        }
    }

    /**
     * Returns the number of attachments whose isUploaded is 2, which both callers treat as
     * failures. Every attachment, failed or not, is written back into its list on the way.
     */
    private fun countUploaded(attachments: ArrayList<Attachment>): Int {
        var failed = 0
        for (attachment in attachments) {
            if (attachment.isUploaded == 2) {
                failed++
            }
            updateAttachmentInList(attachment)
        }
        return failed
    }

    /**
     * Paths whose file does not exist are skipped, not rejected; one existing file that fails
     * CrashLogger.isFileSizeValid makes the whole set invalid.
     */
    private fun allFilesValid(attachments: ArrayList<String>): Boolean {
        for (attachmentPath in attachments) {
            val file = File(attachmentPath)
            if (file.exists()) {
                if (!CrashLogger.isFileSizeValid(file)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Picks the list by the file type of the local path, then replaces the first entry with the
     * same local path. If nothing matches, or the type is none of image, document or audio,
     * nothing changes.
     */
    private fun updateAttachmentInList(attachment: Attachment) {
        val attachmentType = presenter.getFileType(attachment.localPath)
        when {
            FileUtils.isImage(attachmentType) -> {
                for (index in photoAttachments.indices) {
                    if (photoAttachments[index].localPath == attachment.localPath) {
                        photosAdapter!!.updateItem(index, attachment)
                        return
                    }
                }
            }
            FileUtils.isDocument(attachmentType) -> {
                for (index in docAttachments.indices) {
                    if (docAttachments[index].localPath == attachment.localPath) {
                        docsAdapter!!.updateItem(index, attachment)
                        return
                    }
                }
            }
            FileUtils.isAudio(attachmentType) -> {
                for (index in audioAttachments.indices) {
                    if (audioAttachments[index].localPath == attachment.localPath) {
                        audioAdapter!!.updateItem(index, attachment)
                        return
                    }
                }
            }
        }
    }

    /**
     * Local paths of attachments still to upload, in the order photos, audio, documents.
     */
    private fun getAttachmentPaths(): ArrayList<String> {
        val attachments = ArrayList<String>()
        attachments.addAll(collectLocalPaths(photoAttachments))
        attachments.addAll(collectLocalPaths(audioAttachments))
        attachments.addAll(collectLocalPaths(docAttachments))
        return attachments
    }

    /**
     * Entries with a URL are already on the server and are skipped. A URL of only spaces counts as
     * empty after trim, so that entry's local path is collected.
     */
    private fun collectLocalPaths(sourceAttachments: ArrayList<Attachment>): ArrayList<String> {
        val attachments = ArrayList<String>()
        for (source in sourceAttachments) {
            val path = source.getUrl()
            if (TextUtils.isEmpty(path.trim())) {
                attachments.add(source.getLocalPath())
            }
        }
        return attachments
    }

    /**
     * With a null detail only the details layout is revealed. Otherwise the header, answers,
     * submission date, remarks, status layout and remark attachments are filled in that order.
     */
    override fun showStudentDetail(studentDetail: AssignmentStudentDetail?) {
        ll_details_view.visibility = View.VISIBLE
        studentDetail?.let { detail ->
            ImageUtils.loadProfileImage(iv_dp, detail.imageUrl, detail.studentName)
            tv_student_name.text = detail.studentName
            // One or two answers hide both toggle links; three or more leave them as the layout
            // sets them.
            detail.answers?.let { answers ->
                if (answers.size > 0) {
                    tv_answer_heading.text = getString(R.string.answers_counts, answers.size)
                    answersAdapter?.addItems(answers)
                    if (answers.size < 3) {
                        tv_answers_view_more.visibility = View.GONE
                        tv_answers_view_less.visibility = View.GONE
                    }
                } else {
                    tv_answers_view_more.visibility = View.GONE
                    tv_answers_view_less.visibility = View.GONE
                }
            }
            // Both timestamps are compared as numbers, and a submission later than the due value
            // is shown with late text in red. Example: due 1000 and submitted 2000 is late, while
            // equal values count as on time.
            detail.submittedOn?.let { submitted ->
                detail.submissionDate?.let { due ->
                    if (due.toLong() < submitted.toLong()) {
                        tv_submitted_on.text = getString(R.string.date_late_submission, DateUtils2.formatDate(submitted.toLong(), "dd MMM yyyy, hh:mm aa"))
                        ImageUtils.setTextColors(tv_submitted_on, "#FF4058", "#FF4058")
                    } else {
                        tv_submitted_on.text = DateUtils2.formatDate(submitted.toLong(), "dd MMM yyyy, hh:mm aa")
                        ImageUtils.setTextColors(tv_submitted_on, "#DE000000", "#DE000000")
                    }
                }
            }
            // tutorRemarks is set before setText, so the watcher fired by setText leaves
            // remarksText equal to it and saving stays disarmed. The cursor is then moved to the
            // end of the text.
            tutorRemarks = detail.tutorRemarks ?: ""
            et_remarks.setText(tutorRemarks)
            et_remarks.setSelection(et_remarks.text.toString().length)

            // Lower-casing lets the branches below and the chip comparisons match regardless of
            // server casing. statusColor must be a string Color.parseColor accepts. selectedStatus
            // starts equal to status, so nothing counts as changed.
            status = detail.status?.toLowerCase(Locale.getDefault()) ?: ""
            ImageUtils.setDrawableColor(tv_hw_status.background, Color.parseColor(detail.statusColor))
            tv_hw_status.text = detail.statusValue
            selectedStatus = status
            // Not submitted hides status editing and the reminder. Pending shows the reminder and
            // shows editing only when showOnPendingState is 1. Submitted, approved and rejected
            // show everything and mark the matching chip with the server's label. Any other value
            // leaves the layout defaults.
            when (status) {
                "not submitted" -> {
                    ll_save_status.visibility = View.GONE
                    ll_submitted_on.visibility = View.GONE
                    ll_answers.visibility = View.GONE
                    llShowPending.visibility = View.GONE
                    tv_no_attachments.visibility = View.VISIBLE
                    ll_remind_submit.visibility = View.GONE
                }
                "pending" -> {
                    ll_submitted_on.visibility = View.GONE
                    ll_answers.visibility = View.GONE
                    tv_no_attachments.visibility = View.VISIBLE
                    ll_remind_submit.visibility = View.VISIBLE
                    ll_save_status.visibility = View.GONE
                    llShowPending.visibility = View.GONE
                    if (detail.showOnPendingState == 1) {
                        llShowPending.visibility = View.VISIBLE
                        ll_save_status.visibility = View.VISIBLE
                        tv_answer_heading.visibility = View.GONE
                        tv_no_attachments.visibility = View.GONE
                    }
                }
                "submitted" -> {
                    ll_save_status.visibility = View.VISIBLE
                    ll_submitted_on.visibility = View.VISIBLE
                    ll_answers.visibility = View.VISIBLE
                    llShowPending.visibility = View.VISIBLE
                    tv_no_attachments.visibility = View.GONE
                    ll_remind_submit.visibility = View.GONE
                    tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
                    ImageUtils.setTextColors(tv_submitted, "#FFFFFF", "#FFFFFF")
                    tv_submitted.text = detail.statusValue
                }
                "approved" -> {
                    ll_save_status.visibility = View.VISIBLE
                    ll_submitted_on.visibility = View.VISIBLE
                    ll_answers.visibility = View.VISIBLE
                    llShowPending.visibility = View.VISIBLE
                    tv_no_attachments.visibility = View.GONE
                    ll_remind_submit.visibility = View.GONE
                    tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
                    ImageUtils.setTextColors(tv_approved, "#FFFFFF", "#FFFFFF")
                    tv_approved.text = detail.statusValue
                }
                "rejected" -> {
                    ll_save_status.visibility = View.VISIBLE
                    ll_submitted_on.visibility = View.VISIBLE
                    ll_answers.visibility = View.VISIBLE
                    llShowPending.visibility = View.VISIBLE
                    tv_no_attachments.visibility = View.GONE
                    ll_remind_submit.visibility = View.GONE
                    tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
                    ImageUtils.setTextColors(tv_rejected, "#FFFFFF", "#FFFFFF")
                    tv_rejected.text = detail.statusValue
                }
            }
            // Remark attachments are sorted by the file type of their URL: images and documents go
            // to their own lists, and everything else goes to audio. attachmentCount is then reset
            // from the three adapters' item counts; when there are no remark attachments it keeps
            // its previous value.
            detail.remarksAttachments?.let { remarksAttachments ->
                for (remarksAttch in remarksAttachments) {
                    val attachmentType = presenter.getFileType(remarksAttch.url)
                    when {
                        FileUtils.isImage(attachmentType) -> photoAttachments.add(remarksAttch)
                        FileUtils.isDocument(attachmentType) -> docAttachments.add(remarksAttch)
                        else -> audioAttachments.add(remarksAttch)
                    }
                }
                photosAdapter?.notifyDataSetChanged()
                docsAdapter?.notifyDataSetChanged()
                audioAdapter?.notifyDataSetChanged()

                attachmentCount = photosAdapter!!.itemCount + docsAdapter!!.itemCount + audioAdapter!!.itemCount
            }
        }
    }

    /**
     * Only a rejection is tracked in analytics; every successful save shows the saved dialog.
     */
    override fun onStatusSaved() {
        if (selectedStatus.equals("rejected", true)) {
            trackEvent("Student assignment rejected", batchId, hwId, studentHwId)
        }
        showSavedDialog()
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Selecting an answer attachment triggers nothing on this screen.
     */
    override fun onAttachmentSelected(attachmentBase: Attachment) {

    }

    /**
     * The voice memo option is shown and wired only when the presenter reports voice notes as
     * enabled. Each option closes the sheet before its permission check.
     */
    private fun setupAttachSheet() {
        attachDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_attach_new, null)

        val llVoiceMemo = view.findViewById<LinearLayout>(R.id.ll_voice_memo)
        val llDoc = view.findViewById<LinearLayout>(R.id.ll_doc)
        val llImage = view.findViewById<LinearLayout>(R.id.ll_image)
        val tvCancel = view.findViewById<Button>(R.id.tv_cancel)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        // launch voice recorder
        if (presenter.getVoiceNoteStatus() == AppConstants.STATUS.YES.value) {
            llVoiceMemo.visibility = View.VISIBLE
            llVoiceMemo.setOnClickListener {
                attachDialog?.dismiss()
                checkAudioPermission()
            }
        }
        llDoc.setOnClickListener {
            attachDialog?.dismiss()
            //launch Document Picker
            checkDocPermission()
        }

        llImage.setOnClickListener {
            attachDialog?.dismiss()
            //launch image picker
            checkImagePermission()
        }
        ivClose.setOnClickListener {
            attachDialog?.dismiss()
        }

        tvCancel.setOnClickListener {
            attachDialog?.dismiss()
        }
        attachDialog?.setContentView(view)
    }

    /**
     * Info sheet with tinted samples of the three statuses. Its peek height is set to the full
     * screen height so it opens at full height.
     */
    private fun setupStatusSheet() {
        statusDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_student_hw, null)

        val tvCancel = view.findViewById<Button>(R.id.tv_cancel)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val tvSubmitted = view.findViewById<TextView>(R.id.tv_submitted)
        val tvApproved = view.findViewById<TextView>(R.id.tv_approved)
        val tvRejected = view.findViewById<TextView>(R.id.tv_rejected)

        ImageUtils.setDrawableColor(tvSubmitted.background, Color.parseColor("#B6F0FF"))
        ImageUtils.setDrawableColor(tvApproved.background, Color.parseColor("#B4F0BD"))
        ImageUtils.setDrawableColor(tvRejected.background, Color.parseColor("#FFC2C2"))

        tvCancel.setOnClickListener {
            statusDialog?.dismiss()
        }
        ivClose.setOnClickListener {
            statusDialog?.dismiss()
        }
        statusDialog?.setContentView(view)
        val dialogBehaviour = statusDialog?.behavior
        if (null != dialogBehaviour) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenHeight = displayMetrics.heightPixels
            dialogBehaviour.setPeekHeight(screenHeight, false)
        }
    }


    /**
     * Passes the current photo and document URIs as already selected. The quota is maxAttachments
     * minus attachmentCount, for example 20 − 6 = 14. The picker's answer is handled in
     * onActivityResult under PICK_PICTURE_REQUEST_CODE.
     */
    private fun pickImages() {
        if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessageRes(R.string.cant_add_more_than_20_file)
        } else {
            val tempList = ArrayList<Uri>()
            tempList.addAll(FileUtils.getUris(photoAttachments))
            tempList.addAll(FileUtils.getUris(docAttachments))
            FilePickerBuilder.instance
                    .setMaxCount(maxAttachments - attachmentCount)
                    .setSelectedFiles(tempList)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableCameraSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .pickPhoto(this)
        }
    }

    /**
     * Same preselection and quota as pickImages, but opens the document picker, whose result is
     * handled under PICK_DOCUMENT_REQUEST_CODE.
     */
    private fun pickDocuments() {
        if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessageRes(R.string.cant_add_more_than_20_file)
        } else {
            val tempList = ArrayList<Uri>()
            tempList.addAll(FileUtils.getUris(photoAttachments))
            tempList.addAll(FileUtils.getUris(docAttachments))
            FilePickerBuilder.instance
                    .setMaxCount(maxAttachments - attachmentCount)
                    .setSelectedFiles(tempList)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableCameraSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .pickFile(this)
        }
    }

    /**
     * Sends the chosen images to the doodle editor; its output returns under
     * EDIT_IMAGE_REQUEST_CODE as EDITED_IMAGE_PATHS.
     */
    private fun openDoodleEditor(files: ArrayList<SelectedFile>) {
        val intent = Intent(this, DoodleActivity::class.java)
        intent.putParcelableArrayListExtra("FILE_PATHS_LIST", files)
        startActivityForResult(intent, EDIT_IMAGE_REQUEST_CODE)
    }

    /**
     * Results that are not RESULT_OK or carry no data are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker returns the full selection, so the list is reconciled: local
                // documents still selected stay, local ones no longer selected are removed and new
                // ones are appended. Example: with local A and B attached and A and C returned, B
                // is removed, C is added and A is kept. Entries without a local path, which came
                // from the server, are not touched.
                if (requestCode == PICK_DOCUMENT_REQUEST_CODE) {
                    val selectedDocs = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                    if (selectedDocs?.isNotEmpty() == true) {
                        // Read again with !! because the check above proved the extra non-empty.
                        val selectedDocs1 = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")!!
                        val attachmentToAddPaths = HashSet<Uri>()

                        //get Paths from uris
                        for (selectedDoc in selectedDocs1) {
                            val path = FileUtils.getPathFromUri(this, selectedDoc.toString())
                            val attachmentType = presenter.getFileType(path)
                            // Selections whose path is not typed as a document are dropped.
                            if (FileUtils.isDocument(attachmentType)) {
                                attachmentToAddPaths.add(selectedDoc)
                            }
                        }

                        val addedDocsToDeleteFromAttachments = ArrayList<Attachment>()

                        //find deleted items
                        for (attachmentIndex in docAttachments) {
                            if (!TextUtils.isEmpty(attachmentIndex.getLocalPath())) {
                                if (attachmentToAddPaths.contains(attachmentIndex.getPathUri())) { //remove existing attachments from list
                                    attachmentToAddPaths.remove(attachmentIndex.getPathUri())
                                } else { //add deleted items to delete list
                                    addedDocsToDeleteFromAttachments.add(attachmentIndex)
                                }
                            }
                        }

                        //delete non-selected attachment from list
                        docAttachments.removeAll(addedDocsToDeleteFromAttachments)

                        //add new attachments
                        for (attachment in attachmentToAddPaths) {
                            docAttachments.add(FileUtils.createAttachment(attachment.toString(), this))
                            enableSaveButton()
                        }

                        //notify adapter
                        docsAdapter?.notifyDataSetChanged()
                    }
                } else if (requestCode == PICK_PICTURE_REQUEST_CODE) {
                    // Images not already attached, matched by URI, go to the doodle editor first
                    // and join photoAttachments only when the editor returns.
                    val selectedPhotos = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    if (selectedPhotos?.isNotEmpty() == true) {
                        val selectedPhotosUris = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                        val pathsToDoodle = HashSet<Uri>() //save list to get images selected

                        //get Paths from filepicker data
                        if (selectedPhotosUris != null) {
                            for (selectedPhoto in selectedPhotosUris) {
                                val path = FileUtils.getPathFromUri(this, selectedPhoto.toString())
                                val attachmentType = presenter.getFileType(path)
                                if (FileUtils.isImage(attachmentType)) {
                                    pathsToDoodle.add(selectedPhoto)
                                }
                            }
                        }

                        for (attachmentIndex in photoAttachments) {
                            if (ViewUtils.isValid(attachmentIndex.getLocalPath())) {
                                if (pathsToDoodle.contains(attachmentIndex.getPathUri())) { //remove existing attachments from list
                                    pathsToDoodle.remove(attachmentIndex.getPathUri())
                                }
                            }
                        }

                        //add new attachments
                        val selectedFiles = ArrayList<SelectedFile>()
                        for (attachment in pathsToDoodle) {
                            val file = File(FileUtils.getPathFromUri(this, attachment.toString()))
                            selectedFiles.add(SelectedFile(file.absolutePath, attachment))
                            // Saving is armed for each new image before editing has finished.
                            enableSaveButton()
                        }
                        openDoodleEditor(selectedFiles)
                    }
                } else if (requestCode == EDIT_IMAGE_REQUEST_CODE) {
                    // An empty result ends handling here.
                    val editedImagePaths = data.getParcelableArrayListExtra<SelectedFile>("EDITED_IMAGE_PATHS")!!
                    if (editedImagePaths.isEmpty()) return
                    if (data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false)) {
                        // When the editor asks for more images, the picker reopens with the edited
                        // images preselected. Its quota is the remaining room, floored at 0, for
                        // example 20 − 17 = 3.
                        if (isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            val imageUri = ArrayList<Uri>()
                            for (image in editedImagePaths) {
                                if (image.uri != null)
                                    imageUri.add(image.uri!!)
                            }
                            FilePickerBuilder.instance
                                    .setMaxCount(max(maxAttachments - (audioAttachments.size + photoAttachments.size + docAttachments.size), 0))
                                    .setActivityTheme(R.style.FilePickerTheme)
                                    .enableCameraSupport(true)
                                    .setSelectedFiles(imageUri)
                                    .sortDocumentsBy(SortingTypes.NONE)
                                    .pickPhoto(this)
                        } else {
                            // Without camera and storage permission the rationale flow runs; a
                            // later grant resumes in pickImages through handlePermissionResult.
                            showPermissionRationale(PermissionResult.Camera(CAMERA_STORAGE_PERMISSION_REQUEST_CODE, presenter.getPermissionArray(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                        }
                    } else {
                        // Each edited file path becomes a new photo attachment.
                        for (selectedFile in editedImagePaths) {
                            photoAttachments.add(FileUtils.createAttachment(selectedFile.filePath.toString(), this))
                        }
                        photosAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Images need both camera and storage permission. A missing one leads to a rationale, and the
     * answer returns in handlePermissionResult, which resumes the same action.
     */
    private fun checkImagePermission() {
        hideKeyboard()
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && isPermissionGranted(Manifest.permission.CAMERA)) {
            pickImages()
        } else {
            showPermissionRationale(PermissionResult.Camera(CAMERA_STORAGE_PERMISSION_REQUEST_CODE, presenter.getPermissionArray(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        }
    }

    private fun checkDocPermission() {
        hideKeyboard()
        // Documents need only storage permission.
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickDocuments()
        } else {
            showPermissionRationale(PermissionResult.Storage(STORAGE_PERMISSION_REQUEST_CODE, presenter.getPermissionArray(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        }
    }

    /**
     * The event is logged on every tap. The attachment limit is checked before any permission.
     */
    private fun checkAudioPermission() {
        AppConstants.logEvent("Voice Note Assignment")
        if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessageRes(R.string.cant_add_more_than_20_file)
        } else {
            if (isPermissionGranted(Manifest.permission.RECORD_AUDIO) && isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRecordingDialog()
            } else {
                showPermissionRationale(PermissionResult.Audio(AUDIO_RECORDING_PERMISSION, presenter.getPermissionArray(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
            }
        }
    }

    /**
     * Nothing happens when no audio file can be created. The recorder writes mono AAC in MPEG-4 at
     * 16 kbps and 48 kHz, capped at 5 × 60000 = 300000 ms, five minutes. If prepare or start
     * throws, a toast is shown and isRecording stays false, so the finger-up handler skips
     * stopRecording.
     */
    private fun startRecording() {
        val audioFile = FileStorageHelper.createAudioFile(this)
        audioFile?.let {
            mediaRecorder = MediaRecorder()
            mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder?.setOutputFile(audioFile.path)
            mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder?.setAudioChannels(1)
            mediaRecorder?.setMaxDuration(5 * 60000)
            mediaRecorder?.setAudioEncodingBitRate(16000)
            mediaRecorder?.setAudioSamplingRate(48000)
            try {
                mediaRecorder?.prepare()
                mediaRecorder?.start()
                recordingStartTime = System.currentTimeMillis()
                isRecording = true
                val attachment = Attachment()
                attachment.localPath = audioFile.path
                setPendingRecording(attachment = attachment)
                recordingAnimation?.playAnimation()
                (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        it.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        it.vibrate(100)
                    }
                }
                showMessageRes(R.string.recording_started)
            } catch (e: Exception) {
                showMessageRes(R.string.recording_failed)
                Log.e("AUDIO", "prepare() failed " + e.message)
            }
        }
    }

    /**
     * MediaRecorder.stop can throw when no valid audio was captured, so it is wrapped, and release
     * runs in finally either way.
     */
    private fun stopRecording() {
        isRecording = false
        recordingAnimation?.cancelAnimation()
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(100)
        try {
            mediaRecorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaRecorder?.release()
            mediaRecorder = null
        }
        // Clips of 1000 ms or less are dropped by clearing pendingRecording. Example: an 800 ms
        // press shows the too-short toast and adds nothing, while 1500 ms adds the clip.
        val recordingDuration = System.currentTimeMillis() - recordingStartTime
        if (recordingDuration <= 1000) {
            showMessageRes(R.string.recording_too_short)
            pendingRecording = null
        }
        pendingRecording?.let {
            audioAttachments.add(it)
            enableSaveButton()
            audioAdapter?.notifyDataSetChanged()
            attachmentCount++
            Toast.makeText(this, R.string.recording_completed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setPendingRecording(attachment: Attachment?) {
        pendingRecording = attachment
    }

    /**
     * Push to talk: pressing the button starts recording, and releasing it stops recording only if
     * recording actually began, closing the dialog first. Returning false leaves the touch event
     * unconsumed.
     */
    private fun showRecordingDialog() {
        val recordingDialog = Dialog(this)
        recordingDialog.setContentView(R.layout.layout_dialog_audio_record)
        recordingAnimation = recordingDialog.findViewById(R.id.lavVoice)
        val recordingButton = recordingDialog.findViewById<Button>(R.id.btnStartStopRecording)
        recordingButton.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    startRecording()
                }
                MotionEvent.ACTION_UP -> {
                    if (isRecording) {
                        if (recordingDialog.isShowing) {
                            recordingDialog.dismiss()
                        }
                        stopRecording()
                    }
                }
            }
            false
        }
        recordingDialog.show()
    }

    /**
     * A granted result resumes the action that asked for it, and a denial shows a toast; the base
     * class also handles the result afterwards.
     */
    override fun handlePermissionResult(permissionResult: PermissionResult?) {
        when (permissionResult) {
            is PermissionResult.Camera -> {
                if (permissionResult.isGranted) {
                    pickImages()
                } else {
                    showMessage(getString(R.string.camera_storage_permission_required))
                }
            }
            is PermissionResult.Storage -> {
                if (permissionResult.isGranted) {
                    pickDocuments()
                } else {
                    showMessage(getString(R.string.storage_permission_required))
                }
            }
            is PermissionResult.Audio -> {
                if (permissionResult.isGranted) {
                    showRecordingDialog()
                } else {
                    showMessage(getString(R.string.microphone_storage_permission_required))
                }
            }
            else -> {}
        }
        super.handlePermissionResult(permissionResult)
    }

    /**
     * A close request from the view ends the screen with RESULT_OK, the same as after a save.
     */
    override fun onCloseRequested() {
        finishWithResult()
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        // The toolbar comes from the layout, so setContentView must already have run.
        toolbar!!.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(getString(R.string.assignment))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The presenter is detached from this view before the activity is torn down.
     */
    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * Analytics failures are caught and logged so they never interrupt the tutor's action; the
     * studentId parameter carries studentHwId.
     */
    private fun trackEvent(action: String, batchId: Int, hwId: Int, studentId: Int) {
        try {
            val params = HashMap<String, Any>()
            params[KEY_ACTION] = action
            params[BATCH_ID] = batchId
            params[ASSIGNMENT_ID] = hwId
            params[STUDENT_ID] = studentId
            AnalyticsTracker.logEvent(params, this@StudentHwActivity)
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    /**
     * Keys for the status request body and the analytics parameters, plus the request codes that
     * route picker, editor and permission results.
     */
    companion object {
        private const val KEY_ACTION = "ACTION"
        private const val BATCH_ID = "batchId"
        private const val ASSIGNMENT_ID = "assignmentId"
        private const val STUDENT_ID = "Student Id"
        private const val SEND_SMS = "sendSMS"
        private const val REMARKS = "remarks"
        private const val STATUS = "status"
        private const val REMARK_ATTACHMENTS = "remarkAttachments"
        private const val ID = "id"
        private const val ATTACHMENT = "attachment"
        private const val FILENAME = "filename"
        private const val PICK_PICTURE_REQUEST_CODE = 233
        private const val PICK_DOCUMENT_REQUEST_CODE = 234
        private const val EDIT_IMAGE_REQUEST_CODE = 12345
        private const val CAMERA_STORAGE_PERMISSION_REQUEST_CODE = 1017
        private const val STORAGE_PERMISSION_REQUEST_CODE = 1018
        private const val AUDIO_RECORDING_PERMISSION = 1019
    }
}
