package co.valmera.app.core.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.AppConstants;

/**
 * Injected into every screen; screens start each other through their own intents.
 */
public class Navigator {

    @Inject
    public Navigator() {
    }

    // region chat

    /** The home a tutor's chat goes back to. */
    public static Class<? extends Activity> tutorRoute() {
        return HomeActivity.class;
    }

    /** The home a student's (or parent's) chat goes back to. */
    public static Class<? extends Activity> studentRoute() {
        return StudentHomeActivity.class;
    }

    /**
     * Opens the conversation's chat. When the calling screen is alone in its task (e.g. opened
     * from a link), the route's home is put below the chat, on its chats tab.
     */
    public static void openChat(Activity activity, Class<? extends Activity> route, Bundle extras, String conversationId) {
        Intent chat = new Intent(activity, ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", conversationId);
        if (extras != null) chat.putExtras(extras);
        if (activity.isTaskRoot() && route != null) {
            Intent home = new Intent(activity, route).putExtra("PARAM_TAB_NAME", AppConstants.HOME_TABS.CHATS.getValue());
            activity.startActivities(new Intent[]{home, chat});
        } else {
            activity.startActivity(chat);
        }
    }

    // endregion
}
