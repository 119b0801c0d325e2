/*
 * Stand-in for the Plato API server, which can't be had: a small working replacement on 127.0.0.1 with in-memory
 * state seeded from stubs/seed.json (organisations with their features, published lists and users). The app reaches
 * it through the system property plato.api.base.url (see AppConfig). Only HTTP 200 is success for the app, and the
 * app's paths may hold "//", which is accepted as "/".
 */
package io.aida.plato.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PlatoServer {
    private static final Pattern ORG = Pattern.compile("^/platforms/([^/]+)/domains/([^/]+)/organisations/([^/.]+)(.*)$");
    private static final Pattern PUBLISHED = Pattern.compile("^/feature_selections/([^/]+)/(.+)/published\\.json$");
    private static final Pattern USER = Pattern.compile("^/users/([^/]+?)(/profile)?\\.json$");

    private final JsonObject state;
    private final HttpServer server;

    private record Reply(int status, String body) {
    }

    private PlatoServer(JsonObject seed, int port) throws IOException {
        this.state = seed;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    /** Starts a server on the given port (0: any free one) with the state of stubs/seed.json. */
    public static PlatoServer start(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8)) {
            return new PlatoServer(new JsonParser().parse(in).getAsJsonObject(), port);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        try {
            if (path.startsWith("/files/")) {
                sendImage(exchange);
                return;
            }
            Matcher org = ORG.matcher(path);
            if (!org.matches()) {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            JsonObject organisation = organisation(org.group(1), org.group(2), org.group(3));
            if (organisation == null) {
                send(exchange, 404, "{\"error\":\"no such organisation\"}");
                return;
            }
            String rest = org.group(4);
            Map<String, String> params = params(exchange);
            Reply reply = route(organisation, method, rest, params, String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            send(exchange, reply.status(), reply.body());
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private synchronized Reply route(JsonObject organisation, String method, String rest, Map<String, String> params, String authorization) {
        if (revoked(organisation, authorization)) {
            return new Reply(401, "revoked");
        }
        if (rest.equals(".json") && method.equals("GET")) {
            return new Reply(200, withBase(organisation.get("app")));
        }
        if (rest.equals("/users/email_auth.json") && method.equals("POST")) {
            return login(organisation, "email", params.get("email"), "pin", params.get("pin"));
        }
        Matcher userPath = USER.matcher(rest);
        if (userPath.matches()) {
            JsonObject user = authorised(organisation, userPath.group(1), authorization);
            if (user == null) {
                return new Reply(401, "{\"error\":\"unauthorised\"}");
            }
            if (userPath.group(2) != null && method.equals("PUT")) {
                // the profile form: text fields as they are, JSON fields (locations, additional fields) parsed
                params.forEach((key, value) -> user.add(key, value.startsWith("{") || value.startsWith("[")
                        ? new JsonParser().parse(value) : new com.google.gson.JsonPrimitive(value)));
            }
            JsonObject reply = user.deepCopy();
            reply.remove("pin");
            return new Reply(200, withBase(reply));
        }
        Matcher published = PUBLISHED.matcher(rest);
        if (published.matches() && method.equals("GET")) {
            JsonObject features = organisation.getAsJsonObject("published");
            JsonObject feature = features == null ? null : features.getAsJsonObject(published.group(1));
            JsonElement items = feature == null ? null : feature.get(published.group(2));
            return new Reply(200, items == null ? "[]" : withBase(published(items.getAsJsonArray(), true)));
        }
        Reply timeline = timeline(organisation, method, rest, params, authorization);
        if (timeline != null) {
            return timeline;
        }
        if (method.equals("POST") || method.equals("PUT")) {
            // a record the app sends (push subscription, RSVP, rating, vote...): stored under its path
            JsonObject record = new JsonObject();
            params.forEach(record::addProperty);
            if (!organisation.has("records")) {
                organisation.add("records", new JsonObject());
            }
            list(organisation.getAsJsonObject("records"), rest).add(record);
            return new Reply(200, record.toString());
        }
        return new Reply(404, "{\"error\":\"not found\"}");
    }

    // ---- Timeline: posts, likes, comments; polls and their votes; admin announcements (jobs 37-41) ----
    private static final Pattern POSTS = Pattern.compile("^/feature_selections/([^/]+)/posts(?:/([^/.]+))?(?:/([a-z_]+))?\\.json$");
    private static final Pattern POLLS = Pattern.compile("^/feature_selections/([^/]+)/polls(?:/([^/.]+))?(?:/([a-z_]+))?\\.json$");
    private static final Pattern NOTIFICATIONS = Pattern.compile("^/notifications(?:/([^/.]+))?(?:/([a-z_]+))?\\.json$");
    private final AtomicInteger made = new AtomicInteger();

    /** The timeline's routes, or null when the path is none of them. */
    private Reply timeline(JsonObject organisation, String method, String rest, Map<String, String> params, String authorization) {
        JsonObject user = current(organisation, authorization);
        Matcher posts = POSTS.matcher(rest);
        Matcher polls = POLLS.matcher(rest);
        Matcher notifications = NOTIFICATIONS.matcher(rest);
        if (posts.matches()) {
            return posts(organisation, method, posts.group(1), posts.group(2), posts.group(3), params, user);
        }
        if (polls.matches()) {
            return polls(organisation, method, polls.group(1), polls.group(2), polls.group(3), params, user);
        }
        if (notifications.matches()) {
            return notifications(organisation, method, notifications.group(1), notifications.group(2), params, user);
        }
        return null;
    }

    /** H-E1..3 and F-posts: a post is created at the top of its timeline, edited, deleted, liked, commented. */
    private Reply posts(JsonObject organisation, String method, String featureId, String id, String action, Map<String, String> params, JsonObject user) {
        if (user == null) {
            return new Reply(401, "{\"error\":\"unauthorised\"}");
        }
        JsonArray items = list(published(organisation, featureId), "timeline_items");
        if (id == null && method.equals("POST")) {
            String image = params.getOrDefault("image", "");
            if (params.getOrDefault("text", "").isBlank() && image.isEmpty() && params.getOrDefault("video_url", "").isEmpty()) {
                return new Reply(422, "{\"error\":\"empty post\"}");
            }
            JsonObject post = new JsonObject();
            post.addProperty("type", "Post");
            post.addProperty("id", "post-" + made.incrementAndGet());
            post.addProperty("identity", params.getOrDefault("identity", post.get("id").getAsString()));
            post.addProperty("feature_id", featureId);
            post.addProperty("title", params.getOrDefault("title", ""));
            post.addProperty("text", params.getOrDefault("text", ""));
            post.addProperty("image_url", image.isEmpty() ? "" : "{base}/files/" + image);
            post.addProperty("video_url", params.getOrDefault("video_url", ""));
            post.add("user", person(user));
            post.addProperty("time", System.currentTimeMillis() / 1000);
            post.add("likes", new JsonParser().parse("{\"count\":0}"));
            post.add("comments", new JsonParser().parse("{\"count\":0,\"items\":[]}"));
            post.add("top_likers", new JsonArray());
            prepend(published(organisation, featureId), "timeline_items", post);
            return new Reply(200, withBase(post));
        }
        JsonObject post = null;
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id) || item.getAsJsonObject().get("identity").getAsString().equals(id)) {
                post = item.getAsJsonObject();
            }
        }
        if (post == null) {
            return new Reply(404, "{\"error\":\"no such post\"}");
        }
        boolean mine = post.getAsJsonObject("user").get("id").equals(user.get("id")) || user.has("is_admin") && user.get("is_admin").getAsBoolean();
        JsonArray likers = list(post, "top_likers");
        JsonObject comments = post.has("comments") ? post.getAsJsonObject("comments") : new JsonObject();
        post.add("comments", comments);
        if (action == null && method.equals("GET")) {
            return new Reply(200, withBase(post));
        } else if (action == null && (method.equals("PUT") || method.equals("DELETE"))) {
            if (!mine) {
                return new Reply(403, "{\"error\":\"not your post\"}");
            }
            if (method.equals("DELETE")) {
                items.remove(post);
                return new Reply(200, "{}");
            }
            post.addProperty("text", params.getOrDefault("text", ""));
        } else if ("likes".equals(action)) {
            return new Reply(200, withBase(likers));
        } else if ("comments".equals(action)) {
            return new Reply(200, withBase(list(comments, "items")));
        } else if ("like".equals(action) || "unlike".equals(action)) {
            for (int i = likers.size() - 1; i >= 0; i--) {
                if (likers.get(i).getAsJsonObject().get("id").equals(user.get("id"))) {
                    likers.remove(i);
                }
            }
            if ("like".equals(action)) {
                likers.add(person(user));
            }
            post.add("likes", new JsonParser().parse("{\"count\":" + likers.size() + "}"));
        } else if ("comment".equals(action) && method.equals("POST")) {
            if (params.getOrDefault("text", "").isBlank()) {
                return new Reply(422, "{\"error\":\"empty comment\"}");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", id + "-c" + (list(comments, "items").size() + 1));
            comment.addProperty("text", params.get("text"));
            comment.add("user", person(user));
            comment.addProperty("time", System.currentTimeMillis() / 1000);
            comment.addProperty("up_votes", 0);
            comment.addProperty("down_votes", 0);
            comment.addProperty("net_votes", 0);
            list(comments, "items").add(comment);
            comments.addProperty("count", list(comments, "items").size());
        } else {
            return new Reply(404, "{\"error\":\"not found\"}");
        }
        return new Reply(200, withBase(post));
    }

    /** E45, H-E4, H-E5, G-E5: polls listed by their published flag, drafted and published by admins, voted once a user. */
    private Reply polls(JsonObject organisation, String method, String featureId, String id, String action, Map<String, String> params, JsonObject user) {
        JsonArray polls = list(published(organisation, featureId), "polls");
        boolean admin = user != null && user.has("is_admin") && user.get("is_admin").getAsBoolean();
        if (id == null && method.equals("GET")) {
            boolean flag = Boolean.parseBoolean(params.getOrDefault("is_published", "true"));
            return flag || admin ? new Reply(200, withBase(published(polls, flag))) : new Reply(403, "{\"error\":\"unauthorised\"}");
        }
        if (user == null || !admin && !"poll_answers".equals(action) && !method.equals("GET")) {
            return new Reply(user == null ? 401 : 403, "{\"error\":\"unauthorised\"}");
        }
        if ("crublish".equals(id) && method.equals("POST")) {
            JsonObject poll = new JsonObject();
            poll.addProperty("type", "Poll");
            poll.addProperty("id", "poll-" + made.incrementAndGet());
            poll.addProperty("identity", poll.get("id").getAsString());
            poll.addProperty("question", new JsonParser().parse(params.get("localised_question")).getAsJsonObject().get("default_ln").getAsString());
            poll.addProperty("question_image_url", params.containsKey("question_image") ? "{base}/files/" + params.get("question_image") : "");
            poll.addProperty("feature_selection_id", featureId);
            poll.addProperty("time", System.currentTimeMillis() / 1000);
            poll.addProperty("is_closed", false);
            poll.addProperty("is_published", false);
            poll.addProperty("view_results", params.getOrDefault("view_results", "after_voting"));
            poll.addProperty("notification_author", person(user).get("first_name").getAsString());
            JsonArray options = new JsonArray();
            for (JsonElement option : new JsonParser().parse(params.getOrDefault("poll_options[]", "[]")).getAsJsonArray()) {
                JsonObject made = new JsonObject();
                made.addProperty("id", poll.get("id").getAsString() + "-o" + (options.size() + 1));
                made.addProperty("option", new JsonParser().parse(option.getAsString()).getAsJsonObject().getAsJsonObject("localised_option").get("default_ln").getAsString());
                made.addProperty("votes", 0);
                options.add(made);
            }
            poll.add("poll_options", options);
            polls.add(poll);
            return new Reply(200, withBase(poll));
        }
        for (JsonElement element : polls) {
            JsonObject poll = element.getAsJsonObject();
            if (!poll.get("id").getAsString().equals(id) && !poll.get("identity").getAsString().equals(id)) {
                continue;
            }
            if (action == null && method.equals("GET")) {
                return new Reply(200, withBase(poll));
            }
            if ("publish".equals(action) && method.equals("POST")) {
                poll.addProperty("is_published", true);
                return new Reply(200, withBase(poll));
            }
            if ("poll_answers".equals(action) && method.equals("POST")) {
                // one vote a user: a second answer replaces the first; every copy of the poll (timeline too) is tallied
                JsonObject answers = organisation.has("poll_answers") ? organisation.getAsJsonObject("poll_answers") : new JsonObject();
                organisation.add("poll_answers", answers);
                JsonObject votes = answers.has(id) ? answers.getAsJsonObject(id) : new JsonObject();
                answers.add(id, votes);
                votes.addProperty(user.get("id").getAsString(), params.get("poll_option_id"));
                for (JsonElement feature : organisation.getAsJsonObject("published").entrySet().stream().map(Map.Entry::getValue).toList()) {
                    for (Map.Entry<String, JsonElement> resource : feature.getAsJsonObject().entrySet()) {
                        for (JsonElement copy : resource.getValue().getAsJsonArray()) {
                            if (copy.getAsJsonObject().has("poll_options") && copy.getAsJsonObject().get("identity").getAsString().equals(poll.get("identity").getAsString())) {
                                for (JsonElement option : copy.getAsJsonObject().getAsJsonArray("poll_options")) {
                                    long count = votes.entrySet().stream().filter(v -> v.getValue().getAsString().equals(option.getAsJsonObject().get("id").getAsString())).count();
                                    option.getAsJsonObject().addProperty("votes", count);
                                }
                            }
                        }
                    }
                }
                return new Reply(200, withBase(poll));
            }
        }
        return new Reply(404, "{\"error\":\"not found\"}");
    }

    /** H-E6..8: announcements drafted and listed by admins; a published one goes to the top of every timeline. */
    private Reply notifications(JsonObject organisation, String method, String id, String action, Map<String, String> params, JsonObject user) {
        if (user == null || !user.has("is_admin") || !user.get("is_admin").getAsBoolean()) {
            return new Reply(user == null ? 401 : 403, "{\"error\":\"unauthorised\"}");
        }
        JsonArray notifications = list(organisation, "notifications");
        if (id == null && method.equals("GET")) {
            return new Reply(200, withBase(published(notifications, Boolean.parseBoolean(params.getOrDefault("is_published", "true")))));
        }
        if ("crublish".equals(id) && method.equals("POST")) {
            if (params.getOrDefault("text", "").isBlank()) {
                return new Reply(422, "{\"error\":\"empty announcement\"}");
            }
            JsonObject notification = new JsonObject();
            notification.addProperty("type", "Notification");
            notification.addProperty("id", "notification-" + made.incrementAndGet());
            notification.addProperty("identity", notification.get("id").getAsString());
            notification.addProperty("text", params.get("text"));
            notification.addProperty("image_url", params.containsKey("image") ? "{base}/files/" + params.get("image") : "");
            notification.addProperty("time", System.currentTimeMillis() / 1000);
            notification.addProperty("is_published", false);
            notification.add("likes", new JsonParser().parse("{\"count\":0}"));
            notification.add("comments", new JsonParser().parse("{\"count\":0}"));
            notification.add("top_likers", new JsonArray());
            notifications.add(notification);
            return new Reply(200, withBase(notification));
        }
        for (JsonElement element : notifications) {
            JsonObject notification = element.getAsJsonObject();
            if (notification.get("id").getAsString().equals(id) && "publish".equals(action) && method.equals("POST")) {
                notification.addProperty("is_published", true);
                for (JsonElement feature : organisation.getAsJsonObject("app").getAsJsonArray("features")) {
                    if (feature.getAsJsonObject().get("feature_type").getAsString().equals("Timeline")) {
                        prepend(published(organisation, feature.getAsJsonObject().get("id").getAsString()), "timeline_items", notification.deepCopy());
                    }
                }
                return new Reply(200, withBase(notification));
            }
        }
        return new Reply(404, "{\"error\":\"not found\"}");
    }

    /** A feature's published lists, made when missing. */
    private static JsonObject published(JsonObject organisation, String featureId) {
        if (!organisation.has("published")) {
            organisation.add("published", new JsonObject());
        }
        JsonObject features = organisation.getAsJsonObject("published");
        if (!features.has(featureId)) {
            features.add(featureId, new JsonObject());
        }
        return features.getAsJsonObject(featureId);
    }

    /** The items of a list whose is_published flag (true when absent) is the one asked. */
    private static JsonArray published(JsonArray items, boolean flag) {
        JsonArray chosen = new JsonArray();
        for (JsonElement item : items) {
            boolean published = !item.isJsonObject() || !item.getAsJsonObject().has("is_published") || item.getAsJsonObject().get("is_published").getAsBoolean();
            if (published == flag) {
                chosen.add(item);
            }
        }
        return chosen;
    }

    /** Puts an item first in a list (the newest first). */
    private static void prepend(JsonObject owner, String key, JsonElement item) {
        JsonArray items = new JsonArray();
        items.add(item);
        items.addAll(list(owner, key));
        owner.add(key, items);
    }

    /** The user whose token the request carries, or null. */
    private static JsonObject current(JsonObject organisation, String authorization) {
        for (JsonElement element : list(organisation, "users")) {
            JsonObject user = element.getAsJsonObject();
            if (authorization.equals("Token token=\"U:" + user.get("id").getAsString() + ":" + user.get("authentication_token").getAsString() + "\"")) {
                return user;
            }
        }
        return null;
    }

    /** What others see of a user: no PIN, no token. */
    private static JsonObject person(JsonObject user) {
        JsonObject person = user.deepCopy();
        person.remove("pin");
        person.remove("authentication_token");
        return person;
    }

    /** The user whose credentials match, with a token and without the secret; 401 when none does. */
    private Reply login(JsonObject organisation, String idField, String id, String secretField, String secret) {
        for (JsonElement element : list(organisation, "users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has(idField) && user.get(idField).getAsString().equalsIgnoreCase(String.valueOf(id))
                    && user.get(secretField).getAsString().equals(secret)) {
                JsonObject reply = user.deepCopy();
                reply.remove(secretField);
                return new Reply(200, withBase(reply));
            }
        }
        return new Reply(401, "{\"error\":\"invalid credentials\"}");
    }

    /** The user of the given id if the request carries that user's token ("Token token=\"U:id:token\""). */
    private static JsonObject authorised(JsonObject organisation, String id, String authorization) {
        for (JsonElement element : list(organisation, "users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("id").getAsString().equals(id)
                    && authorization.equals("Token token=\"U:" + id + ":" + user.get("authentication_token").getAsString() + "\"")) {
                return user;
            }
        }
        return null;
    }

    /** Whether the request carries the token of a user whose access the organisation withdrew ("revoked": true). */
    private static boolean revoked(JsonObject organisation, String authorization) {
        for (JsonElement element : list(organisation, "users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("revoked") && user.get("revoked").getAsBoolean() && authorization.equals("Token token=\"U:"
                    + user.get("id").getAsString() + ":" + user.get("authentication_token").getAsString() + "\"")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a value of an organisation's state ("DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/DEFAULT_LEVEL_ID_3") at a dotted
     * path of keys and list indexes ("app.app_config.force_accept_terms", "users.0.revoked"); null removes it.
     * Returns the value it had, to put back.
     */
    public synchronized JsonElement set(String organisation, String path, JsonElement value) {
        JsonElement owner = state.getAsJsonObject("organisations").get(organisation);
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            owner = owner.isJsonArray() ? owner.getAsJsonArray().get(Integer.parseInt(keys[i])) : owner.getAsJsonObject().get(keys[i]);
        }
        String key = keys[keys.length - 1];
        JsonElement old = owner.getAsJsonObject().remove(key);
        if (value != null) {
            owner.getAsJsonObject().add(key, value);
        }
        return old;
    }

    /** The records the app has sent to a path under the organisation (e.g. "/push/subscribers.json"). */
    public synchronized JsonArray getRecords(String platform, String domain, String id, String path) {
        JsonObject records = organisation(platform, domain, id).getAsJsonObject("records");
        return records == null || !records.has(path) ? new JsonArray() : records.getAsJsonArray(path);
    }

    private JsonObject organisation(String platform, String domain, String id) {
        JsonObject organisations = state.getAsJsonObject("organisations");
        return organisations.getAsJsonObject(platform + "/" + domain + "/" + id);
    }

    private static JsonArray list(JsonObject owner, String key) {
        if (!owner.has(key)) {
            owner.add(key, new JsonArray());
        }
        return owner.getAsJsonArray(key);
    }

    private String withBase(JsonElement json) {
        return json.toString().replace("{base}", getBaseUrl());
    }

    /** Query, form and multipart text parameters of a request. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, params);
        } else if (type.startsWith("application/json") && !text.isEmpty()) {
            new JsonParser().parse(text).getAsJsonObject().entrySet().forEach(e -> params.put(e.getKey(),
                    e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            Matcher part = Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"([^\"]*)\")?.*?\r\n\r\n(.*?)\r\n" + Pattern.quote(boundary), Pattern.DOTALL).matcher(new String(body, StandardCharsets.ISO_8859_1));
            while (part.find()) {
                String value = part.group(2) != null ? part.group(2) : new String(part.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (part.group(1).endsWith("[]")) {
                    JsonArray values = params.containsKey(part.group(1)) ? new JsonParser().parse(params.get(part.group(1))).getAsJsonArray() : new JsonArray();
                    values.add(value);
                    value = values.toString();
                }
                params.put(part.group(1), value);
            }
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void sendImage(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
