/*
 * Shows a store course's overview (name, description, price) and opens its content screen from a
 * button. onCreate reads the course id from the intent and wires the button, closing the screen
 * when the id is missing, and onResume loads the overview again on every resume. The last loaded
 * overview is kept in a field; openContent reads amount, installment state and title from it, with
 * fallbacks if it has not loaded yet.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.vs.R
import io.reactivex.disposables.CompositeDisposable

/**
 * A store course's detail: its overview and price, and its content (ContentActivity, the course's
 * top folder), where it is bought. Opened with PARAM_COURSE_ID (and PARAM_COURSE_NAME for the title).
 */
class OnlineBatchDetailActivity : BaseActivity() {

    /**
     * Holds the overview request; disposed in onDestroy so a late answer is not delivered to a
     * destroyed screen.
     */
    private val disposables = CompositeDisposable()
    /**
     * Null until the first load succeeds, so openContent must cope with every field missing.
     */
    private var overview: GetOverviewModel.OverViewCourseModel? = null

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra(PARAM_COURSE_NAME) ?: ""
        // -1 marks a missing extra; loadOverview checks for the same value.
        val courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
        if (courseId == -1) {
            showMessageRes(R.string.error_loading_try_again)
            finish()
            return
        }
        findViewById<View>(R.id.btn_course_content).setOnClickListener { openContent(courseId) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from ContentActivity shows the overview as the
        // server now has it.
        loadOverview(intent.getIntExtra(PARAM_COURSE_ID, -1))
    }

    private fun loadOverview(courseId: Int) {
        if (courseId == -1) return
        disposables.add(userRepository.fetchCourseOverview(courseId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                overview = response.overViewModel?.overViewCourseModel
                val details = overview?.details
                // The server's name replaces the one from the intent; a null name leaves the title
                // empty.
                supportActionBar?.title = details?.name
                findViewById<TextView>(R.id.tv_course_overview_name).text = details?.name
                findViewById<TextView>(R.id.tv_course_overview_description).text = details?.description
                // A missing price shows as 0 in the price format.
                findViewById<TextView>(R.id.tv_course_overview_price).text =
                    getString(R.string.store_course_price, overview?.priceDetails?.coursePrice ?: 0L)
            }, { throwable -> onError((throwable as? RetrofitException)?.error) }))
    }

    private fun openContent(courseId: Int) {
        // Folder id 0 opens the course's top folder; tapped before the overview arrives, the
        // amount goes as 0 and the title falls back to the intent's name.
        startActivity(Intent(this, ContentActivity::class.java)
            .putExtra("PARAM_FOLDER_ID", 0)
            .putExtra("PARAM_COURSE_ID", courseId)
            .putExtra("PARAM_AMOUNT", overview?.priceDetails?.totalPayableAmount ?: 0L)
            .putExtra("PURCHASED_VIA_INSTALLMENT", ViewUtils.isInstallmentPurchased(overview?.installments?.purchasedViaInstallment))
            .putExtra("PARAM_TITLE", overview?.details?.name ?: intent.getStringExtra(PARAM_COURSE_NAME)))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Disposing before super.onDestroy stops pending callbacks from touching views of a finishing
     * activity.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
    }
}
