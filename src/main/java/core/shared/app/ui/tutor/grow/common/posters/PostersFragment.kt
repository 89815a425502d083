/*
 * Shows the posters of the category passed to newInstance, or all posters when it is null. It
 * takes MarketingCollateralViewModel from the host activity, so it shares that instance, and its
 * loading flag, with the videos tab. It observes the posters LiveData first and then asks for a
 * fetch. Each new view fetches again, because the fetch is started in onViewCreated.
 */
package core.shared.app.ui.tutor.grow.common.posters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.grow.posters.PostersModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.vs.R
import com.bumptech.glide.Glide
import core.shared.app.ui.tutor.grow.common.viewmodel.MarketingCollateralViewModel

/** The posters tab: the category's marketing posters. */
class PostersFragment : Fragment() {

    companion object {
        private const val ARG_CATEGORY = "PARAM_CATEGORY_INFO"

        /**
         * The category travels in the arguments so it survives the fragment being recreated. A
         * null category is stored as null and read back as null.
         */
        fun newInstance(category: String?) = PostersFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY, category) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_grow_posters, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a BaseActivity, or the cast throws. Its vmFactory builds the view
        // model, which is scoped to the activity.
        val host = requireActivity() as BaseActivity
        val viewModel = ViewModelProvider(host, host.vmFactory)[MarketingCollateralViewModel::class.java]
        val list = view.findViewById<RecyclerView>(R.id.rv_posters)
        val empty = view.findViewById<TextView>(R.id.tv_posters_empty)
        val adapter = PostersAdapter()
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The observer is tied to the view's lifecycle, so it gets values only while the view is
        // started and stops when the view is destroyed. It sees the latest value, not necessarily
        // every one.
        viewModel.postersLiveData.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> viewModel.setLoading(true)
                Status.SUCCESS -> {
                    viewModel.setLoading(false)
                    adapter.setPosters(it.data ?: arrayListOf())
                    // The empty message shows only after a successful fetch with no posters. A
                    // null list counts as empty.
                    empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }
                Status.ERROR -> {
                    viewModel.setLoading(false)
                    // A failure leaves the list as it was, and hands the error's message, which
                    // may be null, to the host.
                    host.onError(it.error?.localizedMessage)
                }
                else -> {}
            }
        }
        viewModel.fetchPosters(arguments?.getString(ARG_CATEGORY))
    }

    private class PostersAdapter : RecyclerView.Adapter<PostersAdapter.Holder>() {

        private val posters = arrayListOf<PostersModel.Poster>()

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setPosters(list: List<PostersModel.Poster>) {
            posters.clear()
            posters.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_grow_poster, parent, false))

        override fun getItemCount() = posters.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val poster = posters[position]
            holder.title.text = poster.title
            // Glide ties the load to the row's view, and a new load into the same view cancels the
            // earlier one, so a recycled row does not show a stale poster.
            Glide.with(holder.image).load(poster.imageUrl).into(holder.image)
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.iv_poster)
            val title: TextView = view.findViewById(R.id.tv_poster_title)
        }
    }
}
