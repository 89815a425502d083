package co.valmera.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import io.reactivex.android.plugins.RxAndroidPlugins;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app's start (see README): the stand-in server, then the app under Robolectric from its
 * manifest's launcher, or from -Dactivity=CLASS with -Dextras=key=value,... as Android would open
 * it by intent; with -Dlogin=MOBILE, as that user, logged in by OTP first. Follows the screens it
 * opens and prints the one it reaches.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent intent;
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(app, activity));
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) putExtra(intent, pair.substring(0, eq), pair.substring(eq + 1));
        }
        System.out.println("STUB_SERVER_URL=" + server.baseUrl());
        String mobile = System.getProperty("login", "");
        if (!mobile.isEmpty()) login(mobile);
        // As on a device, the app's answers reach the main thread after the screen is made.
        RxAndroidPlugins.setMainThreadSchedulerHandler(null);
        Activity current = launch(intent);
        for (int hop = 0; hop < 10; hop++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            // A start naming no component (a system picker) gives way to the screen started with it.
            while (next != null && next.getComponent() == null) next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            // Screens started together (a back stack) come top first; those beneath stay unseen.
            while (shadowOf(app).getNextStartedActivity() != null) ;
            current = launch(next);
        }
        print(current);
    }

    /** "n:5" gives an int extra, "b:true" a boolean, anything else a string. */
    private static void putExtra(Intent intent, String key, String value) {
        if (value.startsWith("n:")) intent.putExtra(key, Integer.parseInt(value.substring(2)));
        else if (value.startsWith("b:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
        else intent.putExtra(key, value);
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    private static void print(Activity activity) {
        System.out.println("SCREEN " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("TITLE " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
