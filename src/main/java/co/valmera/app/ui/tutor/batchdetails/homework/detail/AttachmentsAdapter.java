package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.vs.R;

/**
 * The files attached to an announcement or a homework: each opens in the app that views its link;
 * where they may be removed, a remove button takes one off the list.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.AttachmentHolder> {

    private final Context context;
    private final ArrayList<Attachment> attachments;
    private final boolean canRemove;
    private final boolean showSize;
    private AttachmentListener listener;
    /** False: only the first COLLAPSED_COUNT rows show (a student's answers before "view more"). */
    private boolean showAll = true;
    private String batchId;
    private String homeworkId;
    private String studentHomeworkId;

    private static final int COLLAPSED_COUNT = 2;

    /** Hears which attachment was opened. */
    public interface AttachmentListener {
        void onAttachmentSelected(Attachment attachment);
    }

    /** A student's answers to a homework of the batch: read-only, collapsed until setShowAll(true). */
    public AttachmentsAdapter(Context context, ArrayList<Attachment> attachments, String batchId, AttachmentListener listener) {
        this(context, attachments, null, false, true);
        this.batchId = batchId;
        this.listener = listener;
        this.showAll = false;
    }

    public void setHomeworkIds(String homeworkId, String studentHomeworkId) {
        this.homeworkId = homeworkId;
        this.studentHomeworkId = studentHomeworkId;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<Attachment> items) {
        attachments.addAll(items);
        notifyDataSetChanged();
    }

    /** presenter: the screen's, whose view shows the attachments. */
    public AttachmentsAdapter(Context context, ArrayList<Attachment> attachments, BasePresenter2<?> presenter, boolean canRemove, boolean showSize) {
        this.context = context;
        this.attachments = attachments;
        this.canRemove = canRemove;
        this.showSize = showSize;
    }

    @NonNull
    @Override
    public AttachmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentHolder holder, int position) {
        Attachment attachment = attachments.get(position);
        holder.name.setText(attachment.getFileName());
        holder.size.setVisibility(showSize && attachment.getSize() > 0 ? View.VISIBLE : View.GONE);
        holder.size.setText(Formatter.formatShortFileSize(context, attachment.getSize()));
        holder.remove.setVisibility(canRemove ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) return;
            attachments.remove(index);
            notifyItemRemoved(index);
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onAttachmentSelected(attachment);
            open(attachment);
        });
    }

    private void open(Attachment attachment) {
        if (attachment.getUrl() == null || attachment.getUrl().isEmpty()) return;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.getUrl())));
        } catch (ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, R.string.no_app_to_handle_action, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return showAll ? attachments.size() : Math.min(COLLAPSED_COUNT, attachments.size());
    }

    static class AttachmentHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView size;
        final View remove;

        AttachmentHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_attachment_name);
            size = view.findViewById(R.id.tv_attachment_size);
            remove = view.findViewById(R.id.iv_remove_attachment);
        }
    }
}
