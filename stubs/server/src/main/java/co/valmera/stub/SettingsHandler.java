// Stand-in for the app's backend: the settings screen, the org's registered users and its grading scale.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * A user's notification choices, and what a tutor admin (a tutor whose account is not "faculty")
 * manages for the org: the store and group study features, the registered students and parents,
 * and the grading scale.
 */
final class SettingsHandler {

    private final Store store;

    SettingsHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "v1/users/me/settings", this::settings);
        router.add("PUT", "v1/users/me/settings", this::updateSettings);
        router.add("PUT", "v1/organizations/current/features", this::updateFeatures);
        router.add("GET", "v1/organizations/current/users", this::registeredUsers);
        router.add("DELETE", "v1/organizations/current/users/{userId}", this::deleteUser);
        router.add("POST", "v1/organizations/current/users/delete", this::deleteUsers);
        router.add("GET", "v1/organizations/current/grading", this::grading);
        router.add("PUT", "v1/organizations/current/grading", this::updateGrading);
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    private Store.User admin(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.TUTOR || "faculty".equals(user.premiumType)) {
            throw new ApiException(403, "Only the institute's admin can change this");
        }
        return user;
    }

    /** -> {"data": {sms, emails, notifications, isContentStoreFeature, isStoreEnabled, isGroupStudyEnabled}}. */
    private JsonElement settings(Request request) {
        return settingsOf(caller(request));
    }

    private JsonObject settingsOf(Store.User user) {
        JsonObject details = store.orgs.get(user.orgId).details;
        JsonObject data = Payloads.userSettings(user);
        for (String key : new String[]{"isContentStoreFeature", "isStoreEnabled", "isGroupStudyEnabled"}) {
            data.addProperty(key, Json.integer(details, key));
        }
        return Json.obj("message", "Settings", "data", data);
    }

    /** Any of {sms, emails, notifications}, each 0 or 1. */
    private JsonElement updateSettings(Request request) {
        Store.User user = caller(request);
        Integer sms = flag(request.body, "sms");
        Integer emails = flag(request.body, "emails");
        Integer notifications = flag(request.body, "notifications");
        if (sms == null && emails == null && notifications == null) throw new ApiException(400, "Nothing to update");
        if (sms != null) user.sms = sms;
        if (emails != null) user.emails = emails;
        if (notifications != null) user.notifications = notifications;
        return settingsOf(user);
    }

    /**
     * Any of {isStoreEnabled, isGroupStudyEnabled}, each 0 or 1. The store can be switched only
     * where the org has it (isContentStoreFeature), group study only where it is not -1.
     */
    private JsonElement updateFeatures(Request request) {
        Store.User user = admin(request);
        JsonObject details = store.orgs.get(user.orgId).details;
        Integer storeEnabled = flag(request.body, "isStoreEnabled");
        Integer groupStudy = flag(request.body, "isGroupStudyEnabled");
        if (storeEnabled == null && groupStudy == null) throw new ApiException(400, "Nothing to update");
        if (storeEnabled != null && !Integer.valueOf(1).equals(Json.integer(details, "isContentStoreFeature"))) {
            throw new ApiException(400, "The content store is not available for this institute");
        }
        if (groupStudy != null && Integer.valueOf(-1).equals(Json.integer(details, "isGroupStudyEnabled"))) {
            throw new ApiException(400, "Group study is not available for this institute");
        }
        if (storeEnabled != null) details.addProperty("isStoreEnabled", storeEnabled);
        if (groupStudy != null) details.addProperty("isGroupStudyEnabled", groupStudy);
        return settingsOf(user);
    }

    private static Integer flag(JsonObject body, String key) {
        if (!body.has(key) || body.get(key).isJsonNull()) return null;
        int value;
        try {
            value = body.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw new ApiException(400, key + " must be 0 or 1");
        }
        if (value != 0 && value != 1) throw new ApiException(400, key + " must be 0 or 1");
        return value;
    }

    /** -> {"data": {count, users: [{id, name, mobile, imageUrl, type}]}}: the org's signed-up students and parents. */
    private JsonElement registeredUsers(Request request) {
        return registeredUsersOf(admin(request), "Registered users");
    }

    private JsonObject registeredUsersOf(Store.User admin, String message) {
        JsonArray users = new JsonArray();
        for (Store.User user : store.users.values()) {
            if (isRegistered(admin, user)) {
                users.add(Json.obj("id", user.id, "name", user.name, "mobile", user.mobile,
                        "imageUrl", user.imageUrl, "type", user.type));
            }
        }
        return Json.obj("message", message, "data", Json.obj("count", users.size(), "users", users));
    }

    /** Removes a registered student or parent of the admin's org, with their sessions and memberships. */
    private JsonElement deleteUser(Request request) {
        Store.User admin = admin(request);
        Store.User user = store.users.get(request.intParam("userId"));
        if (user == null || !isRegistered(admin, user)) throw new ApiException(404, "No such registered user");
        delete(user);
        return Json.message(user.name + " deleted");
    }

    private void delete(Store.User user) {
        store.removeUser(user);
        store.notifications.removeIf(notification -> Integer.valueOf(user.id).equals(Json.integer(notification, "userId")));
    }

    /**
     * {userIds}: deletes every one of them, or none when one is not a registered user of the org,
     * and answers the registered users left, as the list does.
     */
    private JsonElement deleteUsers(Request request) {
        Store.User admin = admin(request);
        JsonElement value = request.body.get("userIds");
        if (value == null || !value.isJsonArray() || value.getAsJsonArray().size() == 0) throw new ApiException(400, "userIds is required");
        java.util.List<Store.User> users = new java.util.ArrayList<>();
        for (JsonElement id : value.getAsJsonArray()) {
            Store.User user;
            try {
                user = store.users.get(id.getAsInt());
            } catch (RuntimeException e) {
                throw new ApiException(400, "Invalid user id " + id);
            }
            if (user == null || !isRegistered(admin, user)) throw new ApiException(404, "No such registered user: " + id);
            if (!users.contains(user)) users.add(user);
        }
        for (Store.User user : users) delete(user);
        return registeredUsersOf(admin, users.size() + " users deleted");
    }

    private static boolean isRegistered(Store.User admin, Store.User user) {
        return user.orgId == admin.orgId && user.signedUp && (user.type == Store.STUDENT || user.type == Store.PARENT);
    }

    /** -> {"data": {"grades": [{name, minPercentage}]}}, highest grade first. */
    private JsonElement grading(Request request) {
        Store.User user = caller(request);
        return Json.obj("message", "Grading", "data", Json.obj("grades", store.gradingOf(user.orgId).deepCopy()));
    }

    /**
     * {grades: [{name, minPercentage}]}: names distinct and not blank, percentages from 0 to 100,
     * falling from each grade to the next, and the last grade at 0 so every mark has one.
     */
    private JsonElement updateGrading(Request request) {
        Store.User admin = admin(request);
        JsonElement value = request.body.get("grades");
        if (value == null || !value.isJsonArray() || value.getAsJsonArray().size() == 0) {
            throw new ApiException(400, "grades is required");
        }
        JsonArray grades = new JsonArray();
        Set<String> names = new HashSet<>();
        int previous = 101;
        for (JsonElement element : value.getAsJsonArray()) {
            if (!element.isJsonObject()) throw new ApiException(400, "Each grade needs a name and a minimum percentage");
            String name = Json.str(element.getAsJsonObject(), "name");
            Integer minimum = Json.integer(element.getAsJsonObject(), "minPercentage");
            if (Json.isBlank(name) || minimum == null) throw new ApiException(400, "Each grade needs a name and a minimum percentage");
            name = name.trim();
            if (!names.add(name.toLowerCase())) throw new ApiException(400, "Grade " + name + " appears twice");
            if (minimum < 0 || minimum > 100) throw new ApiException(400, "Percentages go from 0 to 100");
            if (minimum >= previous) throw new ApiException(400, "Each grade needs a lower minimum than the one before it");
            previous = minimum;
            grades.add(Json.obj("name", name, "minPercentage", minimum));
        }
        if (previous != 0) throw new ApiException(400, "The last grade must start at 0");
        store.gradings.put(admin.orgId, grades);
        return Json.obj("message", "Grading saved", "data", Json.obj("grades", grades.deepCopy()));
    }
}
