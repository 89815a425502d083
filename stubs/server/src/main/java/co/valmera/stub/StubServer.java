// Stand-in for the app's backend: starts the HTTP server on 127.0.0.1 and gives tests a view of its data.
package co.valmera.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server the app talks to in the start and the tests. Data lives in memory and starts
 * from Store's seed. Routes are registered by one handler class per area.
 */
public final class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final ChatHandler chat = new ChatHandler(store);
    private final ChatSocket chatSocket;
    private final StudentHomeHandler studentHome;
    private final CourseStoreHandler courseStore;
    private final CourseEditHandler courseEdit;
    private final CouponHandler coupons;
    private final GrowHandler grow;
    private final HomeworkReviewHandler homeworkReview;
    private final YouTubeResourceHandler youTubeResources;
    private final LiveClassHandler liveClasses;
    private final PlayerHandler player;
    private final HomeHandler home;
    private CreateTestHandler createTests;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Router router = new Router(store);
        new OrgHandler(store).register(router);
        new AuthHandler(store).register(router);
        new UserHandler(store).register(router);
        new TrackingHandler(store).register(router);
        new PaymentHandler(store, this::baseUrl).register(router);
        home = new HomeHandler(store, this::baseUrl);
        home.register(router);
        new BatchHandler(store).register(router);
        homeworkReview = new HomeworkReviewHandler(store);
        new ProfileHandler(store, this::baseUrl, homeworkReview).register(router);
        studentHome = new StudentHomeHandler(store);
        studentHome.register(router);
        new SettingsHandler(store).register(router);
        new NotificationHandler(store).register(router);
        grow = new GrowHandler(store, this::baseUrl);
        grow.register(router);
        new TimetableHandler(store).register(router);
        new StudentParentHandler(store).register(router);
        new BatchDetailsHandler(store, homeworkReview).register(router);
        new ProfileSectionHandler(store).register(router);
        new StudyMaterialHandler(store).register(router);
        new FeeHandler(store).register(router);
        coupons = new CouponHandler(store);
        coupons.register(router);
        player = new PlayerHandler(store, this::baseUrl);
        player.register(router);
        new TestHandler(store, this::baseUrl).register(router);
        courseStore = new CourseStoreHandler(store, player);
        courseStore.register(router);
        new CreditsHandler(store, courseStore).register(router);
        courseEdit = new CourseEditHandler(store, courseStore);
        courseEdit.register(router);
        liveClasses = new LiveClassHandler(store, courseStore);
        liveClasses.register(router);
        new TestPerformanceHandler(store, this::baseUrl).register(router);
        createTests = new CreateTestHandler(store, this::baseUrl);
        createTests.register(router);
        homeworkReview.register(router);
        youTubeResources = new YouTubeResourceHandler(store);
        youTubeResources.register(router);
        chatSocket = new ChatSocket(store, chat);
        chat.setSocket(chatSocket);
        chat.register(router);
        server.createContext("/", router);
        server.createContext("/files/", ProfileHandler.files(store));
        server.createContext("/media/", player.mediaFiles());
        server.createContext("/icons/", HomeHandler.icons());
        new WebPages(store, createTests).register(server);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        chatSocket.stop();
        executor.shutdownNow();
    }

    // region for tests

    /** The tests a batch holds (TestBaseModel JSON), oldest first. */
    public List<JsonObject> createdTests(int batchId) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject test : createTests.testsOf(batchId)) list.add(test.deepCopy());
            return list;
        }
    }

    /** The grow videos tutors made, oldest first: {videoId, ownerUserId, templateId, categoryType, variables}. */
    public List<JsonObject> growVideos() {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (GrowHandler.GrowVideo video : grow.videos) {
                list.add(Json.obj("videoId", video.id, "ownerUserId", video.ownerUserId, "templateId", video.templateId,
                        "categoryType", video.categoryType, "variables", video.variables));
            }
            return list;
        }
    }

    /** A store course's fields as its edit screen last saved them; null without such a course. */
    public JsonObject editedCourse(int courseId) {
        synchronized (store) {
            return courseEdit.raw(courseId);
        }
    }

    /** {courseId, title, message, sendSms, userIds} per course recommendation, oldest first. */
    public List<JsonObject> courseRecommendations() {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (CourseEditHandler.Recommendation r : courseEdit.recommendations) {
                list.add(Json.obj("courseId", r.courseId, "title", r.title, "message", r.message,
                        "sendSms", r.sendSms, "userIds", Json.GSON.toJsonTree(r.userIds)));
            }
            return list;
        }
    }

    /** A student's homework as the tutor reviews it (AssignmentStudentDetail JSON plus reminders); null if none. */
    public JsonObject studentHomework(int studentHwId) {
        synchronized (store) {
            HomeworkReviewHandler.StudentHomework record = homeworkReview.records.get(studentHwId);
            return record == null ? null : homeworkReview.json(record);
        }
    }

    /** The student-homework id of a student (user id) for a homework, or -1. */
    public int studentHomeworkId(int homeworkId, int studentUserId) {
        synchronized (store) {
            for (HomeworkReviewHandler.StudentHomework record : homeworkReview.records.values()) {
                if (record.homeworkId == homeworkId && record.studentUserId == studentUserId) return record.id;
            }
            return -1;
        }
    }

    /** YouTube videos added as resources, oldest first: {id, orgId, batchId, folderId, title, url, youtubeKey, tags, createdByUserId}. */
    public List<JsonObject> youTubeResources() {
        return copy(youTubeResources.resources);
    }

    /** Watch time reported for YouTube resources: {userId, videoId, source, sourceId, duration}. */
    public List<JsonObject> youTubeWatchTimes() {
        return copy(youTubeResources.watchTimes);
    }

    /** The live sessions as stored, oldest first: {id, provider, title, type, entityId, courseIds, isSchedule, scheduleTime, expectedDuration, ...}. */
    public java.util.List<JsonObject> liveSessions() {
        synchronized (store) {
            java.util.List<JsonObject> list = new ArrayList<>();
            for (LiveClassHandler.Session session : liveClasses.sessions.values()) list.add(liveClasses.sessionJson(session));
            return list;
        }
    }

    /** A coupon's stored fields {code, active, minOrderValue, usageLimit, usagePerStudent, used}; null if none. */
    public JsonObject coupon(String code) {
        synchronized (store) {
            return coupons.raw(code);
        }
    }

    /** A user's progress in a content {lastSeek, views, watchedMs}; null before any report. */
    public JsonObject videoProgress(int userId, int contentId) {
        synchronized (store) {
            PlayerHandler.Progress saved = player.progress.get(userId + "/" + contentId);
            return saved == null ? null : Json.obj("lastSeek", saved.lastSeek, "views", saved.views, "watchedMs", saved.watchedMs);
        }
    }

    /** The player's subscriber records as sent, each with the sender's userId, oldest first. */
    public List<JsonObject> subscriberRecords() {
        return copy(player.subscriberRecords);
    }

    /** The last OTP sent to a mobile number (as the app sent it, without country code) or email. */
    public String lastOtp(String mobile) {
        synchronized (store) {
            return store.lastOtps.get(mobile);
        }
    }

    /** Expires every access token now; the next call with one gets a 401 with tokenExpired. */
    public void expireTokens() {
        synchronized (store) {
            for (Store.Session session : store.sessions) store.expireAccessToken(session);
        }
    }

    /** Whether an access token is live: issued, not expired, refreshed away or logged out. */
    public boolean isTokenActive(String accessToken) {
        synchronized (store) {
            for (Store.Session session : store.sessions) {
                if (accessToken != null && accessToken.equals(session.accessToken)
                        && session.expiresAt > System.currentTimeMillis()) return true;
            }
            return false;
        }
    }

    /** The user with this mobile (country code and number, e.g. "919000000001") or email, as UserBaseModel JSON plus "signedUp"; null if none. */
    public JsonObject findUser(String mobileOrEmail) {
        synchronized (store) {
            for (Store.User user : store.users.values()) {
                if (mobileOrEmail.equals(user.mobile) || mobileOrEmail.equalsIgnoreCase(String.valueOf(user.email))) {
                    JsonObject json = Payloads.user(user);
                    json.addProperty("signedUp", user.signedUp);
                    return json;
                }
            }
            return null;
        }
    }

    /** Tracking events as the app sent them, oldest first. */
    public List<JsonObject> trackingEvents() {
        return copy(store.trackingEvents);
    }

    /** {userId, deeplink} per logged deeplink, oldest first. */
    public List<JsonObject> deeplinkLogs() {
        return copy(store.deeplinkLogs);
    }

    /** The UTM bodies the app posted, each with the poster's userId. */
    public List<JsonObject> utmRecords() {
        return copy(store.utmRecords);
    }

    /** {id, userId, instalmentId, lead_link} per created lead. */
    public List<JsonObject> leads() {
        return copy(store.leads);
    }

    /** {deviceType, deviceToken} registered for the user, or null. */
    public JsonObject deviceToken(int userId) {
        synchronized (store) {
            JsonObject saved = store.deviceTokens.get(userId);
            return saved == null ? null : saved.deepCopy();
        }
    }

    /** Sends the user an unread notification, as the backend does when something happens for them. */
    public void addNotification(int userId, String title) {
        synchronized (store) {
            store.notifications.add(Json.obj("id", store.nextNotificationId(), "userId", userId, "message", title, "read", false));
        }
    }

    /**
     * A batch's students by user id: {"active": [...], "inactive": [...], "requests": [...]}; null
     * without such a batch.
     */
    public JsonObject batchStudents(String batchCode) {
        synchronized (store) {
            for (Store.Batch batch : store.batches.values()) {
                if (!batch.code.equalsIgnoreCase(batchCode)) continue;
                com.google.gson.JsonArray active = new com.google.gson.JsonArray();
                com.google.gson.JsonArray inactive = new com.google.gson.JsonArray();
                com.google.gson.JsonArray requests = new com.google.gson.JsonArray();
                batch.members.forEach((userId, status) -> (status == 1 ? active : inactive).add(userId));
                batch.requests.forEach(requests::add);
                return Json.obj("active", active, "inactive", inactive, "requests", requests);
            }
            return null;
        }
    }

    /** A user by id as a StudentBaseModel-like JSON (with isStudentActive and imageUrl); null if none. */
    public JsonObject userById(int userId) {
        synchronized (store) {
            Store.User user = store.users.get(userId);
            return user == null ? null : Payloads.student(user);
        }
    }

    /** The bytes of an uploaded file, or null. */
    public byte[] uploadedFile(int fileId) {
        synchronized (store) {
            Store.StoredFile file = store.files.get(fileId);
            return file == null ? null : file.bytes.clone();
        }
    }

    /** Sets a remote setting of the org (as an org admin would), e.g. the student survey's hash. */
    public void setRemoteSetting(int orgId, String key, String value) {
        synchronized (store) {
            studentHome.remoteSettings.computeIfAbsent(orgId, id -> new java.util.HashMap<>()).put(key, value);
        }
    }

    /** Sets the org's survey (a SurveyMonkey collector hash) and app-sharing prompt (AppSharingData JSON, or null) that its homes hand out, as an org admin would. */
    public void setHomeSurvey(int orgId, String surveyHash, JsonObject appSharing) {
        synchronized (store) {
            home.surveyHashes.put(orgId, surveyHash);
            home.appSharing.put(orgId, appSharing == null ? null : appSharing.deepCopy());
        }
    }

    /** {userId, rating, comment, createdAt} per feedback given, oldest first. */
    public List<JsonObject> feedback() {
        return copy(studentHome.feedback);
    }

    private List<JsonObject> copy(List<JsonObject> list) {
        synchronized (store) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject item : list) copy.add(item.deepCopy());
            return copy;
        }
    }

    // endregion

    // region for tests: settings, notifications and credits

    // region for tests: fee settings, caretakers and fee structures

    /** A tutor's fee settings (tax, EMI flags, notifications {"1","3","7"}), or null. */
    public JsonObject feeSettings(int tutorId) {
        synchronized (store) {
            JsonObject settings = store.feeSettings.get(tutorId);
            return settings == null ? null : settings.deepCopy();
        }
    }

    /** The fee structures, as stored (with tutorId and instalments), oldest first. */
    public List<JsonObject> feeStructures() {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject structure : store.feeStructures.values()) list.add(structure.deepCopy());
            return list;
        }
    }

    /** The user ids of the tutors looking after a tutor's fees, in the order added. */
    public List<Integer> feeCaretakers(int tutorId) {
        synchronized (store) {
            return new ArrayList<>(store.feeCaretakers.getOrDefault(tutorId, List.of()));
        }
    }

    // endregion

    // region for tests: fee records

    /** A fee record with its instalments (payments, modes, notes, reminders), or null. */
    public JsonObject feeRecord(int recordId) {
        synchronized (store) {
            Store.FeeRecord record = store.feeRecords.get(recordId);
            return record == null ? null : FeeHandler.snapshot(record);
        }
    }

    /** The ids of the fee records, in creation order. */
    public List<Integer> feeRecordIds() {
        synchronized (store) {
            return new ArrayList<>(store.feeRecords.keySet());
        }
    }

    // endregion

    /** What the gateway would report once the payment is made: the order becomes CHARGED. */
    public void markOrderPaid(String orderId) {
        synchronized (store) {
            Store.PaymentOrder order = store.paymentOrders.get(orderId);
            if (order == null) throw new IllegalArgumentException("No order " + orderId);
            CreditsHandler.charge(store, order);
        }
    }

    /** The id of the newest payment order, or null. */
    public String lastPaymentOrderId() {
        synchronized (store) {
            String last = null;
            for (String orderId : store.paymentOrders.keySet()) last = orderId;
            return last;
        }
    }

    /** {orderId, userId, amount (paise), referenceId, referenceType, status, txnId, consumed}, or null. */
    public JsonObject paymentOrder(String orderId) {
        synchronized (store) {
            Store.PaymentOrder order = store.paymentOrders.get(orderId);
            return order == null ? null : Json.obj("orderId", order.orderId, "userId", order.userId,
                    "amount", order.amountPaise, "referenceId", order.referenceId, "referenceType", order.referenceType,
                    "status", order.status, "txnId", order.txnId, "consumed", order.consumed);
        }
    }

    /** The org's {smsLeft, liveHoursLeft, negativeCredits}. */
    public JsonObject credits(int orgId) {
        synchronized (store) {
            Store.Credits credits = store.creditsOf(orgId);
            return Json.obj("smsLeft", credits.smsLeft, "liveHoursLeft", credits.liveHoursLeft,
                    "negativeCredits", credits.negativeCredits);
        }
    }

    /** The user's {sms, emails, notifications} choices, or null without such a user. */
    public JsonObject userSettings(int userId) {
        synchronized (store) {
            Store.User user = store.users.get(userId);
            return user == null ? null : Payloads.userSettings(user);
        }
    }

    /** The org details' feature flags and other content, as the settings change them. */
    public JsonObject orgDetails(int orgId) {
        synchronized (store) {
            Store.Org org = store.orgs.get(orgId);
            return org == null ? null : org.details.deepCopy();
        }
    }

    /** {id, message, batchIds, courseIds, sendAt, delivered, recipients} per notification a tutor created, oldest first. */
    public List<JsonObject> sentNotifications() {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (Store.SentNotification sent : store.sentNotifications) {
                list.add(Json.obj("id", sent.id, "senderUserId", sent.senderUserId, "message", sent.message,
                        "batchIds", sent.batchIds, "courseIds", sent.courseIds, "sendAt", sent.sendAt,
                        "delivered", sent.delivered, "recipients", store.recipientsOf(sent)));
            }
            return list;
        }
    }

    /** The notifications the user received, as stored, oldest first. */
    public List<JsonObject> receivedNotifications(int userId) {
        synchronized (store) {
            store.deliverDueNotifications();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject notification : store.notifications) {
                if (Integer.valueOf(userId).equals(Json.integer(notification, "userId"))) list.add(notification.deepCopy());
            }
            return list;
        }
    }

    // endregion

    // region for tests: profile sections and parents

    /** The user's profile section as the app's InfoAdapterModel reads it, with their values; null if none. */
    public JsonObject profileSection(int userId, String sectionName) {
        synchronized (store) {
            Store.User user = store.users.get(userId);
            return user == null ? null : ProfileSectionHandler.sectionJson(user, sectionName);
        }
    }

    /** The user ids of a user's parents (a student's) or children (a parent's); null without such a user. */
    public List<Integer> family(int userId) {
        synchronized (store) {
            Store.User user = store.users.get(userId);
            if (user == null) return null;
            if (user.type == Store.PARENT) return new ArrayList<>(user.childUserIds);
            List<Integer> parents = new ArrayList<>();
            for (Store.User other : store.users.values()) {
                if (other.type == Store.PARENT && other.childUserIds.contains(userId)) parents.add(other.id);
            }
            return parents;
        }
    }

    /** A user by id as the app sees them (UserBaseModel JSON) plus roleId and signedUp; null if none. */
    public JsonObject user(int userId) {
        synchronized (store) {
            Store.User user = store.users.get(userId);
            if (user == null) return null;
            JsonObject json = Payloads.user(user);
            json.addProperty("roleId", user.roleId);
            json.addProperty("signedUp", user.signedUp);
            return json;
        }
    }

    // endregion

    // region chat, for tests

    /** The conversation as the user sees it (ChatHandler's JSON), or null. */
    public JsonObject chatConversation(String conversationId, int viewerUserId) {
        synchronized (store) {
            ChatHandler.Conversation conversation = chat.conversations.get(conversationId);
            return conversation == null ? null : chat.view(conversation, viewerUserId);
        }
    }

    /** Ids of the conversations the user is in, oldest first. */
    public List<String> chatConversationIds(int userId) {
        synchronized (store) {
            List<String> ids = new ArrayList<>();
            for (ChatHandler.Conversation conversation : chat.conversations.values()) {
                if (conversation.members.containsKey(userId)) ids.add(conversation.id);
            }
            return ids;
        }
    }

    /** The user ids of a conversation's members. */
    public List<Integer> chatMemberIds(String conversationId) {
        synchronized (store) {
            ChatHandler.Conversation conversation = chat.conversations.get(conversationId);
            return conversation == null ? new ArrayList<>() : new ArrayList<>(conversation.members.keySet());
        }
    }

    /** A conversation's messages, oldest first, deleted ones included (isDeleted 1). */
    public List<JsonObject> chatMessages(String conversationId) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            ChatHandler.Conversation conversation = chat.conversations.get(conversationId);
            if (conversation != null) {
                for (ChatHandler.Message message : conversation.messages) list.add(chat.messageJson(conversation, message));
            }
            return list;
        }
    }

    /** A text message from the user, as if their app sent it over the chat socket. */
    public void sendChatMessageAs(int userId, String conversationId, String text) {
        synchronized (store) {
            chat.onSocketMessage(userId, Json.obj("conversationId", conversationId, "messageText", text, "messageType", 1));
        }
    }

    /** Reports of conversations as sent, each with the reporter's userId. */
    public List<JsonObject> chatReports() {
        return copy(chat.reports);
    }

    /** App-wide socket events as sent: {userId, event}. */
    public List<JsonObject> chatGlobalEvents() {
        return copy(chat.globalEvents);
    }

    public boolean isChatOnline(int userId) {
        return chatSocket.isOnline(userId);
    }

    // endregion

    // region for tests: batch details, class timings, attendance and announcements

    private Store.Batch batchByCode(String batchCode) {
        for (Store.Batch batch : store.batches.values()) {
            if (batch.code.equalsIgnoreCase(batchCode)) return batch;
        }
        return null;
    }

    /** The batch's class timings as the app reads them (Timing JSON), by day and start; null without such a batch. */
    public List<JsonObject> classTimings(String batchCode) {
        synchronized (store) {
            Store.Batch batch = batchByCode(batchCode);
            if (batch == null) return null;
            List<JsonObject> list = new ArrayList<>();
            for (Store.ClassTiming timing : batch.timings) {
                list.add(Json.obj("id", timing.id, "dayNumber", timing.dayNumber, "subjectId", timing.subjectId,
                        "subjectName", timing.subjectName, "facultyId", timing.facultyUserId,
                        "facultyName", timing.facultyName, "start", timing.start, "end", timing.end));
            }
            list.sort(java.util.Comparator.comparingInt((JsonObject t) -> t.get("dayNumber").getAsInt())
                    .thenComparing(t -> t.get("start").getAsString()));
            return list;
        }
    }

    /**
     * The attendance marked for a date (yyyy-MM-dd) and class (-1 none): {topic, present: {student
     * user id: 1|0}}; null when none was marked.
     */
    public JsonObject attendance(String batchCode, String date, int classId) {
        synchronized (store) {
            Store.Batch batch = batchByCode(batchCode);
            Store.AttendanceRecord record = batch == null ? null : batch.attendance.get(date + "/" + classId);
            if (record == null) return null;
            JsonObject present = new JsonObject();
            record.present.forEach((userId, status) -> present.addProperty(String.valueOf(userId), status));
            return Json.obj("topic", record.topic, "present", present);
        }
    }

    /** The SMS the server sent, {to, message, at}, oldest first. */
    public List<JsonObject> sentSms() {
        return copy(store.sentSms);
    }

    /** The batch's announcements {id, description, createdByUser}, oldest first; null without such a batch. */
    public List<JsonObject> batchAnnouncements(String batchCode) {
        synchronized (store) {
            Store.Batch batch = batchByCode(batchCode);
            if (batch == null) return null;
            List<JsonObject> list = new ArrayList<>();
            for (Store.Announcement announcement : batch.announcements) {
                list.add(Json.obj("id", announcement.id, "description", announcement.description, "createdByUser", announcement.createdByUserId));
            }
            return list;
        }
    }

    /** The user ids of the parents of the student (a user id). */
    public List<Integer> parentsOf(int studentUserId) {
        synchronized (store) {
            List<Integer> parents = new ArrayList<>();
            for (Store.User user : store.users.values()) {
                if (user.type == Store.PARENT && user.childUserIds.contains(studentUserId)) parents.add(user.id);
            }
            return parents;
        }
    }

    // endregion

    // region for tests: course store

    /** Whether the user (by user id) has bought, or started paying for, the store course. */
    public boolean hasBoughtCourse(int userId, int courseId) {
        synchronized (store) {
            return courseStore.hasBought(userId, courseId);
        }
    }

    /** The course-store orders, oldest first: {id, userId, courseIds, amount (paise), couponCode, installmentNumber, paid, paymentId, state}. */
    public List<JsonObject> courseOrders() {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (CourseStoreHandler.CourseOrder order : courseStore.orders.values()) list.add(courseStore.orderJson(order));
            return list;
        }
    }

    /** The instalment numbers the user paid of the course's plan. */
    public List<Integer> paidInstalments(int userId, int courseId) {
        synchronized (store) {
            return new ArrayList<>(courseStore.paidInstalments.getOrDefault(userId, java.util.Map.of()).getOrDefault(courseId, List.of()));
        }
    }

    /** Puts the user part-way through the course's instalment plan: its first {@code count} instalments paid. */
    public void payFirstInstalments(int userId, int courseId, int count) {
        synchronized (store) {
            courseStore.payFirstInstalments(userId, courseId, count);
        }
    }

    // endregion

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("STUB_SERVER_URL=" + stub.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // region study material, for tests

    /**
     * An org's study material as stored: {"folders": [{id, name, resourceType, batchId, parentId,
     * tags: [names]}], "files": [{id, name, url, resourceType, batchId, folderId}], "tags": [names],
     * "links": {batchId: url}}.
     */
    public JsonObject studyMaterial(int orgId) {
        synchronized (store) {
            com.google.gson.JsonArray folders = new com.google.gson.JsonArray();
            for (Store.StudyFolder folder : store.studyFolders.values()) {
                if (folder.orgId != orgId) continue;
                com.google.gson.JsonArray tags = new com.google.gson.JsonArray();
                for (int tagId : folder.tagIds) tags.add(store.studyTags.get(tagId).name);
                folders.add(Json.obj("id", folder.id, "name", folder.name, "resourceType", folder.resourceType,
                        "batchId", folder.batchId, "parentId", folder.parentId, "tags", tags));
            }
            com.google.gson.JsonArray files = new com.google.gson.JsonArray();
            for (Store.StudyFile file : store.studyFiles.values()) {
                if (file.orgId != orgId) continue;
                files.add(Json.obj("id", file.id, "name", file.fileName, "url", file.url, "resourceType", file.resourceType,
                        "batchId", file.batchId, "folderId", file.folderId));
            }
            com.google.gson.JsonArray tags = new com.google.gson.JsonArray();
            for (Store.StudyTag tag : store.studyTags.values()) if (tag.orgId == orgId) tags.add(tag.name);
            JsonObject links = new JsonObject();
            store.studyMaterialLinks.forEach((batchId, link) -> {
                Store.Batch batch = store.batches.get(batchId);
                if (batch != null && batch.orgId == orgId) links.addProperty(String.valueOf(batchId), link.get("batchStudyMaterialUrl").getAsString());
            });
            return Json.obj("folders", folders, "files", files, "tags", tags, "links", links);
        }
    }

    // endregion

    // region for tests: batch tests

    /** The user ids who opened the batch test (by batchTestId) to attempt it, in order. */
    public List<Integer> testAttempts(int batchTestId) {
        synchronized (store) {
            List<Integer> ids = new ArrayList<>();
            for (Store.Batch batch : store.batches.values()) {
                for (JsonObject test : batch.tests) {
                    Integer id = Json.integer(test, "batchTestId");
                    if (id == null || id != batchTestId || !test.has("attempts")) continue;
                    test.getAsJsonArray("attempts").forEach(e -> ids.add(e.getAsInt()));
                }
            }
            return ids;
        }
    }

    /** The submissions of the test (by testId): {userId, answers, score, total}, in order. */
    public List<JsonObject> testSubmissions(int testId) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Batch batch : store.batches.values()) {
                for (JsonObject test : batch.tests) {
                    Integer id = Json.integer(test, "testId");
                    if (id == null || id != testId || !test.has("submissions")) continue;
                    test.getAsJsonArray("submissions").forEach(e -> list.add(e.getAsJsonObject().deepCopy()));
                }
            }
            return list;
        }
    }

    // endregion

    // region for tests: test results

    /** The batch test (by batchTestId) as the server holds it, or null once deleted. */
    public JsonObject batchTest(int batchTestId) {
        synchronized (store) {
            for (Store.Batch batch : store.batches.values()) {
                for (JsonObject test : batch.tests) {
                    Integer id = Json.integer(test, "batchTestId");
                    if (id != null && id == batchTestId) return test.deepCopy();
                }
            }
            return null;
        }
    }

    /** Gives the batch a test (TestBaseModel JSON, plus maxMarks); returns its new batchTestId. */
    public int addBatchTest(String batchCode, JsonObject test) {
        synchronized (store) {
            int batchTestId = 0;
            for (Store.Batch batch : store.batches.values()) {
                for (JsonObject each : batch.tests) {
                    Integer id = Json.integer(each, "batchTestId");
                    if (id != null) batchTestId = Math.max(batchTestId, id);
                }
            }
            Store.Batch batch = store.batchByCode(1, batchCode);
            JsonObject copy = test.deepCopy();
            copy.addProperty("batchTestId", batchTestId + 1);
            copy.addProperty("testId", store.nextContentId());
            copy.addProperty("batchId", batch.id);
            copy.addProperty("batchCode", batch.code);
            batch.tests.add(copy);
            return batchTestId + 1;
        }
    }

    // endregion
}
