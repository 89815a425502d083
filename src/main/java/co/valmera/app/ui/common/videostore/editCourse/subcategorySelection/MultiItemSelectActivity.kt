package co.valmera.app.ui.common.videostore.editCourse.subcategorySelection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R

/**
 * Picks several of param_selectable_list (names with ids, or categories), starting from
 * param_selected_items, and hands the picks back under param_selected_items with the caller's
 * PARAM_CAT_ID and PARAM_POS, so it knows which row they are for.
 */
class MultiItemSelectActivity : BaseActivity() {

    private val items = ArrayList<NameId>()
    private val picked = LinkedHashSet<Int>()

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_item_select)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = intent.getStringExtra(PARAM_TITLE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        intent.getParcelableArrayListExtra<Parcelable>(PARAM_SELECTABLE_LIST)?.forEach { items.add(toNameId(it)) }
        intent.getParcelableArrayListExtra<Parcelable>(PARAM_SELECTED_ITEMS)?.forEach { picked.add(toNameId(it).id) }

        val list = findViewById<RecyclerView>(R.id.rv_items)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = ItemsAdapter()
        findViewById<Button>(R.id.btn_done).setOnClickListener { finishWithPicks() }
    }

    private fun toNameId(item: Parcelable): NameId = when (item) {
        is NameId -> item
        is CategoryResponse -> NameId(item.name, item.id)
        else -> NameId(item.toString(), -1)
    }

    private fun finishWithPicks() {
        val result = ArrayList(items.filter { picked.contains(it.id) })
        setResult(Activity.RESULT_OK, Intent()
            .putParcelableArrayListExtra(PARAM_SELECTED_ITEMS, result)
            .putExtra(PARAM_CAT_ID, intent.getIntExtra(PARAM_CAT_ID, -1))
            .putExtra(PARAM_POS, intent.getIntExtra(PARAM_POS, -1)))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class ItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val box = holder.itemView as CheckBox
            box.setOnCheckedChangeListener(null)
            box.text = item.name
            box.isChecked = picked.contains(item.id)
            box.setOnCheckedChangeListener { _, checked -> if (checked) picked.add(item.id) else picked.remove(item.id) }
        }
    }

    companion object {
        const val PARAM_SELECTABLE_LIST = "param_selectable_list"
        const val PARAM_SELECTED_ITEMS = "param_selected_items"
        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_TITLE = "PARAM_TITLE"
        const val PARAM_CAT_ID = "PARAM_CAT_ID"
        const val PARAM_POS = "PARAM_POS"

        fun newIntent(context: Context, selectable: ArrayList<NameId>, selected: ArrayList<NameId>, type: Int,
                      categoryId: Int, position: Int, title: String): Intent =
            Intent(context, MultiItemSelectActivity::class.java)
                .putParcelableArrayListExtra(PARAM_SELECTABLE_LIST, selectable)
                .putParcelableArrayListExtra(PARAM_SELECTED_ITEMS, selected)
                .putExtra(PARAM_TYPE, type)
                .putExtra(PARAM_CAT_ID, categoryId)
                .putExtra(PARAM_POS, position)
                .putExtra(PARAM_TITLE, title)
    }
}
