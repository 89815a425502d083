/*
 * Shows the tutor's videos in a RecyclerView and passes each row's share, download and delete taps
 * to a VideoActionListener. Lists come in through updateList, which keeps each videoId only once.
 * A delete tap remembers the id so that notifyVideoDeleted can drop that row once the delete goes
 * through. Tapping a row opens GrowVideoPlayActivity for that video.
 */
package shared.common.app.ui.features.grow.videos.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.grow.videos.MyVideoTemplateModel
import co.valmera.app.ui.tutor.grow.videos.GrowVideoPlayActivity
import co.valmera.vs.R

/** The tutor's videos: each opens in the player, and can be shared, downloaded or deleted. */
class VideoListAdapter : RecyclerView.Adapter<VideoListAdapter.VideoHolder>() {

    interface VideoActionListener {
        fun onDeleteClick(videoId: String)

        /** data: the text shared with the video. */
        fun onShareClick(isWhatsapp: Boolean, title: String?, url: String?, data: String?)

        fun onDownloadClick(title: String?, url: String?, data: String?)
    }

    private val videos = arrayListOf<MyVideoTemplateModel>()
    private var listener: VideoActionListener? = null
    /** The video whose delete was last asked for. */
    private var pendingDeleteId: String? = null

    fun setVideoActionListener(listener: VideoActionListener) {
        this.listener = listener
    }

    /** clear: the list is the first page, replacing what is shown; else it is added. */
    fun updateList(list: ArrayList<Any>, clear: Boolean) {
        if (clear) videos.clear()
        // Items that are not MyVideoTemplateModel are skipped. A video whose videoId is already
        // listed, even from earlier in this same list, is not added again; two null ids count as
        // equal.
        list.filterIsInstance<MyVideoTemplateModel>().forEach { video ->
            if (videos.none { it.videoId == video.videoId }) videos.add(video)
        }
        notifyDataSetChanged()
    }

    /** Drops the video whose delete went through. */
    fun notifyVideoDeleted() {
        // Only the last delete requested is held, so if a second delete is tapped before the first
        // finishes, this removes the second one's row. If the id is no longer listed, nothing is
        // removed, but the id is cleared either way.
        val index = videos.indexOfFirst { it.videoId == pendingDeleteId }
        if (index >= 0) {
            videos.removeAt(index)
            notifyItemRemoved(index)
        }
        pendingDeleteId = null
    }

    override fun getItemCount(): Int = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_video, parent, false))

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val video = videos[position]
        holder.title.text = video.videoTitle
        // The listeners are set again at every bind, and each one captures the video bound at this
        // position.
        holder.itemView.setOnClickListener {
            it.context.startActivity(GrowVideoPlayActivity.createMyVideoIntent(it.context, video, "SOURCE_SCREEN_MY_VIDEOS"))
        }
        // The WhatsApp button and the general share button differ only in the isWhatsapp flag.
        holder.whatsapp.setOnClickListener { listener?.onShareClick(true, video.videoTitle, video.videoUrl, video.shareText) }
        holder.share.setOnClickListener { listener?.onShareClick(false, video.videoTitle, video.videoUrl, video.shareText) }
        holder.download.setOnClickListener { listener?.onDownloadClick(video.videoTitle, video.videoUrl, video.shareText) }
        holder.delete.setOnClickListener {
            // A video without a videoId cannot be deleted; the tap does nothing.
            video.videoId?.let { id ->
                pendingDeleteId = id
                listener?.onDeleteClick(id)
            }
        }
    }

    class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_video_title)
        val whatsapp: TextView = view.findViewById(R.id.tv_video_whatsapp)
        val share: TextView = view.findViewById(R.id.tv_video_share)
        val download: TextView = view.findViewById(R.id.tv_video_download)
        val delete: TextView = view.findViewById(R.id.tv_video_delete)
    }
}
