/*
 * Returns a drawable by resource id through ContextCompat, which resolves it against the context's
 * theme.
 */
package internal.app.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Resources looked up through the context's theme. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static Drawable getDrawable(int drawableRes, Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
