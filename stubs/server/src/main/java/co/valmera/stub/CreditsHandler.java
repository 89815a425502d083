// Stand-in for the app's backend: SMS and live-class credits, and the payment orders that buy them.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * An org's SMS and live-class balances and prices. A purchase is a payment order signed for the
 * gateway; the gateway stand-in never charges it, so an order stays NEW until a test marks it
 * CHARGED (StubServer.markOrderPaid). A recharge then credits the units the charged order paid
 * for, once.
 */
final class CreditsHandler {

    static final String SMS_RECHARGE = "SMS Recharge";
    static final String LIVE_RECHARGE = "Live Recharge";

    private final Store store;
    /** The key orders are signed with, new for each server. */
    private final byte[] signingKey = new byte[32];

    private final CourseStoreHandler courseStore;

    CreditsHandler(Store store, CourseStoreHandler courseStore) {
        this.store = store;
        this.courseStore = courseStore;
        new SecureRandom().nextBytes(signingKey);
    }

    void register(Router router) {
        router.add("GET", "v1/sms/details", this::smsDetails);
        router.add("POST", "v1/sms/recharge", this::rechargeSms);
        router.add("GET", "v1/live/details", this::liveDetails);
        router.add("POST", "v1/live/recharge", this::rechargeLive);
        router.add("POST", "v1/payments/orders", this::createOrder);
        router.add("GET", "v1/payments/orders/{orderId}/status", this::orderStatus);
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    /** Credits are the org's, bought by its admin tutor. */
    private Store.User admin(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.TUTOR || "faculty".equals(user.premiumType)) {
            throw new ApiException(403, "Only the institute's admin can buy credits");
        }
        return user;
    }

    /** -> {"data": {smsLeft, minimumSMS, text, tax, perSmsCost (paise)}}. */
    private JsonElement smsDetails(Request request) {
        Store.Credits credits = store.creditsOf(admin(request).orgId);
        return Json.obj("message", "SMS details", "data", Json.obj(
                "smsLeft", credits.smsLeft,
                "minimumSMS", credits.minimumSms,
                "text", String.format(Locale.US, "Each SMS costs ₹ %.2f plus GST. Recharge at least %d SMS.",
                        credits.perSmsCost / 100.0, credits.minimumSms),
                "tax", credits.tax,
                "perSmsCost", credits.perSmsCost));
    }

    /** -> {"data": {durationLeft, minimumLive, text, tax, perLiveCost (rupees/hour), negativeCredits}}. */
    private JsonElement liveDetails(Request request) {
        Store.Credits credits = store.creditsOf(admin(request).orgId);
        return Json.obj("message", "Live class details", "data", Json.obj(
                "durationLeft", String.format(Locale.US, "%.1f hrs", credits.liveHoursLeft),
                "minimumLive", credits.minimumLive,
                "text", String.format(Locale.US, "Each live-class hour costs ₹ %.2f plus GST. Recharge at least %d hours.",
                        credits.perLiveCost, credits.minimumLive),
                "tax", credits.tax,
                "perLiveCost", credits.perLiveCost,
                "negativeCredits", credits.negativeCredits));
    }

    /** {paymentId, amount, units}: the charged SMS order must have paid units * price + GST. */
    private JsonElement rechargeSms(Request request) {
        Store.User user = admin(request);
        Store.Credits credits = store.creditsOf(user.orgId);
        long units = units(request.body);
        if (units < credits.minimumSms) throw new ApiException(400, "Recharge at least " + credits.minimumSms + " SMS");
        double subtotal = units * (double) credits.perSmsCost;
        long price = (long) (subtotal + round2(credits.tax * subtotal / 100));
        consume(user, request.body, SMS_RECHARGE, units, price);
        credits.smsLeft += units;
        return Json.obj("message", units + " SMS added", "data", Json.obj("smsLeft", credits.smsLeft));
    }

    /**
     * {paymentId, amount, units}: at least the minimum plus the hours owed; the hours owed are
     * paid off first and the rest added to the balance.
     */
    private JsonElement rechargeLive(Request request) {
        Store.User user = admin(request);
        Store.Credits credits = store.creditsOf(user.orgId);
        long units = units(request.body);
        if (units < credits.negativeCredits + credits.minimumLive) {
            throw new ApiException(400, "Recharge at least " + (credits.negativeCredits + credits.minimumLive) + " hours");
        }
        double subtotal = round2(units * (double) credits.perLiveCost);
        long price = Math.round((subtotal + round2(credits.tax * subtotal / 100)) * 100);
        consume(user, request.body, LIVE_RECHARGE, units, price);
        credits.liveHoursLeft += units - credits.negativeCredits;
        credits.liveHoursAllotted += units;
        credits.negativeCredits = 0;
        return Json.obj("message", units + " hours added", "data", Json.obj("liveHoursLeft", credits.liveHoursLeft));
    }

