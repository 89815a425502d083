// Stand-in for the app's backend: the timetable (its events, paged, searched and filtered) and the player-subscriber updates the login landing sends.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * An org's timetable: classes (1, its batches' weekly class timings), events (2) and tests (3) on
 * dates. Anyone of the org may read a date's page of it; tutors create, edit and delete events. An event whose batch name is one of
 * the org's batches links to that batch, and is listed only to the users who see that batch's classes.
 */
final class TimetableHandler {

    static final int CLASS = 1;
    static final int EVENT = 2;
    static final int TEST = 3;
    private static final int DEFAULT_PAGE_SIZE = 20;

    /** One row of the timetable. */
    static final class Entry {
        int id;
        int orgId;
        int type;
        String name;
        /** yyyy-MM-dd. */
        String date;
        /** HH:mm. */
        String startTime;
        String endTime;
        String batchName;
        /** The user who created it (for a class, the tutor who teaches it). */
        int ownerUserId;
        JsonObject test;
        JsonObject testLink;
    }

    private final Store store;
    final Map<Integer, Entry> entries = new LinkedHashMap<>();
    /** userId -> the subscriber updates the user's app sent, oldest first: {type, at}. */
    final Map<Integer, List<JsonObject>> subscriberUpdates = new LinkedHashMap<>();
    private int nextId = 1;

    TimetableHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "v1/timetable", this::list);
        router.add("POST", "v1/timetable/events", this::create);
        router.add("PUT", "v1/timetable/events/{eventId}", this::update);
        router.add("DELETE", "v1/timetable/events/{eventId}", this::delete);
        router.add("POST", "v1/users/me/subscriber", this::subscriber);
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    private Store.User tutor(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors can change the timetable");
        return user;
    }

    /**
     * ?date=yyyy-MM-dd&types=1,2,3&myClasses=0|1&search=&page=1&limit=20 -> {"data": {"events":
     * [...], "hasMore"}}, ordered by start time.
     */
    private JsonElement list(Request request) {
        Store.User user = caller(request);
        String date = validDate(request.query.get("date"));
        Set<Integer> types = types(request.query.get("types"));
        boolean myClasses = Integer.valueOf(1).equals(request.intQuery("myClasses"));
        String search = request.query.get("search");
        String needle = Json.isBlank(search) ? null : search.trim().toLowerCase(Locale.ROOT);
        List<Entry> rows = new ArrayList<>();
        List<Entry> all = new ArrayList<>(entries.values());
        all.addAll(classes(user, date));
        for (Entry entry : all) {
            if (entry.orgId != user.orgId || !entry.date.equals(date)) continue;
            if (!types.isEmpty() && !types.contains(entry.type)) continue;
            if (myClasses && entry.type == CLASS && entry.ownerUserId != user.id) continue;
            Store.Batch batch = entry.type == EVENT ? batchOf(user.orgId, entry) : null;
            if (batch != null && !mine(user, batch)) continue;
            if (needle != null && !contains(entry.name, needle) && !contains(entry.batchName, needle)) continue;
            rows.add(entry);
        }
        rows.sort(Comparator.comparing((Entry e) -> e.startTime).thenComparingInt(e -> e.id));
        Integer pageQuery = request.intQuery("page");
        Integer limitQuery = request.intQuery("limit");
        int page = pageQuery == null || pageQuery < 1 ? 1 : pageQuery;
        int limit = limitQuery == null || limitQuery < 1 ? DEFAULT_PAGE_SIZE : limitQuery;
        int from = Math.min((page - 1) * limit, rows.size());
        int to = Math.min(from + limit, rows.size());
        JsonArray events = new JsonArray();
        for (Entry entry : rows.subList(from, to)) events.add(json(user.orgId, entry));
        return Json.obj("data", Json.obj("events", events, "hasMore", to < rows.size()));
    }

    /**
     * The class timings on the date's weekday (0 Sunday .. 6) of the batches the user teaches or is
     * in (a parent: their children's), as class rows of that date.
     */
    private List<Entry> classes(Store.User user, String date) {
        int orgId = user.orgId;
        int day = LocalDate.parse(date).getDayOfWeek().getValue() % 7;
        List<Entry> classes = new ArrayList<>();
        for (Store.Batch batch : store.batches.values()) {
            if (batch.orgId != orgId || !mine(user, batch)) continue;
            for (Store.ClassTiming timing : batch.timings) {
                if (timing.dayNumber != day) continue;
                Entry entry = new Entry();
                entry.id = timing.id;
                entry.orgId = orgId;
                entry.type = CLASS;
                entry.name = timing.subjectName;
                entry.date = date;
                entry.startTime = timing.start.substring(0, 5);
                entry.endTime = timing.end.substring(0, 5);
                entry.batchName = batch.name;
                entry.ownerUserId = timing.facultyUserId;
                classes.add(entry);
            }
        }
        return classes;
    }

    /** {name, date, time, batchName} -> a new event of the caller's org. */
    private JsonElement create(Request request) {
        Store.User tutor = tutor(request);
        Entry entry = new Entry();
        entry.id = nextId++;
        entry.orgId = tutor.orgId;
        entry.type = EVENT;
        entry.ownerUserId = tutor.id;
        fill(entry, request.body);
        entries.put(entry.id, entry);
        return Json.obj("message", "Event created", "data", json(tutor.orgId, entry));
    }

    private JsonElement update(Request request) {
        Store.User tutor = tutor(request);
        Entry entry = event(request, tutor);
        fill(entry, request.body);
        return Json.obj("message", "Event updated", "data", json(tutor.orgId, entry));
    }

    private JsonElement delete(Request request) {
        Store.User tutor = tutor(request);
        entries.remove(event(request, tutor).id);
        return Json.message("Event deleted");
    }

    /** {type}: what made the user's app ask for the update. */
    private JsonElement subscriber(Request request) {
        Store.User user = caller(request);
        Integer type = Json.integer(request.body, "type");
        if (type == null) throw new ApiException(400, "type is required");
        subscriberUpdates.computeIfAbsent(user.id, id -> new ArrayList<>()).add(Json.obj("type", type, "at", Store.now()));
        return Json.message("Subscriber updated");
    }

    private Entry event(Request request, Store.User tutor) {
        Entry entry = entries.get(request.intParam("eventId"));
        if (entry == null || entry.orgId != tutor.orgId) throw new ApiException(404, "No event " + request.params.get("eventId"));
        if (entry.type != EVENT) throw new ApiException(400, "Only events can be changed here");
        return entry;
    }

    private static void fill(Entry entry, JsonObject body) {
        String name = Json.str(body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "name is required");
        String time = Json.str(body, "time");
        try {
            LocalTime.parse(time == null ? "" : time);
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "time must be HH:mm");
        }
        entry.name = name.trim();
        entry.date = validDate(Json.str(body, "date"));
        entry.startTime = time;
        String batchName = Json.str(body, "batchName");
        entry.batchName = Json.isBlank(batchName) ? null : batchName.trim();
    }

    private static String validDate(String date) {
        try {
            return LocalDate.parse(date == null ? "" : date).toString();
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "date must be yyyy-MM-dd");
        }
    }

    private static Set<Integer> types(String types) {
        Set<Integer> set = new HashSet<>();
        if (Json.isBlank(types)) return set;
        for (String type : types.split(",")) {
            try {
                set.add(Integer.parseInt(type.trim()));
            } catch (NumberFormatException e) {
                throw new ApiException(400, "Invalid types");
            }
        }
        return set;
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    /** Whether the user owns, teaches or is in the batch, or is a parent of one of its members. */
    private static boolean mine(Store.User user, Store.Batch batch) {
        boolean mine = user.type == Store.TUTOR && batch.ownerTutorId == user.roleId || batch.members.containsKey(user.id);
        for (int child : user.childUserIds) mine |= batch.members.containsKey(child);
        for (Store.ClassTiming timing : batch.timings) mine |= timing.facultyUserId == user.id;
        return mine;
    }

    /** The org's batch that the entry's batch name names, or null. */
    private Store.Batch batchOf(int orgId, Entry entry) {
        if (entry.batchName == null) return null;
        for (Store.Batch batch : store.batches.values()) {
            if (batch.orgId == orgId && batch.name.equalsIgnoreCase(entry.batchName)) return batch;
        }
        return null;
    }

    /** A TimetableEvent; the deeplink opens the batch its batch name names, if the org has one. */
    private JsonObject json(int orgId, Entry entry) {
        Store.Batch batch = batchOf(orgId, entry);
        JsonObject deeplink = batch == null ? null : Json.obj("screen", "SCREEN_BATCH_DETAILS", "paramOne", batch.code);
        return Json.obj("id", entry.id, "type", entry.type, "name", entry.name, "date", entry.date,
                "startTime", entry.startTime, "endTime", entry.endTime, "batchName", entry.batchName,
                "deeplink", deeplink, "test", entry.test, "testLink", entry.testLink);
    }
}
