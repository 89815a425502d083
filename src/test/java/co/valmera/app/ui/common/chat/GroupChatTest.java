/*
 * Exercises group chats end to end against the stub server. It covers choosing contacts and naming
 * a new group, adding and removing members from group info, leaving as a member, and starting from
 * a home's chats tab. Each test logs in and builds activities one after another from the intents
 * the previous one started. It idles the main looper after every click so server answers arrive,
 * then checks both the server's membership records and what the screens show. Activity results are
 * handed back by hand with receiveResult, because each activity is built on its own.
 */
package co.valmera.app.ui.common.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Picking contacts for a new group, naming it, and managing its members from group info;
 * and a member leaving a group from the chat's options.
 */
public class GroupChatTest extends AppTestBase {

    /**
     * Server ids of three seeded users, refreshed before each test so membership is compared by id
     * rather than by name.
     */
    private int asha;
    private int ravi;
    private int priya;

    @Before
    public void users() {
        // The chat window asks for its messages in onCreate, before its list exists: as on a
        // device, answers reach the main thread after onCreate, not inside it.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> AndroidSchedulers.from(Looper.getMainLooper()));
        // These are read straight from the stub server. The first is the user who creates the
        // group in every test.
        asha = server.findUser("919000000001").get("id").getAsInt();
        ravi = server.findUser("919000000002").get("id").getAsInt();
        priya = server.findUser("919000000005").get("id").getAsInt();
    }

