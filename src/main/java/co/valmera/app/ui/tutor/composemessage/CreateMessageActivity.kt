/*
 * Reads the batch code, the announcement and the message type from the intent, and refuses to open
 * unless all three fit the edit case. Otherwise it fills the text box with the announcement's
 * description. A tap on send trims the text and sends it as the description through the user
 * repository on the io scheduler, then handles the answer on the ui scheduler. On success the
 * announcement object takes the new text and goes back as the result. At most one request is held
 * in request, and it is disposed when a new send starts or the screen is destroyed.
 */
package co.valmera.app.ui.tutor.composemessage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable

/**
 * Writes a batch message. With param_message_type "type_announcement_edit" it edits the
 * announcement PARAM_NOTICE of the batch PARAM_BATCH_CODE; an empty text is refused. Returns
 * RESULT_OK with the edited announcement under PARAM_NOTICE.
 */
class CreateMessageActivity : BaseActivity() {

    /**
     * The send in flight, if any; replaced on each send and disposed in onDestroy.
     */
    private var request: Disposable? = null
    private var notice: NoticeHistoryItem? = null
    private var batchCode: String? = null
    private lateinit var etMessage: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_message)
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        notice = intent.getParcelableExtra("PARAM_NOTICE")
        // A missing extra or another message type ends the screen before any view is bound, so the
        // send button never gets its listener and etMessage is never read.
        if (batchCode == null || intent.getStringExtra("param_message_type") != TYPE_ANNOUNCEMENT_EDIT || notice == null) {
            showMessageRes(R.string.error_in_displaying_batch)
            finish()
            return
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.edit_announcement)
        // Falls back to the batch code when no batch name was passed.
        findViewById<TextView>(R.id.tv_message_batch_name).text = intent.getStringExtra("PARAM_BATCH_NAME") ?: batchCode
        etMessage = findViewById(R.id.et_message)
        etMessage.setText(notice?.description)
        findViewById<Button>(R.id.btn_send_message).setOnClickListener { onSendClicked() }
    }

    private fun onSendClicked() {
        hideKeyboard()
        // Trimmed first, so a text made only of spaces counts as empty and is refused.
        val text = etMessage.text.toString().trim()
        if (text.isEmpty()) {
            showSnackbar(getString(R.string.empty_announcement_desc))
            return
        }
        // notice is always set once onCreate got past its check; the return only satisfies the
        // nullable type.
        val edited = notice ?: return
        val body = JsonObject()
        body.addProperty("description", text)
        showProgress()
        // A second tap disposes the earlier request, whose callbacks then no longer run, so only
        // the last send can finish the screen.
        request?.dispose()
        // batchCode!! holds because onCreate finishes the screen when the code is null.
        request = userRepository.editBatchAnnouncement(batchCode!!, edited.id, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                hideProgress()
                showMessage(getString(R.string.announcement_edited))
                // The new text goes into the object only after the server accepted it, so a failed
                // send leaves notice as it was.
                edited.description = text
                setResult(Activity.RESULT_OK, Intent().putExtra("PARAM_NOTICE", edited))
                finish()
            }, { error ->
                hideProgress()
                onError(RetrofitException.from(error).error)
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing stops pending callbacks, so hideProgress and finish never run on a destroyed
        // screen.
        request?.dispose()
        super.onDestroy()
    }

    override fun getViewModel(): ActivityComponent? = null

    companion object {
        private const val TYPE_ANNOUNCEMENT_EDIT = "type_announcement_edit"
    }
}
