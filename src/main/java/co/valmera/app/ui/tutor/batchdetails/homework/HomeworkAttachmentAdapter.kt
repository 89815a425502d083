package co.valmera.app.ui.tutor.batchdetails.homework

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BasePresenter2
import co.valmera.app.ui.common.attachment.AttachmentUploadDialog
import co.valmera.vs.R
import java.io.File

/**
 * A homework's attached files (the screen's own list): name and size, "upload failed" for a file
 * whose upload failed, and, where removable, a remove button that hands the file to the screen.
 */
class HomeworkAttachmentAdapter(
    private val context: Context,
    private val attachments: ArrayList<Attachment>,
    private val presenter: BasePresenter2<*>?,
    private val showSize: Boolean,
    private val canRemove: Boolean
) : RecyclerView.Adapter<HomeworkAttachmentAdapter.Holder>() {

    private var onRemove: ((Attachment) -> Unit)? = null

    fun setOnRemoveListener(listener: (Attachment) -> Unit) {
        onRemove = listener
    }

    /** Replaces the row at index (after an upload) and redraws it. */
    fun updateItem(index: Int, attachment: Attachment) {
        if (index !in attachments.indices) return
        attachments[index] = attachment
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_attachment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val attachment = attachments[position]
        holder.name.text = attachment.fileName ?: attachment.localPath?.let { File(it).name } ?: attachment.url
        when {
            attachment.isUploaded == AttachmentUploadDialog.UPLOAD_FAILED -> {
                holder.size.visibility = View.VISIBLE
                holder.size.setText(R.string.upload_failed_label)
            }
            showSize && attachment.size > 0 -> {
                holder.size.visibility = View.VISIBLE
                holder.size.text = Formatter.formatShortFileSize(context, attachment.size)
            }
            else -> holder.size.visibility = View.GONE
        }
        holder.remove.visibility = if (canRemove) View.VISIBLE else View.GONE
        holder.remove.setOnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) onRemove?.invoke(attachments[index])
        }
    }

    override fun getItemCount(): Int = attachments.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_attachment_name)
        val size: TextView = view.findViewById(R.id.tv_attachment_size)
        val remove: View = view.findViewById(R.id.iv_remove_attachment)
    }
}
