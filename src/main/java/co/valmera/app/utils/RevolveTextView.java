/*
 * The static text and enabled flag are shared by every instance: callers set them first, and each
 * view reads them only when it is attached, so an attached view keeps its old text and visibility
 * until it is attached again. While the view is attached and enabled, a main-thread Handler runs
 * the mover every five seconds, and each run places the view at a random spot inside its parent
 * using translation. Detaching or pauseRevolve removes the pending run, and resumeRevolve starts
 * it again.
 */
package co.valmera.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Random;

/**
 * The signed-in user's watermark ("name:mobile") over protected content. It shows only while
 * enabled, and while revolving it moves to another spot of its parent every few seconds, so a
 * recording cannot crop it out.
 */
public class RevolveTextView extends AppCompatTextView {

    private static final long MOVE_INTERVAL_MS = 5000;

    private static String revolveText = "";
    private static boolean revolveEnabled = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Guards resumeRevolve so the mover is posted only once; without it each resume would add
     * another five-second loop to the same Handler.
     */
    private boolean revolving;

    private final Runnable mover = new Runnable() {
        @Override
        public void run() {
            moveToRandomSpot();
            handler.postDelayed(this, MOVE_INTERVAL_MS);
        }
    };

    public RevolveTextView(Context context) {
        super(context);
    }

    public RevolveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevolveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setRevolveText(String text) {
        revolveText = text == null ? "" : text;
    }

    public static void setRevolveEnabled(boolean enabled) {
        revolveEnabled = enabled;
    }

    public static String getRevolveText() {
        return revolveText;
    }

    public static boolean isRevolveEnabled() {
        return revolveEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setText(revolveText);
        setVisibility(revolveEnabled ? View.VISIBLE : View.GONE);
        resumeRevolve();
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseRevolve();
        super.onDetachedFromWindow();
    }

    public void pauseRevolve() {
        revolving = false;
        handler.removeCallbacks(mover);
    }

    public void resumeRevolve() {
        if (!revolveEnabled || revolving) return;
        revolving = true;
        handler.post(mover);
    }

    private void moveToRandomSpot() {
        View parent = (View) getParent();
        if (parent == null) return;
        int freeX = Math.max(0, parent.getWidth() - getWidth());
        int freeY = Math.max(0, parent.getHeight() - getHeight());
        // Translation is relative to the laid-out position, so subtracting getLeft turns a random
        // left edge in 0..freeX into an offset; e.g. parent 1000 wide, view 200 wide, left 50:
        // freeX 800, pick 300, translation 250.
        setTranslationX(freeX == 0 ? 0 : random.nextInt(freeX + 1) - getLeft());
        setTranslationY(freeY == 0 ? 0 : random.nextInt(freeY + 1) - getTop());
    }
}
