/*
 * Shows one store course item when built with newContentInstance, or one folder's listing fetched
 * from the user repository when built with newFolderInstance; the presence of the content argument
 * decides which. Folder rows route taps by type: folders and non-video items go to the host
 * ContentListener, videos open OnlineExoPlayerActivity, and locked items show a message.
 * updateBuyButton sets the buy button from the purchased flag and amount, which showContent or
 * onFolderLoaded fill in, and from the host's payment amount. Returning from the player reloads
 * the folder.
 */
package app.core.main.ui.common.videostore.batchdetail.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.content.ContentListModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.vs.R
import io.reactivex.disposables.CompositeDisposable

/**
 * One folder of a store course (its sub-folders, videos and documents, locked until bought) or one
 * item's details; a video opens in the protected player. With a buy button while the course is
 * not the user's.
 */
class BatchContentFragment : Fragment() {

    /** The host: where a tap leads, and the buying. */
    interface ContentListener {
        fun onFolderSelected(folderId: Int, amount: Long, courseId: Int, title: String)
        fun onContentOpened(courseId: Int, contentModel: ContentBaseModel?, amount: Long, title: String)
        fun onResultEmpty()
        fun isPurchasedViaInstallment(): Boolean
        fun showInstallmentAlert()
        fun proceedToPayment()
        fun closeActivity()
        fun getAmount(): Long?
        fun getPaymentAmount(): Long?
        fun shouldShowInstallmentAlert(): Boolean
    }

    /**
     * Null when the host activity does not implement ContentListener; taps and the buy button then
     * do nothing.
     */
    private var listener: ContentListener? = null
    private val disposables = CompositeDisposable()
    private val items = ArrayList<ContentBaseModel>()
    /**
     * Fallback price for the buy button, and for navigation when the host's getAmount is null.
     */
    private var amount = 0L
    private var purchased = false

