/*
 * Runs one chat screen, one-to-one or group, on top of a presenter that loads the conversation and
 * pages of messages and calls back into the ChatView methods here. Typed messages and attachments
 * are added to the list at once as unsent entries with a random identifier key. They are then sent
 * through chatManager or, for attachments, through a background service, and the socket echo of
 * the user's own message updates that entry. Socket events from the application's event bus,
 * connectivity broadcasts, picker results and permission results all lead to handlers that update
 * the reversed RecyclerView, the header, the banner and the bottom sheets on the main thread. The
 * conversation's permissions decide which sheet entries are built and whether the send bar is
 * shown, and the sheets are rebuilt whenever onConversationLoaded runs. onDestroy tears down the
 * posted callbacks, the Rx subscriptions, the presenter attachment and the connectivity receiver.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.analytics.ChatEventTracker;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Content;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.MessageSentCallback;
import co.valmera.app.ui.common.chat.SendChatMessageService;
import co.valmera.app.ui.common.chat.conversation.ChatPresenter;
import co.valmera.app.ui.common.chat.conversation.ChatView;
import co.valmera.app.ui.common.chat.conversation.MessageEventProcessor;
import co.valmera.app.ui.common.chat.conversation.RecyclerItemClickListener;
import co.valmera.app.ui.common.chatV2.ChatWindowAdapterV2;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.report.chat.ReportChatDialog;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.FileStorageHelper;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.ImageUtils;
import co.valmera.app.utils.VideoEditFormBinding;
import co.valmera.app.utils.helpers.device.DeviceInfo2;
import co.valmera.vs.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.xprep.library.doodling.DoodleActivity;
import com.xprep.library.doodling.models.SelectedFile;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.inject.Inject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Implements ChatView so the presenter can drive loading, results and failures, and ReportListener
 * so ReportChatDialog can return the chosen reasons and comment. Most screen state lives in the
 * mutable fields below, which the listeners, socket handlers and presenter callbacks all read and
 * write.
 */
