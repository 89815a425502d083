// Stand-in for the app's backend: starts the HTTP server on 127.0.0.1 and gives tests a view of its data.
package co.valmera.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server the app talks to in the start and the tests. Data lives in memory and starts
 * from Store's seed. Routes are registered by one handler class per area.
 */
public final class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store = new Store();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Router router = new Router(store);
        new OrgHandler(store).register(router);
        new AuthHandler(store).register(router);
        new UserHandler(store).register(router);
        new TrackingHandler(store).register(router);
        new PaymentHandler(store, this::baseUrl).register(router);
        new HomeHandler(store).register(router);
        new BatchHandler(store).register(router);
        new ProfileHandler(store, this::baseUrl).register(router);
        server.createContext("/", router);
        server.createContext("/files/", ProfileHandler.files(store));
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // region for tests

    /** The last OTP sent to a mobile number (as the app sent it, without country code) or email. */
    public String lastOtp(String mobile) {
        synchronized (store) {
            return store.lastOtps.get(mobile);
        }
    }

    /** Expires every access token now; the next call with one gets a 401 with tokenExpired. */
    public void expireTokens() {
        synchronized (store) {
            for (Store.Session session : store.sessions) store.expireAccessToken(session);
        }
    }

    /** Whether an access token is live: issued, not expired, refreshed away or logged out. */
    public boolean isTokenActive(String accessToken) {
        synchronized (store) {
            for (Store.Session session : store.sessions) {
                if (accessToken != null && accessToken.equals(session.accessToken)
                        && session.expiresAt > System.currentTimeMillis()) return true;
            }
            return false;
        }
    }

    /** The user with this mobile (country code and number, e.g. "919000000001") or email, as UserBaseModel JSON plus "signedUp"; null if none. */
    public JsonObject findUser(String mobileOrEmail) {
        synchronized (store) {
            for (Store.User user : store.users.values()) {
                if (mobileOrEmail.equals(user.mobile) || mobileOrEmail.equalsIgnoreCase(String.valueOf(user.email))) {
                    JsonObject json = Payloads.user(user);
                    json.addProperty("signedUp", user.signedUp);
                    return json;
                }
            }
            return null;
        }
    }

    /** Tracking events as the app sent them, oldest first. */
    public List<JsonObject> trackingEvents() {
        return copy(store.trackingEvents);
    }

    /** {userId, deeplink} per logged deeplink, oldest first. */
    public List<JsonObject> deeplinkLogs() {
        return copy(store.deeplinkLogs);
    }

    /** The UTM bodies the app posted, each with the poster's userId. */
    public List<JsonObject> utmRecords() {
        return copy(store.utmRecords);
    }

    /** {id, userId, instalmentId, lead_link} per created lead. */
    public List<JsonObject> leads() {
        return copy(store.leads);
    }

    /** {deviceType, deviceToken} registered for the user, or null. */
    public JsonObject deviceToken(int userId) {
        synchronized (store) {
            JsonObject saved = store.deviceTokens.get(userId);
            return saved == null ? null : saved.deepCopy();
        }
    }

    /** Sends the user an unread notification, as the backend does when something happens for them. */
    public void addNotification(int userId, String title) {
        synchronized (store) {
            store.notifications.add(Json.obj("userId", userId, "title", title, "read", false));
        }
    }

    /**
     * A batch's students by user id: {"active": [...], "inactive": [...], "requests": [...]}; null
     * without such a batch.
     */
    public JsonObject batchStudents(String batchCode) {
        synchronized (store) {
            for (Store.Batch batch : store.batches.values()) {
                if (!batch.code.equalsIgnoreCase(batchCode)) continue;
                com.google.gson.JsonArray active = new com.google.gson.JsonArray();
                com.google.gson.JsonArray inactive = new com.google.gson.JsonArray();
                com.google.gson.JsonArray requests = new com.google.gson.JsonArray();
                batch.members.forEach((userId, status) -> (status == 1 ? active : inactive).add(userId));
                batch.requests.forEach(requests::add);
                return Json.obj("active", active, "inactive", inactive, "requests", requests);
            }
            return null;
        }
    }

    /** A user by id as a StudentBaseModel-like JSON (with isStudentActive and imageUrl); null if none. */
    public JsonObject userById(int userId) {
        synchronized (store) {
            Store.User user = store.users.get(userId);
            return user == null ? null : Payloads.student(user);
        }
    }

    /** The bytes of an uploaded file, or null. */
    public byte[] uploadedFile(int fileId) {
        synchronized (store) {
            Store.StoredFile file = store.files.get(fileId);
            return file == null ? null : file.bytes.clone();
        }
    }

    private List<JsonObject> copy(List<JsonObject> list) {
        synchronized (store) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject item : list) copy.add(item.deepCopy());
            return copy;
        }
    }

    // endregion

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("STUB_SERVER_URL=" + stub.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
