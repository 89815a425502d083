// Stand-in for the app's backend: a batch's details and tabs, its class timings, attendance and announcements, and adding students to it.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * What a batch's screens read and change. Its members, their parents and the org's tutors see a
 * batch; tutors change its timings, attendance and announcements and add students to it.
 * Attendance is kept per date and class (-1 when no class is scheduled); marking it can text the
 * absent students, paid from the org's SMS credits.
 */
final class BatchDetailsHandler {

    // AppConstants.OFFLINE_BATCH_TABS
    private static final int TAB_ANNOUNCEMENTS = 1;
    private static final int TAB_TESTS = 2;
    private static final int TAB_VIDEOS = 3;
    private static final int TAB_STUDY_MATERIAL = 4;
    private static final int TAB_ATTENDANCE = 5;
    private static final int TAB_ASSIGNMENTS = 6;
    private static final int TAB_LIVE_VIDEOS = 7;
    // AppConstants.ENTITY_TYPE
    private static final int ENTITY_BATCH = 1;
    private static final int ENTITY_COURSE = 2;

    private final Store store;
    private final HomeworkReviewHandler homeworkReview;

    BatchDetailsHandler(Store store, HomeworkReviewHandler homeworkReview) {
        this.store = store;
        this.homeworkReview = homeworkReview;
    }

    void register(Router router) {
        router.add("GET", "v1/batches/by-id/{batchId}", this::batchById);
        router.add("GET", "v1/batches/by-id/{batchId}/signups", this::signUps);
        router.add("POST", "v1/batches/by-id/{batchId}/students", this::addSignUp);
        router.add("POST", "v1/batches/by-id/{batchId}/timings", this::addTimings);
        router.add("PUT", "v1/batches/by-id/{batchId}/timings/{timingId}", this::updateTiming);
        router.add("GET", "v1/batches/by-id/{batchId}/attendance", this::attendance);
        router.add("POST", "v1/batches/by-id/{batchId}/attendance", this::markAttendance);
        router.add("PUT", "v1/batches/by-id/{batchId}/attendance", this::updateAttendance);
        router.add("PUT", "v1/batches/by-id/{batchId}/attendance/topic", this::updateTopic);
        router.add("GET", "v1/batches/{batchCode}", this::batchByCode);
        router.add("GET", "v1/batches/{batchCode}/tabs", this::tabs);
        router.add("GET", "v1/batches/{batchCode}/resources", this::resources);
        router.add("GET", "v1/batches/{batchCode}/resources/status", this::resourceStatus);
        router.add("GET", "v1/batches/{batchCode}/tests", this::tests);
        router.add("GET", "v1/batches/{batchCode}/homework", this::homework);
        router.add("GET", "v1/batches/{batchCode}/attendance/student", this::studentAttendance);
        router.add("GET", "v1/batches/{batchCode}/class-options", this::classOptions);
        router.add("POST", "v1/batches/{batchCode}/students/new", this::addNewStudent);
        router.add("GET", "v1/batches/{batchCode}/announcements", this::announcements);
        router.add("PUT", "v1/batches/{batchCode}/announcements/{id}", this::editBatchAnnouncement);
        router.add("DELETE", "v1/batches/{batchCode}/announcements/{id}", this::deleteBatchAnnouncement);
        router.add("PUT", "v1/courses/{courseId}/announcements/{id}", this::editCourseAnnouncement);
        router.add("DELETE", "v1/courses/{courseId}/announcements/{id}", this::deleteCourseAnnouncement);
        router.add("GET", "v1/live-classes", this::liveClasses);
    }

    // region who is asking

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    private Store.User tutor(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors can do this");
        return user;
    }

    private Store.Batch batchOfTutor(Request request, Store.User tutor) {
        Store.Batch batch = store.batchById(tutor.orgId, request.intParam("batchId"));
        if (batch == null) throw new ApiException(404, "No batch " + request.params.get("batchId"));
        return batch;
    }

