// Stand-in for the app's backend: a tutor edits a store course and recommends it to students.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * Edits the course store's courses (CourseStoreHandler): name, description, price and discount,
 * categories, image, how long a purchase lasts, sharing with resellers, offline shipment, video
 * restrictions, preview, PDF download and tax. Only the tutor who created a course edits or
 * recommends it. A recommendation is stored and reaches each student as a notification.
 */
final class CourseEditHandler {

    /** What a course's edit screen holds beyond the store listing's own fields. */
    static final class Settings {
        int creatorUserId;
        /** Rupees before the discount, and rupees off it. */
        long listPrice;
        long discountAmount;
        String imageUrl = "";
        /** Validity of dateValue units (dateType 1 days, 2 months, 3 years), a fixed expiry, or lifetime. */
        int dateValue;
        int dateType;
        boolean expiryFixed;
        String fixedExpiryDate = "";
        boolean lifetime = true;
        boolean shareable;
        int minPrice;
        int priceShare;
        /** Reseller permission key -> status (1 the reseller may change it). */
        final Map<String, Integer> permissions = new LinkedHashMap<>();
        boolean webVideoAllowed = true;
        boolean videoRestricted;
        int maxCount = -1;
        long maxDuration = -1;
        boolean updateExistingVideos;
        boolean taxIncluded;
        boolean feeHandledByTutor;
        boolean samplingEnabled;
        boolean docDownloadable;
        boolean physicalDelivery;
        int tentativeDeliveryDays;
        /** Category id -> chosen sub-category ids. */
        final Map<Integer, List<Integer>> categories = new LinkedHashMap<>();
    }

    /** A sent recommendation. */
    static final class Recommendation {
        int courseId;
        int tutorUserId;
        String title;
        String message;
        boolean sendSms;
        final List<Integer> userIds = new ArrayList<>();
    }

    /** Percent of the price added for internet handling when the tutor does not bear it. */
    static final float HANDLING_FACTOR = 2f;
    static final String DATE_FORMAT = "dd-MM-yyyy";
    private static final List<Integer> DELIVERY_DAYS = List.of(0, 3, 5, 7, 10, 12, 15);

    private final Store store;
    private final CourseStoreHandler courseStore;
    private final Map<Integer, Settings> settings = new LinkedHashMap<>();
    final List<Recommendation> recommendations = new ArrayList<>();

    CourseEditHandler(Store store, CourseStoreHandler courseStore) {
        this.store = store;
        this.courseStore = courseStore;
        seed();
    }

    void register(Router router) {
        router.add("GET", "v1/store/categories/tree", this::categoryTree);
        router.add("GET", "v1/store/courses/{courseId}/edit", this::courseForEdit);
        router.add("PUT", "v1/store/courses/{courseId}", this::update);
        router.add("GET", "v1/store/recommend/filters", this::recommendFilters);
        router.add("GET", "v1/store/courses/{courseId}/recommend/recipients", this::recipients);
        router.add("POST", "v1/store/courses/{courseId}/recommend", this::recommend);
    }

    /** Asha created the org's store courses; physics is sold for 1 year, chemistry by instalments. */
    private void seed() {
        Store.User asha = store.userByMobile(1, "919000000001");
        for (CourseStoreHandler.StoreCourse course : courseStore.courses.values()) {
            Settings s = new Settings();
            s.creatorUserId = asha.id;
            s.listPrice = course.discount > 0 ? Math.round(course.price * 100 / (100 - course.discount)) : course.price;
            s.discountAmount = s.listPrice - course.price;
            s.categories.put(course.tabCategoryId, new ArrayList<>(List.of(course.categoryId)));
            s.permissions.put("price", 0);
            s.permissions.put("name", 1);
            settings.put(course.id, s);
        }
        Settings physics = settings.get(1);
        if (physics != null) {
            physics.lifetime = false;
            physics.dateValue = 1;
            physics.dateType = 3;
        }
    }

    // region for tests

    /** A course's stored edit fields, or null without such a course. */
    JsonObject raw(int courseId) {
        CourseStoreHandler.StoreCourse course = courseStore.courses.get(courseId);
        Settings s = settings.get(courseId);
        if (course == null || s == null) return null;
        JsonObject categories = new JsonObject();
        s.categories.forEach((id, subs) -> categories.add(String.valueOf(id), Json.GSON.toJsonTree(subs)));
        return Json.obj("name", course.name, "description", course.description, "price", course.price,
                "listPrice", s.listPrice, "discount", s.discountAmount, "imageUrl", s.imageUrl,
                "lifetime", s.lifetime, "expiryFixed", s.expiryFixed, "fixedExpiryDate", s.fixedExpiryDate,
                "dateValue", s.dateValue, "dateType", s.dateType, "shareable", s.shareable,
                "minPrice", s.minPrice, "priceShare", s.priceShare, "physicalDelivery", s.physicalDelivery,
                "tentativeDeliveryDays", s.tentativeDeliveryDays, "videoRestricted", s.videoRestricted,
                "maxCount", s.maxCount, "maxDuration", s.maxDuration, "categories", categories,
                "categoryId", course.categoryId, "instalments", course.instalments.size());
    }

