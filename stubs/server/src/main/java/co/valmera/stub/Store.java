// Stand-in for the app's backend: the in-memory data and its seed.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the server knows, in memory. Handlers reach it one at a time (the router holds this
 * object's lock), so nothing here is synchronized on its own.
 */
final class Store {

    // Role types as the app numbers them (AppConstants.ROLE_TYPE).
    static final int TUTOR = 1;
    static final int STUDENT = 2;
    static final int PARENT = 3;
    static final int GUEST = 4;

    /** Access tokens live a day unless expired early (StubServer.expireTokens). */
    static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    static final class Org {
        int id;
        String code;
        String name;
        String createdDate;
        String appUsageStartDate;
        /** The login options the splash and login screens read. */
        JsonObject settings;
        /** Feature flags and content of the org details, without the computed counts. */
        JsonObject details;
    }

    static final class User {
        int id;
        int orgId;
        int type;
        String name;
        String email;
        /** With the country code and no "+", e.g. "919000000001". */
        String mobile;
        String imageUrl;
        String dob;
        String bio;
        String createdDate;
        /** False for a user someone else added who has not completed sign-up. */
        boolean signedUp;
        int emails = 1;
        int notifications = 1;
        int sms = 1;
        /** tutorId, studentId, parentId or guestId, by type. */
        int roleId;
        // student
        String course;
        String institution;
        int isStudentActive = 1;
        // parent: user ids of the children
        List<Integer> childUserIds = new ArrayList<>();
        // tutor
        String qualification;
        int experience = -1;
        Long premiumExpiry;
        int premiumStatus;
        String premiumType;
        /** The app version code the tutor signed up from. */
        String appVersion;
        /** Profile-section field key -> value (ProfileSectionHandler). */
        final Map<String, String> sectionValues = new LinkedHashMap<>();
    }

    static final class OtpSession {
        long id;
        int orgId;
        /** The mobile number (as the app sent it) or email the code went to. */
        String identifier;
        String otp;
        boolean verified;
    }

    static final class Session {
        int userId;
        String accessToken;
        String refreshToken;
        long expiresAt;
    }

    final Map<Integer, Org> orgs = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Long, OtpSession> otpSessions = new HashMap<>();
    final Map<String, String> lastOtps = new HashMap<>();
    final List<Session> sessions = new ArrayList<>();
    /** Access tokens that expired or were replaced by a refresh: these get "tokenExpired". */
    final Set<String> expiredTokens = new HashSet<>();
    /** tutorId -> fee settings. */
    final Map<Integer, JsonObject> feeSettings = new HashMap<>();
    /** Fee structure templates by id: {id, tutorId, name, amount, taxType, autoStructure, paymentType, ezEMIAllowed, batches, instalments}. */
    final Map<Integer, JsonObject> feeStructures = new LinkedHashMap<>();
    int nextFeeStructureId = 1;
    int nextStructureInstalmentId = 1;
    /** The EzCred EMI schemes on offer: {id, name, tenureMonths, interestRate, minAmount}. */
    final List<JsonObject> ezCreditSchemes = new ArrayList<>(List.of(
            Json.obj("id", 1, "name", "3 months, no cost", "tenureMonths", 3, "interestRate", 0.0, "minAmount", 15000),
            Json.obj("id", 2, "name", "6 months", "tenureMonths", 6, "interestRate", 9.5, "minAmount", 15000),
            Json.obj("id", 3, "name", "12 months", "tenureMonths", 12, "interestRate", 12.0, "minAmount", 30000)));
    /** Owner tutor id -> user ids of the tutors who look after that tutor's fees, in the order added. */
    final Map<Integer, List<Integer>> feeCaretakers = new HashMap<>();
    /** userId -> {deviceType, deviceToken}. */
    final Map<Integer, JsonObject> deviceTokens = new HashMap<>();
    final List<JsonObject> trackingEvents = new ArrayList<>();
    final List<JsonObject> deeplinkLogs = new ArrayList<>();
    final List<JsonObject> utmRecords = new ArrayList<>();
    final List<JsonObject> leads = new ArrayList<>();
    /** Notifications sent to users: {userId, title, read}; the home's bell counts the unread ones. */
    final List<JsonObject> notifications = new ArrayList<>();
    final JsonArray countries = new JsonArray();

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    private final Map<Integer, Integer> nextRoleId = new HashMap<>(Map.of(TUTOR, 101, STUDENT, 201, PARENT, 301, GUEST, 401));
    private long nextOtpSessionId = 1001;
    private int nextLeadId = 1;

