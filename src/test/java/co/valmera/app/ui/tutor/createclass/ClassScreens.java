/*
 * Helpers the class timing tests use to drive pickers. A tap on a picker row launches the select
 * screen; the helper builds that screen for real, lays it out so its rows exist, clicks the named
 * row and feeds the select screen's result back into the caller. A time picker that the screen
 * left open is set and confirmed. Each action ends by draining the main looper, so the calling
 * screen has updated before the caller asserts.
 */
package co.valmera.app.ui.tutor.createclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity;
import co.valmera.vs.R;
import module.app.base.ui.common.components.dialogs.TimePickerFragment;

/** What a tutor does on the class timing screens' pickers. */
final class ClassScreens {

    private ClassScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layOut(View view) {
        // Without a measure and layout pass a RecyclerView has no child views. 5000 pixels of
        // height lets many rows bind at once, but rows beyond it would not be found.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** Taps the picker row, picks the item named so on the select screen, and hands its answer back. */
    static void pick(Activity screen, int pickerRow, String name) {
        screen.findViewById(pickerRow).performClick();
        // The tap only records the intent; the select screen is then built from that same intent.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), request.getComponent().getClassName());
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, request).setup().get();
        RecyclerView items = select.findViewById(R.id.rv_select_items);
        layOut(items);
        View row = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.tv_row_title);
            // If several rows carry the name, the last one matched is clicked.
            if (name.equals(title.getText().toString())) row = items.getChildAt(i);
        }
        if (row == null) throw new AssertionError(name + " is not offered");
        row.performClick();
        // receiveResult delivers the select screen's result code and data to the caller against
        // the original request, as a real return from that screen would.
        shadowOf(screen).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
    }

    /** Sets the time on the picker the screen has open and confirms it. */
    static void setTime(AppCompatActivity screen, int hour, int minute) {
        // Idling first makes sure the picker fragment opened by the preceding tap is committed and
        // can be found by its tag.
        idle();
        TimePickerFragment picker = (TimePickerFragment) screen.getSupportFragmentManager().findFragmentByTag(TimePickerFragment.TAG);
        // requireDialog throws if the fragment is not showing a dialog.
        TimePickerDialog dialog = (TimePickerDialog) picker.requireDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
