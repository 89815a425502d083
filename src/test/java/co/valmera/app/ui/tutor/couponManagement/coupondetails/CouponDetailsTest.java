/*
 * Robolectric tests for a tutor's coupon details screen, opened by open() for one coupon code with
 * editing enabled, after loginAsAsha logs in. Each step taps through click(), which idles the main
 * looper so the server call and the UI update finish before the next assertion. Each test checks
 * both the screen's text and the coupon as the test server stores it. Limits are edited in a sheet
 * with a value field and a save button. Activation and deletion go through a confirmation alert,
 * which confirmLatestAlert() accepts.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing;
import co.valmera.vs.R;

/** A tutor's coupon: its details and limits, (de)activation, deletion and sharing. */
public class CouponDetailsTest extends AppTestBase {

    @Before
    public void loginAsAsha() {
        login("9000000001");
    }

    private CouponDetails open(String code) {
        Intent intent = new Intent(app, CouponDetails.class)
                .putExtra("PARAM_COUPON_CODE", code)
                .putExtra("PARAM_IS_EDITABLE", true);
        CouponDetails screen = Robolectric.buildActivity(CouponDetails.class, intent).setup().get();
        // This idle runs the detail fetch queued during setup, so the fields are filled before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The view is cast, so the id must name a TextView.
     */
    private static String text(CouponDetails screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmLatestAlert() {
        // This takes the most recent dialog, so it must follow directly the tap that opened the
        // alert; the cast fails if that dialog is not an androidx AlertDialog.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void tutorChangesTheLimitDeactivatesAndDeletesACoupon() {
        // Seed: WELCOME200, ₹200 off, active, used twice of 100, once per student.
        CouponDetails screen = open("WELCOME200");
        assertEquals("ACTIVE", text(screen, R.id.couponStatus));
        assertEquals("₹ 200 OFF", text(screen, R.id.amountLabel));
        assertEquals("2", text(screen, R.id.numberUsageTillDate));
        assertEquals("100", text(screen, R.id.number_couponUsageLimit));
        // 2 uses out of a limit of 100 give the 2% shown.
        assertEquals("2% usage exhausted", text(screen, R.id.usageExhaustedLayout));

        click(screen.findViewById(R.id.couponUsageLimit));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.value)).setText("50");
        click(sheet.findViewById(R.id.tvSave));
        // The new limit of 50 reaches both the server and the screen, and saving closes the sheet.
        assertEquals(50, server.coupon("WELCOME200").get("usageLimit").getAsInt());
        assertEquals("50", text(screen, R.id.number_couponUsageLimit));
        assertFalse(sheet.isShowing());

        click(screen.findViewById(R.id.ll_makeInactive));
        confirmLatestAlert();
        assertFalse(server.coupon("WELCOME200").get("active").getAsBoolean());
        assertEquals("INACTIVE", text(screen, R.id.couponStatus));
        // The toggle's label flips to offer the opposite action.
        assertEquals("Make active", text(screen, R.id.makeinactive_button));

        // The coupon was made inactive first, because the next test shows that deleting an active
        // coupon is refused.
        click(screen.findViewById(R.id.deleteLayout));
        confirmLatestAlert();
        // Once deleted, the coupon is gone from the server, so coupon() returns null; the screen
        // then opens the coupon list and finishes.
        assertNull(server.coupon("WELCOME200"));
        assertEquals("Coupon code deleted", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponListing.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anActiveCouponIsNotDeleted() {
        CouponDetails screen = open("SUMMER150");
        click(screen.findViewById(R.id.deleteLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Instead of deleting, the screen shows a dialog titled as a refusal, and the coupon stays
        // on the server.
        assertEquals("Cannot delete coupon", ((TextView) dialog.findViewById(R.id.tv_confirm_title)).getText().toString());
        assertNotNull(server.coupon("SUMMER150"));
    }

    @Test
    public void perStudentUsageAboveTheOverallLimitIsRefusedOnTheScreen() {
        // Seed: RAVI10 allows 5 uses in all, 2 per student.
        CouponDetails screen = open("RAVI10");
        click(screen.findViewById(R.id.usagePerStudent));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.value)).setText("6");
        click(sheet.findViewById(R.id.tvSave));
        // 6 uses per student exceeds the overall limit of 5, so a toast refuses it. The stored
        // value stays 2, and the sheet stays open for a new value.
        assertEquals("Usage per student should not be more than the coupon usage limit", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.coupon("RAVI10").get("usagePerStudent").getAsInt());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void aMinimumOrderValueWithPaiseIsSaved() {
        CouponDetails screen = open("DIWALI25");
        click(screen.findViewById(R.id.ll_minimumOrderValue));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.value)).setText("999.5");
        click(sheet.findViewById(R.id.tvSave));
        // 999.5 is stored with its fraction; as a double, it is compared within 0.001.
        assertEquals(999.5, server.coupon("DIWALI25").get("minOrderValue").getAsDouble(), 0.001);
    }

    @Test
    public void sharingSendsTheCodeAndDiscountToWhatsApp() {
        CouponDetails screen = open("SUMMER150");
        click(screen.findViewById(R.id.ll_shareWhatsapp));
        Intent share = shadowOf(screen).getNextStartedActivity();
        // The share is an ACTION_SEND intent aimed at the WhatsApp package. Its text carries the
        // code, the discount label and an orgCode= parameter.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("SUMMER150") && text.contains("₹ 150 OFF") && text.contains("orgCode="));
    }
}
