package co.valmera.app.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class BaseViewHelper {

    private BaseViewHelper() {
    }

    /**
     * The screen's own root layout: the first child of the content frame, or null before
     * setContentView or when it is not a ViewGroup.
     */
    public static ViewGroup getRootLayout(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) return null;
        View root = content.getChildAt(0);
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }
}
