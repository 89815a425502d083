// Stand-in for the app's backend: the course store (listing, filters, overview, content, orders).
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * The org's store courses, searched by category, filters and text; a course's overview, folders
 * and content; and buying one or a bundle. A purchase is a course order the app then pays through
 * a payment order (CreditsHandler) whose referenceId is the course order's id; verifying a charged
 * payment of the order's amount enrols the buyer (Store.courses members) or pays their instalment.
 * Prices are kept in rupees; amounts to pay are in paise.
 */
final class CourseStoreHandler {

    /** A store course. */
    static final class StoreCourse {
        int id;
        int orgId;
        String name;
        String description;
        /** Tab category and its sub-category. */
        int tabCategoryId;
        int categoryId;
        int languageId;
        int levelId;
        /** Rupees after the discount. */
        long price;
        /** Percent off the list price. */
        float discount;
        /** Instalments in rupees, adding up to the price; empty when it is only sold in full. */
        final List<Long> instalments = new ArrayList<>();
        /** Courses recommended to buy with it. */
        final List<Integer> recommended = new ArrayList<>();
        /** Coupon code -> percent off. */
        final Map<String, Integer> coupons = new LinkedHashMap<>();
        /** {id, name, type (folder|video|document), folderId (0 the course's top), isFree, url, description}. */
        final List<JsonObject> contents = new ArrayList<>();
    }

    /** What a user is buying: one course (maybe one instalment of it) or a bundle. */
    static final class CourseOrder {
        String id;
        int userId;
        List<Integer> courseIds = new ArrayList<>();
        long amountPaise;
        String couponCode;
        /** The instalment plan (the course id) and the instalment number paid, or null. */
        Integer installmentId;
        Integer installmentNumber;
        boolean paid;
        String paymentId;
        String state;
    }

    private final Store store;
    /** Where each user left each video. */
    private final PlayerHandler player;
    final Map<Integer, StoreCourse> courses = new LinkedHashMap<>();
    /** Category id -> {id, name, parentId (-1 a tab category)}. */
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    /** Filter type id -> {id, key, name, filterType, options: [{id, name}]}. */
    final Map<Integer, JsonObject> filterTypes = new LinkedHashMap<>();
    final Map<String, CourseOrder> orders = new LinkedHashMap<>();
    /** user id -> course id -> instalment numbers paid. */
    final Map<Integer, Map<Integer, List<Integer>>> paidInstalments = new LinkedHashMap<>();
    /** user id -> {name, key} of the state they saved as default. */
    final Map<Integer, JsonObject> defaultStates = new LinkedHashMap<>();
    private int nextOrderNumber = 1;

    static final String[][] STATES = {{"Karnataka", "KA"}, {"Maharashtra", "MH"}, {"Tamil Nadu", "TN"}, {"Delhi", "DL"}};

    CourseStoreHandler(Store store, PlayerHandler player) {
        this.store = store;
        this.player = player;
        seed();
    }

    void register(Router router) {
        router.add("GET", "v1/store/categories", this::categories);
        router.add("GET", "v1/store/filters", this::filters);
        router.add("GET", "v1/store/filters/{typeId}/options", this::filterOptions);
        router.add("GET", "v1/store/courses", this::searchCourses);
        router.add("GET", "v1/store/courses/{courseId}/overview", this::overview);
        router.add("GET", "v1/store/courses/{courseId}/coupons", this::coupons);
        router.add("GET", "v1/store/courses/{courseId}/folders/{folderId}/contents", this::contents);
        router.add("GET", "v1/store/courses/{courseId}/recommendations", this::recommendations);
        router.add("POST", "v1/store/orders", this::createOrder);
        router.add("POST", "v1/store/bundles/price", this::bundlePrice);
        router.add("POST", "v1/store/orders/{orderId}/verify", this::verify);
    }

    // region seed

