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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PlatoServer {
    private static final Pattern ORG = Pattern.compile("^/platforms/([^/]+)/domains/([^/]+)/organisations/([^/.]+)(.*)$");
    private static final Pattern PUBLISHED = Pattern.compile("^/feature_selections/([^/]+)/(.+)/published\\.json$");
    private static final Pattern TASK_ANSWER = Pattern.compile("^/feature_selections/([^/]+)/challenges/([^/]+)/challenge_tasks/([^/]+)/challenge_task_answers\\.json$");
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
        if (published.matches() && method.equals("GET") && published.group(2).equals("leaderboards")) {
            return new Reply(200, withBase(leaderboard(organisation, params)));
        }
        Matcher taskAnswer = TASK_ANSWER.matcher(rest);
        if (taskAnswer.matches() && method.equals("POST")) {
            return answerTask(organisation, taskAnswer, params, rest, authorization);
        }
        if (published.matches() && method.equals("GET")) {
            JsonObject features = organisation.getAsJsonObject("published");
            JsonObject feature = features == null ? null : features.getAsJsonObject(published.group(1));
            JsonElement items = feature == null ? null : feature.get(published.group(2));
            return new Reply(200, items == null ? "[]" : withBase(items));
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

    /**
     * A challenge task's answer: stored, and the task's points go to the user who sent it (a quiz's points in
     * proportion to its questions answered right: the one correct option of each, or a text matching an option).
     */
    private Reply answerTask(JsonObject organisation, Matcher path, Map<String, String> params, String rest, String authorization) {
        JsonObject task = null;
        JsonObject feature = organisation.getAsJsonObject("published").getAsJsonObject(path.group(1));
        for (JsonElement challenge : feature == null ? new JsonArray() : list(feature, "challenges")) {
            for (JsonElement each : challenge.getAsJsonObject().get("identity").getAsString().equals(path.group(2))
                    ? list(challenge.getAsJsonObject(), "challenge_tasks") : new JsonArray()) {
                task = each.getAsJsonObject().get("id").getAsString().equals(path.group(3)) ? each.getAsJsonObject() : task;
            }
        }
        JsonObject user = null;
        for (JsonElement element : list(organisation, "users")) {
            user = authorised(organisation, element.getAsJsonObject().get("id").getAsString(), authorization) != null ? element.getAsJsonObject() : user;
        }
        if (task == null || user == null) {
            return new Reply(task == null ? 404 : 401, "{\"error\":\"no such task or user\"}");
        }
        int points = task.get("points").getAsInt();
        if (task.get("challenge_type").getAsInt() == 2) {
            JsonObject answers = new JsonParser().parse(params.getOrDefault("challenge_task_answers", "{}")).getAsJsonObject();
            JsonArray questions = task.getAsJsonObject("question_bank").getAsJsonArray("questions");
            int right = 0;
            for (JsonElement element : questions) {
                JsonObject question = element.getAsJsonObject();
                JsonObject answer = answers.has(question.get("id").getAsString()) ? answers.getAsJsonObject(question.get("id").getAsString()) : new JsonObject();
                JsonArray correct = new JsonArray();
                boolean textMatches = false;
                for (JsonElement option : question.getAsJsonArray("options")) {
                    if (option.getAsJsonObject().get("is_correct_answer").getAsBoolean()) {
                        correct.add(option.getAsJsonObject().get("id"));
                    }
                    textMatches |= answer.has("answer_text") && option.getAsJsonObject().get("option").getAsString().equalsIgnoreCase(answer.get("answer_text").getAsString());
                }
                right += (question.get("question_type").getAsInt() == 2 ? textMatches : correct.equals(answer.get("options"))) ? 1 : 0;
            }
            points = Math.round((float) points * right / questions.size());
        }
        for (String key : new String[]{"points", "monthly_points"}) {
            user.addProperty(key, (user.has(key) ? user.get(key).getAsInt() : 0) + points);
        }
        JsonObject record = new JsonObject();
        params.forEach(record::addProperty);
        record.addProperty("user_id", user.get("id").getAsString());
        record.addProperty("points", points);
        if (!organisation.has("records")) {
            organisation.add("records", new JsonObject());
        }
        list(organisation.getAsJsonObject("records"), rest).add(record);
        return new Reply(200, record.toString());
    }

    /**
     * The leaderboard: the users by their points (period=monthly: by monthly_points), ranked; team_id: only that
     * team's users; use_teams=true: the organisation's teams instead, each with its users' points together.
     */
    private static JsonArray leaderboard(JsonObject organisation, Map<String, String> params) {
        String key = "monthly".equals(params.get("period")) ? "monthly_points" : "points";
        java.util.List<JsonObject> users = new java.util.ArrayList<>();
        for (JsonElement element : list(organisation, "users")) {
            JsonObject user = element.getAsJsonObject().deepCopy();
            user.remove("pin");
            user.remove("authentication_token");
            if (params.getOrDefault("team_id", "").isEmpty() || params.get("team_id").equals(user.has("team_id") ? user.get("team_id").getAsString() : null)) {
                users.add(user);
            }
        }
        users.sort(java.util.Comparator.comparingInt((JsonObject user) -> user.has(key) ? user.get(key).getAsInt() : 0).reversed());
        JsonArray board = new JsonArray();
        if ("true".equals(params.get("use_teams"))) {
            for (JsonElement element : list(organisation.getAsJsonObject("app"), "teams")) {
                JsonObject team = element.getAsJsonObject().deepCopy();
                JsonArray members = new JsonArray();
                int points = 0;
                for (JsonObject user : users) {
                    if (user.has("team_id") && user.get("team_id").getAsString().equals(team.get("id").getAsString())) {
                        members.add(user);
                        points += user.has(key) ? user.get(key).getAsInt() : 0;
                    }
                }
                team.add("users", members);
                team.addProperty("points", points);
                board.add(team);
            }
            return board;
        }
        for (JsonObject user : users) {
            user.addProperty("rank", board.size() + 1);
            board.add(user);
        }
        return board;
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
                params.put(part.group(1), part.group(2) != null ? part.group(2) : new String(part.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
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
