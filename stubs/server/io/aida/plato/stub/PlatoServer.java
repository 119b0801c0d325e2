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
import com.google.gson.JsonPrimitive;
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
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PlatoServer {
    private static final Pattern ORG = Pattern.compile("^/platforms/([^/]+)/domains/([^/]+)/organisations/([^/.]+)(.*)$");
    private static final Pattern PUBLISHED = Pattern.compile("^/feature_selections/([^/]+)/(.+)/published\\.json$");
    private static final Pattern USER = Pattern.compile("^/users/([^/]+?)(/profile)?\\.json$");
    private static final Pattern AGENDA_ITEM = Pattern.compile("^/feature_selections/([^/]+)/(sessions|events)/([^/]+)\\.json$");
    private static final Pattern QUESTIONS = Pattern.compile("^/feature_selections/([^/]+)/(sessions/[^/]+/questions|events/[^/]+/event_questions)\\.json$");
    private static final Pattern QUESTION = Pattern.compile("^/feature_selections/([^/]+)/(sessions/[^/]+/questions)/([^/]+)/(up_vote|un_up_vote|down_vote|un_down_vote|comments|comment)\\.json$");
    private static final Pattern EVENT_RSVPS = Pattern.compile("^/feature_selections/([^/]+)/events/([^/]+)/rsvps\\.json$");
    private static final Pattern AUTHOR_EVENTS = Pattern.compile("^/authors/([^/]+)/organisations\\.json$");
    private static final Pattern TICKET = Pattern.compile("^/tickets(?:/([^/.]+))?$");

    private final JsonObject state;
    private final Random random = new Random();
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
            if (path.startsWith("/oidc/")) {
                Reply reply = oidc(path, params(exchange));
                if (reply.status() == 302) {
                    exchange.getResponseHeaders().set("Location", reply.body());
                }
                send(exchange, reply.status(), reply.status() == 302 ? "{}" : reply.body());
                return;
            }
            if (path.startsWith("/authors/")) {
                Reply reply = authors(method, path, params(exchange), String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
                send(exchange, reply.status(), reply.body());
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
        Reply tickets = tickets(organisation, method, rest, params, authorization);
        if (tickets != null) {
            return tickets;
        }
        Reply auth = method.equals("POST") ? auth(organisation, rest, params) : null;
        if (auth != null) {
            return auth;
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
            return reply(user);
        }
        Reply agenda = agenda(organisation, method, rest, params, authorization);
        if (agenda != null) {
            return agenda;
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
     * Agenda and event calendar: one session or event ("published" for the events list, with each event's RSVPs),
     * the questions of a session or event (asked, listed, voted on and commented), and event RSVPs, refused with 409
     * past the event category's maximum per user and with 422 when the event has no seat left. Null: not one of these.
     */
    private Reply agenda(JsonObject organisation, String method, String rest, Map<String, String> params, String authorization) {
        JsonObject user = caller(organisation, authorization);
        Matcher item = AGENDA_ITEM.matcher(rest);
        if (item.matches() && method.equals("GET")) {
            boolean events = item.group(2).equals("events");
            JsonArray items = published(organisation, item.group(1), item.group(2));
            if (item.group(3).equals("published")) {
                if (!events) {
                    return null;
                }
                JsonArray shown = new JsonArray();
                items.forEach(event -> shown.add(withRsvps(organisation, event.getAsJsonObject())));
                return new Reply(200, withBase(shown));
            }
            JsonObject found = find(items, events ? "identity" : "id", item.group(3));
            return found == null ? new Reply(404, "{\"error\":\"not found\"}")
                    : new Reply(200, withBase(events ? withRsvps(organisation, found) : found));
        }
        Matcher questions = QUESTIONS.matcher(rest);
        if (questions.matches()) {
            JsonArray list = list(child(organisation, "questions"), questions.group(1) + "/" + questions.group(2));
            if (method.equals("POST")) {
                String title = params.getOrDefault("title", "").trim();
                if (user == null || title.isEmpty()) {
                    return new Reply(user == null ? 401 : 422, "{\"error\":\"invalid question\"}");
                }
                JsonObject question = new JsonObject();
                question.addProperty("id", "q" + System.nanoTime());
                question.addProperty("title", title);
                question.add("user", user);
                question.addProperty("time", System.currentTimeMillis() / 1000);
                question.addProperty("session_identity", questions.group(2).split("/")[1]);
                question.add("up", new JsonArray());
                question.add("down", new JsonArray());
                question.add("comments", new JsonArray());
                list.add(question);
            }
            JsonArray reply = new JsonArray();
            list.forEach(question -> reply.add(questionView(question.getAsJsonObject())));
            return new Reply(200, withBase(reply));
        }
        Matcher vote = QUESTION.matcher(rest);
        if (vote.matches()) {
            JsonObject question = find(list(child(organisation, "questions"), vote.group(1) + "/" + vote.group(2)), "id", vote.group(3));
            if (question == null) {
                return new Reply(404, "{\"error\":\"no such question\"}");
            }
            if (vote.group(4).equals("comments") && method.equals("GET")) {
                return new Reply(200, withBase(question.get("comments")));
            }
            if (user == null || !method.equals("POST")) {
                return new Reply(401, "{\"error\":\"unauthorised\"}");
            }
            JsonPrimitive voter = new JsonPrimitive(user.get("id").getAsString());
            switch (vote.group(4)) {
                case "up_vote" -> {
                    question.getAsJsonArray("down").remove(voter);
                    if (!question.getAsJsonArray("up").contains(voter)) {
                        question.getAsJsonArray("up").add(voter);
                    }
                }
                case "down_vote" -> {
                    question.getAsJsonArray("up").remove(voter);
                    if (!question.getAsJsonArray("down").contains(voter)) {
                        question.getAsJsonArray("down").add(voter);
                    }
                }
                case "un_up_vote" -> question.getAsJsonArray("up").remove(voter);
                case "un_down_vote" -> question.getAsJsonArray("down").remove(voter);
                default -> {
                    String text = params.getOrDefault("text", "").trim();
                    if (text.isEmpty()) {
                        return new Reply(422, "{\"error\":\"empty comment\"}");
                    }
                    JsonObject comment = new JsonObject();
                    comment.addProperty("id", "c" + System.nanoTime());
                    comment.addProperty("text", text);
                    comment.add("user", user);
                    comment.addProperty("time", System.currentTimeMillis() / 1000);
                    question.getAsJsonArray("comments").add(comment);
                }
            }
            return new Reply(200, withBase(questionView(question)));
        }
        Matcher rsvps = EVENT_RSVPS.matcher(rest);
        if (rsvps.matches()) {
            JsonArray events = published(organisation, rsvps.group(1), "events");
            JsonObject event = find(events, "identity", rsvps.group(2));
            if (event == null) {
                return new Reply(404, "{\"error\":\"no such event\"}");
            }
            JsonArray attendees = list(child(organisation, "event_rsvps"), rsvps.group(2));
            if (method.equals("GET")) {
                return new Reply(200, withBase(withRsvps(organisation, event).getAsJsonObject("event_rsvps").get("rsvps")));
            }
            if (user == null) {
                return new Reply(401, "{\"error\":\"unauthorised\"}");
            }
            JsonPrimitive attendee = new JsonPrimitive(user.get("id").getAsString());
            if (!"yes".equals(params.get("status"))) {
                attendees.remove(attendee);
            } else if (!attendees.contains(attendee)) {
                JsonObject category = event.has("category") && event.get("category").isJsonObject() ? event.getAsJsonObject("category") : null;
                int categoryMax = category == null || !category.has("max_rsvps") ? -1 : category.get("max_rsvps").getAsInt();
                int attending = 0;
                for (JsonElement other : events) {
                    JsonElement otherCategory = other.getAsJsonObject().get("category");
                    if (category != null && category.equals(otherCategory)
                            && list(child(organisation, "event_rsvps"), other.getAsJsonObject().get("identity").getAsString()).contains(attendee)) {
                        attending++;
                    }
                }
                if (categoryMax != -1 && attending >= categoryMax) {
                    return new Reply(409, "{\"error\":\"category maximum reached\"}");
                }
                if (event.has("max_rsvps") && event.get("max_rsvps").getAsInt() != -1 && attendees.size() >= event.get("max_rsvps").getAsInt()) {
                    return new Reply(422, "{\"error\":\"no seats left\"}");
                }
                attendees.add(attendee);
            }
            JsonObject record = new JsonObject();
            record.addProperty("status", params.get("status"));
            record.addProperty("event_id", rsvps.group(2));
            return new Reply(200, record.toString());
        }
        return null;
    }

    /**
     * Ticket master's organisers: sign-in by email + password (authors/auth.json, else 401) and the events of an
     * organiser, with that organiser's token only (authors/{id}/organisations.json).
     */
    private synchronized Reply authors(String method, String path, Map<String, String> params, String authorization) {
        if (path.equals("/authors/auth.json") && method.equals("POST")) {
            JsonObject author = find(list(state, "authors"), "email", params.get("email"));
            if (author == null || !author.get("password").getAsString().equals(params.get("password"))) {
                return new Reply(401, "{\"error\":\"unauthorised\"}");
            }
            JsonObject reply = author.deepCopy();
            reply.remove("password");
            reply.remove("organisations");
            return new Reply(200, reply.toString());
        }
        Matcher events = AUTHOR_EVENTS.matcher(path);
        JsonObject author = author(authorization);
        if (events.matches() && method.equals("GET") && author != null && author.get("id").getAsString().equals(events.group(1))) {
            JsonArray apps = new JsonArray();
            author.getAsJsonArray("organisations").forEach(key -> apps.add(state.getAsJsonObject("organisations").getAsJsonObject(key.getAsString()).get("app")));
            return new Reply(200, withBase(apps));
        }
        return new Reply(401, "{\"error\":\"unauthorised\"}");
    }

    /** The organiser whose token ("Token token=\"AA:id:token\"") the request carries, or null. */
    private JsonObject author(String authorization) {
        for (JsonElement element : list(state, "authors")) {
            JsonObject author = element.getAsJsonObject();
            if (authorization.equals("Token token=\"AA:" + author.get("id").getAsString() + ":" + author.get("authentication_token").getAsString() + "\"")) {
                return author;
            }
        }
        return null;
    }

    /**
     * An event's tickets and check-ins, for its organisers only (else 401): the tickets and the check-ins (not the
     * asking device's own) newer than the marker "after", newest first; a new ticket (POST tickets, of one of the
     * event's ticket types, else 422) or changed one (PUT tickets/{id}); check-ins sent in bulk, each recorded once
     * (by its device and the device's row id). Every change gets the next marker. Null: not one of these.
     */
    private Reply tickets(JsonObject organisation, String method, String rest, Map<String, String> params, String authorization) {
        if (!rest.startsWith("/tickets") && !rest.startsWith("/ticket_logs")) {
            return null;
        }
        JsonObject app = organisation.getAsJsonObject("app");
        String key = app.get("platform_id").getAsString() + "/" + app.get("domain_id").getAsString() + "/" + app.get("id").getAsString();
        JsonObject author = author(authorization);
        if (author == null || !author.getAsJsonArray("organisations").contains(new JsonPrimitive(key))) {
            return new Reply(401, "{\"error\":\"unauthorised\"}");
        }
        JsonArray tickets = list(organisation, "tickets");
        JsonArray logs = list(organisation, "ticket_logs");
        if (rest.equals("/tickets/published.json") && method.equals("GET")) {
            return new Reply(200, withBase(newer(tickets, "time", params.get("after"), null)));
        }
        if (rest.equals("/ticket_logs.json") && method.equals("GET")) {
            return new Reply(200, newer(logs, "marker", params.get("after"), params.get("device_id")).toString());
        }
        if (rest.equals("/tickets/bulk_checkin.json") && method.equals("POST")) {
            for (JsonElement element : new JsonParser().parse(params.get("logs")).getAsJsonArray()) {
                JsonObject log = element.getAsJsonObject();
                boolean known = false;
                for (JsonElement other : logs) {
                    known |= java.util.Objects.equals(other.getAsJsonObject().get("device_id"), log.get("device_id"))
                            && java.util.Objects.equals(other.getAsJsonObject().get("database_id"), log.get("database_id"));
                }
                if (!known) {
                    log.addProperty("marker", nextMarker(tickets, logs));
                    logs.add(log);
                }
            }
            return new Reply(200, "{}");
        }
        Matcher path = TICKET.matcher(rest);
        if (path.matches() && (method.equals("POST") && path.group(1) == null || method.equals("PUT") && path.group(1) != null)) {
            JsonObject ticket = path.group(1) == null ? new JsonObject() : find(tickets, "id", path.group(1));
            if (ticket == null) {
                return new Reply(404, "{\"error\":\"no such ticket\"}");
            }
            JsonObject type = find(app.getAsJsonArray("ticket_types"), "id", params.get("ticket_type_id"));
            if (type == null) {
                return new Reply(422, "{\"error\":\"no such ticket type\"}");
            }
            double marker = nextMarker(tickets, logs);
            if (path.group(1) == null) {
                ticket.addProperty("id", "t" + (tickets.size() + 1));
                ticket.addProperty("code", "GALA-" + (100 + random.nextInt(900)) + "-" + (tickets.size() + 1));
                ticket.add("user", new JsonObject());
                ticket.getAsJsonObject("user").addProperty("id", "guest-" + ticket.get("id").getAsString());
                ticket.add("alternate_codes", new JsonArray());
                ticket.add("additional_fields", new JsonObject());
                tickets.add(ticket);
            }
            ticket.add("ticket_type", type);
            for (String field : new String[]{"first_name", "last_name", "email", "phone", "external_id", "adults", "kids"}) {
                if (params.containsKey(field)) {
                    ticket.addProperty(field, params.get(field));
                    ticket.getAsJsonObject("user").addProperty(field, params.get(field));
                }
            }
            ticket.addProperty("time", marker);
            ticket.addProperty("marker", marker);
            return new Reply(200, withBase(ticket));
        }
        return null;
    }

    /** The items whose marker field is above "after" (all when it is empty) and not of the given device, newest first. */
    private static JsonArray newer(JsonArray items, String field, String after, String deviceId) {
        double since = after == null || after.isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(after);
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.get(field).getAsDouble() > since && (deviceId == null || !item.has("device_id") || !item.get("device_id").getAsString().equals(deviceId))) {
                found.add(item);
            }
        }
        found.sort((a, b) -> Double.compare(b.get(field).getAsDouble(), a.get(field).getAsDouble()));
        JsonArray newer = new JsonArray();
        found.forEach(newer::add);
        return newer;
    }

    private static double nextMarker(JsonArray tickets, JsonArray logs) {
        double marker = 0;
        for (JsonElement ticket : tickets) {
            marker = Math.max(marker, ticket.getAsJsonObject().get("time").getAsDouble());
        }
        for (JsonElement log : logs) {
            marker = Math.max(marker, log.getAsJsonObject().get("marker").getAsDouble());
        }
        return marker + 1;
    }

    /** The user whose token the request carries, as others see them; null when none. */
    private static JsonObject caller(JsonObject organisation, String authorization) {
        Matcher token = Pattern.compile("Token token=\"U:([^:]+):.*\"").matcher(authorization);
        JsonObject user = token.matches() ? authorised(organisation, token.group(1), authorization) : null;
        return user == null ? null : shown(user);
    }

    /** A user as others see them: no PIN, no token, no photo when they have none. */
    private static JsonObject shown(JsonObject user) {
        JsonObject shown = user.deepCopy();
        shown.remove("pin");
        shown.remove("authentication_token");
        if (shown.has("photo_url") && shown.get("photo_url").getAsString().isEmpty()) {
            shown.remove("photo_url");
        }
        return shown;
    }

    private static JsonArray published(JsonObject organisation, String featureId, String resource) {
        JsonObject features = organisation.getAsJsonObject("published");
        JsonObject feature = features == null ? null : features.getAsJsonObject(featureId);
        return feature == null || !feature.has(resource) ? new JsonArray() : feature.getAsJsonArray(resource);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().has(key) && element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject child(JsonObject owner, String key) {
        if (!owner.has(key)) {
            owner.add(key, new JsonObject());
        }
        return owner.getAsJsonObject(key);
    }

    /** An event with its RSVPs: event_rsvps {total, rsvps [{user}]}. */
    private static JsonObject withRsvps(JsonObject organisation, JsonObject event) {
        JsonArray rsvps = new JsonArray();
        for (JsonElement attendee : list(child(organisation, "event_rsvps"), event.get("identity").getAsString())) {
            for (JsonElement user : list(organisation, "users")) {
                if (user.getAsJsonObject().get("id").equals(attendee)) {
                    JsonObject rsvp = new JsonObject();
                    rsvp.add("user", shown(user.getAsJsonObject()));
                    rsvps.add(rsvp);
                }
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("total", rsvps.size());
        counts.add("rsvps", rsvps);
        JsonObject shown = event.deepCopy();
        shown.add("event_rsvps", counts);
        return shown;
    }

    /** A question as the app reads it: its votes and comments counted. */
    private static JsonObject questionView(JsonObject question) {
        JsonObject shown = question.deepCopy();
        int up = shown.remove("up").getAsJsonArray().size();
        int down = shown.remove("down").getAsJsonArray().size();
        shown.addProperty("up_votes", up);
        shown.addProperty("down_votes", down);
        shown.addProperty("net_votes", up - down);
        JsonObject comments = new JsonObject();
        comments.addProperty("count", shown.remove("comments").getAsJsonArray().size());
        shown.add("comments", comments);
        return shown;
    }

    /** The login, sign-up, confirm and reset endpoints (users/...), null for any other path. */
    private Reply auth(JsonObject organisation, String rest, Map<String, String> params) {
        switch (rest) {
            case "/users/email_auth.json":
                return login(organisation, "email", params.get("email"), "pin", params.get("pin"));
            case "/users/email_password_auth.json":
                return login(organisation, "email", params.get("email"), "password", params.get("password"));
            case "/users/phone_auth.json":
                return login(organisation, "phone", params.get("phone"), "pin", params.get("pin"));
            case "/users/external_pin_auth.json":
                return login(organisation, "external_id", params.get("external_id"), "pin", params.get("pin"));
            case "/users/external_auth.json":
                return login(organisation, "external_id", params.get("external_id"), null, null);
            case "/users/email_password_signup.json":
                if (find(organisation, "email", params.get("email")) != null) {
                    return new Reply(422, "{\"error\":\"email taken\"}");
                }
                return reply(sendCode(signUp(organisation, params, "first_name", "email", "password")));
            case "/users/phone_otp_signup.json":
                if (find(organisation, "phone", params.get("phone")) == null) {
                    signUp(organisation, params, "phone");
                }
                return sent(sendCode(find(organisation, "phone", params.get("phone"))));
            case "/users/request_email_confirmation.json":
            case "/users/request_reset_password.json":
                return sent(sendCode(find(organisation, "email", params.get("email"))));
            case "/users/request_phone_confirmation.json":
            case "/users/phone_request_reset.json":
                return sent(sendCode(find(organisation, "phone", params.get("phone"))));
            case "/users/confirm_email.json":
                return useCode(organisation, "email", params, null);
            case "/users/confirm_phone.json":
                return useCode(organisation, "phone", params, null);
            case "/users/reset_password.json":
                return useCode(organisation, "email", params, "password");
            case "/users/reset_pin.json":
                return useCode(organisation, params.containsKey("phone") ? "phone" : "email", params, "pin");
            case "/users.json":
                return social(organisation, params);
            case "/users/oidc_signup.json":
                return oidcSignUp(organisation, params.get("id_token"));
            default:
                return null;
        }
    }

    /** The user whose id (and secret, if asked) match; unconfirmed, a code is sent first. 401 when none does. */
    private Reply login(JsonObject organisation, String idField, String id, String secretField, String secret) {
        JsonObject user = find(organisation, idField, id);
        if (user == null || secretField != null && !(user.has(secretField) && user.get(secretField).getAsString().equals(secret))) {
            return new Reply(401, "{\"error\":\"invalid credentials\"}");
        }
        return reply(user.get("confirmed").getAsBoolean() ? user : sendCode(user));
    }

    /** A new unconfirmed user with the given fields of the request, a token and the next id. */
    private static JsonObject signUp(JsonObject organisation, Map<String, String> params, String... fields) {
        JsonArray users = list(organisation, "users");
        JsonObject user = new JsonObject();
        user.addProperty("id", "u" + (users.size() + 1));
        for (String field : fields) {
            user.addProperty(field, params.get(field));
        }
        user.addProperty("authentication_token", UUID.randomUUID().toString());
        user.addProperty("confirmed", false);
        users.add(user);
        return user;
    }

    /** Gives the user a new 4-digit code (the one an email or SMS would carry); null stays null. */
    private JsonObject sendCode(JsonObject user) {
        if (user != null) {
            user.addProperty("code", String.format("%04d", random.nextInt(10_000)));
        }
        return user;
    }

    private static Reply sent(JsonObject user) {
        return user == null ? new Reply(404, "{\"error\":\"no such user\"}") : new Reply(200, "{}");
    }

    /** The code sent to the user of an email or phone: used once, it confirms the user and sets a new secret. */
    private Reply useCode(JsonObject organisation, String idField, Map<String, String> params, String secretField) {
        JsonObject user = find(organisation, idField, params.get(idField));
        if (user == null || !user.has("code") || !user.get("code").getAsString().equals(params.get("code"))) {
            return new Reply(401, "{\"error\":\"invalid code\"}");
        }
        user.remove("code");
        user.addProperty("confirmed", true);
        if (secretField != null) {
            user.addProperty(secretField, params.get(secretField));
        }
        return reply(user);
    }

    /** Social login (users.json): the user of the provider's id, whose token must match, or a new user. */
    private Reply social(JsonObject organisation, Map<String, String> params) {
        for (String provider : new String[]{"fb", "twitter", "google"}) {
            String id = params.get(provider + "_id");
            if (id == null || id.isEmpty()) {
                continue;
            }
            JsonObject user = find(organisation, provider + "_id", id);
            if (user == null) {
                user = signUp(organisation, params, "first_name", "last_name", "email", provider + "_id", provider + "_token");
                user.addProperty("confirmed", true);
            }
            return user.get(provider + "_token").getAsString().equals(params.get(provider + "_token")) ? reply(user)
                    : new Reply(401, "{\"error\":\"invalid token\"}");
        }
        return new Reply(422, "{\"error\":\"no provider\"}");
    }

    /** OIDC sign-up: the user (found by email, or new) of the account whose id token the provider issued. */
    private Reply oidcSignUp(JsonObject organisation, String idToken) {
        for (JsonElement element : list(state, "oidc_accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.has("id_token") && account.get("id_token").getAsString().equals(idToken)) {
                Map<String, String> fields = Map.of("first_name", account.get("name").getAsString(), "email", account.get("email").getAsString());
                JsonObject user = find(organisation, "email", fields.get("email"));
                if (user == null) {
                    user = signUp(organisation, fields, "first_name", "email");
                    user.addProperty("confirmed", true);
                }
                return reply(user);
            }
        }
        return new Reply(401, "{\"error\":\"invalid id token\"}");
    }

    /** The stand-in OIDC provider: its sign-in page (authorize, answered by a redirect) and its token endpoint. */
    private synchronized Reply oidc(String path, Map<String, String> params) {
        for (JsonElement element : list(state, "oidc_accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (path.equals("/oidc/authorize") && account.get("email").getAsString().equals(params.get("email"))
                    && account.get("password").getAsString().equals(params.get("password"))) {
                account.addProperty("code", UUID.randomUUID().toString());
                return new Reply(302, params.get("redirect_uri") + "?code=" + account.get("code").getAsString() + "&state=" + params.get("state"));
            }
            if (path.equals("/oidc/token") && account.has("code") && account.get("code").getAsString().equals(params.get("code"))) {
                account.remove("code");
                JsonObject tokens = new JsonObject();
                for (String token : new String[]{"id_token", "access_token", "refresh_token"}) {
                    tokens.addProperty(token, UUID.randomUUID().toString());
                }
                tokens.addProperty("expires_in", 3600);
                account.add("id_token", tokens.get("id_token"));
                return new Reply(200, tokens.toString());
            }
        }
        return path.equals("/oidc/authorize") ? new Reply(302, params.get("redirect_uri") + "?error=access_denied&state=" + params.get("state"))
                : new Reply(400, "{\"error\":\"invalid_grant\"}");
    }

    private static JsonObject find(JsonObject organisation, String field, String value) {
        for (JsonElement element : list(organisation, "users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has(field) && user.get(field).getAsString().equalsIgnoreCase(String.valueOf(value))) {
                return user;
            }
        }
        return null;
    }

    /** A user as the app gets it: without secrets and codes. */
    private Reply reply(JsonObject user) {
        JsonObject reply = user.deepCopy();
        for (String secret : new String[]{"pin", "password", "code", "fb_token", "twitter_token", "google_token"}) {
            reply.remove(secret);
        }
        return new Reply(200, withBase(reply));
    }

    /** The code last sent to the user of the given email or phone ("email", "ada@example.com"), or null. */
    public synchronized String getSentCode(String platform, String domain, String id, String field, String value) {
        JsonObject user = find(organisation(platform, domain, id), field, value);
        return user == null || !user.has("code") ? null : user.get("code").getAsString();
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

    /** The check-ins an event's server holds ("DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/TM_EVENT_1"). */
    public synchronized JsonArray getTicketLogs(String organisation) {
        return list(state.getAsJsonObject("organisations").getAsJsonObject(organisation), "ticket_logs").deepCopy();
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
