/*
 * Keeps every tag in items, which the adapter shows and edits in place. A checkbox toggle sets
 * that tag's isSelected, and a tag created on the server is appended already selected. Done
 * returns this same list as the result, while up navigation finishes without setting a result.
 * Server calls are kept in disposables and cleared in onDestroy.
 */
package co.valmera.app.ui.common.freeresources.selecttags

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.vs.R
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * Picks tags from param_selectable_list (their isSelected flags are the starting picks) and hands
 * the whole list back under PARAM_ITEMS with the flags as picked. With PARAM_SHOW_ADD_OPTION a new
 * tag can be created on the server and is added picked.
 */
class SelectTagsActivity : BaseActivity() {

    /**
     * The single list shared by the adapter and the result. It holds the intent's tags in their
     * order, followed by tags added here.
     */
    private val items = ArrayList<NameId>()
    private val disposables = CompositeDisposable()
    private lateinit var adapter: TagsAdapter

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_tags)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.select_tags)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra leaves the list empty.
        intent.getParcelableArrayListExtra<NameId>(PARAM_SELECTABLE_LIST)?.let { items.addAll(it) }
        adapter = TagsAdapter(items)
        val list = findViewById<RecyclerView>(R.id.rv_tags)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        val addRow = findViewById<View>(R.id.ll_add_tag)
        // The add row is hidden unless the caller sets the flag. The button's listener is set
        // either way.
        addRow.visibility = if (intent.getBooleanExtra(PARAM_SHOW_ADD_OPTION, false)) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_add_tag).setOnClickListener { addTag() }
    }

    private fun addTag() {
        val input = findViewById<EditText>(R.id.et_tag_name)
        val name = input.text.toString().trim()
        // The name is trimmed first, so input of only spaces counts as empty and nothing is sent.
        if (name.isEmpty()) {
            showSnackbar(getString(R.string.enter_tag_name))
            return
        }
        val body = JsonObject()
        body.addProperty("name", name)
        showProgress()
        disposables.add(userRepository.createStudyMaterialTag(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    hideProgress()
                    // A response without data ends here, with progress hidden and the typed name
                    // left in place.
                    val tag = response.data ?: return@subscribe
                    tag.setIsSelected(true)
                    items.add(tag)
                    // The tag is appended, so only one row is inserted. The input is cleared only
                    // on success, so a failed name can be sent again.
                    adapter.notifyItemInserted(items.size - 1)
                    input.setText("")
                }, { throwable ->
                    hideProgress()
                    onError(RetrofitException.from(throwable).error)
                }))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu?.findItem(R.id.option_1)?.setTitle(R.string.done)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.option_1 -> {
                // The whole list is returned, picked or not. The caller tells the picks apart by
                // isSelected.
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PARAM_ITEMS, items))
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // clear drops pending callbacks, so none of them runs against the finished activity's
        // views.
        disposables.clear()
        super.onDestroy()
    }

    private class TagsAdapter(private val tags: ArrayList<NameId>) : RecyclerView.Adapter<TagsAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val check: CheckBox = view.findViewById(R.id.cb_tag)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_tag, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val tag = tags[position]
            // The recycled holder's old listener still points at its previous tag. Setting
            // isChecked before removing it would flip that other tag's flag.
            holder.check.setOnCheckedChangeListener(null)
            holder.check.text = tag.name
            holder.check.isChecked = tag.isSelected
            // The listener holds this tag, so a toggle writes straight into the shared list.
            holder.check.setOnCheckedChangeListener { _, checked -> tag.setIsSelected(checked) }
        }

        override fun getItemCount(): Int = tags.size
    }

    companion object {
        const val PARAM_SELECTABLE_LIST = "param_selectable_list"
        const val PARAM_SHOW_ADD_OPTION = "PARAM_SHOW_ADD_OPTION"
        const val PARAM_ITEMS = "PARAM_ITEMS"
    }
}
