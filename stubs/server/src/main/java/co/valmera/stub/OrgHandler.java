// Stand-in for the app's backend: organization settings and details.
package co.valmera.stub;

import com.google.gson.JsonElement;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/** The login options the splash screen reads, and the details of the caller's organization. */
final class OrgHandler {

    private final Store store;

    OrgHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "v1/organizations/{orgId}/settings", this::settings);
        router.add("GET", "v1/organizations/current", this::details);
    }

    /** ?orgCode= must be the code of the org with that id. -> {"data": settings}. */
    private JsonElement settings(Request request) {
        Store.Org org = store.orgs.get(request.intParam("orgId"));
        if (org == null || !org.code.equals(request.query.get("orgCode"))) {
            throw new ApiException(404, "Organization not found");
        }
        return Json.obj("data", org.settings);
    }

    /** -> {"data": {"organization": details}} of the caller's org. */
    private JsonElement details(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        return Json.obj("data", Json.obj("organization", Payloads.organization(store, store.orgs.get(user.orgId))));
    }
}
