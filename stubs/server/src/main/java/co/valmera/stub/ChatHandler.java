// Stand-in for the app's backend: chat conversations, their members and messages.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * One-to-one and group conversations. Each member has their own view of a conversation: admin or
 * not, muted, allowed to reply, cleared up to a message, read up to a message. Messages arrive
 * over the chat socket (ChatSocket) or with a new conversation; what changes a conversation is
 * pushed to the members' sockets. All state is guarded by the store's lock, like the routes.
 */
final class ChatHandler {

    static final int ONE_2_ONE = 1;
    static final int GROUP = 2;
    static final int SOURCE_INDIVIDUAL = 2;
    static final int PAGE_SIZE = 20;
    static final int STATUS_SENT = 1;
    static final int STATUS_RECEIVED = 2;
    static final int STATUS_SEEN = 3;

    static final class Member {
        int userId;
        boolean admin;
        int canReply = 1;
        int isMute;
        long clearedSeq;
        long readSeq;
    }

    static final class Message {
        String id;
        long seq;
        int userId;
        String text;
        int type = 1;
        String attachmentUrl;
        String attachmentType;
        String time;
        int status = STATUS_SENT;
        boolean deleted;
    }

    static final class Conversation {
        String id;
        int type;
        int source;
        int sourceId;
        String name;
        int creatorId;
        int turnOffReplyStatus;
        long lastActivity;
        final Map<Integer, Member> members = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
    }

    private final Store store;
    private ChatSocket socket;
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    /** {userId, event} per app-wide event a socket sent, oldest first. */
    final List<JsonObject> globalEvents = new ArrayList<>();
    private final JsonArray reasons = new JsonArray();
    private int nextConversationId = 1;
    private long nextSeq = 1;

    ChatHandler(Store store) {
        this.store = store;
        reasons.add(Json.obj("id", 1, "reason", "Spam"));
        reasons.add(Json.obj("id", 2, "reason", "Abusive language"));
        reasons.add(Json.obj("id", 3, "reason", "Harassment"));
        reasons.add(Json.obj("id", 4, "reason", "Inappropriate content"));
    }

    void setSocket(ChatSocket socket) {
        this.socket = socket;
    }

    void register(Router router) {
        router.add("GET", "v1/chat/socket", this::socketInfo);
        router.add("GET", "v1/chat/conversations", this::list);
        router.add("GET", "v1/chat/conversations/with/{userId}", this::withUser);
        router.add("POST", "v1/chat/conversations", this::create);
        router.add("GET", "v1/chat/conversations/{id}", this::details);
        router.add("GET", "v1/chat/conversations/{id}/messages", this::messages);
        router.add("POST", "v1/chat/conversations/{id}/messages/delete", this::deleteMessages);
        router.add("POST", "v1/chat/conversations/{id}/actions", this::action);
        router.add("POST", "v1/chat/conversations/{id}/mute", this::mute);
        router.add("POST", "v1/chat/conversations/{id}/leave", this::leave);
        router.add("POST", "v1/chat/conversations/{id}/name", this::rename);
        router.add("GET", "v1/chat/conversations/{id}/participants", this::participants);
        router.add("POST", "v1/chat/conversations/{id}/participants", this::addParticipants);
        router.add("DELETE", "v1/chat/conversations/{id}/participants/{userId}", this::removeParticipant);
        router.add("POST", "v1/chat/conversations/{id}/participants/{userId}/reply", this::replyPermission);
        router.add("GET", "v1/chat/contacts", this::contacts);
        router.add("GET", "v1/chat/report-reasons", request -> {
            caller(request);
            return Json.obj("data", Json.obj("reasons", reasons));
        });
        router.add("POST", "v1/chat/reports", this::report);
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    // region routes

    private JsonElement socketInfo(Request request) {
        caller(request);
        return Json.obj("data", Json.obj("url", "ws://127.0.0.1:" + socket.port() + "/chat"));
    }

    /** ?type= only that CONVERSATION_TYPE, ?query= names containing it; most recent first. */
    private JsonElement list(Request request) {
        Store.User user = caller(request);
        Integer type = request.intQuery("type");
        String query = request.query.get("query");
        List<Conversation> mine = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (!conversation.members.containsKey(user.id)) continue;
            if (type != null && conversation.type != type) continue;
            if (!Json.isBlank(query) && !contains(nameFor(conversation, user.id), query)) continue;
            mine.add(conversation);
        }
        mine.sort(Comparator.comparingLong((Conversation c) -> c.lastActivity).reversed());
        JsonArray array = new JsonArray();
        for (Conversation conversation : mine) array.add(view(conversation, user.id));
        return Json.obj("data", Json.obj("conversations", array));
    }

