package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.databinding.ActivityAllBatchesBinding
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.vs.R
import io.reactivex.disposables.CompositeDisposable
import shared.app.core.ui.common.HomeRowsAdapter

/**
 * Every batch of the signed-in user: the batches a tutor teaches, or the ones a student is in.
 * A tapped batch opens its details.
 */
class AllBatchesActivity : BaseActivity() {

    private lateinit var binding: ActivityAllBatchesBinding
    private val disposables = CompositeDisposable()
    private val adapter = HomeRowsAdapter { row -> row.key?.let { openBatch(it) } }

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllBatchesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.all_batches)
        binding.rvAllBatches.layoutManager = LinearLayoutManager(this)
        binding.rvAllBatches.adapter = adapter
        loadBatches()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun loadBatches() {
        val batches = if (userRepository.roleType == AppConstants.ROLE_TYPE.TUTOR.value) {
            userRepository.fetchTutorBatches()
        } else {
            userRepository.fetchUserBatches(userRepository.userId)
        }
        binding.pbAllBatches.visibility = View.VISIBLE
        disposables.add(batches.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ response ->
            binding.pbAllBatches.visibility = View.GONE
            showBatches(response.data?.batchesList ?: arrayListOf())
        }, { throwable ->
            binding.pbAllBatches.visibility = View.GONE
            binding.tvAllBatchesEmpty.text = RetrofitException.from(throwable).error ?: getString(R.string.api_default_error)
            binding.tvAllBatchesEmpty.visibility = View.VISIBLE
        }))
    }

    private fun showBatches(batches: List<BatchBaseModel>) {
        adapter.setRows(batches.map { HomeRowsAdapter.Row(it.name, it.batchCode, it.batchCode) })
        binding.tvAllBatchesEmpty.setText(R.string.no_batches_created)
        binding.tvAllBatchesEmpty.visibility = if (batches.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openBatch(batchCode: String) {
        val model = DeeplinkModel()
        model.screen = "SCREEN_BATCH_DETAILS"
        model.paramOne = batchCode
        model.paramTwo = "OVERVIEW"
        DeeplinkNavigator.openDeeplink(this, model, null)
    }
}
