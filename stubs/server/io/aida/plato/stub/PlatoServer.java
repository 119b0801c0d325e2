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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PlatoServer {
    private static final Pattern ORG = Pattern.compile("^/platforms/([^/]+)/domains/([^/]+)/organisations/([^/.]+)(.*)$");
    private static final Pattern PUBLISHED = Pattern.compile("^/feature_selections/([^/]+)/(.+)/published\\.json$");
    private static final Pattern USER = Pattern.compile("^/users/([^/]+?)(/profile)?\\.json$");

    private final JsonObject state;
    private final HttpServer server;
    private final Cable cable;

    private record Reply(int status, String body) {
    }

    private PlatoServer(JsonObject seed, int port) throws IOException {
        this.state = seed;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
        // the port itself is the cable's front, which passes all but /cable on to the HttpServer
        this.cable = new Cable(port, server.getAddress().getPort(), this::member);
    }

    /** Whether the user whose token the header carries is in the conversation (any organisation). */
    private synchronized boolean member(String authorization, String conversationId) {
        for (Map.Entry<String, JsonElement> organisation : state.getAsJsonObject("organisations").entrySet()) {
            JsonObject user = signedIn(organisation.getValue().getAsJsonObject(), authorization);
            for (JsonElement conversation : list(organisation.getValue().getAsJsonObject(), "conversations")) {
                if (user != null && conversation.getAsJsonObject().get("id").getAsString().equals(conversationId)
                        && conversation.getAsJsonObject().getAsJsonArray("user_ids").contains(user.get("id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts a server on the given port (0: any free one) with the state of stubs/seed.json. */
    public static PlatoServer start(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8)) {
            return new PlatoServer(new JsonParser().parse(in).getAsJsonObject(), port);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + cable.getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            cable.stop();
        } catch (IOException ignored) {
            // already closed
        }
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
            return new Reply(200, items == null ? "[]" : withBase(items));
        }
        Reply people = people(organisation, method, rest, params, authorization);
        if (people != null) {
            return people;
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

    private static final Pattern CONVERSATION = Pattern.compile("^/conversations(?:/([^/.]+))?(?:/(conversation_users|connect_messages|mute)(?:/([^/.]+))?)?(?:\\.json)?$");
    private static final Pattern SLOTS = Pattern.compile("^/users/([^/]+)/(slots|slot_requests)(?:/([^/.]+))?(?:/slot_requests(?:/([^/.]+))?)?(?:/(cancel|accept))?\\.json$");

    /**
     * People: connect group users (E41), lead search by ticket code and export (E46, E47), a timeline post, chats
     * (J-E1..J-E11: conversations of the signed-in user, messages, newest first) and meeting slots and their requests
     * (K-E1..K-E12, a request takes one of the requestor's appointment credits when they have a count). Null: not
     * one of these.
     */
    private Reply people(JsonObject organisation, String method, String rest, Map<String, String> params, String authorization) {
        JsonObject me = signedIn(organisation, authorization);
        Matcher m = Pattern.compile("^/feature_selections/([^/]+)/connect/([^/]+)/connect_groups/([^/]+)/users$").matcher(rest);
        if (m.matches() && method.equals("GET")) {
            JsonObject group = null;
            for (JsonElement connect : published(organisation, m.group(1), "connect")) {
                for (JsonElement each : connect.getAsJsonObject().getAsJsonArray("connect_groups")) {
                    if (each.getAsJsonObject().get("id").getAsString().equals(m.group(3))) {
                        group = each.getAsJsonObject().getAsJsonObject("group");
                    }
                }
            }
            String search = params.getOrDefault("search", "").toLowerCase();
            JsonArray users = new JsonArray();
            for (JsonElement user : list(organisation, "users")) {
                String name = user.getAsJsonObject().get("first_name").getAsString() + " " + user.getAsJsonObject().get("last_name").getAsString();
                if (group != null && user.getAsJsonObject().getAsJsonArray("groups").contains(group) && name.toLowerCase().contains(search)) {
                    users.add(publicUser(user.getAsJsonObject()));
                }
            }
            return new Reply(200, withBase(users));
        }
        m = Pattern.compile("^/feature_selections/([^/]+)/(my_contacts/search|my_contacts/export_leads|posts/([^/.]+))\\.json$").matcher(rest);
        if (m.matches() && method.equals("GET")) {
            if (m.group(3) != null) {
                for (JsonElement post : published(organisation, m.group(1), "timeline_items")) {
                    if (post.getAsJsonObject().get("id").getAsString().equals(m.group(3))) {
                        return new Reply(200, withBase(post));
                    }
                }
                return new Reply(404, "{\"error\":\"no such post\"}");
            }
            if (me == null) {
                return new Reply(401, "{\"error\":\"unauthorised\"}");
            }
            if (m.group(2).endsWith("export_leads")) {
                JsonObject export = new JsonObject();
                export.addProperty("sent_to", me.get("email").getAsString());
                list(organisation, "lead_exports").add(export);
                return new Reply(200, export.toString());
            }
            for (JsonElement user : list(organisation, "users")) {
                for (JsonElement ticket : user.getAsJsonObject().getAsJsonArray("tickets")) {
                    if (ticket.getAsJsonObject().get("code").getAsString().equals(params.get("q"))) {
                        return new Reply(200, withBase(publicUser(user.getAsJsonObject())));
                    }
                }
            }
            return new Reply(404, "{\"error\":\"no attendee with this code\"}");
        }
        m = CONVERSATION.matcher(rest);
        if (m.matches()) {
            return me == null ? new Reply(401, "{\"error\":\"unauthorised\"}") : conversations(organisation, me, method, m, params);
        }
        m = SLOTS.matcher(rest);
        Matcher request = Pattern.compile("^/slot_requests(?:/([^/.]+))?\\.json$").matcher(rest);
        if (m.matches() || request.matches()) {
            return me == null ? new Reply(401, "{\"error\":\"unauthorised\"}") : slots(organisation, me, method, m.matches() ? m : null, request, params);
        }
        return null;
    }

    private Reply conversations(JsonObject organisation, JsonObject me, String method, Matcher m, Map<String, String> params) {
        String myId = me.get("id").getAsString();
        JsonArray conversations = list(organisation, "conversations");
        if ("users".equals(m.group(1)) && m.group(2) == null) {
            JsonArray users = new JsonArray();
            list(organisation, "users").forEach(user -> users.add(publicUser(user.getAsJsonObject())));
            return new Reply(200, withBase(users));
        }
        if (m.group(1) == null) {
            if (method.equals("GET")) {
                JsonArray mine = new JsonArray();
                for (JsonElement each : conversations) {
                    if (each.getAsJsonObject().getAsJsonArray("user_ids").contains(new JsonPrimitive(myId))) {
                        mine.add(conversationReply(organisation, each.getAsJsonObject(), myId));
                    }
                }
                return new Reply(200, withBase(mine));
            }
            JsonObject conversation = null;
            JsonArray userIds = new JsonArray();
            userIds.add(myId);
            if ("true".equals(params.get("is_group"))) {
                for (String id : params.getOrDefault("user_ids", "").split(",")) {
                    if (!id.isEmpty() && !userIds.contains(new JsonPrimitive(id))) {
                        userIds.add(id);
                    }
                }
            } else {
                userIds.add(params.get("to_user"));
                for (JsonElement each : conversations) {
                    if (!each.getAsJsonObject().get("is_group").getAsBoolean() && each.getAsJsonObject().getAsJsonArray("user_ids").contains(userIds.get(0))
                            && each.getAsJsonObject().getAsJsonArray("user_ids").contains(userIds.get(1))) {
                        conversation = each.getAsJsonObject();
                    }
                }
            }
            if (conversation == null) {
                conversation = new JsonObject();
                conversation.addProperty("id", "cv" + (conversations.size() + 1));
                conversation.addProperty("title", params.getOrDefault("title", ""));
                conversation.addProperty("is_group", "true".equals(params.get("is_group")));
                conversation.add("user_ids", userIds);
                conversation.add("muted_by", new JsonArray());
                conversations.add(conversation);
            }
            if (params.containsKey("text")) {
                message(organisation, conversation, me, params.get("text"));
            }
            return new Reply(200, withBase(conversationReply(organisation, conversation, myId)));
        }
        JsonObject conversation = null;
        for (JsonElement each : conversations) {
            if (each.getAsJsonObject().get("id").getAsString().equals(m.group(1))
                    && each.getAsJsonObject().getAsJsonArray("user_ids").contains(new JsonPrimitive(myId))) {
                conversation = each.getAsJsonObject();
            }
        }
        if (conversation == null) {
            return new Reply(404, "{\"error\":\"no such conversation\"}");
        }
        String part = String.valueOf(m.group(2));
        if (part.equals("connect_messages")) {
            if (method.equals("GET")) {
                JsonArray messages = new JsonArray();
                boolean older = params.getOrDefault("before", "").isEmpty();
                for (JsonElement message : list(organisation.getAsJsonObject("connect_messages"), m.group(1))) {
                    if (older && messages.size() < Integer.parseInt(params.getOrDefault("count", "100"))) {
                        messages.add(message);
                    }
                    older |= message.getAsJsonObject().get("id").getAsString().equals(params.get("before"));
                }
                return new Reply(200, withBase(messages));
            }
            return new Reply(200, withBase(message(organisation, conversation, me, params.get("text"))));
        }
        if (part.equals("conversation_users") && method.equals("DELETE")) {
            conversation.getAsJsonArray("user_ids").remove(new JsonPrimitive(m.group(3)));
        } else if (part.equals("conversation_users")) {
            for (String id : params.getOrDefault("user_ids", "").split(",")) {
                if (!id.isEmpty() && !conversation.getAsJsonArray("user_ids").contains(new JsonPrimitive(id))) {
                    conversation.getAsJsonArray("user_ids").add(id);
                }
            }
        } else if (part.equals("mute")) {
            conversation.getAsJsonArray("muted_by").remove(new JsonPrimitive(myId));
            if ("true".equals(params.get("is_muted"))) {
                conversation.getAsJsonArray("muted_by").add(myId);
            }
        } else if (method.equals("PUT")) {
            conversation.addProperty("title", params.getOrDefault("title", ""));
        }
        return new Reply(200, withBase(conversationReply(organisation, conversation, myId)));
    }

    /** Adds a message to a conversation (newest first) and hands it to the conversation's cable subscribers. */
    private JsonObject message(JsonObject organisation, JsonObject conversation, JsonObject me, String text) {
        if (!organisation.has("connect_messages")) {
            organisation.add("connect_messages", new JsonObject());
        }
        JsonArray messages = list(organisation.getAsJsonObject("connect_messages"), conversation.get("id").getAsString());
        JsonObject message = new JsonObject();
        message.addProperty("id", conversation.get("id").getAsString() + "m" + (messages.size() + 1));
        message.addProperty("text", text);
        message.addProperty("time", System.currentTimeMillis() / 1000);
        message.addProperty("user_id", me.get("id").getAsString());
        message.add("user", publicUser(me));
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(message);
        newestFirst.addAll(messages);
        organisation.getAsJsonObject("connect_messages").add(conversation.get("id").getAsString(), newestFirst);
        if (cable != null) {
            cable.broadcast(conversation.get("id").getAsString(), withBase(message));
        }
        return message;
    }

    private JsonObject conversationReply(JsonObject organisation, JsonObject conversation, String myId) {
        JsonObject reply = new JsonObject();
        reply.add("id", conversation.get("id"));
        reply.add("title", conversation.get("title"));
        reply.add("is_group", conversation.get("is_group"));
        reply.addProperty("is_muted", conversation.getAsJsonArray("muted_by").contains(new JsonPrimitive(myId)));
        JsonArray users = new JsonArray();
        for (JsonElement user : list(organisation, "users")) {
            if (conversation.getAsJsonArray("user_ids").contains(user.getAsJsonObject().get("id"))) {
                users.add(publicUser(user.getAsJsonObject()));
            }
        }
        reply.add("users", users);
        return reply;
    }

    private Reply slots(JsonObject organisation, JsonObject me, String method, Matcher m, Matcher request, Map<String, String> params) {
        String myId = me.get("id").getAsString();
        JsonArray slots = list(organisation, "slots");
        JsonArray requests = list(organisation, "slot_requests");
        if (m == null || m.group(2).equals("slot_requests")) {
            // ORG/slot_requests.json (in a time range), ORG/slot_requests/{id}.json, users/{uid}/slot_requests.json
            String other = m == null ? myId : m.group(1);
            JsonArray reply = new JsonArray();
            for (JsonElement each : requests) {
                JsonObject booking = each.getAsJsonObject();
                String owner = booking.get("user_id").getAsString();
                String requestor = booking.get("requestor_id").getAsString();
                boolean mine = owner.equals(myId) || requestor.equals(myId);
                boolean withOther = other.equals(myId) || owner.equals(other) || requestor.equals(other);
                long start = booking.get("start").getAsLong();
                if (mine && withOther && (m != null || request.group(1) != null || start >= Long.parseLong(params.getOrDefault("start_time", "0"))
                        && start <= Long.parseLong(params.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE))))) {
                    if (m == null && booking.get("id").getAsString().equals(request.group(1))) {
                        return new Reply(200, withBase(bookingReply(organisation, booking)));
                    }
                    reply.add(bookingReply(organisation, booking));
                }
            }
            return m == null && request.group(1) != null ? new Reply(404, "{\"error\":\"no such slot request\"}") : new Reply(200, withBase(reply));
        }
        String owner = m.group(1);
        JsonObject slot = null;
        for (JsonElement each : slots) {
            if (each.getAsJsonObject().get("id").getAsString().equals(m.group(3)) && each.getAsJsonObject().get("user_id").getAsString().equals(owner)) {
                slot = each.getAsJsonObject();
            }
        }
        if (m.group(3) == null) {
            if (method.equals("POST") && owner.equals(myId)) {
                JsonObject created = new JsonObject();
                created.addProperty("id", "sl" + (slots.size() + 1));
                created.addProperty("user_id", myId);
                params.forEach(created::addProperty);
                slots.add(created);
            }
            JsonArray reply = new JsonArray();
            for (JsonElement each : slots) {
                if (each.getAsJsonObject().get("user_id").getAsString().equals(owner)) {
                    reply.add(slotReply(organisation, each.getAsJsonObject()));
                }
            }
            return new Reply(200, withBase(reply));
        }
        if (slot == null) {
            return new Reply(404, "{\"error\":\"no such slot\"}");
        }
        if (method.equals("DELETE") && owner.equals(myId)) {
            slots.remove(slot);
            return new Reply(200, withBase(slotReply(organisation, slot)));
        }
        if (m.group(4) == null && method.equals("POST")) {
            if (openBooking(organisation, slot) != null) {
                return new Reply(400, "{\"error\":\"the slot is taken\"}");
            }
            if (me.has("appointment_credits") && me.get("appointment_credits").getAsInt() == 0) {
                return new Reply(400, "{\"error\":\"no appointment credits left\"}");
            }
            if (me.has("appointment_credits") && me.get("appointment_credits").getAsInt() > 0) {
                me.addProperty("appointment_credits", me.get("appointment_credits").getAsInt() - 1);
            }
            JsonObject booking = new JsonObject();
            booking.addProperty("id", "sr" + (requests.size() + 1));
            booking.addProperty("user_id", owner);
            booking.addProperty("requestor_id", myId);
            booking.addProperty("slot_id", slot.get("id").getAsString());
            booking.addProperty("status", 0);
            booking.add("start", slot.get("start"));
            booking.add("end", slot.get("end"));
            requests.add(booking);
            return new Reply(200, withBase(bookingReply(organisation, booking)));
        }
        for (JsonElement each : requests) {
            JsonObject booking = each.getAsJsonObject();
            if (booking.get("id").getAsString().equals(m.group(4)) && booking.get("slot_id").equals(slot.get("id"))) {
                boolean accepting = "accept".equals(m.group(5));
                if (accepting ? !owner.equals(myId) : !owner.equals(myId) && !booking.get("requestor_id").getAsString().equals(myId)) {
                    return new Reply(403, "{\"error\":\"not yours\"}");
                }
                booking.addProperty("status", accepting ? 1 : 2);
                return new Reply(200, withBase(bookingReply(organisation, booking)));
            }
        }
        return new Reply(404, "{\"error\":\"no such slot request\"}");
    }

    /** The pending (status 0) or accepted (1) request of a slot, if any; cancelled ones (2) free it again. */
    private static JsonObject openBooking(JsonObject organisation, JsonObject slot) {
        for (JsonElement each : list(organisation, "slot_requests")) {
            if (each.getAsJsonObject().get("slot_id").equals(slot.get("id")) && each.getAsJsonObject().get("status").getAsInt() < 2) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject slotReply(JsonObject organisation, JsonObject slot) {
        JsonObject reply = slot.deepCopy();
        JsonObject booking = openBooking(organisation, slot);
        reply.addProperty("status", booking == null ? 0 : booking.get("status").getAsInt() + 1);
        if (booking != null) {
            reply.add(booking.get("status").getAsInt() == 0 ? "requested" : "accepted", bookingReply(organisation, booking));
        }
        return reply;
    }

    private JsonObject bookingReply(JsonObject organisation, JsonObject booking) {
        JsonObject reply = booking.deepCopy();
        for (JsonElement user : list(organisation, "users")) {
            if (user.getAsJsonObject().get("id").equals(booking.get("user_id"))) {
                reply.add("user", publicUser(user.getAsJsonObject()));
            }
            if (user.getAsJsonObject().get("id").equals(booking.get("requestor_id"))) {
                reply.add("requestor", publicUser(user.getAsJsonObject()));
            }
        }
        return reply;
    }

    private static JsonArray published(JsonObject organisation, String featureId, String resource) {
        JsonObject features = organisation.getAsJsonObject("published");
        JsonObject feature = features == null ? null : features.getAsJsonObject(featureId);
        return feature == null || !feature.has(resource) ? new JsonArray() : feature.getAsJsonArray(resource);
    }

    /** A user as others see them: without PIN and token. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject reply = user.deepCopy();
        reply.remove("pin");
        reply.remove("authentication_token");
        return reply;
    }

    /** The user whose token the request carries, if any. */
    static JsonObject signedIn(JsonObject organisation, String authorization) {
        for (JsonElement element : list(organisation, "users")) {
            JsonObject user = element.getAsJsonObject();
            if (authorization.equals("Token token=\"U:" + user.get("id").getAsString() + ":" + user.get("authentication_token").getAsString() + "\"")) {
                return user;
            }
        }
        return null;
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
