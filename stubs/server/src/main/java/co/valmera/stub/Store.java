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
    }

    /** An online course a tutor sells; its members are the students who bought it. */
    static final class Course {
        int id;
        int orgId;
        String name;
        int ownerTutorId;
        final Map<Integer, Integer> members = new LinkedHashMap<>();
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
}
