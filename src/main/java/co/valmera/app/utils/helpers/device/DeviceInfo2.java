/*
 * All socket state (token, orgId, socket, connecting flag, queued frames, sent-message callbacks)
 * is guarded by the instance lock, since API results arrive on io threads and OkHttp calls the
 * listener on its own thread. init or refresh calls connect, which first asks the API for the
 * socket URL; open then builds the WebSocket with token and orgId as query parameters and flushes
 * the queue. send writes straight to the socket, or queues the frame and starts a connect when
 * none is running; until a token is set, frames only queue. Close or failure only clears the
 * socket reference, so the next send reconnects.
 */
package co.valmera.app.utils.helpers.device;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.ui.common.chat.MessageSentCallback;
import co.valmera.app.utils.AppConstants;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import timber.log.Timber;

/**
 * Device details for the build-info screen, and the app's chat socket: one WebSocket to the
 * server (OkHttp), opened with the user's token at the URL the API names. Frames are JSON
 * {"event", "data"} both ways. What the server sends goes to the app's socket event bus as
 * BaseSocketEvents; new messages from others are also announced as a GlobalSocketEvent
 * ("chat", "message") for the homes' badges. Frames sent while the socket is not open wait and
 * go out once it is.
 */
@Singleton
public class DeviceInfo2 {

    private static final Gson GSON = new Gson();

    private final DataManager dataManager;
    private OkHttpClient client;
    private WebSocket socket;
    private String token;
    private int orgId;
    /**
     * True from connect until the URL lookup answers or fails for the current token; it stops send
     * and init from starting a second lookup.
     */
    private boolean connecting;
    private Disposable socketInfoCall;
    /**
     * Frames in send order, flushed by open right after the socket is created; init drops them
     * when it replaces one token with a different one.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Keyed by message identifier key; an entry leaves when an ADD echo or an error frame carrying
     * that key arrives.
     */
    private final Map<String, MessageSentCallback> sentCallbacks = new HashMap<>();
    private final Subject<GlobalSocketEvent> globalEvents = PublishSubject.<GlobalSocketEvent>create().toSerialized();

