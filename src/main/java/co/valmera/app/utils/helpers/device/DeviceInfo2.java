package co.valmera.app.utils.helpers.device;

import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Device details for the build-info screen.
 */
@Singleton
public class DeviceInfo2 {

    @Inject
    public DeviceInfo2() {
    }

    public static String summary() {
        return Build.MANUFACTURER + " " + Build.MODEL + " | Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Hands an app-wide event (e.g. that the chat list was opened) to the app's socket-event
     * listeners.
     */
    public void publishEvent(co.valmera.app.data.model.chatV2.events.GlobalSocketEvent event) {
        co.valmera.app.ValmeraApplication app = co.valmera.app.ValmeraApplication.getInstance();
        if (app != null && app.getSocketEventBus() != null) {
            app.getSocketEventBus().send(event);
        }
    }
}
