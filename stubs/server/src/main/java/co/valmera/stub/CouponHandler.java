// Stand-in for the app's backend: a tutor's discount coupons (details, limits, activation, deletion).
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * An org's discount coupons by code. Tutors of the org see them; only the tutor who created one
 * changes it. Limits of -1 mean no limit. The status shown is worked out from the dates, the
 * usage so far and the active flag; an ACTIVE coupon can't be deleted.
 */
final class CouponHandler {

    static final int NO_LIMIT = -1;

    static final class Coupon {
        String code;
        String name;
        int orgId;
        int creatorUserId;
        /** A flat amount in rupees, else a percentage. */
        boolean flat;
        double discountValue;
        boolean isPublic;
        /** The students a private coupon is for. */
        List<Integer> studentUserIds = new ArrayList<>();
        /** null: every course. */
        List<Integer> courseIds;
        double minOrderValue;
        int usageLimit = NO_LIMIT;
        int usagePerStudent = NO_LIMIT;
        long startDate;
        long endDate = NO_LIMIT;
        boolean active = true;
        /** User id of the student per redemption. */
        List<Integer> redemptions = new ArrayList<>();
    }

    private final Store store;
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();

    CouponHandler(Store store) {
        this.store = store;
        seed();
    }

    void register(Router router) {
        router.add("GET", "v1/coupons/{couponCode}", this::details);
        router.add("PUT", "v1/coupons/{couponCode}", this::updateLimits);
        router.add("PUT", "v1/coupons/{couponCode}/status", this::updateStatus);
        router.add("DELETE", "v1/coupons/{couponCode}", this::delete);
    }

    private void seed() {
        Store.User asha = store.userByMobile(1, "919000000001");
        Store.User vikram = store.userByMobile(1, "919000000004");
        Store.User ravi = store.userByMobile(1, "919000000002");
        Store.User priya = store.userByMobile(1, "919000000005");
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);

        Coupon welcome = coupon("WELCOME200", "Welcome offer", asha, true, 200);
        welcome.minOrderValue = 999;
        welcome.usageLimit = 100;
        welcome.usagePerStudent = 1;
        welcome.startDate = now - 10 * day;
        welcome.redemptions.add(ravi.id);
        welcome.redemptions.add(priya.id);

        Coupon summer = coupon("SUMMER150", "Summer offer", asha, true, 150);
        summer.minOrderValue = 1200;
        summer.startDate = now - day;

        Coupon ravi10 = coupon("RAVI10", "Ravi's scholarship", asha, false, 10);
        ravi10.isPublic = false;
        ravi10.studentUserIds.add(ravi.id);
        ravi10.courseIds = new ArrayList<>(List.of(1, 2));
        ravi10.minOrderValue = 500;
        ravi10.usageLimit = 5;
        ravi10.usagePerStudent = 2;
        ravi10.startDate = now - 5 * day;
        ravi10.endDate = now + 30 * day;
        ravi10.active = false;

        Coupon diwali = coupon("DIWALI25", "Diwali sale", asha, false, 25);
        diwali.minOrderValue = 1500;
        diwali.startDate = now - 40 * day;
        diwali.endDate = now - day;