    Store() {
        seed();
        seedBatches();
        seedFees();
        seedBatchContent();
        seedVideoTemplates();
    }

    /**
     * What the app cannot create itself: the org and its settings, a few users per role with
     * their tutors' fee settings, and the country list offered at sign-up.
     */
    private void seed() {
        Org org = new Org();
        org.id = 1;
        org.code = "vs";
        org.name = "Valmera Classes";
        org.createdDate = "2024-01-15T09:00:00Z";
        org.appUsageStartDate = "2024-02-01T09:00:00Z";
        org.settings = Json.obj(
                "loginType", 0,
                "toShowAlternateOption", 1,
                "retryViaCallEnabled", 0,
                "mobileVerificationRequired", 1,
                "parentLoginAvailable", 1,
                "deviceCountry", null,
                "isManualOTP", 1,
                "guestLoginEnabled", 1,
                "safetyNetRetryEnabled", false,
                "orgName", org.name,
                "appIconUrl", null);
        org.details = Json.obj(
                "privacyPolicyUrl", null,
                "isContentStoreFeature", 1,
                "isStoreEnabled", 1,
                "isGroupStudyEnabled", 1,
                "youtubeKey", null,
                "youtubeHtml", null,
                "isWatermarkActive", 0,
                "facebookAppId", null,
                "helpVideos", new JsonArray(),
                "uxCamEnabled", 0,
                "isWebSocketEnabled", 0,
                "restrictScreenCast", 0,
                "isNotificationPanel", 1,
                "isVoiceNotes", 1,
                "isResourcesEnabled", 1,
                "contactUs", Json.obj("screen", "SCREEN_HOW"));
        orgs.put(org.id, org);

        User asha = addUser(seedUser(org, TUTOR, "Asha Rao", "919000000001", "tutor@valmera.test"));
        asha.qualification = "M.Sc. Physics";
        asha.experience = 8;
        asha.premiumStatus = 0;
        asha.premiumType = "basic";
        User vikram = addUser(seedUser(org, TUTOR, "Vikram Sen", "919000000004", "vikram@valmera.test"));
        vikram.qualification = "B.Ed.";
        vikram.experience = 3;
        vikram.premiumStatus = 1;
        vikram.premiumType = "premium";
        vikram.premiumExpiry = Instant.parse("2030-12-31T00:00:00Z").toEpochMilli();
        for (User tutor : List.of(asha, vikram)) {
            feeSettings.put(tutor.roleId, Json.obj(
                    "id", tutor.roleId,
                    "tax", 18.0,
                    "orgEMIAllowed", 1,
                    "ezEMIAvailable", 0,
                    "ezEMIMsg", "Let parents pay fees in monthly instalments.",
                    "notifications", Json.obj("1", 1, "3", 1, "7", 0)));
        }

        User ravi = addUser(seedUser(org, STUDENT, "Ravi Kumar", "919000000002", "student@valmera.test"));
        ravi.course = "Class 10";
        ravi.institution = "Valmera Public School";
        User priya = addUser(seedUser(org, STUDENT, "Priya Kumar", "919000000005", "priya@valmera.test"));
        priya.course = "Class 8";
        priya.institution = "Valmera Public School";

        User meena = addUser(seedUser(org, PARENT, "Meena Kumar", "919000000003", "parent@valmera.test"));
        meena.childUserIds.add(ravi.id);
        meena.childUserIds.add(priya.id);
        User arjun = addUser(seedUser(org, PARENT, "Arjun Kumar", "919000000006", "arjun@valmera.test"));
        arjun.childUserIds.add(ravi.id);

        countries.add(country("India", "\uD83C\uDDEE\uD83C\uDDF3", "+91", "IN"));
        countries.add(country("Singapore", "\uD83C\uDDF8\uD83C\uDDEC", "+65", "SG"));
        countries.add(country("United Arab Emirates", "\uD83C\uDDE6\uD83C\uDDEA", "+971", "AE"));
        countries.add(country("United Kingdom", "\uD83C\uDDEC\uD83C\uDDE7", "+44", "GB"));
        countries.add(country("United States", "\uD83C\uDDFA\uD83C\uDDF8", "+1", "US"));
    }

