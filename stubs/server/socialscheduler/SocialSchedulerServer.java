/*
 * Stand-in for the SocialScheduler API server (the app's PXLEndpoint), which can't be had here: a
 * small working server on loopback. It holds the accounts and posts of stubs/server/data.json,
 * checks the password at login and the token on every other call, lists upcoming or past posts
 * by their time against now, deletes posts, marks them scheduled, ends tokens at logout and
 * serves the media files of stubs/server/media.
 */
package socialscheduler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SocialSchedulerServer {

    private static final Path DATA = Path.of("stubs/server/data.json");
    private static final Path MEDIA = Path.of("stubs/server/media");

    private final HttpServer server;
    private final JsonArray accounts;
    private final Map<Integer, JsonObject> posts = new LinkedHashMap<>();
    /** token to the account that logged in with it */
    private final Map<String, JsonObject> sessions = new HashMap<>();

    public SocialSchedulerServer(int port) throws IOException {
        String address = "http://127.0.0.1:" + port + "/";
        JsonObject data = JsonParser.parseString(Files.readString(DATA)).getAsJsonObject();
        accounts = data.getAsJsonArray("accounts");
        long now = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject();
            // times are hours from the start, so that some posts stay upcoming and some past
            post.addProperty("utc_date_time", now + post.remove("hours_from_now").getAsLong() * 3600_000L);
            for (String url : new String[]{"image_url", "medium_url"}) {
                if (!post.get(url).getAsString().isEmpty())
                    post.addProperty(url, address + post.get(url).getAsString());
            }
            posts.put(post.get("id").getAsInt(), post);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The post as the server holds it now, or null once it is deleted. */
    public synchronized JsonObject post(int id) {
        return posts.get(id);
    }

    /** The account of that email, with the channel id of its last login. */
    public synchronized JsonObject account(String email) {
        for (JsonElement account : accounts) {
            if (account.getAsJsonObject().get("email").getAsString().equals(email))
                return account.getAsJsonObject();
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/media/")) {
                Path file = MEDIA.resolve(path.substring("/media/".length()));
                if (Files.isRegularFile(file)) {
                    reply(exchange, 200, Files.readAllBytes(file));
                } else {
                    reply(exchange, 404, error("no such file"));
                }
                return;
            }
            if (path.equals("/login")) {
                login(exchange);
                return;
            }
            String token = query.get("token");
            JsonObject account = token == null ? null : sessions.get(token);
            if (account == null) {
                reply(exchange, 401, error("invalid token"));
                return;
            }
            if (path.equals("/logout")) {
                sessions.remove(token);
                JsonObject reply = new JsonObject();
                reply.add("user_id", account.get("user_id"));
                reply(exchange, 200, reply);
                return;
            }
            if (!account.get("account_id").getAsString().equals(query.get("account_id"))) {
                reply(exchange, 403, error("not this account's posts"));
                return;
            }
            int accountId = account.get("account_id").getAsInt();
            if (path.equals("/posts")) {
                reply(exchange, 200, list(accountId, Boolean.parseBoolean(query.get("past"))));
                return;
            }
            JsonObject post = posts.get(Integer.valueOf(query.getOrDefault("post_id", "-1")));
            if (post == null || post.get("account_id").getAsInt() != accountId) {
                reply(exchange, 404, error("no such post"));
            } else if (path.equals("/posts/delete")) {
                posts.remove(post.get("id").getAsInt());
                reply(exchange, 200, ("deleted " + post.get("id")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/posts/scheduled")) {
                post.addProperty("status", "scheduled");
                reply(exchange, 200, post);
            } else {
                reply(exchange, 404, error("no such endpoint"));
            }
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject account = account(body.get("email").getAsString());
        if (account == null || !account.get("password").getAsString().equals(body.get("password").getAsString())) {
            reply(exchange, 401, error("wrong email or password"));
            return;
        }
        account.add("channel_id", body.get("channel_id"));
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject reply = new JsonObject();
        reply.add("account_id", account.get("account_id"));
        reply.add("user_id", account.get("user_id"));
        reply.addProperty("single_access_token", token);
        reply.addProperty("secret_key", UUID.randomUUID().toString());
        reply(exchange, 200, reply);
    }

    /** The account's upcoming posts, soonest first, or its past ones, latest first. */
    private JsonObject list(int accountId, boolean past) {
        long now = System.currentTimeMillis();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            long time = post.get("utc_date_time").getAsLong();
            if (post.get("account_id").getAsInt() == accountId && (time < now) == past)
                found.add(post);
        }
        Comparator<JsonObject> byTime = Comparator.comparingLong(post -> post.get("utc_date_time").getAsLong());
        found.sort(past ? byTime.reversed() : byTime);
        JsonArray array = new JsonArray();
        found.forEach(array::add);
        JsonObject reply = new JsonObject();
        reply.add("posts", array);
        return reply;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
