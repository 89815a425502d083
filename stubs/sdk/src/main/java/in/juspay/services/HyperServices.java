// Stand-in for the Juspay HyperSDK: only the members this app calls, no network, no payments.
package in.juspay.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;

/**
 * The pre-fetch the app starts with, and a payment session. Nothing is downloaded and nothing is
 * paid: initiate succeeds, and every process ends with a process_result whose status is
 * "pending_vbv" (no charge was made), so the order stays unpaid on the server.
 */
public class HyperServices {

    /** The status every process answers. */
    public static final String UNPAID_STATUS = "pending_vbv";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private HyperPaymentsCallbackAdapter callback;
    private boolean initialised;

    public HyperServices(FragmentActivity activity) {
    }

    public static void preFetch(Context context, JSONObject payload) {
        // Nothing to download.
    }

    public void initiate(JSONObject payload, HyperPaymentsCallbackAdapter callback) {
        this.callback = callback;
        initialised = true;
        send("initiate_result", false, new JSONObject());
    }

    public boolean isInitialised() {
        return initialised;
    }

    /** Answers the payment's process_result, with the order id from the payload. */
    public void process(JSONObject payload) {
        JSONObject result = new JSONObject();
        try {
            JSONObject inner = payload.optJSONObject("payload");
            result.put("orderId", inner == null ? null : inner.optString("orderId", null));
            result.put("status", UNPAID_STATUS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send("process_result", true, result);
    }

    public void terminate() {
        initialised = false;
        callback = null;
    }

    /** Events reach the callback on the main thread, after the call returns, as the SDK's do. */
    private void send(String event, boolean error, JSONObject payload) {
        HyperPaymentsCallbackAdapter target = callback;
        if (target == null) return;
        handler.post(() -> {
            JSONObject data = new JSONObject();
            try {
                data.put("event", event);
                data.put("error", error);
                data.put("payload", payload);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            target.onEvent(data, null);
        });
    }
}