    private JsonElement withUser(Request request) {
        Store.User user = caller(request);
        Store.User other = store.users.get(request.intParam("userId"));
        if (other == null) throw new ApiException(404, "User not found");
        Conversation existing = oneToOne(user.id, other.id);
        return Json.obj("data", existing == null ? JsonNull.INSTANCE : view(existing, user.id));
    }

    /**
     * {participantIds, conversationType, conversationSource, conversationSourceId,
     * conversationName, message}: a one-to-one conversation (the existing one, if any) or a
     * group the caller administers, with message as its first message.
     */
    private JsonElement create(Request request) {
        Store.User user = caller(request);
        List<Integer> others = new ArrayList<>();
        if (request.body.has("participantIds") && request.body.get("participantIds").isJsonArray()) {
            for (JsonElement id : request.body.getAsJsonArray("participantIds")) {
                int otherId = id.getAsInt();
                Store.User other = store.users.get(otherId);
                if (other == null || other.orgId != user.orgId) throw new ApiException(400, "Unknown participant " + otherId);
                if (otherId != user.id && !others.contains(otherId)) others.add(otherId);
            }
        }
        Integer typeValue = Json.integer(request.body, "conversationType");
        int type = typeValue == null ? ONE_2_ONE : typeValue;
        Conversation conversation;
        if (type == ONE_2_ONE) {
            if (others.size() != 1) throw new ApiException(400, "A one-to-one chat needs exactly one other participant");
            conversation = oneToOne(user.id, others.get(0));
            if (conversation == null) {
                conversation = newConversation(ONE_2_ONE, request.body, user.id, null);
                Store.User other = store.users.get(others.get(0));
                addMember(conversation, user.id, user.type == Store.TUTOR && other.type != Store.TUTOR);
                addMember(conversation, other.id, other.type == Store.TUTOR && user.type != Store.TUTOR);
            }
        } else if (type == GROUP) {
            String name = Json.str(request.body, "conversationName");
            if (Json.isBlank(name)) throw new ApiException(400, "Group name is required");
            if (others.isEmpty()) throw new ApiException(400, "A group needs participants");
            conversation = newConversation(GROUP, request.body, user.id, name.trim());
            addMember(conversation, user.id, true);
            for (int otherId : others) addMember(conversation, otherId, false);
        } else {
            throw new ApiException(400, "Unknown conversation type");
        }
        JsonObject data = new JsonObject();
        JsonObject first = request.body.has("message") && request.body.get("message").isJsonObject()
                ? request.body.getAsJsonObject("message") : null;
        if (first != null) {
            Message message = post(conversation, user.id, first);
            data.add("message", messageJson(conversation, message));
            broadcastAdd(conversation, message, user.id, Json.str(first, "messageIdentifierKey"), false);
        }
        data.add("conversation", view(conversation, user.id));
        return Json.obj("message", "Conversation ready", "data", data);
    }

    private JsonElement details(Request request) {
        Store.User user = caller(request);
        return Json.obj("data", view(member(request, user), user.id));
    }