    private void seed() {
        category(1, "Science", -1);
        category(2, "Maths", -1);
        category(11, "Physics", 1);
        category(12, "Chemistry", 1);
        category(21, "Algebra", 2);
        category(22, "Geometry", 2);

        filterType(1, "languageId", "Language", "check", "English", "Hindi", "Tamil", "Telugu", "Kannada", "Marathi", "Bengali");
        filterType(2, "levelId", "Level", "radio", "Beginner", "Intermediate", "Advanced");

        // course 1 is the Physics Crash Course that Store seeds (Ravi bought it)
        StoreCourse physics = course(1, "Physics Crash Course", 1, 11, 1, 2, 1500, 25f);
        physics.recommended.addAll(List.of(3, 4));
        folder(physics, 1, "Mechanics", 0);
        item(physics, 2, "Intro to motion", "video", 1, 1);
        item(physics, 3, "Newton's laws", "video", 1, 0);
        item(physics, 4, "Formula sheet", "document", 0, 0);
        StoreCourse chemistry = course(2, "Chemistry Crash Course", 1, 12, 2, 2, 2000, 0f);
        chemistry.instalments.addAll(List.of(1000L, 1000L));
        item(chemistry, 5, "Atoms and molecules", "video", 0, 1);
        item(chemistry, 6, "Chemical bonding", "video", 0, 0);
        StoreCourse organic = course(3, "Organic Chemistry", 1, 12, 5, 3, 999, 10f);
        organic.coupons.put("ORGANIC20", 20);
        item(organic, 7, "Hydrocarbons", "video", 0, 0);
        StoreCourse algebra = course(4, "Algebra Basics", 2, 21, 1, 1, 800, 0f);
        item(algebra, 8, "Linear equations", "video", 0, 0);
        StoreCourse geometry = course(5, "Geometry Master", 2, 22, 3, 2, 1200, 0f);
        folder(geometry, 9, "Triangles", 0);
        item(geometry, 10, "Congruence", "video", 9, 1);
        item(geometry, 11, "Similarity", "video", 9, 0);
        item(geometry, 12, "Circles", "video", 0, 0);
    }

    private void category(int id, String name, int parentId) {
        categories.put(id, Json.obj("id", id, "name", name, "parentId", parentId));
    }

