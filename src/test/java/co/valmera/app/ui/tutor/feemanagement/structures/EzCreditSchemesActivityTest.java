/*
 * Opens the EzCred schemes screen as the seeded tutor and checks that its list shows the three
 * schemes the test server returns. It then closes the hint and checks that the hint is hidden.
 */
package co.valmera.app.ui.tutor.feemanagement.structures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.vs.R;

/** The EzCred EMI schemes are listed from the server; the hint can be closed. */
public class EzCreditSchemesActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    @Test
    public void schemesAreListedFromTheServer() {
        EzCreditSchemesActivity screen = Robolectric.buildActivity(EzCreditSchemesActivity.class).setup().get();
        // Idling delivers the server's schemes to the list before its count is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = screen.findViewById(R.id.rvSchemes);
        assertEquals(3, list.getAdapter().getItemCount());

        screen.findViewById(R.id.iv_close_hint).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_hint).getVisibility());
    }
}
