// Stand-in for the app's backend: batches' and courses' students and join requests.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * A tutor's batches and the students in them: paged lists of members (active or inactive) and of
 * join requests, answering requests, adding, removing and (de)activating students. Only tutors
 * of the batch's org may see or change them.
 */
final class BatchHandler {

    private static final String TYPE_REQUESTED = "REQUESTED";
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final Store store;

    BatchHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "v1/batches", this::tutorBatches);
        router.add("POST", "v1/batches", this::createBatch);
        router.add("GET", "v1/batches/{batchCode}/students", this::batchStudents);
        router.add("POST", "v1/batches/{batchCode}/students", this::addStudent);
        router.add("DELETE", "v1/batches/{batchCode}/students/{studentId}", this::removeStudent);
        router.add("PUT", "v1/batches/{batchCode}/students/{studentId}/status", this::studentStatus);
        router.add("POST", "v1/batches/{batchCode}/requests", this::answerRequests);
        router.add("GET", "v1/courses/{courseId}/students", this::courseStudents);
    }

    /** A BatchBaseModel. */
    static JsonObject batch(Store store, Store.Batch batch) {
        Store.User owner = store.userByRoleId(Store.TUTOR, batch.ownerTutorId);
        JsonArray subjects = new JsonArray();
        for (String subject : batch.subjects) subjects.add(subject);
        return Json.obj(
                "batchId", batch.id,
                "batchCode", batch.code,
                "name", batch.name,
                "categoryName", batch.categoryName,
                "courseName", batch.courseName,
                "subjects", subjects,
                "subjectName", batch.subjects.isEmpty() ? null : batch.subjects.get(0),
                "createdDate", batch.createdDate,
                "ownerId", batch.ownerTutorId,
                "ownerPremiumStatus", owner == null ? 0 : owner.premiumStatus,
                "isOnline", batch.online ? 1 : 0,
                "shareMessage", "Join " + batch.name + " on the app with batch code " + batch.code,
                "studentsCount", batch.members.size());
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    private Store.User tutor(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors can manage students");
        return user;
    }

    private Store.Batch batchOf(Request request, Store.User tutor) {
        Store.Batch batch = store.batchByCode(tutor.orgId, request.params.get("batchCode"));
        if (batch == null) throw new ApiException(404, "No batch with code " + request.params.get("batchCode"));
        return batch;
    }

    /** A student of the org by student id (role id); 404 otherwise. */
    private Store.User student(int orgId, int studentId) {
        Store.User student = store.userByRoleId(Store.STUDENT, studentId);
        if (student == null || student.orgId != orgId) throw new ApiException(404, "No student " + studentId);
        return student;
    }

    /** -> {"data": {"batches": [...]}}: the batches the calling tutor owns. */
    private JsonElement tutorBatches(Request request) {
        Store.User tutor = tutor(request);
        JsonArray list = new JsonArray();
        for (Store.Batch batch : store.batches.values()) {
            if (batch.orgId == tutor.orgId && batch.ownerTutorId == tutor.roleId) list.add(batch(store, batch));
        }
        return Json.obj("data", Json.obj("batches", list));
    }

    /** {name} -> {"data": batch}: a new batch with a new code, the calling tutor as its owner. */
    private JsonElement createBatch(Request request) {
        Store.User tutor = tutor(request);
        String name = Json.str(request.body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "Please enter the batch name");
        Store.Batch batch = new Store.Batch();
        batch.id = store.batches.size() + 1;
        batch.orgId = tutor.orgId;
        batch.code = "BATCH" + batch.id;
        batch.name = name.trim();
        batch.createdDate = Store.now();
        batch.ownerTutorId = tutor.roleId;
        store.batches.put(batch.id, batch);
        return Json.obj("data", batch(store, batch));
    }

    /** ?type=CURRENT|REQUESTED&isActive=1|0&page=1&limit=20&search= -> one page, with the counts. */
    private JsonElement batchStudents(Request request) {
        Store.Batch batch = batchOf(request, tutor(request));
        if (TYPE_REQUESTED.equalsIgnoreCase(request.query.get("type"))) {
            List<Store.User> requests = new ArrayList<>();
            for (int userId : batch.requests) requests.add(store.users.get(userId));
            return page(request, requests, null, batch.members);
        }
        return page(request, members(batch.members, activeQuery(request)), batch.members, batch.members);
    }

    private JsonElement courseStudents(Request request) {
        Store.User tutor = tutor(request);
        Store.Course course = store.courses.get(request.intParam("courseId"));
        if (course == null || course.orgId != tutor.orgId) throw new ApiException(404, "No course " + request.params.get("courseId"));
        // A course has no join requests: people join it by buying it.
        if (TYPE_REQUESTED.equalsIgnoreCase(request.query.get("type"))) {
            return page(request, new ArrayList<>(), null, course.members);
        }
        return page(request, members(course.members, activeQuery(request)), course.members, course.members);
    }

    private int activeQuery(Request request) {
        Integer isActive = request.intQuery("isActive");
        return isActive == null ? 1 : isActive;
    }

    private List<Store.User> members(Map<Integer, Integer> members, int isActive) {
        List<Store.User> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> member : members.entrySet()) {
            if (member.getValue() == isActive) list.add(store.users.get(member.getKey()));
        }
        return list;
    }

    /**
     * The search (name or mobile, any case) and page of the list. status gives each student's
     * status in the batch (null: requests, shown inactive); counts are over all members.
     */
    private JsonElement page(Request request, List<Store.User> students, Map<Integer, Integer> status, Map<Integer, Integer> allMembers) {
        String search = request.query.get("search");
        List<Store.User> matching = new ArrayList<>();
        for (Store.User student : students) {
            if (Json.isBlank(search) || contains(student.name, search) || contains(student.mobile, search)) matching.add(student);
        }
        Integer pageQuery = request.intQuery("page");
        Integer limitQuery = request.intQuery("limit");
        int page = pageQuery == null || pageQuery < 1 ? 1 : pageQuery;
        int limit = limitQuery == null || limitQuery < 1 ? DEFAULT_PAGE_SIZE : limitQuery;

        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(matching.size(), page * limit); i++) {
            Store.User student = matching.get(i);
            JsonObject json = Payloads.student(student);
            json.addProperty("isStudentActive", status == null ? 0 : status.get(student.id));
            list.add(json);
        }
        int active = 0;
        for (int value : allMembers.values()) if (value == 1) active++;
        return Json.obj("data", Json.obj(
                "students", list,
                "activeStudentsCount", active,
                "inactiveStudentsCount", allMembers.size() - active,
                "studentsCount", matching.size(),
                "maxStudentAlertMsg", null));
    }

    private static boolean contains(String value, String search) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT));
    }

    /** {studentId, accept}: one pending request, or every one with studentId -1. */
    private JsonElement answerRequests(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOf(request, tutor);
        Integer studentId = Json.integer(request.body, "studentId");
        if (studentId == null || !request.body.has("accept")) throw new ApiException(400, "studentId and accept are required");
        boolean accept = request.body.get("accept").getAsBoolean();
        List<Integer> answered = new ArrayList<>();
        if (studentId == -1) {
            answered.addAll(batch.requests);
        } else {
            Store.User student = student(tutor.orgId, studentId);
            if (!batch.requests.contains(student.id)) throw new ApiException(404, student.name + " has not asked to join " + batch.code);
            answered.add(student.id);
        }
        for (int userId : answered) {
            batch.requests.remove(Integer.valueOf(userId));
            if (accept) batch.members.put(userId, 1);
        }
        return Json.message(answered.size() + (accept ? " request(s) accepted" : " request(s) declined"));
    }

    /** {studentId}: the student joins as active; any join request of theirs is answered by it. */
    private JsonElement addStudent(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOf(request, tutor);
        Integer studentId = Json.integer(request.body, "studentId");
        if (studentId == null) throw new ApiException(400, "studentId is required");
        Store.User student = student(tutor.orgId, studentId);
        if (batch.members.containsKey(student.id)) throw new ApiException(409, student.name + " is already in " + batch.name);
        batch.requests.remove(Integer.valueOf(student.id));
        batch.members.put(student.id, 1);
        return Json.message(student.name + " added to " + batch.name);
    }

    private JsonElement removeStudent(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOf(request, tutor);
        Store.User student = student(tutor.orgId, request.intParam("studentId"));
        if (batch.members.remove(student.id) == null) throw new ApiException(404, student.name + " is not in " + batch.name);
        return Json.message(student.name + " removed from " + batch.name);
    }

    /** {isActive}: 1 or 0. */
    private JsonElement studentStatus(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOf(request, tutor);
        Store.User student = student(tutor.orgId, request.intParam("studentId"));
        Integer isActive = Json.integer(request.body, "isActive");
        if (isActive == null || (isActive != 0 && isActive != 1)) throw new ApiException(400, "isActive must be 0 or 1");
        if (!batch.members.containsKey(student.id)) throw new ApiException(404, student.name + " is not in " + batch.name);
        batch.members.put(student.id, isActive);
        return Json.message(student.name + (isActive == 1 ? " is now active in " : " is now inactive in ") + batch.name);
    }
}
