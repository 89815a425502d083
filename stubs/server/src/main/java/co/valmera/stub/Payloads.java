// Stand-in for the app's backend: the user, org and login JSON several handlers send.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Builds the JSON the app's parsers read: the login payload (UserLoginDetails.parseLoginDetails),
 * the profile payload (parseUserDetails) and the organization details, all from the store.
 */
final class Payloads {

    private Payloads() {
    }

    /** A UserBaseModel. */
    static JsonObject user(Store.User user) {
        return Json.obj(
                "id", user.id,
                "name", user.name,
                "email", user.email,
                "mobile", user.mobile,
                "imageUrl", user.imageUrl,
                "dob", user.dob,
                "bio", user.bio,
                "type", user.type);
    }

    /** A StudentBaseModel: the user plus its student fields. */
    static JsonObject student(Store.User student) {
        JsonObject json = user(student);
        json.addProperty("studentId", student.roleId);
        json.addProperty("isStudentActive", student.isStudentActive);
        json.addProperty("signedUp", student.signedUp ? 1 : 0);
        return json;
    }

    /** The organization details, with the counts computed from the users the store holds. */
    static JsonObject organization(Store store, Store.Org org) {
        int totalStudents = 0;
        int totalSignedUp = 0;
        for (Store.User user : store.users.values()) {
            if (user.orgId != org.id) continue;
            if (user.type == Store.STUDENT) totalStudents++;
            if (user.signedUp && user.type != Store.GUEST) totalSignedUp++;
        }
        JsonObject json = org.details.deepCopy();
        json.addProperty("orgId", org.id);
        json.addProperty("orgCode", org.code);
        json.addProperty("orgName", org.name);
        json.addProperty("orgCreatedDate", org.createdDate);
        json.addProperty("appUsageStartDate", org.appUsageStartDate);
        json.addProperty("totalStudents", totalStudents);
        json.addProperty("totalSignedUp", totalSignedUp);
        int totalStudyMaterial = 0;
        for (Store.StudyFile file : store.studyFiles.values()) if (file.orgId == org.id) totalStudyMaterial++;
        json.addProperty("totalStudyMaterial", totalStudyMaterial);
        return json;
    }

    static JsonObject userSettings(Store.User user) {
        return Json.obj("emails", user.emails, "notifications", user.notifications, "sms", user.sms);
    }

    /** {"message", "data": {user, userSettings, organization, tokens, role keys}}. */
    static JsonObject login(Store store, Store.User user, Store.Session session, String message) {
        JsonObject data = new JsonObject();
        data.add("user", user(user));
        data.add("userSettings", userSettings(user));
        data.add("organization", organization(store, store.orgs.get(user.orgId)));
        data.addProperty("token", session.accessToken);
        data.addProperty("refreshToken", session.refreshToken);
        data.addProperty("tokenExpiryTime", session.expiresAt);
        data.addProperty("userCreatedDate", user.createdDate);
        addRoleKeys(store, user, data);
        return Json.obj("message", message, "data", data);
    }

    /** {"data": {"responseData": {user, userSettings, role keys}}}. */
    static JsonObject userDetails(Store store, Store.User user) {
        JsonObject responseData = new JsonObject();
        responseData.add("user", user(user));
        responseData.add("userSettings", userSettings(user));
        responseData.addProperty("userCreatedDate", user.createdDate);
        addRoleKeys(store, user, responseData);
        if (user.type == Store.TUTOR) {
            // The parser needs the key; nothing in the store describes an upgrade offer.
            responseData.add("upgradeToPro", JsonNull.INSTANCE);
        }
        return Json.obj("data", Json.obj("responseData", responseData));
    }

    /** The keys of the user's role, each present even when its value is null. */
    private static void addRoleKeys(Store store, Store.User user, JsonObject into) {
        switch (user.type) {
            case Store.STUDENT:
                into.addProperty("studentId", user.roleId);
                into.addProperty("course", user.course);
                into.addProperty("institution", user.institution);
                JsonArray parents = new JsonArray();
                for (Store.User other : store.users.values()) {
                    if (other.type == Store.PARENT && other.childUserIds.contains(user.id)) parents.add(user(other));
                }
                into.add("parents", parents);
                break;
            case Store.PARENT:
                into.addProperty("parentId", user.roleId);
                JsonArray children = new JsonArray();
                for (int childId : user.childUserIds) children.add(student(store.users.get(childId)));
                into.add("children", children);
                break;
            case Store.TUTOR:
                into.addProperty("tutorId", user.roleId);
                into.addProperty("qualification", user.qualification);
                into.addProperty("experience", user.experience);
                into.addProperty("premiumExpiry", user.premiumExpiry);
                into.addProperty("premiumStatus", user.premiumStatus);
                into.addProperty("premiumType", user.premiumType);
                break;
            case Store.GUEST:
                into.addProperty("guestId", user.roleId);
                break;
            default:
                break;
        }
    }
}
