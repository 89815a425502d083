/*
 * Shows a list of schemes with a dismissable hint banner, a toolbar with an up arrow and a
 * scrolling list. onCreate runs the steps in a fixed order: it inflates the layout, injects the
 * three dependencies, then wires the toolbar, hint and list. Only then does it build the view
 * model from those injected objects. It observes the view model's scheme data and hands each
 * emission to the adapter, then asks the view model to load. The injected CompositeDisposable is
 * shared with the view model and is released in onDestroy.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R
import co.valmera.app.ViewIds
import co.valmera.app.ui.base.ActivityComponent
import core.shared.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesViewModel
import core.shared.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesViewModelFactory
import core.shared.app.ui.tutor.feemanagement.ezcredit.schemes.adapter.SchemesAdapter
import co.valmera.app.data.DataManager
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class EzCreditSchemesActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private var adapter: SchemesAdapter? = null
    private var viewModel: EzCreditSchemesViewModel? = null

    /**
     * Returns no component; this screen builds its view model in onCreate rather than through this
     * hook.
     */
    override fun getViewModel(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ezcredit_schemes)

        // Must run before the factory below reads the lateinit fields, otherwise accessing them
        // throws UninitializedPropertyAccessException.
        injector()
        setupToolBar()
        setupHintClose()
        // Creates the adapter before the observer is registered, so emitted lists are not dropped
        // by the null-safe adapter call.
        setupRecyclerView()
        viewModel = ViewModelProviders.of(this,
                EzCreditSchemesViewModelFactory(
                        dataManager,
                        compositeDisposable,
                        schedulerProvider
                )
        ).get(EzCreditSchemesViewModel::class.java)

        // The observer is tied to this activity's lifecycle, so updates stop after destruction and
        // each emitted list goes to addItems.
        viewModel?.getSchemes()?.observe(this, Observer {
            adapter?.addItems(it)
        })

        // Runs on every onCreate, including after a rotation, so the retained view model is asked
        // to load again.
        viewModel?.getAllSchemes()
    }

    private fun injector() {
        activityComponent.inject(this)
    }

    private fun setupHintClose() {
        findViewById<ImageView>(ViewIds.iv_close_hint).setOnClickListener {
            // GONE removes the banner's layout space; the choice is not saved, so the hint shows
            // again when the activity is recreated.
            findViewById<LinearLayout>(ViewIds.ll_hint).visibility = View.GONE
        }
    }

    private fun setupRecyclerView() {
        adapter = SchemesAdapter()
        findViewById<RecyclerView>(ViewIds.rvSchemes).adapter = adapter
        findViewById<RecyclerView>(ViewIds.rvSchemes).layoutManager = LinearLayoutManager(this@EzCreditSchemesActivity)
    }

    private fun setupToolBar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.title = getString(R.string.EMI_schemes)
        // The up arrow it shows is handled in onOptionsItemSelected as a back press.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The same injected CompositeDisposable is handed to the view model, so this also cancels
        // its pending requests. It is kept across a configuration change, since the view model is
        // retained, and the check skips a second dispose.
        if (!isChangingConfigurations && !compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Consumes the up-arrow event by returning true; other items fall through to the base
            // class.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
