/*
 * Screen that wires a rating bar and a comment field to a submit button. submit checks the rating,
 * then sends the rating and comment through userRepository on the io scheduler and handles the
 * reply on the ui scheduler. The subscription is held in disposables, which onDestroy clears, so a
 * reply that arrives after the screen is gone is not delivered.
 */
package co.valmera.app.ui.common.chatV2

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R
import io.reactivex.disposables.CompositeDisposable

/**
 * Asks the user, when the home data asks for it, to rate the app and say what they think. The
 * rating (1 to 5) and comment go to the server; the screen closes once they are saved.
 */
class FeedbackActivity : BaseActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        title = getString(R.string.feedback_title)
        val rating = findViewById<RatingBar>(R.id.rb_feedback)!!
        val comment = findViewById<EditText>(R.id.et_feedback_comment)!!
        findViewById<Button>(R.id.btn_feedback_submit)!!.setOnClickListener {
            // The rating is a float and toInt truncates it, so 3.5 stars sends 3; the comment is
            // trimmed before sending.
            submit(rating.rating.toInt(), comment.text.toString().trim())
        }
    }

    private fun submit(rating: Int, comment: String) {
        // An untouched bar gives 0, which stops here before any request is made.
        if (rating < 1) {
            showMessage(getString(R.string.feedback_pick_rating))
            return
        }
        showProgress()
        disposables.add(userRepository.sendFeedback(rating, comment)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                // The server's own message is shown if there is one, else the thanks string.
                showMessage(response.message ?: getString(R.string.feedback_thanks))
                finish()
            }, { throwable ->
                hideProgress()
                onError(RetrofitException.from(throwable).error)
            }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun getViewModel(): ActivityComponent? = null
}
