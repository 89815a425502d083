/*
 * Reads the item list, the pre-marked item and the option type from the intent, and shows the
 * items in a RecyclerView. The row whose id equals the pre-marked item's id is marked. A
 * RESULT_CANCELED answer is set in onCreate, so backing out or pressing up still returns the list
 * and the type. A tap on any row replaces that answer with RESULT_OK plus the tapped item and
 * finishes. The list itself is not changed here, so the caller gets back the items it sent.
 */
package co.valmera.app.ui.tutor.createbatch.selectitem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R

/**
 * Picks one item (a subject or a faculty, by param_add_option_type) from param_selectable_list;
 * param_selected_item is marked. Always answers with the list and the option type: RESULT_OK with
 * the pick under param_selected_item, or RESULT_CANCELED when left without one.
 */
class SelectActivity : BaseActivity() {

    private var items = ArrayList<NameId>()
    private var selected: NameId? = null
    /**
     * Subject is kept when the extra is missing or is not an ADD_OPTION_TYPE.
     */
    private var optionType: AppConstants.ADD_OPTION_TYPE = AppConstants.ADD_OPTION_TYPE.Subject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        // A missing list becomes empty, which shows the empty label over an empty RecyclerView.
        items = intent.getParcelableArrayListExtra("param_selectable_list") ?: arrayListOf()
        selected = intent.getParcelableExtra("param_selected_item")
        (intent.getSerializableExtra("param_add_option_type") as? AppConstants.ADD_OPTION_TYPE)?.let { optionType = it }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Any type other than Faculty gets the subject title.
        supportActionBar?.setTitle(if (optionType == AppConstants.ADD_OPTION_TYPE.Faculty) R.string.select_faculty else R.string.select_subject)
        val list = findViewById<RecyclerView>(R.id.rv_select_items)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = ItemsAdapter()
        findViewById<View>(R.id.tv_select_empty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Set before any tap so that every way out carries the list and the type; onItemPicked
        // overwrites it.
        setResult(Activity.RESULT_CANCELED, answer())
    }

    /**
     * Builds a fresh Intent on each call, so the cancel answer and the pick answer never share
     * extras.
     */
    private fun answer(): Intent = Intent()
        .putParcelableArrayListExtra("param_selectable_list", items)
        .putExtra("param_add_option_type", optionType)

    private fun onItemPicked(item: NameId) {
        setResult(Activity.RESULT_OK, answer().putExtra("param_selected_item", item))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getViewModel(): ActivityComponent? = null

    private inner class ItemsAdapter : RecyclerView.Adapter<ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
            ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_batch_tab_row, parent, false))

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = items[position]
            holder.name.text = item.name
            // Compared by id, because the marked item arrives as its own parcelled object,
            // separate from the list's items.
            val isSelected = selected?.id == item.id
            holder.state.visibility = if (isSelected) View.VISIBLE else View.GONE
            // The label is set on every bind but is visible only on the marked row.
            holder.state.setText(R.string.selected)
            // Any row can be picked, the marked one included; picking it again still answers
            // RESULT_OK.
            holder.itemView.setOnClickListener { onItemPicked(item) }
        }

        override fun getItemCount(): Int = items.size
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds the item name; the subtitle view below carries only the selected label.
         */
        val name: TextView = view.findViewById(R.id.tv_row_title)
        val state: TextView = view.findViewById(R.id.tv_row_subtitle)
    }
}