    /** ?cursor= a message id: the page older than it; none: the newest page, which is then read. */
    private JsonElement messages(Request request) {
        Store.User user = caller(request);
        Conversation conversation = member(request, user);
        Member me = conversation.members.get(user.id);
        List<Message> visible = new ArrayList<>();
        for (Message message : conversation.messages) {
            if (!message.deleted && message.seq > me.clearedSeq) visible.add(message);
        }
        String cursor = request.query.get("cursor");
        int end = visible.size();
        if (!Json.isBlank(cursor)) {
            end = 0;
            for (int i = 0; i < visible.size(); i++) {
                if (visible.get(i).id.equals(cursor)) {
                    end = i;
                    break;
                }
            }
        }
        int start = Math.max(0, end - PAGE_SIZE);
        JsonArray page = new JsonArray();
        for (int i = end - 1; i >= start; i--) page.add(messageJson(conversation, visible.get(i)));
        JsonObject data = new JsonObject();
        // The conversation as it was before this read, so its unread count still shows.
        data.add("conversation", view(conversation, user.id));
        if (Json.isBlank(cursor)) markRead(conversation, user.id, Long.MAX_VALUE);
        data.add("messages", page);
        JsonArray users = new JsonArray();
        for (Member member : conversation.members.values()) users.add(chatUser(member));
        data.add("users", users);
        data.addProperty("hasMore", start > 0);
        return Json.obj("data", data);
    }

    /** {messageIds}: the caller's own messages, or any for an admin. */
    private JsonElement deleteMessages(Request request) {
        Store.User user = caller(request);
        Conversation conversation = member(request, user);
        Member me = conversation.members.get(user.id);
        JsonArray ids = request.body.has("messageIds") && request.body.get("messageIds").isJsonArray()
                ? request.body.getAsJsonArray("messageIds") : new JsonArray();
        if (ids.size() == 0) throw new ApiException(400, "messageIds is required");
        List<Message> toDelete = new ArrayList<>();
        for (JsonElement id : ids) {
            Message message = find(conversation, id.getAsString());
            if (message == null || message.deleted) throw new ApiException(404, "Message not found");
            if (message.userId != user.id && !me.admin) throw new ApiException(403, "You can delete only your own messages");
            toDelete.add(message);
        }
        JsonArray deleted = new JsonArray();
        for (Message message : toDelete) {
            message.deleted = true;
            deleted.add(message.id);
        }
        for (Member member : conversation.members.values()) {
            socket.send(member.userId, "message", Json.obj("type", "delete", "conversationId", conversation.id, "messageIdList", deleted));
        }
        return Json.message("Messages deleted");
    }

    /** {action, value}: 1 delete the conversation, 3 clear it for the caller, 5 replies off (1) or on (0). */
    private JsonElement action(Request request) {
        Store.User user = caller(request);
        Conversation conversation = member(request, user);
        Member me = conversation.members.get(user.id);
        Integer action = Json.integer(request.body, "action");
        Integer value = Json.integer(request.body, "value");
        if (action == null) throw new ApiException(400, "action is required");
        switch (action) {
            case 1:
                if (!me.admin) throw new ApiException(403, "Only an admin can delete the conversation");
                conversations.remove(conversation.id);
                for (Member member : conversation.members.values()) {
                    if (member.userId != user.id) {
                        socket.send(member.userId, "conversation", Json.obj("type", "delete", "conversationId", conversation.id));
                    }
                }
                return Json.message("Conversation deleted");
            case 3:
                me.clearedSeq = nextSeq - 1;
                return Json.message("Conversation cleared");
            case 5:
                if (!me.admin) throw new ApiException(403, "Only an admin can turn replies off");
                if (value == null || (value != 0 && value != 1)) throw new ApiException(400, "value must be 0 or 1");
                conversation.turnOffReplyStatus = value;
                pushConversation(conversation, "permissions");
                return Json.message(value == 1 ? "Replies turned off" : "Replies turned on");
            default:
                throw new ApiException(400, "Unknown action " + action);
        }
    }

    private JsonElement mute(Request request) {
        Store.User user = caller(request);
        Conversation conversation = member(request, user);
        Integer value = Json.integer(request.body, "value");
        if (value == null || (value != 0 && value != 1)) throw new ApiException(400, "value must be 0 or 1");
        conversation.members.get(user.id).isMute = value;
        return Json.message(value == 1 ? "Conversation muted" : "Conversation unmuted");
    }

    private JsonElement leave(Request request) {
        Store.User user = caller(request);
        Conversation conversation = member(request, user);
        if (conversation.type != GROUP || conversation.creatorId == user.id) {
            throw new ApiException(403, "You can't leave this conversation");
        }
        conversation.members.remove(user.id);
        pushConversation(conversation, "permissions");
        return Json.message("Group left");
    }

