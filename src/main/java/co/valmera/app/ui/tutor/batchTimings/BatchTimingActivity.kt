package co.valmera.app.ui.tutor.batchTimings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.createclass.DaysAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import io.reactivex.disposables.Disposable

/**
 * The weekly class timings of the batch PARAM_BATCH_CODE, by day: start, end and subject.
 * PARAM_IS_STUDENT marks a student's or parent's view.
 */
class BatchTimingActivity : BaseActivity() {

    private var request: Disposable? = null
    private val days = ArrayList<Day>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_timing)
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        if (batchCode == null) {
            showMessageRes(R.string.error_in_displaying_batch)
            finish()
            return
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.class_timings)
        val list = findViewById<RecyclerView>(R.id.rv_batch_timings)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = DaysAdapter(days)
        showProgress()
        request = userRepository.fetchBatchDetails(batchCode)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                days.clear()
                response.data?.timings?.groupBy { it.dayNumber }?.toSortedMap()?.forEach { (dayNumber, timings) ->
                    val day = Day(dayNumber, AppConstants.DAY_TEXT.nameOf(dayNumber))
                    day.timings = ArrayList(timings.sortedBy { it.start })
                    days.add(day)
                }
                list.adapter?.notifyDataSetChanged()
                findViewById<View>(R.id.tv_no_timings).visibility = if (days.isEmpty()) View.VISIBLE else View.GONE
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
        request?.dispose()
        super.onDestroy()
    }

    override fun getViewModel(): ActivityComponent? = null
}