    private void filterType(int id, String key, String name, String type, String... options) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < options.length; i++) list.add(Json.obj("id", i + 1, "name", options[i]));
        filterTypes.put(id, Json.obj("id", id, "key", key, "name", name, "filterType", type, "options", list));
    }

    private StoreCourse course(int id, String name, int tab, int category, int language, int level, long price, float discount) {
        StoreCourse course = new StoreCourse();
        course.id = id;
        course.orgId = 1;
        course.name = name;
        course.description = "Learn " + name.toLowerCase(Locale.US) + " with recorded lessons and notes.";
        course.tabCategoryId = tab;
        course.categoryId = category;
        course.languageId = language;
        course.levelId = level;
        course.price = price;
        course.discount = discount;
        courses.put(id, course);
        return course;
    }

    private static void folder(StoreCourse course, int id, String name, int parent) {
        course.contents.add(Json.obj("id", id, "name", name, "type", "folder", "folderId", parent, "isFree", 0,
                "url", null, "description", null));
    }

    private static void item(StoreCourse course, int id, String name, String type, int folder, int free) {
        course.contents.add(Json.obj("id", id, "name", name, "type", type, "folderId", folder, "isFree", free,
                "url", "https://cdn.example/store/" + course.id + "/" + id, "description", name + " (" + type + ")"));
    }

    // endregion

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    private StoreCourse course(Store.User user, int courseId) {
        StoreCourse course = courses.get(courseId);
        if (course == null || course.orgId != user.orgId) throw new ApiException(404, "No course " + courseId);
        return course;
    }

    boolean hasBought(int userId, int courseId) {
        Store.Course bought = store.courses.get(courseId);
        return bought != null && Integer.valueOf(1).equals(bought.members.get(userId));
    }

    private List<Integer> paid(int userId, int courseId) {
        return paidInstalments.computeIfAbsent(userId, k -> new LinkedHashMap<>()).computeIfAbsent(courseId, k -> new ArrayList<>());
    }

    /** "[3,7]", "3,7" or "3" -> {3, 7}; blank -> null. */
    static Set<Integer> ids(String value) {
        if (Json.isBlank(value)) return null;
        Set<Integer> ids = new LinkedHashSet<>();
        for (String part : value.replace("[", "").replace("]", "").split(",")) {
            if (part.trim().isEmpty()) continue;
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw new ApiException(400, "Invalid id list " + value);
            }
        }
        return ids;
    }

    // region listing and filters

    /** ?tabCategoryId= (-1 or none: the tab categories) -> {"data": [{id, name, parentId}]}. */
    private JsonElement categories(Request request) {
        caller(request);
        Integer tab = request.intQuery("tabCategoryId");
        int parent = tab == null ? -1 : tab;
        JsonArray list = new JsonArray();
        for (JsonObject category : categories.values()) {
            if (Json.integer(category, "parentId") == parent) list.add(category);
        }
        return Json.obj("data", list);
    }

    /** -> {"data": {filters: [{id, key, name, filterType, options (the first 4)}, price range]}}. */
    private JsonElement filters(Request request) {
        caller(request);
        JsonArray list = new JsonArray();
        for (JsonObject type : filterTypes.values()) {
            JsonArray options = new JsonArray();
            JsonArray all = type.getAsJsonArray("options");
            for (int i = 0; i < Math.min(4, all.size()); i++) options.add(all.get(i));
            list.add(Json.obj("id", Json.integer(type, "id"), "key", Json.str(type, "key"), "name", Json.str(type, "name"),
                    "filterType", Json.str(type, "filterType"), "options", options, "totalOptions", all.size()));
        }
        long max = 0;
        for (StoreCourse course : courses.values()) max = Math.max(max, course.price);
        list.add(Json.obj("id", 0, "key", "price", "name", "Price", "filterType", "range", "options", new JsonArray(),
                "minLimit", 0, "maxLimit", max));
        return Json.obj("data", Json.obj("filters", list));
    }

    /** ?page= (from 1), limit=, search= -> {"data": [{id, name}]} of one filter type. */
    private JsonElement filterOptions(Request request) {
        caller(request);
        JsonObject type = filterTypes.get(request.intParam("typeId"));
        if (type == null) throw new ApiException(404, "No filter " + request.params.get("typeId"));
        String search = request.query.get("search");
        List<JsonElement> matches = new ArrayList<>();
        for (JsonElement option : type.getAsJsonArray("options")) {
            String name = Json.str(option.getAsJsonObject(), "name");
            if (Json.isBlank(search) || name.toLowerCase(Locale.US).contains(search.trim().toLowerCase(Locale.US))) matches.add(option);
        }
        return Json.obj("data", page(matches, request));
    }

    private static JsonArray page(List<JsonElement> all, Request request) {
        Integer page = request.intQuery("page");
        Integer limit = request.intQuery("limit");
        int size = limit == null || limit <= 0 ? 10 : limit;
        int from = ((page == null || page < 1 ? 1 : page) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) list.add(all.get(i));
        return list;
    }

    /**
     * ?page=, limit=, query= (in the name), tabCategoryId= (-1 any), categoryId= [sub-categories],
     * languageId= [..], levelId= [..], price= [min,max] rupees -> {"data": {courses, totalCount,
     * categoryIdHeader}}.
     */
    private JsonElement searchCourses(Request request) {
        Store.User user = caller(request);
        Integer tab = request.intQuery("tabCategoryId");
        Set<Integer> categoryIds = ids(request.query.get("categoryId"));
        Set<Integer> languages = ids(request.query.get("languageId"));
        Set<Integer> levels = ids(request.query.get("levelId"));
        Long[] range = null;
        if (!Json.isBlank(request.query.get("price"))) {
            String[] parts = request.query.get("price").replace("[", "").replace("]", "").split(",");
            if (parts.length != 2) throw new ApiException(400, "price must be [min,max]");
            range = new Long[]{Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim())};
        }
        String query = request.query.get("query");
        List<JsonElement> matches = new ArrayList<>();
        for (StoreCourse course : courses.values()) {
            if (course.orgId != user.orgId) continue;
            if (tab != null && tab != -1 && course.tabCategoryId != tab) continue;
            if (categoryIds != null && !categoryIds.contains(course.categoryId)) continue;
            if (languages != null && !languages.contains(course.languageId)) continue;
            if (levels != null && !levels.contains(course.levelId)) continue;
            if (range != null && (course.price < range[0] || course.price > range[1])) continue;
            if (!Json.isBlank(query) && !course.name.toLowerCase(Locale.US).contains(query.trim().toLowerCase(Locale.US))) continue;
            matches.add(listItem(user, course));
        }
        JsonObject tabCategory = tab == null ? null : categories.get(tab);
        return Json.obj("data", Json.obj("courses", page(matches, request), "totalCount", matches.size(),
                "categoryIdHeader", tabCategory == null ? null : Json.str(tabCategory, "name")));
    }

    private JsonObject listItem(Store.User user, StoreCourse course) {
        return Json.obj("id", course.id, "name", course.name, "description", course.description,
                "thumbnail", null, "price", course.price,
                "categoryName", Json.str(categories.get(course.categoryId), "name"),
                "isPurchased", hasBought(user.id, course.id) ? 1 : 0, "isOwn", 1, "isReselling", 0);
    }

    // endregion

    // region overview and content

    /** The next instalment number due (1-based), or 0 when every one is paid or there is no plan. */
    private int nextInstalment(int userId, StoreCourse course) {
        List<Integer> paid = paid(userId, course.id);
        for (int number = 1; number <= course.instalments.size(); number++) {
            if (!paid.contains(number)) return number;
        }
        return 0;
    }

    /** Paise the user pays now: the next instalment on a plan they started, else the full price (0 once bought). */
    private long payableNow(int userId, StoreCourse course) {
        List<Integer> paid = paid(userId, course.id);
        if (!paid.isEmpty()) {
            int next = nextInstalment(userId, course);
            return next == 0 ? 0 : course.instalments.get(next - 1) * 100;
        }
        return hasBought(userId, course.id) ? 0 : course.price * 100;
    }

    JsonObject overviewOf(Store.User user, StoreCourse course) {
        boolean bought = hasBought(user.id, course.id);
        List<Integer> paid = paid(user.id, course.id);
        long listPrice = course.discount > 0 ? Math.round(course.price * 100 / (100 - course.discount)) : -1;
        JsonObject installments = null;
        if (!course.instalments.isEmpty()) {
            int next = nextInstalment(user.id, course);
            int state = paid.isEmpty() ? 1 : next == 0 ? 3 : 2;
            JsonObject alert = null;
            if (state == 2) {
                long due = course.instalments.get(next - 1);
                alert = Json.obj("title", "Instalment " + next + " of " + course.instalments.size() + " is due",
                        "message", "Pay ₹ " + due + " to keep your access to " + course.name + ".",
                        "amount", due * 100, "buttonText", "Pay ₹ " + due);
            }
            List<Integer> numbers = new ArrayList<>(paid);
            if (next != 0) numbers.add(next);
            installments = Json.obj("installmentId", course.id,
                    "purchasedViaInstallment", paid.isEmpty() ? (bought ? 0 : null) : Integer.valueOf(1),
                    "installmentAlertState", state, "installmentAlert", alert,
                    "paidInstallmentSummary", Json.obj("installmentNumbers", numbers));
        }
        JsonArray states = new JsonArray();
        for (String[] state : STATES) states.add(Json.obj("name", state[0], "key", state[1]));
        long payable = payableNow(user.id, course);
        JsonObject details = Json.obj("id", course.id, "name", course.name, "description", course.description,
                "thumbnail", null, "discount", course.discount,
                "label", Json.obj("text", Json.str(categories.get(course.categoryId), "name"), "iconUrl", null),
                "tag", course.recommended.isEmpty() ? null : Json.obj("text", "Bundle offer", "iconUrl", null));
        JsonObject saved = defaultStates.get(user.id);
        return Json.obj(
                "course", Json.obj(
                        "details", details,
                        "priceDetails", Json.obj("coursePrice", course.price, "totalAmount", listPrice,
                                "totalPayableAmount", payable, "isPreview", bought ? 0 : 1),
                        "metadata", Json.obj("isRecommendedCourseAvailable", course.recommended.isEmpty() ? 0 : 1,
                                "isPurchased", bought ? 1 : 0),
                        "installments", installments,
                        "states", states),
                "selectedState", saved != null ? saved : Json.obj("name", "", "key", ""));
    }

    /** -> {"data": {course: {details, priceDetails, metadata, installments, states}, selectedState}}. */
    private JsonElement overview(Request request) {
        Store.User user = caller(request);
        return Json.obj("data", overviewOf(user, course(user, request.intParam("courseId"))));
    }

    /** The best coupon of the course for the user, applied: -> {"data": {label: {text, redeemId, submitButton}, couponsList}}. */
    private JsonElement coupons(Request request) {
        Store.User user = caller(request);
        StoreCourse course = course(user, request.intParam("courseId"));
        String best = null;
        for (Map.Entry<String, Integer> coupon : course.coupons.entrySet()) {
            if (best == null || coupon.getValue() > course.coupons.get(best)) best = coupon.getKey();
        }
        JsonArray list = new JsonArray();
        JsonObject label = null;
        if (best != null && !hasBought(user.id, course.id)) {
            long pay = priceAfterCoupon(course, best) * 100;
            list.add(Json.obj("code", best, "priceDetails", priceRows(course.price, course.price * 100 - pay, pay)));
            label = Json.obj("text", best, "redeemId", "redeem_" + user.id + "_" + course.id + "_" + best,
                    "submitButton", Json.obj("text", "Pay ₹ " + pay / 100, "value", pay));
        }
        return Json.obj("data", Json.obj("label", label, "couponsList", list));
    }

    private static long priceAfterCoupon(StoreCourse course, String couponCode) {
        Integer percent = couponCode == null ? null : course.coupons.get(couponCode);
        if (percent == null) return course.price;
        return Math.round(course.price * (100 - percent) / 100.0);
    }

    private static JsonArray priceRows(long price, long offPaise, long payPaise) {
        JsonArray rows = new JsonArray();
        rows.add(Json.obj("name", "Price", "value", "₹ " + price));
        if (offPaise > 0) rows.add(Json.obj("name", "Discount", "value", "- ₹ " + offPaise / 100));
        rows.add(Json.obj("name", "To pay", "value", "₹ " + payPaise / 100));
        return rows;
    }

    /**
     * A folder's items (folder 0: the course's top), each with where the user left it (lastSeek, ms)
     * -> {"data": {contents, folderName, amount (paise to pay now), isPurchased}}; items other than
     * free ones and folders are locked until bought.
     */
    private JsonElement contents(Request request) {
        Store.User user = caller(request);
        StoreCourse course = course(user, request.intParam("courseId"));
        int folderId = request.intParam("folderId");
        boolean bought = hasBought(user.id, course.id);
        String folderName = course.name;
        JsonArray list = new JsonArray();
        for (JsonObject content : course.contents) {
            if (Json.integer(content, "id") == folderId) folderName = Json.str(content, "name");
            if (Json.integer(content, "folderId") != folderId) continue;
            JsonObject item = content.deepCopy();
            item.remove("folderId");
            item.addProperty("courseId", course.id);
            boolean open = bought || "folder".equals(Json.str(content, "type")) || Json.integer(content, "isFree") == 1;
            item.addProperty("isLocked", open ? 0 : 1);
            if (!open) item.add("url", null);
            PlayerHandler.Progress progress = player.progress.get(user.id + "/" + Json.integer(content, "id"));
            if (progress != null) item.addProperty("lastSeek", progress.lastSeek);
            list.add(item);
        }
        if (folderId != 0 && folderName.equals(course.name)) throw new ApiException(404, "No folder " + folderId);
        return Json.obj("data", Json.obj("contents", list, "folderName", folderName,
                "amount", payableNow(user.id, course), "isPurchased", bought ? 1 : 0));
    }

    /** ?selected=[ids] -> {"data": {courses: [{id, name, price, isSelected}], bundlePrice}} of the course's recommendations. */
    private JsonElement recommendations(Request request) {
        Store.User user = caller(request);
        StoreCourse course = course(user, request.intParam("courseId"));
        Set<Integer> selected = ids(request.query.get("selected"));
        JsonArray list = new JsonArray();
        long total = course.price;
        for (int id : course.recommended) {
            StoreCourse other = courses.get(id);
            if (other == null || hasBought(user.id, id)) continue;
            boolean isSelected = selected != null && selected.contains(id);
            if (isSelected) total += other.price;
            list.add(Json.obj("id", id, "name", other.name, "price", other.price, "isSelected", isSelected ? 1 : 0));
        }
        return Json.obj("data", Json.obj("courses", list, "bundlePrice", total));
    }

    // endregion

    // region orders

    private String nextOrderId() {
        return "course_order_" + (nextOrderNumber++);
    }

    /**
     * {courseId, amount (paise), couponCode?, couponApplied, installmentId?}: an order to buy the
     * course in full (less the coupon) or, with installmentId, the next instalment of its plan. The
     * amount must be the course's price (or the instalment's): the coupon is taken off here.
     * -> {"data": {orderId, amount}}.
     */
    private JsonElement createOrder(Request request) {
        Store.User user = caller(request);
        JsonObject body = request.body;
        Integer courseId = body == null ? null : Json.integer(body, "courseId");
        if (courseId == null) throw new ApiException(400, "courseId is required");
        StoreCourse course = course(user, courseId);
        Integer installmentId = Json.integer(body, "installmentId");
        CourseOrder order = new CourseOrder();
        order.userId = user.id;
        order.courseIds.add(course.id);
        if (installmentId != null) {
            if (installmentId != course.id || course.instalments.isEmpty()) throw new ApiException(400, "No instalment plan " + installmentId);
            int next = nextInstalment(user.id, course);
            if (next == 0) throw new ApiException(409, "Every instalment of " + course.name + " is paid");
            order.installmentId = installmentId;
            order.installmentNumber = next;
            order.amountPaise = course.instalments.get(next - 1) * 100;
        } else {
            if (hasBought(user.id, course.id)) throw new ApiException(409, "You have bought " + course.name + " already");
            Integer applied = Json.integer(body, "couponApplied");
            String coupon = applied != null && applied == 1 ? Json.str(body, "couponCode") : null;
            if (coupon != null && !course.coupons.containsKey(coupon)) throw new ApiException(400, "Coupon " + coupon + " is not valid");
            order.couponCode = coupon;
            order.amountPaise = priceAfterCoupon(course, coupon) * 100;
        }
        // The app sends the price before the coupon; the order is priced here from the coupon.
        long asked = order.installmentNumber != null ? order.amountPaise : course.price * 100;
        Long amount = Json.longValue(body, "amount");
        if (amount == null || amount != asked) {
            throw new ApiException(400, String.format(Locale.US, "The amount to pay is ₹ %.2f", asked / 100.0));
        }
        order.id = nextOrderId();
        orders.put(order.id, order);
        return Json.obj("message", "Order created", "data", Json.obj("orderId", order.id, "amount", order.amountPaise));
    }

    /**
     * {courseIds: [the course first, then the recommended ones chosen], couponCode?, couponApplied}:
     * the bundle's order at the sum of the prices -> {"data": {orderId, label: {text, redeemId,
     * submitButton: {text, value (paise)}}, couponsList: [{code, priceDetails}]}}.
     */
    private JsonElement bundlePrice(Request request) {
        Store.User user = caller(request);
        JsonObject body = request.body;
        if (body == null || !body.has("courseIds") || !body.get("courseIds").isJsonArray()) throw new ApiException(400, "courseIds is required");
        CourseOrder order = new CourseOrder();
        order.userId = user.id;
        long total = 0;
        for (JsonElement element : body.getAsJsonArray("courseIds")) {
            if (element.isJsonNull()) continue;
            StoreCourse course = course(user, element.getAsInt());
            if (order.courseIds.contains(course.id)) continue;
            if (hasBought(user.id, course.id)) throw new ApiException(409, "You have bought " + course.name + " already");
            if (!order.courseIds.isEmpty() && !courses.get(order.courseIds.get(0)).recommended.contains(course.id)) {
                throw new ApiException(400, course.name + " is not offered with " + courses.get(order.courseIds.get(0)).name);
            }
            order.courseIds.add(course.id);
            total += course.price;
        }
        if (order.courseIds.isEmpty()) throw new ApiException(400, "courseIds is required");
        Integer applied = Json.integer(body, "couponApplied");
        String coupon = applied != null && applied == 1 ? Json.str(body, "couponCode") : null;
        StoreCourse main = courses.get(order.courseIds.get(0));
        long off = 0;
        if (coupon != null && main.coupons.containsKey(coupon)) {
            off = main.price - priceAfterCoupon(main, coupon);
            order.couponCode = coupon;
        }
        order.amountPaise = (total - off) * 100;
        order.id = nextOrderId();
        orders.put(order.id, order);
        return Json.obj("message", "Bundle price", "data", Json.obj(
                "orderId", order.id,
                "label", Json.obj("text", order.couponCode, "redeemId", null,
                        "submitButton", Json.obj("text", "Pay ₹ " + order.amountPaise / 100, "value", order.amountPaise)),
                "couponsList", List.of(Json.obj("code", order.couponCode, "priceDetails", priceRows(total, off * 100, order.amountPaise)))));
    }

    /**
     * {paymentId, amount, state, stateKey?, setDefault}: the caller's charged payment order for
     * this course order (referenceId) must have paid the order's amount. Enrols the buyer in each
     * course of the order, or records the instalment paid (the first one enrols).
     */
    private JsonElement verify(Request request) {
        Store.User user = caller(request);
        CourseOrder order = orders.get(request.params.get("orderId"));
        if (order == null || order.userId != user.id) throw new ApiException(404, "No such order");
        if (order.paid) throw new ApiException(409, "Order " + order.id + " is paid already");
        JsonObject body = request.body == null ? new JsonObject() : request.body;
        String paymentId = Json.str(body, "paymentId");
        if (Json.isBlank(paymentId)) throw new ApiException(400, "paymentId is required");
        Store.PaymentOrder payment = null;
        for (Store.PaymentOrder candidate : store.paymentOrders.values()) {
            if (paymentId.equals(candidate.txnId) && candidate.userId == user.id) payment = candidate;
        }
        if (payment == null || !"CHARGED".equals(payment.status)) throw new ApiException(402, "No payment " + paymentId + " has been received");
        if (payment.consumed) throw new ApiException(409, "Payment " + paymentId + " was already used");
        if (!order.id.equals(payment.referenceId)) throw new ApiException(400, "Payment " + paymentId + " was for another purchase");
        if (payment.amountPaise != order.amountPaise) throw new ApiException(402, "The payment does not cover the order");
        String state = Json.str(body, "state");
        if (Json.isBlank(state)) throw new ApiException(400, "Pick your state");
        payment.consumed = true;
        order.paid = true;
        order.paymentId = paymentId;
        order.state = state;
        if (Boolean.TRUE.equals(body.has("setDefault") && body.get("setDefault").getAsBoolean())) {
            defaultStates.put(user.id, Json.obj("name", state, "key", Json.str(body, "stateKey") == null ? "" : Json.str(body, "stateKey")));
        }
        if (order.installmentNumber != null) paid(user.id, order.courseIds.get(0)).add(order.installmentNumber);
        for (int courseId : order.courseIds) enrol(user, courseId);
        return Json.message(order.installmentNumber != null ? "Instalment " + order.installmentNumber + " paid" : "Course purchased");
    }

    private void enrol(Store.User user, int courseId) {
        Store.Course enrolled = store.courses.get(courseId);
        if (enrolled == null) {
            enrolled = new Store.Course();
            enrolled.id = courseId;
            enrolled.orgId = user.orgId;
            enrolled.name = courses.get(courseId).name;
            store.courses.put(courseId, enrolled);
        }
        enrolled.members.put(user.id, 1);
    }

    /** For tests: the user has paid the first {@code count} instalments of the course's plan (the first enrols). */
    void payFirstInstalments(int userId, int courseId, int count) {
        StoreCourse course = courses.get(courseId);
        if (course == null || count < 1 || count > course.instalments.size()) throw new IllegalArgumentException("No such instalments");
        List<Integer> paid = paid(userId, courseId);
        for (int number = 1; number <= count; number++) if (!paid.contains(number)) paid.add(number);
        enrol(store.users.get(userId), courseId);
    }

    /** {id, userId, courseIds, amount (paise), couponCode, installmentNumber, paid, paymentId, state} for tests. */
    JsonObject orderJson(CourseOrder order) {
        return Json.obj("id", order.id, "userId", order.userId, "courseIds", order.courseIds, "amount", order.amountPaise,
                "couponCode", order.couponCode, "installmentNumber", order.installmentNumber, "paid", order.paid,
                "paymentId", order.paymentId, "state", order.state);
    }

    // endregion
}
