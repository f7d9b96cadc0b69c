/* Stand-in for the game's backend (the vendor's REST server behind https://apps.vendor.example):
 * an in-process HTTP server on 127.0.0.1 that serves the grid and the news image, keeps user
 * states by device and by player, takes events and crash reports, and refuses every receipt. */
package com.ixtenix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Routes:
 * <ul>
 * <li>GET /rest/grid/android → grid.json</li>
 * <li>GET /news/creative1.png → the news image</li>
 * <li>POST /rest/user-state {"udid","t","s","mode","u"} → 403 on a bad signature
 * (s = SHA1(udid + t + {@link #SIGNATURE_MAGIC})); mode NONE → 406 with the stored "u" when this
 * device holds a different state, 409 with it when another device holds the state of this player
 * ("rId" in the state), else stores and 200; NEW, MASTER and RESTORED store and answer 200</li>
 * <li>POST /rest/events, /rest/crashes → kept, 200</li>
 * <li>POST /rest/receipts/v2/users → always 400</li>
 * </ul>
 * Every JSON answer holds "responseCode" equal to the HTTP status.
 */
public class BackendServer {

    /**
     * The placeholder secret the app signs user states with (string resource signature_magic).
     */
    public static final String SIGNATURE_MAGIC = "SIGNATURE_MAGIC_PLACEHOLDER";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A stored state and the device that stored it (null when preloaded without a device).
     */
    private static class Stored {
        final String deviceId;
        final JsonNode state;

        Stored(String deviceId, JsonNode state) {
            this.deviceId = deviceId;
            this.state = state;
        }
    }

    private final HttpServer server;
    private final Map<String, JsonNode> statesByDevice = new HashMap<>();
    private final Map<String, Stored> statesByPlayer = new HashMap<>();
    private final List<String> userStateModes = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> crashReports = new ArrayList<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    /**
     * e.g. "http://127.0.0.1:40123", the value for the app's dev-server setting.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /**
     * Modes of the user-state requests received, in order.
     */
    public synchronized List<String> userStateModes() {
        return new ArrayList<>(userStateModes);
    }

    /**
     * Preloads a stored state for a device (its UDID) and/or a player (the "rId" value as the app
     * puts it into the state, e.g. "GP|" + player id); either may be null. A player state given
     * without a device counts as held by another device.
     */
    public synchronized void putUserState(String deviceId, String playerId, String stateJson) throws IOException {
        JsonNode state = MAPPER.readTree(stateJson);
        if (deviceId != null) {
            statesByDevice.put(deviceId, state);
        }
        if (playerId != null) {
            statesByPlayer.put(playerId, new Stored(deviceId, state));
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("GET") && path.equals("/rest/grid/android")) {
            sendResource(exchange, "/grid.json", "application/json");
        } else if (method.equals("GET") && path.equals("/news/creative1.png")) {
            sendResource(exchange, "/news-creative1.png", "image/png");
        } else if (method.equals("POST") && path.equals("/rest/user-state")) {
            userState(exchange, readBody(exchange));
        } else if (method.equals("POST") && path.equals("/rest/events")) {
            String body = readBody(exchange);
            synchronized (this) {
                events.add(body);
            }
            sendJson(exchange, 200, "{\"responseCode\":200}");
        } else if (method.equals("POST") && path.equals("/rest/crashes")) {
            String body = readBody(exchange);
            synchronized (this) {
                crashReports.add(body);
            }
            sendJson(exchange, 200, "{\"responseCode\":200}");
        } else if (method.equals("POST") && path.equals("/rest/receipts/v2/users")) {
            readBody(exchange);
            sendJson(exchange, 400, "{\"responseCode\":400}");
        } else {
            sendJson(exchange, 404, "{\"responseCode\":404}");
        }
    }

    private void userState(HttpExchange exchange, String body) throws IOException {
        JsonNode request;
        try {
            request = MAPPER.readTree(body);
        } catch (IOException e) {
            request = null;
        }
        if (request == null || !request.isObject()) {
            sendJson(exchange, 400, "{\"responseCode\":400}");
            return;
        }
        String udid = request.path("udid").asText();
        String t = request.path("t").asText();
        String mode = request.path("mode").asText();
        JsonNode state = request.path("u");
        if (!sha1(udid + t + SIGNATURE_MAGIC).equals(request.path("s").asText())) {
            sendJson(exchange, 403, "{\"responseCode\":403}");
            return;
        }
        String playerId = state.isObject() && state.has("rId") ? state.get("rId").asText() : null;

        int responseCode = 200;
        JsonNode held = null;
        synchronized (this) {
            userStateModes.add(mode);
            if (mode.equals("NONE")) {
                JsonNode deviceState = statesByDevice.get(udid);
                Stored playerState = playerId != null ? statesByPlayer.get(playerId) : null;
                if (deviceState != null && differs(deviceState, state)) {
                    responseCode = 406;
                    held = deviceState;
                } else if (playerState != null && !udid.equals(playerState.deviceId)
                        && differs(playerState.state, state)) {
                    responseCode = 409;
                    held = playerState.state;
                }
            }
            if (responseCode == 200) {
                statesByDevice.put(udid, state);
                if (playerId != null) {
                    statesByPlayer.put(playerId, new Stored(udid, state));
                }
            }
        }

        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("responseCode", responseCode);
        if (held != null) {
            answer.put("u", held);
        }
        sendJson(exchange, responseCode, MAPPER.writeValueAsString(answer));
    }

    /**
     * Compares two states without the app's common params "pU", "rId" and "acId".
     */
    private static boolean differs(JsonNode stored, JsonNode posted) {
        return !withoutCommonParams(stored).equals(withoutCommonParams(posted));
    }

    private static JsonNode withoutCommonParams(JsonNode state) {
        if (!state.isObject()) {
            return state;
        }
        ObjectNode copy = MAPPER.createObjectNode();
        copy.putAll((ObjectNode) state);
        copy.remove("pU");
        copy.remove("rId");
        copy.remove("acId");
        return copy;
    }

    private void sendResource(HttpExchange exchange, String name, String contentType) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            sendJson(exchange, 404, "{\"responseCode\":404}");
            return;
        }
        byte[] bytes;
        try {
            bytes = readAll(in);
        } finally {
            in.close();
        }
        send(exchange, 200, contentType, bytes);
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