    /** The batch by code, if the caller may see it: a tutor of its org, a member or a member's parent. */
    private Store.Batch visibleBatch(Request request, Store.User user) {
        Store.Batch batch = store.batchByCode(user.orgId, request.params.get("batchCode"));
        if (batch == null) throw new ApiException(404, "No batch with code " + request.params.get("batchCode"));
        if (user.type == Store.TUTOR || batch.members.containsKey(user.id)) return batch;
        if (user.type == Store.PARENT) {
            for (int child : user.childUserIds) if (batch.members.containsKey(child)) return batch;
        }
        throw new ApiException(403, "You are not in " + batch.name);
    }

    private Store.Batch tutorBatchByCode(Request request, Store.User tutor) {
        Store.Batch batch = store.batchByCode(tutor.orgId, request.params.get("batchCode"));
        if (batch == null) throw new ApiException(404, "No batch with code " + request.params.get("batchCode"));
        return batch;
    }

    /**
     * The student whose records to show: the caller when a student; for a parent the child named
     * by ?studentId (a student id), or the first child in the batch.
     */
    private Store.User studentOf(Request request, Store.User user, Store.Batch batch) {
        if (user.type == Store.STUDENT) return user;
        Integer studentId = request.intQuery("studentId");
        if (user.type == Store.PARENT) {
            for (int childId : user.childUserIds) {
                Store.User child = store.users.get(childId);
                if (child == null || !batch.members.containsKey(child.id)) continue;
                if (studentId == null || child.roleId == studentId) return child;
            }
            throw new ApiException(404, "None of your children is in " + batch.name);
        }
        if (studentId == null) throw new ApiException(400, "studentId is required");
        Store.User student = store.userByRoleId(Store.STUDENT, studentId);
        if (student == null || !batch.members.containsKey(student.id)) throw new ApiException(404, "No student " + studentId + " in " + batch.name);
        return student;
    }

    // endregion

    // region the batch and its tabs

    /** A BatchList: the BatchBaseModel plus the course and the class timings. */
    private JsonObject batchJson(Store.Batch batch) {
        JsonObject json = BatchHandler.batch(store, batch);
        json.addProperty("courseId", batch.courseId);
        JsonArray timings = new JsonArray();
        List<Store.ClassTiming> sorted = new ArrayList<>(batch.timings);
        sorted.sort(Comparator.comparingInt((Store.ClassTiming t) -> t.dayNumber).thenComparing(t -> t.start));
        for (Store.ClassTiming timing : sorted) timings.add(timingJson(timing));
        json.add("timings", timings);
        return json;
    }

    private static JsonObject timingJson(Store.ClassTiming timing) {
        return Json.obj("id", timing.id, "classId", timing.id, "batchId", timing.batchId, "dayNumber", timing.dayNumber,
                "subjectId", timing.subjectId, "subjectName", timing.subjectName,
                "facultyId", timing.facultyUserId, "facultyName", timing.facultyName,
                "start", timing.start, "end", timing.end);
    }

    private JsonElement batchByCode(Request request) {
        Store.Batch batch = visibleBatch(request, caller(request));
        return Json.obj("data", batchJson(batch));
    }

    private JsonElement batchById(Request request) {
        Store.Batch batch = batchOfTutor(request, tutor(request));
        return Json.obj("data", batchJson(batch));
    }

    /** The tabs after Overview, in order: videos only where the org has resources switched on. */
    private JsonElement tabs(Request request) {
        Store.User user = caller(request);
        visibleBatch(request, user);
        JsonObject details = store.orgs.get(user.orgId).details;
        boolean resources = details.has("isResourcesEnabled") && details.get("isResourcesEnabled").getAsInt() == 1;
        JsonArray tabs = new JsonArray();
        tabs.add(tab(TAB_ANNOUNCEMENTS, "ANNOUNCEMENTS", 1, true));
        tabs.add(tab(TAB_TESTS, "TESTS", 2, true));
        tabs.add(tab(TAB_VIDEOS, "RESOURCES", 3, resources));
        tabs.add(tab(TAB_STUDY_MATERIAL, "STUDY MATERIAL", 4, true));
        tabs.add(tab(TAB_ATTENDANCE, "ATTENDANCE", 5, true));
        tabs.add(tab(TAB_ASSIGNMENTS, "HOMEWORK", 6, true));
        tabs.add(tab(TAB_LIVE_VIDEOS, "LIVE", 7, true));
        return Json.obj("data", Json.obj("tabs", tabs));
    }

