// Stand-in for the app's backend: the home screens' tabs and data, the drawer (and a parent's student links), the unread count and the version check.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * What a home screen shows: the tabs and drawer options of the caller's role, the tutor's help
 * line and subscription offer (from the tutor's premium state), toolbar icons, a survey and the
 * prompts waiting for the user, the unread notifications, and whether an app version is current.
 */
final class HomeHandler {

    /** The app release of an org that the version check compares with. */
    static final class Release {
        String versionName;
        /** Versions below this one must update. */
        String minVersionName;
        boolean inAppUpdate;
        String title;
        String message;
    }

    private static final DateTimeFormatter EXPIRY_FORMAT = DateTimeFormatter.ofPattern("d MMM yyyy").withZone(ZoneOffset.UTC);

    /** The tabs' placeholder icons, one PNG per tab screen, served at /icons/SCREEN.png. */
    private static final Path ICONS = Paths.get("stubs", "server", "icons");

    private final Store store;
    private final Supplier<String> baseUrl;

    /** orgCode -> release. */
    final Map<String, Release> releases = new HashMap<>();
    /** role type -> the home's bottom tabs, in order. */
    final Map<Integer, JsonArray> tabsByRole = new HashMap<>();
    /** role type -> the drawer's options. */
    final Map<Integer, JsonArray> drawerOptionsByRole = new HashMap<>();
    /** role type -> toolbar icons of the home. */
    final Map<Integer, JsonArray> toolbarItemsByRole = new HashMap<>();
    /** orgId -> SurveyMonkey collector hash of the org's current survey. */
    final Map<Integer, String> surveyHashes = new HashMap<>();
    /** orgId -> the app-sharing prompt (AppSharingData) the org's homes offer. */
    final Map<Integer, JsonObject> appSharing = new HashMap<>();
    /** userId -> {deeplink, showCategory, askFeedback}, handed out once with the next home data. */
    final Map<Integer, JsonObject> pendingPrompts = new HashMap<>();
    /** The tutors' help line. */
    JsonObject callHelp;

    HomeHandler(Store store, Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
        seed();
    }

    void register(Router router) {
        router.add("GET", "v1/app/version", this::version);
        router.add("GET", "v1/notifications/unread-count", this::unreadCount);
        router.add("GET", "v1/drawer/options", this::drawerOptions);
        router.add("GET", "v1/home/tabs", this::tabs);
        router.add("GET", "v1/home", this::home);
        router.add("GET", "v1/parents/me/students", this::studentsToLink);
        router.add("POST", "v1/parents/me/children", this::linkChild);
    }

    /** The content the app cannot create itself. */
    private void seed() {
        for (Store.Org org : store.orgs.values()) {
            Release release = new Release();
            release.versionName = "1.4.37.1";
            release.minVersionName = "1.4.30.0";
            release.inAppUpdate = false;
            release.title = "Update available";
            release.message = "A new version of " + org.name + " is available.";
            releases.put(org.code, release);
        }
        tabsByRole.put(Store.TUTOR, tabs("SCREEN_HOME", "Home", "SCREEN_BATCHES", "Batches", "SCREEN_TIMETABLE", "Timetable",
                "SCREEN_CHATS", "Chats", "SCREEN_REPORTS", "Reports"));
        tabsByRole.put(Store.STUDENT, tabs("SCREEN_HOME", "Home", "SCREEN_BATCHES", "Batches", "SCREEN_TIMETABLE", "Timetable",
                "SCREEN_CHATS", "Chats", "SCREEN_STORE", "Store"));
        tabsByRole.put(Store.PARENT, tabs("SCREEN_HOME", "Home", "SCREEN_BATCHES", "Batches", "SCREEN_TIMETABLE", "Timetable",
                "SCREEN_CHATS", "Chats", "SCREEN_PROFILE", "Profile"));
        tabsByRole.put(Store.GUEST, tabs("SCREEN_HOME", "Home", "SCREEN_STORE", "Store"));

        drawerOptionsByRole.put(Store.TUTOR, options("Timetable", "Drawer_Timetable", "SCREEN_TIMETABLE",
                "Marketing collateral", "Drawer_Marketing collateral", "SCREEN_MARKETING_COLLATERAL",
                "Help", "Drawer_Help", "SCREEN_HELP_CHAT"));
        drawerOptionsByRole.put(Store.STUDENT, options("Timetable", "Drawer_Timetable", "SCREEN_TIMETABLE",
                "Store", "Drawer_Store", "SCREEN_STORE", "Help", "Drawer_Help", "SCREEN_HELP_CHAT"));
        drawerOptionsByRole.put(Store.PARENT, options("Timetable", "Drawer_Timetable", "SCREEN_TIMETABLE",
                "Help", "Drawer_Help", "SCREEN_HELP_CHAT"));
        drawerOptionsByRole.put(Store.GUEST, options("Store", "", "SCREEN_STORE"));

        callHelp = Json.obj("title", "Need help?", "description", "Call us to set up your classes.", "mobile", "919000000100");
    }

    /** ?orgCode=&versionName= -> {"data": {toUpdate, versionName, isEnableInAppUpdate, isForceUpdate, title, message}}. */
    private JsonElement version(Request request) {
        Release release = releases.get(request.query.get("orgCode"));
        if (release == null) throw new ApiException(404, "Organization not found");
        String versionName = request.query.get("versionName");
        if (Json.isBlank(versionName)) throw new ApiException(400, "versionName is required");
        boolean outdated = !versionName.equals(release.versionName);
        return Json.obj("data", Json.obj(
                "toUpdate", outdated ? 1 : 0,
                "versionName", release.versionName,
                "isEnableInAppUpdate", release.inAppUpdate,
                "isForceUpdate", outdated && compareVersions(versionName, release.minVersionName) < 0,
                "title", release.title,
                "message", release.message));
    }

    /** -> {"data": {"count": unread notifications of the caller}}. */
    private JsonElement unreadCount(Request request) {
        Store.User user = caller(request);
        store.deliverDueNotifications();
        int count = 0;
        for (JsonObject notification : store.notifications) {
            Integer userId = Json.integer(notification, "userId");
            boolean read = notification.has("read") && notification.get("read").getAsBoolean();
            if (userId != null && userId == user.id && !read) count++;
        }
        return Json.obj("data", Json.obj("count", count));
    }

    /** -> {"data": {"options": [...]}} of the caller's role. */
    private JsonElement drawerOptions(Request request) {
        Store.User user = caller(request);
        return Json.obj("data", Json.obj("options", copyOf(drawerOptionsByRole.get(user.type))));
    }

    /** -> {"data": {tabs, callHelp (tutors), subscription (tutors: from their premium state)}}. */
    private JsonElement tabs(Request request) {
        Store.User user = caller(request);
        JsonObject data = new JsonObject();
        JsonArray tabs = copyOf(tabsByRole.get(user.type));
        for (JsonElement tab : tabs) {
            String icon = baseUrl.get() + "icons/" + tab.getAsJsonObject().get("screen").getAsString() + ".png";
            tab.getAsJsonObject().addProperty("imageUrl", icon);
            tab.getAsJsonObject().addProperty("selectedImageUrl", icon);
        }
        data.add("tabs", tabs);
        data.add("callHelp", user.type == Store.TUTOR ? callHelp.deepCopy() : JsonNull.INSTANCE);
        data.add("subscription", user.type == Store.TUTOR ? subscription(user) : JsonNull.INSTANCE);
        return Json.obj("data", data);
    }

    /** -> {"data": {toolbarItems, appSharing, surveyHash, deeplink, showCategory, askFeedback}}. */
    private JsonElement home(Request request) {
        Store.User user = caller(request);
        JsonObject prompts = pendingPrompts.remove(user.id);
        if (prompts == null) prompts = new JsonObject();
        JsonObject data = new JsonObject();
        data.add("toolbarItems", copyOf(toolbarItemsByRole.get(user.type)));
        JsonObject sharing = appSharing.get(user.orgId);
        data.add("appSharing", sharing == null ? JsonNull.INSTANCE : sharing.deepCopy());
        data.addProperty("surveyHash", surveyHashes.get(user.orgId));
        data.add("deeplink", prompts.has("deeplink") ? prompts.get("deeplink") : JsonNull.INSTANCE);
        data.addProperty("showCategory", prompts.has("showCategory") ? prompts.get("showCategory").getAsInt() : 0);
        data.addProperty("askFeedback", prompts.has("askFeedback") ? prompts.get("askFeedback").getAsInt() : 0);
        return Json.obj("data", data);
    }

    /** ?query= (name or mobile, empty for all) -> {"data": {"students": [...]}}: the org's signed-up students not yet the parent's. */
    private JsonElement studentsToLink(Request request) {
        Store.User parent = parent(request);
        String query = request.query.getOrDefault("query", "").trim().toLowerCase();
        JsonArray students = new JsonArray();
        for (Store.User user : store.users.values()) {
            if (user.type != Store.STUDENT || user.orgId != parent.orgId || !user.signedUp) continue;
            if (parent.childUserIds.contains(user.id)) continue;
            if (!query.isEmpty() && !String.valueOf(user.name).toLowerCase().contains(query)
                    && !String.valueOf(user.mobile).contains(query)) continue;
            students.add(Payloads.student(user));
        }
        return Json.obj("data", Json.obj("students", students));
    }

    /** {studentId}: the org's student (by student id) becomes one of the parent's children. */
    private JsonElement linkChild(Request request) {
        Store.User parent = parent(request);
        Integer studentId = Json.integer(request.body, "studentId");
        if (studentId == null) throw new ApiException(400, "studentId is required");
        for (Store.User user : store.users.values()) {
            if (user.type == Store.STUDENT && user.orgId == parent.orgId && user.roleId == studentId) {
                if (parent.childUserIds.contains(user.id)) throw new ApiException(409, "Student already linked");
                parent.childUserIds.add(user.id);
                return Json.message("Student linked");
            }
        }
        throw new ApiException(404, "Student not found");
    }

    private Store.User parent(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.PARENT) throw new ApiException(403, "Only parents link students");
        return user;
    }

    private JsonObject subscription(Store.User tutor) {
        if (tutor.premiumStatus == 1) {
            String till = tutor.premiumExpiry == null ? "" : " till " + EXPIRY_FORMAT.format(Instant.ofEpochMilli(tutor.premiumExpiry));
            return Json.obj("title", "Premium plan", "description", "Your premium plan is active" + till + ".");
        }
        return Json.obj("title", "Upgrade to premium", "description", "Get unlimited batches, tests and live classes.");
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    /** Dotted versions compared number by number; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parsePart(left[i]) : 0;
            int r = i < right.length ? parsePart(right[i]) : 0;
            if (l != r) return Integer.compare(l, r);
        }
        return 0;
    }

    private static int parsePart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(400, "Invalid versionName");
        }
    }

    private static JsonArray copyOf(JsonArray array) {
        return array == null ? new JsonArray() : array.deepCopy();
    }

    /** Serves /icons/NAME.png from the icons folder. */
    static HttpHandler icons() {
        return (HttpExchange exchange) -> {
            String name = exchange.getRequestURI().getPath().replaceAll("^/+icons/", "");
            Path file = ICONS.resolve(name);
            if (!"GET".equals(exchange.getRequestMethod()) || !name.matches("[A-Z_]+\\.png") || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            } catch (IOException e) {
                exchange.close();
            }
        };
    }

    /** Tabs from screen/name pairs; their icons' addresses are added as they are sent. */
    private static JsonArray tabs(String... screensAndNames) {
        JsonArray tabs = new JsonArray();
        for (int i = 0; i < screensAndNames.length; i += 2) {
            tabs.add(Json.obj("screen", screensAndNames[i], "name", screensAndNames[i + 1], "query", null,
                    "imageUrl", null, "selectedImageUrl", null, "isHighlighted", 0, "isNew", 0));
        }
        return tabs;
    }

    /** Options from displayName/drawerAction/screen triples. */
    private static JsonArray options(String... triples) {
        JsonArray options = new JsonArray();
        for (int i = 0; i < triples.length; i += 3) {
            options.add(Json.obj("displayName", triples[i], "iconUrl", null, "drawerAction", triples[i + 1],
                    "deeplink", Json.obj("screen", triples[i + 2])));
        }
        return options;
    }
}
