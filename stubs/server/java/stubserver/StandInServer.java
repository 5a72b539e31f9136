// Stand-in for the app's transit web servers, written for tests and local runs: a small
// loopback HTTP server that answers the transit endpoints of BartApi from invented data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves both of the app's transit base URLs from one port on 127.0.0.1:
 * <ul>
 * <li>bart_base_url = {@code http://127.0.0.1:PORT/api/}: stn.aspx, route.aspx, etd.aspx, bsa.aspx,
 * ets.aspx, sched.aspx</li>
 * <li>schedule_base_url = {@code http://127.0.0.1:PORT/schedule/}: bartSchedule</li>
 * </ul>
 * Every answer is computed per request from the data files under /stubserver/ on the classpath.
 * A bad parameter (unknown station, route, cmd, date...) gives HTTP 400 with a JSON body whose
 * "message" names the problem; an unknown path gives 404.
 */
public final class StandInServer {

    public static final String API_PREFIX = "/api/";
    public static final String SCHEDULE_PREFIX = "/schedule/";
    public static final String PAGES_PREFIX = "/pages/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Answers answers;

    private StandInServer(HttpServer http, ExecutorService executor, Answers answers) {
        this.http = http;
        this.executor = executor;
        this.answers = answers;
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StandInServer start(int port) {
        Network network = new Network(Data.load("network"));
        Timetable timetable = new Timetable(network, Data.load("timetable"));
        Answers answers = new Answers(network, timetable, Data.load("fares"),
                Data.load("advisories"), Data.load("equipment"));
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
            final StandInServer server = new StandInServer(http, executor, answers);
            http.createContext("/", exchange -> server.handle(exchange));
            http.createContext(PAGES_PREFIX, StandInServer::page);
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
     * Sets the clock (instant and time zone) that real-time answers and the defaults for a
     * missing date or time are computed from. The default is the system clock and zone.
     */
    public void setClock(Clock clock) {
        answers.clock = clock;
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

    /** A request error answered with an HTTP status and a JSON message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What the answers need to know about a request. */
    static final class Request {
        final String path;
        final Map<String, String> params;
        final String uri; // the request URL without the access key, as echoed in root.uri

        Request(String path, Map<String, String> params, String uri) {
            this.path = path;
            this.params = params;
            this.uri = uri;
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
        int status = 200;
        JsonObject body;
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String uri = echoUri(path, rawQuery);
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                throw new ApiError(405, "Method not allowed: " + method);
            }
            body = route(new Request(path, parseQuery(rawQuery), uri));
        } catch (ApiError e) {
            status = e.status;
            body = errorBody(e.getMessage(), uri);
        } catch (RuntimeException e) {
            status = 500;
            body = errorBody("Internal error: " + e, uri);
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private JsonObject route(Request r) {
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
        } else if (p.startsWith(PlanTrips.PREFIX)) {
            return PlanTrips.answer(r, answers.clock);
        }
        throw new ApiError(404, "No such endpoint: " + p);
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
