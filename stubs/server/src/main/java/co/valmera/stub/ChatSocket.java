// Stand-in for the app's backend: the chat's WebSocket endpoint (RFC 6455, text frames), on the JDK only.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ws://127.0.0.1:port/chat?token=ACCESS_TOKEN: one connection per app, for the user the token
 * belongs to. Frames are JSON {"event", "data"} both ways; what the app sends is handed to
 * ChatHandler under the store's lock, and ChatHandler's pushes go out through send().
 */
final class ChatSocket {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Store store;
    private final ChatHandler chat;
    private final ServerSocket server;
    private final Map<Integer, List<Connection>> connections = new HashMap<>();
    private volatile boolean running = true;

    ChatSocket(Store store, ChatHandler chat) throws IOException {
        this.store = store;
        this.chat = chat;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread acceptor = new Thread(this::acceptLoop, "chat-socket");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        synchronized (connections) {
            for (List<Connection> list : connections.values()) {
                for (Connection connection : list) connection.close();
            }
            connections.clear();
        }
    }

    boolean isOnline(int userId) {
        synchronized (connections) {
            List<Connection> list = connections.get(userId);
            return list != null && !list.isEmpty();
        }
    }

    /** Sends {"event", "data"} to every open connection of the user. */
    void send(int userId, String event, JsonElement data) {
        List<Connection> targets;
        synchronized (connections) {
            List<Connection> list = connections.get(userId);
            if (list == null) return;
            targets = new ArrayList<>(list);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        String text = Json.GSON.toJson(frame);
        for (Connection connection : targets) connection.sendText(text);
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "chat-socket-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket socket) {
        Connection connection = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Map<String, String> headers = new HashMap<>();
            String requestLine = readLine(in);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String token = query(requestLine, "token");
            String key = headers.get("sec-websocket-key");
            Integer userId = null;
            if (key != null && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                synchronized (store) {
                    try {
                        userId = store.authenticate(token).userId;
                    } catch (Router.ApiException e) {
                        userId = null;
                    }
                }
            }
            if (userId == null) {
                out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                socket.close();
                return;
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            connection = new Connection(socket, userId);
            boolean first;
            synchronized (connections) {
                List<Connection> list = connections.computeIfAbsent(userId, id -> new ArrayList<>());
                first = list.isEmpty();
                list.add(connection);
            }
            if (first) {
                synchronized (store) {
                    chat.onPresence(userId, true);
                }
            }
            readFrames(connection, in);
        } catch (IOException e) {
            // the app went away
        } finally {
            if (connection != null) {
                boolean last;
                synchronized (connections) {
                    List<Connection> list = connections.get(connection.userId);
                    if (list != null) list.remove(connection);
                    last = list == null || list.isEmpty();
                    if (last) connections.remove(connection.userId);
                }
                if (last && running) {
                    synchronized (store) {
                        chat.onPresence(connection.userId, false);
                    }
                }
                connection.close();
            }
        }
    }

    /** Reads frames until a close: text goes to the chat, a ping gets its pong. */
    private void readFrames(Connection connection, InputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int b0 = readByte(in);
            int b1 = readByte(in);
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0F;
            long length = b1 & 0x7F;
            if (length == 126) {
                length = (readByte(in) << 8) | readByte(in);
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) length = (length << 8) | readByte(in);
            }
            byte[] mask = new byte[4];
            boolean masked = (b1 & 0x80) != 0;
            if (masked) for (int i = 0; i < 4; i++) mask[i] = (byte) readByte(in);
            if (length > 1 << 24) throw new IOException("Frame too large");
            byte[] payload = new byte[(int) length];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) (readByte(in) ^ (masked ? mask[i % 4] : 0));
            }
            switch (opcode) {
                case 0x0: // continuation
                case 0x1: // text
                    message.write(payload);
                    if (fin) {
                        onText(connection.userId, new String(message.toByteArray(), StandardCharsets.UTF_8));
                        message.reset();
                    }
                    break;
                case 0x8: // close
                    connection.sendFrame(0x8, payload);
                    return;
                case 0x9: // ping
                    connection.sendFrame(0xA, payload);
                    break;
                default: // pong, binary: nothing to do
                    break;
            }
        }
    }

    private void onText(int userId, String text) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String event = Json.str(frame, "event");
        JsonElement data = frame.get("data");
        synchronized (store) {
            if ("message".equals(event) && data != null && data.isJsonObject()) {
                chat.onSocketMessage(userId, data.getAsJsonObject());
            } else if ("typing".equals(event) && data != null && data.isJsonObject()) {
                chat.onSocketTyping(userId, data.getAsJsonObject());
            } else if ("status".equals(event) && data != null && data.isJsonObject()) {
                chat.onSocketStatus(userId, data.getAsJsonObject());
            } else if ("global".equals(event) && data != null) {
                chat.onSocketGlobal(userId, data);
            }
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = readByte(in); b != '\n'; b = readByte(in)) {
            if (b != '\r') line.append((char) b);
        }
        return line.toString();
    }

    /** A query parameter of "GET /chat?a=b HTTP/1.1". */
    private static String query(String requestLine, String name) {
        String[] parts = requestLine.split(" ");
        if (parts.length < 2 || parts[1].indexOf('?') < 0) return null;
        for (String pair : parts[1].substring(parts[1].indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String accept(String key) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII));
            return Base64.getEncoder().encodeToString(sha1);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Connection {
        final Socket socket;
        final int userId;

        Connection(Socket socket, int userId) {
            this.socket = socket;
            this.userId = userId;
        }

        void sendText(String text) {
            sendFrame(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        /** One unmasked, final frame (a server's frames are never masked). */
        synchronized void sendFrame(int opcode, byte[] payload) {
            try {
                OutputStream out = socket.getOutputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0x80 | opcode);
                if (payload.length < 126) {
                    frame.write(payload.length);
                } else if (payload.length < 65536) {
                    frame.write(126);
                    frame.write(payload.length >> 8);
                    frame.write(payload.length & 0xFF);
                } else {
                    frame.write(127);
                    for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)) & 0xFF);
                }
                frame.write(payload);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