    /** {name}: admins rename a group. */
    private JsonElement rename(Request request) {
        Store.User user = caller(request);
        Conversation conversation = admin(request, user);
        String name = Json.str(request.body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "Group name is required");
        conversation.name = name.trim();
        pushConversation(conversation, "edit");
        return Json.obj("message", "Group name updated", "data", view(conversation, user.id));
    }

    /** ?page= from 1, ?query= names containing it; admins first, then by name. */
    private JsonElement participants(Request request) {
        Store.User user = caller(request);
        Conversation conversation = member(request, user);
        Integer pageValue = request.intQuery("page");
        int page = pageValue == null || pageValue < 1 ? 1 : pageValue;
        String query = request.query.get("query");
        List<Member> matching = new ArrayList<>();
        for (Member member : conversation.members.values()) {
            Store.User person = store.users.get(member.userId);
            if (Json.isBlank(query) || contains(person.name, query)) matching.add(member);
        }
        matching.sort(Comparator.comparing((Member m) -> !m.admin)
                .thenComparing(m -> String.valueOf(store.users.get(m.userId).name).toLowerCase(Locale.ROOT)));
        int from = Math.min((page - 1) * PAGE_SIZE, matching.size());
        int to = Math.min(from + PAGE_SIZE, matching.size());
        JsonArray list = new JsonArray();
        for (Member member : matching.subList(from, to)) list.add(chatUser(member));
        return Json.obj("participantsResponse", Json.obj(
                "participantList", list, "totalCount", matching.size(), "hasMore", to < matching.size()));
    }

    /** {userIds}: admins add people of the org to a group. */
    private JsonElement addParticipants(Request request) {
        Store.User user = caller(request);
        Conversation conversation = admin(request, user);
        JsonArray ids = request.body.has("userIds") && request.body.get("userIds").isJsonArray()
                ? request.body.getAsJsonArray("userIds") : new JsonArray();
        if (ids.size() == 0) throw new ApiException(400, "userIds is required");
        for (JsonElement id : ids) {
            Store.User person = store.users.get(id.getAsInt());
            if (person == null || person.orgId != user.orgId) throw new ApiException(400, "Unknown user " + id);
        }
        for (JsonElement id : ids) {
            if (!conversation.members.containsKey(id.getAsInt())) addMember(conversation, id.getAsInt(), false);
        }
        pushConversation(conversation, "permissions");
        return Json.message("Participants added");
    }

    private JsonElement removeParticipant(Request request) {
        Store.User user = caller(request);
        Conversation conversation = admin(request, user);
        int userId = request.intParam("userId");
        if (!conversation.members.containsKey(userId)) throw new ApiException(404, "Not a participant");
        if (userId == user.id || userId == conversation.creatorId) throw new ApiException(403, "This participant can't be removed");
        conversation.members.remove(userId);
        socket.send(userId, "conversation", Json.obj("type", "delete", "conversationId", conversation.id));
        pushConversation(conversation, "permissions");
        return Json.message("Participant removed");
    }

    /** {canReply}: admins let a member reply (1) or not (0). */
    private JsonElement replyPermission(Request request) {
        Store.User user = caller(request);
        Conversation conversation = member(request, user);
        if (!conversation.members.get(user.id).admin) throw new ApiException(403, "Only an admin can change replies");
        Member target = conversation.members.get(request.intParam("userId"));
        if (target == null) throw new ApiException(404, "Not a participant");
        Integer canReply = Json.integer(request.body, "canReply");
        if (canReply == null || (canReply != 0 && canReply != 1)) throw new ApiException(400, "canReply must be 0 or 1");
        target.canReply = canReply;
        socket.send(target.userId, "conversation", Json.obj("type", "permissions", "conversation", view(conversation, target.userId)));
        return Json.message(canReply == 1 ? "Replies turned on for the participant" : "Replies turned off for the participant");
    }

