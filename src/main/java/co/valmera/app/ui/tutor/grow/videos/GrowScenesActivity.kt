package co.valmera.app.ui.tutor.grow.videos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.grow.videos.Scene
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R

/**
 * Picks an image for each scene element of a video template. The result, SCENE_IMAGES_MAP, maps
 * each element's variable to the picked image, starting from the selection passed in.
 */
class GrowScenesActivity : BaseActivity() {

    companion object {
        private const val REQ_PICK_IMAGE = 202108

        fun createIntent(
            context: Context,
            selectedScenes: ArrayList<Scene>,
            sceneImagesMap: HashMap<String, Uri>?,
            categoryType: String?
        ): Intent = Intent(context, GrowScenesActivity::class.java)
            .putParcelableArrayListExtra("PARAM_SCENES", selectedScenes)
            .putExtra("SCENE_IMAGES_MAP", sceneImagesMap ?: HashMap<String, Uri>())
            .putExtra("PARAM_CATEGORY_TYPE", categoryType)
    }

    private val variableNames = arrayListOf<String>()
    private var sceneImages = HashMap<String, Uri>()
    /** The element whose image is being picked. */
    private var pickingFor: String? = null
    private lateinit var adapter: ElementsAdapter

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grow_scenes)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        intent.getParcelableArrayListExtra<Scene>("PARAM_SCENES")?.forEach { scene ->
            scene.sceneElements?.forEach { element -> element.variableName?.let { variableNames.add(it) } }
        }
        @Suppress("UNCHECKED_CAST")
        ((savedInstanceState ?: intent.extras)?.getSerializable("SCENE_IMAGES_MAP") as? HashMap<String, Uri>)?.let { sceneImages = HashMap(it) }
        pickingFor = savedInstanceState?.getString("STATE_PICKING_FOR")

        adapter = ElementsAdapter()
        findViewById<RecyclerView>(R.id.rv_scene_elements).apply {
            layoutManager = LinearLayoutManager(this@GrowScenesActivity)
            adapter = this@GrowScenesActivity.adapter
        }
        findViewById<View>(R.id.btn_scenes_done).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("SCENE_IMAGES_MAP", sceneImages))
            finish()
        }
    }

    private fun pickImage(variableName: String) {
        pickingFor = variableName
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        val key = pickingFor
        if (requestCode == REQ_PICK_IMAGE && resultCode == Activity.RESULT_OK && uri != null && key != null) {
            sceneImages[key] = uri
            adapter.notifyDataSetChanged()
        }
        pickingFor = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("SCENE_IMAGES_MAP", sceneImages)
        outState.putString("STATE_PICKING_FOR", pickingFor)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class ElementsAdapter : RecyclerView.Adapter<ElementsAdapter.Holder>() {

        override fun getItemCount() = variableNames.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_scene_element, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val name = variableNames[position]
            holder.name.text = name
            holder.pick.text = getString(if (sceneImages.containsKey(name)) R.string.change_image else R.string.pick_image)
            holder.pick.setOnClickListener { pickImage(name) }
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_scene_element_name)
            val pick: TextView = view.findViewById(R.id.tv_scene_element_pick)
        }
    }
}