    // endregion

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    private CourseStoreHandler.StoreCourse ownCourse(Request request, Store.User user) {
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors manage store courses");
        CourseStoreHandler.StoreCourse course = courseStore.courses.get(request.intParam("courseId"));
        if (course == null || course.orgId != user.orgId) {
            throw new ApiException(404, "No course " + request.params.get("courseId"));
        }
        if (settings.get(course.id).creatorUserId != user.id) {
            throw new ApiException(403, "Only the tutor who created this course can change it");
        }
        return course;
    }

    private JsonArray subCategories(int parentId, List<Integer> only) {
        JsonArray list = new JsonArray();
        for (JsonObject category : courseStore.categories.values()) {
            int id = Json.integer(category, "id");
            if (Json.integer(category, "parentId") != parentId || (only != null && !only.contains(id))) continue;
            list.add(Json.obj("id", id, "name", Json.str(category, "name")));
        }
        return list;
    }

    /** -> {"data": [{id, name, parentId, subCat: [], subCategories: [{id, name}]}]}: every category with its sub-categories. */
    private JsonElement categoryTree(Request request) {
        caller(request);
        JsonArray list = new JsonArray();
        for (JsonObject category : courseStore.categories.values()) {
            if (Json.integer(category, "parentId") != -1) continue;
            int id = Json.integer(category, "id");
            list.add(Json.obj("id", id, "name", Json.str(category, "name"), "parentId", -1,
                    "subCat", new JsonArray(), "subCategories", subCategories(id, null)));
        }
        return Json.obj("data", list);
    }

    /** Someone is part way through paying the course by instalments. */
    private boolean instalmentsActive(CourseStoreHandler.StoreCourse course) {
        for (Map<Integer, List<Integer>> byCourse : courseStore.paidInstalments.values()) {
            List<Integer> paid = byCourse.get(course.id);
            if (paid != null && !paid.isEmpty() && paid.size() < course.instalments.size()) return true;
        }
        return false;
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }

    /** -> {"data": {course: {details, priceDetails, metadata, installments, duration, ...}}}. */
    private JsonElement courseForEdit(Request request) {
        Store.User user = caller(request);
        CourseStoreHandler.StoreCourse course = ownCourse(request, user);
        Settings s = settings.get(course.id);
        JsonArray categories = new JsonArray();
        s.categories.forEach((id, subs) -> {
            JsonObject category = courseStore.categories.get(id);
            if (category == null) return;
            categories.add(Json.obj("id", id, "name", Json.str(category, "name"), "parentId", -1,
                    "subCat", subCategories(id, subs), "subCategories", subCategories(id, null)));
        });
        JsonArray permissions = new JsonArray();
        s.permissions.forEach((key, status) -> permissions.add(Json.obj("key", key,
                "label", key.substring(0, 1).toUpperCase(Locale.US) + key.substring(1), "status", status)));
        JsonObject courseJson = Json.obj(
                "details", Json.obj("id", course.id, "name", course.name, "description", course.description,
                        "thumbnail", s.imageUrl),
                "priceDetails", Json.obj("coursePrice", course.price, "discount", s.discountAmount,
                        "handlingFactor", HANDLING_FACTOR, "ifFeeHandledByTutor", flag(s.feeHandledByTutor),
                        "resalePricing", Json.obj("minPrice", String.valueOf(s.minPrice),
                                "priceShare", String.valueOf(s.priceShare), "resellerMinimumPrice", String.valueOf(s.minPrice))),
                "metadata", Json.obj("isOwn", 1, "isReselling", 0, "isNameEditable", 1, "isDescriptionEditable", 1,
                        "isImageEditable", 1, "isPriceEditable", 1, "price", s.listPrice, "discount", s.discountAmount,
                        "isPhysicalDeliveryEnabled", flag(s.physicalDelivery), "tentativeDeliveryDays", s.tentativeDeliveryDays,
                        "isShareable", flag(s.shareable), "canEditPermissions", 1, "isDocDownloadable", flag(s.docDownloadable)),
                "installments", Json.obj("isInstallmentEnabled", flag(!course.instalments.isEmpty()),
                        "isInstallmentActive", flag(instalmentsActive(course))),
                "duration", Json.obj("lifetime", flag(s.lifetime), "isExpiryFixed", flag(s.expiryFixed),
                        "fixedExpiryDate", s.fixedExpiryDate, "dateValue", s.dateValue, "dateType", s.dateType),
                "taxDetails", Json.obj("ifInclude", flag(s.taxIncluded)),
                "videoRestrictions", Json.obj("isWebVideoAllowed", flag(s.webVideoAllowed),
                        "isVideoRestricted", flag(s.videoRestricted), "maxCount", s.maxCount, "maxDuration", s.maxDuration),
                "samplingData", Json.obj("headerText", "Course preview", "text", "Let students preview the course",
                        "hintText", "Students see the free items before they buy", "showNewIcon", 0,
                        "isEnabled", flag(s.samplingEnabled), "isEditable", 1, "showHint", 1),
                "categories", categories,
                "createdBy", Json.obj("sharedPermissions", permissions));
        return Json.obj("data", Json.obj("course", courseJson));
    }