public class ChatWindowActivity extends BaseActivity implements ChatView, ReportChatDialog.ReportListener {
    public static final String TAG = ChatWindowActivity.class.getSimpleName();
    /**
     * Assigned at the end of onCreate on the main thread. Socket handlers, send callbacks, banners
     * and progress all post to it so their UI work runs on that thread, and onDestroy removes
     * every pending callback from it.
     */
    public Handler handler;
    @Inject
    public ChatPresenter<ChatView> presenter;
    @BindView(R.id.imageViewProfile)
    public CircularImageView imageViewProfile;
    @BindView(R.id.textViewInternetBanner)
    public TextView textViewInternetBanner;
    @BindView(R.id.textViewChatsTitle)
    public TextView textViewChatsTitle;
    @BindView(R.id.textViewChatsSubTitle)
    public TextView textViewChatsSubTitle;
    @BindView(R.id.recyclerViewMessagesChat)
    public RecyclerView recyclerViewMessagesChat;
    @BindView(R.id.editTextChatWindow)
    public EditText editTextChatWindow;
    @BindView(R.id.swipeRefreshLayoutChatWindow)
    public SwipeRefreshLayout swipeRefreshLayoutChatWindow;
    @BindView(R.id.rlNoMessages)
    public RelativeLayout rlNoMessages;
    @BindView(R.id.layout_send_chat_message)
    public LinearLayout layoutSendChatMessage;
    @BindView(R.id.ll_message_editor)
    public LinearLayout ll_message_editor;
    @BindView(R.id.iv_images)
    public ImageView ivSendMessage;
    @BindView(R.id.iv_info)
    public ImageView imageViewInfo;
    @BindView(R.id.layout_btn_back)
    public LinearLayout layoutBackImage;
    @BindView(R.id.layoutRepliesToggler)
    public LinearLayout layoutRepliesToggler;
    @BindView(R.id.iv_online_status)
    public ImageView ivOnlineStatus;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.ll_message_send)
    public LinearLayout llMessageSend;
    @BindView(R.id.llContent)
    public LinearLayout llContent;
    @BindView(R.id.llHeaderContainer)
    public LinearLayout llHeaderContainer;
    @BindView(R.id.tvDisappearingGroupExpiresAtText)
    public TextView tvDisappearingGroupExpiresAtText;
    /**
     * True while the user is picking messages after a long press. It makes taps toggle selection
     * and makes the info button open the selection sheet instead of the options sheet.
     */
    public boolean selectionMode = false;
    public BottomSheetDialog selectionSheet;
    public BottomSheetDialog optionsSheet;
    public BottomSheetDialog attachmentSheet;
    /**
     * Records which header animation was started last, so the scroll listener starts each
     * animation only once per change of direction instead of on every scroll callback.
     */
    public boolean headerHidden = false;
    public CompositeDisposable disposables;
    public PublishSubject<String> typingSubject;
    public ChatWindowAdapterV2 chatAdapter;
    /**
     * Set from the last scroll delta, true when dy is 0. The drag handler animates the header only
     * while this is true and video content is shown.
     */
    public boolean atTop = true;
    /**
     * Kept in step with selectedMessageIds: each toggle adds or removes the message and its id
     * together. The message objects feed copying and the attachment checks, and the ids feed
     * deletion and the adapter's highlighting.
     */
    public List<MessageV2> selectedMessages = new ArrayList<>();
    public List<String> selectedMessageIds = new ArrayList<>();
    /**
     * Recomputed from the permissions on every conversation load. While it is false, sending,
     * attaching and recording are ignored and the send bar is hidden.
     */
    public boolean canSendMessage = true;
    public String defaultText;
    /**
     * Stays -1 until a conversation loads. When the first page arrives, a positive count is used
     * as the adapter position to scroll to.
     */
    public int unreadCount = -1;
    /**
     * Id of the last message in the most recently loaded page. The scroll listener passes it as
     * the cursor when it asks for the next page.
     */
    public String lastMessageId = null;
    public String conversationId = null;
    /**
     * Set in onConversationLoaded: 4 for one-to-one, and 2, 5, 8 or 3 for groups, chosen by
     * conversation source. It selects the group-info label in the options sheet and the wording of
     * the reply banner.
     */
    public int uiType = -1;
    /**
     * defaultTextApplied makes the intent's default text fill the editor at most once.
     * conversationChanged makes back navigation return a result and forces the header participant
     * to be rebuilt from the conversation.
     */
    public boolean defaultTextApplied = false, conversationChanged = false;
    /**
     * Read from the intent only on the participant branch of onCreate, and passed along whenever
     * the presenter has to create the conversation by sending.
     */
    public int conversationSource = -1, conversationSourceId = -1;
    /**
     * Fetched from the application and initialised in onResume, so it is set before user input
     * reaches the text watcher or the send button. It carries sends, typing notices and
     * receive/seen updates.
     */
    public DeviceInfo2 chatManager;
    public ConnectivityReceiver connectivityReceiver;
    public long recordStartTime = 0;
    /**
     * Set once video content is shown in the header. It turns on the header hide and show
     * animations in the scroll listener.
     */
    public boolean hasVideoContent = false;
    public View.OnClickListener contentClickListener;
    /**
     * 0 means the view is at adapter position 0, the position scrollToLatest targets.
     * handleMessageEvent scrolls to the latest message only in that case, so a user reading older
     * messages is not pulled down.
     */
    public int firstVisiblePosition = 0;
    public Animation hideAnimation, showAnimation;
    public MediaRecorder mediaRecorder;
    /**
     * Holds the output path of the current recording. stopRecording drops it when the clip is too
     * short, so nothing is sent.
     */
    public Attachment audioAttachment;
    /**
     * Set only after the recorder has started, so a failed prepare never leads the touch handler
     * to stopRecording.
     */
    public boolean isRecording = false;
    public LottieAnimationView recordingAnimation;
    /**
     * Set by onEditMessage together with attachmentLocalPath. The next non-empty page that loads
     * gives its first message that local path and clears both fields.
     */
    public boolean attachmentPending = false;
    public String attachmentLocalPath = null;
    /**
     * Filled by onUsersLoaded. The profile click opens a profile only when this is not the tutor
     * role value.
     */
    public int participantUserType = -1;
    /**
     * Clears the subtitle that shows typing text. handleTypingEvent reschedules it 3 seconds after
     * each typing event, so the text stays while events keep arriving.
     */
    public Runnable clearTypingRunnable = new Runnable() {
        @Override
        public void run() {
            if (textViewChatsSubTitle != null) {
                textViewChatsSubTitle.setText("");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);
        // Binds the views and attaches the presenter, so it must run after setContentView and
        // before any presenter or view field below is used.
        injectDependencies();

        // The participant is handed to the presenter first, so the header and profile logic have a
        // name and image before a conversation exists.
        if (getIntent().hasExtra("Participant_Parcel") && getIntent().getParcelableExtra("Participant_Parcel") != null) {
            presenter.setParticipant(getIntent().getParcelableExtra("Participant_Parcel"));
        }
        // With a conversation id extra present, a null value makes the presenter create the
        // conversation by sending an empty message, and conversationSource is still -1 on this
        // branch. A non-null id fetches the first page of messages directly.
        if (getIntent().hasExtra("PARAM_CONVERSATION_ID")) {
            conversationId = getIntent().getStringExtra("PARAM_CONVERSATION_ID");
            if (conversationId == null) {
                presenter.sendMessage(null, "", null, conversationSource, conversationSourceId);
                Log.d(TAG, "Conversation doesn't exist");
            } else {
                presenter.fetchMessages(true, conversationId, null);
            }
        } else if (getIntent().hasExtra("Participant_Parcel") && getIntent().getParcelableExtra("Participant_Parcel") != null) {
            DbParticipant participant = getIntent().getParcelableExtra("Participant_Parcel");
            conversationSource = getIntent().getIntExtra("CONVERSATION_SOURCE", -1);
            conversationSourceId = getIntent().getIntExtra("CONVERSATION_SOURCE_ID", -1);
            presenter.openConversationWithUser(participant.getUserId());
        }
        if (getIntent().hasExtra("PARAM_DEFAULT_TEXT")) {
            defaultText = getIntent().getStringExtra("PARAM_DEFAULT_TEXT");
        }
        // Uses INVISIBLE rather than GONE for offline, so the dot keeps its space in the toolbar
        // and the title does not shift when presence changes.
        ivOnlineStatus.setVisibility(getIntent().getBooleanExtra("PARAM_IS_ONLINE", false) ? View.VISIBLE : View.INVISIBLE);
        // Resets the presenter's message list to empty after the initial request has been issued
        // above.
        presenter.setMessages(new ArrayList<>());
        registerConnectivityReceiver();
        setupRecyclerAndListeners();

        // The hide listener removes the click listener from llContent while it runs and leaves
        // llContent GONE at the end. The show listener makes llContent visible first and restores
        // contentClickListener at the end. The scroll listener starts both animations on
        // llHeaderContainer.
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_hide_up);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llContent.setOnClickListener(null); // Disable the click listener during the animation
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llContent.setVisibility(View.GONE); // Hide the view after the animation completes
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_visible_down);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llContent.setVisibility(View.VISIBLE); // Ensure the view is visible before the animation starts
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llContent.setOnClickListener(contentClickListener); // Enable the click listener after the animation completes
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Created with no looper argument on the main thread, so everything posted to it runs on
        // the main thread.
        handler = new Handler();
    }

    public final void injectDependencies() {
        // Injection fills presenter, ButterKnife then binds the @BindView fields and stores the
        // unbinder, and only then is this view attached to the presenter.
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    @Override
    public void onLoadingStarted() {
        // Records the current screen and a chat-initiation event when the presenter reports that
        // loading has started.
        AnalyticsManager.getInstance().setCurrentScreen(this);
        AppConstants.trackEvent("Chat Initiate");
    }

    @Override
    public String getCurrentTime() {
        // Uses the pattern from the date_format_Z_gmt resource in the default locale, with the
        // formatter set to GMT. Locally built messages get a GMT timestamp whatever the device's
        // time zone.
        DateFormat formatter = new SimpleDateFormat(getString(R.string.date_format_Z_gmt), Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
        return formatter.format(Calendar.getInstance().getTime());
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in the task, for example when it was opened from a
        // notification, back launches the landing screen on the chats tab instead of leaving the
        // app.
        if (isTaskRoot()) {
            startActivity(new Intent(this, LoginLandingActivity.class)
                    .putExtra("PARAM_TAB_NAME", AppConstants.HOME_TABS.CHATS.getValue()));
            finish();
        } else if (conversationChanged) {
            Intent intent = new Intent();
            intent.putExtra("EXT_TO_UPDATE_CONVERSTAION", true);
            intent.putExtra("PARAM_CONVERSATION_ID", conversationId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void navigateBack() {
        onBackClicked();
    }

    /**
     * Used after a group is left or deleted, so the caller gets RESULT_OK without the update flag.
     */
    public void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * The first entry is labelled as documents and goes through checkCameraPermission to the
     * document picker. The second is labelled as images and goes through checkStoragePermission to
     * the image picker. Go by the labels and handlers, not the local variable names.
     */
    public final void setupAttachmentSheet() {
        attachmentSheet = new BottomSheetDialog(this);
        View layoutBottomSheet = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
        TextView images = layoutBottomSheet.findViewById(R.id.tv_option_1);
        TextView doc = layoutBottomSheet.findViewById(R.id.tv_option_2);
        TextView dismiss = layoutBottomSheet.findViewById(R.id.tv_cancel);
        images.setVisibility(View.VISIBLE);
        doc.setVisibility(View.VISIBLE);
        images.setText(R.string.document);
        doc.setText(R.string.image);
        images.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_gray, 0, 0, 0);
        doc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_gray, 0, 0, 0);
        images.setOnClickListener(v -> onDocumentOptionClick(v));
        doc.setOnClickListener(v -> onImageOptionClick(v));
        dismiss.setOnClickListener(v -> onDismissAttachmentClick(v));
        attachmentSheet.setContentView(layoutBottomSheet);
    }

    public final void setupSelectionSheet() {
        // Builds the sheet only when the conversation has permissions. Otherwise selectionSheet
        // keeps its earlier value, null at first, and onChatInfoClicked checks for null before
        // showing it.
        if (presenter.getConversation().getPermissions() != null) {
            selectionSheet = new BottomSheetDialog(this);
            View layoutBottomSheet = getLayoutInflater().inflate(R.layout.layout_select_bottomsheet_chats_new, null);
            TextView delete = layoutBottomSheet.findViewById(R.id.tv_option_1);
            TextView copy = layoutBottomSheet.findViewById(R.id.tv_option_2);
            ImageView cancel = layoutBottomSheet.findViewById(R.id.iv_cancel);
            TextView tvHeader = layoutBottomSheet.findViewById(R.id.tv_header);
            tvHeader.setText(R.string.selected);
            tvHeader.setVisibility(VISIBLE);
            copy.setText(getString(R.string.label_copy_message));
            copy.setVisibility(VISIBLE);
            copy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_copy_new, 0, 0, 0);
            copy.setOnClickListener(view -> onCopyMessageClick(view));

            // The delete entry gets a label, icon and handler only when canDeleteMessage is YES.
            // Without that it keeps whatever the layout gives it and has no click handler.
            if (presenter.getConversation().getPermissions().getCanDeleteMessage() == AppConstants.STATUS.YES.getValue()) {
                delete.setVisibility(VISIBLE);
                delete.setText(getString(R.string.label_delete_message));
                delete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
                delete.setOnClickListener(view -> onDeleteMessageClick(view));
            }

            cancel.setOnClickListener(view -> onSelectionCancelClick(view));

            // The header and copy visibility are refreshed on every show, because the selection
            // changes between shows of the same sheet.
            selectionSheet.setOnShowListener(dialog -> updateSelectionHeader(tvHeader, copy, dialog));
            selectionSheet.setContentView(layoutBottomSheet);
        }
    }

    public final void setupOptionsSheet() {
        // Mute, reply, delete and clear are made visible only when their permission is YES, and
        // report is always shown. The reply and mute labels set here are defaults that
        // updateOptionLabels rewrites on every show, since those states can change after the sheet
        // is built.
        if (presenter.getConversation().getPermissions() != null) {
            optionsSheet = new BottomSheetDialog(this);
            View layoutBottomSheet = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
            TextView reply = layoutBottomSheet.findViewById(R.id.tv_option_1);
            TextView mute = layoutBottomSheet.findViewById(R.id.tv_option_2);
            TextView clear = layoutBottomSheet.findViewById(R.id.tv_option_3);
            TextView delete = layoutBottomSheet.findViewById(R.id.tv_option_4);
            TextView reportAbusiveChat = layoutBottomSheet.findViewById(R.id.tv_option_5);
            TextView cancel = layoutBottomSheet.findViewById(R.id.tv_cancel);
            if (presenter.getConversation().getPermissions().getCanMute() == AppConstants.STATUS.YES.getValue()) {
                mute.setVisibility(VISIBLE);
            }
            if (presenter.getConversation().getPermissions().getCanTurnOffReply() == AppConstants.STATUS.YES.getValue()) {
                reply.setVisibility(VISIBLE);
            }
            if (presenter.getConversation().getPermissions().getCanDeleteChat() == AppConstants.STATUS.YES.getValue()) {
                delete.setVisibility(VISIBLE);
            }

            if (presenter.getConversation().getPermissions().getCanClearChat() == AppConstants.STATUS.YES.getValue()) {
                clear.setVisibility(VISIBLE);
            }

            reportAbusiveChat.setVisibility(VISIBLE);
            reply.setText(R.string.label_turn_off_reply);
            mute.setText(R.string.label_mute_conversation);
            clear.setText(R.string.label_clear_conversation);
            delete.setText(R.string.label_delete_conversation);
            reportAbusiveChat.setText(R.string.label_report_conversation);
            reply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            mute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            clear.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
            delete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
            reportAbusiveChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);

            reply.setOnClickListener(view -> onToggleReplyClick(view));
            mute.setOnClickListener(view -> onToggleMuteClick(view));
            clear.setOnClickListener(view -> onClearConversationClick(view));
            delete.setOnClickListener(view -> showDeleteConversationDialog(view));
            cancel.setOnClickListener(view -> onCancelClick(view));

            // Refreshes the reply and mute labels from the current conversation each time the
            // sheet opens.
            optionsSheet.setOnShowListener(dialog -> updateOptionLabels(reply, mute, dialog));
            reportAbusiveChat.setOnClickListener(view -> onReportClick(view));
            optionsSheet.setContentView(layoutBottomSheet);
        }
    }

    public final void setupGroupOptionsSheet() {
        // Needs uiType, so onConversationLoaded sets uiType before calling this. Both this and
        // setupOptionsSheet assign optionsSheet, so the last conversation load decides which sheet
        // the info button opens.
        if (presenter.getConversation().getPermissions() != null) {
            optionsSheet = new BottomSheetDialog(this);
            View layoutBottomSheet = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
            TextView reply = layoutBottomSheet.findViewById(R.id.tv_option_1);
            TextView mute = layoutBottomSheet.findViewById(R.id.tv_option_2);
            TextView clear = layoutBottomSheet.findViewById(R.id.tv_option_3);
            TextView leave = layoutBottomSheet.findViewById(R.id.tv_option_4);
            TextView groupInfo = layoutBottomSheet.findViewById(R.id.tv_option_5);
            TextView delete = layoutBottomSheet.findViewById(R.id.tv_option_6);

            TextView cancel = layoutBottomSheet.findViewById(R.id.tv_cancel);
            TextView reportAbusiveChat = layoutBottomSheet.findViewById(R.id.tv_option_7);
            //For group
            if (presenter.getConversation().getPermissions().isAdmin() == AppConstants.STATUS.YES.getValue()) {
                // Admins get a group-info entry labelled by uiType: group for 2 and 8, batch for 3
                // and course for 5. For example, an admin with uiType 2 and canDeleteChat YES sees
                // group info and delete. No case matches 4, so no label is set for it here.
                switch (uiType) {
                    case 2:
                        groupInfo.setText(R.string.label_group_info);
                        groupInfo.setVisibility(VISIBLE);
                        if (presenter.getConversation().getPermissions().getCanDeleteChat() == AppConstants.STATUS.YES.getValue()) {
                            delete.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 3:
                        groupInfo.setText(R.string.label_batch_info);
                        groupInfo.setVisibility(VISIBLE);
                        break;

                    case 5:
                        groupInfo.setText(R.string.label_course_info);
                        groupInfo.setVisibility(VISIBLE);
                        break;

                    case 8:
                        groupInfo.setText(R.string.label_group_info);
                        groupInfo.setVisibility(VISIBLE);
                        break;
                }

                if (presenter.getConversation().getPermissions().getCanTurnOffReply() == AppConstants.STATUS.YES.getValue()) {
                    reply.setVisibility(VISIBLE);
                }
            }

            // Non-admins get group info only in uiType 8 groups, where CreateGroupActivity opens
            // with PARAM_IS_ADMIN set to the non-admin value.
            if (presenter.getConversation().getPermissions().isAdmin() == AppConstants.STATUS.NO.getValue() && uiType == 8) {
                groupInfo.setText(R.string.label_group_info);
                groupInfo.setVisibility(VISIBLE);
            }

            if (presenter.getConversation().getPermissions().getCanMute() == AppConstants.STATUS.YES.getValue()) {
                mute.setVisibility(VISIBLE);
            }
            if (presenter.getConversation().getPermissions().getCanClearChat() == AppConstants.STATUS.YES.getValue()) {
                clear.setVisibility(VISIBLE);
            }
            // Delete is shown for any member with canDeleteChat YES, not only admins, so this
            // repeats and widens the uiType 2 admin check above.
            if (presenter.getConversation().getPermissions().getCanDeleteChat() == AppConstants.STATUS.YES.getValue()) {
                delete.setVisibility(VISIBLE);
            }
            // Leave gets its label and icon only when it is shown. Without canLeave it keeps
            // whatever text the layout provides.
            if (presenter.getConversation().getPermissions().getCanLeave() == AppConstants.STATUS.YES.getValue()) {
                leave.setVisibility(VISIBLE);
                leave.setText(R.string.leave_group);
                leave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
            }

            reply.setText(R.string.label_turn_off_reply);
            mute.setText(R.string.label_mute_conversation);
            clear.setText(R.string.label_clear_conversation);
            delete.setText(R.string.label_delete_group);
            reportAbusiveChat.setVisibility(VISIBLE);
            reportAbusiveChat.setText(R.string.label_report_conversation);

            reply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            mute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            clear.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_conversation, 0, 0, 0);
            delete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
            groupInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_secondary_new, 0, 0, 0);
            reportAbusiveChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);

            leave.setOnClickListener(view -> onLeaveGroupClick(view));
            reply.setOnClickListener(view -> onToggleReplyGroupClick(view));
            mute.setOnClickListener(view -> onToggleMuteGroupClick(view));
            clear.setOnClickListener(view -> onClearGroupChatClick(view));
            delete.setOnClickListener(view -> onDeleteGroupClick(view));
            groupInfo.setOnClickListener(view -> onGroupInfoClick(view));
            cancel.setOnClickListener(view -> onDismissGroupSheetClick(view));

            // Same on-show refresh as the one-to-one sheet, so the toggles reflect the latest
            // reply and mute state.
            optionsSheet.setOnShowListener(dialog -> updateGroupOptionLabels(reply, mute, dialog));
            reportAbusiveChat.setOnClickListener(view -> onReportGroupClick(view));
            optionsSheet.setContentView(layoutBottomSheet);
        }
    }

    public final void setupRecyclerAndListeners() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Fixed size lets the RecyclerView skip a full relayout when items change, since message
        // changes never resize the list view itself.
        recyclerViewMessagesChat.setHasFixedSize(true);
        // Turns off change animations, so in-place updates such as status, seen marks or selection
        // redraw a row without a cross-fade.
        if (recyclerViewMessagesChat.getItemAnimator() != null && recyclerViewMessagesChat.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerViewMessagesChat.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerViewMessagesChat.getItemAnimator().setChangeDuration(0);
        }

        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A profile opens only when the participant's id is known, the current user is a
                // tutor, the participant is not a tutor and the chat is not a group. Request code
                // 123 brings back an updated image URL.
                if (presenter.getParticipant() != null && presenter.getParticipant().getUserId() != -1 &&
                        presenter.isTutorUser() && participantUserType != AppConstants.ROLE_TYPE.TUTOR.getValue()
                        && !presenter.isGroupChat()) {
                    Intent intent = new Intent(ChatWindowActivity.this, UserProfileActivity.class);
                    intent.putExtra("EXTRA_USER_ID", String.valueOf(presenter.getParticipant().getUserId()));
                    startActivityForResult(intent, 123);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout places adapter position 0 at the bottom, which is the position
        // scrollToLatest targets. Reaching the last adapter position means the far end of the
        // loaded history is on screen, and that triggers paging.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(false);
        recyclerViewMessagesChat.setLayoutManager(layoutManager);
        // The adapter's conversation type is set from the presenter at build time, and
        // onConversationLoaded updates it once the real conversation is known.
        chatAdapter = new ChatWindowAdapterV2(this, new ArrayList<>(), presenter.isGroupChat() ? AppConstants.CONVERSATION_TYPE.GROUP : AppConstants.CONVERSATION_TYPE.ONE_2_ONE, presenter);
        recyclerViewMessagesChat.setAdapter(chatAdapter);
        recyclerViewMessagesChat.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // While the list rests at dy 0 with video content shown, starting a drag hides the
                // header and any other state change brings it back.
                if (atTop && hasVideoContent) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // RecyclerView is being dragged, start the animation
                        llHeaderContainer.startAnimation(hideAnimation);
                    } else {
                        // RecyclerView is not being dragged, start the reverse animation
                        llHeaderContainer.startAnimation(showAnimation);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                if (linearLayoutManager != null) {
                    // Example: with 40 items loaded, a last visible position of 39 gives 39 + 1 ==
                    // 40, so the end is reached. If the presenter is not already loading and
                    // reports more messages, the next page is requested after lastMessageId.
                    boolean endHasBeenReached = linearLayoutManager.findLastVisibleItemPosition() + 1 == linearLayoutManager.getItemCount();
                    if (endHasBeenReached && !presenter.isLoading() && presenter.hasMoreMessages()) {
                        presenter.fetchMessages(false, conversationId, lastMessageId);
                    }
                }

                // A first visible position above 0 means the user has moved away from position 0,
                // so the adapter shows its scroll button. The same value decides auto-scrolling in
                // handleMessageEvent.
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                chatAdapter.setShowScrollButton(firstVisiblePosition > 0);
                atTop = dy == 0 ? true : false;

                // Positive dy shows the header and negative dy hides it. headerHidden keeps each
                // animation from restarting on every callback in the same direction.
                if (hasVideoContent) {
                    if (dy > 0) {
                        if (headerHidden) {
                            llHeaderContainer.startAnimation(showAnimation);
                            headerHidden = false;
                        }
                    } else if (dy < 0) {
                        if (!headerHidden) {
                            llHeaderContainer.startAnimation(hideAnimation);
                            headerHidden = true;
                        }
                    }
                }
            }
        });
        this.recyclerViewMessagesChat.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerViewMessagesChat, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {

                if (position == -1 && chatAdapter.getMessage(position).getMessageId() == null && chatAdapter.getMessage(position).isDeleted() == 1)
                    return;

                // If every selection has been removed, selection mode ends, so a plain tap after
                // that does nothing.
                if (selectedMessageIds.size() == 0) {
                    selectionMode = false;
                }

                // In selection mode a tap adds the message if it is not selected and removes it if
                // it is.
                if (selectionMode) {
                    toggleMessageSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Only messages with a server id that are not deleted can start selection, and
                // only when no selection is running. The lists are replaced with new ones before
                // the first message is toggled in.
                if (chatAdapter.getMessage(position) != null && chatAdapter.getMessage(position).getMessageId() != null && !selectionMode && chatAdapter.getMessage(position).isDeleted() != 1) {
                    selectedMessageIds = new ArrayList<>();
                    selectedMessages = new ArrayList<>();
                    selectionMode = true;
                    toggleMessageSelection(position);
                }
            }
        }));
        updateHeader();
        // The send button starts greyed and slightly transparent until the text watcher sees
        // input.
        ivSendMessage.setColorFilter(Color.parseColor("#D3D3D3"), android.graphics.PorterDuff.Mode.SRC_IN);
        layoutSendChatMessage.setAlpha(0.8f);
        editTextChatWindow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves non-blank text sends a typing notice with the current
                // user's name, which needs a loaded conversation. Any non-empty text, even only
                // spaces, highlights the send button, but onSendMessageClicked ignores blank text.
                if (!TextUtils.isEmpty(s.toString().trim()) && presenter.getConversation() != null) {
                    chatManager.sendTyping(presenter.getConversation().getConversationId(), presenter.getCurrentUser().getName());
                }
                if (!TextUtils.isEmpty(s.toString())) {
                    ivSendMessage.setColorFilter(ContextCompat.getColor(ChatWindowActivity.this, R.color.royalblue), PorterDuff.Mode.SRC_IN);
                    layoutSendChatMessage.setAlpha((float) 1);
                } else {
                    ivSendMessage.setColorFilter(Color.parseColor("#D3D3D3"), android.graphics.PorterDuff.Mode.SRC_IN);
                    layoutSendChatMessage.setAlpha(0.8f);
                }
            }
        });

        // The subscription is made on the main thread, and each emitted name reaches
        // chatManager.sendTyping on an io thread. The error consumer does nothing, and as in any
        // Rx stream an error ends the subscription.
        typingSubject = PublishSubject.create();

        disposables = new CompositeDisposable();
        disposables.add(typingSubject.observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String typingSubject) throws Exception {
                chatManager.sendTyping(presenter.getConversation().getConversationId(), typingSubject);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }));
        // Socket events from the application bus are delivered on the main thread and routed by
        // runtime type. The checks are separate if statements, so an event of a subtype matching
        // several checks would reach each handler.
        disposables.add(((ValmeraApplication) getApplicationContext()).getSocketEventBus().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseSocketEvent>() {
            @Override
            public void accept(BaseSocketEvent baseSocketEvent) throws Exception {
                if (baseSocketEvent instanceof MessageSocketEvent) {
                    MessageSocketEvent messageSocketEvent = (MessageSocketEvent) baseSocketEvent;
                    handleMessageEvent(messageSocketEvent);
                }
                if (baseSocketEvent instanceof ConversationSocketEvent) {
                    ConversationSocketEvent conversationSocketEvent = (ConversationSocketEvent) baseSocketEvent;
                    handleConversationEvent(conversationSocketEvent);
                }
                if (baseSocketEvent instanceof TypingSocketEvent) {
                    TypingSocketEvent typingSocketEvent = (TypingSocketEvent) baseSocketEvent;
                    handleTypingEvent(typingSocketEvent);
                }
                if (baseSocketEvent instanceof OnlineOfflineSocketEvent) {
                    OnlineOfflineSocketEvent onlineSocketEvent = (OnlineOfflineSocketEvent) baseSocketEvent;
                    handleOnlineEvent(onlineSocketEvent);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d(TAG, throwable.getMessage());
            }
        }));

        // The attachment sheet does not depend on permissions, so it is built once here. The
        // selection and options sheets wait for onConversationLoaded.
        setupAttachmentSheet();
    }

    public final void registerConnectivityReceiver() {
        // Listens for the platform connectivity-change broadcast. The receiver ignores the first
        // delivery after registration, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
        this.registerReceiver(connectivityReceiver, intentFilter);
    }

    private void onImageOptionClick(View view) {
        // Each sheet entry dismisses the sheet first, so a permission prompt or picker does not
        // open over it.
        attachmentSheet.dismiss();
        checkStoragePermission();
    }

    private void onDocumentOptionClick(View view) {
        attachmentSheet.dismiss();
        checkCameraPermission();
    }

    private void onDismissAttachmentClick(View view) {
        attachmentSheet.dismiss();
    }

    private void showDeleteConversationDialog(View view) {
        // On confirm, action code 1 is sent for this conversation. The third argument of
        // sendConversationAction is the action code, and onActionResult handles the codes used in
        // this class.
        optionsSheet.dismiss();
        (new ConfirmDialog(ChatWindowActivity.this,
                3,
                R.drawable.ic_delete_dialog,
                getString(R.string.delete_confirmation),
                getString(R.string.are_you_sure_want_to_delete_this_conversation),
                getString(R.string.delete_caps), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm(int type) {
                presenter.sendConversationAction(conversationId, 1, 1);
            }

            @Override
            public void onCancel(int type) {
            }
        }, false, "", true)
        ).show();
    }

    private void onCancelClick(View view) {
        optionsSheet.dismiss();
    }

    private void updateOptionLabels(TextView reply, TextView mute, DialogInterface dialog) {
        // Shows the turn-on label when replies are currently off, and the unmute label when the
        // conversation is currently muted, so each entry names the opposite of the current state.
        if (presenter.getConversation().getTurnOffReplyStatus() == AppConstants.STATUS.YES.getValue()) {
            reply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
            reply.setText(R.string.label_turn_on_reply);
        } else {
            reply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            reply.setText(R.string.label_turn_off_reply);
        }

        if (presenter.getConversation().getPermissions().isMute() == AppConstants.STATUS.YES.getValue()) {
            mute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
            mute.setText(R.string.label_unmute_conversation);
        } else {
            mute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            mute.setText(R.string.label_mute_conversation);
        }
    }

    public final void showContentHeader(Content content) {
        // The expiry header text is shown or hidden separately from the content card, so it can
        // appear even when the content has no type.
        if (!TextUtils.isEmpty(content.getHeaderText())) {
            tvDisappearingGroupExpiresAtText.setVisibility(VISIBLE);
            tvDisappearingGroupExpiresAtText.setText(content.getHeaderText());
        } else {
            tvDisappearingGroupExpiresAtText.setVisibility(GONE);
        }
        // The card becomes visible only when the content has a type. Each text field and the
        // thumbnail is filled only when present, so any empty field keeps whatever the layout
        // holds.
        if (!TextUtils.isEmpty(content.getType())) {

            llContent.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(content.getNameText())) {
                TextView tvNameText = llContent.findViewById(R.id.tvNameText);
                tvNameText.setText(content.getNameText());
            }

            if (!TextUtils.isEmpty(content.getTutorText())) {
                TextView tvTutorText = llContent.findViewById(R.id.tvTutorText);
                tvTutorText.setText(content.getTutorText());
            }

            if (!TextUtils.isEmpty(content.getTimeText())) {
                TextView tvTime = llContent.findViewById(R.id.tvTime);
                tvTime.setText(content.getTimeText());
            }
            if (!TextUtils.isEmpty(content.getImageUrl())) {
                ImageView ivThumbnail = llContent.findViewById(R.id.iv_thumbnail);
                Glide.with(llContent.getContext()).load(content.getImageUrl()).into(ivThumbnail);
            }

            // A type of video, in any letter case, shows the video badge and play icon and sets
            // hasVideoContent, which turns on the scroll-driven header animations.
            if (content.getType() != null && content.getType().equalsIgnoreCase("video")) {
                hasVideoContent = true;
                llContent.findViewById(R.id.iv_thumbnail_video).setVisibility(View.VISIBLE);
                llContent.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
            }

            // The duration label is shown only when a duration is present and is hidden otherwise.
            TextView tvVideoDuration = llContent.findViewById(R.id.tv_video_duration);
            if (!TextUtils.isEmpty(content.getDuration())) {
                tvVideoDuration.setVisibility(VISIBLE);
                tvVideoDuration.setText(content.getDuration());
            } else {
                tvVideoDuration.setVisibility(View.GONE);
            }

            // Stored in a field so the show animation can restore it after the hide animation
            // cleared it.
            contentClickListener = v -> {
                // Handle click on llContent
                openDeeplink(content, v);
            };

            llContent.setOnClickListener(contentClickListener);
        }


    }


    private void onReportClick(View view) {
        // Asks the presenter for the report reasons. The presenter answers through
        // showReportDialog, and the user's choice returns through onReportSubmitted.
        presenter.reportConversation();
        optionsSheet.dismiss();
    }

    private void onToggleMuteClick(View view) {
        // One minus the current mute flag turns 1 into 0 and 0 into 1, so the request always asks
        // for the opposite of the current state.
        presenter.setConversationMute(conversationId, 1 - presenter.getConversation().getPermissions().isMute());
        optionsSheet.dismiss();
    }

    private void onToggleReplyClick(View view) {
        // The same flip is applied to the reply status and sent as action 5. onActionResult case 5
        // reports whether replies are now off or on.
        presenter.sendConversationAction(conversationId, 1 - presenter.getConversation().getTurnOffReplyStatus(), 5);
        optionsSheet.dismiss();
    }

    private void onClearConversationClick(View view) {
        // Action 3 clears the conversation. onActionResult case 3 then empties the adapter, shows
        // the empty state and marks the conversation as changed.
        presenter.sendConversationAction(conversationId, 1, 3);
        optionsSheet.dismiss();
    }

    private void onCopyMessageClick(View view) {
        // Each selected message's text is followed by a newline, in selection order. For example,
        // selecting "hi" and then "ok" copies "hi\nok\n".
        StringBuilder listText = new StringBuilder();

        for (MessageV2 message : selectedMessages) {
            listText.append(message.getMessageText())
                    .append("\n");
        }
        CrashLogger.copyToClipboard(this, String.valueOf(listText));
        selectionMode = false;
        chatAdapter.clearSelection();
        selectedMessageIds.clear();
        selectedMessages.clear();
        selectionSheet.dismiss();
    }

    private void onDeleteMessageClick(View view) {
        // The delete request goes to the presenter, and the same ids are removed from the adapter
        // at once without waiting for the reply. The lists are cleared only after the adapter has
        // used them.
        presenter.deleteMessages(conversationId, selectedMessageIds);
        selectionMode = false;
        if (null != chatAdapter) {
            chatAdapter.deleteMessages(selectedMessageIds);
            selectedMessageIds.clear();
            selectedMessages.clear();
        }
        selectionSheet.dismiss();
    }

    private void onSelectionCancelClick(View view) {
        // Selection mode ends here, but the selected lists and the adapter highlight are kept. A
        // later long press replaces the lists.
        selectionSheet.dismiss();
        selectionMode = false;
    }

    public final void toggleMessageSelection(int position) {
        // Example: with ids [a, b] selected, tapping b leaves [a]. Tapping a then empties the list
        // and ends selection mode. The adapter always receives the current id list to redraw
        // highlights.
        final MessageV2 selectedMessage = chatAdapter.getMessage(position);
        Log.d(TAG, String.valueOf(selectedMessage.getMessageId()));
        if (selectedMessageIds.contains(selectedMessage.getMessageId())) {
            selectedMessageIds.remove(selectedMessage.getMessageId());
            selectedMessages.remove(selectedMessage);

            if (selectedMessageIds.isEmpty()) {
                selectionMode = false;
            }
        } else {
            selectedMessageIds.add(selectedMessage.getMessageId());
            selectedMessages.add(selectedMessage);
        }
        chatAdapter.updateSelection(selectedMessageIds);
    }

    /**
     * For example, with 2 messages selected the header reads the selected label followed by "
     * (2)". Copy is hidden if any selected message is type 2, the type buildMessage gives to
     * attachment messages.
     */
    private void updateSelectionHeader(TextView tvHeader, TextView copy, DialogInterface dialog) {
        tvHeader.setVisibility(View.VISIBLE);
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.selected));
        if (selectedMessageIds.size() > 0) {
            text.append(" (")
                    .append(selectedMessageIds.size())
                    .append(")");
        }
        tvHeader.setText(text.toString());
        copy.setVisibility(VISIBLE);
        for (MessageV2 message : selectedMessages) {
            if (message.getMessageType() == 2) {
                copy.setVisibility(GONE);
                break;
            }
        }
    }

    private void onLeaveGroupClick(View view) {
        // Analytics runs only for conversation source 8. Any exception is logged, so tracking
        // cannot stop the leave dialog from showing.
        try {
            if (presenter.getConversation().getConversationSource() == 8) {
                ChatEventTracker.INSTANCE.trackEvent(this, ChatEventTracker.INSTANCE.getLeaveGroupEventName(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            CrashLogger.logException(e);
        }

        optionsSheet.dismiss();
        (new ConfirmDialog(ChatWindowActivity.this,
                3,
                R.drawable.ic_delete_dialog,
                getString(R.string.leave_confirmation),
                getString(R.string.are_you_sure_want_leave_this_chat_gp),
                getString(R.string.leave_group_caps), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm(int type) {
                // Leaving is requested only after confirmation. onGroupLeft then shows a toast and
                // finishes with a result.
                presenter.leaveConversation(conversationId);
            }

            @Override
            public void onCancel(int type) {
            }
        }, false, "", true)
        ).show();
    }

    private void onToggleReplyGroupClick(View view) {
        presenter.sendConversationAction(conversationId, 1 - presenter.getConversation().getTurnOffReplyStatus(), 5);
        optionsSheet.dismiss();
    }

    private void onToggleMuteGroupClick(View view) {
        presenter.setConversationMute(conversationId, 1 - presenter.getConversation().getPermissions().isMute());
        optionsSheet.dismiss();
    }

    private void onClearGroupChatClick(View view) {
        presenter.sendConversationAction(conversationId, 1, 3);
        optionsSheet.dismiss();
    }

    private void onDeleteGroupClick(View view) {
        // Same tracking pattern as leaving. The confirmed delete uses action code 1, like the
        // one-to-one delete.
        try {
            if (presenter.getConversation().getConversationSource() == 8) {
                ChatEventTracker.INSTANCE.trackEvent(this, ChatEventTracker.INSTANCE.getDeleteGroupEventName(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            CrashLogger.logException(e);
        }

        optionsSheet.dismiss();
        (new ConfirmDialog(ChatWindowActivity.this,
                3,
                R.drawable.ic_delete_dialog,
                getString(R.string.delete_confirmation),
                getString(R.string.are_you_sure_wanna_delete_chat_gp_this_will_removed_from_gp_participant),
                getString(R.string.delete_group_caps), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm(int type) {
                presenter.sendConversationAction(conversationId, 1, 1);
            }

            @Override
            public void onCancel(int type) {
            }
        }, false, "", true)
        ).show();
    }

    private void onGroupInfoClick(View view) {
        optionsSheet.dismiss();
        // Passes the conversation and its admin and member permissions to CreateGroupActivity.
        // Request code 1234 comes back with an update flag when the group changed.
        Intent groupIntent = new Intent(ChatWindowActivity.this, CreateGroupActivity.class);
        groupIntent.putExtra("PARAM_CONVERSATION_ID", conversationId);
        groupIntent.putExtra("PARAM_UI_TYPE", uiType).putExtra("PARAM_IS_ADMIN", presenter.getConversation().getPermissions().isAdmin())
                .putExtra("PARAM_CAN_ADD_MEMBERS", presenter.getConversation().getPermissions().getCanAddMembers())
                .putExtra("PARAM_CAN_DELETE_MEMBERS", presenter.getConversation().getPermissions().getCanDeleteMembers())
                .putExtra("PARAM_CONVERSATION", presenter.getConversation());
        startActivityForResult(groupIntent, 1234);
    }

    private void onDismissGroupSheetClick(View view) {
        optionsSheet.dismiss();
    }

    private void updateGroupOptionLabels(TextView reply, TextView mute, DialogInterface dialog) {
        // Same label logic as updateOptionLabels, applied to the group sheet's entries.
        if (presenter.getConversation().getTurnOffReplyStatus() == AppConstants.STATUS.YES.getValue()) {
            reply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
            reply.setText(R.string.label_turn_on_reply);
        } else {
            reply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            reply.setText(R.string.label_turn_off_reply);
        }

        if (presenter.getConversation().getPermissions().isMute() == AppConstants.STATUS.YES.getValue()) {
            mute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
            mute.setText(R.string.label_unmute_conversation);
        } else {
            mute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            mute.setText(R.string.label_mute_conversation);
        }
    }

    private void onReportGroupClick(View view) {
        presenter.reportConversation();
        optionsSheet.dismiss();
    }

    public final void updateHeader() {
        // Does nothing until a participant exists. Groups show a fixed group drawable, and
        // one-to-one chats load the participant's image with their name passed along.
        DbParticipant participant = presenter.getParticipant();
        if (participant != null) {
            if (presenter.isGroupChat()) {
                Glide.with(this).load(R.drawable.shape_circle_group_chat_white_background).into(imageViewProfile);
            } else {
                ImageUtils.loadProfileImage(imageViewProfile, participant.getImageUrl(), participant.getName());
            }
            textViewChatsTitle.setText(participant.getName());
        }
    }

    @OnClick(R.id.layout_btn_back)
    public void onBackClicked() {
        onBackPressed();
    }

    @OnClick(R.id.layout_send_chat_message)
    public void onSendMessageClicked() {
        // Ignored while replies are not allowed, and blank or whitespace-only text is never sent.
        if (canSendMessage) {
            if (String.valueOf(editTextChatWindow.getText()).trim().isEmpty()) {
                return;
            }

            Conversation conversation = presenter.getConversation();
            // Without a conversation, the presenter sends the text and creates the conversation,
            // using the source extras from onCreate. Nothing is added to the list locally on this
            // path.
            if (conversation == null) {
                presenter.sendMessage(editTextChatWindow.getText() != null ? editTextChatWindow.getText().toString().trim() : null, "", null, conversationSource, conversationSourceId);
                editTextChatWindow.setText("");
            } else {
                // The message is built with NOT_SENT status and a new identifier key and added to
                // the list at once. The socket echo later updates the same entry through
                // handleMessageEvent.
                chatAdapter.setAutoScroll(true);
                chatAdapter.notifyDataSetChanged();
                String messageText = editTextChatWindow.getText().toString().trim();
                MessageV2 message = buildMessage(presenter.getConversation().getConversationId(), messageText, null, null);
                chatAdapter.addMessage(message, "SOURCE_MESSAGE_SEND");
                if (chatAdapter.getItemCount() == 0) {
                    rlNoMessages.setVisibility(View.VISIBLE);
                } else {
                    rlNoMessages.setVisibility(View.GONE);
                }
                scrollToLatest();
                // The callback may arrive off the main thread, so the result is posted to handler
                // before handleMessageEvent touches the adapter.
                chatManager.sendMessage(message, new MessageSentCallback() {
                    @Override
                    public void onMessageSent(MessageSocketEvent messageSocketEvent) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleMessageEvent(messageSocketEvent);
                            }
                        });
                    }
                });
                editTextChatWindow.setText("");
            }
        }
    }

    @OnClick(R.id.iv_images)
    public void onAttachClicked() {
        // The sheet is built in setupRecyclerAndListeners. The null check covers clicks before
        // that and the canSendMessage check blocks attachments while replies are off.
        if (attachmentSheet != null && canSendMessage) {
            attachmentSheet.show();
        }
    }

    @OnClick(R.id.iv_info)
    public void onChatInfoClicked() {
        if (presenter.getConversation() != null) {
            // In selection mode, a non-tutor with any attachment message selected gets a
            // cannot-copy message and no sheet. Tutors can open the sheet, where copy is then
            // hidden for attachments.
            if (selectionMode) {
                for (MessageV2 message : selectedMessages) {
                    if (message.getMessageType() == 2 && !presenter.isTutorUser()) {
                        showMessage(getString(R.string.msg_cant_copied));
                        return;
                    }
                }

                if (selectionSheet != null) {
                    selectionSheet.show();
                }
            } else {
                if (optionsSheet != null) {
                    optionsSheet.show();
                }
            }
        }
    }

    @OnClick(R.id.iv_attach)
    public void recordAndSendAudio() {
        // Voice notes go through the audio permission check, which leads to the record dialog.
        if (canSendMessage) {
            checkAudioPermission();
        }
    }


    @Override
    public void onUsersLoaded(List<ChatUser> chatUsers) {
        // Every user other than the current user overwrites the participant id and type. With two
        // other users listed, the second one's values win.
        for (ChatUser chatUser : chatUsers) {
            if (chatUser.getUserId() != presenter.getCurrentUserId() && presenter.getParticipant() != null) {
                presenter.getParticipant().setUserId(chatUser.getUserId());
                participantUserType = chatUser.getUserType();
            }
        }
    }


    @Override
    public void showProgress() {
        // The swipe layout is enabled only while loading, so the user cannot pull to refresh
        // outside of a presenter load.
        swipeRefreshLayoutChatWindow.setEnabled(true);
        swipeRefreshLayoutChatWindow.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        // Stopping is delayed by 500 ms, so a quick load still shows the spinner briefly instead
        // of flickering.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayoutChatWindow.setRefreshing(false);
                swipeRefreshLayoutChatWindow.setEnabled(false);
            }
        }, 500);
    }

    @Override
    public void showNoInternet(boolean autoHide) {
        // The banner is shared with the connected message and the reply banner. With autoHide it
        // disappears after 3 seconds, and without it it stays until something else changes the
        // banner.
        textViewInternetBanner.setText(R.string.no_internet1);
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));
        textViewInternetBanner.setVisibility(View.VISIBLE);
        if (autoHide) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textViewInternetBanner.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    public void showConnectedBanner(boolean autoHide) {
        // After the 3 second auto-hide, updateReplyBanner restores the reply-off text if it
        // applies, so the connectivity message does not permanently replace it.
        textViewInternetBanner.setText(R.string.connected);
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.ForestGreen));
        textViewInternetBanner.setVisibility(View.VISIBLE);
        if (autoHide) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textViewInternetBanner.setVisibility(View.GONE);
                    updateReplyBanner();
                }
            }, 3000);
        }
    }


    public final void updateReplyBanner() {
        // Resets the banner colour, since the connected banner may have turned it green. Without a
        // conversation or permissions the banner is hidden.
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));
        if (presenter != null && presenter.getConversation() != null && presenter.getConversation().getPermissions() != null) {
            // Admins see the banner when replies are turned off or they cannot reply. For uiType 4
            // the text includes the conversation name, and other types use a generic sentence.
            if (presenter.getConversation().getPermissions().isAdmin() == AppConstants.STATUS.YES.getValue()
                    && (presenter.getConversation().getTurnOffReplyStatus() == AppConstants.STATUS.YES.getValue() || presenter.getConversation().getPermissions().getCanReply() == AppConstants.STATUS.NO.getValue())
            ) {
                String message = uiType == 4 ? getString(R.string.replies_are_turned_off_comma, presenter.getConversation().getConversationName()) : getString(R.string.replies_are_turned_off_no_one_will_send_you_msg);
                textViewInternetBanner.setText(message);
                textViewInternetBanner.setVisibility(View.VISIBLE);
            } else if (presenter != null && presenter.getConversation() != null && presenter.getConversation().getPermissions() != null && presenter.getConversation().getPermissions().isAdmin() == AppConstants.STATUS.NO.getValue()
                    && (presenter.getConversation().getTurnOffReplyStatus() == AppConstants.STATUS.YES.getValue() || presenter.getConversation().getPermissions().getCanReply() == AppConstants.STATUS.NO.getValue())) {
                // Non-admins in a group of source 8 get different text for tutors and other users.
                // All other conversations use the generic replies-off message.
                if (presenter.getConversation().getConversationType() == AppConstants.CONVERSATION_TYPE.GROUP.getValue() && presenter.getConversation().getConversationSource() == 8) {
                    if (presenter.isTutorUser()) {
                        textViewInternetBanner.setText(R.string.you_wont_interact_with_students_in_gp);
                    } else {
                        textViewInternetBanner.setText(R.string.replies_are_turned_off_only_admin_will_send_msg);
                    }
                } else {
                    textViewInternetBanner.setText(R.string.your_replies_have_been_turned_off);
                }
                textViewInternetBanner.setVisibility(View.VISIBLE);
            } else {
                textViewInternetBanner.setVisibility(View.GONE);
            }
        } else {
            textViewInternetBanner.setVisibility(View.GONE);
        }

        // Fills the editor with the default text once, only when the user can send, so a blocked
        // user does not get an unsendable draft.
        if (canSendMessage && !TextUtils.isEmpty(defaultText) && !defaultTextApplied) {
            defaultTextApplied = true;
            editTextChatWindow.setText(defaultText);
        }

        if (!canSendMessage) {
            // The whole send area is removed when replies are blocked, not just disabled.
            llMessageSend.setVisibility(GONE);
        } else {
            llMessageSend.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onGroupLeft() {
        try {
            // Tracking runs only for source 8, and any failure is logged so it cannot stop the
            // toast and finish.
            if (presenter.getConversation().getConversationSource() == 8) {
                ChatEventTracker.INSTANCE.trackEvent(this, ChatEventTracker.INSTANCE.getGroupLeftEventName(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            CrashLogger.logException(e);
        }

        showMessage(getString(R.string.gp_left_successfully));
        finishWithResult();
    }

    @Override
    public void onMessagesLoaded(boolean firstPage, ArrayList<MessageV2> messages) {
        // The pending local path goes to the first message of the loaded page. The flag is cleared
        // only when a page with messages arrives and a path is present.
        if (attachmentPending && messages.size() > 0 && !TextUtils.isEmpty(attachmentLocalPath)) {
            attachmentPending = false;
            presenter.attachLocalPath(messages.get(0).getMessageId(), attachmentLocalPath);
            attachmentLocalPath = null;
        }
        // Updated only for non-empty pages, so an empty page keeps the previous cursor.
        if (messages.size() > 0) {
            lastMessageId = messages.get(messages.size() - 1).getMessageId();
        }

        // A first page replaces the adapter contents together with the unread count, and later
        // pages are appended.
        if (firstPage) {
            chatAdapter.setMessages(messages, unreadCount);

            // The scroll is delayed 250 ms so the new items are laid out first. For example,
            // unreadCount 5 scrolls to position 5, and 0 or -1 does not scroll.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerViewMessagesChat == null) {
                        return;
                    }
                    if (recyclerViewMessagesChat.getLayoutManager() != null && unreadCount > 0)
                        recyclerViewMessagesChat.getLayoutManager().scrollToPosition(unreadCount);
                }
            }, 250);
        } else {
            chatAdapter.appendMessages(messages);
        }

        // The empty-state view follows the adapter count after every load.
        if (chatAdapter.getItemCount() == 0) {
            rlNoMessages.setVisibility(View.VISIBLE);
        } else {
            rlNoMessages.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConversationLoaded(Conversation conversation) {
        if (conversation != null) {
            // A conversation without an id keeps the current conversationId, so an update never
            // blanks the id used for paging and sending.
            if (conversation.getConversationId() != null) {
                conversationId = conversation.getConversationId();
            }
            presenter.setConversation(conversation);
            chatAdapter.setConversationType(conversation.getConversationType());
            // The header participant is rebuilt from the conversation's name and image when none
            // exists yet or after an edit marked the conversation as changed.
            if (presenter.getParticipant() == null || conversationChanged) {
                DbParticipant participant = new DbParticipant();
                participant.setImageUrl(presenter.getConversation().getConversationImage());
                participant.setName(presenter.getConversation().getConversationName());
                presenter.setParticipant(participant);
            }
            updateHeader();
            presenter.setConversationId(conversationId);
            // Read here, before messages load, so onMessagesLoaded can use it for the initial
            // scroll.
            unreadCount = conversation.getUnreadMessageCount();
            setupSelectionSheet();
            // uiType must be set before the options sheet is built, because setupGroupOptionsSheet
            // reads it. Any conversation type other than one-to-one or group closes the screen.
            if (conversation.getConversationType() == AppConstants.CONVERSATION_TYPE.ONE_2_ONE.getValue()) {
                uiType = 4;
                setupOptionsSheet();
            } else if (conversation.getConversationType() == AppConstants.CONVERSATION_TYPE.GROUP.getValue()) {
                if (conversation.getConversationSource() == AppConstants.CONVERSATION_SOURCE.INDIVIDUAL.getValue()) {
                    uiType = 2;
                } else if (conversation.getConversationSource() == AppConstants.CONVERSATION_SOURCE.ONLINE_COURSE.getValue()) {
                    uiType = 5;
                } else if (conversation.getConversationSource() == AppConstants.CONVERSATION_SOURCE.STUDY_GROUP.getValue()) {
                    uiType = 8;
                } else {
                    uiType = 3;
                }
                setupGroupOptionsSheet();
            } else {
                navigateBack();
            }
            if (presenter.getConversation().getPermissions() != null) {
                // Admins can always send. Others need canReply YES and replies not turned off. For
                // example, a non-admin with canReply YES and the reply status YES cannot send, and
                // the send bar is hidden.
                canSendMessage = presenter.getConversation().getPermissions().isAdmin() == AppConstants.STATUS.YES.getValue() ||
                        (presenter.getConversation().getPermissions().getCanReply() == AppConstants.STATUS.YES.getValue() &&
                                presenter.getConversation().getTurnOffReplyStatus() == AppConstants.STATUS.NO.getValue());
                updateReplyBanner();
            }
            // Conversations without content hide the content card. Note that hasVideoContent is
            // not reset on this path.
            if (conversation.getContent() != null) {
                showContentHeader(conversation.getContent());
            } else {
                llContent.setVisibility(GONE);
            }
        } else {
            navigateBack();
        }
    }

    @SuppressLint("SetTextI18n")
    public final void handleTypingEvent(final TypingSocketEvent onlineSocketEvent) {
        // The subtitle is updated only for events about this conversation that carry a user name.
        // One-to-one chats show a plain "is typing", and groups include the name.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onlineSocketEvent.getConversationId() != null && onlineSocketEvent.getConversationId().equals(conversationId)) {
                    if (!TextUtils.isEmpty(onlineSocketEvent.getUserName())) {
                        if (textViewChatsSubTitle != null && presenter.getConversation() != null) {
                            if (presenter.getConversation().getConversationType() == AppConstants.CONVERSATION_TYPE.ONE_2_ONE.getValue()) {
                                textViewChatsSubTitle.setText(R.string.is_typing);
                            } else {
                                textViewChatsSubTitle.setText(String.format(getString(R.string.user_is_typing), onlineSocketEvent.getUserName()));
                            }
                        }
                    }
                }
            }
        });
        // Runs for every typing event. The pending clear is removed and posted again, so the
        // subtitle clears 3 seconds after the last event.
        handler.removeCallbacks(clearTypingRunnable);
        handler.postDelayed(clearTypingRunnable, 3000);
    }

    public final void handleOnlineEvent(final OnlineOfflineSocketEvent onlineSocketEvent) {
        // Updates the online dot only for events about the open conversation. Events for other
        // conversations are ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onlineSocketEvent.getConversationId() != null && onlineSocketEvent.getConversationId().equals(conversationId)) {
                    if (ivOnlineStatus != null) {
                        if (onlineSocketEvent.isOnline() == AppConstants.STATUS.YES.getValue()) {
                            ivOnlineStatus.setVisibility(View.VISIBLE);
                        } else {
                            ivOnlineStatus.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    public final void handleConversationEvent(final ConversationSocketEvent conversationSocketEvent) {
        // Permission and edit events both reload the whole conversation through
        // onConversationLoaded, so sheets, uiType, canSendMessage and the banner are rebuilt. The
        // id is checked again inside the posted runnable against the conversation id current at
        // that time.
        if (!TextUtils.isEmpty(conversationSocketEvent.getType()) && conversationSocketEvent.getType().equalsIgnoreCase("permissions")) {
            if (conversationSocketEvent.getConversation() != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (conversationSocketEvent.getConversation() != null && conversationId != null && conversationId.equals(conversationSocketEvent.getConversation().getConversationId())) {
                            onConversationLoaded(conversationSocketEvent.getConversation());
                        }
                    }
                });
            }
        }
        if (!TextUtils.isEmpty(conversationSocketEvent.getType()) && conversationSocketEvent.getType().equalsIgnoreCase("edit")) {
            if (conversationSocketEvent.getConversation() != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (conversationSocketEvent.getConversation() != null && conversationId != null && conversationId.equals(conversationSocketEvent.getConversation().getConversationId())) {
                            onConversationLoaded(conversationSocketEvent.getConversation());
                        }
                    }
                });
            }
        }
        // A delete for this conversation shows a dialog whose confirm finishes the screen. Delete
        // events are matched by the event's own conversation id, not by a nested conversation.
        if (!TextUtils.isEmpty(conversationSocketEvent.getType()) && conversationSocketEvent.getType().equalsIgnoreCase("delete")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (conversationId != null && conversationId.equals(conversationSocketEvent.getConversationId())) {
                        new ConfirmDialog(ChatWindowActivity.this,
                                3,
                                R.drawable.ic_delete_dialog,
                                getString(R.string.conversation_deleted),
                                getString(R.string.this_conversation_has_been_deleted),
                                getString(R.string.okay), new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(int type) {
                                finish();
                            }

                            @Override
                            public void onCancel(int type) {
                            }
                        }, false, "", false
                        ).show();
                    }
                }
            });
        }
    }

    public final void handleMessageEvent(final MessageSocketEvent messageSocketEvent) {
        try {
            // For added messages in this conversation, the user's own message replaces its local
            // copy. It gets the event's identifier key so the adapter can find the entry built by
            // buildMessage or onAttachmentReady.
            if (messageSocketEvent.getType() != null && messageSocketEvent.getType().equalsIgnoreCase(AppConstants.MESSAGE_SOCKET_EVENT_TYPE.ADD.getValue())
                    && messageSocketEvent.getMessage() != null && messageSocketEvent.getMessage().getConversationId().equals(conversationId)) {
                if (messageSocketEvent.getMessage().getUserId() == presenter.getCurrentUser().getId()) {
                    messageSocketEvent.getMessage().setMessageIdentifierKey(messageSocketEvent.getMessageIdentifierKey());
                    chatAdapter.updateMessage(messageSocketEvent.getMessage());
                } else {
                    // Messages from others are appended with auto-scroll off, and the empty state
                    // is refreshed.
                    chatAdapter.addMessage(messageSocketEvent.getMessage(), "SOURCE_MESSAGE_RECIEVED");
                    chatAdapter.setAutoScroll(false);
                    if (chatAdapter.getItemCount() == 0) {
                        rlNoMessages.setVisibility(View.VISIBLE);
                    } else {
                        rlNoMessages.setVisibility(View.GONE);
                    }

                    // Received messages are marked as received at once and as seen 250 ms later,
                    // so the sender sees both status steps.
                    chatManager.updateMessageStatus(messageSocketEvent.getMessage().getConversationId(), messageSocketEvent.getMessage().getMessageId(), "receive");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatManager.updateMessageStatus(messageSocketEvent.getMessage().getConversationId(), messageSocketEvent.getMessage().getMessageId(), "seen");
                        }
                    }, 250);
                }
            }

            // Every event, whatever its type, also goes to MessageEventProcessor for the adapter.
            MessageEventProcessor.INSTANCE.process(messageSocketEvent, chatAdapter);

            // Seen events mark a single message when they carry this conversation's id and a
            // message id, and mark a list when a message and a non-empty id list are present.
            if (messageSocketEvent.getType() != null && messageSocketEvent.getType().equalsIgnoreCase(AppConstants.MESSAGE_SOCKET_EVENT_TYPE.SEEN.getValue())) {
                if (messageSocketEvent.getConversationId() != null && conversationId.equals(messageSocketEvent.getConversationId()) && messageSocketEvent.getMessageId() != null) {
                    chatAdapter.markMessageSeen(messageSocketEvent.getMessageId());
                }
                if (messageSocketEvent.getMessage() != null && messageSocketEvent.getMessageIdList() != null && messageSocketEvent.getMessageIdList().size() > 0) {
                    chatAdapter.markMessagesSeen(messageSocketEvent.getMessageIdList());
                }
            }

        } catch (Exception e) {
            // Any failure in the steps above is logged and the rest is skipped, but the scroll
            // check below still runs.
            CrashLogger.logException(e);
        }
        // Only when the view is at position 0 does a new event scroll to the latest message.
        if (firstVisiblePosition == 0) {
            scrollToLatest();
        }
    }

    public void scrollToLatest() {
        if (recyclerViewMessagesChat == null) {
            return;
        }

        // Posted to the RecyclerView so the scroll happens after pending adapter changes are laid
        // out.
        recyclerViewMessagesChat.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerViewMessagesChat.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void onActionResult(int whichAction, int value) {
        switch (whichAction) {
            case 1:
                showMessage(getString(R.string.gp_deleted_successfully));
                finishWithResult();
                break;
            case 2:
                try {
                    if (presenter.getConversation().getConversationSource() == 8) {
                        ChatEventTracker.INSTANCE.trackEvent(this, ChatEventTracker.INSTANCE.getMessageDeleteEventName(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
                    }
                } catch (Exception e) {
                    CrashLogger.logException(e);
                }
                // Message deletion marks the conversation as changed, so back navigation returns
                // the update flag.
                conversationChanged = true;
                showMessage(getString(R.string.msg_deleted));
                break;
            case 3:
                // Clearing empties the adapter and shows the empty state at once. The conversation
                // is marked changed even when no adapter exists.
                if (null != chatAdapter) {
                    chatAdapter.clearMessages();
                    rlNoMessages.setVisibility(View.VISIBLE);
                }
                conversationChanged = true;
                showMessage(getString(R.string.conversation_cleared));
                break;
            case 4:
                if (value == AppConstants.STATUS.YES.getValue()) {
                    showMessage(getString(R.string.conversation_moted));
                } else {
                    showMessage(getString(R.string.conversation_unmuted));
                }
                break;
            case 5:
                if (value == AppConstants.STATUS.YES.getValue()) {
                    showMessage(getString(R.string.replies_turned_off));
                } else {
                    showMessage(getString(R.string.replies_turned_on));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmptyChat() {

    }

    @Override
    public void onChatReady() {
        // When the presenter reports ready but there is still no conversation, an empty message is
        // sent to create one.
        if (presenter.getConversation() == null) {
            presenter.sendMessage(null, "", null, conversationSource, conversationSourceId);
        }
        applyDefaultText();
    }

    public final void applyDefaultText() {
        // Shares defaultTextApplied with updateReplyBanner, so whichever runs first fills the
        // editor and the other does nothing. This path does not check canSendMessage.
        if (!defaultTextApplied && !TextUtils.isEmpty(defaultText)) {
            defaultTextApplied = true;
            editTextChatWindow.setText(defaultText);
        }
    }

    @Override
    public void showReportDialog(ReportChatModel model) {
        ReportChatDialog dialog = new ReportChatDialog(model, this);
        dialog.show(getSupportFragmentManager(), "REPORT_CHAT");
    }

    @Override
    public void onReportSubmitted(ArrayList<Integer> reasonids, String comment) {
        // The report goes with the current conversation id, the user's comment and the reason ids
        // chosen in ReportChatDialog.
        presenter.submitReport(new ReportAbusiveChat(presenter.getConversation().getConversationId(), comment, reasonids));
    }

    @Override
    public void showResponseMessage(BaseResponseModel baseResponseModel) {
        showMessage(baseResponseModel.getMessage());
    }

    @Override
    public void onEditMessage(MessageV2 message) {
        // Remembers the conversation and the local attachment path, clears the editor and marks
        // the attachment as pending for the next loaded page.
        conversationId = message.getConversationId();
        editTextChatWindow.setText("");
        attachmentLocalPath = message.getMessageAttachmentLocalPath();
        attachmentPending = true;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void handlePermissionResult(VideoEditFormBinding permissionResult) {
        // Routes each permission result type to its action: document and image permissions open
        // the pickers, and audio permission opens the record dialog. A denial shows the matching
        // permission-required message. The base class then does its own handling.
        if (permissionResult instanceof VideoEditFormBinding.DocumentPermission) {
            if (permissionResult.isGranted()) {
                openDocumentPicker();
            } else {
                showMessage(getString(R.string.camera_storage_permission_required));
            }
        } else if (permissionResult instanceof VideoEditFormBinding.ImagePermission) {

            if (permissionResult.isGranted()) {
                openImagePicker();
            } else {
                showMessage(getString(R.string.camera_storage_permission_required));
            }

        } else if (permissionResult instanceof VideoEditFormBinding.AudioPermission) {

            if (permissionResult.isGranted()) {
                showRecordDialog();
            } else {
                showMessage(getString(R.string.microphone_storage_permission_required));

            }

        }
        super.handlePermissionResult(permissionResult);
    }

    public final void checkAudioPermission() {
        AnalyticsManager.getInstance().setCurrentScreen(this);
        AppConstants.trackEvent("Voice Note Announcement");
        // Voice notes need both microphone and storage write permission. If either is missing, the
        // rationale is shown with request code 1003 and the permissions the presenter reports as
        // still needed.
        if (!isPermissionGranted(Manifest.permission.RECORD_AUDIO) || !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionRationale(new VideoEditFormBinding.AudioPermission(1003, presenter.getPermissionsToRequest(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        } else {
            showRecordDialog();
        }
    }

    public final void checkStoragePermission() {
        // The image flow needs camera and storage write permission. It uses request code 1002 and
        // opens the image picker when both are already granted.
        if (!isPermissionGranted(Manifest.permission.CAMERA) || !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionRationale(new VideoEditFormBinding.ImagePermission(1002, presenter.getPermissionsToRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        } else {
            openImagePicker();
        }
    }

    public final void checkCameraPermission() {
        // The document flow checks the same two permissions as the image flow but uses request
        // code 1001 and opens the document picker.
        if (!isPermissionGranted(Manifest.permission.CAMERA) || !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionRationale(new VideoEditFormBinding.DocumentPermission(1001, presenter.getPermissionsToRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        } else {
            openDocumentPicker();
        }
    }

    public final void openImagePicker() {
        // Allows up to 20 photos with camera support, sorted by name. The selection returns in
        // onActivityResult carrying SELECTED_PHOTOS.
        FilePickerBuilder.getInstance()
                .setMaxCount(20)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .pickPhoto(this);
    }


    @Override
    public void onImageSelected(String filePath) {
        // A single image path is wrapped with no URI and goes straight to the doodle editor, like
        // picker results do.
        ArrayList<SelectedFile> filePaths = new ArrayList<>();
        filePaths.add(new SelectedFile(filePath, null));
        openDoodleEditor(filePaths);
    }

    public void openDoodleEditor(ArrayList<SelectedFile> filePaths) {
        // All picked images go to the doodle editor under FILE_PATHS_LIST, and its result returns
        // under request code 12345.
        Intent intent = new Intent(this, DoodleActivity.class);
        intent.putParcelableArrayListExtra("FILE_PATHS_LIST", filePaths);
        startActivityForResult(intent, 12345);
    }


    public final void openDocumentPicker() {
        // Allows up to 20 files with no sorting. The selection returns in onActivityResult
        // carrying SELECTED_DOCS.
        FilePickerBuilder.getInstance()
                .setMaxCount(20)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(true)
                .sortDocumentsBy(SortingTypes.NONE)
                .pickFile(this);
    }

    @Override
    public void onChatSetupFailed() {
        // Setup failure is reported and the screen closes, since nothing can be shown or sent
        // without a conversation.
        showMessage(getString(R.string.error_setting_up_chat));
        finish();
    }

    @Override
    public void onAttachmentReady(MessageV2 messageV2) {
        // The message gets the current conversation id when one exists and always gets a new
        // identifier key, so the socket echo can replace this local entry.
        if (presenter.getConversation() != null && presenter.getConversation().getConversationId() != null) {
            messageV2.setConversationId(presenter.getConversation().getConversationId());
        }
        messageV2.setMessageIdentifierKey(generateMessageKey());
        chatAdapter.addMessage(messageV2, "SOURCE_ATTACHMENT");
        chatAdapter.setAutoScroll(true);
        if (chatAdapter.getItemCount() == 0) {
            rlNoMessages.setVisibility(View.VISIBLE);
        } else {
            rlNoMessages.setVisibility(View.GONE);
        }
        scrollToLatest();

        // The service reports back here. Code 1 carries the uploaded message, which is then sent
        // through the presenter when no conversation exists yet or through chatManager otherwise.
        // Code 2 reports an upload failure. Exceptions are only printed.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                try {
                    if (resultCode == 1) {
                        MessageV2 message = resultData.get("message") != null ? (MessageV2) resultData.get("message") : null;

                        if (message != null) {
                            if (presenter.getConversation() == null || presenter.getConversation().getConversationId() == null) {
                                presenter.sendMessage(message.getMessageText(), message.getMessageAttachmentUrl(), message, conversationSource, conversationSourceId);
                            } else {
                                chatManager.sendMessage(message, new MessageSentCallback() {
                                    @Override
                                    public void onMessageSent(MessageSocketEvent messageSocketEvent) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                handleMessageEvent(messageSocketEvent);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    } else if (resultCode == 2) {
                        showMessage(getString(R.string.attachment_upload_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The receiver and the local message travel in a bundle under param_bundle.
        // SendChatMessageService reads them from there.
        Intent intent = new Intent(this, SendChatMessageService.class);
        Bundle b = new Bundle();
        b.putParcelable("param_result_receiver", resultReceiver);
        b.putParcelable("param_message", messageV2);
        intent.putExtra("param_bundle", b);
        startService(intent);
    }

    public final MessageV2 buildMessage(String conversationId, String messageText, String attachmentUrl, String attachmentType) {
        // Builds an unsent message stamped with the GMT time, the current user's id, name and
        // image, and a fresh identifier key. An empty attachment URL gives type 1 (text);
        // otherwise type 2 with the URL and attachment type.
        MessageV2 message = new MessageV2();
        message.setConversationId(conversationId);
        message.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
        message.setMessageText(messageText);
        if (TextUtils.isEmpty(attachmentUrl)) {
            message.setMessageType(1);
        } else {
            message.setMessageType(2);
            message.setMessageAttachmentUrl(attachmentUrl);
            message.setMessageAttachmentType(attachmentType);
        }
        message.setMessageTime(getCurrentTime());
        message.setUserId(presenter.getCurrentUser().getId());
        message.setUserName(presenter.getCurrentUser().getName());
        message.setUserImageUrl(presenter.getCurrentUser().getImageUrl());
        message.setMessageIdentifierKey(generateMessageKey());
        return message;
    }

    @Override
    public String generateMessageKey() {
        // nextInt gives 0 to 2147483646, and a "1" is appended. For example, 42 becomes
        // "android:421". Keys are random, not sequential, so two keys can collide.
        int random = new Random().nextInt(Integer.MAX_VALUE);
        return "android:" + random + "1";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static cachedToken holds the open conversation id only while this screen is resumed.
        // onPause and onDestroy clear it.
        ValmeraApplication.cachedToken = conversationId;
        presenter.getConversation();
        chatManager = ((ValmeraApplication) getApplication()).getConfigHelper();
        // chatManager is fetched and initialised with the presenter's access token and
        // organization id on every resume, before user input can reach it.
        chatManager.init(presenter.getAccessToken(), presenter.getOrganizationId());
    }

    @Override
    public void onPause() {
        super.onPause();
        ValmeraApplication.cachedToken = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Picked photos are turned into file paths plus their URIs and sent to the doodle
            // editor. An empty selection does nothing.
            case 233:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final ArrayList<Uri> imagePaths = new ArrayList<>(data.getParcelableArrayListExtra("SELECTED_PHOTOS"));
                    if (imagePaths.size() < 1) {
                        return;
                    }
                    ArrayList<SelectedFile> filePaths = new ArrayList<>();
                    for (Uri uri : imagePaths) {
                        File imageFile = new File(FileUtils.getRealPathFromUri(this, uri.toString()));
                        filePaths.add(new SelectedFile(imageFile.getAbsolutePath(), uri));
                    }
                    openDoodleEditor(filePaths);
                }
                break;

            case 12345:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<SelectedFile> editedImagePaths = data.getParcelableArrayListExtra("EDITED_IMAGE_PATHS");
                    boolean pickMoreSelected = data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false);
                    // When the editor asks for more images, the picker reopens with the edited
                    // images' URIs preselected. Without camera and storage permission it requests
                    // them first and stops.
                    if (pickMoreSelected) {
                        if (!isPermissionGranted(Manifest.permission.CAMERA) || !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestPermissions(1, presenter.getMissingPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
                            return;
                        } else {
                            ArrayList<Uri> selectedUris = new ArrayList<>();
                            for (SelectedFile selectedFile : editedImagePaths) {
                                selectedUris.add(selectedFile.c());
                            }
                            FilePickerBuilder.getInstance()
                                    .setMaxCount(20)
                                    .setActivityTheme(R.style.FilePickerTheme)
                                    .enableCameraSupport(true)
                                    .setSelectedFiles(selectedUris)
                                    .sortDocumentsBy(SortingTypes.NONE)
                                    .pickPhoto(this);
                            return;
                        }
                    }

                    // Only entries with a non-null b() become files. Each file outside the allowed
                    // size gets a message, and each valid file is sent with code 1234 and the
                    // trimmed editor text as caption.
                    ArrayList<File> finalFiles = new ArrayList<>();
                    for (SelectedFile path : editedImagePaths) {
                        if (path.b() != null)
                            finalFiles.add(new File(path.b()));

                    }
                    for (File file : finalFiles) {
                        if (!FileUtils.isFileSizeValid(file)) {
                            showMessage(getString(R.string.file_should_be_1kb_40mb));
                        } else {
                            presenter.sendAttachment(file, 1234, String.valueOf(editTextChatWindow.getText()).trim());
                        }
                    }
                }
                break;

            case 234:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Each picked document is resolved to a real file path and size-checked. Valid
                    // ones are sent with code 4321 and the trimmed editor text as caption, and an
                    // empty selection shows a message.
                    ArrayList<Uri> pdfPaths = new ArrayList<>(data.getParcelableArrayListExtra("SELECTED_DOCS"));
                    if (pdfPaths.size() < 1) {
                        showMessage(getString(R.string.no_document_selected));
                        return;
                    }
                    for (Uri uri : pdfPaths) {
                        File file = new File(FileUtils.getRealPathFromUri(ChatWindowActivity.this, uri.toString()));
                        if (!FileUtils.isFileSizeValid(file)) {
                            showMessage(getString(R.string.file_should_be_1kb_40mb));
                        } else {
                            presenter.sendAttachment(file, 4321, String.valueOf(editTextChatWindow.getText()).trim());
                        }
                    }
                }
                break;
            case 1234:
                // Returning from group info with the update flag marks the conversation as changed
                // and reloads it, whatever the result code.
                if (data != null && data.hasExtra("EXT_TO_UPDATE_CONVERSTAION")) {
                    conversationChanged = true;
                    presenter.refreshConversation(conversationId);
                }
                break;
            case 123:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A changed profile image from UserProfileActivity updates the participant and
                    // redraws the header.
                    if (data.hasExtra("img_url")) {
                        presenter.getParticipant().setImageUrl(data.getStringExtra("img_url"));
                        updateHeader();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends both the typing stream and the socket-bus subscription, so no event
        // reaches this destroyed activity.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        if (handler != null) {
            // A null token removes every pending runnable, including the typing clear, banner
            // hides and progress hide.
            handler.removeCallbacksAndMessages(null);
        }

        if (presenter != null) {
            presenter.onDetach();
        }

        // Unregister broadcast receiver to prevent leak
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        ValmeraApplication.cachedToken = null;
    }

    /**
     * Inner class, so it can reach handler, presenter, conversationId and the banner methods of
     * the activity.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        public boolean skipInitial = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast after registration is dropped, so opening the screen alone shows
            // no banner and causes no refetch.
            if (skipInitial) {
                skipInitial = false;
                return;
            }
            // Banners are delayed by one second. On reconnect the first page is also fetched
            // again.
            if (isNetworkAvailable()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showConnectedBanner(true);
                    }
                }, 1000);
                // On reconnect, the newest page is fetched again as a first page, so the list is
                // replaced and includes messages that arrived while offline.
                presenter.fetchMessages(true, conversationId, null);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNoInternet(false);
                    }
                }, 1000);
            }
        }

    }

    public final void showRecordDialog() {
        // A new dialog is created per tap, and recordingAnimation is re-pointed at this dialog's
        // animation view.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_dialog_audio_record);
        recordingAnimation = dialog.findViewById(R.id.lavVoice);
        Button btnRecord = dialog.findViewById(R.id.btnStartStopRecording);
        btnRecord.setOnTouchListener((v, event) -> {
            return onRecordTouch(dialog, v, event);
        });
        dialog.show();
    }

    private boolean onRecordTouch(Dialog dialog, View v, MotionEvent event) {
        // Recording lasts while the button is held: press starts it, and release stops it only if
        // it actually started, dismissing the dialog first. Other touch actions are not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;

            case MotionEvent.ACTION_UP:
                if (isRecording) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    stopRecording();
                }
                return true;
        }
        return false;
    }

    public final void startRecording() {
        // Nothing is recorded when the audio file cannot be created.
        File dir = FileStorageHelper.INSTANCE.createAudioFile(this);

        if (dir == null) return;

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(dir.getPath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        // Mono AAC in MPEG-4, capped at 1000 × 60 × 5 = 300000 ms (five minutes), at 16000 bit/s
        // and a 48000 Hz sampling rate.
        mediaRecorder.setMaxDuration(1000 * 60 * 5);
        mediaRecorder.setAudioEncodingBitRate(16 * 1000);
        mediaRecorder.setAudioSamplingRate(48 * 1000);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // State is set only after start succeeds. Any failure in prepare or start shows a
            // failure message and leaves isRecording false.
            recordStartTime = System.currentTimeMillis();
            isRecording = true;
            audioAttachment = new Attachment();
            audioAttachment.setLocalPath(dir.getPath());
            recordingAnimation.playAnimation();
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibe != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibe.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibe.vibrate(100);
                }
            }
            showMessage(getString(R.string.recording_started));
        } catch (Exception e) {
            showMessage(getString(R.string.recording_failed));
            Log.e("AUDIO", "prepare() failed " + e.getMessage());
        }
    }

    public final void stopRecording() {
        isRecording = false;
        recordingAnimation.cancelAnimation();
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibe != null) {
            vibe.vibrate(100);
        }
        try {
            // stop can throw, for example when almost nothing was recorded, so the failure is
            // printed and release in finally still frees the recorder.
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // Clips of 1000 ms or less are dropped. For example, a press released 800 ms after start
        // shows the too-short message and sends nothing.
        if ((System.currentTimeMillis() - recordStartTime) <= 1000) {
            showMessage(getString(R.string.recording_too_short));
            audioAttachment = null;
        }

        if (audioAttachment != null) {

            File file = new File(audioAttachment.getLocalPath());

            // Size-checks the recorded file. A valid file is tracked, confirmed with a toast and
            // sent with code 1221 and an empty caption, and a tracking failure does not block the
            // send.
            if (!FileUtils.isFileSizeValid(file)) {
                showMessageRes(R.string.file_should_be_1kb_40mb);
            } else {
                try {
                    ChatEventTracker.INSTANCE.trackEvent(this, ChatEventTracker.INSTANCE.getVoiceNoteEventName(), conversationSource, conversationId);
                    Toast.makeText(this, getString(R.string.recording_completed), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    CrashLogger.logException(e);
                }
                // send audioFile
                presenter.sendAttachment(file, 1221, "");
            }
        }
    }

    private void openDeeplink(Content content, View view) {
        // Content without a deeplink does nothing on click. Otherwise the router gets the current
        // user's type.
        if (content.getDeeplink() != null) {
            DeeplinkNavigator.DeepLinkRouter.navigate(this, content.getDeeplink(), presenter.getCurrentUser().getType());
        }
    }

    @Override
    public void handleAppLinkIntent() {
        // Applies only when the extra's value equals its own key name, compared ignoring case.
        // Such launches go to the landing screen and close this one.
        if (getIntent().hasExtra("PARAM_IS_FROM_ON_APP_LINK") && getIntent().getStringExtra("PARAM_IS_FROM_ON_APP_LINK").equalsIgnoreCase("PARAM_IS_FROM_ON_APP_LINK")) {
            startActivity(new Intent(this, LoginLandingActivity.class));
            finish();
        }
    }

}
