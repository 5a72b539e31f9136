// Stand-in for the app's web servers and its sign-in service, written for tests and local runs: a
// small loopback HTTP server that answers the endpoints of BartApi and Auth0 from invented data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves the app's servers from one port on 127.0.0.1, each by the path prefixes of its base URL
 * (see {@link #start}), one class per server:
 * <ul>
 * <li>transit ({@link Answers}): bart_base_url = {@code /api/}: stn.aspx, route.aspx, etd.aspx,
 * bsa.aspx, ets.aspx, sched.aspx; schedule_base_url = {@code /schedule/}: bartSchedule</li>
 * <li>sign-in ({@link SignIn}, the Auth0 stand-in at com_auth0_domain): /oauth/token, /userinfo,
 * /api/v2/users/{id}, /dbconnections/change_password, and bart_oauth_base_url = {@code /oauth/}:
 * dbconnections/signup</li>
 * <li>parking ({@link Parking}): parking_base_url = {@code /parking/}, and the paths BartApi starts
 * with "/", which Retrofit puts at the host root: /users/deactivate, /purse/{id}/refill,
 * /purchase/TAP; what is bought there: {@link ParkingPurchases}</li>
 * <li>billing ({@link Billing}, the Braintree stand-in the parking server's client tokens name):
 * {@code /billing/}</li>
 * <li>trip rewards ({@link Perks}): perks_base_url = {@code /perks/}</li>
 * <li>notification settings ({@link Notifications}): /notifications/, at the host root, which BartApi
 * calls through parking_base_url</li>
 * </ul>
 * Every answer is computed per request from the data files under /stubserver/ on the classpath and
 * from what the app wrote before (kept in memory). A bad transit parameter (unknown station, route,
 * cmd, date...) gives HTTP 400 with a JSON body whose "message" names the problem; the other
 * servers answer errors in their own forms; an unknown path gives 404.
 */
public final class StandInServer {

    public static final String API_PREFIX = "/api/";
    public static final String SCHEDULE_PREFIX = "/schedule/";
    public static final String PAGES_PREFIX = "/pages/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Answers answers;
    private final Users users;
    private final Billing billing = new Billing();
    /** Path prefix to the server that answers under it; the first prefix that matches wins. */
    private final Map<String, Endpoints> routes = new LinkedHashMap<>();

    private StandInServer(HttpServer http, ExecutorService executor, Answers answers, Users users) {
        this.http = http;
        this.executor = executor;
        this.answers = answers;
        this.users = users;
        SignIn signIn = new SignIn(users);
        Parking parking = new Parking(users, new ParkingPurchases(users, billing));
        routes.put("/api/v2/", signIn); // the sign-in service's users API, before the transit /api/
        routes.put(API_PREFIX, this::transit);
        routes.put(SCHEDULE_PREFIX, this::transit);
        routes.put(PlanTrips.PREFIX, r -> PlanTrips.answer(r, answers.clock));
        routes.put("/oauth/", signIn);
        routes.put("/userinfo", signIn);
        routes.put("/dbconnections/", signIn);
        routes.put("/parking/", parking);
        routes.put("/users/", parking);    // host root: /users/deactivate
        routes.put("/purse/", parking);    // host root: /purse/{id}/refill
        routes.put("/purchase/", parking); // host root: /purchase/TAP
        routes.put("/billing/", billing);  // the billing stand-in (Braintree) the client token names
        routes.put("/perks/", new Perks(users, Data.load("perks")));
        routes.put("/notifications/", new Notifications(users)); // host root, via parking_base_url
    }

    /** One of the servers the stand-in stands for. */
    interface Endpoints {
        /**
         * The answer to a request under one of this server's prefixes, or null when it has no such
         * endpoint (404): any JSON (a JsonElement, or an object Gson writes) for HTTP 200, or a
         * {@link Reply}; an {@link ApiError} thrown gives an error answer.
         */
        Object answer(Request r);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StandInServer start(int port) {
        Network network = new Network(Data.load("network"));
        Timetable timetable = new Timetable(network, Data.load("timetable"));
        Answers answers = new Answers(network, timetable, Data.load("fares"),
                Data.load("advisories"), Data.load("equipment"));
        Users users = new Users(Data.load("users"));
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            final StandInServer server = new StandInServer(http, executor, answers, users);
            http.createContext("/", exchange -> server.handle(exchange));
            http.createContext(PAGES_PREFIX, StandInServer::page);
            http.createContext(StationFiles.PREFIX, new StationFiles(Data.load("network")));
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the stand-in server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8089/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The value to use as the app's bart_base_url. */
    public String bartBaseUrl() {
        return baseUrl() + API_PREFIX.substring(1);
    }

    /** The value to use as the app's schedule_base_url. */
    public String scheduleBaseUrl() {
        return baseUrl() + SCHEDULE_PREFIX.substring(1);
    }

    /**
     * Sets the clock (instant and time zone) that real-time answers, the defaults for a missing
     * date or time, and the expiry of sign-in tokens are computed from. The default is the system
     * clock and zone.
     */
    public void setClock(Clock clock) {
        answers.clock = clock;
        users.clock = clock;
    }

    /**
     * Sets the billing stand-in paid (every charge goes through) or unpaid (every charge is
     * declined, the default). Only tests call it; nothing the app sends can.
     */
    public void setPaid(boolean paid) {
        billing.paid = paid;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        final StandInServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.println("bart_base_url     = " + server.bartBaseUrl());
        System.out.println("schedule_base_url = " + server.scheduleBaseUrl());
        try {
            Thread.currentThread().join(); // keep running until killed
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    /**
     * A request error answered with an HTTP status and a JSON body: the server's own body, or
     * (without one) the transit form with a "message".
     */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement body;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
            this.body = null;
        }

        ApiError(int status, JsonElement body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    /** An answer with its own status, and a JSON body or raw bytes with their content type. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What the answers need to know about a request. */
    static final class Request {
        final String method;
        final String path; // as sent, still URL-encoded
        final List<String> segments; // the path's segments, URL-decoded
        final Map<String, String> params;
        final String uri; // the request URL without the access key, as echoed in root.uri
        final Headers headers;
        final JsonElement body; // a JSON body, or a form body as an object of strings; else JsonNull

        Request(String method, String path, Map<String, String> params, String uri, Headers headers,
                JsonElement body) {
            this.method = method;
            this.path = path;
            this.segments = new ArrayList<>();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(decode(segment.replace("+", "%2B")));
                }
            }
            this.params = params;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        /**
         * Whether this is a METHOD request for the path PATTERN, whose "*" segments match any
         * segment: is("PATCH", "/api/v2/users/*").
         */
        boolean is(String method, String pattern) {
            String[] p = pattern.substring(1).split("/");
            if (!this.method.equals(method) || p.length != segments.size()) {
                return false;
            }
            for (int i = 0; i < p.length; i++) {
                if (!p[i].equals("*") && !p[i].equals(segments.get(i))) {
                    return false;
                }
            }
            return true;
        }

        /** The path's segment I (from 0), URL-decoded. */
        String segment(int i) {
            return segments.get(i);
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** The body as a JSON object (empty when there is none or it is not an object). */
        JsonObject json() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** A member of the body object as a string, "" when absent or null. */
        String field(String name) {
            return Data.str(json(), name, "").trim();
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The parameter, which must be present and non-empty. */
        String required(String name) {
            String v = param(name);
            if (v.isEmpty()) {
                throw new ApiError(400, "Missing required parameter: " + name);
            }
            return v;
        }
    }

    /**
     * The web pages the app's settings name (system map, tickets, FAQ, ...): /pages/NAME answers a
     * plain HTML page titled after NAME ("system_map" gives "System map").
     */
    private static void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PAGES_PREFIX.length());
        String title = name.isEmpty() ? "Pages" : Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' ');
        byte[] bytes = ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String uri = echoUri(path, rawQuery);
        try {
            JsonElement body = parseBody(exchange);
            Object answer = route(new Request(method, path, parseQuery(rawQuery), uri,
                    exchange.getRequestHeaders(), body));
            reply = answer instanceof Reply ? (Reply) answer : Reply.json(200,
                    answer instanceof JsonElement ? (JsonElement) answer : GSON.toJsonTree(answer));
        } catch (ApiError e) {
            reply = Reply.json(e.status, e.body != null ? e.body : errorBody(e.getMessage(), uri));
        } catch (RuntimeException e) {
            reply = Reply.json(500, errorBody("Internal error: " + e, uri));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equals(method);
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.bytes.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.bytes);
            out.close();
        }
        exchange.close();
    }

    private Object route(Request r) {
        for (Map.Entry<String, Endpoints> e : routes.entrySet()) {
            if (r.path.startsWith(e.getKey())) {
                Object answer = e.getValue().answer(r);
                if (answer != null) {
                    return answer;
                }
                break;
            }
        }
        throw new ApiError(404, "No such endpoint: " + r.path);
    }

    /** The transit server: bart_base_url and schedule_base_url, GET (and HEAD) only. */
    private JsonObject transit(Request r) {
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            throw new ApiError(405, "Method not allowed: " + r.method);
        }
        String p = r.path;
        if (p.startsWith(API_PREFIX)) {
            String endpoint = p.substring(API_PREFIX.length());
            switch (endpoint) {
                case "stn.aspx":
                    return answers.stations(r);
                case "route.aspx":
                    return answers.routes(r);
                case "etd.aspx":
                    return answers.departures(r);
                case "bsa.aspx":
                    return answers.advisories(r);
                case "ets.aspx":
                    return answers.equipment(r);
                case "sched.aspx":
                    return answers.fare(r);
                default:
                    break;
            }
        } else if (p.equals(SCHEDULE_PREFIX + "bartSchedule")) {
            return answers.schedule(r);
        }
        return null;
    }

    /** A JSON body, or a form-encoded one as an object of strings; JsonNull when empty. */
    private static JsonElement parseBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            return JsonNull.INSTANCE;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            JsonObject form = new JsonObject();
            parseQuery(text).forEach(form::addProperty);
            return form;
        }
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw new ApiError(400, "Badly formed JSON body");
        }
    }

    /**
     * The error form: HTTP 4xx/5xx with a top-level "message" (what the app's displayApiError
     * reads) and the same text in root.message, beside the usual "?xml" and root.uri.
     */
    private static JsonObject errorBody(String message, String uri) {
        JsonObject root = new JsonObject();
        root.add("uri", Answers.cdata(uri));
        root.addProperty("message", message);
        JsonObject body = Answers.envelope(root);
        body.addProperty("message", message);
        return body;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(name, value);
        }
        return params;
    }

    private String echoUri(String path, String rawQuery) {
        StringBuilder sb = new StringBuilder("http://127.0.0.1:").append(port()).append(path);
        if (rawQuery != null) {
            String sep = "?";
            for (String pair : rawQuery.split("&")) {
                if (!pair.isEmpty() && !pair.startsWith("key=") && !pair.equals("key")) {
                    sb.append(sep).append(pair);
                    sep = "&";
                }
            }
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new ApiError(400, "Badly encoded query: " + s);
        }
    }
}
