/*
 * Drives one chat screen by sending every result to the attached view; with no view attached,
 * results are dropped. It holds the shared chat state: the conversation and its id, the loaded
 * messages, the local files of attachments sent from this device, and the paging flags. Each
 * network call runs on the io scheduler and is observed on the ui scheduler, so that state is only
 * changed on the main thread. onAttach must come before any call that should reach the screen, and
 * onDetach cancels whatever is still pending.
 */
package co.valmera.app.ui.common.chat.conversation;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.MessagesResponse;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.app.utils.helpers.device.DeviceInfo2;
import io.reactivex.disposables.CompositeDisposable;
import rebus.permissionutils.PermissionEnum;

/**
 * Runs one chat: opens or creates the conversation, pages its messages from the server (newest
 * first, older pages by the oldest loaded message's id), sends text through the chat socket and
 * attachments once uploaded, and carries out the conversation's options.
 */
public class ChatPresenter<V extends ChatView> {

    /** Attachment codes the screen passes to sendAttachment. */
    public static final int ATTACHMENT_IMAGE = 1234;
    /**
     * sendAttachment maps every code other than ATTACHMENT_IMAGE and ATTACHMENT_AUDIO to
     * "document", so this value matters only to callers that tell the codes apart themselves.
     */
    public static final int ATTACHMENT_DOCUMENT = 4321;
    public static final int ATTACHMENT_AUDIO = 1221;

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    /**
     * Text messages and already uploaded attachments for an existing conversation go out through
     * this; sendMessage passes it the message and null.
     */
    private final DeviceInfo2 chatSocket;
    /**
     * Null while detached; every callback checks it before touching the screen.
     */
    private V view;

    private DbParticipant participant;
    /**
     * sendMessage decides between the socket and creating a conversation by this field, not by
     * conversationId. openConversationWithUser and fetchMessages set only the id, so
     * setConversation or a successful create is what routes sends to the socket.
     */
    private Conversation conversation;
    private String conversationId;
    /**
     * Cleared by the first page, extended by older pages, and trimmed by deletes and by the clear
     * action; setMessages can swap in another list.
     */
    private ArrayList<MessageV2> messages = new ArrayList<>();
    /** messageId -> this device's file of an attachment sent from here. */
    private final Map<String, String> localPaths = new HashMap<>();
    /**
     * True from the start of fetchMessages until its result or error arrives, so the screen can
     * avoid asking for another page meanwhile.
     */
    private boolean loading;
    /**
     * Starts true and is then taken from each page's response; it becomes false when the response
     * has no data.
     */
    private boolean hasMore = true;