    private static User seedUser(Org org, int type, String name, String mobile, String email) {
        User user = new User();
        user.orgId = org.id;
        user.type = type;
        user.name = name;
        user.mobile = mobile;
        user.email = email;
        user.createdDate = org.createdDate;
        user.signedUp = true;
        return user;
    }

    private static JsonObject country(String name, String flag, String dialCode, String code) {
        return Json.obj("countryname", name, "countryFlag", flag, "countryISO", dialCode, "countryCode", code);
    }

    // region users

    /** Gives the user its id and its role id, and keeps it. */
    User addUser(User user) {
        user.id = nextUserId++;
        int roleId = nextRoleId.get(user.type);
        nextRoleId.put(user.type, roleId + 1);
        user.roleId = roleId;
        users.put(user.id, user);
        return user;
    }

    User userByMobile(int orgId, String mobile) {
        for (User user : users.values()) {
            if (user.orgId == orgId && mobile != null && mobile.equals(user.mobile)) return user;
        }
        return null;
    }

    User userByEmail(int orgId, String email) {
        for (User user : users.values()) {
            if (user.orgId == orgId && email != null && email.equalsIgnoreCase(user.email)) return user;
        }
        return null;
    }

    User userByRoleId(int type, int roleId) {
        for (User user : users.values()) {
            if (user.type == type && user.roleId == roleId) return user;
        }
        return null;
    }

    // endregion

    // region OTP

    /** A fresh random 4-digit code for the identifier, in a new session. */
    OtpSession issueOtp(int orgId, String identifier) {
        OtpSession session = new OtpSession();
        session.id = nextOtpSessionId++;
        session.orgId = orgId;
        session.identifier = identifier;
        session.otp = String.format("%04d", random.nextInt(10000));
        otpSessions.put(session.id, session);
        lastOtps.put(identifier, session.otp);
        return session;
    }

    // endregion

    // region tokens

    Session openSession(User user) {
        Session session = new Session();
        session.userId = user.id;
        session.refreshToken = UUID.randomUUID().toString();
        newAccessToken(session);
        sessions.add(session);
        return session;
    }

    /** Replaces the session's access token; the old one now answers "token expired". */
    void newAccessToken(Session session) {
        if (session.accessToken != null) expiredTokens.add(session.accessToken);
        session.accessToken = UUID.randomUUID().toString();
        session.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
    }

    /** The session of a live access token; a 401 otherwise. */
    Session authenticate(String accessToken) {
        if (Json.isBlank(accessToken)) throw new Router.ApiException(401, "Authorization required");
        for (Session session : sessions) {
            if (accessToken.equals(session.accessToken)) {
                if (session.expiresAt > System.currentTimeMillis()) return session;
                expireAccessToken(session);
                break;
            }
        }
        if (expiredTokens.contains(accessToken)) throw new Router.ApiException(401, "Token expired", true);
        throw new Router.ApiException(401, "Invalid token");
    }

    Session sessionByRefreshToken(String refreshToken) {
        for (Session session : sessions) {
            if (refreshToken != null && refreshToken.equals(session.refreshToken)) return session;
        }
        return null;
    }

    void expireAccessToken(Session session) {
        if (session.accessToken != null) expiredTokens.add(session.accessToken);
        session.accessToken = null;
    }

