// Stand-in for the app's backend: the plain web pages its test links lead to (a test, its solutions, a topic's preview, the CMS editor, peer challenges).
package co.valmera.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each page names the test (or bank topic) its link is for; a link to no such test is answered 404. */
final class WebPages {

    /** Path, the key the id in it is looked up by ("topic": the question bank), and what the page shows. */
    private static final String[][] PAGES = {
            {"tests/preview/(\\d{1,9})", "topic", "Preview"},
            {"tests/(\\d{1,9})", "testId", "Test"},
            {"tests/(\\d{1,9})/solutions", "testId", "Solutions"},
            {"cms/tests/(\\d{1,9})/edit", "testId", "Edit questions"},
            {"peer-challenge/(\\d{1,9})", "batchTestId", "Peer challenge"},
            {"peer-challenge/(\\d{1,9})/scoreboard", "batchTestId", "Scoreboard"},
    };

    private final Store store;
    private final CreateTestHandler createTests;

    WebPages(Store store, CreateTestHandler createTests) {
        this.store = store;
        this.createTests = createTests;
    }

    void register(HttpServer server) {
        for (String context : new String[]{"/tests/", "/cms/", "/peer-challenge/"}) server.createContext(context, this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String title;
        synchronized (store) {
            title = "GET".equals(exchange.getRequestMethod()) ? title(exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "")) : null;
        }
        if (title == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String text = title.replace("&", "&amp;").replace("<", "&lt;");
        byte[] bytes = ("<!DOCTYPE html><html><head><title>" + text + "</title></head><body><h1>" + text + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String title(String path) {
        for (String[] page : PAGES) {
            Matcher matcher = Pattern.compile(page[0]).matcher(path);
            if (!matcher.matches()) continue;
            int id = Integer.parseInt(matcher.group(1));
            String name = page[1].equals("topic") ? nameOf(createTests.topicById(id)) : nameOf(test(page[1], id));
            return name == null ? null : page[2] + ": " + name;
        }
        return null;
    }

    private JsonObject test(String key, int id) {
        for (Store.Batch batch : store.batches.values()) {
            for (JsonObject test : batch.tests) {
                Integer value = Json.integer(test, key);
                if (value != null && value == id) return test;
            }
        }
        return null;
    }

    private static String nameOf(JsonObject item) {
        if (item == null) return null;
        String name = Json.str(item, "testName");
        return name != null ? name : Json.str(item, "name");
    }
}
