// Stand-in for the app's backend: a student's parents, and a tutor's edits to a student's or parent's details.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * What a tutor changes about the org's students and parents: adding a parent to a student (a new
 * user who has not signed up, or a parent the org has already), taking one off, and a name or
 * (before sign-up) a mobile number. Students and parents are named by their role ids.
 */
final class StudentParentHandler {

    private final Store store;

    StudentParentHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("POST", "v1/students/{studentId}/parents", this::addParent);
        router.add("DELETE", "v1/students/{studentId}/parents/{parentId}", this::deleteParent);
        router.add("PUT", "v1/profiles/{roleType}/{roleId}", this::updateProfile);
    }

    private Store.User tutor(Request request) {
        Store.User caller = store.users.get(store.authenticate(request.bearer()).userId);
        if (caller.type != Store.TUTOR) throw new ApiException(403, "Only tutors can do this");
        return caller;
    }

    /** The org's user of this role and role id; 404 otherwise. */
    private Store.User member(Store.User tutor, int type, int roleId) {
        Store.User user = store.userByRoleId(type, roleId);
        if (user == null || user.orgId != tutor.orgId) {
            throw new ApiException(404, "No " + (type == Store.STUDENT ? "student " : "parent ") + roleId);
        }
        return user;
    }

    private static String mobile(JsonObject body) {
        String mobile = Json.str(body, "mobile");
        if (Json.isBlank(mobile)) throw new ApiException(400, "mobile is required");
        mobile = mobile.trim().replaceFirst("^\\+", "");
        if (!mobile.matches("[0-9]{8,15}")) throw new ApiException(400, "Invalid mobile number");
        return mobile;
    }

    private static String name(JsonObject body) {
        String name = Json.str(body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "name is required");
        return name.trim();
    }

    private static JsonObject userJson(Store.User user) {
        JsonObject json = Payloads.user(user);
        json.addProperty(user.type == Store.STUDENT ? "studentId" : "parentId", user.roleId);
        json.addProperty("signedUp", user.signedUp ? 1 : 0);
        return json;
    }

    /**
     * {name, mobile}: the parent with that number joins the student's parents; a number the org
     * does not know becomes a new parent who has not signed up yet.
     */
    private JsonElement addParent(Request request) {
        Store.User tutor = tutor(request);
        Store.User student = member(tutor, Store.STUDENT, request.intParam("studentId"));
        String name = name(request.body);
        String mobile = mobile(request.body);
        Store.User parent = store.userByMobile(tutor.orgId, mobile);
        if (parent == null) {
            parent = new Store.User();
            parent.orgId = tutor.orgId;
            parent.type = Store.PARENT;
            parent.name = name;
            parent.mobile = mobile;
            parent.createdDate = Store.now();
            parent.signedUp = false;
            store.addUser(parent);
        } else if (parent.type != Store.PARENT) {
            throw new ApiException(400, "This number belongs to someone who is not a parent");
        } else if (parent.childUserIds.contains(student.id)) {
            throw new ApiException(400, parent.name + " is already a parent of " + student.name);
        }
        parent.childUserIds.add(student.id);
        return Json.obj("message", parent.name + " added as a parent of " + student.name, "data", userJson(parent));
    }

    /** Takes the parent off the student; a parent left with no children leaves the org. */
    private JsonElement deleteParent(Request request) {
        Store.User tutor = tutor(request);
        Store.User student = member(tutor, Store.STUDENT, request.intParam("studentId"));
        Store.User parent = member(tutor, Store.PARENT, request.intParam("parentId"));
        if (!parent.childUserIds.remove(Integer.valueOf(student.id))) {
            throw new ApiException(404, parent.name + " is not a parent of " + student.name);
        }
        if (parent.childUserIds.isEmpty()) store.removeUser(parent);
        return Json.message(parent.name + " removed as a parent of " + student.name);
    }

    /**
     * {name, mobile?, batchCode?}: the mobile can change only before sign-up and must not be
     * anyone else's in the org. With batchCode, the student (or one of the parent's children)
     * must be in that batch.
     */
    private JsonElement updateProfile(Request request) {
        Store.User tutor = tutor(request);
        int type = request.intParam("roleType");
        if (type != Store.STUDENT && type != Store.PARENT) throw new ApiException(400, "Only students and parents can be edited here");
        Store.User user = member(tutor, type, request.intParam("roleId"));
        String name = name(request.body);

        String batchCode = Json.str(request.body, "batchCode");
        if (!Json.isBlank(batchCode)) {
            Store.Batch batch = store.batchByCode(tutor.orgId, batchCode);
            if (batch == null) throw new ApiException(404, "No batch " + batchCode);
            boolean inBatch = type == Store.STUDENT ? batch.members.containsKey(user.id)
                    : user.childUserIds.stream().anyMatch(batch.members::containsKey);
            if (!inBatch) throw new ApiException(403, user.name + " is not in " + batch.name);
        }

        String mobile = null;
        if (request.body.has("mobile") && !request.body.get("mobile").isJsonNull()) {
            mobile = mobile(request.body);
            if (!mobile.equals(user.mobile)) {
                if (user.signedUp) throw new ApiException(400, "The mobile number can't be changed after sign-up");
                if (store.userByMobile(tutor.orgId, mobile) != null) throw new ApiException(400, "This number belongs to someone else");
            }
        }
        user.name = name;
        if (mobile != null) user.mobile = mobile;
        return Json.obj("message", "Profile updated", "data", userJson(user));
    }
}