    @Inject
    public DeviceInfo2(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public static String summary() {
        return Build.MANUFACTURER + " " + Build.MODEL + " | Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    // region chat socket

    /** Opens the socket for this user and org; nothing changes when it is already open for them. */
    public synchronized void init(String token, int orgId) {
        if (token == null) return;
        // Returning here keeps the open socket and its queued frames; otherwise disconnect below
        // would close it and restart the URL lookup.
        if (token.equals(this.token) && orgId == this.orgId && (socket != null || connecting)) return;
        // A change of user clears the queue; the same token with another org keeps the queued
        // frames for the new socket.
        if (this.token != null && !token.equals(this.token)) pending.clear();
        // disconnect sets token to null, so the new values must be stored after it.
        disconnect();
        this.token = token;
        this.orgId = orgId;
        connect();
    }

    /** Reopens the socket, e.g. after the server's address changed. */
    public synchronized void refresh() {
        // Saved before disconnect, which wipes the token.
        String lastToken = token;
        int lastOrgId = orgId;
        disconnect();
        if (lastToken != null) {
            token = lastToken;
            orgId = lastOrgId;
            connect();
        }
    }

    public synchronized boolean isConnected() {
        // True as soon as open has created a socket, even while it is still handshaking; it turns
        // false once the listener clears a closed or failed socket.
        return socket != null;
    }

    /** Tells the others in the conversation that this user is typing. */
    public void sendTyping(String conversationId, String userName) {
        JsonObject data = new JsonObject();
        data.addProperty("conversationId", conversationId);
        data.addProperty("userName", userName);
        send("typing", data);
    }

    /** Sends a message; callback hears the server's echo of it (matched by its identifier key). */
    public void sendMessage(MessageV2 message, MessageSentCallback callback) {
        // Without an identifier key no echo can be matched, so no callback is stored, but the
        // message is still sent.
        if (callback != null && message.getMessageIdentifierKey() != null) {
            synchronized (this) {
                sentCallbacks.put(message.getMessageIdentifierKey(), callback);
            }
        }
        send("message", GSON.toJsonTree(message));
    }

    /** Acknowledges a received message: status "receive" or "seen". */
    public void updateMessageStatus(String conversationId, String messageId, String status) {
        JsonObject data = new JsonObject();
        data.addProperty("conversationId", conversationId);
        data.addProperty("messageId", messageId);
        data.addProperty("status", status);
        send("status", data);
    }

    /** Tells the server about an app-wide event (e.g. the chats list was opened). */
    public void publishEvent(GlobalSocketEvent event) {
        send("global", GSON.toJsonTree(event));
    }

    /** App-wide events from the socket, for the homes. */
    public Observable<GlobalSocketEvent> getGlobalEvents() {
        return globalEvents;
    }

    private synchronized void connect() {
        connecting = true;
        // Token at request time: a URL result or error for a token that init or refresh has since
        // replaced is ignored, so a late lookup cannot open a socket for another user.
        final String forToken = token;
        socketInfoCall = dataManager.fetchChatSocketInfo()
                .subscribeOn(Schedulers.io())
                .subscribe(response -> open(forToken, response.getData() != null ? response.getData().getUrl() : null),
                        error -> {
                            synchronized (DeviceInfo2.this) {
                                if (forToken.equals(token)) connecting = false;
                            }
                            Timber.e(error);
                        });
    }

    private synchronized void open(String forToken, String url) {
        if (!forToken.equals(token)) return;
        connecting = false;
        // With no URL nothing opens; connecting is already false, so the next queued send starts a
        // new lookup.
        if (url == null) return;
        HttpUrl httpUrl = HttpUrl.get(url.replaceFirst("^ws", "http")).newBuilder()
                .addQueryParameter("token", forToken)
                .addQueryParameter("orgId", String.valueOf(orgId))
                .build();
        // One client is created on first use and reused on reconnects; its 30-second ping lets
        // OkHttp detect a dead connection and report it through onFailure.
        if (client == null) {
            client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        }
        socket = client.newWebSocket(new Request.Builder().url(httpUrl).build(), new Listener());
        // OkHttp queues these sends until the handshake completes, so they leave in their original
        // order.
        for (String frame : pending) {
            socket.send(frame);
        }
        pending.clear();
    }

    private synchronized void disconnect() {
        if (socketInfoCall != null) socketInfoCall.dispose();
        socketInfoCall = null;
        // 1000 is a normal closure. The old socket's listener may still call dropped later, but
        // the identity check there leaves a newer socket alone.
        if (socket != null) socket.close(1000, null);
        socket = null;
        connecting = false;
        // With the token cleared, send does not reconnect and open ignores a late URL result;
        // callers that reconnect set the token again.
        token = null;
    }

    private synchronized void send(String event, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        String text = frame.toString();
        if (socket != null) {
            socket.send(text);
        } else {
            pending.add(text);
            // A socket lost on the way is opened again by the next frame.
            if (!connecting && token != null) connect();
        }
    }

    private void dispatch(String text) {
        // Malformed JSON or a frame that is not an object throws here; Listener.onMessage catches
        // the RuntimeException, so only a log line results.
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String event = frame.has("event") ? frame.get("event").getAsString() : "";
        JsonElement data = frame.get("data");
        BaseSocketEvent socketEvent;
        switch (event) {
            case "message":
                MessageSocketEvent messageEvent = GSON.fromJson(data, MessageSocketEvent.class);
                // Only ADD-type message events are matched against sent callbacks or can raise the
                // badge event; other types go straight to the bus.
                if (AppConstants.MESSAGE_SOCKET_EVENT_TYPE.ADD.getValue().equalsIgnoreCase(messageEvent.getType())) {
                    MessageSentCallback callback = null;
                    if (messageEvent.getMessageIdentifierKey() != null) {
                        synchronized (this) {
                            callback = sentCallbacks.remove(messageEvent.getMessageIdentifierKey());
                        }
                    }
                    // The echo of a message sent from here goes only to its callback and returns
                    // before both the badge event and the event bus.
                    if (callback != null) {
                        callback.onMessageSent(messageEvent);
                        return;
                    }
                    if (messageEvent.getMessage() != null && messageEvent.getMessage().getUserId() != dataManager.getUserId()) {
                        globalEvents.onNext(new GlobalSocketEvent("chat", "message"));
                    }
                }
                socketEvent = messageEvent;
                break;
            case "conversation":
                socketEvent = GSON.fromJson(data, ConversationSocketEvent.class);
                break;
            case "typing":
                socketEvent = GSON.fromJson(data, TypingSocketEvent.class);
                break;
            case "online":
                socketEvent = GSON.fromJson(data, OnlineOfflineSocketEvent.class);
                break;
            case "error":
                // A message the server refused stays unsent; nobody waits for its echo.
                if (data != null && data.isJsonObject() && data.getAsJsonObject().has("messageIdentifierKey")
                        && !data.getAsJsonObject().get("messageIdentifierKey").isJsonNull()) {
                    synchronized (this) {
                        sentCallbacks.remove(data.getAsJsonObject().get("messageIdentifierKey").getAsString());
                    }
                }
                Timber.w("Chat socket: %s", data);
                return;
            default:
                return;
        }
        ValmeraApplication app = ValmeraApplication.getInstance();
        if (app != null && app.getSocketEventBus() != null) {
            app.getSocketEventBus().send(socketEvent);
        }
    }

    private final class Listener extends WebSocketListener {

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                dispatch(text);
            } catch (RuntimeException e) {
                Timber.e(e);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            dropped(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Timber.e(t);
            dropped(webSocket);
        }

        private void dropped(WebSocket webSocket) {
            synchronized (DeviceInfo2.this) {
                // Identity check: a close or failure from a socket already replaced by init or
                // refresh must not clear the newer socket.
                if (socket == webSocket) socket = null;
            }
        }
    }

    // endregion
}
