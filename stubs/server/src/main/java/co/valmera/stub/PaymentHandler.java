// Stand-in for the app's backend: fee settings and EzCredit leads.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
