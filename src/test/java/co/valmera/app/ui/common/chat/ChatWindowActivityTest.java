/*
 * Drives the chat window activity against the test server's chat backend, with seeded users looked
 * up by mobile number in @Before. Each test logs in, creates a conversation through Chats.create
 * and may add the other side's messages on the server. It then opens the screen with open, which
 * passes the conversation id as an extra and idles the main looper so the first page is shown.
 * Results are checked on screen, through the adapter's messages, toasts and dialogs, and on the
 * server. Sending goes over a socket on other threads, so waitFor polls the server before the
 * server-side checks.
 */
package co.valmera.app.ui.common.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.vs.R;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** A conversation's messages (paged), sending text and a document, deleting, and the chat's options. */
public class ChatWindowActivityTest extends AppTestBase {

    /**
     * User ids are looked up by number rather than fixed; the stored numbers carry a 91 prefix
     * that the login calls leave out.
     */
    private int ashaId;
    private int raviId;
    private int priyaId;
    private int kiranId;
    private int nehaId;

    @Before
    public void users() {
        // The screen asks for its messages in onCreate, before its list exists: as on a device,
        // answers must reach the main thread after onCreate, not inside it.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> AndroidSchedulers.from(Looper.getMainLooper()));
        ashaId = server.findUser("919000000001").get("id").getAsInt();
        raviId = server.findUser("919000000002").get("id").getAsInt();
        priyaId = server.findUser("919000000005").get("id").getAsInt();
        kiranId = server.findUser("919000000007").get("id").getAsInt();
        nehaId = server.findUser("919000000008").get("id").getAsInt();
    }

    /** Asha's one-to-one chat with the student, opened with her first message, as the app creates it. */
    private String chatWith(int studentId, String firstMessage) {
        // The first message becomes the conversation's oldest, which is why it comes last in
        // shownTexts and first in serverTexts.
        return Chats.create(dataManager, 1, null, firstMessage, studentId);
    }

    private ChatWindowActivity open(String conversationId) {
        ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", conversationId)).setup().get();
        // Idling after setup delivers the message answers that onCreate asked for, since @Before
        // moved main-thread delivery onto the looper.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    private static List<String> shownTexts(ChatWindowActivity chat) {
        List<String> texts = new ArrayList<>();
        // Adapter order is newest first: the tests find the newest message at position 0.
        for (int i = 0; i < chat.chatAdapter.getItemCount(); i++) texts.add(chat.chatAdapter.getMessage(i).getMessageText());
        return texts;
    }

    private List<String> serverTexts(String conversationId) {
        List<String> texts = new ArrayList<>();
        for (JsonObject message : server.chatMessages(conversationId)) {
            // Deleted messages and messages whose text is JSON null are skipped; the null check
            // must come first because getAsString on a JSON null throws.
            if (message.get("isDeleted").getAsInt() == 0 && !message.get("messageText").isJsonNull()) {
                texts.add(message.get("messageText").getAsString());
            }
        }
        return texts;
    }