    private static long units(JsonObject body) {
        Long units = Json.longValue(body, "units");
        if (units == null || units <= 0) throw new ApiException(400, "units must be more than 0");
        return units;
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Uses up the caller's charged order with this payment id, which must be for this purchase and
     * units, and have paid the price (to the paisa, allowing the app's rounding).
     */
    private void consume(Store.User user, JsonObject body, String referenceType, long units, long price) {
        String paymentId = Json.str(body, "paymentId");
        if (Json.isBlank(paymentId)) throw new ApiException(400, "paymentId is required");
        Store.PaymentOrder order = null;
        for (Store.PaymentOrder candidate : store.paymentOrders.values()) {
            if (paymentId.equals(candidate.txnId) && candidate.userId == user.id) order = candidate;
        }
        if (order == null || !"CHARGED".equals(order.status)) throw new ApiException(402, "No payment " + paymentId + " has been received");
        if (order.consumed) throw new ApiException(409, "Payment " + paymentId + " was already used");
        if (!referenceType.equals(order.referenceType) || !String.valueOf(units).equals(order.referenceId)) {
            throw new ApiException(400, "Payment " + paymentId + " was for another purchase");
        }
        Long amount = Json.longValue(body, "amount");
        if (amount == null || amount != order.amountPaise) throw new ApiException(400, "The amount does not match the payment");
        if (order.amountPaise < price - 1) throw new ApiException(402, "The payment does not cover " + units + " units");
        order.consumed = true;
    }

    /**
     * {amount (paise), referenceId, referenceType, ...} -> {"data": Payload}: the order, signed for
     * the gateway (signature = HMAC-SHA256 of signaturePayload, base64).
     */
    private JsonElement createOrder(Request request) {
        Store.User user = caller(request);
        Long amount = Json.longValue(request.body, "amount");
        if (amount == null || amount <= 0) throw new ApiException(400, "amount must be more than 0");
        String referenceType = Json.str(request.body, "referenceType");
        if (Json.isBlank(referenceType)) throw new ApiException(400, "referenceType is required");

        Store.PaymentOrder order = new Store.PaymentOrder();
        order.orderId = store.nextOrderId();
        order.userId = user.id;
        order.referenceId = Json.str(request.body, "referenceId");
        // A course order is paid at the price the store gave it (a coupon taken off).
        CourseStoreHandler.CourseOrder courseOrder = courseStore.orders.get(order.referenceId);
        if (courseOrder != null && courseOrder.userId == user.id) amount = courseOrder.amountPaise;
        order.amountPaise = amount;
        order.referenceType = referenceType;
        store.paymentOrders.put(order.orderId, order);

        String rupees = String.format(Locale.US, "%.2f", amount / 100.0);
        String details = Json.GSON.toJson(Json.obj("order_id", order.orderId, "amount", rupees,
                "customer_id", String.valueOf(user.id), "timestamp", String.valueOf(System.currentTimeMillis())));
        return Json.obj("message", "Order created", "data", Json.obj(
                "action", "paymentPage",
                "amount", rupees,
                "clientId", "valmera",
                "customerEmail", user.email,
                "customerId", String.valueOf(user.id),
                "customerMobile", user.mobile,
                "environment", "sandbox",
                "merchantId", "valmera",
                "merchantKeyId", "stub",
                "orderDetails", details,
                "orderId", order.orderId,
                "signature", sign(details),
                "signaturePayload", details));
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** -> {code, status (NEW or CHARGED), message, data: {gatewayRefId, gatewayId, amount (rupees), order_id, payment_gateway_response}}. */
    private JsonElement orderStatus(Request request) {
        Store.User user = caller(request);
        Store.PaymentOrder order = store.paymentOrders.get(request.params.get("orderId"));
        if (order == null || order.userId != user.id) throw new ApiException(404, "No such order");
        boolean charged = "CHARGED".equals(order.status);
        JsonObject gatewayResponse = charged ? Json.obj(
                "resp_code", "SUCCESS",
                "rrn", String.valueOf(order.gatewayRefId),
                "created", order.chargedAt,
                "epg_txn_id", order.txnId,
                "resp_message", "Transaction successful",
                "auth_id_code", String.valueOf(order.gatewayRefId % 1000000),
                "txn_id", order.txnId) : null;
        return Json.obj("code", 200, "status", order.status,
                "message", charged ? "Payment received" : "Payment not received",
                "data", Json.obj(
                        "gatewayRefId", charged ? order.gatewayRefId : null,
                        "gatewayId", 1,
                        "amount", order.amountPaise / 100.0,
                        "order_id", order.orderId,
                        "payment_gateway_response", gatewayResponse));
    }

    // region live classes

    /** Hours as the screens show them: "4.5 hrs". */
    static String hoursText(double hours) {
        return String.format(Locale.US, "%.1f hrs", hours);
    }

    /** Whether the org's live hours left cover a class of this many seconds. */
    static boolean coversLive(Store.Credits credits, long seconds) {
        return credits.negativeCredits == 0 && credits.liveHoursLeft * 3600 + 0.5 >= seconds;
    }

    /** Sets aside a class's hours from what is left; the caller checked coversLive. */
    static void reserveLive(Store.Credits credits, long seconds) {
        credits.liveHoursLeft = round2(credits.liveHoursLeft - seconds / 3600.0);
    }

    /** Gives back the hours of a class that will not be held. */
    static void refundLive(Store.Credits credits, long seconds) {
        credits.liveHoursLeft = round2(credits.liveHoursLeft + seconds / 3600.0);
    }

    /** Why a class of this many seconds cannot be held on the hours left. */
    static String shortOfLive(Store.Credits credits, long seconds) {
        return "You have " + hoursText(credits.liveHoursLeft) + " of live classes left and this class needs "
                + hoursText(seconds / 3600.0) + ". Recharge to go live.";
    }

    // endregion

    /** What the gateway reports when a payment succeeds; only tests do this. */
    static void charge(Store store, Store.PaymentOrder order) {
        order.status = "CHARGED";
        order.gatewayRefId = 100000 + store.paymentOrders.size() * 7919L;
        order.txnId = "txn_" + order.orderId + "_" + order.gatewayRefId;
        order.chargedAt = Store.now();
    }
}
