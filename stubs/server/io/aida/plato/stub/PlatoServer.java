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
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PlatoServer {
    private static final Pattern ORG = Pattern.compile("^/platforms/([^/]+)/domains/([^/]+)/organisations/([^/.]+)(.*)$");
    private static final Pattern PUBLISHED = Pattern.compile("^/feature_selections/([^/]+)/(.+)/published\\.json$");
    private static final Pattern USER = Pattern.compile("^/users/([^/]+?)(/profile)?\\.json$");
    private static final Pattern WORKFORCE = Pattern.compile("^/feature_selections/([^/]+)/((?:jobs|job_reports)(?:/.*)?\\.json)$");
    private static final Pattern WORKFORCE_STORE = Pattern.compile("^/workforce_stores/([^/]+)\\.json$");
    private static final Pattern WORKFORCE_JOB = Pattern.compile("^jobs/([^/]+?)(|/notes|/job_logs|/job_ratings|/call)\\.json$");
    private static final Pattern WORKFORCE_REPORT = Pattern.compile("^job_reports/([^/]+)/report\\.json$");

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
        Reply workforce = workforce(organisation, method, rest, params, authorization);
        if (workforce != null) {
            return workforce;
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
        JsonObject caller = caller(organisation, authorization);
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
                long time = job.get("time").getAsLong();
                // jobs come in time order; the next page starts at the cursor the app sends (its last job's time + 1)
                boolean inPage = params.getOrDefault("before", "").isEmpty() || time >= Long.parseLong(params.get("before"));
                boolean listed = params.containsKey("service_provider")
                        ? worker && callerId.equals(text(job, "worker_id")) && job.getAsJsonObject("job_state").get("id").getAsString().equals(params.get("job_state_id"))
                        : callerId.equals(text(job, "customer_id"));
                if (inPage && listed) {
                    mine.add(job);
                }
            }
            return new Reply(200, withBase(mine));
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
            String missing = to == null ? null : missingField(config, transition, params);
            if (missing != null) {
                return new Reply(422, "{\"error\":\"" + missing + " is empty\"}");
            }
            if (params.containsKey("job")) {
                JsonObject sent = new JsonParser().parse(params.get("job")).getAsJsonObject();
                if (sent.has("additional_fields")) {
                    job.add("additional_fields", sent.get("additional_fields"));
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
                        job.getAsJsonObject("job_state").get("title").getAsString(), "Rating", String.valueOf(text(job, "rating"))));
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

    /** The user whose token the request carries, or null. */
    private static JsonObject caller(JsonObject organisation, String authorization) {
        for (JsonElement element : list(organisation, "users")) {
            JsonObject user = element.getAsJsonObject();
            if (authorization.equals("Token token=\"U:" + user.get("id").getAsString() + ":" + user.get("authentication_token").getAsString() + "\"")) {
                return user;
            }
        }
        return null;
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
