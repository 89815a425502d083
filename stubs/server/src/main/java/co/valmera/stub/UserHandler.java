// Stand-in for the app's backend: the logged-in user's profile, push token and install UTM.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/** Calls about the user the bearer token belongs to. */
final class UserHandler {

    private final Store store;

    UserHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "v1/users/me", this::details);
        router.add("POST", "v1/users/me/device-token", this::deviceToken);
        router.add("POST", "v1/users/me/utm", this::utm);
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    /** -> {"data": {"responseData": {...}}}, as UserLoginDetails.parseUserDetails reads it. */
    private JsonElement details(Request request) {
        return Payloads.userDetails(store, caller(request));
    }

    /** {deviceType?, deviceToken}: a missing deviceType keeps the one saved before. */
    private JsonElement deviceToken(Request request) {
        Store.User user = caller(request);
        String token = Json.str(request.body, "deviceToken");
        if (Json.isBlank(token)) throw new ApiException(400, "deviceToken is required");
        JsonObject saved = store.deviceTokens.getOrDefault(user.id, new JsonObject());
        String deviceType = Json.str(request.body, "deviceType");
        saved.addProperty("deviceType", deviceType != null ? deviceType : Json.str(saved, "deviceType"));
        saved.addProperty("deviceToken", token);
        store.deviceTokens.put(user.id, saved);
        return Json.message("Device token saved");
    }

    /** {utm_source, utm_medium, utm_campaign, utm_term, utm_content, referrer}, kept as sent. */
    private JsonElement utm(Request request) {
        Store.User user = caller(request);
        JsonObject record = request.body.deepCopy();
        record.addProperty("userId", user.id);
        store.utmRecords.add(record);
        return Json.message("UTM saved");
    }
}