    void closeSession(Session session) {
        sessions.remove(session);
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    // endregion

    int nextLeadId() {
        return nextLeadId++;
    }

    // region batches, courses and uploaded files

    /** A tutor's batch: its members with their status in it, and the pending join requests. */
    static final class Batch {
        int id;
        int orgId;
        String code;
        String name;
        String categoryName;
        String courseName;
        List<String> subjects = new ArrayList<>();
        String createdDate;
        /** The owner's tutor id (role id). */
        int ownerTutorId;
        boolean online;
        /** Member user id -> the student's status in the batch (1 active, 0 inactive), in joining order. */
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        /** User ids of the students asking to join, oldest first. */
        final List<Integer> requests = new ArrayList<>();
        // batch details: the course it belongs to (-1 none), class timings, attendance by
        // "date/classId", announcements (newest last) and content the tabs list
        int courseId = -1;
        final List<ClassTiming> timings = new ArrayList<>();
        final Map<String, AttendanceRecord> attendance = new LinkedHashMap<>();
        final List<Announcement> announcements = new ArrayList<>();
        /** {id, title, url, youtubeKey, videoStatus}. */
        final List<JsonObject> resources = new ArrayList<>();
        /** TestBaseModel JSON. */
        final List<JsonObject> tests = new ArrayList<>();
        /** {id, title, description, dueDate} plus the user ids who submitted it. */
        final List<Homework> homework = new ArrayList<>();
        /** {id, title, startTime, status}. */
        final List<JsonObject> liveClasses = new ArrayList<>();
    }

    /** An online course a tutor sells; its members are the students who bought it. */
    static final class Course {
        int id;
        int orgId;
        String name;
        int ownerTutorId;
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        final List<Announcement> announcements = new ArrayList<>();
    }

    /** A file the app uploaded. */
    static final class StoredFile {
        int id;
        int ownerUserId;
        String fileName;
        String fileType;
        byte[] bytes;
    }

    final Map<Integer, Batch> batches = new LinkedHashMap<>();
    final Map<Integer, Course> courses = new LinkedHashMap<>();
    final Map<Integer, StoredFile> files = new LinkedHashMap<>();
    private int nextFileId = 1;

    int nextFileId() {
        return nextFileId++;
    }

    /** The org's batch with this code (any case), or null. */
    Batch batchByCode(int orgId, String code) {
        for (Batch batch : batches.values()) {
            if (batch.orgId == orgId && batch.code.equalsIgnoreCase(code)) return batch;
        }
        return null;
    }

    /** Removes the user and every trace of them: batches, requests, courses, children, sessions. */
    void removeUser(User user) {
        users.remove(user.id);
        for (Batch batch : batches.values()) {
            batch.members.remove(user.id);
            batch.requests.remove(Integer.valueOf(user.id));
        }
        for (Course course : courses.values()) course.members.remove(user.id);
        for (User other : users.values()) other.childUserIds.remove(Integer.valueOf(user.id));
        deviceTokens.remove(user.id);
        for (Session session : new ArrayList<>(sessions)) {
            if (session.userId == user.id) {
                expireAccessToken(session);
                closeSession(session);
            }
        }
    }

    /** The tutors' batches and course, and two students who asked to join. */
    private void seedBatches() {
        Org org = orgs.get(1);
        User asha = userByMobile(org.id, "919000000001");
        User vikram = userByMobile(org.id, "919000000004");
        User ravi = userByMobile(org.id, "919000000002");
        User priya = userByMobile(org.id, "919000000005");
        User kiran = addUser(seedUser(org, STUDENT, "Kiran Das", "919000000007", "kiran@valmera.test"));
        kiran.course = "Class 10";
        kiran.institution = "Valmera Public School";
        User neha = addUser(seedUser(org, STUDENT, "Neha Joshi", "919000000008", "neha@valmera.test"));
        neha.course = "Class 8";
        neha.institution = "Valmera Public School";

        Batch physics = addBatch(org, asha, "PHY10A", "Physics Class 10", "School", "Class 10", "Physics");
        physics.members.put(ravi.id, 1);
        physics.members.put(priya.id, 0);
        physics.requests.add(kiran.id);
        Batch maths = addBatch(org, asha, "MATH8B", "Maths Class 8", "School", "Class 8", "Mathematics");
        maths.members.put(priya.id, 1);
        maths.requests.add(neha.id);
        addBatch(org, vikram, "SCI9C", "Science Class 9", "School", "Class 9", "Science");

        Course course = new Course();
        course.id = 1;
        course.orgId = org.id;
        course.name = "Physics Crash Course";
        course.ownerTutorId = asha.roleId;
        course.members.put(ravi.id, 1);
        course.members.put(kiran.id, 0);
        courses.put(course.id, course);
    }

    private Batch addBatch(Org org, User owner, String code, String name, String category, String courseName, String subject) {
        Batch batch = new Batch();
        batch.id = batches.size() + 1;
        batch.orgId = org.id;
        batch.code = code;
        batch.name = name;
        batch.categoryName = category;
        batch.courseName = courseName;
        batch.subjects.add(subject);
        batch.createdDate = org.createdDate;
        batch.ownerTutorId = owner.roleId;
        batches.put(batch.id, batch);
        return batch;
    }

    // endregion

    // region settings, notifications and credits

    /** A notification a tutor sent, or scheduled for later, to the students of batches and courses. */
    static final class SentNotification {
        int id;
        int orgId;
        int senderUserId;
        String message;
        List<Integer> batchIds = new ArrayList<>();
        List<Integer> courseIds = new ArrayList<>();
        /** Epoch ms it goes out at; the time it was created for one sent at once. */
        long sendAt;
        boolean delivered;
    }

    /** An org's SMS and live-class balances and prices. Prices: paise per SMS, rupees per live hour. */
    static final class Credits {
        long smsLeft = 200;
        int minimumSms = 500;
        int perSmsCost = 20;
        double liveHoursLeft = 5;
        /** Live hours given in all (the free hours and every recharge); what is left is a share of it. */
        double liveHoursAllotted = 5;
        int minimumLive = 10;
        float perLiveCost = 150f;
        /** Live hours used beyond the balance; a recharge pays these first. */
        int negativeCredits = 0;
        float tax = 18f;
    }

    /** A payment order the gateway is asked to collect; only a test marks one CHARGED. */
    static final class PaymentOrder {
        String orderId;
        int userId;
        long amountPaise;
        String referenceId;
        String referenceType;
        String status = "NEW";
        String txnId;
        long gatewayRefId;
        String chargedAt;
        /** Set once a recharge has used the payment. */
        boolean consumed;
    }

    final List<SentNotification> sentNotifications = new ArrayList<>();
    /** orgId -> credits. */
    final Map<Integer, Credits> credits = new HashMap<>();
    /** orgId -> grading scale [{name, minPercentage}], highest first. */
    final Map<Integer, JsonArray> gradings = new HashMap<>();
    final Map<String, PaymentOrder> paymentOrders = new LinkedHashMap<>();
    private int nextNotificationId = 1;
    private int nextOrderNumber = 1;

    int nextNotificationId() {
        return nextNotificationId++;
    }

    String nextOrderId() {
        return "order_" + (nextOrderNumber++);
    }

    Credits creditsOf(int orgId) {
        return credits.computeIfAbsent(orgId, id -> new Credits());
    }

    /** The org's scale; a new org starts from A 90, B 75, C 60, D 40, E 0. */
    JsonArray gradingOf(int orgId) {
        return gradings.computeIfAbsent(orgId, id -> {
            JsonArray grades = new JsonArray();
            String[] names = {"A", "B", "C", "D", "E"};
            int[] minimums = {90, 75, 60, 40, 0};
            for (int i = 0; i < names.length; i++) grades.add(Json.obj("name", names[i], "minPercentage", minimums[i]));
            return grades;
        });
    }

    /**
     * Sends out every notification whose time has come: each student of its batches and courses
     * (but not the sender) gets an unread copy in notifications.
     */
    void deliverDueNotifications() {
        long now = System.currentTimeMillis();
        for (SentNotification sent : sentNotifications) {
            if (sent.delivered || sent.sendAt > now) continue;
            sent.delivered = true;
            User sender = users.get(sent.senderUserId);
            String time = Instant.ofEpochMilli(sent.sendAt).truncatedTo(ChronoUnit.SECONDS).toString();
            for (int userId : recipientsOf(sent)) {
                notifications.add(Json.obj("id", nextNotificationId(), "notificationId", sent.id, "userId", userId,
                        "message", sent.message, "senderName", sender == null ? null : sender.name,
                        "time", time, "read", false));
            }
        }
    }

    /** The students of the notification's batches and courses, each once, without the sender. */
    Set<Integer> recipientsOf(SentNotification sent) {
        Set<Integer> userIds = new java.util.LinkedHashSet<>();
        for (int batchId : sent.batchIds) {
            Batch batch = batches.get(batchId);
            if (batch != null) userIds.addAll(batch.members.keySet());
        }
        for (int courseId : sent.courseIds) {
            Course course = courses.get(courseId);
            if (course != null) userIds.addAll(course.members.keySet());
        }
        userIds.remove(sent.senderUserId);
        return userIds;
    }

    // endregion

    // region class timings, attendance, announcements and batch content

    /** A weekly class of a batch: weekday 0 (Sunday) .. 6, "HH:mm:ss" start and end. */
    static final class ClassTiming {
        int id;
        int batchId;
        int dayNumber;
        int subjectId;
        String subjectName;
        /** The faculty's user id. */
        int facultyUserId;
        String facultyName;
        String start;
        String end;
    }

    /** A batch's attendance for one date and class (-1: no scheduled class). */
    static final class AttendanceRecord {
        String date;
        int classId;
        String topic;
        /** Student user id -> 1 present, 0 absent, in marking order. */
        final Map<Integer, Integer> present = new LinkedHashMap<>();
        String markedAt;
    }

    static final class Announcement {
        int id;
        String description;
        String time;
        int createdByUserId;
        boolean editable = true;
    }

    static final class Homework {
        int id;
        String title;
        String description;
        String dueDate;
        final Set<Integer> submittedBy = new HashSet<>();
    }

    /** SMS the server sent: {to (mobile), message, at}. */
    final List<JsonObject> sentSms = new ArrayList<>();
    private int nextTimingId = 1;
    private int nextAnnouncementId = 1;
    private int nextContentId = 1;

    int nextTimingId() {
        return nextTimingId++;
    }

    int nextAnnouncementId() {
        return nextAnnouncementId++;
    }

    int nextContentId() {
        return nextContentId++;
    }

    Batch batchById(int orgId, int batchId) {
        Batch batch = batches.get(batchId);
        return batch == null || batch.orgId != orgId ? null : batch;
    }

    /** What tutors posted and set in the seeded batches before the app is first opened. */
    private void seedBatchContent() {
        Org org = orgs.get(1);
        User asha = userByMobile(org.id, "919000000001");
        Batch physics = batchByCode(org.id, "PHY10A");
        physics.courseId = 1;

        ClassTiming monday = new ClassTiming();
        monday.id = nextTimingId();
        monday.batchId = physics.id;
        monday.dayNumber = 1;
        monday.subjectId = 1;
        monday.subjectName = "Physics";
        monday.facultyUserId = asha.id;
        monday.facultyName = asha.name;
        monday.start = "10:00:00";
        monday.end = "11:00:00";
        physics.timings.add(monday);

        Announcement notice = new Announcement();
        notice.id = nextAnnouncementId();
        notice.description = "Bring your lab notebooks on Monday.";
        notice.time = org.createdDate;
        notice.createdByUserId = asha.id;
        physics.announcements.add(notice);

        physics.resources.add(Json.obj("id", nextContentId(), "title", "Laws of motion",
                "url", "https://www.youtube.com/watch?v=lawsofmotion1", "youtubeKey", "lawsofmotion1", "videoStatus", "READY"));
        physics.tests.add(Json.obj("testId", nextContentId(), "batchTestId", 1, "testName", "Motion unit test",
                "testType", 2, "onlineTestType", 0, "batchId", physics.id, "batchCode", physics.code,
                "startTime", "2024-03-04T10:00:00Z", "endTime", "2024-03-04T11:00:00Z", "resultTime", null, "numberOfAttempts", 1));
        // the in-app questions of the test; "answer" is the right option's index
        com.google.gson.JsonArray motionQuestions = new com.google.gson.JsonArray();
        motionQuestions.add(Json.obj("id", 1, "section", "Kinematics", "text", "The SI unit of velocity is",
                "options", Json.GSON.toJsonTree(new String[]{"m/s", "m/s²", "km"}), "answer", 0));
        motionQuestions.add(Json.obj("id", 2, "section", "Kinematics", "text", "A body at rest has a velocity of",
                "options", Json.GSON.toJsonTree(new String[]{"1 m/s", "zero", "infinity"}), "answer", 1));
        motionQuestions.add(Json.obj("id", 3, "section", "Laws of motion", "text", "Force equals mass times",
                "options", Json.GSON.toJsonTree(new String[]{"velocity", "distance", "acceleration"}), "answer", 2));
        physics.tests.get(physics.tests.size() - 1).add("questions", motionQuestions);
        physics.tests.get(physics.tests.size() - 1).addProperty("durationSeconds", 1800);
        Homework homework = new Homework();
        homework.id = nextContentId();
        homework.title = "Numericals on speed";
        homework.description = "Solve questions 1 to 10 of chapter 2.";
        homework.dueDate = "2024-03-08";
        physics.homework.add(homework);
    }

    // endregion

    // region grow video templates

    /**
     * A marketing video template. templateFormScreen says what the tutor picks before editing:
     * "courseScreen", "batchScreen", or nothing. form: {templateId, scenes: [{sceneElements:
     * [{url, variableName}]}], variables: [{variableName, preFilledText, htmlStartTag, htmlEndTag}]}.
     */
    static final class VideoTemplate {
        String id;
        String title;
        String templateFormScreen;
        JsonObject form;
    }

    final Map<String, VideoTemplate> videoTemplates = new LinkedHashMap<>();

    private void seedVideoTemplates() {
        addVideoTemplate("course-promo", "Course promotion", "courseScreen", "courseName");
        addVideoTemplate("batch-admissions", "Batch admissions open", "batchScreen", "batchName");
        addVideoTemplate("institute-intro", "About our institute", null, null);
    }

    /** subjectVariable: the variable the chosen course's or batch's name fills, if any. */
    private void addVideoTemplate(String id, String title, String screen, String subjectVariable) {
        VideoTemplate template = new VideoTemplate();
        template.id = id;
        template.title = title;
        template.templateFormScreen = screen;
        JsonArray variables = new JsonArray();
        variables.add(Json.obj("variableName", "instituteName", "preFilledText", null, "htmlStartTag", "<b>", "htmlEndTag", "</b>"));
        if (subjectVariable != null) {
            variables.add(Json.obj("variableName", subjectVariable, "preFilledText", null, "htmlStartTag", "<h2>", "htmlEndTag", "</h2>"));
        }
        JsonArray elements = new JsonArray();
        elements.add(Json.obj("url", null, "variableName", "coverImage"));
        JsonArray scenes = new JsonArray();
        scenes.add(Json.obj("sceneElements", elements));
        template.form = Json.obj("templateId", id, "scenes", scenes, "variables", variables);
        videoTemplates.put(id, template);
    }

    // endregion

    // region study material

    /** A folder of study material: the org's free material (batchId 0) or a batch's. */
    static final class StudyFolder {
        int id;
        int orgId;
        /** 0 free, 1 batch. */
        int resourceType;
        int batchId;
        /** 0 at the root. */
        int parentId;
        /** 1 study material, 2 videos. */
        int folderType;
        String name;
        final List<Integer> tagIds = new ArrayList<>();
        String batchResource;
        int createdByUserId;
        String createdAt;
        /** Creation order, newest highest. */
        int order;
    }

    /** A file filed in a study-material folder (folderId 0: at the root). */
    static final class StudyFile {
        int id;
        int orgId;
        int resourceType;
        int batchId;
        int folderId;
        String url;
        String fileName;
        String fileType;
        long size;
        int createdByUserId;
        String createdAt;
        int order;
    }

    static final class StudyTag {
        int id;
        int orgId;
        String name;
    }

    final Map<Integer, StudyFolder> studyFolders = new LinkedHashMap<>();
    final Map<Integer, StudyFile> studyFiles = new LinkedHashMap<>();
    final Map<Integer, StudyTag> studyTags = new LinkedHashMap<>();
    /** Batch id -> its external study-material link {batchStudyMaterialUrl, name, createdByName}. */
    final Map<Integer, JsonObject> studyMaterialLinks = new LinkedHashMap<>();
    private int nextStudyId = 1;

    /** One sequence for folders, files and tags, so the creation order is the id order. */
    int nextStudyId() {
        return nextStudyId++;
    }

    // endregion

    // region fee records and payments

    /** A student's fee record with a tutor: amounts in rupees, taxType an AppConstants.FEE_TAX value. */
    static final class FeeRecord {
        int id;
        /** The owner's tutor id (role id). */
        int tutorId;
        int studentUserId;
        /** The batch the fee is for (its id), or -1. */
        int batchId = -1;
        String name;
        double totalStructureFee;
        double discount;
        int taxType;
        float taxValue;
        /** yyyy-MM-dd; no instalment may fall due before it. */
        String dateOfJoining;
        int ezEMIAvailable;
        final List<FeeInstalment> instalments = new ArrayList<>();
    }

    /** One instalment: what is owed before tax, when, and once paid, how it was paid. */
    static final class FeeInstalment {
        int id;
        double amount;
        /** yyyy-MM-dd. */
        String dueDate;
        int isActive = 1;
        boolean excludeDiscount;
        String remarks;
        boolean paid;
        /** yyyy-MM-dd. */
        String receiptDate;
        String paymentMode;
        double amountPaid;
        /** The tax percent charged on payment. */
        float taxCharged;
        String paymentNotes;
        boolean sendSMS;
        boolean sendInvoice;
        /** The gateway payment of an online payment. */
        String paymentId;
        int reminders;
    }

    final Map<Integer, FeeRecord> feeRecords = new LinkedHashMap<>();
    private int nextFeeId = 1;

    int nextFeeId() {
        return nextFeeId++;
    }

    /** Asha's students' fees: Ravi has paid one instalment of two, Priya none of two. */
    private void seedFees() {
        Org org = orgs.get(1);
        User asha = userByMobile(org.id, "919000000001");
        User ravi = userByMobile(org.id, "919000000002");
        User priya = userByMobile(org.id, "919000000005");
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);

        FeeRecord physics = new FeeRecord();
        physics.id = nextFeeId();
        physics.tutorId = asha.roleId;
        physics.studentUserId = ravi.id;
        physics.batchId = 1;
        physics.name = "Physics Class 10 Fee";
        physics.totalStructureFee = 12000;
        physics.discount = 2000;
        physics.taxType = 2;
        physics.taxValue = 18f;
        physics.dateOfJoining = today.minusMonths(3).toString();
        FeeInstalment first = feeInstalment(5000, today.minusMonths(2).toString());
        first.paid = true;
        first.receiptDate = today.minusMonths(2).plusDays(1).toString();
        first.paymentMode = "Cash";
        first.amountPaid = 5900;
        first.taxCharged = 18f;
        physics.instalments.add(first);
        physics.instalments.add(feeInstalment(5000, today.plusDays(10).toString()));
        feeRecords.put(physics.id, physics);

        FeeRecord maths = new FeeRecord();
        maths.id = nextFeeId();
        maths.tutorId = asha.roleId;
        maths.studentUserId = priya.id;
        maths.batchId = 2;
        maths.name = "Maths Class 8 Fee";
        maths.totalStructureFee = 6000;
        maths.taxType = 0;
        maths.dateOfJoining = today.minusMonths(1).toString();
        maths.instalments.add(feeInstalment(3000, today.minusDays(5).toString()));
        maths.instalments.add(feeInstalment(3000, today.plusDays(25).toString()));
        feeRecords.put(maths.id, maths);
    }

    FeeInstalment feeInstalment(double amount, String dueDate) {
        FeeInstalment instalment = new FeeInstalment();
        instalment.id = nextFeeId();
        instalment.amount = amount;
        instalment.dueDate = dueDate;
        return instalment;
    }

    // endregion
}