    /** ?query= names containing it, ?excludeConversationId= without that conversation's members. */
    private JsonElement contacts(Request request) {
        Store.User user = caller(request);
        String query = request.query.get("query");
        String exclude = request.query.get("excludeConversationId");
        Conversation excluded = Json.isBlank(exclude) ? null : conversations.get(exclude);
        List<Store.User> people = new ArrayList<>();
        for (Store.User person : store.users.values()) {
            if (person.id == user.id || person.orgId != user.orgId || person.type == Store.GUEST) continue;
            if (excluded != null && excluded.members.containsKey(person.id)) continue;
            if (!Json.isBlank(query) && !contains(person.name, query)) continue;
            people.add(person);
        }
        people.sort(Comparator.comparing(p -> String.valueOf(p.name).toLowerCase(Locale.ROOT)));
        JsonArray array = new JsonArray();
        for (Store.User person : people) {
            array.add(Json.obj("userId", person.id, "userType", person.type, "name", person.name, "imageUrl", person.imageUrl));
        }
        return Json.obj("data", Json.obj("contacts", array));
    }

    /** {conversationId, comment, reasonIds}. */
    private JsonElement report(Request request) {
        Store.User user = caller(request);
        Conversation conversation = conversations.get(Json.str(request.body, "conversationId"));
        if (conversation == null || !conversation.members.containsKey(user.id)) throw new ApiException(404, "Conversation not found");
        JsonArray ids = request.body.has("reasonIds") && request.body.get("reasonIds").isJsonArray()
                ? request.body.getAsJsonArray("reasonIds") : new JsonArray();
        if (ids.size() == 0) throw new ApiException(400, "Pick at least one reason");
        for (JsonElement id : ids) {
            boolean known = false;
            for (JsonElement reason : reasons) known |= reason.getAsJsonObject().get("id").getAsInt() == id.getAsInt();
            if (!known) throw new ApiException(400, "Unknown reason " + id);
        }
        JsonObject record = request.body.deepCopy();
        record.addProperty("userId", user.id);
        reports.add(record);
        return Json.message("Thanks, your report has been submitted");
    }

    // endregion

    // region socket frames (ChatSocket calls these under the store's lock)

    /** A message the user sent over the socket: stored, echoed to them and passed on to the others. */
    void onSocketMessage(int userId, JsonObject data) {
        Conversation conversation = conversations.get(Json.str(data, "conversationId"));
        String key = Json.str(data, "messageIdentifierKey");
        if (conversation == null || !conversation.members.containsKey(userId)) {
            socket.send(userId, "error", Json.obj("message", "Conversation not found", "messageIdentifierKey", key));
            return;
        }
        Message message;
        try {
            message = post(conversation, userId, data);
        } catch (ApiException e) {
            socket.send(userId, "error", Json.obj("message", e.getMessage(), "messageIdentifierKey", key));
            return;
        }
        broadcastAdd(conversation, message, userId, key, true);
    }

    void onSocketTyping(int userId, JsonObject data) {
        Conversation conversation = conversations.get(Json.str(data, "conversationId"));
        if (conversation == null || !conversation.members.containsKey(userId)) return;
        for (Member member : conversation.members.values()) {
            if (member.userId != userId) {
                socket.send(member.userId, "typing", Json.obj("conversationId", conversation.id, "userName", store.users.get(userId).name));
            }
        }
    }

    /** "receive" or "seen" of another's message: its sender hears of it. */
    void onSocketStatus(int userId, JsonObject data) {
        Conversation conversation = conversations.get(Json.str(data, "conversationId"));
        if (conversation == null || !conversation.members.containsKey(userId)) return;
        Message message = find(conversation, Json.str(data, "messageId"));
        if (message == null || message.userId == userId) return;
        String status = Json.str(data, "status");
        int value = "seen".equals(status) ? STATUS_SEEN : "receive".equals(status) ? STATUS_RECEIVED : 0;
        if (value == 0) return;
        if (value == STATUS_SEEN) markRead(conversation, userId, message.seq);
        else if (message.status < value) {
            message.status = value;
            socket.send(message.userId, "message", Json.obj("type", "receive", "conversationId", conversation.id, "messageId", message.id));
        }
    }

    void onSocketGlobal(int userId, JsonElement data) {
        globalEvents.add(Json.obj("userId", userId, "event", data));
    }

