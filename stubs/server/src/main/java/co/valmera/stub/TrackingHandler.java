// Stand-in for the app's backend: tracking events and opened deeplinks.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/** Keeps what the app reports, for the tests to read back through StubServer. */
final class TrackingHandler {

    private final Store store;

    TrackingHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("POST", "v1/tracking/events", this::event);
        router.add("POST", "v1/deeplinks", this::deeplink);
    }

    /** Any event object, e.g. {index, type, source, payload}; sent without a token. */
    private JsonElement event(Request request) {
        if (request.body.size() == 0) throw new ApiException(400, "Empty event");
        store.trackingEvents.add(request.body.deepCopy());
        return Json.message("Event tracked");
    }

    /** {"deeplink": {screen, paramOne..paramFour, paramTracking}}. */
    private JsonElement deeplink(Request request) {
        Store.Session session = store.authenticate(request.bearer());
        if (!request.body.has("deeplink") || !request.body.get("deeplink").isJsonObject()) {
            throw new ApiException(400, "deeplink is required");
        }
        JsonObject record = Json.obj("userId", session.userId, "deeplink", request.body.get("deeplink"));
        store.deeplinkLogs.add(record);
        return Json.message("Deeplink logged");
    }
}
