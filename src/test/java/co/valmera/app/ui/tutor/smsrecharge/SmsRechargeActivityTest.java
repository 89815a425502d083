/*
 * Runs the SMS recharge flow against the test server. The recharge screen shows the org's balance,
 * picks a unit count and starts the common online-pay screen, which creates a payment order. The
 * test moves that order from unpaid to paid through the server. It then hands the pay screen's
 * result back to the recharge screen by hand and checks that the balance rises only after the
 * charge.
 */
package co.valmera.app.ui.tutor.smsrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.vs.R;

public class SmsRechargeActivityTest extends AppTestBase {

    /** An SMS recharge stays unpaid until the gateway charges it; then the org's SMS balance rises. */
    @Test
    public void smsRechargeCreditsOnlyAfterOrderIsCharged() {
        login("9000000001");
        Intent open = new Intent(app, SmsRechargeActivity.class).putExtra("live", false);
        SmsRechargeActivity screen = Robolectric.buildActivity(SmsRechargeActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The server starts this org at 200 SMS, the figure the later balance checks build on.
        assertEquals("200", ((TextView) screen.findViewById(R.id.tv_sms_left)).getText().toString());

        screen.findViewById(R.id.tv_min_sms).performClick();
        // The minimum option gives 500 units, which the order carries as its referenceId.
        assertEquals(500L, screen.getSmsUnits());
        screen.findViewById(R.id.btn_pay).performClick();
        Intent payIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonOnlinePayActivity.class.getName(), payIntent.getComponent().getClassName());
        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The gateway stand-in answers unpaid: the order stays NEW and no SMS are added.
        String orderId = server.lastPaymentOrderId();
        JsonObject order = server.paymentOrder(orderId);
        assertEquals(11800, order.get("amount").getAsLong());
        assertEquals("500", order.get("referenceId").getAsString());
        assertEquals("SMS Recharge", order.get("referenceType").getAsString());
        assertEquals("NEW", order.get("status").getAsString());
        // The pay screen stays open and shows the order's status inside the not-completed message.
        assertFalse(pay.isFinishing());
        assertEquals(app.getString(R.string.payment_not_completed, "NEW"),
                ((TextView) pay.findViewById(R.id.tv_payment_status)).getText().toString());
        assertEquals(200, server.credits(1).get("smsLeft").getAsLong());

        // Once the server marks the order paid, the check button finds it charged and the pay
        // screen closes with RESULT_OK.
        server.markOrderPaid(orderId);
        pay.findViewById(R.id.btn_check_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // The recharge screen gets the pay result by hand and credits the units: 200 plus 500
        // gives 700, and the order is marked consumed.
        shadowOf(screen).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(700, server.credits(1).get("smsLeft").getAsLong());
        assertTrue(server.paymentOrder(orderId).get("consumed").getAsBoolean());
        assertEquals(app.getString(R.string.sms_recharge_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
