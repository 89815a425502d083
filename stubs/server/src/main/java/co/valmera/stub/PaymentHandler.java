// Stand-in for the app's backend: fee settings and EzCredit leads.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/** A tutor's fee settings, and the instalment-credit leads the app opens in a browser. */
final class PaymentHandler {

    private final Store store;
    private final Supplier<String> baseUrl;

    PaymentHandler(Store store, Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    void register(Router router) {
        router.add("GET", "v1/fees/settings", this::feeSettings);
        router.add("PUT", "v1/fees/settings", this::updateFeeSettings);
        router.add("GET", "v1/fees/structures", this::structures);
        router.add("POST", "v1/fees/structures", this::createStructure);
        router.add("PUT", "v1/fees/structures/{structureId}", this::updateStructure);
        router.add("DELETE", "v1/fees/structures/{structureId}", this::deleteStructure);
        router.add("GET", "v1/ezcredit/schemes", this::ezCreditSchemes);
        router.add("GET", "v1/fees/caretakers", this::caretakers);
        router.add("POST", "v1/fees/caretakers", this::addCaretaker);
        router.add("POST", "v1/ezcredit/leads", this::createLead);
    }

    /** ?tutorId= names the tutor; without it the caller must be the tutor. -> {"data": settings}. */
    private JsonElement feeSettings(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        Integer tutorId = request.intQuery("tutorId");
        if (tutorId == null) {
            if (user.type != Store.TUTOR) throw new ApiException(400, "tutorId is required");
            tutorId = user.roleId;
        }
        JsonObject settings = store.feeSettings.get(tutorId);
        if (settings == null) throw new ApiException(404, "No fee settings for tutor " + tutorId);
        return Json.obj("data", settings);
    }

    /**
     * The calling tutor's settings: {notifications: {"1","3","7"}} (each 0 or 1: remind that many
     * days before a due date) and/or {ezEMIAvailable} (0 or 1; on only where the institute allows
     * EzCred EMI). Other fields are the server's. -> {"data": settings}.
     */
    private JsonElement updateFeeSettings(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors have fee settings");
        JsonObject settings = store.feeSettings.get(user.roleId);
        if (settings == null) throw new ApiException(404, "No fee settings for tutor " + user.roleId);
        boolean changed = false;
        if (request.body != null && request.body.has("notifications") && request.body.get("notifications").isJsonObject()) {
            JsonObject sent = request.body.getAsJsonObject("notifications");
            JsonObject notifications = settings.getAsJsonObject("notifications");
            for (String day : new String[]{"1", "3", "7"}) {
                Integer flag = Json.integer(sent, day);
                if (flag == null) continue;
                if (flag != 0 && flag != 1) throw new ApiException(400, "Reminder " + day + " must be 0 or 1");
                notifications.addProperty(day, flag);
                changed = true;
            }
        }
        Integer ezEmi = request.body == null ? null : Json.integer(request.body, "ezEMIAvailable");
        if (ezEmi != null && !ezEmi.equals(Json.integer(settings, "ezEMIAvailable"))) {
            if (ezEmi != 0 && ezEmi != 1) throw new ApiException(400, "ezEMIAvailable must be 0 or 1");
            if (ezEmi == 1 && Json.integer(settings, "orgEMIAllowed") != 1) throw new ApiException(403, "Your institute does not offer EzCred EMI");
            settings.addProperty("ezEMIAvailable", ezEmi);
            changed = true;
        }
        if (!changed && (request.body == null || !request.body.has("notifications"))) throw new ApiException(400, "Nothing to update");
        return Json.obj("message", "Fee settings updated", "data", settings);
    }

    // region fee structures

    static final double EZ_EMI_MIN_AMOUNT = 15000;
    private static final int TRIGGER_DATE_OF_JOINING = 1, TRIGGER_DAYS_AFTER = 3;

    /** -> {"data": [structure]} of the calling tutor, oldest first. */
    private JsonElement structures(Request request) {
        Store.User tutor = tutor(request);
        JsonArray list = new JsonArray();
        for (JsonObject structure : store.feeStructures.values()) {
            if (Json.integer(structure, "tutorId") == tutor.roleId) list.add(structure);
        }
        return Json.obj("data", list);
    }

    private JsonObject ownedStructure(Store.User tutor, Request request) {
        int id = Integer.parseInt(request.params.get("structureId"));
        JsonObject structure = store.feeStructures.get(id);
        if (structure == null) throw new ApiException(404, "No fee structure " + id);
        if (Json.integer(structure, "tutorId") != tutor.roleId) throw new ApiException(403, "Not your fee structure");
        return structure;
    }

    /**
     * Checks a structure as sent and returns it as stored: a name; an amount of at least 1 that
     * the instalments add up to; each instalment at least 1 and due on joining or a number of
     * months (1-3) / days after it; EzCred EMI only where the tutor has it on, on instalments of
     * at least EZ_EMI_MIN_AMOUNT.
     */
    private JsonObject validStructure(Store.User tutor, JsonObject body) {
        if (body == null || Json.isBlank(Json.str(body, "name"))) throw new ApiException(400, "The structure needs a name");
        double amount = body.has("amount") && !body.get("amount").isJsonNull() ? body.get("amount").getAsDouble() : 0;
        if (amount < 1) throw new ApiException(400, "The fee amount must be at least 1");
        Integer taxType = Json.integer(body, "taxType");
        if (taxType == null || taxType < 0 || taxType > 2) throw new ApiException(400, "Unknown tax type");
        if (!body.has("instalments") || !body.get("instalments").isJsonArray() || body.getAsJsonArray("instalments").size() == 0) {
            throw new ApiException(400, "The structure needs at least one instalment");
        }
        Integer ezEmi = Json.integer(body, "ezEMIAllowed");
        boolean emi = ezEmi != null && ezEmi == 1;
        if (emi && Json.integer(store.feeSettings.get(tutor.roleId), "ezEMIAvailable") != 1) {
            throw new ApiException(400, "Turn on EzCred EMI first");
        }
        JsonArray instalments = new JsonArray();
        double sum = 0;
        for (JsonElement element : body.getAsJsonArray("instalments")) {
            JsonObject sent = element.getAsJsonObject();
            double part = sent.has("amount") ? sent.get("amount").getAsDouble() : 0;
            if (part < 1) throw new ApiException(400, "Each instalment must be at least 1");
            if (emi && part < EZ_EMI_MIN_AMOUNT) throw new ApiException(400, "EzCred EMI needs instalments of at least 15000");
            Integer trigger = Json.integer(sent, "trigger");
            Integer value = Json.integer(sent, "triggerValue");
            if (trigger == null || trigger < TRIGGER_DATE_OF_JOINING || trigger > TRIGGER_DAYS_AFTER) throw new ApiException(400, "Unknown due date");
            if (value == null || value < 0 || (trigger != TRIGGER_DATE_OF_JOINING && value < 1)) throw new ApiException(400, "Enter the days or months after joining");
            Integer id = Json.integer(sent, "id");
            instalments.add(Json.obj("id", id != null ? id : store.nextStructureInstalmentId++, "amount", part,
                    "trigger", trigger, "triggerValue", trigger == TRIGGER_DATE_OF_JOINING ? 0 : value));
            sum += part;
        }
        if (Math.abs(FeeHandler.round2(sum) - FeeHandler.round2(amount)) >= 0.01) {
            throw new ApiException(400, "The instalments add up to " + FeeHandler.round2(sum) + ", not " + FeeHandler.round2(amount));
        }
        Integer auto = Json.integer(body, "autoStructure");
        Integer paymentType = Json.integer(body, "paymentType");
        return Json.obj("name", Json.str(body, "name").trim(), "amount", FeeHandler.round2(amount), "taxType", taxType,
                "autoStructure", auto != null && auto == 1 ? 1 : 0, "paymentType", paymentType,
                "ezEMIAllowed", emi ? 1 : 0,
                "batches", body.has("batches") && body.get("batches").isJsonArray() ? body.get("batches") : new JsonArray(),
                "instalments", instalments);
    }

    /** A structure as validStructure takes it. -> {"data": structure with its id}. */
    private JsonElement createStructure(Request request) {
        Store.User tutor = tutor(request);
        JsonObject structure = validStructure(tutor, request.body);
        int id = store.nextFeeStructureId++;
        JsonObject stored = Json.obj("id", id, "tutorId", tutor.roleId);
        for (Map.Entry<String, JsonElement> entry : structure.entrySet()) stored.add(entry.getKey(), entry.getValue());
        store.feeStructures.put(id, stored);
        return Json.obj("message", "Fee structure created", "data", stored);
    }

    /** Replaces the structure's fields with those sent (?isAutoChanged= is only reported back). -> {"data": structure}. */
    private JsonElement updateStructure(Request request) {
        Store.User tutor = tutor(request);
        JsonObject stored = ownedStructure(tutor, request);
        JsonObject structure = validStructure(tutor, request.body);
        for (Map.Entry<String, JsonElement> entry : structure.entrySet()) stored.add(entry.getKey(), entry.getValue());
        return Json.obj("message", "Fee structure updated", "data", stored);
    }

    private JsonElement deleteStructure(Request request) {
        Store.User tutor = tutor(request);
        JsonObject stored = ownedStructure(tutor, request);
        store.feeStructures.remove(Json.integer(stored, "id"));
        return Json.message("Fee structure deleted");
    }

    // endregion

    /** -> {"data": [{id, name, tenureMonths, interestRate, minAmount}]}, shortest tenure first. */
    private JsonElement ezCreditSchemes(Request request) {
        store.authenticate(request.bearer());
        JsonArray list = new JsonArray();
        store.ezCreditSchemes.stream()
                .sorted(java.util.Comparator.comparingInt(scheme -> Json.integer(scheme, "tenureMonths")))
                .forEach(list::add);
        return Json.obj("data", list);
    }

    private Store.User tutor(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors manage fee caretakers");
        return user;
    }

    private static JsonObject person(Store.User user) {
        return Json.obj("userId", user.id, "name", user.name, "mobile", user.mobile, "imageUrl", user.imageUrl);
    }

    private JsonObject caretakersOf(Store.User owner) {
        JsonArray list = new JsonArray();
        for (Integer userId : store.feeCaretakers.getOrDefault(owner.roleId, List.of())) {
            list.add(person(store.users.get(userId)));
        }
        return Json.obj("data", Json.obj("owner", person(owner), "caretakers", list));
    }

    /** -> {"data": {owner: {userId, name, mobile, imageUrl}, caretakers: [same]}} of the calling tutor's fees. */
    private JsonElement caretakers(Request request) {
        return caretakersOf(tutor(request));
    }

    /** {mobile}: another tutor of the caller's org, by mobile (with or without the 91), looks after the caller's fees. */
    private JsonElement addCaretaker(Request request) {
        Store.User owner = tutor(request);
        String mobile = request.body == null ? null : Json.str(request.body, "mobile");
        if (Json.isBlank(mobile)) throw new ApiException(400, "mobile is required");
        String digits = mobile.replaceAll("[^0-9]", "");
        if (digits.length() == 10) digits = "91" + digits;
        Store.User caretaker = null;
        for (Store.User user : store.users.values()) {
            if (user.orgId == owner.orgId && user.type == Store.TUTOR && digits.equals(user.mobile)) caretaker = user;
        }
        if (caretaker == null) throw new ApiException(404, "No tutor of your institute has this number");
        if (caretaker.id == owner.id) throw new ApiException(400, "You own these fees already");
        List<Integer> list = store.feeCaretakers.computeIfAbsent(owner.roleId, k -> new ArrayList<>());
        if (list.contains(caretaker.id)) throw new ApiException(409, caretaker.name + " is a caretaker already");
        list.add(caretaker.id);
        JsonObject answer = caretakersOf(owner);
        answer.addProperty("message", "Caretaker added");
        return answer;
    }

    /** {instalmentId?} -> {"data": {id, lead_link}}. */
    private JsonElement createLead(Request request) {
        Store.Session session = store.authenticate(request.bearer());
        int id = store.nextLeadId();
        JsonObject lead = Json.obj(
                "id", id,
                "userId", session.userId,
                "instalmentId", Json.integer(request.body, "instalmentId"),
                "lead_link", baseUrl.get() + "ezcredit/leads/" + id);
        store.leads.add(lead);
        return Json.obj("message", "Lead created", "data", Json.obj("id", id, "lead_link", Json.str(lead, "lead_link")));
    }
}
