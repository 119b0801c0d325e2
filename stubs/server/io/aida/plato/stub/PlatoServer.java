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

import java.awt.Color;
import java.awt.Graphics2D;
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
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PlatoServer {
    private static final Pattern ORG = Pattern.compile("^/platforms/([^/]+)/domains/([^/]+)/organisations/([^/.]+)(.*)$");
    private static final Pattern PUBLISHED = Pattern.compile("^/feature_selections/([^/]+)/(.+)/published\\.json$");
    private static final Pattern TASK_ANSWER = Pattern.compile("^/feature_selections/([^/]+)/challenges/([^/]+)/challenge_tasks/([^/]+)/challenge_task_answers\\.json$");
    private static final Pattern USER = Pattern.compile("^/users/([^/]+?)(/profile)?\\.json$");
    private static final Pattern AUTHOR_EVENTS = Pattern.compile("^/authors/([^/]+)/organisations\\.json$");
    private static final Pattern TICKET = Pattern.compile("^/tickets(?:/([^/.]+))?$");
    private static final Pattern WORKFORCE = Pattern.compile("^/feature_selections/([^/]+)/((?:jobs|job_reports)(?:/.*)?\\.json)$");
    private static final Pattern WORKFORCE_STORE = Pattern.compile("^/workforce_stores/([^/]+)\\.json$");
    private static final Pattern WORKFORCE_JOB = Pattern.compile("^jobs/([^/]+?)(|/notes|/job_logs|/job_ratings|/call)\\.json$");
    private static final Pattern WORKFORCE_REPORT = Pattern.compile("^job_reports/([^/]+)/report\\.json$");
    private static final Pattern CONTAINER = Pattern.compile("^/(users/([^/]+)/(user_organisations|user)|sub_organisations/([^/]+)|feature_selections/([^/]+)/attendances/configuration)\\.json$");
    private static final Pattern USER_ACTION = Pattern.compile("^/users/([^/]+)/(badge|assign_badge|activity_log|cognito_identity)(\\.json)?$");
    private static final Pattern FEATURE = Pattern.compile("^/feature_selections/([^/]+)\\.json$");
    private static final Pattern COMMENTS = Pattern.compile("^/feature_selections/([^/]+)/(blogs|posts|presentations)/([^/]+)/(comments|comment)(?:\\.json)?$");
    private static final Pattern AGENDA_ITEM = Pattern.compile("^/feature_selections/([^/]+)/(sessions|events)/([^/]+)\\.json$");
    private static final Pattern QUESTIONS = Pattern.compile("^/feature_selections/([^/]+)/(sessions/[^/]+/questions|events/[^/]+/event_questions)\\.json$");
    private static final Pattern QUESTION = Pattern.compile("^/feature_selections/([^/]+)/(sessions/[^/]+/questions)/([^/]+)/(up_vote|un_up_vote|down_vote|un_down_vote|comments|comment)\\.json$");
    private static final Pattern EVENT_RSVPS = Pattern.compile("^/feature_selections/([^/]+)/events/([^/]+)/rsvps\\.json$");

    private final JsonObject state;
    private final Random random = new Random();
    private final HttpServer server;
    private final java.util.List<String> servedFiles = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Files the app uploaded: multipart file parts under /files/{name}, S3 objects under /{bucket}/{key}. */
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    /** Credentials the Cognito stand-in handed out: access key id -> identity id. */
    private final Map<String, String> awsKeys = new java.util.concurrent.ConcurrentHashMap<>();
    /** Sign-in tokens of users/{id}/cognito_identity: token -> identity id. */
    private final Map<String, String> awsTokens = new java.util.concurrent.ConcurrentHashMap<>();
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
                servedFiles.add(path);
                if (!uploads.containsKey(path)) {
                    sendImage(exchange, path);
                    return;
                }
            }
            if (aws(exchange, method, path)) {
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
            if (userPath.group(2) != null && method.equals("PUT") && params.containsKey("photo")) {
                user.addProperty("photo_url", "{base}/files/" + params.remove("photo"));
            }
            if (userPath.group(2) != null && method.equals("PUT")) {
                // the profile form: text fields as they are, JSON fields (locations, additional fields) parsed
                params.forEach((key, value) -> user.add(key, value.startsWith("{") || value.startsWith("[")
                        ? new JsonParser().parse(value) : new com.google.gson.JsonPrimitive(value)));
                if (params.containsKey("home_location") && user.get("home_location").isJsonObject()) {
                    // the picked place is kept as a location of the user's, with an id
                    user.getAsJsonObject("home_location").addProperty("id", "home-" + user.get("id").getAsString());
                }
            }
            return reply(user);
        }
        Reply workforce = workforce(organisation, method, rest, params, authorization);
        if (workforce != null) {
            return workforce;
        }
        Reply agenda = agenda(organisation, method, rest, params, authorization);
        if (agenda != null) {
            return agenda;
        }
        Reply profile = profile(organisation, method, rest, params, authorization);
        if (profile != null) {
            return profile;
        }
        Reply timeline = PUBLISHED.matcher(rest).matches() ? null : timeline(organisation, method, rest, params, authorization);
        if (timeline != null) {
            return timeline;
        }
        Reply content = content(organisation, method, rest, params, authorization);
        if (content != null) {
            return content;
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
            return new Reply(200, items == null ? "[]" : withBase(page(published(items.getAsJsonArray(), true), params, true)));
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

    private static final Pattern CONVERSATION = Pattern.compile("^/conversations(?:/([^/.]+))?(?:/(conversation_users|connect_messages|mute)(?:/([^/.]+))?)?(?:\\.json)?$");
    private static final Pattern SLOTS = Pattern.compile("^/users/([^/]+)/(slots|slot_requests)(?:/([^/.]+))?(?:/slot_requests(?:/([^/.]+))?)?(?:/(cancel|accept))?\\.json$");

    /**
     * People: connect group users, lead search by ticket code and export, a timeline post, chats
     * (conversations of the signed-in user, messages, newest first) and meeting slots and their requests
     * (a request takes one of the requestor's appointment credits when they have a count). Null: not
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
                    users.add(shown(user.getAsJsonObject()));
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
                        return new Reply(200, withBase(shown(user.getAsJsonObject())));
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

    private Reply conversations(JsonObject organisation, JsonObject me, String method, Matcher m, Map<String, String> params) {
        String myId = me.get("id").getAsString();
        JsonArray conversations = list(organisation, "conversations");
        if ("users".equals(m.group(1)) && m.group(2) == null) {
            JsonArray users = new JsonArray();
            list(organisation, "users").forEach(user -> users.add(shown(user.getAsJsonObject())));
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
        message.add("user", shown(me));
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
                users.add(shown(user.getAsJsonObject()));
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
        if ("request_slot".equals(m.group(3)) && method.equals("POST")) {
            // a time none of the owner's slots covers becomes the owner's slot, requested below as a listed slot is
            slot = newSlot(slots, owner, params.get("date"), params.get("start_time"), params.get("end_time"));
            for (JsonElement each : slots) {
                JsonObject other = each.getAsJsonObject();
                if (other.get("user_id").getAsString().equals(owner) && other.has("start") && other.get("start").getAsLong() < slot.get("end").getAsLong()
                        && other.get("end").getAsLong() > slot.get("start").getAsLong()) {
                    return new Reply(409, "{\"error\":\"the user has a slot at this time\"}");
                }
            }
            if (me.has("appointment_credits") && me.get("appointment_credits").getAsInt() == 0) {
                return new Reply(400, "{\"error\":\"no appointment credits left\"}");
            }
            slots.add(slot);
        }
        if (m.group(3) == null) {
            if (method.equals("POST") && owner.equals(myId)) {
                // the slots listed under "_json"
                for (JsonElement each : new JsonParser().parse(params.getOrDefault("_json", "[]")).getAsJsonArray()) {
                    JsonObject definition = each.getAsJsonObject();
                    slots.add(newSlot(slots, myId, definition.get("date").getAsString(), definition.get("start_time").getAsString(),
                            definition.get("end_time").getAsString()));
                }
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
        if ("invite_user".equals(m.group(4)) && method.equals("POST")) {
            // the owner gives the slot to another user, who spends no credit: the meeting stands accepted
            JsonObject invitee = null;
            for (JsonElement user : list(organisation, "users")) {
                if (user.getAsJsonObject().get("id").getAsString().equals(params.get("requestor_id"))) {
                    invitee = user.getAsJsonObject();
                }
            }
            if (!owner.equals(myId)) {
                return new Reply(403, "{\"error\":\"not yours\"}");
            }
            if (invitee == null || openBooking(organisation, slot) != null) {
                return new Reply(invitee == null ? 404 : 400, "{\"error\":\"no such user or the slot is taken\"}");
            }
            JsonObject booking = new JsonObject();
            booking.addProperty("id", "sr" + (requests.size() + 1));
            booking.addProperty("user_id", owner);
            booking.addProperty("requestor_id", invitee.get("id").getAsString());
            booking.addProperty("slot_id", slot.get("id").getAsString());
            booking.addProperty("status", 1);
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

    /** A new slot of the user (not yet listed) from a date and the app's times, "yyyy-MM-dd'T'HH:mm:ss.SSSZ". */
    private static JsonObject newSlot(JsonArray slots, String owner, String date, String startTime, String endTime) {
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        JsonObject slot = new JsonObject();
        slot.addProperty("id", "sl" + (slots.size() + 1));
        slot.addProperty("user_id", owner);
        slot.addProperty("date", date);
        slot.addProperty("start", java.time.OffsetDateTime.parse(startTime, format).toEpochSecond());
        slot.addProperty("end", java.time.OffsetDateTime.parse(endTime, format).toEpochSecond());
        slot.addProperty("title", "");
        return slot;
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
                reply.add("user", shown(user.getAsJsonObject()));
            }
            if (user.getAsJsonObject().get("id").equals(booking.get("requestor_id"))) {
                reply.add("requestor", shown(user.getAsJsonObject()));
            }
        }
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

    /**
     * Content features: a social feed's tags and its moderation by admins, the comments of blogs, posts and presentations (listed, added by the
     * token's user), new posts (listed in the feature's published posts) and a category's posts
     * (PUB(posts)&category=). Null when the request is none of these.
     */
    private Reply content(JsonObject organisation, String method, String rest, Map<String, String> params, String authorization) {
        Matcher tags = Pattern.compile("^/feature_selections/([^/]+)/social/tags$").matcher(rest);
        if (tags.matches() && method.equals("GET")) {
            JsonObject all = organisation.getAsJsonObject("social_tags");
            return new Reply(200, all == null || !all.has(tags.group(1)) ? "{}" : all.get(tags.group(1)).toString());
        }
        Matcher moderated = Pattern.compile("^/feature_selections/([^/]+)/social/[^/]+/(?:instagram|twitter)_tags/[^/]+/(?:instagram_posts|tweets)/([^/]+?)(/publish)?\\.json$").matcher(rest);
        Matcher drafts = Pattern.compile("^/feature_selections/([^/]+)/social/drafts\\.json$").matcher(rest);
        if (moderated.matches() && (method.equals("POST") && moderated.group(3) != null || method.equals("DELETE") && moderated.group(3) == null)
                || drafts.matches() && method.equals("GET")) {
            // an admin publishes (POST .../publish) or hides (DELETE) a post of the social feed, or lists the hidden ones (drafts)
            JsonObject user = signedIn(organisation, authorization);
            if (user == null || !user.has("is_admin") || !user.get("is_admin").getAsBoolean()) {
                return new Reply(403, "{\"error\":\"admins only\"}");
            }
            if (drafts.matches()) {
                return new Reply(200, withBase(page(published(published(organisation, drafts.group(1), "social"), false), params, true)));
            }
            JsonObject features = organisation.getAsJsonObject("published");
            JsonObject feature = features == null ? null : features.getAsJsonObject(moderated.group(1));
            for (JsonElement item : feature == null ? new JsonArray() : list(feature, "social")) {
                if (item.getAsJsonObject().get("id").getAsString().equals(moderated.group(2))) {
                    item.getAsJsonObject().addProperty("is_published", moderated.group(3) != null);
                    return new Reply(200, withBase(item));
                }
            }
            return new Reply(404, "{\"error\":\"not found\"}");
        }
        Matcher comments = COMMENTS.matcher(rest);
        if (comments.matches()) {
            if (!organisation.has("comments")) {
                organisation.add("comments", new JsonObject());
            }
            JsonArray list = list(organisation.getAsJsonObject("comments"), comments.group(1) + "/" + comments.group(2) + "/" + comments.group(3));
            if (method.equals("GET") && comments.group(4).equals("comments")) {
                return new Reply(200, withBase(list));
            }
            JsonObject user = signedIn(organisation, authorization);
            if (method.equals("POST") && comments.group(4).equals("comment") && user != null) {
                JsonObject comment = new JsonObject();
                comment.addProperty("id", comments.group(3) + "-cm" + (list.size() + 1));
                comment.addProperty("text", params.get("text"));
                comment.add("user", shown(user));
                comment.addProperty("time", System.currentTimeMillis() / 1000);
                comment.addProperty("up_votes", 0);
                comment.addProperty("down_votes", 0);
                comment.addProperty("net_votes", 0);
                list.add(comment);
                return new Reply(200, withBase(comment));
            }
            return new Reply(401, "{\"error\":\"unauthorised\"}");
        }
        Reply liked = likesAndVotes(organisation, method, rest, signedIn(organisation, authorization));
        if (liked != null) {
            return liked;
        }
        Matcher newPost = Pattern.compile("^/feature_selections/([^/]+)/posts\\.json$").matcher(rest);
        if (newPost.matches() && method.equals("POST")) {
            JsonObject user = signedIn(organisation, authorization);
            if (user == null) {
                return new Reply(401, "{\"error\":\"unauthorised\"}");
            }
            if (!organisation.has("published")) {
                organisation.add("published", new JsonObject());
            }
            JsonObject features = organisation.getAsJsonObject("published");
            if (!features.has(newPost.group(1))) {
                features.add(newPost.group(1), new JsonObject());
            }
            JsonArray posts = list(features.getAsJsonObject(newPost.group(1)), "posts");
            JsonObject post = new JsonObject();
            String id = "p" + (posts.size() + 1) + "-" + System.nanoTime();
            post.addProperty("id", id);
            post.addProperty("identity", id);
            post.addProperty("feature_id", newPost.group(1));
            post.addProperty("title", params.getOrDefault("title", ""));
            post.addProperty("text", params.getOrDefault("text", ""));
            post.addProperty("category", params.getOrDefault("category", ""));
            post.addProperty("video_url", params.getOrDefault("video_url", ""));
            post.addProperty("image_url", params.containsKey("image") ? "{base}/files/" + params.get("image") : "");
            post.add("user", shown(user));
            post.addProperty("time", System.currentTimeMillis() / 1000);
            posts.add(post);
            return new Reply(200, withBase(post));
        }
        Matcher published = PUBLISHED.matcher(rest);
        if (published.matches() && method.equals("GET") && params.containsKey("category")) {
            JsonObject features = organisation.getAsJsonObject("published");
            JsonObject feature = features == null ? null : features.getAsJsonObject(published.group(1));
            JsonArray inCategory = new JsonArray();
            for (JsonElement item : feature == null ? new JsonArray() : list(feature, published.group(2))) {
                if (item.getAsJsonObject().has("category") && item.getAsJsonObject().get("category").getAsString().equals(params.get("category"))) {
                    inCategory.add(item);
                }
            }
            return new Reply(200, withBase(page(inCategory, params, true)));
        }
        return null;
    }

    /**
     * A blog post deleted by its author or an admin; blogs and presentations liked ("like") and unliked ("unUpVote")
     * once a user, their likers listed ("likes"); a forum post or a comment voted up or down once a user (up_vote, down_vote,
     * un_up_vote, un_down_vote), answered with the item and its counts. Null for other paths.
     */
    private Reply likesAndVotes(JsonObject organisation, String method, String rest, JsonObject user) {
        Matcher blog = Pattern.compile("^/feature_selections/([^/]+)/blogs/([^/.]+)\\.json$").matcher(rest);
        Matcher like = Pattern.compile("^/feature_selections/([^/]+)/(blogs|presentations)/([^/]+)/(like|unUpVote|likes)\\.json$").matcher(rest);
        Matcher vote = Pattern.compile("^/feature_selections/([^/]+)/(posts|comments)/([^/]+)/(up_vote|un_up_vote|down_vote|un_down_vote)\\.json$").matcher(rest);
        if (!(blog.matches() && method.equals("DELETE") || like.matches() || vote.matches() && method.equals("POST"))) {
            return null;
        }
        if (user == null) {
            return new Reply(401, "{\"error\":\"unauthorised\"}");
        }
        JsonPrimitive me = new JsonPrimitive(user.get("id").getAsString());
        if (blog.matches()) {
            JsonArray blogs = published(organisation, blog.group(1), "blogs");
            JsonObject post = find(blogs, "identity", blog.group(2));
            if (post == null) {
                return new Reply(404, "{\"error\":\"no such blog\"}");
            }
            boolean author = false;
            for (JsonElement creator : list(post, "creators")) {
                author |= creator.getAsJsonObject().get("id").equals(me);
            }
            if (!author && !(user.has("is_admin") && user.get("is_admin").getAsBoolean())) {
                return new Reply(403, "{\"error\":\"not your blog\"}");
            }
            blogs.remove(post);
            return new Reply(200, withBase(post));
        }
        if (like.matches()) {
            JsonObject item = find(published(organisation, like.group(1), like.group(2)), "identity", like.group(3));
            if (item == null) {
                return new Reply(404, "{\"error\":\"not found\"}");
            }
            JsonArray likers = list(item, "top_likers");
            if (!like.group(4).equals("likes")) {
                for (int i = likers.size() - 1; i >= 0; i--) {
                    if (likers.get(i).getAsJsonObject().get("id").equals(me)) {
                        likers.remove(i);
                    }
                }
                if (like.group(4).equals("like")) {
                    likers.add(shown(user));
                }
                item.add("likes", new JsonParser().parse("{\"count\":" + likers.size() + "}"));
            }
            return new Reply(200, withBase(like.group(4).equals("likes") ? likers : item));
        }
        JsonObject item = null;
        if (vote.group(2).equals("posts")) {
            item = find(published(organisation, vote.group(1), "posts"), "identity", vote.group(3));
        } else if (organisation.has("comments")) {
            for (Map.Entry<String, JsonElement> comments : organisation.getAsJsonObject("comments").entrySet()) {
                JsonObject found = comments.getKey().startsWith(vote.group(1) + "/") ? find(comments.getValue().getAsJsonArray(), "id", vote.group(3)) : null;
                item = found == null ? item : found;
            }
        }
        if (item == null) {
            return new Reply(404, "{\"error\":\"not found\"}");
        }
        JsonArray up = list(item, "up_voters");
        JsonArray down = list(item, "down_voters");
        up.remove(me);
        down.remove(me);
        if (vote.group(4).equals("up_vote")) {
            up.add(me);
        } else if (vote.group(4).equals("down_vote")) {
            down.add(me);
        }
        item.addProperty("up_votes", up.size());
        item.addProperty("down_votes", down.size());
        item.addProperty("net_votes", up.size() - down.size());
        if (vote.group(2).equals("posts")) {
            // a forum post's up-votes are its likes
            item.add("likes", new JsonParser().parse("{\"count\":" + up.size() + "}"));
        }
        return new Reply(200, withBase(item));
    }

    /**
     * The profile's calls: picking one of my badges (users/{id}/badge), my activity log filtered by types[] ("Polls":
     * polls, "Image": posts with an image), newest first and paged by time (before/after, epoch seconds), the organisation's badges (badges/list), a badge awarded to another user
     * (users/{id}/assign_badge) and an admin's feature settings (PUT feature_selections/{id}); null for other paths.
     */
    private Reply profile(JsonObject organisation, String method, String rest, Map<String, String> params, String authorization) {
        JsonObject caller = signedIn(organisation, authorization);
        Matcher action = USER_ACTION.matcher(rest);
        if (rest.equals("/badges/list.json") || action.matches() || FEATURE.matcher(rest).matches()) {
            if (caller == null) {
                return new Reply(401, "{\"error\":\"unauthorised\"}");
            }
        } else {
            return null;
        }
        if (rest.equals("/badges/list.json")) {
            return new Reply(200, withBase(list(organisation, "badges")));
        }
        Matcher feature = FEATURE.matcher(rest);
        if (feature.matches() && method.equals("PUT")) {
            if (!caller.has("is_admin") || !caller.get("is_admin").getAsBoolean()) {
                return new Reply(403, "{\"error\":\"admins only\"}");
            }
            for (JsonElement element : organisation.getAsJsonObject("app").getAsJsonArray("features")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(feature.group(1))) {
                    JsonObject config = element.getAsJsonObject().getAsJsonObject("config");
                    params.forEach((key, value) -> config.add(key, value.equals("true") || value.equals("false")
                            ? new com.google.gson.JsonPrimitive(Boolean.parseBoolean(value)) : new com.google.gson.JsonPrimitive(value)));
                    return new Reply(200, withBase(organisation.get("app")));
                }
            }
            return new Reply(404, "{\"error\":\"no such feature\"}");
        }
        if (!action.matches()) {
            return null;
        }
        JsonObject user = null;
        for (JsonElement element : list(organisation, "users")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(action.group(1))) {
                user = element.getAsJsonObject();
            }
        }
        if (user == null) {
            return new Reply(404, "{\"error\":\"no such user\"}");
        }
        if (action.group(2).equals("cognito_identity") && method.equals("GET")) {
            // the identity and sign-in token the Cognito stand-in (aws) takes for this user
            if (user != caller) {
                return new Reply(401, "{\"error\":\"unauthorised\"}");
            }
            JsonObject identity = new JsonObject();
            identity.addProperty("identity_id", "ap-southeast-1:" + user.get("id").getAsString());
            identity.addProperty("token", UUID.randomUUID().toString());
            awsTokens.put(identity.get("token").getAsString(), identity.get("identity_id").getAsString());
            return new Reply(200, identity.toString());
        }
        if (action.group(2).equals("activity_log") && method.equals("GET")) {
            if (user != caller) {
                return new Reply(401, "{\"error\":\"unauthorised\"}");
            }
            String types = params.getOrDefault("types[]", params.getOrDefault("types", ""));
            String before = params.getOrDefault("before", "");
            String after = params.getOrDefault("after", "");
            JsonArray log = new JsonArray();
            for (JsonElement element : list(user, "activity_log")) {
                JsonObject item = element.getAsJsonObject();
                boolean poll = item.get("type").getAsString().equals("Poll");
                boolean image = item.has("image_url") && !item.get("image_url").isJsonNull();
                long time = item.get("time").getAsLong();
                boolean inPage = (before.isEmpty() || time < Long.parseLong(before)) && (after.isEmpty() || time > Long.parseLong(after));
                if (inPage && (types.isEmpty() || (types.contains("Polls") && poll) || (types.contains("Image") && image))) {
                    log.add(item);
                }
            }
            // newest first
            java.util.List<JsonElement> newest = new java.util.ArrayList<>();
            log.forEach(newest::add);
            newest.sort((a, b) -> Long.compare(b.getAsJsonObject().get("time").getAsLong(), a.getAsJsonObject().get("time").getAsLong()));
            log = new JsonArray();
            newest.forEach(log::add);
            return new Reply(200, withBase(log));
        }
        if (!method.equals("POST")) {
            return null;
        }
        // my badge is one of my own badges; an awarded badge is one of the organisation's badges
        JsonArray badges = action.group(2).equals("badge") ? list(user, "badges") : list(organisation, "badges");
        JsonObject badge = null;
        for (JsonElement element : badges) {
            if (element.getAsJsonObject().get("id").getAsString().equals(params.get("badge_id"))) {
                badge = element.getAsJsonObject();
            }
        }
        if (badge == null || (action.group(2).equals("badge") && user != caller)) {
            return new Reply(badge == null ? 404 : 401, "{\"error\":\"no such badge\"}");
        }
        if (action.group(2).equals("badge")) {
            user.add("badge", badge.deepCopy());
        } else if (!list(user, "badges").contains(badge)) {
            list(user, "badges").add(badge.deepCopy());
        }
        JsonObject reply = user.deepCopy();
        reply.remove("pin");
        return new Reply(200, withBase(reply));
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

    /**
     * Workforce (organisation.workforce.{featureId}: configuration, workers, stores, jobs): the job configuration with
     * the caller's role, the caller's jobs (a customer's own, a worker's assigned ones of a state), a new job request
     * (checked against the mandatory fields of its transition, assigned to the first worker), a job, its notes, its
     * job logs (a transition of its state, a customer signature), its rating by its customer, a store by code, how many
     * jobs a store has, and a report of the jobs of a day. Null for any other path.
     */
    private Reply workforce(JsonObject organisation, String method, String rest, Map<String, String> params, String authorization) {
        Matcher store = WORKFORCE_STORE.matcher(rest);
        Matcher path = WORKFORCE.matcher(rest);
        JsonObject workforce = organisation.getAsJsonObject("workforce");
        if (workforce == null || !store.matches() && !path.matches()) {
            return null;
        }
        JsonObject caller = signedIn(organisation, authorization);
        if (caller == null) {
            return new Reply(401, "{\"error\":\"unauthorised\"}");
        }
        String callerId = caller.get("id").getAsString();
        if (store.matches()) {
            for (Map.Entry<String, JsonElement> feature : workforce.entrySet()) {
                for (JsonElement element : list(feature.getValue().getAsJsonObject(), "stores")) {
                    if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(store.group(1))) {
                        return new Reply(200, element.toString());
                    }
                }
            }
            return new Reply(404, "{\"error\":\"no such store\"}");
        }
        JsonObject feature = workforce.getAsJsonObject(path.group(1));
        if (feature == null) {
            return new Reply(404, "{\"error\":\"no such feature\"}");
        }
        JsonObject config = feature.getAsJsonObject("configuration");
        JsonArray jobs = list(feature, "jobs");
        boolean worker = list(feature, "workers").contains(new com.google.gson.JsonPrimitive(callerId));
        String resource = path.group(2);
        if (resource.equals("jobs/configuration.json")) {
            JsonObject reply = config.deepCopy();
            reply.addProperty("is_worker", worker);
            return new Reply(200, reply.toString());
        }
        if (resource.equals("jobs/published.json")) {
            JsonArray mine = new JsonArray();
            for (JsonElement element : jobs) {
                JsonObject job = element.getAsJsonObject();
                boolean listed = params.containsKey("service_provider")
                        ? worker && callerId.equals(text(job, "worker_id")) && job.getAsJsonObject("job_state").get("id").getAsString().equals(params.get("job_state_id"))
                        : callerId.equals(text(job, "customer_id"));
                if (listed) {
                    mine.add(job);
                }
            }
            return new Reply(200, withBase(page(mine, params, false)));
        }
        if (resource.equals("jobs.json") && method.equals("POST")) {
            JsonObject stateOf = null;
            for (JsonElement state : config.getAsJsonArray("job_states")) {
                if (state.getAsJsonObject().has("is_default") && state.getAsJsonObject().get("is_default").getAsBoolean()) {
                    stateOf = state.getAsJsonObject();
                }
            }
            String missing = missingField(config, transitionInto(stateOf), params);
            if (missing != null) {
                return new Reply(422, "{\"error\":\"" + missing + " is empty\"}");
            }
            JsonObject job = new JsonObject();
            params.forEach((key, value) -> job.add(key, value.startsWith("{") || value.startsWith("[")
                    ? new JsonParser().parse(value) : new com.google.gson.JsonPrimitive(value)));
            job.addProperty("id", "j" + (jobs.size() + 1));
            job.addProperty("job_id", "JOB-" + (jobs.size() + 1));
            job.addProperty("customer_id", callerId);
            if (text(job, "customer_name") == null || text(job, "customer_name").isEmpty()) {
                job.addProperty("customer_name", caller.get("first_name").getAsString() + " " + caller.get("last_name").getAsString());
            }
            if (text(job, "customer_email") == null || text(job, "customer_email").isEmpty()) {
                job.addProperty("customer_email", text(caller, "email"));
            }
            job.addProperty("time", System.currentTimeMillis() / 1000);
            job.addProperty("updated_time", System.currentTimeMillis() / 1000);
            job.add("job_state", stateOf.deepCopy());
            JsonArray workers = list(feature, "workers");
            if (workers.size() > 0) {
                job.addProperty("worker_id", workers.get(0).getAsString());
            }
            jobs.add(job);
            return new Reply(200, job.toString());
        }
        Matcher jobPath = WORKFORCE_JOB.matcher(resource);
        JsonObject job = null;
        for (JsonElement element : jobs) {
            if (jobPath.matches() && element.getAsJsonObject().get("id").getAsString().equals(jobPath.group(1))) {
                job = element.getAsJsonObject();
            }
        }
        if (resource.equals("jobs/validate_store.json") && method.equals("POST")) {
            int count = 0;
            for (JsonElement element : jobs) {
                count += String.valueOf(params.get("store_id")).equals(text(element.getAsJsonObject(), "workforce_store_id")) ? 1 : 0;
            }
            return new Reply(200, "{\"count\":" + count + "}");
        }
        Matcher report = WORKFORCE_REPORT.matcher(resource);
        if (report.matches() && method.equals("GET")) {
            return jobReport(config, report.group(1), jobs, caller, params.get("date"));
        }
        if (job == null) {
            return jobPath.matches() ? new Reply(404, "{\"error\":\"no such job\"}") : null;
        }
        boolean customer = callerId.equals(text(job, "customer_id"));
        if (!customer && !callerId.equals(text(job, "worker_id"))) {
            return new Reply(401, "{\"error\":\"not your job\"}");
        }
        String action = jobPath.group(2);
        if (action.isEmpty() && method.equals("GET")) {
            return new Reply(200, withBase(job));
        }
        if (action.equals("/notes") && method.equals("POST")) {
            job.addProperty("notes", params.get("notes"));
            return new Reply(200, withBase(job));
        }
        if (action.equals("/job_ratings") && method.equals("POST")) {
            if (!customer) {
                return new Reply(401, "{\"error\":\"only the customer rates a job\"}");
            }
            job.addProperty("rating", params.get("rating"));
            job.addProperty("feedback", params.get("feedback"));
            return null;
        }
        if (action.equals("/job_logs") && method.equals("POST")) {
            JsonObject transition = new JsonParser().parse(params.getOrDefault("job_transition", "{}")).getAsJsonObject();
            JsonObject to = null;
            for (JsonElement element : job.getAsJsonObject("job_state").getAsJsonArray("job_transitions")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(text(transition, "id"))) {
                    to = stateById(config, element.getAsJsonObject().get("to_state_id").getAsString());
                }
            }
            if (transition.has("id") && to == null) {
                return new Reply(422, "{\"error\":\"not a transition of the job's state\"}");
            }
            // the form's default fields come inside the sent job
            JsonObject sent = new JsonParser().parse(params.getOrDefault("job", "{}")).getAsJsonObject();
            Map<String, String> fields = new LinkedHashMap<>(params);
            for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
                if (field.getValue().isJsonPrimitive()) {
                    fields.putIfAbsent(field.getKey(), field.getValue().getAsString());
                }
            }
            String missing = to == null ? null : missingField(config, transition, fields);
            if (missing != null) {
                return new Reply(422, "{\"error\":\"" + missing + " is empty\"}");
            }
            if (sent.has("additional_fields")) {
                job.add("additional_fields", sent.get("additional_fields"));
            }
            for (JsonElement element : config.getAsJsonArray("default_job_fields")) {
                String key = element.getAsJsonObject().get("name").getAsString().toLowerCase().replace(' ', '_');
                if (element.getAsJsonObject().getAsJsonArray("job_transitions").toString().contains("\"" + text(transition, "id") + "\"") && fields.containsKey(key)) {
                    job.addProperty(key, fields.get(key));
                }
            }
            if (params.containsKey("customer_signature")) {
                job.addProperty("customer_signature_url", "{base}/files/signatures/" + job.get("id").getAsString() + ".png");
            }
            if (to != null) {
                job.add("job_state", to.deepCopy());
                // a state without transitions ends the job for both sides
                job.addProperty("customer_complete", to.getAsJsonArray("job_transitions").size() == 0);
                job.addProperty("worker_complete", to.getAsJsonArray("job_transitions").size() == 0);
            }
            job.addProperty("updated_time", System.currentTimeMillis() / 1000);
            list(job, "job_logs").add(transition);
            return new Reply(200, withBase(job));
        }
        return null;
    }

    /** The transition that leads into a state (the one a new job takes), or an empty one. */
    private static JsonObject transitionInto(JsonObject state) {
        for (JsonElement element : state.getAsJsonArray("job_transitions")) {
            if (state.get("id").getAsString().equals(text(element.getAsJsonObject(), "to_state_id"))) {
                return element.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** The name of a mandatory default field of the transition left empty in the request, or null. */
    private static String missingField(JsonObject config, JsonObject transition, Map<String, String> params) {
        for (JsonElement element : config.getAsJsonArray("default_job_fields")) {
            JsonObject field = element.getAsJsonObject();
            String key = field.get("name").getAsString().toLowerCase().replace(' ', '_');
            if (field.get("mandatory").getAsBoolean() && field.getAsJsonArray("job_transitions").toString().contains("\"" + text(transition, "id") + "\"")
                    && (params.get(key) == null || params.get(key).trim().isEmpty())) {
                return field.get("name").getAsString();
            }
        }
        return null;
    }

    private static JsonObject stateById(JsonObject config, String id) {
        for (JsonElement state : config.getAsJsonArray("job_states")) {
            if (state.getAsJsonObject().get("id").getAsString().equals(id)) {
                return state.getAsJsonObject();
            }
        }
        return null;
    }

    /** A report the caller's group may run: one row per job of the day (dd/MM/yyyy), then a footer with the count. */
    private static Reply jobReport(JsonObject config, String reportId, JsonArray jobs, JsonObject caller, String date) {
        JsonObject report = null;
        for (JsonElement element : config.getAsJsonArray("job_reports")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(reportId)
                    && list(caller, "groups").toString().contains("\"" + element.getAsJsonObject().get("to_group_id").getAsString() + "\"")) {
                report = element.getAsJsonObject();
            }
        }
        if (report == null) {
            return new Reply(404, "{\"error\":\"no such report\"}");
        }
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd/MM/yyyy");
        JsonArray rows = new JsonArray();
        for (JsonElement element : jobs) {
            JsonObject job = element.getAsJsonObject();
            if (day.format(new java.util.Date(job.get("time").getAsLong() * 1000)).equals(date)) {
                rows.add(reportRow(text(job, "id"), false, "Job", text(job, "job_id"), "State",
                        job.getAsJsonObject("job_state").get("title").getAsString(), "Rating", java.util.Objects.toString(text(job, "rating"), "")));
            }
        }
        rows.add(reportRow(null, true, "Jobs", String.valueOf(rows.size()), "", "", "", ""));
        return new Reply(200, rows.toString());
    }

    private static JsonObject reportRow(String jobId, boolean footer, String... namesAndValues) {
        JsonArray columns = new JsonArray();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            JsonObject column = new JsonObject();
            column.addProperty("name", namesAndValues[i]);
            column.addProperty("value", namesAndValues[i + 1]);
            column.addProperty("background_color", footer ? "#E0E0E0" : "#FFFFFF");
            column.addProperty("text_background", "#212121");
            columns.add(column);
        }
        JsonObject section = new JsonObject();
        section.addProperty("section_type", 0);
        section.addProperty("column_count", columns.size());
        section.add("columns", columns);
        JsonObject row = new JsonObject();
        row.addProperty("job_id", jobId);
        row.addProperty("is_footer", footer);
        row.add("sections", new JsonArray());
        row.getAsJsonArray("sections").add(section);
        return row;
    }

    private static String text(JsonObject owner, String key) {
        return owner.has(key) && !owner.get(key).isJsonNull() ? owner.get(key).getAsString() : null;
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

    /**
     * A page of a list that the app pages by its items' "time" (epoch seconds; 0 for none): newest first, older than
     * "before" (the app's cursor, its last item's time); or oldest first (jobs), from "before" on (the app's cursor, its
     * last job's time + 1); newer than "after"; at most "count" items.
     */
    private static JsonArray page(JsonArray items, Map<String, String> params, boolean newestFirst) {
        String before = params.getOrDefault("before", "");
        String after = params.getOrDefault("after", "");
        java.util.List<JsonElement> found = new java.util.ArrayList<>();
        for (JsonElement item : items) {
            long time = time(item);
            if ((before.isEmpty() || (newestFirst ? time < Long.parseLong(before) : time >= Long.parseLong(before))) && (after.isEmpty() || time > Long.parseLong(after))) {
                found.add(item);
            }
        }
        found.sort((a, b) -> newestFirst ? Long.compare(time(b), time(a)) : Long.compare(time(a), time(b)));
        JsonArray page = new JsonArray();
        found.stream().limit(params.getOrDefault("count", "").isEmpty() ? Long.MAX_VALUE : Long.parseLong(params.get("count"))).forEach(page::add);
        return page;
    }

    private static long time(JsonElement item) {
        JsonElement time = item.isJsonObject() ? item.getAsJsonObject().get("time") : null;
        return time != null && time.isJsonPrimitive() && time.getAsJsonPrimitive().isNumber() ? time.getAsLong() : 0;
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

    // ---- Timeline: posts, likes, comments; polls and their votes; admin announcements (jobs 37-41) ----
    private static final Pattern POSTS = Pattern.compile("^/feature_selections/([^/]+)/posts(?:/([^/.]+))?(?:/([a-z_]+))?\\.json$");
    private static final Pattern POLLS = Pattern.compile("^/feature_selections/([^/]+)/polls(?:/([^/.]+))?(?:/([a-z_]+))?\\.json$");
    private static final Pattern NOTIFICATIONS = Pattern.compile("^/notifications(?:/([^/.]+))?(?:/([a-z_]+))?\\.json$");
    private final AtomicInteger made = new AtomicInteger();

    /** The timeline's routes, or null when the path is none of them. */
    private Reply timeline(JsonObject organisation, String method, String rest, Map<String, String> params, String authorization) {
        JsonObject user = signedIn(organisation, authorization);
        Matcher posts = POSTS.matcher(rest);
        Matcher polls = POLLS.matcher(rest);
        Matcher notifications = NOTIFICATIONS.matcher(rest);
        if (posts.matches() && isTimeline(organisation, posts.group(1))) {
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

    /** Whether a feature is a timeline (its posts are timeline items; a forum's posts are not). */
    private static boolean isTimeline(JsonObject organisation, String featureId) {
        for (JsonElement feature : organisation.getAsJsonObject("app").getAsJsonArray("features")) {
            if (feature.getAsJsonObject().get("id").getAsString().equals(featureId)) {
                return feature.getAsJsonObject().get("feature_type").getAsString().equals("Timeline");
            }
        }
        return false;
    }

    /** A post is created at the top of its timeline, edited, deleted, liked, commented. */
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
            post.add("user", shown(user));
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
                likers.add(shown(user));
            }
            post.add("likes", new JsonParser().parse("{\"count\":" + likers.size() + "}"));
        } else if ("comment".equals(action) && method.equals("POST")) {
            if (params.getOrDefault("text", "").isBlank()) {
                return new Reply(422, "{\"error\":\"empty comment\"}");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", id + "-c" + (list(comments, "items").size() + 1));
            comment.addProperty("text", params.get("text"));
            comment.add("user", shown(user));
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

    /** Polls listed by their published flag, drafted and published by admins, voted once a user. */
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
            poll.addProperty("notification_author", shown(user).get("first_name").getAsString());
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
                        for (JsonElement copy : resource.getValue().isJsonArray() ? resource.getValue().getAsJsonArray() : new JsonArray()) {
                            if (copy.isJsonObject() && copy.getAsJsonObject().has("poll_options") && copy.getAsJsonObject().get("identity").getAsString().equals(poll.get("identity").getAsString())) {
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

    /** Announcements drafted and listed by admins; a published one goes to the top of every timeline. */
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
            // No sign-in page is shown: the email and password come as parameters of authorize
            // itself, and client_id, scope and response_type go unchecked, whereas an OpenID
            // Connect provider shows its own login page and checks the client and its registered
            // redirect URIs.
            if (path.equals("/oidc/authorize") && account.get("email").getAsString().equals(params.get("email"))
                    && account.get("password").getAsString().equals(params.get("password"))) {
                account.addProperty("code", UUID.randomUUID().toString());
                return new Reply(302, params.get("redirect_uri") + "?code=" + account.get("code").getAsString() + "&state=" + params.get("state"));
            }
            // Only the code is matched, and any HTTP method is accepted, whereas a real token
            // endpoint takes a POST and also checks grant_type, the client's credentials and that
            // redirect_uri matches the one used at authorize.
            if (path.equals("/oidc/token") && account.has("code") && account.get("code").getAsString().equals(params.get("code"))) {
                account.remove("code");
                JsonObject tokens = new JsonObject();
                // Each token is a random UUID, not a signed JWT as an OpenID Connect id_token is,
                // so the app can read no claims from it; the id_token is stored on the account so
                // that users/oidc_signup.json can find the account by it.
                for (String token : new String[]{"id_token", "access_token", "refresh_token"}) {
                    tokens.addProperty(token, UUID.randomUUID().toString());
                }
                // The reply has no token_type, which an OAuth 2.0 token response must carry, and
                // nothing here checks these tokens or expires them after expires_in.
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
     * Sets a value of an organisation's state ("DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c") at a dotted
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

    /** The paths under /files/ served so far (images the app loaded), in order. */
    public java.util.List<String> getServedFiles() {
        return servedFiles;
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

    /**
     * Stand-ins for the AWS services the app's uploads reach through the AWS SDK (its regions point S3 and Cognito
     * Identity here, see stubs/aws/regions.xml): Cognito's GetCredentialsForIdentity hands out credentials for an
     * identity whose sign-in token users/{id}/cognito_identity gave; S3's PutObject, signed with such credentials,
     * stores the object under /{bucket}/{key}; a GET of a stored upload serves it back. False: not one of these.
     */
    private boolean aws(HttpExchange exchange, String method, String path) throws IOException {
        String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        // Only the access key id is read from the Authorization header and the signature after it
        // is never checked, whereas S3 and the other AWS services reject a request whose SigV4
        // signature does not match the key's secret.
        Matcher key = Pattern.compile("^(?:AWS4-HMAC-SHA256 Credential=|AWS )([^/:]+)").matcher(authorization);
        if (target.endsWith(".GetCredentialsForIdentity")) {
            JsonObject request = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String identity = request.get("IdentityId").getAsString();
            JsonObject logins = request.getAsJsonObject("Logins");
            // Any Logins value that users/{id}/cognito_identity gave out for this identity is
            // accepted, whatever provider name it is filed under, whereas Cognito checks each
            // login token against the providers set up for the identity pool.
            if (logins == null || logins.entrySet().stream().noneMatch(login -> identity.equals(awsTokens.get(login.getValue().getAsString())))) {
                send(exchange, 400, "{\"__type\":\"NotAuthorizedException\",\"message\":\"Invalid login token.\"}");
                return true;
            }
            JsonObject credentials = new JsonObject();
            // These credentials are random strings that stay valid in awsKeys for the life of the
            // server, whatever their Expiration says, whereas real Cognito credentials stop
            // working once they expire.
            credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
            credentials.addProperty("SecretKey", UUID.randomUUID().toString());
            credentials.addProperty("SessionToken", UUID.randomUUID().toString());
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            awsKeys.put(credentials.get("AccessKeyId").getAsString(), identity);
            JsonObject reply = new JsonObject();
            reply.addProperty("IdentityId", identity);
            reply.add("Credentials", credentials);
            // The reply goes out as application/json, whereas Cognito Identity answers with
            // application/x-amz-json-1.1.
            send(exchange, 200, reply.toString());
            return true;
        }
        // Every PUT that carries an AWS-style Authorization header is taken as a whole-object
        // PutObject and stored under its path alone, without its query, whereas S3 treats PUTs
        // with query parameters such as partNumber and uploadId as parts of a multipart upload,
        // which it joins only on completion.
        if (method.equals("PUT") && key.find()) {
            if (!awsKeys.containsKey(key.group(1))) {
                // S3 sends this error as application/xml with a Message element, whereas send here
                // labels the XML body as application/json.
                send(exchange, 403, "<Error><Code>InvalidAccessKeyId</Code></Error>");
                return true;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (String.valueOf(exchange.getRequestHeaders().getFirst("x-amz-content-sha256")).startsWith("STREAMING-")) {
                // aws-chunked: "{hex size};chunk-signature=...\r\n{bytes}\r\n" until a chunk of size 0
                ByteArrayOutputStream object = new ByteArrayOutputStream();
                // Each chunk signature is skipped, not verified as S3 does for a streaming-signed
                // payload; for example,
                // "5;chunk-signature=...\r\nhello\r\n0;chunk-signature=...\r\n\r\n" yields size 5
                // and copies "hello", then the size-0 chunk ends the loop.
                for (int at = 0, size = -1; size != 0; ) {
                    int line = new String(body, at, body.length - at, StandardCharsets.ISO_8859_1).indexOf("\r\n") + at;
                    size = Integer.parseInt(new String(body, at, line - at, StandardCharsets.ISO_8859_1).split(";")[0], 16);
                    object.write(body, line + 2, size);
                    at = line + 2 + size + 2;
                }
                body = object.toByteArray();
            }
            uploads.put(path, body);
            try {
                // the SDK checks the ETag against the MD5 of what it sent
                exchange.getResponseHeaders().set("ETag", "\"" + String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(body))) + "\"");
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return true;
        }
        // A stored upload is served to any GET, signed or not, and with no Content-Type, whereas
        // S3 answers an unsigned GET of a private object with 403 AccessDenied and returns the
        // Content-Type given at upload.
        if (method.equals("GET") && uploads.containsKey(path)) {
            byte[] bytes = uploads.get(path);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return true;
        }
        return false;
    }

    /** Query, form and multipart text parameters of a request. */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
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
                if (part.group(2) != null) {
                    // a file (the parameter is its name): kept and served under /files/{name}
                    uploads.put("/files/" + part.group(2), part.group(3).getBytes(StandardCharsets.ISO_8859_1));
                }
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
            // repeated list keys ("types[]=a&types[]=b") are kept together as "a,b"
            params.merge(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8), (a, b) -> key.endsWith("[]") ? a + "," + b : b);
        }
    }

    /** A stand-in image: one solid light colour, told apart by its path. */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 256f, 0.35f, 0.9f));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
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