        Coupon vikram15 = coupon("VIKRAM15", "Maths batch offer", vikram, false, 15);
        vikram15.minOrderValue = 800;
        vikram15.startDate = now - 2 * day;
    }

    private Coupon coupon(String code, String name, Store.User creator, boolean flat, double value) {
        Coupon coupon = new Coupon();
        coupon.code = code;
        coupon.name = name;
        coupon.orgId = creator.orgId;
        coupon.creatorUserId = creator.id;
        coupon.flat = flat;
        coupon.discountValue = value;
        coupon.isPublic = true;
        coupons.put(code.toUpperCase(Locale.ROOT), coupon);
        return coupon;
    }

    // region for tests

    /** A coupon's stored fields, or null once deleted or never made. */
    JsonObject raw(String code) {
        Coupon coupon = coupons.get(code.toUpperCase(Locale.ROOT));
        if (coupon == null) return null;
        return Json.obj("code", coupon.code, "active", coupon.active, "minOrderValue", coupon.minOrderValue,
                "usageLimit", coupon.usageLimit, "usagePerStudent", coupon.usagePerStudent,
                "used", coupon.redemptions.size());
    }

    // endregion

    private Store.User tutor(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors manage coupons");
        return user;
    }

    private Coupon find(Request request, Store.User caller) {
        Coupon coupon = coupons.get(String.valueOf(request.params.get("couponCode")).toUpperCase(Locale.ROOT));
        if (coupon == null || coupon.orgId != caller.orgId) throw new ApiException(404, "Coupon not found");
        return coupon;
    }

    private Coupon editable(Request request) {
        Store.User caller = tutor(request);
        Coupon coupon = find(request, caller);
        if (coupon.creatorUserId != caller.id) {
            throw new ApiException(403, "Only the tutor who created this coupon can change it");
        }
        return coupon;
    }

    static String status(Coupon coupon, long now) {
        if (coupon.endDate != NO_LIMIT && now > coupon.endDate) return "EXPIRED";
        if (coupon.usageLimit != NO_LIMIT && coupon.redemptions.size() >= coupon.usageLimit) return "EXHAUSTED";
        if (!coupon.active) return "INACTIVE";
        if (now < coupon.startDate) return "COMING SOON";
        return "ACTIVE";
    }

    private static String statusColor(String status) {
        switch (status) {
            case "ACTIVE":
                return "#52B062";
            case "INACTIVE":
                return "#9E9E9E";
            case "COMING SOON":
                return "#F5A623";
            default:
                return "#E53935";
        }
    }

    private static String number(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    private static String limit(int value) {
        return value == NO_LIMIT ? "No Limit" : String.valueOf(value);
    }

    private static JsonObject count(String label, String value) {
        return Json.obj("label", label, "value", value);
    }

    /** -> {"data": CouponDetailsResponse.data}. */
    private JsonElement details(Request request) {
        Store.User caller = tutor(request);
        Coupon coupon = find(request, caller);
        Store.User creator = store.users.get(coupon.creatorUserId);
        String status = status(coupon, System.currentTimeMillis());
        int used = coupon.redemptions.size();

        JsonArray counts = new JsonArray();
        counts.add(count("Usage till date", String.valueOf(used)));
        counts.add(count("Students", coupon.isPublic ? "All" : String.valueOf(coupon.studentUserIds.size())));
        counts.add(count("Courses", coupon.courseIds == null ? "All" : String.valueOf(coupon.courseIds.size())));
        counts.add(count("Minimum order value", number(coupon.minOrderValue)));
        counts.add(count("Coupon usage limit", limit(coupon.usageLimit)));
        counts.add(count("Usage per student", limit(coupon.usagePerStudent)));

        JsonObject data = Json.obj(
                "amount", coupon.flat ? "₹ " + number(coupon.discountValue) + " OFF" : number(coupon.discountValue) + "% OFF",
                "discountValue", coupon.discountValue,
                "ownerName", creator.name,
                "createdBy", creator.id == caller.id ? "Created by you" : "Created by " + creator.name,
                "type", coupon.isPublic ? Json.obj("label", "Public", "color", "#1E88E5") : Json.obj("label", "Private", "color", "#8E24AA"),
                "status", Json.obj("label", status, "color", statusColor(status)),
                "name", coupon.name,
                "code", Json.obj("title", "Coupon code", "value", coupon.code),
                "counts", counts,
                "startDate", String.valueOf(coupon.startDate),
                "endDate", String.valueOf(coupon.endDate));
        if (coupon.usageLimit != NO_LIMIT) {
            int percent = (int) Math.min(100, used * 100L / coupon.usageLimit);
            data.add("usageExhausted", Json.obj("text", percent + "% usage exhausted",
                    "color", percent >= 80 ? "#E53935" : "#F5A623"));
        }
        return Json.obj("message", "Coupon details", "data", data);
    }

    private static JsonObject answer(String message, Boolean status) {
        return Json.obj("message", message, "data", Json.obj("message", message, "status", status));
    }

    /** body: one of minOrderValue (> 0), usageLimit, usagePerStudent (> 0, or -1 for no limit). */
    private JsonElement updateLimits(Request request) {
        Coupon coupon = editable(request);
        JsonObject body = request.body;
        if (body.has("minOrderValue")) {
            double value = body.get("minOrderValue").getAsDouble();
            if (value <= 0) throw new ApiException(400, "Minimum order value should be more than 0");
            coupon.minOrderValue = value;
            return answer("Minimum order value updated", null);
        }
        if (body.has("usageLimit")) {
            int value = body.get("usageLimit").getAsInt();
            checkLimit(value, "Coupon usage limit");
            if (value != NO_LIMIT) {
                if (coupon.usagePerStudent == NO_LIMIT || value < coupon.usagePerStudent) {
                    throw new ApiException(400, "Coupon usage limit should not be less than usage per student");
                }
                if (value < coupon.redemptions.size()) {
                    throw new ApiException(400, "Coupon usage limit should not be less than its usage till date");
                }
            }
            coupon.usageLimit = value;
            return answer("Coupon usage limit updated", null);
        }
        if (body.has("usagePerStudent")) {
            int value = body.get("usagePerStudent").getAsInt();
            checkLimit(value, "Usage per student");
            if (coupon.usageLimit != NO_LIMIT && (value == NO_LIMIT || value > coupon.usageLimit)) {
                throw new ApiException(400, "Usage per student should not be more than the coupon usage limit");
            }
            coupon.usagePerStudent = value;
            return answer("Usage per student updated", null);
        }
        throw new ApiException(400, "Nothing to update");
    }

    private static void checkLimit(int value, String what) {
        if (value != NO_LIMIT && value <= 0) throw new ApiException(400, what + " should be more than 0");
    }

    /** body: {active}. -> data.status = the new active flag. */
    private JsonElement updateStatus(Request request) {
        Coupon coupon = editable(request);
        if (!request.body.has("active")) throw new ApiException(400, "active is required");
        coupon.active = request.body.get("active").getAsBoolean();
        return answer(coupon.active ? "Coupon activated" : "Coupon deactivated", coupon.active);
    }

    private JsonElement delete(Request request) {
        Coupon coupon = editable(request);
        if ("ACTIVE".equals(status(coupon, System.currentTimeMillis()))) {
            throw new ApiException(400, "Make the coupon inactive before deleting it");
        }
        coupons.remove(coupon.code.toUpperCase(Locale.ROOT));
        return answer("Coupon deleted", true);
    }
}
