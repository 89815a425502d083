/*
 * Edits one section of a user's profile on EditUserProfile and checks what the test server stores.
 * open() fetches the section JSON from the server, wraps it as an InfoAdapterModel in a bundle and
 * starts the screen. row() and type() reach fields by adapter position, and the first menu option
 * starts a save. A save that includes a file runs its upload on AsyncTask's serial executor, so
 * finishUploads() waits for it before the server is read. A missing mandatory field or a bad value
 * stops the save with a toast.
 */
package co.valmera.app.ui.common.userprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel;
import co.valmera.app.ui.common.edituserprofile.EditUserProfile;
import co.valmera.vs.R;
import droidninja.filepicker.FilePickerActivity;
import droidninja.filepicker.FilePickerConst;

/** Editing a profile section (bank details, identity documents) with its files. */
// Tall enough that every field of a section is on screen.
@Config(qualifiers = "w360dp-h1000dp")
public class EditUserProfileTest extends AppTestBase {

    /**
     * User id 1 of the seed; ASHA + 1 is another user whose bank section has no saved holder name.
     */
    private static final int ASHA = 1;

    private EditUserProfile open(int userId, String sectionName) {
        // The section arrives from the server as JSON and is parsed with Gson into the model the
        // screen takes.
        InfoAdapterModel model = new Gson().fromJson(server.profileSection(userId, sectionName), InfoAdapterModel.class);
        Bundle bundle = new Bundle();
        // The model is nested: the PARAMS_DATA extra is a bundle that itself holds the parcelable
        // under the same key.
        bundle.putParcelable(EditUserProfile.Companion.getPARAMS_DATA(), model);
        Intent intent = new Intent(app, EditUserProfile.class)
                .putExtra(EditUserProfile.Companion.getUSER_ID(), userId)
                .putExtra(EditUserProfile.Companion.getPARAMS_DATA(), bundle);
        EditUserProfile screen = Robolectric.buildActivity(EditUserProfile.class, intent).setup().get();
        // Idling lets the list bind its rows before tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static RecyclerView.ViewHolder row(EditUserProfile screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Returns null for a row without a view holder, which is why the class config makes the
        // screen tall enough to lay out every row.
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void type(EditUserProfile screen, int position, String value) {
        ((EditText) row(screen, position).itemView.findViewById(R.id.et_field_value)).setText(value);
    }

    /** Waits for the save's upload task (AsyncTask's serial executor runs tasks in order), then delivers its result. */
    private static void finishUploads() throws Exception {
        // A no-op task queued behind the upload: once it has run, the upload task ahead of it has
        // finished too.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        // Waits up to 30 seconds; a timeout throws and fails the test.
        after.get(30, TimeUnit.SECONDS);
        // The upload's result is posted to the main thread, so the looper is idled to deliver it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String value(JsonObject section, String key) {
        // Fields are found by key in the subSections array, and a JSON null value becomes Java
        // null.
        for (JsonElement item : section.getAsJsonArray("subSections")) {
            JsonObject field = item.getAsJsonObject();
            if (key.equals(field.get("key").getAsString())) {
                return field.get("value").isJsonNull() ? null : field.get("value").getAsString();
            }
        }
        // An unknown key fails the test, so a null return always means the field exists but is
        // empty.
        throw new AssertionError("No field " + key);
    }

    @Test
    public void bankDetailsWithAChequeAreSavedAfterConfirming() throws Exception {
        login("9000000001");
        // Rows in this section: 0 holder name, 1 account number, 2 IFSC, 4 cancelled cheque.
        EditUserProfile screen = open(ASHA, "Bank Details");
        assertEquals("Edit Bank Details", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        type(screen, 0, "Asha Rao");
        type(screen, 1, "123456789012");
        type(screen, 2, "VALM0001234");

        // The cancelled cheque (row 4) is picked as a document, for that row.
        row(screen, 4).itemView.findViewById(R.id.tv_field_pick_file).performClick();
        // The picker's request code is the row position, 4, so its result is routed back to that
        // row.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(4, picker.requestCode);
        // A small file is written to the cache dir and returned as the picker's selected document.
        byte[] cheque = "%PDF-1.4 cheque".getBytes();
        File file = new File(app.getCacheDir(), "cheque.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(cheque);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(file));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cheque.pdf", ((TextView) row(screen, 4).itemView.findViewById(R.id.tv_field_file_name)).getText().toString());

        // option_1 is the save action; for bank details, it opens a confirmation dialog first.
        shadowOf(screen).clickMenuItem(R.id.option_1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_bank_account_details),
                ((TextView) confirm.findViewById(R.id.tv_confirm_title)).getText().toString());
        confirm.findViewById(R.id.tv_confirm_positive).performClick();
        // Confirming starts the upload, and the fields are saved only after it completes.
        finishUploads();

        JsonObject saved = server.profileSection(ASHA, "Bank Details");
        assertEquals("Asha Rao", value(saved, "account_holder_name"));
        assertEquals("123456789012", value(saved, "account_number"));
        assertEquals("VALM0001234", value(saved, "ifsc_code"));
        String chequeUrl = value(saved, "cancelled_cheque");
        // The file id is taken from the URL's "/files/<id>/" segment, so ".../files/12/cheque.pdf"
        // gives 12, and the server's bytes for that id must match what was written.
        assertArrayEquals(cheque, server.uploadedFile(Integer.parseInt(chequeUrl.replaceAll(".*/files/([0-9]+)/.*", "$1"))));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        InfoAdapterModel returned = shadowOf(screen).getResultIntent()
                .getBundleExtra(EditUserProfile.Companion.getPARAMS_DATA()).getParcelable(EditUserProfile.Companion.getPARAMS_DATA());
        // The result intent returns the model with the cheque row's value set to the uploaded URL.
        assertEquals(chequeUrl, returned.getSubSections().get(4).getValue());
    }

    @Test
    public void aMissingMandatoryFieldStopsTheSave() {
        login("9000000001");
        EditUserProfile screen = open(ASHA + 1, "Bank Details");
        type(screen, 0, "Vikram Sen");
        // The IFSC field in row 2 is left empty.
        type(screen, 1, "998877665544");

        shadowOf(screen).clickMenuItem(R.id.option_1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("IFSC code is mandatory", ShadowToast.getTextOfLatestToast());
        // The server's section still has no holder name, so nothing was sent.
        assertEquals(null, value(server.profileSection(ASHA + 1, "Bank Details"), "account_holder_name"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void identityDocumentsAreCheckedThenSavedWithoutConfirmation() throws Exception {
        login("9000000002");
        int ravi = 3;
        EditUserProfile screen = open(ravi, "Identity Documents");
        // Eleven digits, one short of the required length.
        type(screen, 0, "12345678901");

        shadowOf(screen).clickMenuItem(R.id.option_1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Aadhaar number should be 12 digits long", ShadowToast.getTextOfLatestToast());

        type(screen, 0, "123456789012");
        type(screen, 2, "ABCDE1234F");
        // This section saves without a confirmation dialog, so the upload is awaited right after
        // the menu click.
        shadowOf(screen).clickMenuItem(R.id.option_1);
        finishUploads();

        JsonObject saved = server.profileSection(ravi, "Identity Documents");
        assertEquals("123456789012", value(saved, "aadhar_number"));
        assertEquals("ABCDE1234F", value(saved, "pan_number"));
        assertTrue(screen.isFinishing());
    }
}
