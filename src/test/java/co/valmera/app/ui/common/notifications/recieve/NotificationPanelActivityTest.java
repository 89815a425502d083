/*
 * Tests the notification panel for different logged-in users: which tabs and create button it
 * shows, how received rows look, that opening one marks it read, and where the create button
 * leads. open builds the panel and runs the looper so server results are shown. list takes one
 * pager page's RecyclerView. row creates and binds a fresh view holder by hand, so a second call
 * after a change shows the updated data.
 */
package co.valmera.app.ui.common.notifications.recieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;
import co.valmera.app.ui.common.utils.dialogs.HelpChatDialog;
import co.valmera.vs.R;

/** The notification panel's tabs from the server, marking read, and a tutor's create button. */
public class NotificationPanelActivityTest extends AppTestBase {

    private static NotificationPanelActivity open() {
        NotificationPanelActivity panel = Robolectric.buildActivity(NotificationPanelActivity.class).setup().get();
        // Running pending looper tasks lets the panel's loads finish before the tests read tabs
        // and lists.
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    private static RecyclerView list(NotificationPanelActivity panel, int tab) {
        ViewPager pager = panel.findViewById(R.id.view_pager_notifications);
        // instantiateItem returns the fragment for that tab; requireView throws if that fragment
        // has no view yet.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.requireView().findViewById(R.id.rv_notifications);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound outside the RecyclerView's layout, so no measuring is
        // needed to read its views.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void receivedNotificationsShowAndOpeningOneMarksItRead() {
        int ravi = login("9000000002").getUser().getId();
        // The notification is stored on the server for the user id that login returned.
        server.addNotification(ravi, "Physics class moved to 5 PM");
        NotificationPanelActivity panel = open();

        // A student only receives: one tab, no create button.
        assertEquals(1, ((ViewPager) panel.findViewById(R.id.view_pager_notifications)).getAdapter().getCount());
        // With only one page the tab strip is hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.tab_layout_notification).getVisibility());
        assertFalse(((FloatingActionButton) panel.findViewById(R.id.fab_notification)).isOrWillBeShown());
        RecyclerView received = list(panel, 0);
        assertEquals(1, received.getAdapter().getItemCount());
        RecyclerView.ViewHolder holder = row(received, 0);
        assertEquals("Physics class moved to 5 PM",
                ((TextView) holder.itemView.findViewById(R.id.tv_notification_message)).getText().toString());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.view_unread_dot).getVisibility());

        holder.itemView.performClick();

        List<JsonObject> stored = server.receivedNotifications(ravi);
        // The click updates the server, setting read to true on the last stored record for this
        // user.
        assertTrue(stored.get(stored.size() - 1).get("read").getAsBoolean());
        // Binding a new holder shows that the adapter's data changed too: the unread dot is now
        // gone.
        assertEquals(View.GONE, row(received, 0).itemView.findViewById(R.id.view_unread_dot).getVisibility());
    }

    @Test
    public void premiumTutorGetsSentAndScheduledTabsAndCreatesTowardsRecipients() {
        // This user sees three tabs in the order RECEIVED, SENT, SCHEDULED, and the create button.
        login("9000000004");
        NotificationPanelActivity panel = open();

        TabLayout tabs = panel.findViewById(R.id.tab_layout_notification);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        assertEquals("RECEIVED", tabs.getTabAt(0).getText().toString());
        assertEquals("SENT", tabs.getTabAt(1).getText().toString());
        assertEquals("SCHEDULED", tabs.getTabAt(2).getText().toString());
        FloatingActionButton fab = panel.findViewById(R.id.fab_notification);
        assertTrue(fab.isOrWillBeShown());

        fab.performClick();

        Intent create = shadowOf(panel).getNextStartedActivity();
        assertEquals(CreateNotificationsActivity.class.getName(), create.getComponent().getClassName());
        CreateNotificationsActivity createScreen = Robolectric.buildActivity(CreateNotificationsActivity.class, create).setup().get();
        createScreen.findViewById(R.id.tv_select_batches).performClick();
        // The create screen's batches selector opens the recipient picker with type "batch".
        Intent recipients = shadowOf(createScreen).getNextStartedActivity();
        assertEquals(RecipientDetailsActivity.class.getName(), recipients.getComponent().getClassName());
        assertEquals("batch", recipients.getStringExtra("PARAM_RECIPIENT_TYPE"));
    }

    @Test
    public void tutorWithoutAnActivePanelIsOfferedHelpInstead() {
        // This tutor also sees the create button, but tapping it shows a HelpChatDialog instead.
        login("9000000001");
        NotificationPanelActivity panel = open();
        FloatingActionButton fab = panel.findViewById(R.id.fab_notification);
        assertTrue(fab.isOrWillBeShown());

        fab.performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpChatDialog);
        // Null here means that the tap started no activity at all.
        assertNull(shadowOf(panel).getNextStartedActivity());
    }
}
