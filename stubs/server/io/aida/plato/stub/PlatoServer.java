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
    private static final Pattern USER = Pattern.compile("^/users/([^/]+?)(/profile)?\\.json$");
    private static final Pattern CONTAINER = Pattern.compile("^/(users/([^/]+)/(user_organisations|user)|sub_organisations/([^/]+)|feature_selections/([^/]+)/attendances/configuration)\\.json$");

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
        Matcher container = CONTAINER.matcher(rest);
        if (container.matches() && method.equals("GET")) {
            return container(organisation, container, authorization);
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

    /**
     * The container (multi-event) and attendance reads: the user's events (users/{id}/user_organisations), an event
     * of this container found by its code (sub_organisations/{code}; joining it adds it to the asking user's events),
     * the user of an event for a container user (users/{id}/user) and an attendance feature's routes.
     */
    private Reply container(JsonObject organisation, Matcher path, String authorization) {
        JsonObject organisations = state.getAsJsonObject("organisations");
        if (path.group(5) != null) {
            JsonObject routes = organisation.has("attendance_routes") ? organisation.getAsJsonObject("attendance_routes") : new JsonObject();
            JsonObject reply = new JsonObject();
            reply.add("routes", routes.has(path.group(5)) ? routes.get(path.group(5)) : new JsonArray());
            return new Reply(200, reply.toString());
        }
        if (path.group(4) != null) {
            for (Map.Entry<String, JsonElement> event : organisations.entrySet()) {
                JsonObject sub = event.getValue().getAsJsonObject();
                if (sub.has("container") && organisations.get(sub.get("container").getAsString()) == organisation
                        && sub.get("code").getAsString().equalsIgnoreCase(path.group(4))) {
                    for (JsonElement user : list(organisation, "users")) {
                        JsonArray events = list(user.getAsJsonObject(), "user_organisations");
                        if (authorised(organisation, user.getAsJsonObject().get("id").getAsString(), authorization) != null
                                && !events.contains(new com.google.gson.JsonPrimitive(event.getKey()))) {
                            events.add(event.getKey());
                        }
                    }
                    return new Reply(200, withBase(sub.get("app")));
                }
            }
            return new Reply(404, "{\"error\":\"no event with this code\"}");
        }
        JsonObject user = authorised(organisation, path.group(2), authorization);
        if (user == null) {
            return new Reply(401, "{\"error\":\"unauthorised\"}");
        }
        if (path.group(3).equals("user")) {
            JsonObject reply = user.deepCopy();
            reply.remove("pin");
            return new Reply(200, withBase(reply));
        }
        JsonArray events = new JsonArray();
        for (JsonElement key : list(user, "user_organisations")) {
            events.add(organisations.getAsJsonObject(key.getAsString()).get("app"));
        }
        return new Reply(200, withBase(events));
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
