/*
 * Stand-in for the app's own web API, which can't be had here: the endpoints, fields and errors
 * that the app calls and reads, with its data in memory, loaded at start from seed.json beside
 * this file, and the pictures in pictures/.
 */
package webapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Usage: QuotesApi [port] [token lifetime in seconds]; by default 8765 and a day.
 */
public class QuotesApi {
    private static final Map<String, String> TAG_LISTS = Map.of("en", "dbEn", "fr", "dbFr", "es", "dbEs");

    private final HttpServer server;
    private final Path dir;
    private final String base;
    private final long tokenLifetimeMillis;
    private final Map<String, JsonObject> authors = new LinkedHashMap<>();
    private final Map<String, JsonObject> quotes = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Random random = new Random();

    private static class Session {
        final String userId;
        final long expiresAt;

        Session(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    /** An answer other than 200: {"code": ..., "inner": {"name": ...}}. */
    private static class ApiError extends Exception {
        final int status;
        final String code;
        final String name;

        ApiError(int status, String code, String name) {
            super(code);
            this.status = status;
            this.code = code;
            this.name = name;
        }
    }

    public QuotesApi(int port, Path dir, long tokenLifetimeMillis) throws IOException {
        this.dir = dir;
        this.base = "http://127.0.0.1:" + port;
        this.tokenLifetimeMillis = tokenLifetimeMillis;
        JsonObject seed = JsonParser.parseString(Files.readString(dir.resolve("seed.json"))).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("authors")) {
            JsonObject author = e.getAsJsonObject();
            author.addProperty("picture", base + author.get("picture").getAsString());
            authors.put(author.get("id").getAsString(), author);
        }
        for (JsonElement e : seed.getAsJsonArray("quotes")) {
            quotes.put(e.getAsJsonObject().get("_id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            user.addProperty("picture", base + user.get("picture").getAsString());
            users.put(user.get("_id").getAsString(), user);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        long lifetime = args.length > 1 ? Long.parseLong(args[1]) : 24 * 3600;
        new QuotesApi(port, Paths.get("stubs", "webapi"), lifetime * 1000).start();
        System.out.println("Web API stand-in on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        String arg = path.length > 1 ? URLDecoder.decode(path[1], StandardCharsets.UTF_8) : null;
        try {
            if (path[0].equals("pictures") && method.equals("GET")) {
                Path file = arg == null || !arg.matches("[a-z0-9]+\\.png") ? null : dir.resolve("pictures").resolve(arg);
                if (file == null || !Files.exists(file)) {
                    throw new ApiError(404, "not_found", "NotFoundError");
                }
                byte[] picture = Files.readAllBytes(file);
                // an image/* type would make URL.getContent() answer an image object, not a stream
                send(exchange, 200, "application/octet-stream", picture);
                return;
            }
            if (path[0].equals("signin") && method.equals("POST")) {
                sendJson(exchange, signIn(readBody(exchange)));
                return;
            }
            JsonObject user = caller(exchange);
            String query = exchange.getRequestURI().getQuery();
            if (method.equals("GET") && path[0].equals("authors") && arg == null) {
                JsonArray list = new JsonArray();
                authors.values().forEach(list::add);
                sendJson(exchange, list);
            } else if (method.equals("GET") && path[0].equals("random") && arg == null) {
                sendJson(exchange, randomQuote(user, query == null ? "en" : query.replaceFirst("^lang=", "")));
            } else if (method.equals("GET") && path[0].equals("random")) {
                sendJson(exchange, quotesWhere("author", arg));
            } else if (method.equals("GET") && path[0].equals("tags") && arg == null) {
                sendJson(exchange, tagLists());
            } else if (method.equals("GET") && path[0].equals("tags")) {
                sendJson(exchange, quotesWhere("tags", arg));
            } else if (method.equals("GET") && path[0].equals("me") && arg == null) {
                sendJson(exchange, me(user, true));
            } else if (method.equals("PUT") && path[0].equals("like") && arg == null) {
                sendJson(exchange, like(user, readBody(exchange)));
            } else {
                throw new ApiError(404, "not_found", "NotFoundError");
            }
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            JsonObject inner = new JsonObject();
            inner.addProperty("name", e.name);
            error.add("inner", inner);
            send(exchange, e.status, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Registers the user at the first sign-in, checks the password at the next ones. */
    private JsonObject signIn(JsonObject posted) throws ApiError {
        if (!posted.has("email")) {
            throw new ApiError(400, "missing_email", "ValidationError");
        }
        String email = posted.get("email").getAsString();
        String password = posted.has("password") ? posted.get("password").getAsString() : null;
        long now = System.currentTimeMillis();
        JsonObject user = users.values().stream()
                .filter(u -> u.get("email").getAsString().equalsIgnoreCase(email)).findFirst().orElse(null);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("_id", "u" + (users.size() + 1));
            user.addProperty("email", email);
            user.addProperty("createdAt", posted.has("createdAt") ? posted.get("createdAt").getAsLong() : now);
            user.addProperty("picture", base + "/pictures/default.png");
            user.add("favs", new JsonArray());
            user.add("contributions", new JsonArray());
            users.put(user.get("_id").getAsString(), user);
        } else if (password != null && user.has("password") && !user.get("password").getAsString().equals(password)) {
            throw new ApiError(401, "wrong_password", "AuthenticationError");
        }
        if (password != null) {
            user.addProperty("password", password);
        }
        for (String field : new String[] {"username", "firstname", "lastname", "locale", "picture"}) {
            if (posted.has(field)) {
                user.add(field, posted.get(field));
            }
        }
        user.addProperty("lastLoginAt", posted.has("lastLoginAt") ? posted.get("lastLoginAt").getAsLong() : now);

        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(user.get("_id").getAsString(), now + tokenLifetimeMillis));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("_id", user.get("_id"));
        return answer;
    }

    private JsonObject caller(HttpExchange exchange) throws ApiError {
        Session session = sessions.get(exchange.getRequestHeaders().getFirst("authorization"));
        if (session == null) {
            throw new ApiError(401, "invalid_token", "JsonWebTokenError");
        }
        if (session.expiresAt <= System.currentTimeMillis()) {
            throw new ApiError(401, "invalid_token", "TokenExpiredError");
        }
        return users.get(session.userId);
    }

    /** A quote with its author object in place of the author's id. */
    private JsonObject render(JsonObject quote) {
        JsonObject copy = quote.deepCopy();
        copy.add("author", authors.get(quote.get("author").getAsString()));
        return copy;
    }

    private JsonObject randomQuote(JsonObject user, String lang) throws ApiError {
        List<JsonObject> ofLang = new ArrayList<>();
        for (JsonObject quote : quotes.values()) {
            if (quote.get("lang").getAsString().equals(lang)) {
                ofLang.add(quote);
            }
        }
        if (ofLang.isEmpty()) {
            throw new ApiError(404, "not_found", "NotFoundError");
        }
        JsonObject quote = render(ofLang.get(random.nextInt(ofLang.size())));
        quote.addProperty("userIsLiker", quote.getAsJsonArray("likers").contains(user.get("_id")));
        return quote;
    }

    /** The quotes whose field (the author's id, or one of the tags) is the value. */
    private JsonArray quotesWhere(String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonObject quote : quotes.values()) {
            JsonElement e = quote.get(field);
            boolean match = e != null && (e.isJsonArray() ? e.getAsJsonArray().contains(new JsonPrimitive(value))
                    : e.getAsString().equals(value));
            if (match) {
                found.add(render(quote));
            }
        }
        return found;
    }

    private JsonObject tagLists() {
        JsonObject lists = new JsonObject();
        for (Map.Entry<String, String> entry : TAG_LISTS.entrySet()) {
            TreeSet<String> tags = new TreeSet<>();
            for (JsonObject quote : quotes.values()) {
                if (quote.get("lang").getAsString().equals(entry.getKey()) && quote.has("tags")) {
                    quote.getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
                }
            }
            lists.add(entry.getValue(), new Gson().toJsonTree(tags));
        }
        return lists;
    }

    /** The user without the password, its favs as quote objects or as ids. */
    private JsonObject me(JsonObject user, boolean favsAsQuotes) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        if (favsAsQuotes) {
            JsonArray favs = new JsonArray();
            user.getAsJsonArray("favs").forEach(id -> favs.add(render(quotes.get(id.getAsString()))));
            copy.add("favs", favs);
        }
        return copy;
    }

    /** Toggles the caller's like of the quote. */
    private JsonObject like(JsonObject user, JsonObject body) throws ApiError {
        JsonElement id = body.get("like");
        JsonObject quote = id == null ? null : quotes.get(id.getAsString());
        if (quote == null) {
            throw new ApiError(404, "not_found", "NotFoundError");
        }
        JsonArray likers = quote.getAsJsonArray("likers");
        JsonArray favs = user.getAsJsonArray("favs");
        if (likers.remove(user.get("_id"))) {
            favs.remove(id);
        } else {
            likers.add(user.get("_id"));
            favs.add(id);
        }
        JsonObject answer = new JsonObject();
        answer.add("me", me(user, false));
        answer.add("quote", render(quote));
        return answer;
    }

    private static JsonObject readBody(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
