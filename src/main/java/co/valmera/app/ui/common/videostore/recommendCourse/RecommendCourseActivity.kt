/*
 * Composes a course recommendation: a title, a message of at most 200 characters and a set of
 * recipients, sent through the injected presenter. onCreate sets the layout, then the toolbar,
 * then injects and attaches the presenter before initViews uses it. Recipients are chosen in
 * RecommendReceiptActivity, started with request code 169, and the list it returns replaces the
 * one in the horizontal adapter. A donut ring tracks the message length, and Done checks
 * recipients, title and text before calling recommendCourse. Presenter errors show a snackbar and
 * leave the screen.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity
import co.valmera.vs.R

import co.valmera.app.ui.base.ActivityComponent
import core.app.main.ui.common.videostore.recommendcourse.RecommendUserAdapter
import core.app.main.ui.common.videostore.recommendcourse.RecommendPresenter
import core.app.main.ui.common.videostore.recommendcourse.RecommendView

import kotlinx.android.synthetic.main.activity_recommend_course.*

import java.util.ArrayList

import javax.inject.Inject

class RecommendCourseActivity : BaseActivity(),
        RecommendUserAdapter.OnRecipientListener, RecommendView {

    companion object {

        /**
         * The extra keys must match the ones initViews reads.
         */
        fun newIntent(context: Context, courseId: Int, title: String, recommendTitle: String?, recommendMessage: String?) : Intent {
            return Intent(context, RecommendCourseActivity::class.java)
                    .putExtra("EXTRA_COURSE_ID", courseId)
                    .putExtra("EXTRA_TITLE", title)
                    .putExtra("EXTRA_RECOMMEND_TITLE", recommendTitle)
                    .putExtra("EXTRA_RECOMMEND_MESSAGE", recommendMessage)
        }
    }

    @Inject
    lateinit var presenter : RecommendPresenter<RecommendView>

    var recipientAdapter: RecommendUserAdapter? = null
    /**
     * Used as the value the ring is reset to when the message is empty; nothing shown assigns it,
     * so it holds 0.
     */
    private var progress: Int = 0
    /**
     * Stays -1 if the intent has no EXTRA_COURSE_ID, and is sent on to the picker and to
     * recommendCourse.
     */
    private var courseId: Int = -1
    private var recommendTitle: String? = null
    private var recommendMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_course)
        setupToolbar()
        attachView()
        initViews()
    }

    /**
     * Adapter callback that closes the screen the same way as the back button.
     */
    override fun onClose() {
        onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showError(errorMessage: String) {
        showSnackbar(errorMessage)
        onBackPressed()
    }

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    private fun attachView() {
        // Injection has to come first: presenter is lateinit and reading it earlier throws
        // UninitializedPropertyAccessException.
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.label_recommend_course)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViews() {
        setupToolbar()

        courseId = intent.getIntExtra("EXTRA_COURSE_ID", -1)
        recommendTitle = intent.getStringExtra("EXTRA_RECOMMEND_TITLE")
        recommendMessage = intent.getStringExtra("EXTRA_RECOMMEND_MESSAGE")

        // TextUtils.isEmpty is true for null or empty, so missing extras leave the fields blank.
        if (!TextUtils.isEmpty(recommendTitle)) et_recommend_title.setText(recommendTitle)
        if(!TextUtils.isEmpty(recommendMessage)){
            et_recommend_text.setText(recommendMessage)
            // The text watcher is added only later in this method, so setting the prefilled text
            // does not update the counter and it is called directly here.
            recommendMessage?.let {
                updateCharacterCount(it)
            }
        }

        recipientAdapter = RecommendUserAdapter(this, ArrayList(), true, this)
        rv_recipients.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_recipients.adapter = recipientAdapter

        et_recommend_text.movementMethod = ScrollingMovementMethod()

        iv_add_recipient.setOnClickListener {
            // The current recipients are passed so the picker can start from them; the result
            // comes back in onActivityResult under request code 169.
            val intent = recipientAdapter?.getRecipients()?.let { recipients -> RecommendReceiptActivity.Companion.newIntent(this, courseId, "Select Recipient", 1, recipients) }
            startActivityForResult(intent, 169)
        }

        et_recommend_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateCharacterCount(s.toString())
            }
        })

        cb_send_sms.setOnCheckedChangeListener { buttonView, isChecked -> }

        b_done.setOnClickListener {
            // Checks run in order: recipients, title, then text, and only the first failure is
            // reported; if getRecipients gives null, nothing happens.
            recipientAdapter?.getRecipients()?.let {
                if (it.size > 0) {
                    if (et_recommend_title.text.toString().isNotEmpty()) {
                        if (et_recommend_text.text.toString().isNotEmpty()) {
                            presenter.recommendCourse(courseId, et_recommend_title.text.toString(), et_recommend_text.text.toString(), cb_send_sms.isChecked, it)
                        } else {
                            showSnackbar(getString(R.string.please_input_text))
                        }
                    } else {
                        showSnackbar(getString(R.string.please_input_title))
                    }
                } else {
                    showSnackbar(getString(R.string.please_select_atleast_one_recipient))
                }
            }
        }
    }

    /**
     * Example: a 150-character message sets the text to "150", max to 200 and progress to 150; at
     * 201 characters only the snackbar shows and the ring keeps its last value.
     */
    private fun updateCharacterCount(s: String) {
        if (TextUtils.isEmpty(s)) {
            donut_progress.setProgress(progress)
            donut_progress.text = "0"
        } else {
            val length = s.length
            // Message is limited to 200 characters
            if (length < 201) {
                donut_progress.text = length.toString()
                donut_progress.max = 200
                donut_progress.progress = s.length
            } else {
                showSnackbar(getString(R.string.max_char_limit_reached))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or a missing data intent is ignored, so the earlier recipients stay.
        if(requestCode == 169) {
            if(resultCode == RESULT_OK && data != null) {
                // The unchecked cast gives null when the extra is absent; a null or empty list
                // keeps the old recipients and shows the prompt instead.
                val selectedRecipientList : ArrayList<RecommendUser>? = data.getSerializableExtra("extra_selected_items") as ArrayList<RecommendUser>?
                if(selectedRecipientList != null && selectedRecipientList.isNotEmpty()) {
                    recipientAdapter?.setRecipients(selectedRecipientList)
                }
                else
                    showSnackbar(getString(R.string.please_select_atleast_one_recipient))
            }
        }
    }
}
