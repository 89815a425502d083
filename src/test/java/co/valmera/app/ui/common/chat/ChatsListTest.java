/*
 * Drives the groups screen against the stub server. Conversations are created through the app's
 * own API before the activity starts. The main looper is idled so the list's load completes, and
 * rows are then read through the Chats helpers. The first test checks which conversations appear,
 * in what order and with which unread subtitle, and that tapping one starts the chat window with
 * its id. The second checks that the add action starts a contact picker which, once built, does
 * not finish itself and lists contacts.
 */
package co.valmera.app.ui.common.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.chatslist.StudentGroupsActivity;
import co.valmera.vs.R;

/** The user's group conversations from the server; a tapped one opens in the chat window; add starts a new one. */
public class ChatsListTest extends AppTestBase {

    @Test
    public void groupsAreListedWithUnreadCountsAndOpenTheChat() {
        // The logged-in user becomes the creator of every conversation made below through the data
        // manager.
        login("9000000001");
        // Member ids are looked up on the stub server rather than fixed, so the test holds
        // whatever ids the seed data assigns.
        int ravi = server.findUser("919000000002").get("id").getAsInt();
        int priya = server.findUser("919000000005").get("id").getAsInt();
        // A type 1 (one-to-one) conversation, made first so the list must leave it out rather than
        // merely rank it last.
        Chats.create(dataManager, 1, null, "Hello Ravi", ravi);
        String physics = Chats.create(dataManager, 2, "Physics doubts", "Welcome", ravi, priya);
        String maths = Chats.create(dataManager, 2, "Maths club", "Welcome", priya);
        // A message from another member after creation makes this group the most recently active.
        // It also gives the logged-in user one unread message there, while the other group has
        // none.
        server.sendChatMessageAs(ravi, physics, "Is the test on Monday?");

        StudentGroupsActivity screen = Robolectric.buildActivity(StudentGroupsActivity.class).setup().get();
        // setup() runs the activity through resume; idling the main looper lets the conversations
        // answer be delivered and bound before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_home_list);

        // Groups only, the most recently active first; the one-to-one chat is not listed.
        assertEquals(List.of("Physics doubts", "Maths club"), Chats.rows(list, R.id.tv_home_row_title));
        // Subtitles read null for a hidden view, so the group with nothing unread expects null.
        // The other uses the app's own plural string for a count of 1, so the check holds in any
        // locale.
        assertEquals(Arrays.asList(app.getResources().getQuantityString(R.plurals.unread_messages, 1, 1), null),
                Chats.rows(list, R.id.tv_home_row_subtitle));

        // Tapping the lower row checks that the click uses that row's own conversation, not the
        // first or the most active one.
        Chats.row(list, R.id.tv_home_row_title, "Maths club").performClick();

        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        // The extra must carry the server id returned when that group was created.
        assertEquals(maths, chat.getStringExtra("PARAM_CONVERSATION_ID"));
    }

    @Test
    public void addOpensAContactPickerThatStaysOpen() {
        login("9000000001");
        StudentGroupsActivity screen = Robolectric.buildActivity(StudentGroupsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails the test if the fragment in frameLayout is not the chats list.
        ChatsListFragment list = (ChatsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);

        // What a home's add button does on the chats tab.
        list.onAddClicked();

        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectRecipientActivity.class.getName(), add.getComponent().getClassName());
        // The picker is built from the exact intent the fragment sent, so any extras it set reach
        // the picker's onCreate.
        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class, add).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Checked after idling, so a finish caused by the intent's extras or by the first load
        // would be seen.
        assertFalse(picker.isFinishing());
        assertTrue(Chats.rows(picker.findViewById(R.id.rv_contacts), R.id.tv_contact_name).contains("Ravi Kumar"));
    }
}
