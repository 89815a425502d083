/*
 * Runs the announcement preview screen under Robolectric against a stub server that is started
 * fresh for each test. The open helper logs in with the given mobile number, takes the batch's
 * first announcement from the data manager, and launches the screen with that announcement and the
 * batch code as extras. Each test then uses the menu the screen put on its toolbar. It fires the
 * edit or delete item, follows the editor that starts or the confirmation dialog that appears, and
 * checks the server's stored announcements and the result the screen or editor returns.
 */
package co.valmera.app.ui.tutor.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.stub.StubServer;
import co.valmera.vs.R;

/** One announcement of a batch: viewed, edited or deleted by a premium tutor. */
public class AnnouncementPreviewActivityTest extends AppTestBase {

    private static final String NOTICE = "Bring your lab notebooks on Monday.";

    /** Each test starts from the seed's one announcement. */
    @Before
    @Override
    public void pointAppAtServer() {
        // The base class's server is replaced with a newly started one, so an edit or delete made
        // in one test cannot change what the next test sees. The new server must exist before
        // super.pointAppAtServer runs, because that call points the app at the current server.
        server.stop();
        server = StubServer.start(0);
        super.pointAppAtServer();
    }

    private AnnouncementPreviewActivity open(String mobile) {
        login(mobile);
        // Takes element 0 of the list. The seed must therefore hold at least one announcement for
        // this batch; an empty list throws IndexOutOfBoundsException here.
        NoticeHistoryItem notice = dataManager.fetchBatchAnnouncements("PHY10A").blockingGet().getNotices().get(0);
        Intent intent = new Intent(app, AnnouncementPreviewActivity.class).putExtra("param_notice_item", notice)
                .putExtra("PARAM_BATCH_CODE", "PHY10A");
        AnnouncementPreviewActivity screen = Robolectric.buildActivity(AnnouncementPreviewActivity.class, intent).setup().get();
        // Runs whatever the screen posted to the main thread while it started, so the text views
        // and the menu are settled before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The toolbar's menu, as the screen filled it. */
    private static Menu menu(AnnouncementPreviewActivity screen) {
        // findItem on this menu returns null for an item the screen never added. The first test
        // relies on that null.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void showsTheAnnouncementWithEditAndDeleteForAPremiumTutorOnly() {
        AnnouncementPreviewActivity screen = open("9000000004");
        assertEquals(NOTICE, screen.tv_announcement_text.getText().toString());
        assertTrue(screen.tv_announcement_details.getText().toString().startsWith("By Asha Rao, "));
        assertEquals(View.VISIBLE, screen.tv_no_attachments.getVisibility());
        assertNotNull(menu(screen).findItem(R.id.option_edit));
        assertNotNull(menu(screen).findItem(R.id.option_delete));

        // A second screen is opened under a different login. It shows the same text, but the
        // toolbar has no edit item.
        AnnouncementPreviewActivity basic = open("9000000001");
        assertEquals(NOTICE, basic.tv_announcement_text.getText().toString());
        assertNull(menu(basic).findItem(R.id.option_edit));
    }

    @Test
    public void editedTextIsSaved() {
        AnnouncementPreviewActivity screen = open("9000000004");

        // Runs the item's action as a tap would; the flags argument 0 asks for nothing extra. The
        // screen is expected to start the editor and finish itself.
        menu(screen).performIdentifierAction(R.id.option_edit, 0);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateMessageActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The editor is built from the exact intent the preview started, so the extras the preview
        // packed are what prefill et_message.
        CreateMessageActivity editor = Robolectric.buildActivity(CreateMessageActivity.class, edit).setup().get();
        EditText message = editor.findViewById(R.id.et_message);
        assertEquals(NOTICE, message.getText().toString());
        message.setText("Bring your lab notebooks and calculators.");
        editor.findViewById(R.id.btn_send_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bring your lab notebooks and calculators.",
                server.batchAnnouncements("PHY10A").get(0).get("description").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor returns the updated notice under PARAM_NOTICE, which is a different key from
        // param_notice_item, the key the preview is opened with.
        NoticeHistoryItem edited = shadowOf(editor).getResultIntent().getParcelableExtra("PARAM_NOTICE");
        assertEquals("Bring your lab notebooks and calculators.", edited.getDescription());
    }

    @Test
    public void deletedAnnouncementIsGone() {
        AnnouncementPreviewActivity screen = open("9000000004");

        menu(screen).performIdentifierAction(R.id.option_delete, 0);
        // The dialog fragment is added through a fragment transaction, so the looper must run
        // before findFragmentByTag can see it. Without that, requireDialog would be called on
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDeleteDialog.TAG);
        confirm.requireDialog().findViewById(R.id.tv_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(server.batchAnnouncements("PHY10A").isEmpty());
        assertTrue(screen.isFinishing());
        // A delete finishes the screen with its own result code rather than RESULT_OK. The deleted
        // notice comes back under the same key the screen was opened with.
        assertEquals(768, shadowOf(screen).getResultCode());
        NoticeHistoryItem deleted = shadowOf(screen).getResultIntent().getParcelableExtra("param_notice_item");
        assertEquals(1, deleted.getId());
    }
}
