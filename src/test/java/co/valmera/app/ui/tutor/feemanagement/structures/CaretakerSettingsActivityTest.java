/*
 * Opens the caretaker settings screen as the seeded tutor and checks the owner row and an empty
 * caretaker list. It then adds a caretaker by number through the add dialog. Finally it checks
 * both the test server's caretaker list for key 101 and the screen's list, each holding one entry.
 */
package co.valmera.app.ui.tutor.feemanagement.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.tutor.feemanagement.settings.caretaker.CaretakerSettingsActivity;

/** The tutor sees themself as the owner of their fees and adds another tutor as a caretaker. */
public class CaretakerSettingsActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    @Test
    public void ownerIsShownAndATutorIsAddedAsCaretaker() {
        CaretakerSettingsActivity screen = Robolectric.buildActivity(CaretakerSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.tv_name_owner.getText().toString().startsWith("Asha"));
        // The owner number is the login number with 91 in front.
        assertEquals("919000000001", screen.tv_number_owner.getText().toString());
        assertEquals(0, screen.rv_caretakers.getAdapter().getItemCount());

        screen.tv_add_caretaker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = null;
        // The loop keeps the last AlertDialog among those shown, which is the add dialog opened
        // just above.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) dialog = (AlertDialog) shown;
        }
        // The dialog's input field is found by searching its decor view.
        editText(dialog.getWindow().getDecorView()).setText("9000000004");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming the dialog saves the caretaker on the server, and the idle above delivers the
        // refreshed list to the screen.
        assertEquals(1, server.feeCaretakers(101).size());
        assertEquals(1, screen.rv_caretakers.getAdapter().getItemCount());
    }

    private static EditText editText(View view) {
        // Depth-first search that returns the first EditText found, or null when the tree has
        // none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
