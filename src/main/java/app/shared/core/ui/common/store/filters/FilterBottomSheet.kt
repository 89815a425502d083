/*
 * Edits RecipientFilter copies made in setFilters. bindFilters rebuilds the whole container from
 * them: range inputs for range filters, and checkboxes plus an optional See all link for the rest.
 * Apply gives the listener a new list holding the same edited copies, then dismisses. Clear resets
 * every selection and redraws. See all starts AllFiltersActivity with the filter's selections and
 * its position in the list. onActivityResult uses that position to write the returned selections
 * back, then redraws.
 */
package app.shared.core.ui.common.store.filters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity
import co.valmera.vs.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The store's filters: the first options of each filter to tick, "See all" for the rest (the
 * all-filters screen), min and max for a range, and Apply, which hands the filters with their
 * selections to the listener. Works on copies, so closing without Apply changes nothing.
 */
class FilterBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun onFiltersApplied(filters: ArrayList<RecipientFilter>)
    }

    private var listener: Listener? = null
    /**
     * The sheet's working filters. getFilters returns this live list, including edits that have
     * not been applied.
     */
    private val filters = ArrayList<RecipientFilter>()

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setFilters(filters: ArrayList<RecipientFilter>) {
        this.filters.clear()
        filters.forEach { this.filters.add(it.copy()) }
        // When the view already exists, the filters are redrawn at once. Otherwise onViewCreated
        // binds them.
        view?.let { bindFilters(it) }
    }

    fun getFilters(): ArrayList<RecipientFilter> = filters

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_store_filter_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFilters(view)
        view.findViewById<View>(R.id.btn_apply_filters).setOnClickListener {
            listener?.onFiltersApplied(ArrayList(filters))
            dismiss()
        }
        view.findViewById<View>(R.id.tv_clear_filters).setOnClickListener {
            filters.forEach {
                it.selectedOptions.clear()
                it.selectedMin = 0
                // A selectedMax of 0 marks a range as unset when binding, so after clearing, the
                // range inputs come back empty.
                it.selectedMax = 0
            }
            bindFilters(view)
        }
    }

    private fun bindFilters(root: View) {
        val container = root.findViewById<LinearLayout>(R.id.ll_store_filters)
        // The container is rebuilt from nothing each time, so old views and their listeners never
        // stay behind.
        container.removeAllViews()
        val context = root.context
        filters.forEachIndexed { position, filter ->
            container.addView(TextView(context).apply { text = filter.name })
            if (filter.filterType.equals("range", true)) {
                // Min and max inputs, filled while a range is set; an empty one stands for its limit.
                val set = filter.selectedMax != 0
                val min = rangeInput(context, filter.key + ":min", filter.minLimit, if (set) filter.selectedMin else null)
                val max = rangeInput(context, filter.key + ":max", filter.maxLimit, if (set) filter.selectedMax else null)
                val watcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // Any edit reads both inputs, and an empty or non-numeric one falls back
                        // to its limit. Example: with minLimit 0, an empty min and a max of 500
                        // store 0 and 500.
                        filter.selectedMin = min.text.toString().toIntOrNull() ?: filter.minLimit
                        filter.selectedMax = max.text.toString().toIntOrNull() ?: filter.maxLimit
                    }
                }
                min.addTextChangedListener(watcher)
                max.addTextChangedListener(watcher)
                container.addView(min)
                container.addView(max)
                // Range filters get no checkboxes and no See all link.
                return@forEachIndexed
            }
            // Ticked options outside the first few are listed too, so they can be unticked here.
            val shown = LinkedHashMap<Int, NameId>()
            // Keyed by id in insertion order, so the first options keep their order. Ticked
            // options that are not among them follow, with no duplicates. Example: options 1, 2
            // and 3 with 2 and 9 ticked show 1, 2, 3 and 9.
            filter.options.forEach { shown[it.id] = it }
            filter.selectedOptions.values.forEach { shown.putIfAbsent(it.id, it) }
            shown.values.forEach { option ->
                container.addView(CheckBox(context).apply {
                    text = option.name
                    tag = filter.key + ":" + option.id
                    isChecked = filter.selectedOptions.containsKey(option.id)
                    setOnCheckedChangeListener { _, checked ->
                        if (checked) {
                            // A radio filter is emptied before the new option is stored, which
                            // keeps at most one option selected.
                            if (filter.filterType.equals("radio", true)) filter.selectedOptions.clear()
                            filter.selectedOptions[option.id] = option
                        } else {
                            filter.selectedOptions.remove(option.id)
                        }
                        // For a radio filter, the redraw unticks the other boxes. Other types need
                        // no redraw, because each box already matches the map.
                        if (filter.filterType.equals("radio", true)) bindFilters(root)
                    }
                })
            }
            // See all appears only when the filter reports more options than it carries.
            if (filter.totalOptions > filter.options.size) {
                container.addView(TextView(context).apply {
                    setText(R.string.see_all_filters)
                    tag = "see_all:" + filter.key
                    setOnClickListener { openAllFilters(position, filter) }
                })
            }
        }
    }

    private fun rangeInput(context: Context, tag: String, limit: Int, value: Int?) = EditText(context).apply {
        this.tag = tag
        inputType = InputType.TYPE_CLASS_NUMBER
        // The hint shows the limit, which is the value an empty input stands for.
        hint = limit.toString()
        value?.let { setText(it.toString()) }
    }

    private fun openAllFilters(position: Int, filter: RecipientFilter) {
        startActivityForResult(Intent(requireContext(), AllFiltersActivity::class.java)
            .putExtra("EXTRA_TYPE_ID", filter.id)
            .putExtra("EXTRA_TITLE", filter.name)
            .putExtra("EXTRA_TYPE", filter.filterType)
            .putExtra("SELECTED_IDS", HashMap(filter.selectedOptions))
            .putExtra("POSITION", position), REQUEST_ALL_FILTERS)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are cancelled or belong to another request leave the filters as they are.
        if (requestCode != REQUEST_ALL_FILTERS || resultCode != Activity.RESULT_OK || data == null) return
        val position = data.getIntExtra("POSITION", -1)
        // A missing extra, or one that is not a HashMap, ends handling here.
        val selected = data.getSerializableExtra("SELECTED_IDS") as? HashMap<Int, NameId> ?: return
        // A missing position gives -1, and getOrNull turns that or any out-of-range index into
        // null, so nothing changes.
        filters.getOrNull(position)?.let {
            // The filter's selections are replaced by a new map made from the result.
            it.selectedOptions = HashMap(selected)
            view?.let { root -> bindFilters(root) }
        }
    }

    companion object {
        /**
         * The request code that lets onActivityResult pick out the all-filters result.
         */
        const val REQUEST_ALL_FILTERS = 4120
    }
}
