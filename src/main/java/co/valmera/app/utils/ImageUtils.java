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

    // region images

    /** Shows the image at the URL; an empty URL or an unset loader leaves the view as it is. */
    public static void loadImage(android.widget.ImageView imageView, String url) {
        if (url == null || url.isEmpty()) return;
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.displayImage(url, imageView);
        }
    }

    /**
     * A user's picture; without one the default avatar shows, described by the user's name.
     */
    public static void loadProfileImage(android.widget.ImageView imageView, String url, String name) {
        imageView.setContentDescription(name);
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(co.valmera.vs.R.drawable.ic_default_profile);
        } else {
            loadImage(imageView, url);
        }
    }

    // endregion

    // region local images

    /** Shows a picked image file, scaled down to about the view's size (at most 1024 px). */
    public static void loadImageFromPath(android.widget.ImageView imageView, String path) {
        if (path == null || path.isEmpty()) return;
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, bounds);
        int target = Math.max(Math.max(imageView.getWidth(), imageView.getHeight()), 1);
        target = Math.min(target, 1024);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= target && bounds.outHeight / (sample * 2) >= target) {
            sample *= 2;
        }
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = sample;
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
    }

    // endregion
}
