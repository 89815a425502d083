package co.valmera.app.utils;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Enables or disables a view and everything inside it.
     */
    public static void setTouchEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTouchEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * The payment SDK's prefetch request for a client and service.
     */
    public static JSONObject getPrefetchPayload(String clientId, String service) {
        JSONObject payload = new JSONObject();
        try {
            JSONObject inner = new JSONObject();
            inner.put("clientId", clientId);
            payload.put("requestId", UUID.randomUUID().toString());
            payload.put("service", service);
            payload.put("payload", inner);
        } catch (JSONException e) {
            CrashLogger.logException(e);
        }
        return payload;
    }

}