    private static int intOf(JsonObject body, String key, int fallback) {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull()) return fallback;
        try {
            return value.getAsInt();
        } catch (RuntimeException e) {
            throw new ApiException(400, "Invalid " + key);
        }
    }

    private static double numberOf(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull()) throw new ApiException(400, key + " is required");
        try {
            return value.getAsDouble();
        } catch (RuntimeException e) {
            throw new ApiException(400, "Invalid " + key);
        }
    }

    /**
     * The edit screen's body (flat 0/1 flags, price and discount in rupees, one of validity /
     * fixed expiry / lifetime, categoryMap {categoryId: [subCategoryIds]}, sharedPermissions
     * {minPrice, priceShare, permission keys}, videoRestrictions {maxCount, maxDuration,
     * updateExistingVideo}). Changing how long a purchase lasts, or the shipment, ends an
     * instalment plan. -> {"message"}.
     */
    private JsonElement update(Request request) {
        Store.User user = caller(request);
        CourseStoreHandler.StoreCourse course = ownCourse(request, user);
        Settings s = settings.get(course.id);
        JsonObject body = request.body;

        String name = Json.str(body, "name");
        String description = Json.str(body, "description");
        if (Json.isBlank(name) || name.trim().length() < 4) throw new ApiException(400, "The name needs at least 4 characters");
        if (Json.isBlank(description)) throw new ApiException(400, "The description can't be empty");

        double price = numberOf(body, "price");
        double discount = body.has("discount") ? numberOf(body, "discount") : 0;
        if (price <= 0) throw new ApiException(400, "The price must be above zero");
        if (discount < 0 || discount >= price) throw new ApiException(400, "The discount must be less than the price");

        boolean lifetime = intOf(body, "lifetime", 0) == 1;
        boolean expiryFixed = intOf(body, "isExpiryFixed", 0) == 1;
        int dateValue = 0;
        int dateType = 0;
        String fixedExpiryDate = "";
        if (lifetime && expiryFixed) throw new ApiException(400, "Pick one of validity, expiry date or lifetime");
        if (expiryFixed) {
            fixedExpiryDate = Json.str(body, "fixedExpiryDate");
            checkFutureDate(fixedExpiryDate);
        } else if (!lifetime) {
            dateValue = intOf(body, "dateValue", 0);
            dateType = intOf(body, "dateType", 0);
            if (dateValue <= 0) throw new ApiException(400, "The validity must be above zero");
            if (dateType < 1 || dateType > 3) throw new ApiException(400, "Invalid validity unit");
        }

        Map<Integer, List<Integer>> categories = categoriesOf(body.getAsJsonObject("categoryMap"));

        boolean shareable = intOf(body, "isShareable", 0) == 1;
        boolean physicalDelivery = intOf(body, "isPhysicalDeliveryEnabled", 0) == 1;
        if (shareable && physicalDelivery) throw new ApiException(400, "A shared course can't ship study material");
        int tentativeDays = intOf(body, "tentativeDeliveryDays", 0);
        if (!DELIVERY_DAYS.contains(tentativeDays)) throw new ApiException(400, "Invalid delivery days");
        JsonObject shared = body.has("sharedPermissions") ? body.getAsJsonObject("sharedPermissions") : new JsonObject();
        int minPrice = intOf(shared, "minPrice", 0);
        int priceShare = intOf(shared, "priceShare", 0);
        if (shareable && (priceShare < 1 || priceShare > 100)) throw new ApiException(400, "The share percent must be between 1 and 100");
        if (shareable && minPrice <= 0) throw new ApiException(400, "The minimum course price must be above zero");

        JsonObject restrictions = body.has("videoRestrictions") ? body.getAsJsonObject("videoRestrictions") : new JsonObject();
        boolean restricted = intOf(body, "isVideoRestricted", 0) == 1;
        int maxCount = intOf(restrictions, "maxCount", -1);
        long maxDuration = restrictions.has("maxDuration") ? restrictions.get("maxDuration").getAsLong() : -1;
        if (restricted && maxCount <= 0 && maxDuration <= 0) throw new ApiException(400, "Set at least one video restriction");

        boolean durationChanged = lifetime != s.lifetime || expiryFixed != s.expiryFixed
                || dateValue != s.dateValue || dateType != s.dateType || !fixedExpiryDate.equals(s.fixedExpiryDate);
        boolean instalmentsEnded = !course.instalments.isEmpty() && (durationChanged || physicalDelivery != s.physicalDelivery);

        course.name = name.trim();
        course.description = description.trim();
        s.listPrice = Math.round(price);
        s.discountAmount = Math.round(discount);
        course.price = s.listPrice - s.discountAmount;
        course.discount = s.discountAmount == 0 ? 0f : (float) (s.discountAmount * 100.0 / s.listPrice);
        String imageUrl = Json.str(body, "imageUrl");
        s.imageUrl = imageUrl == null ? "" : imageUrl;
        s.lifetime = lifetime;
        s.expiryFixed = expiryFixed;
        s.fixedExpiryDate = fixedExpiryDate;
        s.dateValue = dateValue;
        s.dateType = dateType;
        s.categories.clear();
        s.categories.putAll(categories);
        Map.Entry<Integer, List<Integer>> first = categories.entrySet().iterator().next();
        course.tabCategoryId = first.getKey();
        if (!first.getValue().isEmpty()) course.categoryId = first.getValue().get(0);
        s.shareable = shareable;
        s.minPrice = shareable ? minPrice : 0;
        s.priceShare = shareable ? priceShare : 0;
        for (String key : new ArrayList<>(s.permissions.keySet())) {
            if (shared.has(key)) s.permissions.put(key, intOf(shared, key, 0) == 1 ? 1 : 0);
        }
        s.physicalDelivery = physicalDelivery;
        s.tentativeDeliveryDays = physicalDelivery ? tentativeDays : 0;
        s.videoRestricted = restricted;
        s.maxCount = restricted ? maxCount : -1;
        s.maxDuration = restricted ? maxDuration : -1;
        s.updateExistingVideos = intOf(restrictions, "updateExistingVideo", 0) == 1;
        s.webVideoAllowed = intOf(body, "isWebVideoAllowed", 1) == 1;
        s.taxIncluded = intOf(body, "isTaxEnabled", 0) == 1;
        s.feeHandledByTutor = intOf(body, "ifFeeHandledByTutor", 0) == 1;
        s.samplingEnabled = intOf(body, "isSamplingEnabled", 0) == 1;
        s.docDownloadable = intOf(body, "isDocDownloadable", 0) == 1;
        if (instalmentsEnded) course.instalments.clear();
        return Json.message(instalmentsEnded ? "Course updated; its instalment plan was removed" : "Course updated");
    }

    private static void checkFutureDate(String date) {
        if (Json.isBlank(date)) throw new ApiException(400, "Please select the expiry date");
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            if (format.parse(date).before(today.getTime())) throw new ApiException(400, "The expiry date has passed");
        } catch (ParseException e) {
            throw new ApiException(400, "Invalid expiry date " + date);
        }
    }

    /** {"1": [11, 12]} -> category 1 with those of its sub-categories; at least one category. */
    private Map<Integer, List<Integer>> categoriesOf(JsonObject categoryMap) {
        Map<Integer, List<Integer>> categories = new LinkedHashMap<>();
        if (categoryMap != null) {
            for (Map.Entry<String, JsonElement> entry : categoryMap.entrySet()) {
                int id;
                try {
                    id = Integer.parseInt(entry.getKey());
                } catch (NumberFormatException e) {
                    throw new ApiException(400, "Invalid category " + entry.getKey());
                }
                JsonObject category = courseStore.categories.get(id);
                if (category == null || Json.integer(category, "parentId") != -1) throw new ApiException(400, "No category " + id);
                List<Integer> subs = new ArrayList<>();
                for (JsonElement sub : entry.getValue().getAsJsonArray()) {
                    JsonObject subCategory = courseStore.categories.get(sub.getAsInt());
                    if (subCategory == null || Json.integer(subCategory, "parentId") != id) {
                        throw new ApiException(400, "No sub-category " + sub + " in " + Json.str(category, "name"));
                    }
                    subs.add(sub.getAsInt());
                }
                categories.put(id, subs);
            }
        }
        if (categories.isEmpty()) throw new ApiException(400, "At least one category is required");
        return categories;
    }

    // region recommend

    /** -> {"data": {filters: [{id, key: "batchId", name, filterType: "check", options: the caller's batches}]}}. */
    private JsonElement recommendFilters(Request request) {
        Store.User user = caller(request);
        JsonArray batches = new JsonArray();
        for (Store.Batch batch : store.batches.values()) {
            if (batch.orgId == user.orgId && batch.ownerTutorId == user.roleId) {
                batches.add(Json.obj("id", batch.id, "name", batch.code));
            }
        }
        JsonArray filters = new JsonArray();
        filters.add(Json.obj("id", 1, "key", "batchId", "name", "Batch", "filterType", "check",
                "options", batches, "totalOptions", batches.size()));
        return Json.obj("data", Json.obj("filters", filters));
    }

    private List<Store.User> students(Store.User tutor, String search, Set<Integer> batchIds) {
        List<Store.User> matches = new ArrayList<>();
        for (Store.User student : store.users.values()) {
            if (student.type != Store.STUDENT || student.orgId != tutor.orgId) continue;
            if (!Json.isBlank(search) && (student.name == null
                    || !student.name.toLowerCase(Locale.US).contains(search.trim().toLowerCase(Locale.US)))) continue;
            if (batchIds != null) {
                boolean inBatch = false;
                for (Integer batchId : batchIds) {
                    Store.Batch batch = store.batches.get(batchId);
                    if (batch != null && batch.orgId == tutor.orgId && batch.members.containsKey(student.id)) inBatch = true;
                }
                if (!inBatch) continue;
            }
            matches.add(student);
        }
        return matches;
    }

    /** ?page= (from 1), limit=, search= (in the name), batchId=[..] -> {"data": {list: [{id, name, mobile, imageUrl}], count}}. */
    private JsonElement recipients(Request request) {
        Store.User user = caller(request);
        ownCourse(request, user);
        List<Store.User> matches = students(user, request.query.get("search"), CourseStoreHandler.ids(request.query.get("batchId")));
        Integer page = request.intQuery("page");
        Integer limit = request.intQuery("limit");
        int size = limit == null || limit <= 0 ? 20 : limit;
        int from = ((page == null || page < 1 ? 1 : page) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(matches.size(), from + size); i++) {
            Store.User student = matches.get(i);
            list.add(Json.obj("id", student.id, "name", student.name, "mobile", student.mobile, "imageUrl", student.imageUrl));
        }
        return Json.obj("data", Json.obj("list", list, "count", matches.size()));
    }

    /** {title, message (at most 200 characters), sendSms, userIds} -> each student is notified; {"message"}. */
    private JsonElement recommend(Request request) {
        Store.User user = caller(request);
        CourseStoreHandler.StoreCourse course = ownCourse(request, user);
        JsonObject body = request.body;
        String title = Json.str(body, "title");
        String message = Json.str(body, "message");
        if (Json.isBlank(title)) throw new ApiException(400, "Please enter a title");
        if (Json.isBlank(message)) throw new ApiException(400, "Please enter a message");
        if (message.length() > 200) throw new ApiException(400, "The message can have at most 200 characters");
        JsonArray userIds = body.has("userIds") ? body.getAsJsonArray("userIds") : new JsonArray();
        if (userIds.size() == 0) throw new ApiException(400, "Please select at least one recipient");
        Recommendation recommendation = new Recommendation();
        recommendation.courseId = course.id;
        recommendation.tutorUserId = user.id;
        recommendation.title = title.trim();
        recommendation.message = message.trim();
        recommendation.sendSms = intOf(body, "sendSms", 0) == 1;
        for (JsonElement id : userIds) {
            Store.User student = store.users.get(id.getAsInt());
            if (student == null || student.type != Store.STUDENT || student.orgId != user.orgId) {
                throw new ApiException(400, "No student " + id);
            }
            if (!recommendation.userIds.contains(student.id)) recommendation.userIds.add(student.id);
        }
        for (int studentId : recommendation.userIds) {
            store.notifications.add(Json.obj("id", store.nextNotificationId(), "userId", studentId,
                    "message", recommendation.title + ": " + recommendation.message, "courseId", course.id, "read", false));
        }
        recommendations.add(recommendation);
        return Json.message("Recommended " + course.name + " to " + recommendation.userIds.size()
                + (recommendation.userIds.size() == 1 ? " student" : " students"));
    }

    // endregion
}
