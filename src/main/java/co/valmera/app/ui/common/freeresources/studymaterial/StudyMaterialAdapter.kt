/*
 * Presents two backing lists as one: rows below folders.size are folders, and the rest are
 * attachments offset by folders.size. The AdapterListener supplies state (open counts, whether
 * editing) and receives every click. The adapter itself makes no server calls. Manage mode,
 * storage permission and the search query are set from outside and read when a row binds or is
 * tapped. Of the setters, only setManageEnabled and clearItems redraw the list.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.utils.DateUtils2
import co.valmera.vs.R

/**
 * A folder's subfolders, then its files. Managers get edit/delete on folders and rename/delete
 * on files; a name matching the search shows the match in bold.
 */
class StudyMaterialAdapter(
    private val folders: ArrayList<FolderModel>,
    private val attachments: ArrayList<Attachment>,
    private val listener: AdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AdapterListener {
        fun onPermissionRequired()
        fun getBatchCode(): String
        fun onFolderClicked(folderModel: FolderModel)
        /** Asked before a file opens; true stops the open. */
        fun isEditable(): Boolean
        fun onAttachmentOpened(attachmentName: String)
        fun onDeleteAttachment(attachment: Attachment)
        fun onUploadStarted()
        fun onDeleteFolder(folder: FolderModel)
        fun onFolderEditRequested(folderModel: FolderModel)
        /** How often the file was opened here; 0 marks it new. */
        fun getAttachmentIndex(attachmentName: String): Int
        fun onEditAttachment(attachment: Attachment, position: Int)
    }

    private var isFreeResource = true
    private var manageEnabled = false
    /**
     * Read when a file is tapped. Without it, the listener is asked for permission instead of the
     * file opening.
     */
    private var storagePermissionGranted = false
    private var searchQuery: String? = null

    fun setFreeResource(isFreeResource: Boolean) {
        this.isFreeResource = isFreeResource
    }

    fun setManageEnabled(enabled: Boolean) {
        // Returning when the value is unchanged avoids a full redraw.
        if (manageEnabled == enabled) return
        manageEnabled = enabled
        notifyDataSetChanged()
    }

    fun setStoragePermissionGranted(granted: Boolean) {
        storagePermissionGranted = granted
    }

    /**
     * Empties the lists that were passed to the constructor, not copies of them.
     */
    fun clearItems() {
        folders.clear()
        attachments.clear()
        notifyDataSetChanged()
    }

    /**
     * The query is stored even when the page brings nothing, so later binds highlight with it.
     */
    fun addFolders(list: ArrayList<FolderModel>?, query: String?) {
        searchQuery = query
        if (list.isNullOrEmpty()) return
        folders.addAll(list)
        notifyDataSetChanged()
    }

    fun addAttachments(list: ArrayList<Attachment>?, query: String?) {
        searchQuery = query
        if (list.isNullOrEmpty()) return
        attachments.addAll(list)
        notifyDataSetChanged()
    }

    /** position is the row in the whole list (folders first). */
    fun updateItemName(name: String?, position: Int) {
        // Turns a whole-list row into an attachment index. With 3 folders, row 5 is attachment 2.
        // A folder row or an out-of-range index changes nothing.
        val index = position - folders.size
        if (name == null || index < 0 || index >= attachments.size) return
        attachments[index].fileName = name
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = folders.size + attachments.size

    /**
     * Folders always come before files.
     */
    override fun getItemViewType(position: Int): Int = if (position < folders.size) TYPE_FOLDER else TYPE_FILE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_FOLDER) FolderHolder(inflater.inflate(R.layout.item_study_material_folder, parent, false))
        else FileHolder(inflater.inflate(R.layout.item_study_material_file, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A file row's index in attachments is its position minus the number of folders.
        if (holder is FolderHolder) holder.bind(folders[position])
        else if (holder is FileHolder) holder.bind(attachments[position - folders.size])
    }

    private fun highlight(name: String?): CharSequence {
        val text = name ?: ""
        val query = searchQuery
        if (query.isNullOrEmpty()) return text
        // Only the first match, ignoring case, is made bold. For query "mat" in "Maths Material",
        // characters 0 to 3 ("Mat") are bold.
        val start = text.indexOf(query, ignoreCase = true)
        if (start < 0) return text
        val spannable = SpannableString(text)
        spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private inner class FolderHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tv_folder_name)
        private val tags: TextView = view.findViewById(R.id.tv_folder_tags)
        private val options: ImageView = view.findViewById(R.id.iv_folder_options)

        fun bind(folder: FolderModel) {
            name.text = highlight(folder.name)
            val tagText = DateUtils2.joinNames(folder.tags)
            tags.text = tagText
            // The tags line is hidden when the joined text is empty.
            tags.visibility = if (tagText.isEmpty()) View.GONE else View.VISIBLE
            itemView.setOnClickListener { listener.onFolderClicked(folder) }
            // Options show only in manage mode. Visibility is set both ways because holders are
            // recycled.
            options.visibility = if (manageEnabled) View.VISIBLE else View.GONE
            options.setOnClickListener {
                val menu = PopupMenu(it.context, it)
                menu.menu.add(0, R.id.option_1, 0, R.string.edit)
                menu.menu.add(0, R.id.option_2, 1, R.string.delete)
                // option_1 means edit. Any other choice is taken as delete.
                menu.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.option_1) listener.onFolderEditRequested(folder)
                    else listener.onDeleteFolder(folder)
                    true
                }
                menu.show()
            }
        }
    }

    private inner class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tv_file_name)
        private val newBadge: View = view.findViewById(R.id.view_new_file)
        private val options: ImageView = view.findViewById(R.id.iv_file_options)

        fun bind(attachment: Attachment) {
            name.text = highlight(attachment.fileName)
            // The badge shows when the listener reports 0 opens for this file name. A null name is
            // looked up as "".
            newBadge.visibility = if (listener.getAttachmentIndex(attachment.fileName ?: "") == 0) View.VISIBLE else View.GONE
            itemView.setOnClickListener { open(attachment) }
            options.visibility = if (manageEnabled) View.VISIBLE else View.GONE
            options.setOnClickListener {
                val menu = PopupMenu(it.context, it)
                menu.menu.add(0, R.id.option_1, 0, R.string.rename)
                menu.menu.add(0, R.id.option_2, 1, R.string.delete)
                menu.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.option_1) listener.onEditAttachment(attachment, bindingAdapterPosition)
                    else listener.onDeleteAttachment(attachment)
                    true
                }
                menu.show()
            }
        }

        private fun open(attachment: Attachment) {
            // The editing check comes before the permission check, so while editing no permission
            // prompt appears.
            if (listener.isEditable()) return
            if (!storagePermissionGranted) {
                listener.onPermissionRequired()
                return
            }
            // The open is recorded first, then the row is redrawn, so its badge is worked out
            // again from the new count.
            listener.onAttachmentOpened(attachment.fileName ?: "")
            notifyItemChanged(bindingAdapterPosition)
            // The file opens in CommonWebViewActivity, with its url and its name as the title.
            itemView.context.startActivity(Intent(itemView.context, CommonWebViewActivity::class.java)
                    .putExtra(CommonWebViewActivity.PARAM_URL, attachment.url)
                    .putExtra(CommonWebViewActivity.PARAM_TITLE, attachment.fileName))
        }
    }

    companion object {
        /**
         * The view types that getItemViewType returns and onCreateViewHolder switches on.
         */
        private const val TYPE_FOLDER = 1
        private const val TYPE_FILE = 2
    }
}
