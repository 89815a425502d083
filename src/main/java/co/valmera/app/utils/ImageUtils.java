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

    /** Shows the image at the URL, or the placeholder while there is none. */
    public static void loadImage(android.widget.ImageView imageView, String url, int placeholderRes) {
        if (imageView == null) return;
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        loadImage(imageView, url);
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

    // region coupon colours

    /** Colours the text with a colour string such as "#52B062", else with the default one. */
    public static void setTextColor(android.widget.TextView textView, String color, String defaultColor) {
        int parsed;
        try {
            parsed = android.graphics.Color.parseColor(color);
        } catch (RuntimeException e) {
            parsed = android.graphics.Color.parseColor(defaultColor);
        }
        textView.setTextColor(parsed);
    }

    /** Tints a view's background; a null drawable is left alone. */
    public static void tintDrawable(android.graphics.drawable.Drawable drawable, int color) {
        if (drawable == null) return;
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable.mutate(), color);
    }

    // endregion

    // region test performance

    /** Shows the image at the URL, or the placeholder drawable while there is none. */
    public static void loadImage(android.widget.ImageView imageView, String url, android.graphics.drawable.Drawable placeholder) {
        if (imageView == null) return;
        if (url == null || url.isEmpty()) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        loadImage(imageView, url);
    }

    /** Puts the image at the URL behind the view's content; without a URL the background stays. */
    public static void setBackgroundImage(android.view.View view, String url) {
        if (view == null || url == null || url.isEmpty()) return;
        com.bumptech.glide.Glide.with(view).load(url).into(new com.bumptech.glide.request.target.CustomViewTarget<android.view.View, android.graphics.drawable.Drawable>(view) {
            @Override
            public void onResourceReady(@androidx.annotation.NonNull android.graphics.drawable.Drawable resource,
                                        com.bumptech.glide.request.transition.Transition<? super android.graphics.drawable.Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(android.graphics.drawable.Drawable placeholder) {
                view.setBackground(placeholder);
            }
        });
    }

    // endregion

    // region live classes

    /** Paints the view in the colour given ("#RRGGBB"), or in the fallback when it is missing or not a colour. */
    public static void setBackgroundColor(android.view.View view, String color, String fallback) {
        if (view == null) return;
        int parsed;
        try {
            parsed = android.graphics.Color.parseColor(color);
        } catch (RuntimeException e) {
            parsed = android.graphics.Color.parseColor(fallback);
        }
        view.setBackgroundColor(parsed);
    }

    // endregion

    // region homework review

    /** Colours the text with a colour string such as "#FF4058", else with the default one. */
    public static void setTextColors(android.widget.TextView textView, String color, String defaultColor) {
        setTextColor(textView, color, defaultColor);
    }

    /** Tints a background drawable with the colour; a null drawable is left alone. */
    public static void setDrawableColor(android.graphics.drawable.Drawable drawable, int color) {
        tintDrawable(drawable, color);
    }

    // endregion
}
