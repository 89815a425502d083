package co.valmera.app.ui.common.chatV2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.ui.common.chat.conversation.ChatPresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/**
 * The messages of a chat, newest first (the list is laid out reversed, so position 0 is at the
 * bottom). Our own messages sit on the right with their delivery state; in a group the others'
 * carry the sender's name. Selected messages (by id) are highlighted, and an "unread" line sits
 * above the oldest unread message of the first page.
 */
public class ChatWindowAdapterV2 extends RecyclerView.Adapter<ChatWindowAdapterV2.MessageHolder> {

    public static final String SOURCE_MESSAGE_SEND = "SOURCE_MESSAGE_SEND";
    public static final String SOURCE_MESSAGE_RECIEVED = "SOURCE_MESSAGE_RECIEVED";
    public static final String SOURCE_ATTACHMENT = "SOURCE_ATTACHMENT";

    private final Context context;
    private final List<MessageV2> messages;
    private final ChatPresenter<?> presenter;
    private int conversationType;
    private final List<String> selectedIds = new ArrayList<>();
    private int unreadPosition = -1;
    private boolean autoScroll = true;
    private boolean showScrollButton = false;

    public ChatWindowAdapterV2(Context context, List<MessageV2> messages, AppConstants.CONVERSATION_TYPE type, ChatPresenter<?> presenter) {
        this.context = context;
        this.messages = messages;
        this.conversationType = type.getValue();
        this.presenter = presenter;
    }

    // region list changes

    /** The first page; unreadCount of them (newest first) are unread. */
    public void setMessages(List<MessageV2> page, int unreadCount) {
        messages.clear();
        messages.addAll(page);
        unreadPosition = unreadCount > 0 && unreadCount <= page.size() ? unreadCount - 1 : -1;
        notifyDataSetChanged();
    }

    /** An older page, below (before) what is shown. */
    public void appendMessages(List<MessageV2> page) {
        int start = messages.size();
        for (MessageV2 message : page) {
            if (indexOfId(message.getMessageId()) < 0) messages.add(message);
        }
        notifyItemRangeInserted(start, messages.size() - start);
    }

    /** A new message at the bottom; our own sending clears the unread line. */
    public void addMessage(MessageV2 message, String source) {
        if (message.getMessageId() != null && indexOfId(message.getMessageId()) >= 0) return;
        messages.add(0, message);
        if (SOURCE_MESSAGE_SEND.equals(source) || SOURCE_ATTACHMENT.equals(source)) {
            unreadPosition = -1;
        } else if (unreadPosition >= 0) {
            unreadPosition++;
        }
        notifyDataSetChanged();
    }

    /**
     * The server's copy of a message shown before it was sent, matched by identifier key (else by
     * id); one that matches nothing is added.
     */
    public void updateMessage(MessageV2 message) {
        int index = -1;
        if (message.getMessageIdentifierKey() != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (message.getMessageIdentifierKey().equals(messages.get(i).getMessageIdentifierKey())) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) index = indexOfId(message.getMessageId());
        if (index < 0) {
            addMessage(message, SOURCE_MESSAGE_RECIEVED);
            return;
        }
        MessageV2 shown = messages.get(index);
        if (message.getMessageAttachmentLocalPath() == null) {
            message.setMessageAttachmentLocalPath(shown.getMessageAttachmentLocalPath());
        }
        if (message.getMessageStatus() == MessageStatus.NOT_SENT.getStatus()) {
            message.setMessageStatus(MessageStatus.SENT.getStatus());
        }
        messages.set(index, message);
        if (message.getMessageAttachmentLocalPath() != null) {
            presenter.attachLocalPath(message.getMessageId(), message.getMessageAttachmentLocalPath());
        }
        notifyItemChanged(index);
    }

