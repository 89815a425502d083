// Stand-in for the app's backend: students' fee records, their instalments and payments.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * Fee records and their instalments: the unpaid and paid lists with their totals, reminders,
 * offline payments a tutor records, online payments a student or parent makes with a charged
 * payment order (referenceType "Fee Payment", referenceId the instalment ids), and editing a
 * record's instalments. A tutor sees the records they own; a student their own; a parent a
 * child's. Amounts are rupees; a fee "excluding tax" (taxType 2) owes its tax on top.
 */
final class FeeHandler {

    static final String FEE_PAYMENT = "Fee Payment";
    static final int TAX_EXCLUDED = 2;
    private static final List<String> OFFLINE_MODES = List.of("Cash", "Card", "Cheque", "DD", "Others");

    private final Store store;

    FeeHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "v1/fees/transactions", this::transactions);
        router.add("GET", "v1/fees/summary/unpaid", this::unpaidSummary);
        router.add("GET", "v1/fees/summary/paid", this::paidSummary);
        router.add("POST", "v1/fees/transactions/{transactionId}/reminder", this::sendReminder);
        router.add("POST", "v1/fees/transactions/{transactionId}/payments", this::recordPayment);
        router.add("POST", "v1/fees/online-payments", this::payOnline);
        router.add("GET", "v1/fees/records/{recordId}", this::record);
        router.add("PUT", "v1/fees/records/{recordId}/instalments", this::updateInstalments);
    }

    // region access

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    /** The records whose fees the caller may list for userId (see the class comment). */
    private List<Store.FeeRecord> visibleRecords(Store.User user, Integer userId) {
        List<Store.FeeRecord> records = new ArrayList<>();
        if (user.type == Store.TUTOR) {
            if (userId != null && userId != user.id) throw new ApiException(403, "Tutors list their own students' fees");
            for (Store.FeeRecord record : store.feeRecords.values()) {
                if (record.tutorId == user.roleId) records.add(record);
            }
            return records;
        }
        int studentUserId;
        if (user.type == Store.STUDENT) {
            if (userId != null && userId != user.id) throw new ApiException(403, "Students list their own fees");
            studentUserId = user.id;
        } else if (user.type == Store.PARENT) {
            if (userId == null || !user.childUserIds.contains(userId)) throw new ApiException(403, "Not your child");
            studentUserId = userId;
        } else {
            throw new ApiException(403, "No fees for this account");
        }
        for (Store.FeeRecord record : store.feeRecords.values()) {
            if (record.studentUserId == studentUserId) records.add(record);
        }
        return records;
    }

    private boolean canSee(Store.User user, Store.FeeRecord record) {
        if (user.type == Store.TUTOR) return record.tutorId == user.roleId;
        if (user.type == Store.STUDENT) return record.studentUserId == user.id;
        return user.type == Store.PARENT && user.childUserIds.contains(record.studentUserId);
    }

    private Store.FeeRecord ownedRecord(Store.User user, int recordId) {
        Store.FeeRecord record = store.feeRecords.get(recordId);
        if (record == null) throw new ApiException(404, "No fee record " + recordId);
        if (user.type != Store.TUTOR || record.tutorId != user.roleId) throw new ApiException(403, "Not your student's fee record");
        return record;
    }

    /** The record holding instalment id, or null. */
    private Store.FeeRecord recordOf(int instalmentId) {
        for (Store.FeeRecord record : store.feeRecords.values()) {
            for (Store.FeeInstalment instalment : record.instalments) {
                if (instalment.id == instalmentId) return record;
            }
        }
        return null;
    }

    private static Store.FeeInstalment instalment(Store.FeeRecord record, int instalmentId) {
        for (Store.FeeInstalment instalment : record.instalments) {
            if (instalment.id == instalmentId) return instalment;
        }
        throw new ApiException(404, "No instalment " + instalmentId);
    }

    // endregion

    // region amounts and dates

    /** What the instalment owes with tax, to the paisa. */
    static double amountDue(Store.FeeRecord record, Store.FeeInstalment instalment) {
        double tax = record.taxType == TAX_EXCLUDED ? instalment.amount * record.taxValue / 100 : 0;
        return round2(instalment.amount + tax);
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** yyyy-MM-dd, or the date part of a GMT timestamp; null when neither. */
    static LocalDate parseDate(String text) {
        if (Json.isBlank(text)) return null;
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String gmt(String date) {
        return date == null ? null : date + "T00:00:00Z";
    }

    private static LocalDate queryDate(Request request, String name) {
        String value = request.query.get(name);
        if (Json.isBlank(value)) return null;
        LocalDate date = parseDate(value);
        if (date == null) throw new ApiException(400, "Invalid " + name);
        return date;
    }

    private static boolean inRange(String date, LocalDate start, LocalDate end) {
        LocalDate value = parseDate(date);
        if (value == null) return start == null && end == null;
        return (start == null || !value.isBefore(start)) && (end == null || !value.isAfter(end));
    }

    private static Set<Integer> batchIds(Request request) {
        String value = request.query.get("batchIds");
        Set<Integer> ids = new HashSet<>();
        if (Json.isBlank(value)) return ids;
        for (String part : value.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw new ApiException(400, "Invalid batchIds");
            }
        }
        return ids;
    }

    // endregion

    // region lists and totals

    private JsonObject transactionJson(Store.FeeRecord record, Store.FeeInstalment instalment) {
        Store.User student = store.users.get(record.studentUserId);
        return Json.obj(
                "id", instalment.id,
                "transactionName", record.name,
                "userFeeId", record.id,
                "instalmentNumber", record.instalments.indexOf(instalment) + 1,
                "isActive", instalment.isActive,
                "isPaid", instalment.paid ? 1 : 0,
                "discountedAmount", instalment.amount,
                "dueDate", gmt(instalment.dueDate),
                "taxType", record.taxType,
                "taxValue", instalment.paid ? instalment.taxCharged : record.taxValue,
                "ezEMIActive", record.ezEMIAvailable == 1 && instalment.isActive == 1 && !instalment.paid ? 1 : 0,
                "remarks", instalment.remarks,
                "student", student == null ? null : Json.obj("id", student.id, "studentId", student.roleId, "name", student.name),
                "receiptDate", gmt(instalment.receiptDate),
                "paymentMode", instalment.paymentMode,
                "amountPaid", instalment.amountPaid);
    }

    /**
     * ?status=UNPAID|PAID, userId, startDate, endDate, batchIds, search, page (from 1), limit ->
     * {"data": {transactions, hasMore}}: unpaid by due date, soonest first; paid by receipt date,
     * newest first.
     */
    private JsonElement transactions(Request request) {
        Store.User user = caller(request);
        String status = request.query.get("status");
        if (!"UNPAID".equals(status) && !"PAID".equals(status)) throw new ApiException(400, "status must be UNPAID or PAID");
        boolean paid = "PAID".equals(status);
        LocalDate start = queryDate(request, "startDate");
        LocalDate end = queryDate(request, "endDate");
        Set<Integer> batchIds = batchIds(request);
        String search = request.query.get("search");
        String query = Json.isBlank(search) ? null : search.trim().toLowerCase(Locale.ROOT);
        Integer pageParam = request.intQuery("page");
        Integer limitParam = request.intQuery("limit");
        int page = pageParam == null ? 1 : pageParam;
        int limit = limitParam == null ? 20 : limitParam;
        if (page < 1 || limit < 1) throw new ApiException(400, "page and limit must be at least 1");

        List<Object[]> rows = new ArrayList<>();
        for (Store.FeeRecord record : visibleRecords(user, request.intQuery("userId"))) {
            if (!batchIds.isEmpty() && !batchIds.contains(record.batchId)) continue;
            if (query != null && !matches(user, record, query)) continue;
            for (Store.FeeInstalment instalment : record.instalments) {
                if (instalment.paid != paid) continue;
                if (!inRange(paid ? instalment.receiptDate : instalment.dueDate, start, end)) continue;
                rows.add(new Object[]{record, instalment});
            }
        }
        Comparator<Object[]> byDate = Comparator.comparing(row -> {
            Store.FeeInstalment instalment = (Store.FeeInstalment) row[1];
            return String.valueOf(paid ? instalment.receiptDate : instalment.dueDate);
        });
        rows.sort(paid ? byDate.reversed() : byDate);

        JsonArray list = new JsonArray();
        int from = (page - 1) * limit;
        for (int i = from; i < Math.min(rows.size(), from + limit); i++) {
            list.add(transactionJson((Store.FeeRecord) rows.get(i)[0], (Store.FeeInstalment) rows.get(i)[1]));
        }
        return Json.obj("data", Json.obj("transactions", list, "hasMore", from + limit < rows.size()));
    }

    /** The fee's name, and for a tutor also the student's name, contains the query. */
    private boolean matches(Store.User user, Store.FeeRecord record, String query) {
        if (record.name != null && record.name.toLowerCase(Locale.ROOT).contains(query)) return true;
        if (user.type != Store.TUTOR) return false;
        Store.User student = store.users.get(record.studentUserId);
        return student != null && student.name != null && student.name.toLowerCase(Locale.ROOT).contains(query);
    }

    /** ?userId -> {"data": {"unpaidSummary": {amount, count}}}: active unpaid instalments with tax. */
    private JsonElement unpaidSummary(Request request) {
        Store.User user = caller(request);
        double amount = 0;
        int count = 0;
        for (Store.FeeRecord record : visibleRecords(user, request.intQuery("userId"))) {
            for (Store.FeeInstalment instalment : record.instalments) {
                if (instalment.paid || instalment.isActive != 1) continue;
                amount += amountDue(record, instalment);
                count++;
            }
        }
        return Json.obj("data", Json.obj("unpaidSummary", Json.obj("amount", round2(amount), "count", count)));
    }

    /** ?userId, startDate, endDate, batchIds -> {"data": {"paidSummary": {amount, cash, card}}}. */
    private JsonElement paidSummary(Request request) {
        Store.User user = caller(request);
        LocalDate start = queryDate(request, "startDate");
        LocalDate end = queryDate(request, "endDate");
        Set<Integer> batchIds = batchIds(request);
        double amount = 0, cash = 0, card = 0;
        for (Store.FeeRecord record : visibleRecords(user, request.intQuery("userId"))) {
            if (!batchIds.isEmpty() && !batchIds.contains(record.batchId)) continue;
            for (Store.FeeInstalment instalment : record.instalments) {
                if (!instalment.paid || !inRange(instalment.receiptDate, start, end)) continue;
                amount += instalment.amountPaid;
                if ("Cash".equals(instalment.paymentMode)) cash += instalment.amountPaid;
                if ("Card".equals(instalment.paymentMode)) card += instalment.amountPaid;
            }
        }
        return Json.obj("data", Json.obj("paidSummary", Json.obj("amount", round2(amount), "cash", round2(cash), "card", round2(card))));
    }

    // endregion

    // region reminders and payments

    /** {userFeeId}: the student is sent a notification about the unpaid active instalment. */
    private JsonElement sendReminder(Request request) {
        Store.User user = caller(request);
        int instalmentId = request.intParam("transactionId");
        Store.FeeRecord found = recordOf(instalmentId);
        if (found == null) throw new ApiException(404, "No instalment " + instalmentId);
        Store.FeeRecord record = ownedRecord(user, found.id);
        Integer userFeeId = Json.integer(request.body, "userFeeId");
        if (userFeeId == null || userFeeId != record.id) throw new ApiException(400, "The instalment is not of fee record " + userFeeId);
        Store.FeeInstalment instalment = instalment(record, instalmentId);
        if (instalment.paid) throw new ApiException(409, "The instalment is already paid");
        if (instalment.isActive != 1) throw new ApiException(400, "The instalment is not active");
        instalment.reminders++;
        String text = String.format(Locale.US, "Reminder: %s instalment %d of ₹%.2f is due on %s",
                record.name, record.instalments.indexOf(instalment) + 1, amountDue(record, instalment), instalment.dueDate);
        store.notifications.add(Json.obj("id", store.nextNotificationId(), "userId", record.studentUserId, "message", text, "read", false));
        return Json.message("Reminder sent");
    }

    /**
     * {type, amount, paymentMode, receiptDate (yyyy-MM-dd), notes, sendSMS, sendInvoice}: the tutor
     * records an offline payment; the instalment is then paid. The amount must be more than 0 and
     * no more than what is due.
     */
    private JsonElement recordPayment(Request request) {
        Store.User user = caller(request);
        int instalmentId = request.intParam("transactionId");
        Store.FeeRecord found = recordOf(instalmentId);
        if (found == null) throw new ApiException(404, "No instalment " + instalmentId);
        Store.FeeRecord record = ownedRecord(user, found.id);
        Store.FeeInstalment instalment = instalment(record, instalmentId);
        if (instalment.paid) throw new ApiException(409, "The instalment is already paid");
        if (instalment.isActive != 1) throw new ApiException(400, "The instalment is not active");

        JsonElement amountValue = request.body.get("amount");
        if (amountValue == null || amountValue.isJsonNull()) throw new ApiException(400, "amount is required");
        double amount = amountValue.getAsDouble();
        if (amount <= 0) throw new ApiException(400, "amount must be more than 0");
        double due = amountDue(record, instalment);
        if (amount > due + 0.005) throw new ApiException(400, String.format(Locale.US, "amount is more than the ₹%.2f due", due));
        String mode = Json.str(request.body, "paymentMode");
        if (!OFFLINE_MODES.contains(mode)) throw new ApiException(400, "paymentMode must be one of " + OFFLINE_MODES);
        LocalDate receiptDate = parseDate(Json.str(request.body, "receiptDate"));
        if (receiptDate == null) throw new ApiException(400, "receiptDate must be yyyy-MM-dd");

        instalment.paid = true;
        instalment.amountPaid = round2(amount);
        instalment.paymentMode = mode;
        instalment.receiptDate = receiptDate.toString();
        instalment.taxCharged = record.taxType == TAX_EXCLUDED ? record.taxValue : 0;
        instalment.paymentNotes = Json.str(request.body, "notes");
        instalment.sendSMS = request.body.has("sendSMS") && request.body.get("sendSMS").getAsBoolean();
        instalment.sendInvoice = request.body.has("sendInvoice") && request.body.get("sendInvoice").getAsBoolean();
        if (instalment.sendSMS) {
            store.notifications.add(Json.obj("id", store.nextNotificationId(), "userId", record.studentUserId,
                    "message", String.format(Locale.US, "Payment of ₹%.2f received for %s", instalment.amountPaid, record.name), "read", false));
        }
        return Json.message("Payment recorded");
    }

    /**
     * {paymentId, amount (paise), transactionIds}: a student or parent pays the instalments with the
     * caller's charged order for them ("Fee Payment", ids comma-separated), which must cover what
     * they owe. Each is then paid online; the order is used up.
     */
    private JsonElement payOnline(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.STUDENT && user.type != Store.PARENT) throw new ApiException(403, "Only students and parents pay fees online");
        JsonElement idsValue = request.body.get("transactionIds");
        if (idsValue == null || !idsValue.isJsonArray() || idsValue.getAsJsonArray().size() == 0) {
            throw new ApiException(400, "transactionIds are required");
        }
        Set<String> ids = new HashSet<>();
        List<Object[]> toPay = new ArrayList<>();
        double due = 0;
        for (JsonElement idValue : idsValue.getAsJsonArray()) {
            int id = idValue.getAsInt();
            if (!ids.add(String.valueOf(id))) throw new ApiException(400, "Instalment " + id + " is listed twice");
            Store.FeeRecord record = recordOf(id);
            if (record == null || !canSee(user, record)) throw new ApiException(404, "No instalment " + id);
            Store.FeeInstalment instalment = instalment(record, id);
            if (instalment.paid) throw new ApiException(409, "Instalment " + id + " is already paid");
            if (instalment.isActive != 1) throw new ApiException(400, "Instalment " + id + " is not active");
            due += amountDue(record, instalment);
            toPay.add(new Object[]{record, instalment});
        }

        String paymentId = Json.str(request.body, "paymentId");
        if (Json.isBlank(paymentId)) throw new ApiException(400, "paymentId is required");
        Store.PaymentOrder order = null;
        for (Store.PaymentOrder candidate : store.paymentOrders.values()) {
            if (paymentId.equals(candidate.txnId) && candidate.userId == user.id) order = candidate;
        }
        if (order == null || !"CHARGED".equals(order.status)) throw new ApiException(402, "No payment " + paymentId + " has been received");
        if (order.consumed) throw new ApiException(409, "Payment " + paymentId + " was already used");
        Set<String> orderIds = new HashSet<>();
        if (order.referenceId != null) {
            for (String part : order.referenceId.split(",")) orderIds.add(part.trim());
        }
        if (!FEE_PAYMENT.equals(order.referenceType) || !orderIds.equals(ids)) {
            throw new ApiException(400, "Payment " + paymentId + " was for another purchase");
        }
        Long amount = Json.longValue(request.body, "amount");
        if (amount == null || amount != order.amountPaise) throw new ApiException(400, "The amount does not match the payment");
        if (order.amountPaise < Math.round(due * 100) - 1) throw new ApiException(402, "The payment does not cover the fees due");

        order.consumed = true;
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        for (Object[] row : toPay) {
            Store.FeeRecord record = (Store.FeeRecord) row[0];
            Store.FeeInstalment instalment = (Store.FeeInstalment) row[1];
            instalment.paid = true;
            instalment.amountPaid = amountDue(record, instalment);
            instalment.paymentMode = "Online";
            instalment.receiptDate = today;
            instalment.taxCharged = record.taxType == TAX_EXCLUDED ? record.taxValue : 0;
            instalment.paymentId = paymentId;
        }
        return Json.message("Fees paid");
    }

    // endregion

    // region records

    private JsonObject recordJson(Store.FeeRecord record) {
        Store.User student = store.users.get(record.studentUserId);
        double sum = 0, paid = 0;
        JsonArray instalments = new JsonArray();
        for (Store.FeeInstalment instalment : record.instalments) {
            sum += instalment.amount;
            if (instalment.paid) paid += instalment.amountPaid;
            instalments.add(Json.obj(
                    "id", instalment.id,
                    "discountedAmount", instalment.amount,
                    "dueDate", gmt(instalment.dueDate),
                    "isActive", instalment.isActive,
                    "isPaid", instalment.paid ? 1 : 0,
                    "receiptDate", instalment.receiptDate,
                    "remarks", instalment.remarks,
                    "excludeDiscount", instalment.excludeDiscount,
                    "taxValue", instalment.taxCharged,
                    "ezEMIActive", record.ezEMIAvailable == 1 && instalment.isActive == 1 && !instalment.paid ? 1 : 0));
        }
        return Json.obj(
                "id", record.id,
                "name", record.name,
                "studentName", student == null ? null : student.name,
                "totalStructureFee", record.totalStructureFee,
                "discount", record.discount,
                "discountedAmount", round2(sum),
                "amountPaid", round2(paid),
                "taxType", record.taxType,
                "taxValue", record.taxValue,
                "dateOfJoining", gmt(record.dateOfJoining),
                "ezEMIAvailable", record.ezEMIAvailable,
                "instalments", instalments);
    }

    /** -> {"data": record}. */
    private JsonElement record(Request request) {
        Store.User user = caller(request);
        Store.FeeRecord record = store.feeRecords.get(request.intParam("recordId"));
        if (record == null || !canSee(user, record)) throw new ApiException(404, "No fee record " + request.params.get("recordId"));
        return Json.obj("data", recordJson(record));
    }

    /**
     * {instalments: [{id (0 or absent: new), discountedAmount, dueDate, isActive, remarks,
     * excludeDiscount}]}: the record's instalments in this order. Paid ones must all be there and
     * stay as they were; unpaid ones need an amount over 0 and a due date from the date of joining.
     */
    private JsonElement updateInstalments(Request request) {
        Store.User user = caller(request);
        Store.FeeRecord record = ownedRecord(user, request.intParam("recordId"));
        JsonElement listValue = request.body.get("instalments");
        if (listValue == null || !listValue.isJsonArray()) throw new ApiException(400, "instalments are required");
        LocalDate joined = parseDate(record.dateOfJoining);

        Map<Integer, Store.FeeInstalment> existing = new java.util.HashMap<>();
        for (Store.FeeInstalment instalment : record.instalments) existing.put(instalment.id, instalment);
        List<Store.FeeInstalment> updated = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (JsonElement element : listValue.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            Integer id = Json.integer(item, "id");
            Store.FeeInstalment current = id == null || id == 0 ? null : existing.get(id);
            if (id != null && id != 0 && current == null) throw new ApiException(400, "No instalment " + id + " in this record");
            if (current != null && !seen.add(current.id)) throw new ApiException(400, "Instalment " + id + " is listed twice");
            if (current != null && current.paid) {
                updated.add(current);
                continue;
            }
            JsonElement amountValue = item.get("discountedAmount");
            double amount = amountValue == null || amountValue.isJsonNull() ? 0 : amountValue.getAsDouble();
            if (amount <= 0) throw new ApiException(400, "An instalment's amount must be more than 0");
            LocalDate due = parseDate(Json.str(item, "dueDate"));
            if (due == null) throw new ApiException(400, "An instalment needs a due date (yyyy-MM-dd)");
            if (joined != null && due.isBefore(joined)) throw new ApiException(400, "A due date cannot be before the date of joining " + joined);
            Integer active = Json.integer(item, "isActive");
            Store.FeeInstalment instalment = current != null ? current : store.feeInstalment(amount, due.toString());
            instalment.amount = round2(amount);
            instalment.dueDate = due.toString();
            instalment.isActive = active != null && active == 0 ? 0 : 1;
            instalment.remarks = Json.str(item, "remarks");
            instalment.excludeDiscount = item.has("excludeDiscount") && item.get("excludeDiscount").getAsBoolean();
            updated.add(instalment);
        }
        for (Store.FeeInstalment instalment : record.instalments) {
            if (instalment.paid && !seen.contains(instalment.id)) throw new ApiException(400, "Paid instalments cannot be removed");
        }
        record.instalments.clear();
        record.instalments.addAll(updated);
        return Json.obj("message", "Instalments saved", "data", recordJson(record));
    }

    /** What the server holds about a record, for tests: its instalments with their payments and reminders. */
    static JsonObject snapshot(Store.FeeRecord record) {
        JsonArray instalments = new JsonArray();
        for (Store.FeeInstalment instalment : record.instalments) {
            instalments.add(Json.GSON.toJsonTree(instalment));
        }
        return Json.obj("id", record.id, "name", record.name, "tutorId", record.tutorId, "studentUserId", record.studentUserId,
                "batchId", record.batchId, "taxType", record.taxType, "taxValue", record.taxValue, "instalments", instalments);
    }

    // endregion
}