    /** The user came online (or went offline): the other side of each one-to-one chat hears it. */
    void onPresence(int userId, boolean online) {
        for (Conversation conversation : conversations.values()) {
            if (conversation.type != ONE_2_ONE || !conversation.members.containsKey(userId)) continue;
            for (Member member : conversation.members.values()) {
                if (member.userId != userId) {
                    socket.send(member.userId, "online", Json.obj("conversationId", conversation.id, "userId", userId, "isOnline", online ? 1 : 0));
                }
            }
        }
    }

    // endregion

    // region model

    private Conversation newConversation(int type, JsonObject body, int creatorId, String name) {
        Conversation conversation = new Conversation();
        conversation.id = "c" + nextConversationId++;
        conversation.type = type;
        Integer source = Json.integer(body, "conversationSource");
        Integer sourceId = Json.integer(body, "conversationSourceId");
        conversation.source = source == null || source < 0 ? SOURCE_INDIVIDUAL : source;
        conversation.sourceId = sourceId == null ? -1 : sourceId;
        conversation.name = name;
        conversation.creatorId = creatorId;
        conversation.lastActivity = nextSeq;
        conversations.put(conversation.id, conversation);
        return conversation;
    }

    private void addMember(Conversation conversation, int userId, boolean admin) {
        Member member = new Member();
        member.userId = userId;
        member.admin = admin;
        // A newcomer sees the history, read.
        member.readSeq = nextSeq - 1;
        conversation.members.put(userId, member);
    }

    /** Stores a message from the user, if they may send one now. */
    private Message post(Conversation conversation, int userId, JsonObject data) {
        Member sender = conversation.members.get(userId);
        if (!sender.admin && (sender.canReply != 1 || conversation.turnOffReplyStatus == 1)) {
            throw new ApiException(403, "Replies are turned off");
        }
        Integer type = Json.integer(data, "messageType");
        Message message = new Message();
        message.seq = nextSeq++;
        message.id = "m" + message.seq;
        message.userId = userId;
        message.text = Json.str(data, "messageText");
        message.type = type == null ? 1 : type;
        message.attachmentUrl = Json.str(data, "messageAttachmentUrl");
        message.attachmentType = Json.str(data, "messageAttachmentType");
        if (message.type == 2 && Json.isBlank(message.attachmentUrl)) throw new ApiException(400, "An attachment needs its url");
        if (message.type != 2 && Json.isBlank(message.text)) throw new ApiException(400, "Empty message");
        message.time = Store.now();
        conversation.messages.add(message);
        conversation.lastActivity = message.seq;
        sender.readSeq = message.seq;
        return message;
    }

    /** The added message to every member: the sender's copy carries their identifier key. */
    private void broadcastAdd(Conversation conversation, Message message, int senderId, String key, boolean toSender) {
        for (Member member : conversation.members.values()) {
            if (member.userId == senderId && !toSender) continue;
            JsonObject event = Json.obj("type", "add", "message", messageJson(conversation, message));
            if (member.userId == senderId) event.addProperty("messageIdentifierKey", key);
            socket.send(member.userId, "message", event);
        }
    }

    /** Marks the user's view read up to upTo; the senders of newly seen messages hear of it. */
    private void markRead(Conversation conversation, int userId, long upTo) {
        Member member = conversation.members.get(userId);
        for (Message message : conversation.messages) {
            if (message.seq > upTo || message.userId == userId || message.deleted) continue;
            if (message.status < STATUS_SEEN) {
                message.status = STATUS_SEEN;
                socket.send(message.userId, "message", Json.obj("type", "seen", "conversationId", conversation.id, "messageId", message.id));
            }
        }
        member.readSeq = Math.max(member.readSeq, Math.min(upTo, nextSeq - 1));
    }

    /** Each member's own view of the conversation, pushed as a conversation event of this type. */
    private void pushConversation(Conversation conversation, String type) {
        for (Member member : conversation.members.values()) {
            socket.send(member.userId, "conversation", Json.obj("type", type, "conversation", view(conversation, member.userId)));
        }
    }

    private Conversation oneToOne(int userId, int otherId) {
        for (Conversation conversation : conversations.values()) {
            if (conversation.type == ONE_2_ONE && conversation.members.containsKey(userId) && conversation.members.containsKey(otherId)) {
                return conversation;
            }
        }
        return null;
    }

