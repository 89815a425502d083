// Stand-in for the app's backend: OTP, login, guest login, sign-up, token refresh and logout.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * Login is by OTP, to a mobile number or an email. Generating a code opens an OTP session; a
 * verified code logs a signed-up user in, and otherwise answers the partial user and the country
 * list that sign-up starts from. Sign-up then sends the same session and code back.
 */
final class AuthHandler {

    private final Store store;

    AuthHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("POST", "v1/auth/otp/generate", this::generateOtp);
        router.add("POST", "v1/auth/otp/verify", this::verifyOtp);
        router.add("POST", "v1/auth/guest", this::guestLogin);
        router.add("POST", "v1/auth/register", this::registerUser);
        router.add("POST", "v1/auth/register/tutor", this::registerTutor);
        router.add("POST", "v1/auth/token/refresh", this::refreshToken);
        router.add("POST", "v1/auth/logout", this::logout);
    }

    /** {mobile | email, countryCode, orgId} -> {"data": {"sessionId"}}. */
    private JsonElement generateOtp(Request request) {
        String identifier = identifier(request.body);
        Store.Org org = org(request.body);
        Store.OtpSession session = store.issueOtp(org.id, identifier);
        return Json.obj("message", "OTP sent to " + identifier, "data", Json.obj("sessionId", session.id));
    }

    /** {mobile | email, countryCode, otp, sessionId} -> the login payload, or the sign-up start. */
    private JsonElement verifyOtp(Request request) {
        String identifier = identifier(request.body);
        Store.OtpSession session = otpSession(request.body, Json.str(request.body, "otp"));
        if (!identifier.equalsIgnoreCase(session.identifier)) throw new ApiException(400, "OTP was sent to another number");
        session.verified = true;

        Store.User user = isEmail(identifier)
                ? store.userByEmail(session.orgId, identifier)
                : store.userByMobile(session.orgId, fullMobile(request.body, identifier));
        if (user != null && user.signedUp) {
            return Payloads.login(store, user, store.openSession(user), "Logged in");
        }
        JsonObject partial;
        if (user != null) {
            partial = Payloads.user(user);
        } else if (isEmail(identifier)) {
            partial = Json.obj("email", identifier, "type", 0);
        } else {
            partial = Json.obj("mobile", fullMobile(request.body, identifier), "type", 0);
        }
        return Json.obj("message", "Sign up to continue",
                "data", Json.obj("user", partial, "countryList", store.countries));
    }

    /** {orgId} -> the login payload of a new guest user. */
    private JsonElement guestLogin(Request request) {
        Store.Org org = org(request.body);
        Store.User guest = new Store.User();
        guest.orgId = org.id;
        guest.type = Store.GUEST;
        guest.name = "Guest";
        guest.createdDate = Store.now();
        guest.signedUp = true;
        store.addUser(guest);
        return Payloads.login(store, guest, store.openSession(guest), "Logged in as guest");
    }

    /**
     * {type, name, countryCode, mobile, email, otpToken, sessionId} -> the login payload. The OTP
     * session must have gone to the mobile or the email sent, and otpToken must be its code.
     */
    private JsonElement registerUser(Request request) {
        JsonObject body = request.body;
        Store.OtpSession session = otpSession(body, Json.str(body, "otpToken"));
        String mobile = Json.str(body, "mobile");
        String email = Json.str(body, "email");
        if (!session.identifier.equalsIgnoreCase(String.valueOf(mobile))
                && !session.identifier.equalsIgnoreCase(String.valueOf(email))) {
            throw new ApiException(400, "OTP was sent to another number");
        }
        Integer type = Json.integer(body, "type");
        if (type == null || (type != Store.TUTOR && type != Store.STUDENT && type != Store.PARENT)) {
            throw new ApiException(400, "Invalid user type");
        }
        String name = Json.str(body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "Name is required");
        String fullMobile = Json.isBlank(mobile) ? null : fullMobile(body, mobile.trim());
        String cleanEmail = Json.isBlank(email) ? null : email.trim();

        Store.User user = fullMobile == null ? null : store.userByMobile(session.orgId, fullMobile);
        if (user == null && cleanEmail != null) user = store.userByEmail(session.orgId, cleanEmail);
        if (user != null && user.signedUp) throw new ApiException(409, "Already registered, please log in");
        if (user == null) {
            user = new Store.User();
            user.orgId = session.orgId;
            user.type = type;
            store.addUser(user);
        }
        // A name someone else already set stays, as the sign-up screen shows it locked.
        if (Json.isBlank(user.name)) user.name = name.trim();
        if (fullMobile != null) user.mobile = fullMobile;
        if (cleanEmail != null) user.email = cleanEmail;
        user.createdDate = Store.now();
        user.signedUp = true;
        store.otpSessions.remove(session.id);
        return Payloads.login(store, user, store.openSession(user), "Registered");
    }

    // region tutor sign-up

    /**
     * {mobile | email, countryCode, orgId, name, appVersion} -> the login payload of a new tutor.
     * The mobile or email must have verified an OTP in the org first; the name may be left for
     * later.
     */
    private JsonElement registerTutor(Request request) {
        JsonObject body = request.body;
        Store.Org org = org(body);
        String mobile = Json.isBlank(Json.str(body, "mobile")) ? null : Json.str(body, "mobile").trim();
        String email = Json.isBlank(Json.str(body, "email")) ? null : Json.str(body, "email").trim();
        if (mobile == null && email == null) throw new ApiException(400, "Mobile number or email is required");
        Store.OtpSession verified = null;
        for (Store.OtpSession session : store.otpSessions.values()) {
            if (session.orgId == org.id && session.verified
                    && (session.identifier.equalsIgnoreCase(String.valueOf(mobile))
                    || session.identifier.equalsIgnoreCase(String.valueOf(email)))) {
                verified = session;
            }
        }
        if (verified == null) throw new ApiException(400, "Verify your mobile number or email first");
        String fullMobile = mobile == null ? null : fullMobile(body, mobile);

        Store.User user = fullMobile == null ? null : store.userByMobile(org.id, fullMobile);
        if (user == null && email != null) user = store.userByEmail(org.id, email);
        if (user != null && user.signedUp) throw new ApiException(409, "Already registered, please log in");
        if (user != null && user.type != Store.TUTOR) {
            throw new ApiException(409, "This number was added as another role, sign up as that role");
        }
        if (user == null) {
            user = new Store.User();
            user.orgId = org.id;
            user.type = Store.TUTOR;
            store.addUser(user);
        }
        String name = Json.str(body, "name");
        if (!Json.isBlank(name) && Json.isBlank(user.name)) user.name = name.trim();
        if (fullMobile != null) user.mobile = fullMobile;
        if (email != null) user.email = email;
        user.appVersion = Json.str(body, "appVersion");
        user.createdDate = Store.now();
        user.signedUp = true;
        store.otpSessions.remove(verified.id);
        return Payloads.login(store, user, store.openSession(user), "Registered");
    }

    // endregion

    /** {refreshToken, orgId} -> {"data": {token, tokenExpiryTime}}; the old access token expires. */
    private JsonElement refreshToken(Request request) {
        Store.Session session = store.sessionByRefreshToken(Json.str(request.body, "refreshToken"));
        if (session == null) throw new ApiException(401, "Invalid refresh token");
        Integer orgId = Json.integer(request.body, "orgId");
        if (orgId == null || store.users.get(session.userId).orgId != orgId) {
            throw new ApiException(401, "Refresh token belongs to another organization");
        }
        store.newAccessToken(session);
        return Json.obj("message", "Token refreshed",
                "data", Json.obj("token", session.accessToken, "tokenExpiryTime", session.expiresAt));
    }

    private JsonElement logout(Request request) {
        store.closeSession(store.authenticate(request.bearer()));
        return Json.message("Logged out");
    }

    // region helpers

    private Store.Org org(JsonObject body) {
        Integer orgId = Json.integer(body, "orgId");
        Store.Org org = orgId == null ? null : store.orgs.get(orgId);
        if (org == null) throw new ApiException(404, "Organization not found");
        return org;
    }

    /** The email when one is sent, else the mobile number; one of them is required. */
    private static String identifier(JsonObject body) {
        String email = Json.str(body, "email");
        if (!Json.isBlank(email)) return email.trim();
        String mobile = Json.str(body, "mobile");
        if (!Json.isBlank(mobile)) return mobile.trim();
        throw new ApiException(400, "Mobile number or email is required");
    }

    /** The OTP session named by "sessionId", whose code must equal the one given. */
    private Store.OtpSession otpSession(JsonObject body, String code) {
        Long sessionId = Json.longValue(body, "sessionId");
        Store.OtpSession session = sessionId == null ? null : store.otpSessions.get(sessionId);
        if (session == null) throw new ApiException(400, "OTP session not found, request a new OTP");
        if (Json.isBlank(code)) throw new ApiException(400, "OTP is required");
        if (!session.otp.equals(code.trim())) throw new ApiException(400, "Wrong OTP");
        return session;
    }

    /** The stored form of a mobile number: country code (default 91) and number, no "+". */
    private static String fullMobile(JsonObject body, String mobile) {
        String countryCode = Json.str(body, "countryCode");
        String code = Json.isBlank(countryCode) ? "91" : countryCode.replace("+", "").trim();
        String number = mobile.replace("+", "");
        return number.startsWith(code) && number.length() > 10 ? number : code + number;
    }

    private static boolean isEmail(String identifier) {
        return identifier.contains("@");
    }

    // endregion
}
