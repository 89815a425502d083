// Stand-in for the app's backend: user profiles, their tabs and pictures, and uploaded files.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * A user's profile as another user of the org sees it: the header, the tabs of the user's role and
 * each tab's rows, all computed from the store. Tutors change a profile (picture, a student's
 * status, removal); users change their own picture. Uploaded files are kept and served back.
 */
final class ProfileHandler {

    private static final DecimalFormat MARKS = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    private final Store store;
    private final Supplier<String> baseUrl;
    private final HomeworkReviewHandler homeworkReview;

    ProfileHandler(Store store, Supplier<String> baseUrl, HomeworkReviewHandler homeworkReview) {
        this.store = store;
        this.baseUrl = baseUrl;
        this.homeworkReview = homeworkReview;
    }

    void register(Router router) {
        router.add("GET", "v1/users/{userId}/profile", this::profile);
        router.add("GET", "v1/users/{userId}/profile/{tabName}", this::tab);
        router.add("GET", "v1/users/{userId}/batches", this::userBatches);
        router.add("PUT", "v1/users/{userId}/profile-picture", this::picture);
        router.add("PUT", "v1/students/{studentId}/status", this::studentStatus);
        router.add("DELETE", "v1/users/{userId}", this::remove);
        router.add("POST", "v1/attachments", this::upload);
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    /** The org's user named by the path's userId; 404 otherwise. */
    private Store.User user(Request request, Store.User caller) {
        Store.User user = store.users.get(request.intParam("userId"));
        if (user == null || user.orgId != caller.orgId) throw new ApiException(404, "No user " + request.params.get("userId"));
        return user;
    }

    private static void requireTutor(Store.User caller) {
        if (caller.type != Store.TUTOR) throw new ApiException(403, "Only tutors can do this");
    }

    /** -> {"data": {"metaData": {...}, "tabs": [{tabName, title}]}}. */
    private JsonElement profile(Request request) {
        Store.User user = user(request, caller(request));
        JsonObject metaData = Json.obj(
                "userId", user.id,
                "studentId", user.type == Store.STUDENT ? user.roleId : -1,
                "name", user.name,
                "imageUrl", user.imageUrl,
                "mobile", user.mobile,
                "email", user.email,
                "type", user.type,
                "isActive", user.type == Store.STUDENT ? user.isStudentActive : 1);
        JsonArray tabs = new JsonArray();
        for (String tab : tabsOf(user.type)) tabs.add(Json.obj("tabName", tab, "title", Character.toUpperCase(tab.charAt(0)) + tab.substring(1)));
        return Json.obj("data", Json.obj("metaData", metaData, "tabs", tabs));
    }

    private static List<String> tabsOf(int type) {
        switch (type) {
            case Store.STUDENT:
                return List.of("info", "batches", "courses", "performance", "assignments", "payments");
            case Store.TUTOR:
                return List.of("info", "batches", "courses");
            case Store.PARENT:
                return List.of("info", "payments");
            default:
                return List.of("info");
        }
    }

    /** -> {"data": {"items": [{title, subtitle}]}}; the info tab also names the user and status. */
    private JsonElement tab(Request request) {
        Store.User user = user(request, caller(request));
        String tabName = request.params.get("tabName");
        if (!tabsOf(user.type).contains(tabName) || "batches".equals(tabName)) {
            throw new ApiException(404, "No " + tabName + " tab for this user");
        }
        JsonArray items = new JsonArray();
        JsonObject data = new JsonObject();
        switch (tabName) {
            case "info":
                info(user, items);
                data.addProperty("name", user.name);
                if (user.type == Store.STUDENT) data.addProperty("isActive", user.isStudentActive);
                break;
            case "courses":
                for (Store.Course course : store.courses.values()) {
                    if (course.orgId != user.orgId) continue;
                    if (user.type == Store.TUTOR && course.ownerTutorId == user.roleId) {
                        items.add(item(course.name, course.members.size() + " students"));
                    } else if (course.members.containsKey(user.id)) {
                        items.add(item(course.name, course.members.get(user.id) == 1 ? "Active" : "Inactive"));
                    }
                }
                break;
            case "payments":
                for (Store.FeeRecord record : store.feeRecords.values()) {
                    if (record.studentUserId != user.id && !user.childUserIds.contains(record.studentUserId)) continue;
                    for (Store.FeeInstalment instalment : record.instalments) {
                        if (instalment.paid) items.add(item(record.name, String.format(Locale.US, "₹%.2f paid on %s (%s)",
                                instalment.amountPaid, instalment.receiptDate, instalment.paymentMode)));
                    }
                }
                break;
            default:
                // assignments and performance: the homework and test results of the batches the user is active in
                TestPerformanceHandler results = new TestPerformanceHandler(store, baseUrl);
                for (Store.Batch batch : store.batches.values()) {
                    if (!Integer.valueOf(1).equals(batch.members.get(user.id))) continue;
                    if ("assignments".equals(tabName)) {
                        for (Store.Homework homework : batch.homework) items.add(item(homework.title, "Due " + homework.dueDate
                                + (homeworkReview.submitted(homework.id, user.id) ? ", submitted" : ", not submitted")));
                        continue;
                    }
                    for (JsonObject test : batch.tests) {
                        List<Double> scores = results.attempts(batch, test).get(user.id);
                        Double max = TestPerformanceHandler.maxMarks(test);
                        if (scores != null) items.add(item(Json.str(test, "testName"), MARKS.format(scores.get(0)) + (max == null ? "" : " / " + MARKS.format(max))));
                    }
                }
                break;
        }
        data.add("items", items);
        return Json.obj("data", data);
    }

    private void info(Store.User user, JsonArray items) {
        addItem(items, "Mobile", user.mobile == null ? null : "+" + user.mobile);
        addItem(items, "Email", user.email);
        switch (user.type) {
            case Store.STUDENT:
                addItem(items, "Status", user.isStudentActive == 1 ? "Active" : "Inactive");
                addItem(items, "Course", user.course);
                addItem(items, "Institution", user.institution);
                List<String> parents = new ArrayList<>();
                for (Store.User other : store.users.values()) {
                    if (other.type == Store.PARENT && other.childUserIds.contains(user.id)) parents.add(other.name);
                }
                if (!parents.isEmpty()) addItem(items, "Parents", String.join(", ", parents));
                break;
            case Store.PARENT:
                List<String> children = new ArrayList<>();
                for (int childId : user.childUserIds) {
                    Store.User child = store.users.get(childId);
                    if (child != null) children.add(child.name);
                }
                if (!children.isEmpty()) addItem(items, "Children", String.join(", ", children));
                break;
            case Store.TUTOR:
                addItem(items, "Qualification", user.qualification);
                if (user.experience >= 0) addItem(items, "Experience", user.experience + " years");
                break;
            default:
                break;
        }
        addItem(items, "Joined", user.createdDate);
    }

    private static void addItem(JsonArray items, String title, String subtitle) {
        if (!Json.isBlank(subtitle)) items.add(item(title, subtitle));
    }

    private static JsonObject item(String title, String subtitle) {
        return Json.obj("title", title, "subtitle", subtitle);
    }

    /** -> {"data": {"batches": [...]}}: a tutor's own batches, anyone else's memberships. */
    private JsonElement userBatches(Request request) {
        Store.User user = user(request, caller(request));
        JsonArray list = new JsonArray();
        for (Store.Batch batch : store.batches.values()) {
            if (batch.orgId != user.orgId) continue;
            boolean owns = user.type == Store.TUTOR && batch.ownerTutorId == user.roleId;
            if (owns || batch.members.containsKey(user.id)) list.add(BatchHandler.batch(store, batch));
        }
        return Json.obj("data", Json.obj("batches", list));
    }

    /** {imageUrl}: the user's own picture, or anyone's for a tutor; empty removes it. */
    private JsonElement picture(Request request) {
        Store.User caller = caller(request);
        Store.User user = user(request, caller);
        if (caller.id != user.id) requireTutor(caller);
        if (!request.body.has("imageUrl")) throw new ApiException(400, "imageUrl is required");
        String url = Json.str(request.body, "imageUrl");
        user.imageUrl = Json.isBlank(url) ? null : url;
        return Json.message(user.imageUrl == null ? "Profile picture removed" : "Profile picture updated");
    }

    /** {isActive}: 1 or 0, the student's status in the org. */
    private JsonElement studentStatus(Request request) {
        Store.User caller = caller(request);
        requireTutor(caller);
        Store.User student = store.userByRoleId(Store.STUDENT, request.intParam("studentId"));
        if (student == null || student.orgId != caller.orgId) throw new ApiException(404, "No student " + request.params.get("studentId"));
        Integer isActive = Json.integer(request.body, "isActive");
        if (isActive == null || (isActive != 0 && isActive != 1)) throw new ApiException(400, "isActive must be 0 or 1");
        student.isStudentActive = isActive;
        return Json.message(student.name + (isActive == 1 ? " is now active" : " is now inactive"));
    }

    private JsonElement remove(Request request) {
        Store.User caller = caller(request);
        requireTutor(caller);
        Store.User user = user(request, caller);
        if (user.id == caller.id) throw new ApiException(400, "You cannot remove yourself");
        store.removeUser(user);
        return Json.message(user.name + " removed");
    }

    /** {fileName, fileType, content (base64)} -> {"data": {id, url, fileName, fileType, size}}. */
    private JsonElement upload(Request request) {
        Store.User caller = caller(request);
        String fileName = Json.str(request.body, "fileName");
        String content = Json.str(request.body, "content");
        if (Json.isBlank(fileName) || content == null) throw new ApiException(400, "fileName and content are required");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            throw new ApiException(400, "content is not base64");
        }
        if (bytes.length == 0) throw new ApiException(400, "The file is empty");
        Store.StoredFile file = new Store.StoredFile();
        file.id = store.nextFileId();
        file.ownerUserId = caller.id;
        file.fileName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        file.fileType = Json.str(request.body, "fileType");
        file.bytes = bytes;
        store.files.put(file.id, file);
        return Json.obj("message", "File uploaded", "data", Json.obj(
                "id", file.id,
                "url", baseUrl.get() + "files/" + file.id + "/" + file.fileName,
                "fileName", file.fileName,
                "fileType", file.fileType,
                "size", bytes.length));
    }

    /** Serves an uploaded file's bytes at files/{id}/{fileName}. */
    static HttpHandler files(Store store) {
        return (HttpExchange exchange) -> {
            String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
            Store.StoredFile file = null;
            if (parts.length >= 2 && "GET".equals(exchange.getRequestMethod())) {
                try {
                    synchronized (store) {
                        file = store.files.get(Integer.parseInt(parts[1]));
                    }
                } catch (NumberFormatException ignored) {
                    // Not a file id: answered as not found.
                }
            }
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", file.fileType == null ? "application/octet-stream" : file.fileType);
            exchange.sendResponseHeaders(200, file.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file.bytes);
            } catch (IOException e) {
                exchange.close();
            }
        };
    }
}
