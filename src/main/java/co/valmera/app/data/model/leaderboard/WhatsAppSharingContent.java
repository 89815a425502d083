/*
 * Pairs an image with its text for one share; both fields are final and set only by the
 * constructor, which checks neither for null.
 */
package co.valmera.app.data.model.leaderboard;

import android.graphics.Bitmap;

/** A picture and its message, to share on WhatsApp. */
public class WhatsAppSharingContent {

    private final Bitmap bitmap;
    private final String message;

    public WhatsAppSharingContent(Bitmap bitmap, String message) {
        this.bitmap = bitmap;
        this.message = message;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getMessage() {
        return message;
    }
}