    /** The chat socket answers on its own threads: waits (boundedly) for the server to see it. */
    private static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock deadline bounds the wait; between checks the main looper is
        // idled so posted answers run, then the thread sleeps 20 ms so the socket threads can
        // progress.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for the chat socket");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; the loop then keeps polling
                // until the condition holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs whatever the matching answer posted to the main thread before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(RecyclerView list, int position) {
        // A list with no height has no laid-out rows, and findViewHolderForAdapterPosition would
        // give null, so Chats.laidOut is called first in that case.
        if (list.getHeight() == 0) Chats.laidOut(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch is aimed at the row's centre, in the list's coordinates given by the row's x
        // and y.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 100 ms past the long-press timeout lets the pending long-press fire on the
        // looper's clock before the finger lifts; the up event keeps the down time as its
        // downTime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesLoadAndATypedTextIsSent() {
        login("9000000001");
        String conversationId = chatWith(raviId, "Hello Ravi");
        // The student's reply is added after the first message, so it is the newest and is shown
        // first.
        server.sendChatMessageAs(raviId, conversationId, "Good morning ma'am");

        ChatWindowActivity chat = open(conversationId);

        assertEquals("Ravi Kumar", chat.textViewChatsTitle.getText().toString());
        assertEquals(List.of("Good morning ma'am", "Hello Ravi"), shownTexts(chat));

        chat.editTextChatWindow.setText("Homework is on page 12");
        // Sending shows the text at the top of the list and clears the input at once, but the
        // server copy arrives later over the socket, hence waitFor.
        chat.findViewById(R.id.layout_send_chat_message).performClick();

        assertEquals("Homework is on page 12", chat.chatAdapter.getMessage(0).getMessageText());
        assertEquals("", chat.editTextChatWindow.getText().toString());
        waitFor(() -> serverTexts(conversationId).contains("Homework is on page 12"));
        // The server lists messages oldest first.
        assertEquals(List.of("Hello Ravi", "Good morning ma'am", "Homework is on page 12"), serverTexts(conversationId));
    }