    /** Removes the messages from the list. */
    public void deleteMessages(List<String> messageIds) {
        boolean changed = false;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messageIds.contains(messages.get(i).getMessageId())) {
                messages.remove(i);
                changed = true;
            }
        }
        if (changed) {
            unreadPosition = Math.min(unreadPosition, messages.size() - 1);
            notifyDataSetChanged();
        }
    }

    public void clearMessages() {
        messages.clear();
        selectedIds.clear();
        unreadPosition = -1;
        notifyDataSetChanged();
    }

    public void markMessageSeen(String messageId) {
        setStatus(messageId, MessageStatus.SEEN.getStatus());
    }

    public void markMessagesSeen(List<String> messageIds) {
        for (String id : messageIds) setStatus(id, MessageStatus.SEEN.getStatus());
    }

    /** Delivered, unless already seen. */
    public void markMessagesReceived(List<String> messageIds) {
        for (String id : messageIds) {
            int index = indexOfId(id);
            if (index >= 0 && messages.get(index).getMessageStatus() < MessageStatus.RECEIVED.getStatus()) {
                setStatus(id, MessageStatus.RECEIVED.getStatus());
            }
        }
    }

    private void setStatus(String messageId, int status) {
        int index = indexOfId(messageId);
        if (index < 0) return;
        messages.get(index).setMessageStatus(status);
        notifyItemChanged(index);
    }

    // endregion

    // region selection and settings

    public void updateSelection(List<String> messageIds) {
        selectedIds.clear();
        selectedIds.addAll(messageIds);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
        notifyDataSetChanged();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    /** Whether the user scrolled up from the newest message. */
    public void setShowScrollButton(boolean showScrollButton) {
        this.showScrollButton = showScrollButton;
    }

    public boolean isShowScrollButton() {
        return showScrollButton;
    }

    // endregion

    /** The message at the position, or null outside the list. */
    public MessageV2 getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    private int indexOfId(String messageId) {
        if (messageId == null) return -1;
        for (int i = 0; i < messages.size(); i++) {
            if (messageId.equals(messages.get(i).getMessageId())) return i;
        }
        return -1;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MessageV2 message = messages.get(position);
        boolean own = message.getUserId() == presenter.getCurrentUserId();
        boolean deleted = message.isDeleted() == 1;

        holder.row.setGravity(own ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(own ? R.drawable.shape_chat_bubble_own : R.drawable.shape_chat_bubble_other);
        holder.itemView.setBackgroundColor(selectedIds.contains(message.getMessageId())
                ? ContextCompat.getColor(context, R.color.chat_selected_message) : 0);
        holder.unread.setVisibility(position == unreadPosition ? View.VISIBLE : View.GONE);

        boolean showSender = !own && conversationType == AppConstants.CONVERSATION_TYPE.GROUP.getValue();
        holder.sender.setVisibility(showSender ? View.VISIBLE : View.GONE);
        holder.sender.setText(message.getUserName());

        holder.image.setVisibility(View.GONE);
        holder.attachment.setVisibility(View.GONE);
        holder.image.setOnClickListener(null);
        holder.attachment.setOnClickListener(null);
        if (deleted) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(R.string.message_deleted);
        } else {
            holder.text.setVisibility(TextUtils.isEmpty(message.getMessageText()) ? View.GONE : View.VISIBLE);
            holder.text.setText(message.getMessageText());
            if (message.getMessageType() == 2) bindAttachment(holder, message);
        }

        holder.time.setText(message.getMessageTime());
        holder.status.setVisibility(own && !deleted ? View.VISIBLE : View.GONE);
        holder.status.setText(statusText(message.getMessageStatus()));
        holder.status.setOnClickListener(own && message.getMessageStatus() == MessageStatus.NOT_SENT.getStatus()
                && message.getMessageType() == 2 ? v -> retry(message) : null);
    }

    private void bindAttachment(MessageHolder holder, MessageV2 message) {
        String localPath = message.getMessageAttachmentLocalPath() != null
                ? message.getMessageAttachmentLocalPath() : presenter.getLocalPath(message.getMessageId());
        if ("image".equals(message.getMessageAttachmentType())) {
            holder.image.setVisibility(View.VISIBLE);
            Object source = localPath != null && new File(localPath).exists() ? new File(localPath) : message.getMessageAttachmentUrl();
            Glide.with(holder.image).load(source).placeholder(R.drawable.shape_chat_image_placeholder).into(holder.image);
            holder.image.setOnClickListener(v -> open(message, localPath));
        } else {
            holder.attachment.setVisibility(View.VISIBLE);
            String path = message.getMessageAttachmentUrl() != null ? message.getMessageAttachmentUrl() : localPath;
            String name = path == null ? "" : Uri.parse(path).getLastPathSegment();
            holder.attachment.setText(context.getString("audio".equals(message.getMessageAttachmentType())
                    ? R.string.chat_voice_note : R.string.chat_document, name == null ? "" : name));
            holder.attachment.setOnClickListener(v -> open(message, localPath));
        }
    }

    /** Opens the attachment in an app that shows or plays it. */
    private void open(MessageV2 message, String localPath) {
        Uri uri = message.getMessageAttachmentUrl() != null ? Uri.parse(message.getMessageAttachmentUrl())
                : localPath != null ? Uri.fromFile(new File(localPath)) : null;
        if (uri == null) return;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, R.string.no_app_to_open_file, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    private void retry(MessageV2 message) {
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.remove(index);
            notifyItemRemoved(index);
        }
        presenter.retryMessage(message);
    }

    private int statusText(int status) {
        if (status == MessageStatus.SEEN.getStatus()) return R.string.chat_status_seen;
        if (status == MessageStatus.RECEIVED.getStatus()) return R.string.chat_status_delivered;
        if (status == MessageStatus.SENT.getStatus()) return R.string.chat_status_sent;
        return R.string.chat_status_not_sent;
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final LinearLayout bubble;
        final TextView unread;
        final TextView sender;
        final ImageView image;
        final TextView attachment;
        final TextView text;
        final TextView time;
        final TextView status;

        MessageHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.ll_message_row);
            bubble = itemView.findViewById(R.id.ll_message_bubble);
            unread = itemView.findViewById(R.id.tv_unread_divider);
            sender = itemView.findViewById(R.id.tv_sender_name);
            image = itemView.findViewById(R.id.iv_attachment_image);
            attachment = itemView.findViewById(R.id.tv_attachment_name);
            text = itemView.findViewById(R.id.tv_message_text);
            time = itemView.findViewById(R.id.tv_message_time);
            status = itemView.findViewById(R.id.tv_message_status);
        }
    }
}
