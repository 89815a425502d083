/*
 * Checks the store course editing screen against the test server. It loads a course into the form,
 * saves edited name, price, discount and validity, and the server's record shows what was kept. A
 * discount that leaves no price is refused on the device before saving. A tutor who did not create
 * the course gets the server's refusal and an empty form. The Before methods log in and route Rx
 * answers through the main looper, so each test idles the looper after opening the screen or
 * clicking done.
 */
package co.valmera.app.ui.common.videostore.editCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import android.widget.EditText;
import android.widget.RadioButton;
import io.reactivex.android.plugins.RxAndroidPlugins;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.AppTestBase;
import co.valmera.vs.R;

/** A tutor edits a store course's details, price and duration, and the server keeps them. */
public class EditCourseActivityTest extends AppTestBase {

    /**
     * Tests that need a different account log in again in their own body, and that later login is
     * the one that takes effect.
     */
    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    /** Answers reach the screen on the main looper, after onCreate, as they do on a device. */
    @Before
    public void deliverOnMainLooper() {
        // With the default main-thread scheduler, the course load and the save answer reach the
        // screen only when the looper is idled.
        RxAndroidPlugins.setMainThreadSchedulerHandler(null);
    }

    /**
     * The intent comes from the activity's companion newIntent, so the extras match what the
     * screen reads.
     */
    private EditCourseActivity open(int courseId) {
        EditCourseActivity screen = Robolectric.buildActivity(EditCourseActivity.class,
                EditCourseActivity.Companion.newIntent(app, courseId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void editedDetailsPriceAndDurationAreSaved() {
        EditCourseActivity screen = open(1);
        // Physics sells at ₹1500 after 25% off a ₹2000 list price, valid for 1 year.
        assertEquals("Physics Crash Course", ((EditText) screen.findViewById(R.id.et_course_name)).getText().toString());
        assertEquals("2000", ((EditText) screen.findViewById(R.id.et_price)).getText().toString());
        assertEquals("500", ((EditText) screen.findViewById(R.id.et_discount)).getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_validity)).isChecked());
        assertEquals("1", ((EditText) screen.findViewById(R.id.et_value)).getText().toString());
        // The course has one category row, which is saved below as the categories object.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_cat_sub)).getAdapter().getItemCount());

        ((EditText) screen.findViewById(R.id.et_course_name)).setText("Physics Crash Course 2027");
        ((EditText) screen.findViewById(R.id.et_price)).setText("2400");
        ((EditText) screen.findViewById(R.id.et_discount)).setText("400");
        ((RadioButton) screen.findViewById(R.id.rb_lifetime)).setChecked(true);
        // Checking rb_lifetime unchecks rb_validity, so the two act as one radio group.
        assertFalse(((RadioButton) screen.findViewById(R.id.rb_validity)).isChecked());
        ((View) screen.findViewById(R.id.b_done)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Course updated", snackbarText(screen.getWindow().getDecorView()));
        JsonObject saved = server.editedCourse(1);
        assertEquals("Physics Crash Course 2027", saved.get("name").getAsString());
        assertEquals(2400, saved.get("listPrice").getAsInt());
        assertEquals(400, saved.get("discount").getAsInt());
        // The saved price is the list price minus the discount: 2400 − 400 = 2000.
        assertEquals(2000, saved.get("price").getAsInt());
        assertTrue(saved.get("lifetime").getAsBoolean());
        // The categories are compared as raw JSON text, so the key order and spacing must match
        // exactly.
        assertEquals("{\"1\":[11]}", saved.get("categories").toString());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aDiscountAtThePriceIsRefusedAndNothingIsSaved() {
        // A discount of 800 on a price of 800 would leave a price of 0, and the screen refuses it.
        EditCourseActivity screen = open(4);
        ((EditText) screen.findViewById(R.id.et_price)).setText("800");
        ((EditText) screen.findViewById(R.id.et_discount)).setText("800");
        ((View) screen.findViewById(R.id.b_done)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.please_input_correct_price), snackbarText(screen.getWindow().getDecorView()));
        // The server's list price for course 4 is still 800, so no save request changed it.
        assertEquals(800, server.editedCourse(4).get("listPrice").getAsInt());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void onlyTheTutorWhoCreatedTheCourseCanEditIt() {
        // This login replaces the one from the Before method, so the screen opens as a tutor other
        // than the course's creator.
        login("9000000004");
        EditCourseActivity screen = open(5);

        assertEquals("Only the tutor who created this course can change it", snackbarText(screen.getWindow().getDecorView()));
        // The name field stays empty because the server refused to load the course, and the stored
        // name is unchanged.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_course_name)).getText().toString());
        assertEquals("Geometry Master", server.editedCourse(5).get("name").getAsString());
    }

    /**
     * Searches the view tree depth first for the Material snackbar_text view and returns its text.
     * It returns null when no snackbar is shown.
     */
    public static String snackbarText(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbarText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
