// Local replacement for the app's one server (the paths and fields of BramerixSvcApi), which can't
// be reached here. It serves the messages and daily gospels shipped in stubs/server/data (or the
// folder the system property stubserver.data names) and keeps registrations and petitions in
// memory. It listens on 127.0.0.1 only.
package org.bramerix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    /** A petition as it was received. */
    public record Petition(String userId, String subject, String text) {}

    private static final Gson gson = new Gson();

    private final HttpServer server;

    /** Messages and gospels by language, as the data files hold them. */
    private final Map<String, List<JsonObject>> messages;
    private final Map<String, List<JsonObject>> gospels;

    /** Registration token by user id. */
    private final Map<String, String> registrations = new ConcurrentHashMap<>();
    private int lastUserId;

    private final List<Petition> petitions = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        Path data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
        messages = load(data.resolve("messages.json"));
        gospels = load(data.resolve("gospel.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the port, or on any free one for 0. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Petition> getPetitions() {
        return Collections.unmodifiableList(petitions);
    }

    /** The registration token of each user id handed out. */
    public Map<String, String> getRegistrations() {
        return Collections.unmodifiableMap(registrations);
    }

    /** Serves the gospel of fromDate also for toDate (yyyyMMdd): the app always asks for today's. */
    public void copyGospel(String language, String fromDate, String toDate) {
        JsonObject gospel = findGospel(language, fromDate).deepCopy();
        gospel.addProperty("date", toDate);
        gospels.get(language).add(gospel);
    }

    private static Map<String, List<JsonObject>> load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return gson.fromJson(in, new TypeToken<Map<String, List<JsonObject>>>() {}.getType());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        Map<String, String> params = parse("GET".equals(method) ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonElement answer;
        switch (method + " " + exchange.getRequestURI().getPath()) {
            case "GET /messages_webservice.php":
                answer = messagesAfter(params.get("language"), params.get("date"));
                break;
            case "GET /message_webservice.php":
                answer = params.containsKey("postid") ? findMessage(params.get("postid"))
                        : findMessage(params.get("language"), params.get("date"), params.get("visionary"));
                break;
            case "GET /daily_gospel.php":
                answer = findGospel(params.get("language"), params.get("date"));
                break;
            case "POST /verify_fcmregid.php":
                answer = register(params.get("regId"), params.get("userId"));
                break;
            case "POST /ourlady_mail.php":
                answer = petition(params.get("userId"), params.get("subject"), params.get("petition"));
                break;
            default:
                answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Query or form fields; a field sent twice keeps its last value. */
    private static Map<String, String> parse(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The messages of the language published after the date (all of them without one), oldest first. */
    private JsonArray messagesAfter(String language, String date) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : messages.getOrDefault(language, Collections.emptyList())) {
            if (date == null || message.get("pub_date").getAsString().compareTo(date) > 0) {
                found.add(message);
            }
        }
        found.sort(Comparator.comparing(message -> message.get("pub_date").getAsString()));
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        return answer;
    }

    private JsonObject findMessage(String postId) {
        for (List<JsonObject> list : messages.values()) {
            for (JsonObject message : list) {
                if (message.get("post_id").getAsString().equals(postId)) {
                    return message;
                }
            }
        }
        return null;
    }

    private JsonObject findMessage(String language, String date, String visionary) {
        for (JsonObject message : messages.getOrDefault(language, Collections.emptyList())) {
            if (message.get("message_date").getAsString().equals(date)
                    && message.get("visionary").getAsString().equals(visionary)) {
                return message;
            }
        }
        return null;
    }

    private JsonObject findGospel(String language, String date) {
        for (JsonObject gospel : gospels.getOrDefault(language, Collections.emptyList())) {
            if (gospel.get("date").getAsString().equals(date)) {
                return gospel;
            }
        }
        return null;
    }

    /**
     * Registers or verifies a token (the app sends both to one path with the same fields). Without
     * a user id a new user is made; a user id this server handed out gets the token; any other
     * fails.
     */
    private synchronized JsonObject register(String token, String userId) {
        if (token == null || token.isEmpty()) {
            return result(false, "No registration id was sent.", null);
        }
        if (userId == null || userId.isEmpty()) {
            userId = String.valueOf(++lastUserId);
        } else if (!registrations.containsKey(userId)) {
            return result(false, "User " + userId + " is not registered.", null);
        }
        registrations.put(userId, token);
        return result(true, null, userId);
    }

    private JsonObject petition(String userId, String subject, String text) {
        if (text == null || text.trim().isEmpty()) {
            return result(false, "The petition is empty.", null);
        }
        petitions.add(new Petition(userId, subject, text));
        return result(true, null, null);
    }

    private static JsonObject result(boolean result, String description, String userId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.addProperty("description", description);
        answer.addProperty("userid", userId);
        return answer;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at http://127.0.0.1:" + server.getPort());
    }
}