    /**
     * Runs every task queued on the main looper, including the Rx answers posted there by the
     * handler set above. It is called after each action that reaches the server.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains started intents oldest first, discarding any for other screens, and returns the first
     * one for the wanted class. If the queue runs out it throws, so an extra start before the
     * wanted one does not fail the check. Discarded intents are lost to later calls.
     */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        throw new AssertionError("did not open " + screen.getSimpleName());
    }

    @Test
    public void chatsTabOfAHomeStartsANewChatFromItsOwnButton() {
        login("9000000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Selects the chats item by the id the screen enum gives it; the pager then shows that
        // tab.
        home.getBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.CHATS.getValue());
        idle();

        // Pager item 3 is taken as the chats tab. requireView throws if the tab switch above has
        // not created its view.
        Button add = home.getPagerAdapter().getItem(3).requireView().findViewById(R.id.btn_home_list_action);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(app.getString(R.string.label_new_chat), add.getText().toString());
        add.performClick();

        // Only the start is checked; nextStarted throws if the picker was never opened.
        nextStarted(home, SelectRecipientActivity.class);
    }

    @Test
    public void pickedContactsAreNamedIntoANewGroup() {
        login("9000000001");
        // Snapshot of the user's conversations, so the one this test creates can be found by
        // difference afterwards.
        List<String> before = server.chatConversationIds(asha);
        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class).setup().get();
        idle();
        RecyclerView contacts = picker.findViewById(R.id.rv_contacts);
        List<String> names = Chats.rows(contacts, R.id.tv_contact_name);
        // The logged-in user must not appear among her own contacts.
        assertFalse("the user is not offered to herself", names.contains("Asha Rao"));

        // Done with nothing checked must not move on. The toast shows it stopped, and the naming
        // screen is looked for only after real picks.
        picker.findViewById(R.id.fab_done).performClick();
        idle();
        assertEquals(app.getString(R.string.select_at_least_one_contact), ShadowToast.getTextOfLatestToast());

        Chats.row(contacts, R.id.tv_contact_name, "Ravi Kumar").performClick();
        Chats.row(contacts, R.id.tv_contact_name, "Priya Kumar").performClick();
        // The row is looked up again after the clicks, since rebinding may replace its views. Its
        // check box must read checked.
        assertTrue(((CheckBox) Chats.row(contacts, R.id.tv_contact_name, "Ravi Kumar").findViewById(R.id.cb_contact)).isChecked());
        picker.findViewById(R.id.fab_done).performClick();
        idle();

        // The naming screen is built from the picker's intent, which carries the picked contacts
        // into its participant list.
        Intent naming = nextStarted(picker, CreateGroupActivity.class);
        CreateGroupActivity group = Robolectric.buildActivity(CreateGroupActivity.class, naming).setup().get();
        idle();
        // Compared as sets, since the order of this list is not part of what is checked.
        assertEquals(Set.of("Ravi Kumar", "Priya Kumar"), Set.copyOf(Chats.rows(group.findViewById(R.id.rv_participants), R.id.tv_participant_name)));

        ((EditText) group.findViewById(R.id.et_grp_name)).setText("Physics doubts");
        group.findViewById(R.id.btn_done).performClick();
        idle();

        // Copied before removeAll so the server's list stays untouched; exactly one new id must
        // remain.
        List<String> mine = new ArrayList<>(server.chatConversationIds(asha));
        mine.removeAll(before);
        assertEquals(1, mine.size());
        String conversationId = mine.get(0);
        assertEquals("Physics doubts", server.chatConversation(conversationId, asha).get("conversationName").getAsString());
        // Type 2 is the group type, matching what the Chats helper sends for groups.
        assertEquals(2, server.chatConversation(conversationId, asha).get("conversationType").getAsInt());
        // The creator is a member along with both picked contacts.
        assertEquals(Set.of(asha, ravi, priya), Set.copyOf(server.chatMemberIds(conversationId)));
        assertEquals(conversationId, nextStarted(group, ChatWindowActivity.class).getStringExtra("PARAM_CONVERSATION_ID"));
        assertTrue(group.isFinishing());

        // The naming screen's result is delivered by hand to the picker as the reply to its start
        // intent, and the picker must then finish too.
        shadowOf(picker).receiveResult(naming, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void adminAddsAndRemovesMembersFromGroupInfo() {
        login("9000000001");
        // Created through the API with the logged-in user as creator and one other member.
        String conversationId = Chats.create(dataManager, 2, "Physics doubts", "Welcome", ravi);
        ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", conversationId)).setup().get();
        idle();

        chat.findViewById(R.id.iv_info).performClick();
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        // The options dialog is the latest shown. The fifth option is checked by its text before
        // the tap, so a change in option order fails here rather than later.
        TextView groupInfo = options.findViewById(R.id.tv_option_5);
        assertEquals(app.getString(R.string.label_group_info), groupInfo.getText().toString());
        groupInfo.performClick();
        idle();

        CreateGroupActivity info = Robolectric.buildActivity(CreateGroupActivity.class, nextStarted(chat, CreateGroupActivity.class)).setup().get();
        idle();
        RecyclerView members = info.findViewById(R.id.rv_participants);
        // Order is checked exactly here, unlike in the new-group test.
        assertEquals(List.of("Asha Rao", "Ravi Kumar"), Chats.rows(members, R.id.tv_participant_name));

        // Add Priya through the contact picker, which leaves out those already in the group.
        info.findViewById(R.id.llAddParticipants).performClick();
        Intent add = nextStarted(info, SelectRecipientActivity.class);
        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class, add).setup().get();
        idle();
        RecyclerView contacts = picker.findViewById(R.id.rv_contacts);
        // Someone already in the group is not offered again.
        assertFalse(Chats.rows(contacts, R.id.tv_contact_name).contains("Ravi Kumar"));
        Chats.row(contacts, R.id.tv_contact_name, "Priya Kumar").performClick();
        picker.findViewById(R.id.fab_done).performClick();
        idle();

        // The server has the new member as soon as done is tapped, before any result reaches group
        // info.
        assertEquals(Set.of(asha, ravi, priya), Set.copyOf(server.chatMemberIds(conversationId)));
        assertTrue(picker.isFinishing());
        // The picker's result is passed back to group info by hand, after which its list must show
        // three members.
        shadowOf(info).receiveResult(add, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The new member sits between the other two, not at the end.
        assertEquals(List.of("Asha Rao", "Priya Kumar", "Ravi Kumar"), Chats.rows(members, R.id.tv_participant_name));

        // Remove Ravi from his row's options, once confirmed.
        Chats.row(members, R.id.tv_participant_name, "Ravi Kumar").performClick();
        idle();
        // Tapping a member opens that member's options; the second option removes them.
        TextView remove = ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_2);
        assertEquals(app.getString(R.string.label_remove_participants), remove.getText().toString());
        remove.performClick();
        idle();
        // Nothing changes until the confirm dialog's positive button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
        idle();

        assertEquals(Set.of(asha, priya), Set.copyOf(server.chatMemberIds(conversationId)));
        assertEquals(List.of("Asha Rao", "Priya Kumar"), Chats.rows(members, R.id.tv_participant_name));
    }

    @Test
    public void memberLeavesTheGroupFromItsOptions() {
        login("9000000001");
        // The group is created as the first user, then the session switches to a plain member, so
        // the chat window opens for someone who did not create it.
        String conversationId = Chats.create(dataManager, 2, "Science club", "Welcome", ravi, priya);
        login("9000000002");
        ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", conversationId)).setup().get();
        idle();

        chat.findViewById(R.id.iv_info).performClick();
        idle();
        // For a member the fourth option reads leave, while in the admin test the fifth option was
        // group info.
        TextView leave = ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_4);
        assertEquals(app.getString(R.string.leave_group), leave.getText().toString());
        leave.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
        idle();

        // Only the member who left is gone; the creator and the third member remain.
        assertEquals(Set.of(asha, priya), Set.copyOf(server.chatMemberIds(conversationId)));
        assertEquals(app.getString(R.string.gp_left_successfully), ShadowToast.getTextOfLatestToast());
        // After leaving, the chat window closes itself.
        assertTrue(chat.isFinishing());
    }
}
