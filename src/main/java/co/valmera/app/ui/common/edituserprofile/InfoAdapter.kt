/*
 * Shows each InfoItemModel of a shared mutable list as one row: a text field, or for a file item a
 * file-name row with pick, view and remove. Edits are written straight into the list's items, and
 * each edit is then reported to the EditUserProfileView by adapter position. Every holder owns one
 * TextWatcher and one set of click listeners. These read the holder's position when they fire, so
 * they always act on the item the row shows now. Within bindText the watcher is detached before
 * the value is set and attached again afterwards.
 */
package co.valmera.app.ui.common.edituserprofile

import android.app.Activity
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.utils.AppConstants.STATUS
import co.valmera.app.utils.AppConstants.USER_INFO
import co.valmera.vs.R
import droidninja.filepicker.FilePickerBuilder

/**
 * A profile section's fields: a text field per value, or for a FILE item its file name with
 * pick, view and remove. Read-only items can be seen but not changed. A file is picked for the
 * activity's result, with the item's position as the request code.
 */
class InfoAdapter(
    private val items: MutableList<InfoItemModel>,
    private val activity: Activity,
    private val view: EditUserProfileView
) : RecyclerView.Adapter<InfoAdapter.ItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_section_field, parent, false))

    override fun getItemCount(): Int = items.size

    /**
     * editable is true only when isValueEditable equals STATUS.YES's value. A mandatory item's
     * label gets " *" added, for example "Email *".
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        val editable = item.isValueEditable == STATUS.YES.value
        holder.label.text = if (item.isMandatory == STATUS.YES.value) "${item.subSectionName} *" else item.subSectionName

        // Both widgets have their visibility set on every bind because holders are recycled. A
        // holder last used for a file row must have that row hidden again, and the reverse.
        if (item.type == USER_INFO.FILE.value) {
            holder.value.visibility = View.GONE
            holder.fileRow.visibility = View.VISIBLE
            bindFile(holder, item, editable)
        } else {
            holder.fileRow.visibility = View.GONE
            holder.value.visibility = View.VISIBLE
            bindText(holder, item, editable)
        }
    }

    private fun bindText(holder: ItemHolder, item: InfoItemModel, editable: Boolean) {
        // The watcher is detached while the stored value is put back, so rebinding reports no edit.
        holder.value.removeTextChangedListener(holder.watcher)
        holder.value.setText(item.value)
        // Read-only values are disabled rather than hidden, so they still show.
        holder.value.isEnabled = editable
        // The item's type picks the keyboard: email, decimal number, phone or URI. Any other type
        // gets plain text.
        holder.value.inputType = when (item.type) {
            USER_INFO.EMAIL.value -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            USER_INFO.PERCENT.value -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            USER_INFO.MOBILE.value -> InputType.TYPE_CLASS_PHONE
            USER_INFO.URL_LINK.value -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            else -> InputType.TYPE_CLASS_TEXT
        }
        // The watcher is attached again only after setText and inputType, so neither of these is
        // reported to onItemUpdated as an edit.
        holder.value.addTextChangedListener(holder.watcher)
    }

    private fun bindFile(holder: ItemHolder, item: InfoItemModel, editable: Boolean) {
        val path = item.value
        val hasFile = !path.isNullOrEmpty()
        // The name is the text after the last '/', so "/storage/docs/cv.pdf" shows as "cv.pdf". A
        // path with no slash gives lastIndexOf -1, and the whole path is shown.
        holder.fileName.text = if (hasFile) path!!.substring(path.lastIndexOf('/') + 1) else activity.getString(R.string.no_file_added)
        holder.viewFile.visibility = if (hasFile) View.VISIBLE else View.GONE
        // Remove needs both a file and an editable item. Pick shows for any editable item, and its
        // label switches between change and upload.
        holder.removeFile.visibility = if (hasFile && editable) View.VISIBLE else View.GONE
        holder.pickFile.visibility = if (editable) View.VISIBLE else View.GONE
        holder.pickFile.setText(if (hasFile) R.string.change_file else R.string.upload_file)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.tv_field_label)
        val value: EditText = itemView.findViewById(R.id.et_field_value)
        val fileRow: View = itemView.findViewById(R.id.ll_field_file)
        val fileName: TextView = itemView.findViewById(R.id.tv_field_file_name)
        val pickFile: TextView = itemView.findViewById(R.id.tv_field_pick_file)
        val viewFile: TextView = itemView.findViewById(R.id.tv_field_view_file)
        val removeFile: ImageView = itemView.findViewById(R.id.iv_field_remove_file)

        /**
         * One watcher per holder, reused across rebinds. It looks up the position when the text
         * changes, so it writes into whichever item the holder shows at that moment.
         */
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val position = adapterPosition
                // The position is NO_POSITION while the holder is being removed or a layout is
                // pending. Such an edit is dropped.
                if (position == RecyclerView.NO_POSITION) return
                val item = items[position]
                item.value = s?.toString()
                // Passes false because the row already shows what was typed, so no rebind is asked
                // for.
                view.onItemUpdated(position, item, false)
            }
        }

        /**
         * The listeners are set once per holder, not on each bind. They read adapterPosition when
         * clicked.
         */
        init {
            pickFile.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The request code is the row's position, so the activity's result can be
                    // matched to the row the file belongs to. At most one file can be picked.
                    FilePickerBuilder.instance.setMaxCount(1).pickFile(activity, position)
                }
            }
            viewFile.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) view.onDownloadFileClicked(items[position])
            }
            removeFile.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) view.onFileRemoved(position)
            }
        }
    }
}
