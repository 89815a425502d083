/*
 * Lets the user choose batch or course recipients from a list delivered to onRecipientsLoaded. It
 * has two modes. In multi-select mode it keeps selected and unselected maps keyed by recipient
 * value, plus a select-all flag, all seeded from the launching intent, and returns them as an
 * activity result. In picker mode a single radio choice is required, and its value is sent to the
 * presenter to fetch a template form; when that form arrives, VideoEditFormActivity opens. The
 * adapter exists only after recipients load, so search and select-all handlers check isInitialized
 * first.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.RecipientsAdapter
import co.valmera.app.ui.tutor.grow.videos.VideoEditFormActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.analytics.Analytics
import co.valmera.vs.R

import kotlinx.android.synthetic.main.activity_recipient_details.*

import javax.inject.Inject

class RecipientDetailsActivity : BaseActivity(), RecipientsView {

    @Inject
    lateinit var presenter: RecipientsPresenter<RecipientsView>

    lateinit var adapter: RecipientsAdapter
    /**
     * Keyed by recipient value, so selecting the same recipient again replaces its entry rather
     * than adding a second one.
     */
    var selectedRecipients = hashMapOf<Int, RecipientModel>()
    var unselectedRecipients = hashMapOf<Int, RecipientModel>()
    /**
     * 1 means the select-all toggle is on and 0 means off; it is passed to adapter.selectAll and
     * returned to the caller as PARAM_ALL_SELECTED.
     */
    var allSelected = 0
    /**
     * In picker mode this holds the chosen recipient's value; INVALID means nothing is chosen,
     * which makes submitSelection refuse and show a message.
     */
    private var selectedValue = AppConstants.STATUS.INVALID.value
    private var isUsedAsPicker = false
    private var selectedName: String? = null
    private var searchLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipient_details)
        if (intent.hasExtra("IS_USED_AS_PICKER")) {
            isUsedAsPicker = intent?.getBooleanExtra("IS_USED_AS_PICKER", false) == true
        }
        // The recipient type extra is required; without it the activity finishes before injection,
        // so the presenter is never attached.
        val type = intent.getStringExtra("PARAM_RECIPIENT_TYPE") ?: run {
            finish()
            return
        }
        // Injection must come before initViews, because initViews calls presenter.fetchRecipients.
        injectDependencies()
        initViews(type)
    }

    private fun initViews(type: String) {
        setupToolbar()
        setupSearch()
        searchLayout = findViewById(R.id.layout_search)
        searchLayout?.setOnClickListener {
            onSearchClicked()
        }
        // The adapter is created only in onRecipientsLoaded, so until then the select-all and
        // search handlers skip adapter calls.
        presenter.fetchRecipients(type)
        if (isUsedAsPicker) {
            when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                "batch" -> b_done.text = getString(R.string.add_batch)
                    "course" -> b_done.text = getString(R.string.add_course)
            }
        }
        b_done.setOnClickListener {
            submitSelection(type)
        }
        if (isUsedAsPicker) {
            tv_recipient_select_all.visibility = View.GONE
        } else {
            tv_recipient_select_all.setOnClickListener {
                // Flips between 0 and 1. For example, from 0 a tap sets 1, shows the deselect
                // label and asks the adapter to select every item.
                allSelected = if (allSelected == 1) 0 else 1
                setSelectAllLabel(allSelected == 1)
                if (::adapter.isInitialized)
                    adapter.selectAll(allSelected)
            }
        }
    }

    /**
     * Extras restore the caller's earlier selection before the list is built. Types other than
     * batch or course return without creating an adapter, and the !! throws if the response lacks
     * the list for that type.
     */
    override fun onRecipientsLoaded(recipients: NotificationRecipientsModel, type: String) {
        if (intent.hasExtra("PARAM_SELECTED_ARRAY"))
            selectedRecipients = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY").toMap()
        if (intent.hasExtra("PARAM_UNSELECTED_ARRAY"))
            unselectedRecipients = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_ARRAY").toMap()
        if (intent.hasExtra("PARAM_ALL_SELECTED"))
            allSelected = intent.getIntExtra("PARAM_ALL_SELECTED", 0)
        val arrayList: ArrayList<RecipientModel> = if (type == "batch") {
            recipients.data?.responseData?.batchData!!
        } else if (type == "course") {
            recipients.data?.responseData?.courseData!!
        } else
            return

        // In picker mode only a single item can be chosen
        if (isUsedAsPicker) {
            // Picker mode discards any seeded selection, so selectedRecipients fills only through
            // the adapter callback.
            selectedRecipients.clear()
            arrayList.forEach {
                it.type = "radio"
            }
        }

        // Marks items whose value matches a previously selected recipient, comparing every
        // selected entry against every list item.
        if (selectedRecipients.size > 0) {
            for ((_, value) in selectedRecipients) {
                arrayList.forEachIndexed { index, recipientModel ->
                    if (value.value == recipientModel.value) {
                        arrayList[index].isSelected = true
                    }
                }
            }
        }

        // An empty list leaves the adapter uninitialized, so select-all and search do nothing.
        if (arrayList.size > 0) {
            adapter = RecipientsAdapter(this@RecipientDetailsActivity, arrayList, object : RecipientsAdapter.SelectionListener {
                // Called by the adapter on each selection change. It keeps the two maps disjoint
                // by removing the value from one before putting it into the other.
                override fun started(recipient: RecipientModel, isBulkUpdate: Boolean) {
                    if (recipient.isSelected) {
                        //add to selected array
                        if (isUsedAsPicker) {
                            selectedValue = recipient.value
                            selectedName = recipient.name
                        }
                        unselectedRecipients.remove(recipient.value)
                        selectedRecipients[recipient.value] = recipient

                        // Bulk updates come from the select-all tap, which has already set the
                        // flag and label. So only an individual tap that completes the set turns
                        // allSelected to 1.
                        if (adapter.isAllSelected() && !isBulkUpdate) {
                            allSelected = 1
                            setSelectAllLabel(true)
                        }
                    } else {
                        // Clears the picker choice only when the deselected item is the one
                        // currently stored.
                        if (!recipient.isSelected && selectedValue == recipient.value) {
                            selectedValue = AppConstants.STATUS.INVALID.value
                            selectedName = null
                        }
                        //add to unselected array
                        selectedRecipients.remove(recipient.value)
                        unselectedRecipients[recipient.value] = recipient
                        // One manual deselection means not everything is selected, so the flag and
                        // label reset.
                        if (!isBulkUpdate) {
                            allSelected = 0
                            setSelectAllLabel(false)
                        }
                    }
                }
            })

            adapter.setSearchActive(false)
            rv_all_recipients.layoutManager = LinearLayoutManager(this)
            rv_all_recipients.adapter = adapter
            if (adapter.isAllSelected()) {
                setSelectAllLabel(true)
            } else {
                setSelectAllLabel(false)
            }
            updateCountLabel()
        }
    }

    private fun setSelectAllLabel(selectAll: Boolean) {
        // In picker mode the select-all view is hidden, so its label is left unchanged.
        if (isUsedAsPicker) {
            return
        }
        if (selectAll) {
            tv_recipient_select_all.text = getString(R.string.deselect_all)
        } else {
            tv_recipient_select_all.text = getString(R.string.select_all)
        }
    }

    /**
     * Counts the adapter's filtered items, so the number follows the search query; it is called
     * again after each query change.
     */
    private fun updateCountLabel() {
        when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
            "batch" -> tv_batches_label.text = getString(R.string.batches_recipientList, adapter.getFilteredItems().size)
            "course" -> tv_batches_label.text = getString(R.string.courses_recipientList, adapter.getFilteredItems().size)
        }
    }

    override fun onTemplateReady(form: TemplateForm?) {
        // A null form shows a generic error. Otherwise the edit form opens with SINGLE_TOP, and
        // the category extra from the launching intent is passed on.
        if (form == null) {
            showMessage(getString(R.string.something_went_wrong))
            return
        }

        startActivity(form.let {
            VideoEditFormActivity.createIntent(this, it, true, intent.getStringExtra("PARAM_CATEGORY_TYPE"))
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
    }

    private fun submitSelection(type: String) {
        // Picker mode needs both a non-empty selection and a valid selectedValue. A batch value
        // goes as the third argument of fetchTemplateForm and a course value as the second.
        if (isUsedAsPicker) {
            val templateId = intent.getStringExtra("PARAM_TEMPLATE_ID")
            when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                "batch" -> {
                    if (selectedRecipients.size == 0 || selectedValue == AppConstants.STATUS.INVALID.value) {
                        showMessageRes(R.string.request_choose_batch)
                        return
                    }
                    templateId?.let { presenter.fetchTemplateForm(it, null, selectedValue.toString()) }
                    selectedName?.let { trackSelection("Batch selected", it) }
                }
                "course" -> {
                    if (selectedRecipients.size == 0 || selectedValue == AppConstants.STATUS.INVALID.value) {
                        showMessageRes(R.string.request_choose_course)
                        return
                    }
                    templateId?.let {
                        presenter.fetchTemplateForm(it, selectedValue.toString(), null)
                        selectedName?.let { trackSelection("Course selected", it) }
                    }
                }
            }
        } else {
            // Multi-select mode returns both maps, the flag and the type. Result code 143 and the
            // extras are set before finish() so they go back with the result.
            with(Intent()) {
                putExtra("PARAM_ALL_SELECTED", allSelected)
                putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", selectedRecipients.toList())
                putParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY", unselectedRecipients.toList())
                putExtra("PARAM_RECIPIENT_TYPE", type)
                setResult(143, this)
                finish()
            }
        }
    }

    /**
     * Builds a map keyed by value. A null list gives an empty map, and when two recipients share a
     * value the later one wins.
     */
    private fun ArrayList<RecipientModel>?.toMap(): HashMap<Int, RecipientModel> {
        val clientsHashMap = hashMapOf<Int, RecipientModel>()
        if (this == null) return clientsHashMap
        for (recipient in this) {
            clientsHashMap[recipient.value] = recipient
        }
        return clientsHashMap
    }

    /**
     * The order follows HashMap iteration, not the order in which items were selected.
     */
    private fun HashMap<Int, RecipientModel>.toList(): ArrayList<RecipientModel> {
        val clientsHashMap = arrayListOf<RecipientModel>()
        for ((_, value) in this) {
            clientsHashMap.add(value)
        }
        return clientsHashMap
    }

    companion object IntentFactory {
        /**
         * Always sets IS_USED_AS_PICKER to true, so intents built here open picker mode.
         */
        fun createIntent(context: Context, templateId: String, type: String, category: String?): Intent {
            return Intent(context, RecipientDetailsActivity::class.java).apply {
                putExtra("IS_USED_AS_PICKER", true)
                putExtra("PARAM_TEMPLATE_ID", templateId)
                putExtra("PARAM_RECIPIENT_TYPE", type)
                putExtra("PARAM_CATEGORY_TYPE", category)
            }
        }
    }

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // The title depends on mode and type. setSupportActionBar must run before supportActionBar
        // is read for the up arrow.
        if (isUsedAsPicker) {
            when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                "batch" -> toolbar.title = resources.getString(R.string.choose_batch)
                "course" -> toolbar.title = resources.getString(R.string.choose_course)
            }
        } else {
            toolbar.title = resources.getString(R.string.select_recipients)
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow acts like back, so this path leaves without calling setResult.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupSearch() {
        // The hint text is hidden while the search view is expanded and shown again on close.
        // Returning false from the close listener lets SearchView handle the close itself.
        search_view.findViewById<View>(R.id.search_plate).setBackgroundColor(resources.getColor(R.color.white))
        search_view.setOnSearchClickListener { view -> tv_search.visibility = View.GONE }
        search_view.setOnCloseListener { tv_search.visibility = View.VISIBLE; false }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // An empty query passes null to filterList rather than an empty string. Returning true
            // marks the change as handled.
            override fun onQueryTextChange(newText: String): Boolean {
                if (::adapter.isInitialized) {
                    if (TextUtils.isEmpty(newText)) {
                        adapter.filterList(null)
                    } else {
                        adapter.filterList(newText)
                    }
                    updateCountLabel()
                }
                return true
            }
        })
    }

    /**
     * A tap on the surrounding layout expands a collapsed search view and hides the hint, matching
     * the search click listener.
     */
    private fun onSearchClicked() {
        if (search_view.isIconified) {
            tv_search.visibility = View.GONE
            search_view.isIconified = false
        }
    }

    /**
     * Only the two known event names are logged; any other name builds the map and logs nothing.
     */
    private fun trackSelection(eventName: String, data: String) {
        val map = hashMapOf<String, Any?>()
        map["ACTION"] = eventName
        when (eventName) {
            "Batch selected" -> {
                map["Batch name"] = data
                Analytics.logEvent(map, this)
            }
            "Course selected" -> {
                map["Course name"] = data
                Analytics.logEvent(map, this)
            }
        }
    }
}
