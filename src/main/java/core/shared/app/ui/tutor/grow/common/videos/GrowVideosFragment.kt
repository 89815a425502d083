/*
 * Lists the video templates of the category passed to newInstance, or all templates when it is
 * null. It takes MarketingCollateralViewModel from the host activity, so it shares that instance,
 * and its loading flag, with the posters tab. It observes the templates LiveData and then asks for
 * a fetch. A tapped template opens its preview in GrowVideoPlayActivity.
 */
package core.shared.app.ui.tutor.grow.common.videos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.grow.videos.VideoTemplate
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.tutor.grow.videos.GrowVideoPlayActivity
import co.valmera.vs.R
import core.shared.app.ui.tutor.grow.common.viewmodel.MarketingCollateralViewModel

/** The videos tab: the category's video templates; a template opens its preview. */
class GrowVideosFragment : Fragment() {

    companion object {
        private const val ARG_CATEGORY = "PARAM_CATEGORY_INFO"

        /**
         * The category travels in the arguments so it survives the fragment being recreated. A
         * null category is read back as null.
         */
        fun newInstance(category: String?) = GrowVideosFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY, category) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_grow_videos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a BaseActivity, or the cast throws. Its vmFactory builds the
        // activity-scoped view model.
        val host = requireActivity() as BaseActivity
        val viewModel = ViewModelProvider(host, host.vmFactory)[MarketingCollateralViewModel::class.java]
        // Read once and used both for the fetch and for the preview each template opens.
        val category = arguments?.getString(ARG_CATEGORY)
        val list = view.findViewById<RecyclerView>(R.id.rv_templates)
        val empty = view.findViewById<TextView>(R.id.tv_templates_empty)
        // A tapped template opens as a template preview. In the all-categories tab the category is
        // null, so the template's own categoryType is passed instead.
        val adapter = TemplatesAdapter { template ->
            startActivity(GrowVideoPlayActivity.createTemplateIntent(host, template, "SOURCE_SCREEN_TEMPLATE", category ?: template.categoryType))
        }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The observer is tied to the view's lifecycle: it gets the latest value while the view is
        // started and is removed when the view is destroyed.
        viewModel.templatesLiveData.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> viewModel.setLoading(true)
                Status.SUCCESS -> {
                    viewModel.setLoading(false)
                    adapter.setTemplates(it.data ?: arrayListOf())
                    // The empty message shows only after a successful fetch with no templates. A
                    // null list counts as empty.
                    empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }
                Status.ERROR -> {
                    viewModel.setLoading(false)
                    // A failure leaves the list as it was and passes the error's message, which
                    // may be null, to the host.
                    host.onError(it.error?.localizedMessage)
                }
                else -> {}
            }
        }
        viewModel.fetchTemplates(category)
    }

    private class TemplatesAdapter(private val onClick: (VideoTemplate) -> Unit) : RecyclerView.Adapter<TemplatesAdapter.Holder>() {

        private val templates = arrayListOf<VideoTemplate>()

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setTemplates(list: List<VideoTemplate>) {
            templates.clear()
            templates.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_grow_template, parent, false))

        override fun getItemCount() = templates.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val template = templates[position]
            holder.title.text = template.title
            // The listener is set on every bind so that a recycled row opens the template it now
            // shows, not the one it held before.
            holder.itemView.setOnClickListener { onClick(template) }
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.tv_template_title)
        }
    }
}