    private Conversation member(Request request, Store.User user) {
        Conversation conversation = conversations.get(request.params.get("id"));
        if (conversation == null) throw new ApiException(404, "Conversation not found");
        if (!conversation.members.containsKey(user.id)) throw new ApiException(403, "You are not in this conversation");
        return conversation;
    }

    private Conversation admin(Request request, Store.User user) {
        Conversation conversation = member(request, user);
        if (conversation.type != GROUP || !conversation.members.get(user.id).admin) {
            throw new ApiException(403, "Only a group admin can do this");
        }
        return conversation;
    }

    private static Message find(Conversation conversation, String messageId) {
        for (Message message : conversation.messages) {
            if (message.id.equals(messageId)) return message;
        }
        return null;
    }

    private String nameFor(Conversation conversation, int viewerId) {
        if (conversation.type == GROUP) return conversation.name;
        Store.User other = other(conversation, viewerId);
        return other == null ? null : other.name;
    }

    private Store.User other(Conversation conversation, int viewerId) {
        for (Member member : conversation.members.values()) {
            if (member.userId != viewerId) return store.users.get(member.userId);
        }
        return null;
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    /** The conversation as the viewer sees it. */
    JsonObject view(Conversation conversation, int viewerId) {
        Member me = conversation.members.get(viewerId);
        boolean group = conversation.type == GROUP;
        boolean admin = me != null && me.admin;
        JsonObject permissions = Json.obj(
                "canDeleteMessage", 1,
                "canMute", 1,
                "canTurnOffReply", admin ? 1 : 0,
                "canDeleteChat", admin ? 1 : 0,
                "canClearChat", 1,
                "isAdmin", admin ? 1 : 0,
                "canLeave", group && conversation.creatorId != viewerId ? 1 : 0,
                "isMute", me == null ? 0 : me.isMute,
                "canReply", me == null ? 0 : me.canReply,
                "canAddMembers", group && admin ? 1 : 0,
                "canDeleteMembers", group && admin ? 1 : 0);
        int unread = 0;
        Message last = null;
        for (Message message : conversation.messages) {
            if (message.deleted || (me != null && message.seq <= me.clearedSeq)) continue;
            last = message;
            if (me != null && message.userId != viewerId && message.seq > me.readSeq) unread++;
        }
        Store.User other = group ? null : other(conversation, viewerId);
        JsonObject json = Json.obj(
                "conversationId", conversation.id,
                "conversationName", nameFor(conversation, viewerId),
                "conversationImage", other == null ? null : other.imageUrl,
                "conversationType", conversation.type,
                "conversationSource", conversation.source,
                "conversationSourceId", conversation.sourceId,
                "turnOffReplyStatus", conversation.turnOffReplyStatus,
                "unreadMessageCount", unread,
                "participantCount", conversation.members.size(),
                "permissions", permissions,
                "content", null,
                "lastMessage", last == null ? null : messageJson(conversation, last),
                "isOnline", other != null && socket.isOnline(other.id) ? 1 : 0);
        if (other != null) {
            Member otherMember = conversation.members.get(other.id);
            json.add("otherUser", chatUser(otherMember));
        }
        return json;
    }

    private JsonObject chatUser(Member member) {
        Store.User person = store.users.get(member.userId);
        return Json.obj(
                "userId", member.userId,
                "userType", person.type,
                "name", person.name,
                "imageUrl", person.imageUrl,
                "permissions", Json.obj("isAdmin", member.admin ? 1 : 0, "canReply", member.canReply));
    }

    JsonObject messageJson(Conversation conversation, Message message) {
        Store.User sender = store.users.get(message.userId);
        return Json.obj(
                "messageId", message.id,
                "conversationId", conversation.id,
                "messageText", message.text,
                "messageType", message.type,
                "messageAttachmentUrl", message.attachmentUrl,
                "messageAttachmentType", message.attachmentType,
                "messageTime", message.time,
                "userId", message.userId,
                "userName", sender == null ? null : sender.name,
                "userImageUrl", sender == null ? null : sender.imageUrl,
                "messageStatus", message.status,
                "isDeleted", message.deleted ? 1 : 0);
    }

    // endregion
}