    private static JsonObject tab(int tabId, String label, int order, boolean active) {
        return Json.obj("tabId", tabId, "label", label, "order", order, "isActive", active ? 1 : 0);
    }

    private JsonElement resources(Request request) {
        Store.Batch batch = visibleBatch(request, caller(request));
        JsonArray list = new JsonArray();
        for (JsonObject resource : batch.resources) list.add(resource.deepCopy());
        return Json.obj("data", Json.obj("resources", list));
    }

    /** ?url=: the batch video with that link (or YouTube key); 404 when the batch has none. */
    private JsonElement resourceStatus(Request request) {
        Store.Batch batch = visibleBatch(request, caller(request));
        String url = request.query.get("url");
        if (Json.isBlank(url)) throw new ApiException(400, "url is required");
        for (JsonObject resource : batch.resources) {
            if (url.trim().equals(Json.str(resource, "url")) || url.trim().equals(Json.str(resource, "youtubeKey"))) {
                String status = Json.str(resource, "videoStatus");
                boolean ready = "READY".equals(status);
                return Json.obj("message", ready ? null : "This video is not ready to play yet",
                        "youtubeKey", Json.str(resource, "youtubeKey"),
                        "resourceStatusData", Json.obj("videoStatus", status));
            }
        }
        throw new ApiException(404, "This video is not in " + batch.name);
    }

    /** The batch's tests, each with whether the student (see studentOf) attempted it, their attempts left and its tutor's name; tutors get 0 and the attempts allowed. */
    private JsonElement tests(Request request) {
        Store.User user = caller(request);
        Store.Batch batch = visibleBatch(request, user);
        Store.User student = user.type == Store.TUTOR && request.intQuery("studentId") == null ? null : studentOf(request, user, batch);
        Store.User tutor = store.userByRoleId(Store.TUTOR, batch.ownerTutorId);
        List<JsonObject> sorted = new ArrayList<>(batch.tests);
        sorted.sort(Comparator.comparing(test -> String.valueOf(Json.str(test, "startTime"))));
        JsonArray list = new JsonArray();
        for (JsonObject test : sorted) {
            JsonObject copy = test.deepCopy();
            copy.addProperty("isAttempted", student != null && attempted(test, student.id) ? 1 : 0);
            copy.addProperty("tutorName", tutor == null ? null : tutor.name);
            if (student != null) copy.addProperty("numberOfAttempts", TestHandler.attemptsLeft(test, student.id));
            list.add(copy);
        }
        return Json.obj("data", Json.obj("tests", list));
    }

    /** The user opened the test ("attempts") or submitted it ("submissions"). */
    private static boolean attempted(JsonObject test, int userId) {
        if (test.has("attempts")) for (JsonElement id : test.getAsJsonArray("attempts")) if (id.getAsInt() == userId) return true;
        if (test.has("submissions")) for (JsonElement s : test.getAsJsonArray("submissions")) if (s.getAsJsonObject().get("userId").getAsInt() == userId) return true;
        return false;
    }

    /** The batch's homework, each with whether the student (see studentOf) submitted it by their record of it; tutors get 0. */
    private JsonElement homework(Request request) {
        Store.User user = caller(request);
        Store.Batch batch = visibleBatch(request, user);
        Store.User student = user.type == Store.TUTOR && request.intQuery("studentId") == null ? null : studentOf(request, user, batch);
        JsonArray list = new JsonArray();
        for (Store.Homework homework : batch.homework) {
            list.add(Json.obj("id", homework.id, "title", homework.title, "description", homework.description,
                    "dueDate", homework.dueDate,
                    "isSubmitted", student != null && homeworkReview.submitted(homework.id, student.id) ? 1 : 0));
        }
        return Json.obj("data", Json.obj("homework", list));
    }

