package core.app.shared.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores taps arriving within a short interval of the last one it passed
 * on, so a double tap opens a screen once.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;

    private long lastClickTime;

    public abstract void onDebouncedClick(View view);

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(view);
    }
}
