package co.valmera.app.ui.common.chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.DataManager;

/** Test set-up for the chat screens: conversations made through the app's API, and what a list shows. */
final class Chats {

    private Chats() {
    }

    /** A conversation of the logged-in user (type 1 one-to-one, 2 group) opened with a first text. */
    static String create(DataManager dataManager, int type, String name, String firstMessage, int... userIds) {
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        for (int id : userIds) ids.add(id);
        body.add("participantIds", ids);
        body.addProperty("conversationType", type);
        if (name != null) body.addProperty("conversationName", name);
        JsonObject message = new JsonObject();
        message.addProperty("messageText", firstMessage);
        message.addProperty("messageType", 1);
        body.add("message", message);
        return dataManager.createConversation(body).blockingGet().getData().getConversation().getConversationId();
    }

    /** Lays the list out on a phone-sized area so that every row is bound. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The text of the view textId in each row, null where it is hidden. */
    static List<String> rows(RecyclerView list, int textId) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : null);
        }
        return texts;
    }

    /** The row whose view textId reads text. */
    static View row(RecyclerView list, int textId, String text) {
        int index = rows(list, textId).indexOf(text);
        if (index < 0) throw new AssertionError("no row " + text + " in " + rows(list, textId));
        return list.findViewHolderForAdapterPosition(index).itemView;
    }
}