    /** ?entityType=1|2&entityId=: the live classes of a batch (by id) or a course. */
    private JsonElement liveClasses(Request request) {
        Store.User user = caller(request);
        Integer type = request.intQuery("entityType");
        Integer id = request.intQuery("entityId");
        if (type == null || id == null) throw new ApiException(400, "entityType and entityId are required");
        JsonArray list = new JsonArray();
        if (type == ENTITY_BATCH) {
            Store.Batch batch = store.batchById(user.orgId, id);
            if (batch == null) throw new ApiException(404, "No batch " + id);
            for (JsonObject live : batch.liveClasses) list.add(live.deepCopy());
        } else if (type == ENTITY_COURSE) {
            Store.Course course = store.courses.get(id);
            if (course == null || course.orgId != user.orgId) throw new ApiException(404, "No course " + id);
        } else {
            throw new ApiException(400, "Invalid entityType");
        }
        return Json.obj("data", Json.obj("liveClasses", list));
    }

    // endregion

    // region adding students

    /** 10 to 15 digits with the country code, as the store keeps numbers; an optional "+" is dropped. */
    private static String mobile(String value, String what) {
        if (Json.isBlank(value)) throw new ApiException(400, what + " is required");
        String mobile = value.trim().replaceFirst("^\\+", "");
        if (!mobile.matches("[0-9]{10,15}")) throw new ApiException(400, "Invalid " + what);
        return mobile;
    }

    /**
     * {name, mobile, parentName?, parentMobile?}: the org's student with that number, or a new one
     * who has not signed up, joins the batch; with a parent number, that parent (existing or new)
     * is linked to the student.
     */
    private JsonElement addNewStudent(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = tutorBatchByCode(request, tutor);
        String name = Json.str(request.body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "name is required");
        String mobile = mobile(Json.str(request.body, "mobile"), "mobile number");
        String parentMobileText = Json.str(request.body, "parentMobile");
        String parentMobile = Json.isBlank(parentMobileText) ? null : mobile(parentMobileText, "parent's mobile number");
        String parentName = Json.str(request.body, "parentName");
        if (parentMobile != null && Json.isBlank(parentName)) throw new ApiException(400, "parentName is required");
        if (mobile.equals(parentMobile)) throw new ApiException(400, "The student and the parent need different numbers");

        Store.User student = store.userByMobile(tutor.orgId, mobile);
        if (student != null && student.type != Store.STUDENT) throw new ApiException(400, "This number belongs to someone who is not a student");
        Store.User parent = parentMobile == null ? null : store.userByMobile(tutor.orgId, parentMobile);
        if (parent != null && parent.type != Store.PARENT) throw new ApiException(400, "The parent's number belongs to someone who is not a parent");
        if (student != null && batch.members.containsKey(student.id)) throw new ApiException(409, student.name + " is already in " + batch.name);

        if (student == null) student = newUser(tutor.orgId, Store.STUDENT, name.trim(), mobile);
        batch.requests.remove(Integer.valueOf(student.id));
        batch.members.put(student.id, 1);
        if (parentMobile != null) {
            if (parent == null) parent = newUser(tutor.orgId, Store.PARENT, parentName.trim(), parentMobile);
            if (!parent.childUserIds.contains(student.id)) parent.childUserIds.add(student.id);
        }
        JsonObject data = Payloads.student(student);
        return Json.obj("message", student.name + " added to " + batch.name, "data", data);
    }

    private Store.User newUser(int orgId, int type, String name, String mobile) {
        Store.User user = new Store.User();
        user.orgId = orgId;
        user.type = type;
        user.name = name;
        user.mobile = mobile;
        user.createdDate = Store.now();
        user.signedUp = false;
        return store.addUser(user);
    }