    @Inject
    public ChatPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable, DeviceInfo2 chatSocket) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
        this.chatSocket = chatSocket;
    }

    public void onAttach(V view) {
        this.view = view;
    }

    /**
     * clear, unlike dispose, cancels the pending requests but leaves the container usable, so a
     * later onAttach can start new ones.
     */
    public void onDetach() {
        compositeDisposable.clear();
        view = null;
    }

    // region state

    public DbParticipant getParticipant() {
        return participant;
    }

    public void setParticipant(DbParticipant participant) {
        this.participant = participant;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setMessages(ArrayList<MessageV2> messages) {
        // The given list is stored, not copied, so later clears and removals here change the
        // caller's list too.
        this.messages = messages;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreMessages() {
        return hasMore;
    }

    public boolean isGroupChat() {
        // False while no conversation object is set, even when conversationId is known.
        return conversation != null && conversation.getConversationType() == AppConstants.CONVERSATION_TYPE.GROUP.getValue();
    }

    /** The file this device sent as the message's attachment, or null. */
    public String getLocalPath(String messageId) {
        // A null id returns null without a lookup.
        return messageId == null ? null : localPaths.get(messageId);
    }

    /** Remembers that the message's attachment is the local file (the sender keeps showing it). */
    public void attachLocalPath(String messageId, String localPath) {
        // Null ids or paths are ignored; a second call for the same id replaces the path. Loaded
        // messages are updated now, and fetchMessages puts the path back on later copies of the
        // message from the server.
        if (messageId == null || localPath == null) return;
        localPaths.put(messageId, localPath);
        for (MessageV2 message : messages) {
            if (messageId.equals(message.getMessageId())) message.setMessageAttachmentLocalPath(localPath);
        }
    }

    // endregion

    // region user and session

    public UserBaseModel getCurrentUser() {
        // Built anew on every call from the stored session values.
        UserBaseModel user = new UserBaseModel();
        user.setId(dataManager.getUserId());
        user.setName(dataManager.getUserName());
        user.setImageUrl(dataManager.getUserImageUrl());
        user.setType(dataManager.getRoleType());
        return user;
    }

    public int getCurrentUserId() {
        return dataManager.getUserId();
    }

    public String getAccessToken() {
        return dataManager.getAccessToken();
    }

    public int getOrganizationId() {
        return dataManager.getOrgId();
    }

    public boolean isTutorUser() {
        return dataManager.getRoleType() == AppConstants.ROLE_TYPE.TUTOR.getValue();
    }

    /** The permissions as asked for (the screen's rationale dialog leaves out the granted ones). */
    public ArrayList<PermissionEnum> getPermissionsToRequest(String... permissions) {
        // Wrapped in a new ArrayList so the caller gets a list it can change.
        return new ArrayList<>(CrashLogger.toPermissionList(permissions));
    }

    /** Those of the permissions not granted yet. */
    public PermissionEnum[] getMissingPermissions(String... permissions) {
        // With no view there is no context to check against, so every permission counts as
        // missing. For example, asking for camera and microphone with the camera granted returns
        // only the microphone.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (view == null || ContextCompat.checkSelfPermission(view.getBaseActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return CrashLogger.toPermissions(missing.toArray(new String[0]));
    }

    // endregion

    // region opening the chat

    /** Opens the one-to-one conversation with the user, if there is one already. */
    public void openConversationWithUser(int userId) {
        // A user who is not logged in goes to the view's app-link handling, and no request is
        // made.
        if (!dataManager.isLoggedIn()) {
            if (view != null) view.handleAppLinkIntent();
            return;
        }
        if (view != null) view.showProgress();
        compositeDisposable.add(dataManager.fetchConversationWithUser(userId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (view == null) return;
                    view.hideProgress();
                    Conversation existing = response.getData();
                    // A null conversation means none exists yet: the screen is shown empty and
                    // ready, and the first send creates the conversation.
                    if (existing != null) {
                        // Set before the page load so the id is known while the first page is
                        // still loading.
                        conversationId = existing.getConversationId();
                        view.onConversationLoaded(existing);
                        fetchMessages(true, existing.getConversationId(), null);
                    } else {
                        view.onEmptyChat();
                        view.onChatReady();
                    }
                }, throwable -> onSetupError(throwable)));
    }

    /**
     * Sends a message. Without a conversation yet, the conversation with the participant is
     * created first (with the text or uploaded attachment as its first message, or empty when
     * both are empty); otherwise the message goes through the chat socket.
     */
    public void sendMessage(String text, String attachmentUrl, MessageV2 message, int source, int sourceId) {
        if (conversation != null && conversation.getConversationId() != null) {
            // A passed message, such as an uploaded attachment, is sent as it is apart from its
            // conversation id. Otherwise one is built with type 1 for text and 2 when there is an
            // attachment url; for example, "hi" with no url gives type 1.
            MessageV2 outgoing = message != null ? message : new MessageV2();
            if (message == null) {
                outgoing.setMessageText(text);
                outgoing.setMessageType(TextUtils.isEmpty(attachmentUrl) ? 1 : 2);
                outgoing.setMessageAttachmentUrl(attachmentUrl);
                // The identifier key stays null when the screen is detached.
                outgoing.setMessageIdentifierKey(view != null ? view.generateMessageKey() : null);
            }
            outgoing.setConversationId(conversation.getConversationId());
            // No progress is shown and no result is handled here; only the conversation id is set
            // on the message before it is passed on.
            chatSocket.sendMessage(outgoing, null);
            return;
        }
        // A participant id of -1 leaves no one to open a chat with, so setup fails at once.
        if (participant == null || participant.getUserId() == -1) {
            if (view != null) view.onChatSetupFailed();
            return;
        }
        // The body asks for a one-to-one conversation with the single participant; source and
        // sourceId are passed through unchanged.
        JsonObject body = new JsonObject();
        com.google.gson.JsonArray participantIds = new com.google.gson.JsonArray();
        participantIds.add(participant.getUserId());
        body.add("participantIds", participantIds);
        body.addProperty("conversationType", AppConstants.CONVERSATION_TYPE.ONE_2_ONE.getValue());
        body.addProperty("conversationSource", source);
        body.addProperty("conversationSourceId", sourceId);
        if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(attachmentUrl)) {
            JsonObject first = new JsonObject();
            first.addProperty("messageText", text);
            first.addProperty("messageType", TextUtils.isEmpty(attachmentUrl) ? 1 : 2);
            first.addProperty("messageAttachmentUrl", attachmentUrl);
            // Attachment type and identifier key come only from a passed message. A null text or
            // url is written by Gson's addProperty as a JSON null.
            if (message != null) {
                first.addProperty("messageAttachmentType", message.getMessageAttachmentType());
                first.addProperty("messageIdentifierKey", message.getMessageIdentifierKey());
            }
            body.add("message", first);
        }
        if (view != null) view.showProgress();
        compositeDisposable.add(dataManager.createConversation(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (view == null) return;
                    view.hideProgress();
                    // A reply without data or without a conversation is treated as a setup
                    // failure.
                    Conversation created = response.getData() != null ? response.getData().getConversation() : null;
                    if (created == null) {
                        view.onChatSetupFailed();
                        return;
                    }
                    // Both fields are set, so later sends take the socket path.
                    conversation = created;
                    conversationId = created.getConversationId();
                    // A message with a local file gets the new conversation id and is handed back
                    // to the screen to update its shown copy.
                    if (message != null && message.getMessageAttachmentLocalPath() != null) {
                        message.setConversationId(conversationId);
                        view.onEditMessage(message);
                    }
                    view.onConversationLoaded(created);
                    // Loads the newest page, which holds the first message when the conversation
                    // was created with one.
                    fetchMessages(true, conversationId, null);
                }, throwable -> onSetupError(throwable)));
    }

    // endregion

    // region messages

    /** The newest page (firstPage) or the page older than cursor. */
    public void fetchMessages(boolean firstPage, String conversationId, String cursor) {
        // A null id is ignored without telling the screen.
        if (conversationId == null) return;
        if (!dataManager.isLoggedIn()) {
            if (view != null) view.handleAppLinkIntent();
            return;
        }
        loading = true;
        // Progress and the loading callback appear only for the first page; older pages load
        // quietly.
        if (firstPage && view != null) {
            view.onLoadingStarted();
            view.showProgress();
        }
        // The cursor is dropped for the first page, so the server returns its newest messages.
        compositeDisposable.add(dataManager.fetchMessages(conversationId, firstPage ? null : cursor)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // Reset before the view check, so it is cleared even when the view has gone.
                    loading = false;
                    if (view == null) return;
                    view.hideProgress();
                    MessagesResponse.Data data = response.getData();
                    ArrayList<MessageV2> page = data != null && data.getMessages() != null ? data.getMessages() : new ArrayList<>();
                    hasMore = data != null && data.getHasMore();
                    // Page entries are new objects from the server, so local files are put back by
                    // message id; for example, a message "m1" sent here with a picked photo gets
                    // that photo's path again.
                    for (MessageV2 message : page) {
                        String localPath = localPaths.get(message.getMessageId());
                        if (localPath != null) message.setMessageAttachmentLocalPath(localPath);
                    }
                    // Only the first page replaces the list, and conversationId is updated only
                    // when the response carries a conversation.
                    if (firstPage) {
                        messages.clear();
                        if (data != null && data.getConversation() != null) {
                            this.conversationId = conversationId;
                            view.onConversationLoaded(data.getConversation());
                        }
                    }
                    // Older pages are appended after the ones already held.
                    messages.addAll(page);
                    if (data != null && data.getUsers() != null) view.onUsersLoaded(data.getUsers());
                    view.onMessagesLoaded(firstPage, page);
                    if (firstPage) {
                        // An empty result is reported only for the first page; an empty older page
                        // just ends paging through hasMore.
                        if (page.isEmpty()) view.onEmptyChat();
                        view.onChatReady();
                    }
                }, throwable -> {
                    loading = false;
                    if (view == null) return;
                    view.hideProgress();
                    RetrofitException error = RetrofitException.from(throwable);
                    // Network errors show the no-internet banner for any page. Other errors count
                    // as a setup failure on the first page and as a plain error on later pages.
                    if (error.getKind() == RetrofitException.Kind.NETWORK) {
                        view.showNoInternet(true);
                    } else if (firstPage) {
                        onSetupError(throwable);
                    } else {
                        view.onError(error.getError());
                    }
                }));
    }

    /** Deletes the messages (the ids are copied: the screen clears its list right after). */
    public void deleteMessages(String conversationId, List<String> messageIds) {
        // The ids are copied before the request, as the method's comment says.
        final List<String> ids = new ArrayList<>(messageIds);
        compositeDisposable.add(dataManager.deleteMessages(conversationId, ids)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // The loop runs backwards so a removal does not shift the indices still to be
                    // checked; removing index 3 leaves indices 0 to 2 where they were.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (ids.contains(messages.get(i).getMessageId())) messages.remove(i);
                    }
                    // Deletion is reported as action 2 with the YES value.
                    if (view != null) view.onActionResult(2, AppConstants.STATUS.YES.getValue());
                }, this::onActionError));
    }

    /**
     * Builds the message for a picked or recorded file (code ATTACHMENT_IMAGE, _DOCUMENT or
     * _AUDIO) and hands it to the screen, which shows it and has it uploaded.
     */
    public void sendAttachment(File file, int code, String caption) {
        // Nothing is built while detached.
        if (view == null) return;
        MessageV2 message = new MessageV2();
        // Prefers the conversation's id and falls back to conversationId; both may be null before
        // the chat exists, and sendMessage then creates the conversation.
        message.setConversationId(conversation != null ? conversation.getConversationId() : conversationId);
        message.setMessageText(caption);
        message.setMessageType(2);
        message.setMessageAttachmentType(code == ATTACHMENT_IMAGE ? "image" : code == ATTACHMENT_AUDIO ? "audio" : "document");
        message.setMessageAttachmentLocalPath(file.getAbsolutePath());
        // The message starts as NOT_SENT, with its time and identifier key taken from the screen.
        message.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
        message.setMessageTime(view.getCurrentTime());
        UserBaseModel user = getCurrentUser();
        message.setUserId(user.getId());
        message.setUserName(user.getName());
        message.setUserImageUrl(user.getImageUrl());
        message.setMessageIdentifierKey(view.generateMessageKey());
        view.onAttachmentReady(message);
    }

    /**
     * A message of ours that never got sent: an image goes back to the editor, any other file is
     * sent again as it is.
     */
    public void retryMessage(MessageV2 message) {
        // Messages with no local file cannot be rebuilt and are ignored.
        if (view == null || message.getMessageAttachmentLocalPath() == null) return;
        if ("image".equals(message.getMessageAttachmentType())) {
            // The image goes back to the editor by its path; its caption is not passed along here.
            view.onImageSelected(message.getMessageAttachmentLocalPath());
        } else {
            // A fresh message with a new key and time is built; the old message object is left as
            // it is.
            sendAttachment(new File(message.getMessageAttachmentLocalPath()),
                    "audio".equals(message.getMessageAttachmentType()) ? ATTACHMENT_AUDIO : ATTACHMENT_DOCUMENT,
                    message.getMessageText());
        }
    }

    // endregion

    // region conversation options

    /** action 1 deletes the conversation, 3 clears it for this user, 5 turns replies off (value 1) or on. */
    public void sendConversationAction(String conversationId, int value, int action) {
        // The parameters arrive as value then action, but the data layer takes action first.
        compositeDisposable.add(dataManager.sendConversationAction(conversationId, action, value)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // Local state changes only after the server confirms. Action 1 changes nothing
                    // here and leaves the rest to the screen.
                    if (action == 5 && conversation != null) conversation.setTurnOffReplyStatus(value);
                    if (action == 3) messages.clear();
                    if (view != null) view.onActionResult(action, value);
                }, this::onActionError));
    }

    public void setConversationMute(String conversationId, int value) {
        compositeDisposable.add(dataManager.muteConversation(conversationId, value)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // The mute value is stored only when the conversation and its permissions
                    // object exist; the result is reported as action 4.
                    if (conversation != null && conversation.getPermissions() != null) {
                        conversation.getPermissions().setMute(value);
                    }
                    if (view != null) view.onActionResult(4, value);
                }, this::onActionError));
    }

    public void leaveConversation(String conversationId) {
        compositeDisposable.add(dataManager.leaveConversation(conversationId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // Leaving changes no state here; the screen decides what happens next.
                    if (view != null) view.onGroupLeft();
                }, this::onActionError));
    }

    /** Fetches the reasons and asks the user to pick. */
    public void reportConversation() {
        compositeDisposable.add(dataManager.fetchReportReasons()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    // The fetched reasons go straight to the dialog; the picked reason comes back
                    // through submitReport.
                    if (view != null) view.showReportDialog(model);
                }, this::onActionError));
    }

    public void submitReport(ReportAbusiveChat report) {
        compositeDisposable.add(dataManager.reportConversation(report)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // The server's reply is shown as it is, whatever it says.
                    if (view != null) view.showResponseMessage(response);
                }, this::onActionError));
    }

    /** Loads the conversation again (after its group info changed). */
    public void refreshConversation(String conversationId) {
        if (conversationId == null) return;
        compositeDisposable.add(dataManager.fetchConversation(conversationId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (view == null) return;
                    // A reply without a conversation sends the user back, as 404 and 403 do below.
                    if (response.getData() != null) {
                        view.onConversationLoaded(response.getData());
                    } else {
                        view.navigateBack();
                    }
                }, throwable -> {
                    if (view == null) return;
                    RetrofitException error = RetrofitException.from(throwable);
                    // A 404 or 403 means the conversation is gone or no longer open to this user,
                    // so the screen leaves; every other error is shown as an action error.
                    if (error.getKind() == RetrofitException.Kind.HTTP && (error.getStatusCode() == 404 || error.getStatusCode() == 403)) {
                        view.navigateBack();
                    } else {
                        onActionError(throwable);
                    }
                }));
    }

    // endregion

    private void onSetupError(Throwable throwable) {
        // Used for errors while opening or creating the chat. It hides the progress and passes
        // false to the no-internet banner, where the other paths pass true.
        if (view == null) return;
        view.hideProgress();
        RetrofitException error = RetrofitException.from(throwable);
        if (error.getKind() == RetrofitException.Kind.NETWORK) {
            view.showNoInternet(false);
        } else {
            view.onChatSetupFailed();
        }
    }

    /**
     * Used after options and later pages; it leaves the progress indicator untouched, since those
     * calls never show it.
     */
    private void onActionError(Throwable throwable) {
        if (view == null) return;
        RetrofitException error = RetrofitException.from(throwable);
        if (error.getKind() == RetrofitException.Kind.NETWORK) {
            view.showNoInternet(true);
        } else {
            view.onError(error.getError());
        }
    }
}
