// Stand-in for the app's backend: a tutor's review of each student's homework (status, remarks, remark files, reminders).
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * One record per student and homework of a batch (its student-homework id): the answers handed
 * in, when, the status, the tutor's remarks and remark files. Tutors of the org read and review
 * them; a review can text the student, and a student who has not submitted can be reminded.
 */
final class HomeworkReviewHandler {

    static final String NOT_SUBMITTED = "not submitted";
    static final String PENDING = "pending";
    static final String SUBMITTED = "submitted";
    static final String APPROVED = "approved";
    static final String REJECTED = "rejected";
    private static final List<String> REVIEW_STATUSES = Arrays.asList(SUBMITTED, APPROVED, REJECTED);
    private static final long DAY = 24L * 60 * 60 * 1000;

    static final class StudentHomework {
        int id;
        int homeworkId;
        int batchId;
        int studentUserId;
        String status;
        /** Epoch millis: when it was handed in (null before), and when it was due. */
        Long submittedOn;
        long dueOn;
        /** {id, url, fileName}. */
        final JsonArray answers = new JsonArray();
        String remarks = "";
        /** {id, url, fileName}. */
        final JsonArray remarkAttachments = new JsonArray();
        int reminders;
    }

    private final Store store;
    final Map<Integer, StudentHomework> records = new LinkedHashMap<>();
    private int nextId = 1;
    private int nextFileId = 1;

    HomeworkReviewHandler(Store store) {
        this.store = store;
        seed();
    }

    /** Each member of each batch gets a record per homework; Ravi handed in the physics homework a day late. */
    private void seed() {
        for (Store.Batch batch : store.batches.values()) {
            for (Store.Homework homework : batch.homework) {
                long due = java.time.LocalDate.parse(homework.dueDate).atTime(23, 59).toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
                for (int userId : batch.members.keySet()) {
                    StudentHomework record = new StudentHomework();
                    record.id = nextId++;
                    record.homeworkId = homework.id;
                    record.batchId = batch.id;
                    record.studentUserId = userId;
                    record.dueOn = due;
                    Store.User student = store.users.get(userId);
                    boolean handedIn = homework.submittedBy.contains(userId) || "919000000002".equals(student.mobile);
                    if (handedIn) {
                        record.status = SUBMITTED;
                        record.submittedOn = due + DAY;
                        record.answers.add(file("answers/page1.jpg", "page1.jpg"));
                        record.answers.add(file("answers/page2.jpg", "page2.jpg"));
                        record.answers.add(file("answers/working.pdf", "working.pdf"));
                    } else {
                        record.status = PENDING;
                    }
                    records.put(record.id, record);
                }
            }
        }
    }

    /** Whether the student handed the homework in, by the student's record of it. */
    boolean submitted(int homeworkId, int studentUserId) {
        for (StudentHomework record : records.values()) {
            if (record.homeworkId == homeworkId && record.studentUserId == studentUserId) return record.submittedOn != null;
        }
        return false;
    }

    private JsonObject file(String url, String fileName) {
        return Json.obj("id", nextFileId++, "url", url, "fileName", fileName);
    }

    void register(Router router) {
        router.add("GET", "v1/homework/{hwId}/submissions/{studentHwId}", this::detail);
        router.add("PUT", "v1/homework/{hwId}/submissions/{studentHwId}", this::review);
        router.add("POST", "v1/homework/{hwId}/submissions/{studentHwId}/remind", this::remind);
    }

    private StudentHomework record(Request request) {
        Store.Session session = store.authenticate(request.bearer());
        Store.User tutor = store.users.get(session.userId);
        if (tutor.type != Store.TUTOR) throw new ApiException(403, "Only tutors can review homework");
        StudentHomework record = records.get(request.intParam("studentHwId"));
        if (record == null || record.homeworkId != request.intParam("hwId")) {
            throw new ApiException(404, "No such submission");
        }
        if (store.batchById(tutor.orgId, record.batchId) == null) throw new ApiException(403, "Not your batch");
        return record;
    }

    private static String label(String status) {
        switch (status) {
            case SUBMITTED: return "Submitted";
            case APPROVED: return "Approved";
            case REJECTED: return "Rejected";
            case PENDING: return "Pending";
            default: return "Not submitted";
        }
    }

    private static String colour(String status) {
        switch (status) {
            case SUBMITTED: return "#00B0FF";
            case APPROVED: return "#43A047";
            case REJECTED: return "#E53935";
            default: return "#9E9E9E";
        }
    }

    /** The AssignmentStudentDetail JSON. */
    JsonObject json(StudentHomework record) {
        Store.User student = store.users.get(record.studentUserId);
        return Json.obj("id", record.id, "studentName", student.name, "imageUrl", student.imageUrl,
                "answers", record.answers.deepCopy(), "submittedOn", record.submittedOn, "submissionDate", record.dueOn,
                "tutorRemarks", record.remarks, "status", label(record.status), "statusValue", label(record.status),
                "statusColor", colour(record.status), "showOnPendingState", 0,
                "remarksAttachments", record.remarkAttachments.deepCopy(), "reminders", record.reminders);
    }

    private JsonElement detail(Request request) {
        return Json.obj("data", json(record(request)));
    }

    /** {sendSMS, remarks, status, remarkAttachments: [{id?, attachment, filename}]}. */
    private JsonElement review(Request request) {
        StudentHomework record = record(request);
        if (record.submittedOn == null) throw new ApiException(400, "The student has not submitted this homework");
        String status = Json.str(request.body, "status");
        if (status == null || !REVIEW_STATUSES.contains(status.toLowerCase())) throw new ApiException(400, "Invalid status");
        JsonArray sent = request.body.has("remarkAttachments") && request.body.get("remarkAttachments").isJsonArray()
                ? request.body.getAsJsonArray("remarkAttachments") : new JsonArray();
        JsonArray kept = new JsonArray();
        for (JsonElement element : sent) {
            JsonObject item = element.getAsJsonObject();
            String url = Json.str(item, "attachment");
            if (Json.isBlank(url)) throw new ApiException(400, "An attachment has no file");
            Integer id = Json.integer(item, "id");
            kept.add(Json.obj("id", id != null && id > 0 ? id : nextFileId++, "url", url, "fileName", Json.str(item, "filename")));
        }
        record.status = status.toLowerCase();
        String remarks = Json.str(request.body, "remarks");
        record.remarks = remarks == null ? "" : remarks;
        while (record.remarkAttachments.size() > 0) record.remarkAttachments.remove(0);
        record.remarkAttachments.addAll(kept);
        if (request.body.has("sendSMS") && request.body.get("sendSMS").getAsBoolean()) {
            Store.User student = store.users.get(record.studentUserId);
            store.sentSms.add(Json.obj("to", student.mobile,
                    "message", "Your homework was marked " + label(record.status) + ". " + record.remarks, "at", Store.now()));
        }
        return Json.obj("data", json(record), "message", "Status saved");
    }

    private JsonElement remind(Request request) {
        StudentHomework record = record(request);
        if (record.submittedOn != null) throw new ApiException(400, "The student has already submitted");
        record.reminders++;
        Store.User student = store.users.get(record.studentUserId);
        store.sentSms.add(Json.obj("to", student.mobile, "message", "Please submit your homework.", "at", Store.now()));
        return Json.obj("message", "Reminder sent");
    }
}