    /** The org's signed-up students who are not members of the batch, by name. */
    private JsonElement signUps(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOfTutor(request, tutor);
        List<Store.User> students = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (user.orgId == tutor.orgId && user.type == Store.STUDENT && user.signedUp && !batch.members.containsKey(user.id)) {
                students.add(user);
            }
        }
        students.sort(Comparator.comparing(user -> user.name));
        JsonArray list = new JsonArray();
        for (Store.User student : students) list.add(Payloads.student(student));
        return Json.obj("data", Json.obj("students", list, "studentsCount", students.size(),
                "activeStudentsCount", 0, "inactiveStudentsCount", 0, "maxStudentAlertMsg", null));
    }

    /** {studentId}: a signed-up student of the org joins the batch, active. */
    private JsonElement addSignUp(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOfTutor(request, tutor);
        Integer studentId = Json.integer(request.body, "studentId");
        if (studentId == null) throw new ApiException(400, "studentId is required");
        Store.User student = store.userByRoleId(Store.STUDENT, studentId);
        if (student == null || student.orgId != tutor.orgId) throw new ApiException(404, "No student " + studentId);
        if (batch.members.containsKey(student.id)) throw new ApiException(409, student.name + " is already in " + batch.name);
        batch.requests.remove(Integer.valueOf(student.id));
        batch.members.put(student.id, 1);
        return Json.message(student.name + " added to " + batch.name);
    }

    // endregion

    // region class timings

    /** Subjects are numbered by their place in the batch's list, from 1; faculty are the tutors, by user id. */
    private JsonElement classOptions(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = tutorBatchByCode(request, tutor);
        JsonArray subjects = new JsonArray();
        for (int i = 0; i < batch.subjects.size(); i++) subjects.add(Json.obj("id", i + 1, "name", batch.subjects.get(i)));
        JsonArray faculties = new JsonArray();
        for (Store.User user : store.users.values()) {
            if (user.orgId == tutor.orgId && user.type == Store.TUTOR) faculties.add(Json.obj("id", user.id, "name", user.name));
        }
        return Json.obj("data", Json.obj("subjects", subjects, "faculties", faculties));
    }

    private String subjectName(Store.Batch batch, Integer subjectId) {
        if (subjectId == null || subjectId < 1 || subjectId > batch.subjects.size()) throw new ApiException(400, "Select a subject of " + batch.name);
        return batch.subjects.get(subjectId - 1);
    }

    private Store.User faculty(int orgId, Integer facultyId) {
        Store.User faculty = facultyId == null ? null : store.users.get(facultyId);
        if (faculty == null || faculty.type != Store.TUTOR || faculty.orgId != orgId) throw new ApiException(400, "Select a faculty of the institute");
        return faculty;
    }

    /** "HH:mm[:ss]" as "HH:mm:ss". */
    private static LocalTime time(String value, String what) {
        try {
            return LocalTime.parse(value == null ? "" : value.trim());
        } catch (DateTimeParseException e) {
            throw new ApiException(400, what + " must be HH:mm:ss");
        }
    }

    private static void checkRange(LocalTime start, LocalTime end) {
        if (!end.isAfter(start)) throw new ApiException(400, "The end time must be after the start time");
    }

    /** {subjectId, facultyId, days: [{dayNumber, timings: [{start, end}]}]}: one class timing per pair. */
    private JsonElement addTimings(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOfTutor(request, tutor);
        String subject = subjectName(batch, Json.integer(request.body, "subjectId"));
        Store.User faculty = faculty(tutor.orgId, Json.integer(request.body, "facultyId"));
        if (!request.body.has("days") || !request.body.get("days").isJsonArray() || request.body.getAsJsonArray("days").size() == 0) {
            throw new ApiException(400, "Select at least one day");
        }
        List<Store.ClassTiming> added = new ArrayList<>();
        for (JsonElement dayElement : request.body.getAsJsonArray("days")) {
            JsonObject day = dayElement.getAsJsonObject();
            Integer dayNumber = Json.integer(day, "dayNumber");
            if (dayNumber == null || dayNumber < 0 || dayNumber > 6) throw new ApiException(400, "dayNumber must be 0 to 6");
            if (!day.has("timings") || day.getAsJsonArray("timings").size() == 0) throw new ApiException(400, "Each day needs a timing");
            for (JsonElement timingElement : day.getAsJsonArray("timings")) {
                JsonObject pair = timingElement.getAsJsonObject();
                LocalTime start = time(Json.str(pair, "start"), "start");
                LocalTime end = time(Json.str(pair, "end"), "end");
                checkRange(start, end);
                Store.ClassTiming timing = new Store.ClassTiming();
                timing.batchId = batch.id;
                timing.dayNumber = dayNumber;
                timing.subjectId = Json.integer(request.body, "subjectId");
                timing.subjectName = subject;
                timing.facultyUserId = faculty.id;
                timing.facultyName = faculty.name;
                timing.start = start.toString().length() == 5 ? start + ":00" : start.toString();
                timing.end = end.toString().length() == 5 ? end + ":00" : end.toString();
                added.add(timing);
            }
        }
        JsonArray list = new JsonArray();
        for (Store.ClassTiming timing : added) {
            timing.id = store.nextTimingId();
            batch.timings.add(timing);
            list.add(timingJson(timing));
        }
        return Json.obj("message", added.size() + " class timing(s) added to " + batch.name, "data", Json.obj("timings", list));
    }

    /** {subjectId, facultyId, start, end}. */
    private JsonElement updateTiming(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOfTutor(request, tutor);
        int timingId = request.intParam("timingId");
        Store.ClassTiming timing = null;
        for (Store.ClassTiming candidate : batch.timings) if (candidate.id == timingId) timing = candidate;
        if (timing == null) throw new ApiException(404, "No class timing " + timingId + " in " + batch.name);
        Integer subjectId = Json.integer(request.body, "subjectId");
        String subject = subjectName(batch, subjectId);
        Store.User faculty = faculty(tutor.orgId, Json.integer(request.body, "facultyId"));
        LocalTime start = time(Json.str(request.body, "start"), "start");
        LocalTime end = time(Json.str(request.body, "end"), "end");
        checkRange(start, end);
        timing.subjectId = subjectId;
        timing.subjectName = subject;
        timing.facultyUserId = faculty.id;
        timing.facultyName = faculty.name;
        timing.start = start.toString().length() == 5 ? start + ":00" : start.toString();
        timing.end = end.toString().length() == 5 ? end + ":00" : end.toString();
        return Json.obj("message", "Class updated", "data", timingJson(timing));
    }

    // endregion

    // region attendance

    private static String date(String value) {
        try {
            return LocalDate.parse(value == null ? "" : value.trim()).toString();
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "date must be yyyy-MM-dd");
        }
    }

    /** The class the attendance is for: -1 (none scheduled) or one of the batch's timings. */
    private static int classId(Store.Batch batch, Integer classId) {
        if (classId == null || classId == -1) return -1;
        for (Store.ClassTiming timing : batch.timings) if (timing.id == classId) return classId;
        throw new ApiException(404, "No class " + classId + " in " + batch.name);
    }

    private static String key(String date, int classId) {
        return date + "/" + classId;
    }

    /** ?date&classId: every active member, with what was marked for them. */
    private JsonElement attendance(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOfTutor(request, tutor);
        String date = date(request.query.get("date"));
        int classId = classId(batch, request.intQuery("classId"));
        Store.AttendanceRecord record = batch.attendance.get(key(date, classId));
        JsonArray items = new JsonArray();
        int present = 0;
        int total = 0;
        for (Map.Entry<Integer, Integer> member : batch.members.entrySet()) {
            if (member.getValue() != 1) continue;
            Store.User student = store.users.get(member.getKey());
            Integer status = record == null ? null : record.present.get(student.id);
            total++;
            if (status != null && status == 1) present++;
            items.add(Json.obj("studentId", student.roleId, "name", student.name, "mobile", student.mobile,
                    "isPresent", status == null ? -1 : status, "isMarked", status == null ? 0 : 1));
        }
        return Json.obj("data", Json.obj("batchName", batch.name, "totalStudents", total, "presentCount", present,
                "topicName", record == null ? null : record.topic, "averageRating", null, "attendanceItems", items));
    }

    /** [{studentId, isPresent}] -> student user id -> 1|0, each an active member of the batch. */
    private Map<Integer, Integer> marks(Store.Batch batch, JsonObject body) {
        if (!body.has("attendance") || !body.get("attendance").isJsonArray() || body.getAsJsonArray("attendance").size() == 0) {
            throw new ApiException(400, "Mark at least one student");
        }
        Map<Integer, Integer> marks = new java.util.LinkedHashMap<>();
        for (JsonElement element : body.getAsJsonArray("attendance")) {
            JsonObject item = element.getAsJsonObject();
            Integer studentId = Json.integer(item, "studentId");
            Integer isPresent = Json.integer(item, "isPresent");
            if (studentId == null || isPresent == null || (isPresent != 0 && isPresent != 1)) {
                throw new ApiException(400, "Each item needs studentId and isPresent 0 or 1");
            }
            Store.User student = store.userByRoleId(Store.STUDENT, studentId);
            if (student == null || !Integer.valueOf(1).equals(batch.members.get(student.id))) {
                throw new ApiException(404, "No active student " + studentId + " in " + batch.name);
            }
            marks.put(student.id, isPresent);
        }
        return marks;
    }

    /** {date, classId, topic?, sendSms, attendance}: the first marking of the date's attendance. */
    private JsonElement markAttendance(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOfTutor(request, tutor);
        String date = date(Json.str(request.body, "date"));
        int classId = classId(batch, Json.integer(request.body, "classId"));
        if (batch.attendance.containsKey(key(date, classId))) throw new ApiException(409, "Attendance is already marked for " + date);
        Map<Integer, Integer> marks = marks(batch, request.body);
        Store.AttendanceRecord record = new Store.AttendanceRecord();
        record.date = date;
        record.classId = classId;
        String topic = Json.str(request.body, "topic");
        record.topic = Json.isBlank(topic) ? null : topic.trim();
        record.present.putAll(marks);
        record.markedAt = Store.now();
        batch.attendance.put(key(date, classId), record);
        int texted = sendSms(request.body, tutor, batch, record, marks);
        return Json.message("Attendance marked" + smsNote(request.body, texted));
    }

    /** {date, classId, sendSms, attendance}: changes the marked students' status. */
    private JsonElement updateAttendance(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOfTutor(request, tutor);
        String date = date(Json.str(request.body, "date"));
        int classId = classId(batch, Json.integer(request.body, "classId"));
        Store.AttendanceRecord record = batch.attendance.get(key(date, classId));
        if (record == null) throw new ApiException(404, "Attendance is not marked for " + date);
        Map<Integer, Integer> marks = marks(batch, request.body);
        record.present.putAll(marks);
        int texted = sendSms(request.body, tutor, batch, record, marks);
        return Json.message("Attendance updated" + smsNote(request.body, texted));
    }

    /** {date, classId, topic}. */
    private JsonElement updateTopic(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = batchOfTutor(request, tutor);
        String date = date(Json.str(request.body, "date"));
        int classId = classId(batch, Json.integer(request.body, "classId"));
        String topic = Json.str(request.body, "topic");
        if (Json.isBlank(topic)) throw new ApiException(400, "topic is required");
        Store.AttendanceRecord record = batch.attendance.get(key(date, classId));
        if (record == null) throw new ApiException(404, "Attendance is not marked for " + date);
        record.topic = topic.trim();
        return Json.message("Topic updated");
    }

    /**
     * With sendSms, texts each student marked absent in this request (and their parents), one
     * credit a message, while the org has credits. Returns how many went out.
     */
    private int sendSms(JsonObject body, Store.User tutor, Store.Batch batch, Store.AttendanceRecord record, Map<Integer, Integer> marks) {
        if (!body.has("sendSms") || !body.get("sendSms").getAsBoolean()) return 0;
        Store.Credits credits = store.creditsOf(tutor.orgId);
        int sent = 0;
        for (Map.Entry<Integer, Integer> mark : marks.entrySet()) {
            if (mark.getValue() != 0) continue;
            Store.User student = store.users.get(mark.getKey());
            List<String> numbers = new ArrayList<>();
            numbers.add(student.mobile);
            for (Store.User other : store.users.values()) {
                if (other.type == Store.PARENT && other.childUserIds.contains(student.id)) numbers.add(other.mobile);
            }
            String message = student.name + " was absent from " + batch.name + " on " + record.date
                    + (record.topic == null ? "" : " (" + record.topic + ")") + ".";
            for (String number : numbers) {
                if (credits.smsLeft <= 0) return sent;
                credits.smsLeft--;
                store.sentSms.add(Json.obj("to", number, "message", message, "at", Store.now()));
                sent++;
            }
        }
        return sent;
    }

    private static String smsNote(JsonObject body, int texted) {
        if (!body.has("sendSms") || !body.get("sendSms").getAsBoolean()) return "";
        return "; " + texted + " SMS sent";
    }

    /** The student's records, newest first, with the counts. */
    private JsonElement studentAttendance(Request request) {
        Store.User user = caller(request);
        Store.Batch batch = visibleBatch(request, user);
        Store.User student = studentOf(request, user, batch);
        List<Store.AttendanceRecord> records = new ArrayList<>(batch.attendance.values());
        records.sort(Comparator.comparing((Store.AttendanceRecord r) -> r.date).reversed());
        JsonArray list = new JsonArray();
        int present = 0;
        for (Store.AttendanceRecord record : records) {
            Integer status = record.present.get(student.id);
            if (status == null) continue;
            if (status == 1) present++;
            list.add(Json.obj("date", record.date, "topic", record.topic, "isPresent", status));
        }
        return Json.obj("data", Json.obj("presentCount", present, "totalCount", list.size(), "records", list));
    }

    // endregion

    // region announcements

    private JsonObject announcementJson(Store.Announcement announcement) {
        Store.User author = store.users.get(announcement.createdByUserId);
        return Json.obj("id", announcement.id, "description", announcement.description, "time", announcement.time,
                "tutorName", author == null ? null : author.name, "attachments", new JsonArray(),
                "isEditable", announcement.editable ? 1 : 0, "createdByUser", announcement.createdByUserId);
    }

    private JsonElement announcements(Request request) {
        Store.Batch batch = visibleBatch(request, caller(request));
        JsonArray list = new JsonArray();
        for (int i = batch.announcements.size() - 1; i >= 0; i--) list.add(announcementJson(batch.announcements.get(i)));
        return Json.obj("data", Json.obj("notices", list));
    }

    private static Store.Announcement announcement(List<Store.Announcement> list, int id, String where) {
        for (Store.Announcement announcement : list) if (announcement.id == id) return announcement;
        throw new ApiException(404, "No announcement " + id + " in " + where);
    }

    private static String description(JsonObject body) {
        String description = Json.str(body, "description");
        if (Json.isBlank(description)) throw new ApiException(400, "description is required");
        return description.trim();
    }

    private JsonElement editBatchAnnouncement(Request request) {
        Store.Batch batch = tutorBatchByCode(request, tutor(request));
        Store.Announcement announcement = announcement(batch.announcements, request.intParam("id"), batch.name);
        if (!announcement.editable) throw new ApiException(403, "This announcement can't be edited");
        announcement.description = description(request.body);
        return Json.obj("message", "Announcement edited", "data", announcementJson(announcement));
    }

    private JsonElement deleteBatchAnnouncement(Request request) {
        Store.Batch batch = tutorBatchByCode(request, tutor(request));
        Store.Announcement announcement = announcement(batch.announcements, request.intParam("id"), batch.name);
        batch.announcements.remove(announcement);
        return Json.message("Announcement deleted");
    }

    /** A course's announcements are changed only by the tutor who posted them. */
    private Store.Announcement courseAnnouncement(Request request, Store.User tutor) {
        Store.Course course = store.courses.get(request.intParam("courseId"));
        if (course == null || course.orgId != tutor.orgId) throw new ApiException(404, "No course " + request.params.get("courseId"));
        Store.Announcement announcement = announcement(course.announcements, request.intParam("id"), course.name);
        if (announcement.createdByUserId != tutor.id || !announcement.editable) throw new ApiException(403, "Only the tutor who posted it can change it");
        return announcement;
    }

    private JsonElement editCourseAnnouncement(Request request) {
        Store.Announcement announcement = courseAnnouncement(request, tutor(request));
        announcement.description = description(request.body);
        return Json.obj("message", "Announcement edited", "data", announcementJson(announcement));
    }

    private JsonElement deleteCourseAnnouncement(Request request) {
        Store.User tutor = tutor(request);
        Store.Announcement announcement = courseAnnouncement(request, tutor);
        store.courses.get(request.intParam("courseId")).announcements.remove(announcement);
        return Json.message("Announcement deleted");
    }

    // endregion
}
