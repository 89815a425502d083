package co.valmera.app.ui.common.chat.conversation;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/**
 * The chat screen, as ChatPresenter drives it.
 */
public interface ChatView extends BaseView {

    /** The members of the conversation who wrote the loaded messages. */
    void onUsersLoaded(List<ChatUser> chatUsers);

    void onGroupLeft();

    void onMessagesLoaded(boolean firstPage, ArrayList<MessageV2> messages);

    void onConversationLoaded(Conversation conversation);

    /** An action on the conversation succeeded: 1 delete, 2 delete messages, 3 clear, 4 mute, 5 replies. */
    void onActionResult(int whichAction, int value);

    /** The conversation has no messages (or does not exist yet). */
    void onEmptyChat();

    /** Opening the chat is done; a conversation that does not exist yet may now be created. */
    void onChatReady();

    void showReportDialog(ReportChatModel model);

    void showResponseMessage(BaseResponseModel baseResponseModel);

    /** The conversation was created with this (attachment) message as its first one. */
    void onEditMessage(MessageV2 message);

    BaseActivity getBaseActivity();

    /** An image to edit and send again. */
    void onImageSelected(String filePath);

    void onChatSetupFailed();

    /** An attachment message is built and waits for its upload. */
    void onAttachmentReady(MessageV2 messageV2);

    String generateMessageKey();

    String getCurrentTime();

    void navigateBack();

    void showNoInternet(boolean autoHide);

    /** The chat cannot be shown to this session (e.g. opened from a link while logged out). */
    void handleAppLinkIntent();
}