    /**
     * requireArguments throws unless the fragment came from one of the factories, both of which
     * store this id.
     */
    private val courseId get() = requireArguments().getInt(ARG_COURSE_ID)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? ContentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_buy_course).setOnClickListener { onBuyClicked() }
        // Only newContentInstance stores this argument, so null here means folder mode.
        val content = requireArguments().getSerializable(ARG_CONTENT) as ContentBaseModel?
        if (content != null) {
            showContent(view, content)
        } else {
            val list = view.findViewById<RecyclerView>(R.id.rv_contents)
            list.layoutManager = LinearLayoutManager(view.context)
            list.adapter = ContentAdapter()
            loadFolder(view)
        }
    }

    private fun onBuyClicked() {
        val host = listener ?: return
        // When the host asks for it, the instalment alert is shown instead of going straight to
        // payment.
        if (host.shouldShowInstallmentAlert()) host.showInstallmentAlert() else host.proceedToPayment()
    }

    private fun showContent(view: View, content: ContentBaseModel) {
        view.findViewById<TextView>(R.id.tv_content_title).text = content.name
        view.findViewById<TextView>(R.id.tv_content_description).apply {
            text = content.description
            visibility = View.VISIBLE
        }
        // A single item counts as bought when it is not locked; its price comes from the host, or
        // 0.
        purchased = content.isLocked == 0
        amount = listener?.getPaymentAmount() ?: 0L
        updateBuyButton(view)
    }

    private fun loadFolder(view: View) {
        // Loading needs a BaseActivity host for the repository and schedulers; under any other
        // host the list stays empty. The isAdded checks drop results that arrive after the
        // fragment is detached.
        val host = activity as? BaseActivity ?: return
        disposables.add(host.userRepository.fetchCourseContents(courseId, requireArguments().getInt(ARG_FOLDER_ID))
            .subscribeOn(host.schedulerProvider.io())
            .observeOn(host.schedulerProvider.ui())
            .subscribe({ response -> if (isAdded) onFolderLoaded(view, response) }, { throwable ->
                if (isAdded) host.onError((throwable as? RetrofitException)?.error)
            }))
    }

    private fun onFolderLoaded(view: View, response: ContentListModel) {
        // A response without data leaves the screen unchanged.
        val data = response.data ?: return
        view.findViewById<TextView>(R.id.tv_content_title).text = data.folderName
        items.clear()
        // With the free-content flag set (1), only the free items and folders are listed.
        val freeOnly = requireArguments().getInt(ARG_FREE, -1) == 1
        // Example with the flag set: a folder, a video with isFree 0 and a document with isFree 1
        // leave the folder and the document. Without the argument the default -1 keeps every item.
        items.addAll(data.contents.filter { !freeOnly || it.isFree == 1 || it.type == TYPE_FOLDER })
        view.findViewById<RecyclerView>(R.id.rv_contents).adapter?.notifyDataSetChanged()
        view.findViewById<TextView>(R.id.tv_content_empty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Also fires when filtering removed every item.
        if (items.isEmpty()) listener?.onResultEmpty()
        // A purchased folder that still carries an amount is not treated as bought: isPurchased 1
        // with amount 49900 keeps the button available.
        purchased = data.isPurchased == 1 && data.amount == 0L
        amount = data.amount
        updateBuyButton(view)
    }

    private fun updateBuyButton(view: View) {
        val button = view.findViewById<Button>(R.id.btn_buy_course)
        // The host's amount is what is charged; the folder's is shown when the host has none.
        val toPay = listener?.getPaymentAmount()?.takeIf { it > 0 } ?: amount
        // The label below is set even while the button is hidden.
        button.visibility = if (!purchased && toPay > 0) View.VISIBLE else View.GONE
        button.text = getString(R.string.buy_course, CommonOnlinePayActivity.formatRupees(toPay))
    }

    private fun onItemClicked(item: ContentBaseModel) {
        val host = listener ?: return
        val title = item.name ?: ""
        // Order matters: folders are checked first, so a locked folder still opens, and locked
        // items are stopped before a video can reach the player.
        when {
            item.type == TYPE_FOLDER -> host.onFolderSelected(item.id, host.getAmount() ?: amount, courseId, title)
            item.isLocked == 1 -> (activity as? BaseActivity)?.showMessageRes(R.string.course_locked)
            item.type == "video" -> startActivityForResult(OnlineExoPlayerActivity.newInstance(requireContext(), item), REQUEST_PLAYER)
            else -> host.onContentOpened(courseId, item, host.getAmount() ?: amount, title)
        }
    }

    /** The player has stored where it was left: the list takes that up for the next tap. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any player result reloads the folder, whatever its resultCode; nothing happens once the
        // view is gone.
        if (requestCode == REQUEST_PLAYER) view?.let { loadFolder(it) }
    }

    override fun onDestroyView() {
        // Each subscription holds the view, so clearing here stops late responses from writing
        // into a destroyed one.
        disposables.clear()
        super.onDestroyView()
    }

    private inner class ContentAdapter : RecyclerView.Adapter<ContentAdapter.Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_course_content, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.name.text = item.name
            holder.status.text = when {
                item.type == TYPE_FOLDER -> ""
                item.isLocked == 1 -> getString(R.string.course_locked)
                item.isFree == 1 -> getString(R.string.course_free)
                else -> ""
            }
            // The listener is replaced on each bind, so a recycled row acts on the item it now
            // shows.
            holder.itemView.setOnClickListener { onItemClicked(item) }
        }

        override fun getItemCount() = items.size

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_item_name)
            val status: TextView = view.findViewById(R.id.tv_item_status)
        }
    }

    companion object {
        private const val ARG_FOLDER_ID = "folderId"
        private const val ARG_COURSE_ID = "courseId"
        private const val ARG_FREE = "isFreeContent"
        private const val ARG_CONTENT = "content"
        const val TYPE_FOLDER = "folder"
        private const val REQUEST_PLAYER = 1

        fun newFolderInstance(folderId: Int, courseId: Int, isFreeContent: Int) = BatchContentFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_FOLDER_ID, folderId)
                putInt(ARG_COURSE_ID, courseId)
                putInt(ARG_FREE, isFreeContent)
            }
        }

        fun newContentInstance(courseId: Int, contentModel: ContentBaseModel) = BatchContentFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_COURSE_ID, courseId)
                putSerializable(ARG_CONTENT, contentModel)
            }
        }
    }
}
