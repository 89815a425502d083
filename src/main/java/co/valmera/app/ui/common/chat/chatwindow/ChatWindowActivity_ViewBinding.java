/*
 * Wires ChatWindowActivity's view fields and click handlers to the views under a layout root, and
 * undoes that on unbind. The constructor looks each view up by id, fails if any view is absent or
 * of the wrong type, and stores it on the activity. For the five clickable views it also keeps the
 * view here and attaches a debouncing listener that calls the matching activity method. unbind
 * must run exactly once: it nulls the activity's fields and detaches those listeners, and a second
 * call throws.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

import com.github.siyamed.shapeimageview.CircularImageView;

/**
 * Binds ChatWindowActivity's view fields and click handlers from activity_chat_window. Every
 * lookup is required.
 */
public class ChatWindowActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is how a repeated unbind is detected.
     */
    public ChatWindowActivity target;
    /**
     * The clickable views are kept here so unbind can remove their listeners even after the
     * activity's own fields are nulled. The audio view kept in viewIvAttach has no activity field
     * at all.
     */
    public View viewLayoutBtnBack;
    public View viewLayoutSendChatMessage;
    public View viewIvImages;
    public View viewIvInfo;
    public View viewIvAttach;

    /**
     * Uses the window's decor view as the root, so the activity's content view must already be
     * set, or the required lookups fail.
     */
    public ChatWindowActivity_ViewBinding(ChatWindowActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChatWindowActivity_ViewBinding(final ChatWindowActivity target, View source) {
        this.target = target;
        View view;
        // Each required lookup throws IllegalStateException naming the quoted field when the id is
        // missing from the layout or the view is not of the given class. A layout change therefore
        // shows up at bind time rather than as a later null.
        target.imageViewProfile = Utils.findRequiredViewAsType(source, R.id.imageViewProfile, "field 'imageViewProfile'", CircularImageView.class);
        target.textViewInternetBanner = Utils.findRequiredViewAsType(source, R.id.textViewInternetBanner, "field 'textViewInternetBanner'", TextView.class);
        target.textViewChatsTitle = Utils.findRequiredViewAsType(source, R.id.textViewChatsTitle, "field 'textViewChatsTitle'", TextView.class);
        target.textViewChatsSubTitle = Utils.findRequiredViewAsType(source, R.id.textViewChatsSubTitle, "field 'textViewChatsSubTitle'", TextView.class);
        target.recyclerViewMessagesChat = Utils.findRequiredViewAsType(source, R.id.recyclerViewMessagesChat, "field 'recyclerViewMessagesChat'", RecyclerView.class);
        target.editTextChatWindow = Utils.findRequiredViewAsType(source, R.id.editTextChatWindow, "field 'editTextChatWindow'", EditText.class);
        target.swipeRefreshLayoutChatWindow = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayoutChatWindow, "field 'swipeRefreshLayoutChatWindow'", SwipeRefreshLayout.class);
        target.rlNoMessages = Utils.findRequiredViewAsType(source, R.id.rlNoMessages, "field 'rlNoMessages'", RelativeLayout.class);
        // Clickable views are found once as a plain View, cast for the field, and kept for unbind;
        // the quoted text names both the field and the method for the error message.
        view = Utils.findRequiredView(source, R.id.layout_send_chat_message, "field 'layoutSendChatMessage' and method 'onSendMessageClicked'");
        target.layoutSendChatMessage = Utils.castView(view, R.id.layout_send_chat_message, "field 'layoutSendChatMessage'", LinearLayout.class);
        viewLayoutSendChatMessage = view;
        // DebouncingOnClickListener drops a second click that arrives right after the first, so a
        // quick double tap calls onSendMessageClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendMessageClicked();
            }
        });
        target.ll_message_editor = Utils.findRequiredViewAsType(source, R.id.ll_message_editor, "field 'll_message_editor'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_images, "field 'ivSendMessage' and method 'onAttachClicked'");
        target.ivSendMessage = Utils.castView(view, R.id.iv_images, "field 'ivSendMessage'", ImageView.class);
        viewIvImages = view;
        // Same pattern as above: a tap on iv_images reaches onAttachClicked only through this
        // debounced listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAttachClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_info, "field 'imageViewInfo' and method 'onChatInfoClicked'");
        target.imageViewInfo = Utils.castView(view, R.id.iv_info, "field 'imageViewInfo'", ImageView.class);
        viewIvInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChatInfoClicked();
            }
        });
        // The back layout is bound both as a field and as a click target, so it appears in both
        // the field clearing and the listener removal in unbind.
        view = Utils.findRequiredView(source, R.id.layout_btn_back, "field 'layoutBackImage' and method 'onBackClicked'");
        target.layoutBackImage = Utils.castView(view, R.id.layout_btn_back, "field 'layoutBackImage'", LinearLayout.class);
        viewLayoutBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });
        target.layoutRepliesToggler = Utils.findRequiredViewAsType(source, R.id.layoutRepliesToggler, "field 'layoutRepliesToggler'", LinearLayout.class);
        target.ivOnlineStatus = Utils.findRequiredViewAsType(source, R.id.iv_online_status, "field 'ivOnlineStatus'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.llMessageSend = Utils.findRequiredViewAsType(source, R.id.ll_message_send, "field 'llMessageSend'", LinearLayout.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
        target.llHeaderContainer = Utils.findRequiredViewAsType(source, R.id.llHeaderContainer, "field 'llHeaderContainer'", LinearLayout.class);
        target.tvDisappearingGroupExpiresAtText = Utils.findRequiredViewAsType(source, R.id.tvDisappearingGroupExpiresAtText, "field 'tvDisappearingGroupExpiresAtText'", TextView.class);
        // This view gets only a click handler and no field, so the activity never holds a
        // reference to it.
        view = Utils.findRequiredView(source, R.id.iv_attach, "method 'recordAndSendAudio'");
        viewIvAttach = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.recordAndSendAudio();
            }
        });
    }

    @Override
    public void unbind() {
        ChatWindowActivity target = this.target;
        // Fails fast on a second unbind instead of touching an already cleared binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding counts as unbound from here on.
        this.target = null;

        // Nulling each field lets the views be released while the activity instance lives on.
        target.imageViewProfile = null;
        target.textViewInternetBanner = null;
        target.textViewChatsTitle = null;
        target.textViewChatsSubTitle = null;
        target.recyclerViewMessagesChat = null;
        target.editTextChatWindow = null;
        target.swipeRefreshLayoutChatWindow = null;
        target.rlNoMessages = null;
        target.layoutSendChatMessage = null;
        target.ll_message_editor = null;
        target.ivSendMessage = null;
        target.imageViewInfo = null;
        target.layoutBackImage = null;
        target.layoutRepliesToggler = null;
        target.ivOnlineStatus = null;
        target.progressBar = null;
        target.llMessageSend = null;
        target.llContent = null;
        target.llHeaderContainer = null;
        target.tvDisappearingGroupExpiresAtText = null;

        // Listeners are removed so these views, which may outlive the binding, no longer call into
        // the activity.
        viewLayoutSendChatMessage.setOnClickListener(null);
        viewLayoutSendChatMessage = null;
        viewIvImages.setOnClickListener(null);
        viewIvImages = null;
        viewIvInfo.setOnClickListener(null);
        viewIvInfo = null;
        viewLayoutBtnBack.setOnClickListener(null);
        viewLayoutBtnBack = null;
        viewIvAttach.setOnClickListener(null);
        viewIvAttach = null;
    }
}