    /** Picks a document of that many bytes through the chat's attach sheet and the document picker. */
    private void pickDocument(ChatWindowActivity chat, String name, int bytes) throws IOException {
        // Camera and storage permissions are granted before the attach icon is tapped, so the flow
        // can reach the sheet.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_images).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView document = sheet.findViewById(R.id.tv_option_1);
        TextView image = sheet.findViewById(R.id.tv_option_2);
        // The test does not rely on the order of the sheet's options: whichever of the two views
        // shows the document label is clicked.
        View documentOption = app.getString(R.string.document).contentEquals(document.getText()) ? document : image;
        documentOption.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent picker = shadowOf(chat).getNextStartedActivity();
        // EXTRA_DOCS marks the picker as opened for documents rather than images.
        assertTrue("the document option opens the document picker", picker.getBooleanExtra("EXTRA_DOCS", false));

        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds the given number of zero bytes; its size is what the 1 KB to 40 MB
            // check looks at.
            out.write(new byte[bytes]);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(file));
        // receiveResult hands the picked URI back to the screen under SELECTED_DOCS, as the picker
        // would.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", picked));
    }

    @Test
    public void pickedDocumentIsUploadedAndSent() throws IOException {
        login("9000000001");
        String conversationId = chatWith(priyaId, "Notes follow");
        ChatWindowActivity chat = open(conversationId);

        pickDocument(chat, "chapter1.pdf", 2048);

        // The upload is handed to SendChatMessageService; Robolectric only records the start, so
        // the test runs the service's handleIntent itself.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(SendChatMessageService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(SendChatMessageService.class, upload).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // Two messages are expected: the opening text and the document.
        waitFor(() -> server.chatMessages(conversationId).size() == 2);
        JsonObject sent = server.chatMessages(conversationId).get(1);
        // The stored message must carry type 2, the document attachment type and a URL ending in
        // the picked file's name.
        assertEquals(2, sent.get("messageType").getAsInt());
        assertEquals("document", sent.get("messageAttachmentType").getAsString());
        assertTrue(sent.get("messageAttachmentUrl").getAsString().endsWith("chapter1.pdf"));
    }

    @Test
    public void documentUnder1KbIsRefusedAndNotSent() throws IOException {
        login("9000000001");
        // Created here with 2 and a title instead of through chatWith.
        String conversationId = Chats.create(dataManager, 2, "Lab notes", "Notes follow", priyaId);
        ChatWindowActivity chat = open(conversationId);

        // 10 bytes is under the 1 KB floor named in the toast, so no upload service may start and
        // the server keeps only the opening message.
        pickDocument(chat, "blank.pdf", 10);

        assertEquals(app.getString(R.string.file_should_be_1kb_40mb), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(List.of("Notes follow"), serverTexts(conversationId));
    }

    @Test
    public void selectedMessageIsDeleted() {
        login("9000000001");
        String conversationId = chatWith(kiranId, "Wrong homework");
        server.sendChatMessageAs(kiranId, conversationId, "Which page?");
        ChatWindowActivity chat = open(conversationId);

        // Position 1 is the tutor's own opening message, since the student's reply sits at 0; once
        // it is selected, the info icon offers delete as the first option.
        longPress(chat.recyclerViewMessagesChat, 1);
        chat.findViewById(R.id.iv_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.label_delete_message), ((TextView) sheet.findViewById(R.id.tv_option_1)).getText().toString());
        sheet.findViewById(R.id.tv_option_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the student's reply remains, both on screen and among the server's undeleted
        // messages.
        assertEquals(List.of("Which page?"), shownTexts(chat));
        assertEquals(List.of("Which page?"), serverTexts(conversationId));
        assertEquals(app.getString(R.string.msg_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void muteFromTheOptionsReachesTheServer() {
        login("9000000001");
        String conversationId = chatWith(nehaId, "Hello");
        ChatWindowActivity chat = open(conversationId);

        // With no message selected, the info icon opens the chat's options, where mute is the
        // second entry.
        chat.findViewById(R.id.iv_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView mute = sheet.findViewById(R.id.tv_option_2);
        assertEquals(app.getString(R.string.label_mute_conversation), mute.getText().toString());
        mute.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Mute is stored per participant and read here from the tutor's side of the conversation.
        assertEquals(1, server.chatConversation(conversationId, ashaId).getAsJsonObject("permissions").get("isMute").getAsInt());
        assertEquals(app.getString(R.string.conversation_moted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderMessagesLoadWhenTheOldestShownIsReached() {
        login("9000000001");
        int arjunId = server.findUser("919000000006").get("id").getAsInt();
        String conversationId = chatWith(arjunId, "Message 1");
        // Twenty-four more messages from the student make 25 in all, more than one page.
        for (int i = 2; i <= 25; i++) server.sendChatMessageAs(arjunId, conversationId, "Message " + i);
        ChatWindowActivity chat = open(conversationId);

        // The newest page of 20, newest first.
        assertEquals(20, chat.chatAdapter.getItemCount());
        assertEquals("Message 25", chat.chatAdapter.getMessage(0).getMessageText());

        // Scrolling to position 19, the oldest of the first page, loads the other 5 and appends
        // them after it, so Message 1 ends up at position 24.
        chat.recyclerViewMessagesChat.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(25, chat.chatAdapter.getItemCount());
        assertEquals("Message 1", chat.chatAdapter.getMessage(24).getMessageText());
    }

    @Test
    public void repliesTurnedOffByTheTutorHideTheOtherSidesInput() {
        login("9000000001");
        // The user with number 919000000003 is the one who logs in below as 9000000003.
        int meenaId = server.findUser("919000000003").get("id").getAsInt();
        String conversationId = chatWith(meenaId, "Fees are due on Friday");
        ChatWindowActivity chat = open(conversationId);

        chat.findViewById(R.id.iv_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView replies = ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1);
        // In a one-to-one chat opened by the tutor, the first option toggles replies.
        assertEquals(app.getString(R.string.label_turn_off_reply), replies.getText().toString());
        replies.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.chatConversation(conversationId, ashaId).get("turnOffReplyStatus").getAsInt());
        assertEquals(app.getString(R.string.replies_turned_off), ShadowToast.getTextOfLatestToast());

        // The parent opens the chat: she can read it but has no input.
        login("9000000003");
        ChatWindowActivity parent = open(conversationId);
        assertEquals(List.of("Fees are due on Friday"), shownTexts(parent));
        // The send row is GONE and the banner view shows the replies-off text, while the earlier
        // message stays listed.
        assertEquals(View.GONE, parent.llMessageSend.getVisibility());
        assertEquals(app.getString(R.string.your_replies_have_been_turned_off), parent.textViewInternetBanner.getText().toString());
    }
}
