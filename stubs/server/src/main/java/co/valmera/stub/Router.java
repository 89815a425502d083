// Stand-in for the app's backend: the route table and the HTTP plumbing.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps method + path (with {param} segments) to a handler. Handlers run one at a time under the
 * store's lock. A handler returns the JSON body of a 200 answer or throws ApiException; errors
 * are answered as {"code":.., "message":..}, plus "tokenExpired" on a 401.
 */
final class Router implements HttpHandler {

    interface Handler {
        JsonElement handle(Request request);
    }

    /** An error answer: HTTP status, message, and for a 401 whether the token only expired. */
    static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final boolean tokenExpired;

        ApiException(int status, String message) {
            this(status, message, false);
        }

        ApiException(int status, String message, boolean tokenExpired) {
            super(message);
            this.status = status;
            this.tokenExpired = tokenExpired;
        }
    }

    /** What a handler gets: path params, query, headers and the JSON body (empty if none). */
    static final class Request {
        final String method;
        final Map<String, String> params;
        final Map<String, String> query;
        final JsonObject body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, Map<String, String> params, Map<String, String> query, JsonObject body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.params = params;
            this.query = query;
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The token of "Authorization: Bearer <token>", or null without the header. */
        String bearer() {
            String value = header("Authorization");
            if (value == null) return null;
            return value.startsWith("Bearer ") ? value.substring(7).trim() : value.trim();
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                throw new ApiException(400, "Invalid " + name);
            }
        }

        Integer intQuery(String name) {
            String value = query.get(name);
            if (Json.isBlank(value)) return null;
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ApiException(400, "Invalid " + name);
            }
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || segments.length != path.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Object lock;

    Router(Object lock) {
        this.lock = lock;
    }

    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            answer = dispatch(exchange);
        } catch (ApiException e) {
            status = e.status;
            JsonObject error = Json.obj("code", e.status, "message", e.getMessage());
            if (e.status == 401) error.addProperty("tokenExpired", e.tokenExpired);
            answer = error;
        } catch (RuntimeException e) {
            status = 500;
            answer = Json.obj("code", 500, "message", String.valueOf(e));
        }
        byte[] bytes = Json.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement dispatch(HttpExchange exchange) throws IOException {
        String[] path = split(exchange.getRequestURI().getPath());
        for (Route route : routes) {
            Map<String, String> params = route.match(exchange.getRequestMethod(), path);
            if (params != null) {
                Request request = new Request(exchange, params,
                        parseQuery(exchange.getRequestURI().getRawQuery()), readBody(exchange));
                synchronized (lock) {
                    return route.handler.handle(request);
                }
            }
        }
        throw new ApiException(404, "No route for " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                JsonElement element = JsonParser.parseString(text);
                if (!element.isJsonObject()) throw new ApiException(400, "Body must be a JSON object");
                return element.getAsJsonObject();
            } catch (com.google.gson.JsonParseException e) {
                throw new ApiException(400, "Body is not valid JSON");
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }
}
