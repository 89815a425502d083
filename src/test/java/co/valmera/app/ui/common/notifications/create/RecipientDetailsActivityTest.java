/*
 * Tests open the recipient picker either from the create-notification screen or directly with a
 * built intent, tick rows and press done, then check the result code and extras it returns. Every
 * test runs as the same logged-in user, whose two batches are Physics Class 10 with value 1 and
 * Maths Class 8 with value 2, listed in that order. row forces a layout so that view holders exist
 * before their checkboxes are read. values and set compare the returned recipients by value only,
 * ignoring order.
 */
package co.valmera.app.ui.common.notifications.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;
import co.valmera.vs.R;

/** Picking a notification's batches or courses, with search and select-all, and handing them back. */
public class RecipientDetailsActivityTest extends AppTestBase {

    /**
     * The result code the picker finishes with; the create screen updates its label when it
     * receives it.
     */
    private static final int RESULT_RECIPIENTS = 143;

    @Before
    public void logInAsAsha() {
        // Runs before each test, so every test starts logged in as 9000000001.
        login("9000000001");
    }

    @Test
    public void batchFoundBySearchIsReturnedToTheNotification() {
        CreateNotificationsActivity create = Robolectric.buildActivity(CreateNotificationsActivity.class).setup().get();
        create.findViewById(R.id.tv_select_batches).performClick();
        // The intent the create screen starts is used unchanged, so it carries whatever recipient
        // type that screen sets.
        Intent open = shadowOf(create).getNextStartedActivity();
        RecipientDetailsActivity screen = Robolectric.buildActivity(RecipientDetailsActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_all_recipients);
        TextView count = screen.findViewById(R.id.tv_batches_label);
        assertEquals(2, list.getAdapter().getItemCount());
        // The label is formatted with the row count, so it shows 2 here and 1 after the search.
        assertEquals(app.getString(R.string.batches_recipientList, 2), count.getText().toString());

        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("math", false);

        // The search is not case-sensitive: "math" matches only "Maths Class 8", so one row is
        // left.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Maths Class 8", name(row(list, 0)));
        assertEquals(app.getString(R.string.batches_recipientList, 1), count.getText().toString());
        row(list, 0).findViewById(R.id.cb_recipient).performClick();
        screen.findViewById(R.id.b_done).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(RESULT_RECIPIENTS, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(set(2), values(result.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY")));
        // One of two batches is picked, so the all-selected flag is 0 and only value 2 comes back.
        assertEquals(0, result.getIntExtra("PARAM_ALL_SELECTED", -1));
        // Feeding the result back to the create screen changes its batches label to one selected.
        shadowOf(create).receiveResult(open, RESULT_RECIPIENTS, result);
        assertEquals(app.getString(R.string.batches_selected, 1),
                ((TextView) create.findViewById(R.id.tv_select_batches)).getText().toString());
    }

    @Test
    public void selectAllTicksEveryBatchAndReturnsThemAll() {
        // Opened without the create screen; the recipient type given here comes back unchanged in
        // the result.
        RecipientDetailsActivity screen = open(new Intent().putExtra("PARAM_RECIPIENT_TYPE", "batch"));
        RecyclerView list = screen.findViewById(R.id.rv_all_recipients);
        TextView selectAll = screen.findViewById(R.id.tv_recipient_select_all);

        selectAll.performClick();

        assertEquals(app.getString(R.string.deselect_all), selectAll.getText().toString());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_recipient)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.cb_recipient)).isChecked());
        screen.findViewById(R.id.b_done).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // When every row is ticked the all-selected flag is 1 and both values 1 and 2 are
        // returned.
        assertEquals(1, result.getIntExtra("PARAM_ALL_SELECTED", -1));
        assertEquals(set(1, 2), values(result.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY")));
        assertEquals("batch", result.getStringExtra("PARAM_RECIPIENT_TYPE"));
    }

    @Test
    public void earlierPickIsRestoredAndTickingTheRestByHandSelectsAll() {
        RecipientModel maths = new RecipientModel();
        maths.setValue(2);
        maths.setName("Maths Class 8");
        maths.setSelected(true);
        ArrayList<RecipientModel> picked = new ArrayList<>();
        picked.add(maths);
        // Passing an earlier pick restores it: Maths shows ticked in row 1 while Physics stays
        // first and unticked.
        RecipientDetailsActivity screen = open(new Intent().putExtra("PARAM_RECIPIENT_TYPE", "batch")
                .putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", picked));
        RecyclerView list = screen.findViewById(R.id.rv_all_recipients);
        TextView selectAll = screen.findViewById(R.id.tv_recipient_select_all);
        assertEquals("Physics Class 10", name(row(list, 0)));
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.cb_recipient)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.cb_recipient)).isChecked());
        assertEquals(app.getString(R.string.select_all), selectAll.getText().toString());

        // Ticking the last unticked row by hand has the same effect as select-all: the label turns
        // to deselect-all and the result flag becomes 1.
        row(list, 0).findViewById(R.id.cb_recipient).performClick();

        assertEquals(app.getString(R.string.deselect_all), selectAll.getText().toString());
        screen.findViewById(R.id.b_done).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra("PARAM_ALL_SELECTED", -1));
        assertEquals(set(1, 2), values(result.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY")));
    }

    @Test
    public void untickingOneAfterSelectAllReturnsOnlyTheRest() {
        RecipientDetailsActivity screen = open(new Intent().putExtra("PARAM_RECIPIENT_TYPE", "batch"));
        RecyclerView list = screen.findViewById(R.id.rv_all_recipients);
        TextView selectAll = screen.findViewById(R.id.tv_recipient_select_all);
        selectAll.performClick();

        // Unticking one row after select-all turns the label back, sets the flag to 0 and returns
        // only value 2.
        row(list, 0).findViewById(R.id.cb_recipient).performClick();

        assertEquals(app.getString(R.string.select_all), selectAll.getText().toString());
        screen.findViewById(R.id.b_done).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(0, result.getIntExtra("PARAM_ALL_SELECTED", -1));
        assertEquals(set(2), values(result.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY")));
    }

    private RecipientDetailsActivity open(Intent intent) {
        // An intent built with new Intent() has no component, so the class is set before the
        // activity is built.
        intent.setClass(app, RecipientDetailsActivity.class);
        RecipientDetailsActivity screen = Robolectric.buildActivity(RecipientDetailsActivity.class, intent).setup().get();
        // Running the main looper's pending tasks lets the list fill before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_recipient_name)).getText().toString();
    }

    private static Set<Integer> values(ArrayList<RecipientModel> recipients) {
        // A set ignores order and duplicates, so assertions hold however the picker orders its
        // result.
        Set<Integer> values = new HashSet<>();
        for (RecipientModel recipient : recipients) values.add(recipient.getValue());
        return values;
    }

    private static Set<Integer> set(Integer... values) {
        return new HashSet<>(java.util.Arrays.asList(values));
    }

    /** The list's row at position, laid out in full. */
    private static View row(RecyclerView list, int position) {
        // The width is fixed at 1080 and the height left unspecified, so the list lays out every
        // row; findViewHolderForAdapterPosition returns null for any row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
